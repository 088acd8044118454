/*
 * Stores and reads attendance records with their pictures, replies, observers and time groups,
 * through a lazily created singleton over the repository from RepositoryHolder. Saving writes the
 * record first and then uses its id as the relation key for pictures and observers, so the
 * repository must assign that id before those steps run. Reading reverses this: it loads the
 * record by id, then attaches participants, pictures and replies from the other managers.
 * getClazzesForEquipment filters the stored time groups against the site that an equipment code is
 * bound to.
 */
package com.welretor.manager;

import com.welretor.bean.MissionParticipant;
import com.welretor.dao.Attendance;
import com.welretor.dao.AttendanceClazz;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.Observer;
import com.welretor.dao.Picture;
import com.welretor.dao.User;
import com.welretor.repository.AttendanceRepository;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 考情管理
 */
public class AttendanceManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AttendanceManager instance;

    private AttendanceRepository attendanceDao;

    private AttendanceManager() {
        attendanceDao = RepositoryHolder.getAttendanceRepository();
    }

    public static AttendanceManager getInstance() {
        if (instance == null) {
            instance = new AttendanceManager();
        }
        return instance;
    }

    /**
     * Saves each record in list order through saveAttendance, which skips null elements; the list
     * itself must not be null.
     */
    public void saveAttendances(List<Attendance> attendances) {
        for (Attendance attendance : attendances)
            saveAttendance(attendance);
    }

    public void saveAttendance(Attendance attendance) {
        if (attendance == null)
            return;
        // The record is written before its children because the picture and observer relation keys
        // below are read from attendance.getId() after this save.
        attendanceDao.saveAttendance(attendance);
        if (attendance.getPictures() != null && attendance.getPictures().size() > 0) {
            for (Picture picture : attendance.getPictures()) {
                // The relation id is the attendance id as a string, so id 57 becomes "57", the
                // same key loadAttendanceDetails uses for the lookup.
                picture.setRelationId(String.valueOf(attendance.getId()));
                // Pictures are saved with type 12 here and loaded with type 12 in
                // loadAttendanceDetails.
                picture.setType(12);
            }
            // All pictures are tagged first and then saved in one batch call.
            PictureManager.getInstance().savePictures(attendance.getPictures());
        }

        if (attendance.getReplies() != null && attendance.getReplies().size() > 0)
            ReplyManager.getInstance().saveReplies(attendance.getReplies());

        // With a non-empty list, the observers stored under this id and type 13 are replaced by
        // the given ones. With a null or empty list they are removed, so saving an attendance
        // without observers clears any earlier ones.
        if (attendance.getObservers() != null && attendance.getObservers().size() > 0) {
            ObserverManager.getInstance().replaceObservers(String.valueOf(attendance.getId()), 13, attendance.getObservers());
        } else {
            ObserverManager.getInstance().removeObservers(String.valueOf(attendance.getId()), 13);
        }

        // 保存关联人员
        if (attendance.getObservers() != null && attendance.getObservers().size() > 0) {
            ObserverManager.getInstance().replaceObservers(String.valueOf(attendance.getId()), 13, attendance.getObservers());
        } else {
            ObserverManager.getInstance().removeObservers(String.valueOf(attendance.getId()), 13);
        }

        // A time group is saved only when it carries a non-empty name; a group whose name is null
        // or empty is ignored here.
        if (attendance.getAttendanceClazz() != null
                && !StringUtils.isEmpty(attendance.getAttendanceClazz().getClazzName())) {
            saveClazz(attendance.getAttendanceClazz());
        }
    }

    public Attendance findAttendance(String day) {
        // A null or empty day returns null without a repository call.
        if (StringUtils.isEmpty(day))
            return null;
        return attendanceDao.findAttendanceByDay(day);
    }

    public Attendance findAttendanceByType(String day, int attendanceType) {
        if (StringUtils.isEmpty(day))
            return null;
        return attendanceDao.findAttendanceByDayAndType(day, attendanceType);
    }

    /**
     * Returns null when no record has this id, because loadAttendanceDetails passes null through.
     */
    public Attendance getAttendanceDetails(long attendanceId) {
        Attendance attendance = attendanceDao.findAttendanceById(attendanceId);
        return loadAttendanceDetails(attendance);
    }

    private Attendance loadAttendanceDetails(Attendance attendance) {
        if (attendance == null)
            return null;
        // getParticipants needs only the record's id and uniqueId, so it can run before pictures
        // and replies are attached.
        attendance.setParticipants(getParticipants(attendance));
        // Details are filled with pictures of type 12 and replies of type 9.
        attendance.setPictures(PictureManager.getInstance().listPicturesOfType(String.valueOf(attendance.getId()), 12));
        attendance.setReplies(ReplyManager.getInstance().listReplies(attendance.getId(), 9));
        return attendance;
    }

    public List<Attendance> getAttendancePage(int offset, int size) {
        // A negative offset yields an empty list; size is passed on unchecked.
        if (offset < 0)
            return new ArrayList<>();
        return attendanceDao.listAttendancesPage(offset, size);
    }

    /**
     * Builds the list with the record's owner first, flagged true and true, followed by the
     * observers stored under type 13. An observer equal to an entry already present, by
     * MissionParticipant.equals, is dropped. A null attendance gives an empty list.
     */
    public List<MissionParticipant> getParticipants(Attendance attendance) {
        List<MissionParticipant> missionParticipants = new ArrayList<>();
        if (attendance != null) {
            // findUser returns null for a null or zero id; in that case no owner entry is added,
            // and only observers remain.
            User user = UserManager.getInstance().findUser(attendance.getUniqueId());
            MissionParticipant missionParticipant = new MissionParticipant(user, true, true);
            if (user != null)
                missionParticipants.add(missionParticipant);

            // 获取抄送人员
            List<Observer> observers =
                    ObserverManager.getInstance().listObservers(String.valueOf(attendance.getId()), 13);
            List<MissionParticipant> observerParticipants = ObserverManager.getInstance().toParticipants(observers);
            for (MissionParticipant participant : observerParticipants) {
                if (!missionParticipants.contains(participant))
                    missionParticipants.add(participant);
            }
        }
        return missionParticipants;
    }

    /**
     * Loads the full details and then recomputes the participants from them; an unknown id gives
     * an empty list.
     */
    public List<MissionParticipant> getParticipantsById(long attendanceId) {
        return getParticipants(getAttendanceDetails(attendanceId));
    }

    /**
     * 获取某个设备可用的考情时间组
     */
    public List<AttendanceClazz> getClazzesForEquipment(String qrcode) {
        // The most specific scope a group sets decides its match: location, then floor, then
        // apartment, then building. A group with none of these applies to every site. For example,
        // a group with locationId 0 and floorId 5 is kept only when the equipment's floor is 5. If
        // the code maps to no site relation, every stored group is returned unfiltered.
        EquipmentSiteRelation equipmentSiteRelation = BuildingManager.getInstance().getEquipmentSiteRelation(qrcode);
        List<AttendanceClazz> clazzes = attendanceDao.listAttendanceClazzes();
        if (equipmentSiteRelation == null)
            return clazzes;
        List<AttendanceClazz> equipClazzes = new ArrayList<>();
        for (AttendanceClazz attendanceClazz : clazzes) {
            // An id that is null or not positive counts as unset, so the check falls through to
            // the next broader level.
            if (attendanceClazz.getLocationId() != null && attendanceClazz.getLocationId() > 0) {
                if (attendanceClazz.getLocationId().longValue() == equipmentSiteRelation.getLocationId())
                    equipClazzes.add(attendanceClazz);
            } else if (attendanceClazz.getFloorId() != null && attendanceClazz.getFloorId() > 0) {
                if (attendanceClazz.getFloorId().longValue() == equipmentSiteRelation.getFloorId())
                    equipClazzes.add(attendanceClazz);
            } else if (attendanceClazz.getApartmentId() != null && attendanceClazz.getApartmentId() > 0) {
                if (attendanceClazz.getApartmentId().longValue()
                        == equipmentSiteRelation.getApartmentId())
                    equipClazzes.add(attendanceClazz);
            } else if (!StringUtils.isEmpty(attendanceClazz.getBuildingId())) {
                if (attendanceClazz.getBuildingId().equals(equipmentSiteRelation.getBuildingId()))
                    equipClazzes.add(attendanceClazz);
            } else {
                equipClazzes.add(attendanceClazz);
            }
        }
        return equipClazzes;
    }


    public AttendanceClazz getAttendanceClazz(long clazzId) {
        return attendanceDao.findAttendanceClazz(clazzId);
    }

    /**
     * Deletes every stored time group.
     */
    public void clearClazzes() {
        attendanceDao.clearAttendanceClazzes();
    }

    public void saveClazzes(List<AttendanceClazz> attendanceClazzes) {
        // A null or empty list does nothing, so this cannot be used to clear the groups.
        if (attendanceClazzes == null || attendanceClazzes.size() == 0)
            return;
        attendanceDao.saveAttendanceClazzes(attendanceClazzes);
    }

    public void saveClazz(AttendanceClazz attendanceClazz) {
        if (attendanceClazz == null)
            return;
        attendanceDao.saveAttendanceClazz(attendanceClazz);
    }
}
