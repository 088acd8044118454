/*
 * Coordinates storing and loading malfunction reports, their missions, handling records, confirm
 * relations, circulation infos and FAQ relations. Storage goes through repositories fetched once
 * from RepositoryHolder and through other manager singletons. Load paths fetch a base object by
 * trouble id and then decorate it through the fill helpers with participants, reply counts,
 * replies, executors, confirm relations and records. Save paths write the object itself first and
 * then walk its linked objects, and saveReports, saveMissions and saveRecords call one another for
 * nested reports, missions and records. Report pictures use type 5 keyed by trouble id, record
 * pictures type 7 keyed by record id, executors type 4, and observers and replies type 7.
 */
package com.welretor.manager;

import com.welretor.EwinApplication;
import com.welretor.bean.BaseMission;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.Apartment;
import com.welretor.dao.CirculationInfo;
import com.welretor.dao.EquipmentFaq;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.dao.MalfunctionConfirmRelations;
import com.welretor.dao.MalfunctionFaqRelation;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Observer;
import com.welretor.dao.Picture;
import com.welretor.dao.Reply;
import com.welretor.dao.TroubleContact;
import com.welretor.dao.User;
import com.welretor.repository.CirculationInfoRepository;
import com.welretor.repository.MalfunctionRepository;
import com.welretor.repository.MalfunctionRecordRepository;
import com.welretor.repository.PictureStore;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton reached only through getInstance; apart from the shared instance it holds
 * only repository references.
 */
public class MalfunctionManager {


    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static MalfunctionManager instance;
    /**
     * Set once in the constructor from RepositoryHolder; every method below reads these fields and
     * none reassigns them.
     */
    private MalfunctionRecordRepository recordDao;
    private MalfunctionRepository reportDao;
    private CirculationInfoRepository circulationDao;
    private PictureStore pictureDao;


    /**
     * Private, so getInstance is the only way to obtain a manager.
     */
    private MalfunctionManager() {
        this.recordDao = RepositoryHolder.getMalfunctionRecordRepository();
        this.reportDao = RepositoryHolder.getMalfunctionRepository();
        this.circulationDao = RepositoryHolder.getCirculationInfoRepository();
        this.pictureDao = RepositoryHolder.getPictureStore();
    }

    /**
     * The first call builds the manager and caches it in instance; later calls skip construction
     * and return that same object.
     */
    public static MalfunctionManager getInstance() {
        if (instance == null) {
            instance = new MalfunctionManager();
        }
        return instance;
    }


    /**
     * Plain lookup by trouble id with no fill step; getParticipants relies on this bare form.
     */
    public MalfunctionReport getReport(long pk) {
        return this.reportDao.findReportByTroubleId(pk);
    }

    /**
     * A pk of 0 is treated as "no report" and returns null without a query. Otherwise the report
     * is decorated with base mission data, then executors and confirm relations on its attached
     * mission, then FAQ relations, and finally its records by trouble id.
     */
    public MalfunctionReport loadReport(long pk) {
        if (pk == 0) {
            return null;
        }

        MalfunctionReport report;

        report = reportDao.findReportWithMission(pk);

        if (report == null) {
            return null;
        }

        // The call compiles because MalfunctionReport is assignable to BaseMission, so
        // participants, reply count and replies are keyed by the report's own mission id.
        fillBaseMission(report);
        // The attached mission may be null; fillExecutors and fillConfirmRelations both return
        // without work in that case.
        fillExecutors(report.getMission());
        fillConfirmRelations(report.getMission());
        fillFaqRelations(report);

        report.setRecords(recordDao.getRecordsByTroubleId(report.getTroubleId()));

        return report;
    }

    /**
     * Returns the stored mission without executors, participants or replies; loadMission and
     * fillMissionDetail add those.
     */
    public MalfunctionMission getMission(long pk) {
        return this.reportDao.findMissionByTroubleId(pk);
    }

    /**
     * Adds base data and executors only; unlike fillMissionDetail, it loads neither confirm
     * relations nor records. A null from getMission is returned as is.
     */
    public MalfunctionMission loadMission(long pk) {

        MalfunctionMission mission;

        mission = this.getMission(pk);

        if (mission != null) {
            fillBaseMission(mission);
            fillExecutors(mission);
        }
        return mission;
    }

    public MalfunctionRecord getLatestRecord(long pk) {
        return this.recordDao.getLatestRecordByTroubleId(pk);
    }



    /**
     * Delegates to the record repository by trouble id with no fill step; the handler and pictures
     * are not attached here.
     */
    public MalfunctionRecord getUnconfirmedRecord(long pk) {
        return this.recordDao.getUnconfirmedRecordByTroubleId(pk);
    }


    public MalfunctionRecord getRecordById(long pk) {
        return this.recordDao.getRecordById(pk);
    }

    /**
     * Saves the mission, then its report and the report's circulation infos, then its records.
     * Executors of type 4 are assigned only when the list is non-empty, unlike saveMissions,
     * which assigns them always. A null mission is ignored.
     */
    public void saveMission(MalfunctionMission mission) {
        if (mission != null) {
            this.reportDao.saveMission(mission);

            if(mission.getReport() != null){
                this.reportDao.saveReport(mission.getReport());
                if(mission.getReport().getCirculationInfos() != null && mission.getReport().getCirculationInfos().size() > 0){
                    // Circulation infos are replaced only when the list is non-empty, so an empty
                    // or null list leaves the stored ones untouched.
                    this.circulationDao.replaceCirculationInfos(mission.getReport().getCirculationInfos());
                }
            }
            if(mission.getRecords() != null && mission.getRecords().size() > 0){
                // Goes straight to reportDao.saveRecords, not this.saveRecords, so the records'
                // own reports, pictures, field records and handlers are not written on this path.
                this.reportDao.saveRecords(mission.getRecords());
            }
            if(mission.getExecutors() != null && mission.getExecutors().size() > 0){
                MissionExecutorManager.getInstance().assignExecutors(mission.getTroubleId(), 4, mission.getExecutors());
            }
        }
    }

    public void updateTroubleStatus(long reportId, int status) {
        this.reportDao.updateTroubleStatus(reportId, status);
    }


    /**
     * Saves the reports first, then gathers their linked objects into per-type lists so that each
     * type is written in one batch after the loop. Reports reached here may carry missions and
     * records that point back to reports, and those are saved again through saveMissions and
     * saveRecords. The object graph passed in must therefore end, because no set of visited
     * items is kept.
     */
    public void saveReports(List<MalfunctionReport> reports) {
        // The reports are written as one batch before any linked object; the loop below only
        // collects and clears.
        this.reportDao.saveReports(reports);

        List<Reply> replies = new ArrayList<>();
        List<MalfunctionRecord> records = new ArrayList<>();
        List<Picture> pictures = new ArrayList<>();
        List<MalfunctionMission> missions = new ArrayList<>();
        List<CirculationInfo> circulationInfos = new ArrayList<>();


        List<TroubleContact> contacts = new ArrayList<>();
        List<Apartment> apartments = new ArrayList<>();
        List<Floor> floors = new ArrayList<>();
        List<Location> locations = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<MalfunctionFaqRelation> faqRelations = new ArrayList<>();
        for (MalfunctionReport report : reports) {
            if(report.getTroubleContact() != null){
                // Each contact gets the trouble id of the report holding it before batching, so it
                // is stored against that report whatever id it carried.
                report.getTroubleContact().setTroubleId(report.getTroubleId());
                contacts.add(report.getTroubleContact());
            }
            if(report.getCirculationInfos() != null && report.getCirculationInfos().size() > 0){
                circulationInfos.addAll(report.getCirculationInfos());
            }
            if(report.getPictures() != null && report.getPictures().size() > 0){
                // The report's stored type-5 pictures are deleted here, per report, and the new
                // ones are written in one batch after the loop. A report whose picture list is
                // null or empty keeps its stored pictures.
                this.pictureDao.deletePicturesByTypeAndRelation(String.valueOf(report.getTroubleId()), 5);
                pictures.addAll(report.getPictures());
            }
            if(report.getMission() != null){
                missions.add(report.getMission());
            }
            if(report.getRecords() != null && report.getRecords().size() > 0){
                records.addAll(report.getRecords());
            }
            if(report.getObservers() != null && report.getObservers().size() > 0){
                // An empty or null observer list removes all type-7 observers for the report, so
                // sending no observers clears them.
                ObserverManager.getInstance().replaceObservers(String.valueOf(report.getTroubleId()), 7, report.getObservers());
            }else{
                ObserverManager.getInstance().removeObservers(String.valueOf(report.getTroubleId()), 7);
            }
            if(report.getReporter() != null){
                users.add(report.getReporter());
            }
            if(report.getApartment() != null){
                apartments.add(report.getApartment());
            }
            if(report.getFloor() != null){
                floors.add(report.getFloor());
            }
            if(report.getLocation() != null){
                locations.add(report.getLocation());
            }
            if(report.getReplies() != null && report.getReplies().size() > 0){
                replies.addAll(report.getReplies());
            }
            // Non-empty confirm relations replace the stored ones. An empty or null list deletes
            // them unless the trouble status is 1; for example, status 1 keeps the stored
            // relations and status 2 removes them.
            if(report.getRelationsList() != null && report.getRelationsList().size() > 0){
                this.recordDao.replaceConfirmRelations(report.getRelationsList());
            }else if(report.getTroubleStatus() != 1){
                this.recordDao.deleteConfirmRelations(report.getTroubleId());
            }
            if(report.getFaqRelations() != null){
                faqRelations.addAll(report.getFaqRelations());
            }
        }

        if(users.size() > 0){
            // Reporters go through ensureUsersIfPresent, while saveRecords uses ensureUsers for
            // handlers.
            UserManager.getInstance().ensureUsersIfPresent(users);
        }
        if(records.size() > 0){
            // Batches are written in this order: users, records, circulation infos, pictures,
            // missions, contacts, buildings, replies, then FAQ relations.
            saveRecords(records);
        }

        if(circulationInfos.size() > 0){
            this.circulationDao.replaceCirculationInfos(circulationInfos);
        }
        if(pictures.size() > 0){
            this.pictureDao.replacePictures(pictures);
        }
        if(missions.size() > 0){
            this.saveMissions(missions);
        }
        if(contacts.size() > 0){
            UserManager.getInstance().saveTroubleContacts(contacts);
        }

        if(apartments.size() > 0){
            // Apartments, floors and locations are saved one call per item rather than in batches.
            for (Apartment apartment : apartments) {
                BuildingManager.getInstance().saveApartment(apartment);
            }
        }

        if(floors.size() > 0){
            for (Floor floor : floors) {
                BuildingManager.getInstance().saveFloor(floor);
            }
        }

        if(locations.size() > 0){
            for (Location location : locations) {
                BuildingManager.getInstance().saveLocation(location);
            }
        }

        if(replies.size() > 0){
            ReplyManager.getInstance().saveReplies(replies);
        }
        if(faqRelations.size() > 0){
            this.saveFaqRelations(faqRelations);
        }

    }


    /**
     * Single-report counterpart of saveReports that writes each linked object at once. Confirm
     * relations are left alone, the mission goes through saveMission rather than saveMissions, and
     * the reporter goes through ensureUser.
     */
    public void saveReport(MalfunctionReport report) {
        // A null report is a no-op.
        if (report == null) {
            return;
        }
        this.reportDao.saveReport(report);
        if(report.getCirculationInfos() != null && report.getCirculationInfos().size() > 0){
            this.circulationDao.replaceCirculationInfos(report.getCirculationInfos());
        }
        if(report.getPictures() != null && report.getPictures().size() > 0){
            this.pictureDao.deletePicturesByTypeAndRelation(String.valueOf(report.getTroubleId()), 5);
            this.pictureDao.replacePictures(report.getPictures());
        }
        if(report.getMission() != null){
            this.saveMission(report.getMission());
        }
        if(report.getRecords() != null && report.getRecords().size() > 0){
            this.saveRecords(report.getRecords());
        }
        if(report.getTroubleContact() != null){
            report.getTroubleContact().setTroubleId(report.getTroubleId());
            UserManager.getInstance().saveTroubleContact(report.getTroubleContact());
        }
        if(report.getReporter() != null){
            UserManager.getInstance().ensureUser(report.getReporter());
        }
        if(report.getApartment() != null){
            BuildingManager.getInstance().saveApartment(report.getApartment());
        }
        if(report.getFloor() != null){
            BuildingManager.getInstance().saveFloor(report.getFloor());
        }
        if(report.getLocation() != null){
            BuildingManager.getInstance().saveLocation(report.getLocation());
        }
        if(report.getObservers() != null){
            // Unlike saveReports, a non-null but empty observer list is passed to
            // replaceObservers; only a null list leads to removeObservers.
            ObserverManager.getInstance().replaceObservers(String.valueOf(report.getTroubleId()), 7, report.getObservers());
        }else{
            ObserverManager.getInstance().removeObservers(String.valueOf(report.getTroubleId()), 7);
        }
        if(report.getReplies() != null && report.getReplies().size() > 0){
            ReplyManager.getInstance().saveReplies(report.getReplies());
        }

        // Passed unchecked; saveFaqRelations itself ignores a null or empty list.
        this.saveFaqRelations(report.getFaqRelations());
    }


    /**
     * Does the same work as saveReport except for circulation infos, observers, replies and FAQ
     * relations. It also applies the confirm-relation rule from saveReports.
     */
    public void saveReportData(MalfunctionReport report) {
        if (report == null) {
            return;
        }
        this.reportDao.saveReport(report);
        // Same picture rule as saveReport: existing type-5 pictures are dropped only when new ones
        // are supplied.
        if(report.getPictures() != null && report.getPictures().size() > 0){
            this.pictureDao.deletePicturesByTypeAndRelation(String.valueOf(report.getTroubleId()), 5);
            this.pictureDao.replacePictures(report.getPictures());
        }
        if(report.getMission() != null){
            this.saveMission(report.getMission());
        }
        if(report.getRecords() != null && report.getRecords().size() > 0){
            this.saveRecords(report.getRecords());
        }
        if(report.getTroubleContact() != null){
            report.getTroubleContact().setTroubleId(report.getTroubleId());
            UserManager.getInstance().saveTroubleContact(report.getTroubleContact());
        }
        if(report.getReporter() != null){
            UserManager.getInstance().ensureUser(report.getReporter());
        }
        if(report.getApartment() != null){
            BuildingManager.getInstance().saveApartment(report.getApartment());
        }
        if(report.getFloor() != null){
            BuildingManager.getInstance().saveFloor(report.getFloor());
        }
        if(report.getLocation() != null){
            BuildingManager.getInstance().saveLocation(report.getLocation());
        }
        if(report.getRelationsList() != null && report.getRelationsList().size() > 0){
            this.recordDao.replaceConfirmRelations(report.getRelationsList());
        }else if(report.getTroubleStatus() != 1){
            this.recordDao.deleteConfirmRelations(report.getTroubleId());
        }

    }

    /**
     * Missions are saved in one batch. Their reports are then saved through saveReports, which
     * can lead back here when those reports hold missions. Executors of type 4 are assigned for
     * every mission, even when its executor list is null or empty.
     */
    public void saveMissions(List<MalfunctionMission> missions) {
        this.reportDao.saveMissions(missions);

        List<MalfunctionReport> reports = new ArrayList<>();
        List<User> users = new ArrayList<>();
        for (MalfunctionMission mission : missions) {
            if(mission.getReport() != null){
                reports.add(mission.getReport());
            }
            if(mission.getCreator() != null){
                users.add(mission.getCreator());
            }
            if(mission.getMaintenanceMaterialRelations() != null && mission.getMaintenanceMaterialRelations().size() > 0){
                // Material relations are saved per mission inside the loop, not collected into one
                // batch.
                MaterialManager.getInstance().saveMaintenanceRelations(mission.getMaintenanceMaterialRelations());
            }
            MissionExecutorManager.getInstance().assignExecutors(mission.getTroubleId(), 4, mission.getExecutors());
        }

        if(reports.size() > 0){
            this.saveReports(reports);
        }
        if(users.size() > 0){
            // Creators are ensured only after the nested reports have been saved.
            UserManager.getInstance().ensureUsersIfPresent(users);
        }
    }

    /**
     * Batch counterpart of saveRecord. A null or empty list returns before any write.
     */
    public void saveRecords(List<MalfunctionRecord> records) {
        if (records == null || records.size() == 0) {
            return;
        }


        // The records are inserted as one batch first; their linked objects are collected in the
        // loop and written afterward.
        this.recordDao.insertRecords(records);
        List<MalfunctionReport> reports = new ArrayList<>();
        List<MalfunctionMission> missions = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Picture> pictures = new ArrayList<>();
        List<EquipmentFieldRecord> fieldRecords = new ArrayList<>();

        for (MalfunctionRecord record : records) {
            if(record.getHandler() != null){
                users.add(record.getHandler());
            }
            if(record.getReport() != null){
                reports.add(record.getReport());
            }
            if(record.getMission() != null){
                missions.add(record.getMission());
            }
            if(record.getPictures() != null && record.getPictures().size() > 0){
                // Stored type-7 pictures of this record id are deleted here only when new pictures
                // are supplied; the new ones are replaced in one batch after the loop.
                this.pictureDao.deletePicturesByTypeAndRelation(String.valueOf(record.getRecordId()), 7);
                pictures.addAll(record.getPictures());
            }
            // Field records of type 4 for this record id are deleted before they are re-saved in
            // the batch below.
            if(record.getEquipmentFields() != null && record.getEquipmentFields().size() > 0){
                EquipmentManager.getInstance().deleteFieldRecords(String.valueOf(record.getRecordId()), 4);
                fieldRecords.addAll(record.getEquipmentFields());
            }
        }

        // After the loop, writes happen in this order: reports, missions, pictures, field records,
        // then handlers.
        if(reports.size() > 0){
            this.saveReports(reports);
        }

        if(missions.size() > 0){
            this.saveMissions(missions);
        }

        if(pictures.size() > 0){
            this.pictureDao.replacePictures(pictures);
        }

        if(fieldRecords.size() > 0){
            EquipmentManager.getInstance().saveFieldRecords(fieldRecords);
        }

        if(users.size() > 0){
            UserManager.getInstance().ensureUsers(users);
        }

    }

    /**
     * Single-record counterpart of saveRecords. It writes the record, then its report, handler,
     * mission, pictures and field records, each as soon as it is reached. A null record is a
     * no-op.
     */
    public void saveRecord(MalfunctionRecord record) {
        if (record == null) {
            return;
        }

        this.recordDao.insertRecord(record);

        if(record.getReport() != null){
            this.saveReport(record.getReport());
        }
        if(record.getHandler() != null){
            UserManager.getInstance().ensureUser(record.getHandler());
        }
        if(record.getMission() != null){
            this.saveMission(record.getMission());
        }
        if(record.getPictures() != null && record.getPictures().size() > 0){
            // Type-7 pictures are keyed by the record id, unlike report pictures, which use type 5
            // and the trouble id.
            this.pictureDao.deletePicturesByTypeAndRelation(String.valueOf(record.getRecordId()), 7);
            this.pictureDao.replacePictures(record.getPictures());
        }
        if(record.getEquipmentFields() != null && record.getEquipmentFields().size() > 0){
            EquipmentManager.getInstance().deleteFieldRecords(String.valueOf(record.getRecordId()), 4);
            EquipmentManager.getInstance().saveFieldRecords(record.getEquipmentFields());
        }


    }


    /**
     * Removes the report rows for the trouble id and the type-5 pictures keyed by that id.
     * Missions, records, observers and other linked data are not removed by this method.
     */
    public void deleteReportById(long pk) {
        this.reportDao.deleteReportsByTroubleId(pk);
        PictureStore store = RepositoryHolder.getPictureStore();
        store.deletePicturesByTypeAndRelation(String.valueOf(pk), 5);
    }

    /**
     * Deletes the missions stored under the given trouble id.
     */
    public void deleteMissionById(long reportId) {
        this.reportDao.deleteMissionsByTroubleId(reportId);
    }

    public void deleteRecordById(long recordId) {
        this.reportDao.deleteRecordsByRecordId(recordId);
    }


    public List<MalfunctionMission> getMissionsByCode(String code) {
        // Each returned mission gets its type-4 executors loaded with one lookup per mission;
        // participants, replies and records are not filled.
        List<MalfunctionMission> equipmentPersons = this.reportDao.listMissionsByQrcode(code);

        for (MalfunctionMission mission : equipmentPersons) {
            mission.setExecutors(MissionExecutorManager.getInstance().loadExecutors(mission.getTroubleId(), 4));
        }
        return equipmentPersons;
    }

    /**
     * @param locationId 位置id
     * @return 故障工单
     */
    public List<MalfunctionMission> getMissionsByLocation(long locationId) {
        List<MalfunctionMission> locationMissions = this.reportDao.listMissionsByLocation(locationId);
        for (MalfunctionMission mission : locationMissions) {
            mission.setExecutors(MissionExecutorManager.getInstance().loadExecutors(mission.getTroubleId(), 4));
        }
        return locationMissions;
    }

    /**
     * @param locationId 位置id
     * @param code 二维码、设备编码
     */
    public List<MalfunctionMission> getMissionsByLocationAndCode(long locationId, String code) {
        // Equipment matches come first and location matches follow, with no duplicate check. A
        // mission found by both queries appears twice and has its executors loaded for each copy.
        List<MalfunctionMission> userMissions = new ArrayList<>();
        List<MalfunctionMission> equipmentMissions = reportDao.listMissionsByEquipment(code);
        List<MalfunctionMission> locationMissions = reportDao.listMissionsByLocation(locationId);
        userMissions.addAll(equipmentMissions);
        userMissions.addAll(locationMissions);

        for (MalfunctionMission mission : userMissions) {
            mission.setExecutors(MissionExecutorManager.getInstance().loadExecutors(mission.getTroubleId(), 4));
        }
        return userMissions;
    }
    /**
     * @param qrCode 二维码
     * @param code 设备编码
     */
    public List<MalfunctionMission> getMissionsByCodes(String qrCode, String code) {
        // Equipment-code matches first, then QR-code matches, concatenated without removing
        // duplicates.
        List<MalfunctionMission> equipmentMissions = new ArrayList<>();
        List<MalfunctionMission> negativeTroublesByEquipment = reportDao.listMissionsByEquipment(code);
        List<MalfunctionMission> negativePointMissions = reportDao.listMissionsByQrcode(qrCode);
        equipmentMissions.addAll(negativeTroublesByEquipment);
        equipmentMissions.addAll(negativePointMissions);

        for (MalfunctionMission mission : equipmentMissions) {
            mission.setExecutors(MissionExecutorManager.getInstance().loadExecutors(mission.getTroubleId(), 4));
        }

        return equipmentMissions;
    }

    /**
     * troubleStatus is passed through as a string, and offset is a row offset, not a page number.
     */
    public List<MalfunctionReport> getReportPage(int offset, int pageSize, String troubleStatus) {
        return this.reportDao.listReportsByStatuses(offset, pageSize, troubleStatus);
    }

    /**
     * Each report's reply list holds exactly one element, the result of findLatestReply, and that
     * element may be null.
     */
    public void fillReportDetails(List<MalfunctionReport> reports) {
        for (MalfunctionReport report : reports) {
            // buildParticipants runs its own mission, executor and observer lookups for each
            // report, so the cost grows with the list size.
            List<MissionParticipant> participants = this.buildParticipants(report);
            report.setParticipants(participants);

            // The count and the latest reply are keyed by trouble id with type 7, whereas
            // fillBaseMission keys replies by mission id.
            report.setReplyCount(ReplyManager.getInstance().countReplies(report.getTroubleId(), 7));


            ArrayList<Reply> replies = new ArrayList<>();
            replies.add(ReplyManager.getInstance().findLatestReply(report.getTroubleId(), 7));
            report.setReplies(replies);
        }
    }


    /**
     * Each mission on the page is filled through fillMissionDetail.
     */
    public List<MalfunctionMission> getMissionPage(int offset, int pageSize, int troubleStatus) {
        List<MalfunctionMission> missions = this.reportDao.listMissionsPage(offset, pageSize, troubleStatus);
        fillMissionDetails(missions);
        return missions;
    }

    public List<MalfunctionMission> getMissionPageByStatuses(int offset, int pageSize, int[] statuses) {
        List<MalfunctionMission> missions = this.reportDao.listMissionsByStatuses(offset, pageSize, statuses);
        fillMissionDetails(missions);
        return missions;
    }

    public void fillMissionDetails(List<MalfunctionMission> missions) {
        for (MalfunctionMission missionBean : missions) {
            fillMissionDetail(missionBean);

        }
    }


    /**
     * Null is skipped. The four fill steps are independent, so their order does not change the
     * result.
     */
    public void fillMissionDetail(MalfunctionMission missionBean) {
        if(missionBean != null){
            fillConfirmRelations(missionBean);
            fillExecutors(missionBean);
            fillBaseMission(missionBean);
            missionBean.setRecords(recordDao.getRecordsByTroubleId(missionBean.getTroubleId()));
        }
    }


    /**
     * Attaches the relations from getConfirmRelations and resolves each confirmor id to a User,
     * one lookup per relation. A null list is stored on the mission as is.
     */
    private void fillConfirmRelations(MalfunctionMission missionBean) {
        if (missionBean == null)
            return;
        List<MalfunctionConfirmRelations> confirmRelations = getConfirmRelations(missionBean.getTroubleId());
        if (null != confirmRelations && confirmRelations.size() > 0) {
            for (MalfunctionConfirmRelations relations : confirmRelations) {
                relations.setConfirmUser(UserManager.getInstance().findUser(relations.getConfirmorId()));
            }
        }

        missionBean.setConfirmRelations(confirmRelations);
    }

    /**
     * Overwrites the report's FAQ relation list with the stored relations for its trouble id.
     */
    private void fillFaqRelations(MalfunctionReport missionBean) {
        if (missionBean == null)
            return;
        List<MalfunctionFaqRelation> faqRelations = reportDao.listFaqRelations(missionBean.getTroubleId());

        missionBean.setFaqRelations(faqRelations);
    }


    /**
     * Executors are always loaded with type 4 and the mission's trouble id, replacing any list
     * already set.
     */
    private void fillExecutors(MalfunctionMission mission) {
        if (mission != null) {
            mission.setExecutors(MissionExecutorManager.getInstance().loadExecutors(mission.getTroubleId(), 4));
        }
    }


    /**
     * Public and usable on reports as well as missions. Participants come from getParticipants,
     * which looks up a report using the mission id as the trouble id; the reply count and full
     * reply list use type 7.
     */
    public void fillBaseMission(BaseMission mission) {
        if (mission != null) {
            mission.setParticipants(getParticipants(mission.getMissionId()));

            mission.setReplyCount(ReplyManager.getInstance().countReplies(mission.getMissionId(), 7));

            mission.setReplies(ReplyManager.getInstance().listReplies(mission.getMissionId(), 7));
        }
    }


    public List<MalfunctionMission> getAllMissions(){
        // Returned without any fill step, so executors, participants and records are absent.
        List<MalfunctionMission> missionList = this.reportDao.listVisibleMissions();
        return missionList;
    }

    // 获取工单
    public MalfunctionMission getMissionDetail(long id){
        // A null from the repository passes through both fill helpers, which skip null, so the
        // method then returns null.
        MalfunctionMission missionBean = reportDao.findMissionWithDetails(id);

        this.fillExecutors(missionBean);
        this.fillBaseMission(missionBean);



        return missionBean;

    }

    public void updateReport(Long troubleId, MalfunctionReport report){
        // Either argument being null makes this a no-op.
        if(troubleId != null && report != null){
            this.reportDao.replaceReport(troubleId, report);
        }
    }


    public void updateReportTroubleStatus(long id, int status){
        this.reportDao.updateReportTroubleStatus(id, status);
    }


    /**
     * Status and level are written together in one repository call.
     */
    public void updateReportStatusWithLevel(long id, int status, int level){
        this.reportDao.updateReportStatus(id, status, level);
    }

    /**
     * Re-keys a record, its type-7 pictures and its field records from oldId to newRecordId, so
     * that later loads by the new id find all three.
     */
    public void transferRecord(long oldId, long newRecordId){
        this.recordDao.replaceRecordId(oldId, newRecordId);

        PictureManager.getInstance().updatePictureRelation(oldId, newRecordId, 7);

        this.recordDao.updateFieldRecordRelationId(oldId, newRecordId);

    }

    public List<MalfunctionReport> getUnlinkedReports(){
        // Keeps only reports with no trouble relation, one lookup per report, and fills FAQ
        // relations on each kept report.
        List<MalfunctionReport> allReports = this.reportDao.listUnpostedReports();
        List<MalfunctionReport> returnReports = new ArrayList<>();
        for (MalfunctionReport report : allReports) {
            if(TroubleRelManager.getInstance().getTroubleRel(report.getTroubleId()) == null){
                this.fillFaqRelations(report);
                returnReports.add(report);
            }
        }
        return returnReports;
    }

    public MalfunctionReport getReportByCode(String code) {

        // A blank code returns null without a query; the found report is returned without any fill
        // step.
        if(StringUtils.isBlank(code)){
            return null;
        }

        MalfunctionReport report = this.reportDao.findReportByUniqueTag(code);


        return report;
    }

    public void updateRecordStatus(long id, int status) {
        this.recordDao.updateRecordPostStatus(id, status);
    }


    public List<MalfunctionRecord> getPendingRecords() {

        List<MalfunctionRecord> records = this.recordDao.getPendingRecords();

        if(records != null && records.size() > 0){
            for (MalfunctionRecord record : records) {
                List<EquipmentFieldRecord> equipmentRecordFields = EquipmentManager.getInstance().listFieldRecords(String.valueOf(record.getRecordId()), 4);
                record.setEquipmentFields(equipmentRecordFields);
            }
        }
        return this.recordDao.getPendingRecords();
    }
    public List<MalfunctionRecord> getRecordsByReport(long reportId) {
        // Returns the pending records for one trouble id.
        return this.recordDao.getPendingRecordsByTroubleId(reportId);
    }

    /**
     * 获取报告的流转对象
     */
    public List<CirculationInfo> getCirculations(long troubleId) {
        return this.circulationDao.listCirculationInfosByTrouble(troubleId);
    }

    /**
     * 获取报告的流转对象
     */
    public List<CirculationInfo> getCirculationsWithInfoId(long troubleId) {
        return this.circulationDao.listCirculationInfosWithInfoId(troubleId);
    }

    /**
     * Null or empty lists are skipped. This path calls replaceLocalCirculationInfos, while the
     * report save paths call replaceCirculationInfos.
     */
    public void saveCirculations(List<CirculationInfo> circulations) {
        if (circulations != null && circulations.size() > 0) {
            this.circulationDao.replaceLocalCirculationInfos(circulations);
        }
    }


    public void saveCirculation(CirculationInfo circulation) {
        if (circulation != null) {
            this.circulationDao.saveCirculationInfo(circulation);
        }
    }



    public void deleteCirculationsByType(long troubleId, int type) {
        this.circulationDao.deleteCirculationInfosByType(troubleId, type);
    }

    /**
     * If no report exists for the id, buildParticipants receives null and an empty list is
     * returned.
     */
    public List<MissionParticipant> getParticipants(long troubleId) {

        MalfunctionReport report = getReport(troubleId);

        return buildParticipants(report);
    }


    /**
     * Builds participants in this order: the reporter (only when channel is 0), the mission
     * creator, the type-4 executors, then the type-7 observers. A participant equal to one already
     * present is dropped, so which flags survive depends on MissionParticipant.equals and on this
     * order.
     */
    public List<MissionParticipant> buildParticipants(MalfunctionReport repBean) {
        List<MissionParticipant> troubleParticipants = new ArrayList<>();
        if(repBean == null){
            return troubleParticipants;
        }

        // The mission is fetched by the report's trouble id; if none exists, the creator and
        // executors are skipped.
        MalfunctionMission missionBean = getMission(repBean.getTroubleId());

        // The trouble id, not a mission id, is the relation key for the observer lookup below.
        long missionId = repBean.getTroubleId();
        if(repBean.getChannel() == 0){
            User reportUser = UserManager.getInstance().findUser(repBean.getReporterId());
            if (reportUser != null) {
                MissionParticipant member = new MissionParticipant(reportUser, true, true);
                if (!troubleParticipants.contains(member)) {
                    troubleParticipants.add(member);
                }
            }
        }
        if(missionBean != null){
            User creatorPerson = UserManager.getInstance().findUser(missionBean.getCreatorId());
            if (creatorPerson != null) {
                MissionParticipant member = new MissionParticipant(creatorPerson, true, true);
                if (!troubleParticipants.contains(member)) {
                    troubleParticipants.add((member));
                }
            }

            List<User> executors = MissionExecutorManager.getInstance().loadExecutors(missionBean.getTroubleId(), 4);

            if (executors != null && executors.size() > 0) {
                for (User executor : executors) {
                    MissionParticipant member = new MissionParticipant(executor, true, false);
                    if (!troubleParticipants.contains(member)) {
                        troubleParticipants.add((member));
                    }
                }
            }
        }



        List<Observer> observerBeans = ObserverManager.getInstance().listObservers(String.valueOf(missionId), 7);
        List<MissionParticipant> participants = ObserverManager.getInstance().toParticipants(observerBeans);
        for (MissionParticipant participant : participants) {
            if(!troubleParticipants.contains(participant)){
                troubleParticipants.add(participant);
            }
        }

        return troubleParticipants;
    }

    /**
     * Same order and duplicate rule as buildParticipants, but it reads only objects already
     * attached to the report. Missing executors or observers are not loaded from storage.
     */
    public List<MissionParticipant> buildParticipantsFromReport(MalfunctionReport repBean) {
        List<MissionParticipant> troubleParticipants = new ArrayList<>();
        if(repBean == null){
            return troubleParticipants;
        }

        MalfunctionMission missionBean = repBean.getMission();
        if(repBean.getChannel() == 0){
            User reportUser = repBean.getReporter();
            if (reportUser != null) {
                MissionParticipant member = new MissionParticipant(reportUser, true, true);
                if (!troubleParticipants.contains(member)) {
                    troubleParticipants.add(member);
                }
            }
        }
        if(missionBean != null){
            User creatorPerson = missionBean.getCreator();
            if (creatorPerson != null) {
                MissionParticipant member = new MissionParticipant(creatorPerson, true, true);
                if (!troubleParticipants.contains(member)) {
                    troubleParticipants.add((member));
                }
            }
            List<User> executors = missionBean.getExecutors();
            if (executors != null && executors.size() > 0) {
                for (User executor : executors) {
                    MissionParticipant member = new MissionParticipant(executor, true, false);
                    if (!troubleParticipants.contains(member)) {
                        troubleParticipants.add((member));
                    }
                }
            }

        }



        List<Observer> observerBeans = repBean.getObservers();
        List<MissionParticipant> participants = ObserverManager.getInstance().toParticipants(observerBeans);
        for (MissionParticipant participant : participants) {
            if(!troubleParticipants.contains(participant)){
                troubleParticipants.add(participant);
            }
        }

        return troubleParticipants;
    }



    /**
     * Takes the reporter from the record's report (channel 0 only) and the creator from the
     * record's mission. The creator is offered twice, first with flags (true, true) and then
     * (true, false); the second is kept only if not equal to the first. No executors are added,
     * and observers come from the attached report.
     */
    public List<MissionParticipant> buildParticipantsFromRecord(MalfunctionRecord recordBean) {
        List<MissionParticipant> troubleParticipants = new ArrayList<>();
        if(recordBean == null){
            return troubleParticipants;
        }

        MalfunctionReport repBean = recordBean.getReport();

        MalfunctionMission missionBean = recordBean.getMission();


        if(repBean != null){
            if(repBean.getChannel() == 0){
                User reportUser = repBean.getReporter();
                if (reportUser != null) {
                    MissionParticipant member = new MissionParticipant(reportUser, true, true);
                    if (!troubleParticipants.contains(member)) {
                        troubleParticipants.add(member);
                    }
                }
            }
        }

        if(missionBean != null){
            User creatorPerson = missionBean.getCreator();
            User creatorPerson2 = missionBean.getCreator();
            if (creatorPerson != null) {
                MissionParticipant member = new MissionParticipant(creatorPerson, true, true);
                if (!troubleParticipants.contains(member)) {
                    troubleParticipants.add((member));
                }
            }
            if (creatorPerson2 != null) {
                MissionParticipant member = new MissionParticipant(creatorPerson2, true, false);
                if (!troubleParticipants.contains(member)) {
                    troubleParticipants.add((member));
                }
            }

        }

        if(repBean != null){
            List<Observer> observerBeans = repBean.getObservers();
            List<MissionParticipant> participants = ObserverManager.getInstance().toParticipants(observerBeans);
            for (MissionParticipant participant : participants) {
                if(!troubleParticipants.contains(participant)){
                    troubleParticipants.add(participant);
                }
            }
        }


        return troubleParticipants;
    }

    public List<MalfunctionReport> getReportsByCode(String equipmentId, int offset) {
        // A blank equipment id returns an empty list without a query; only an offset is passed, so
        // the page size is left to the repository.
        if (StringUtils.isBlank(equipmentId))
            return new ArrayList<>();

        return reportDao.listReportsByEquipment(equipmentId, offset);
    }

    /**
     * load local repair info by id
     */
    public List<MalfunctionReport> getReportPageById(long locationId, int offset, int pageSize) {
        // A locationId of 0 returns an empty list without a query.
        if (locationId == 0)
            return new ArrayList<>();

        return reportDao.listReportsByLocation(locationId, offset, pageSize);
    }

    /**
     * load local repair records by code, with their handlers
     */
    public List<MalfunctionRecord> getRecordsByCode(String equipmentId, int offset) {
        if (StringUtils.isBlank(equipmentId))
            return new ArrayList<>();

        List<MalfunctionRecord> page = this.recordDao.getRecordsByEquipmentPage(equipmentId, offset);
        if (page.size() > 0) {
            for (MalfunctionRecord repairRecord : page) {
                // The handler is resolved from the record's executor id, one user lookup per
                // record.
                repairRecord.setHandler(UserManager.getInstance().findUser(repairRecord.getExecutorId()));
            }
        }
        return page;
    }

    /**
     * page is 1-based and converted to a row offset; for example, page 3 with pageSize 20 gives
     * offset 40.
     */
    public List<MalfunctionReport> getReportPageDetailed(int page, int pageSize, String troubleStatus) {

        // fill all relation model

        List<MalfunctionReport> list = this.reportDao.listSubscribedReports((page - 1) * pageSize, pageSize, troubleStatus);

        for (MalfunctionReport repairReport : list) {
            // fill equipment

            if(!StringUtils.isBlank(repairReport.getEquipmentId())){
                // Equipment is attached only when the equipment id is non-blank; otherwise the
                // field keeps whatever the query set.
                repairReport.setEquipment(EquipmentManager.getInstance().getEquipment(repairReport.getEquipmentId()));
            }

            // fill repair mission
            fillExecutors(repairReport.getMission());
            // fill repair records
            repairReport.setRecords(this.recordDao.getRecordsByTroubleId(repairReport.getTroubleId()));

        }
        return list;
    }

    /**
     * check whether the given user can access the mission
     */

    public boolean canAccessMission(MalfunctionMission beanMission, long userId) {
        // Access is granted to an executor, the creator or a type-7 observer, checked in that
        // order and returning at the first match.
        boolean canAccess = false;
        if (beanMission == null)
            return false;

        // Executors are loaded only when the list is null; an empty list is kept and not reloaded.
        if(beanMission.getExecutors() == null){
            this.fillExecutors(beanMission);
        }

        if(beanMission.getExecutors() != null && beanMission.getExecutors().size() > 0){
            for (User executor : beanMission.getExecutors()) {
                if (executor.getUniqueId() == userId) {
                    return true;
                }
            }
        }

        // getCreatorId returns a boxed value; the null check comes before the comparison because
        // the comparison unboxes it.
        if (null != beanMission.getCreatorId() && beanMission.getCreatorId() == userId) {
            return true;
        }

        if (null != ObserverManager.getInstance().findObserver(String.valueOf(beanMission.getTroubleId()), 7, userId)) {
            canAccess = true;
        }

        return canAccess;
    }






    /**
     * Null or empty input only logs a size of 0. Otherwise the relations are replaced, then read
     * back using the first element's trouble id; that read-back feeds only the debug log.
     */
    public void saveConfirmRelations(List<MalfunctionConfirmRelations> relations) {
        if (relations == null || relations.size() == 0)  {
            EwinApplication.getLogger().debug("MalfunctionConfirm insert relation,size:0");
            return;
        }
        EwinApplication.getLogger().debug("MalfunctionConfirm insert relation,size:" + relations.size());
        recordDao.replaceConfirmRelations(relations);
        List<MalfunctionConfirmRelations> confirmRelations = getConfirmRelations(relations.get(0).getTroubleId());
        EwinApplication.getLogger().debug("MalfunctionConfirm insert relation done,size:" + confirmRelations);

    }

    /**
     * A repairId of 0 is a no-op, with no log and no delete.
     */
    public void deleteConfirmRelations(long repairId) {
        if (repairId == 0) {
            return;
        }
        EwinApplication.getLogger().debug("MalfunctionConfirm delete relation,troubleId:" + repairId);
        recordDao.deleteConfirmRelations(repairId);
    }




    /**
     * Compares each confirmor id with the current application user's unique id and returns true
     * only when that relation's confirm status is 0. No matching relation gives false.
     */
    public boolean isPendingConfirm(long repairId) {
        List<MalfunctionConfirmRelations> confirmRelations = this.recordDao.getUnconfirmedRelationsByTroubleId(repairId);

        // only the first relation of the current user decides
        for (MalfunctionConfirmRelations relationBean : confirmRelations) {
            if (relationBean.getConfirmorId() == EwinApplication.getUserUniqueId()) {
                return relationBean.getConfirmStatus() == 0;
            }
        }

        return false;
    }

    /**
     * Same repository query that isPendingConfirm and fillConfirmRelations rely on.
     */
    public List<MalfunctionConfirmRelations> getConfirmRelations(long repairId) {
        return this.recordDao.getUnconfirmedRelationsByTroubleId(repairId);
    }


    public void updateConfirmStatus(long troubleId, int postStatus) {
        recordDao.updateConfirmRelationsPostStatus(troubleId, postStatus);
    }

    public List<MalfunctionConfirmRelations> getAllConfirmRelations() {
        return recordDao.getPendingConfirmRelations();
    }

    public List<MalfunctionConfirmRelations> getConfirmHistory(long relationId) {
        return recordDao.getPendingConfirmRelationsByTroubleId(relationId);
    }

    /**
     * Null or empty input is ignored, which lets saveReport pass its list without checking it.
     */
    public void saveFaqRelations(List<MalfunctionFaqRelation> relationBeans) {
        if(relationBeans != null && relationBeans.size() > 0){
            reportDao.saveFaqRelations(relationBeans);
        }
    }


    public List<MalfunctionFaqRelation> getFaqRelations(long repairId) {
        return this.reportDao.listFaqRelations(repairId);
    }


    public List<EquipmentFaq> getEquipmentFaqs(long repairId) {
        return this.reportDao.listFaqsByTrouble(repairId);
    }

    /**
     * Writes both the post status and the confirm status for the relation with this id in one
     * repository call.
     */
    public void updateConfirmRelation(long id, long postStatus, int confirmStatus){
        this.recordDao.updateConfirmStatus(id, postStatus, confirmStatus);
    }
}
