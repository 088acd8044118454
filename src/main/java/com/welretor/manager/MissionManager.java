/*
 * Stores and looks up maintenance missions and their maintenance records. It delegates storage to
 * two repositories taken from RepositoryHolder and pulls users, executors, observers, replies,
 * materials, buildings and equipment from other manager singletons. Saving a mission writes the
 * mission row first, then replaces its equipment rows and saves, replaces or removes the related
 * users, executors, observers, replies and material relations. Lookups by location or by scanned
 * code first resolve a building and query missions of status 0 in it. They then keep only missions
 * that still match, and attach participants, executors, reply count and latest reply before
 * returning. Available equipment is the mission's candidate equipment minus equipment that already
 * has a maintenance record for the mission.
 */
package com.welretor.manager;

import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.bean.BaseMission;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.MaintenanceMission;
import com.welretor.dao.MaintenanceMissionEquipment;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.Observer;
import com.welretor.dao.Reply;
import com.welretor.dao.RuleRecord;
import com.welretor.dao.User;
import com.welretor.repository.MaintenanceMissionRepository;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A single shared instance is created on the first getInstance call; the constructor reads both
 * repositories once, so they stay fixed for the life of that instance.
 */
public class MissionManager {
	private static MissionManager _me = null;
	/**
	 * Repository for mission rows and mission-equipment rows; every mission query and every unDone
	 * lookup goes through it.
	 */
	private MaintenanceMissionRepository missionDao;
	/**
	 * Store for maintenance records, record locations and field records; it also supplies the
	 * paged equipment lists used by loadMissionEquipments.
	 */
	private com.welretor.repository.MaintenanceRecordStore recordDao;

	private MissionManager() {
		missionDao = RepositoryHolder.getMaintenanceMissionRepository();
		recordDao = RepositoryHolder.getMaintenanceRecordStore();
	}

	public static MissionManager getInstance() {
		if (_me == null) {
			_me = new MissionManager();
		}
		return _me;
	}

	/**
	 * Returns one page of a mission's equipment, choosing the source by whether the mission has
	 * explicit equipment rows. With rows it pages through loadMissionEquipment, otherwise through
	 * loadMissionRecordEquipment. pageNumber is 1-based: for pageNumber 3 and pageSize 20 the
	 * offset is (3 - 1) * 20 = 40.
	 */
	public List<MaintenanceMissionEquipment> loadMissionEquipments(
			long missionId, int pageNumber, int pageSize) {
		// Records which branch was taken, 1 for explicit rows and 2 for the record-based source;
		// it is used only in the debug log.
		int chanel = 1;
		List<MaintenanceMissionEquipment> mes = getMissionEquipments(missionId);
		List<MaintenanceMissionEquipment> missionEquipments;
		int start = (pageNumber - 1) * pageSize;
		if(mes.size() > 0){
			missionEquipments = recordDao.loadMissionEquipment(missionId, start, pageSize);
		}else{
			chanel = 2;
			missionEquipments = recordDao.loadMissionRecordEquipment(missionId, start, pageSize);
		}
				
		Log.d("Detail", "start:" + start + ",missionEquipments:"
				+ missionEquipments.size() + ",chanel:" + chanel);
		return missionEquipments;
	}

	// 更新或保存单条
	public void saveMission(MaintenanceMission mission) {
		// A null mission is ignored; otherwise only the mission row is written, and equipment
		// rows, executors, observers and replies are left as they are, unlike saveMissionDetails.
		if (mission == null) {
			return;
		}
		missionDao.saveMission(mission);
	}

	// 更新或保存单个及详情
	public void saveMissionDetails(MaintenanceMission mission) {
		if (mission == null) {
			return;
		}
		missionDao.saveMission(mission);
		// Stored equipment rows are deleted before the new ones are saved, so a mission that
		// arrives with a null or empty equipment list ends up with none; a mission id of 0 skips
		// the delete.
		deleteMissionEquipments(mission.getMissionId());
		if (mission.getMissionEquipments() != null
				&& mission.getMissionEquipments().size() > 0) {
			saveMissionEquipments(mission.getMissionEquipments());
		}

		// The creator and executors go through UserManager.ensureUser and ensureUsers before the
		// executors are assigned under the mission id and maintenance type.
		if (mission.getCreator() != null) {
			UserManager.getInstance().ensureUser(mission.getCreator());
		}
		// Executors are assigned only when the list is non-empty; a null or empty list leaves any
		// earlier assignment untouched here.
		if (mission.getExecutors() != null && mission.getExecutors().size() > 0) {
			UserManager.getInstance().ensureUsers(mission.getExecutors());
			MissionExecutorManager.getInstance().assignExecutors(
					mission.getMissionId(),
					mission.getMaintenanceTypeId(), mission.getExecutors());
		}
		// Observers are keyed by the mission id as a string together with the fixed value 8; a
		// non-empty list replaces them, while a null or empty list removes every observer under
		// that key.
		if (mission.getObservers() != null && mission.getObservers().size() > 0) {
			ObserverManager.getInstance().replaceObservers(
					String.valueOf(mission.getMissionId()),
					8, mission.getObservers());
		} else {
			ObserverManager.getInstance().removeObservers(
					String.valueOf(mission.getMissionId()),
					8);
		}

		// Replies and material relations are saved only when present; nothing is removed when they
		// are absent, in contrast to observers and equipment rows.
		if (mission.getReplies() != null && mission.getReplies().size() > 0) {
			ReplyManager.getInstance().saveReplies(mission.getReplies());
		}

		if (mission.getMaintenanceMaterialRelations() != null
				&& mission.getMaintenanceMaterialRelations().size() > 0) {
			MaterialManager.getInstance().saveMaintenanceRelations(
					mission.getMaintenanceMaterialRelations());
		}
	}

	public void saveMissionEquipments(
			List<MaintenanceMissionEquipment> missionEquipments) {
		if (missionEquipments == null || missionEquipments.size() <= 0) {
			return;
		}
		missionDao.saveMissionEquipments(missionEquipments);
	}

	public void deleteMissionEquipments(long missionId) {
		// A mission id of 0 counts as no mission, so nothing is deleted.
		if (missionId == 0) {
			return;
		}
		missionDao.deleteMissionEquipments(missionId);
	}

	public List<MaintenanceMissionEquipment> getMissionEquipments(long missionId) {
		// Id 0 yields a new empty list instead of a repository call, so callers here can test
		// size() directly.
		if (missionId == 0) {
			return new ArrayList<>();
		}
		return missionDao.getMissionEquipments(missionId);
	}

	public List<String> getMissionEquipmentIds(long missionId) {
		if (missionId == 0) {
			return new ArrayList<>();
		}
		// Collects the equipment id of each mission-equipment row in repository order; an id that
		// appears in two rows appears twice.
		List<String> ids = new ArrayList<>();
		List<MaintenanceMissionEquipment> mes = missionDao.getMissionEquipments(missionId);
		if(mes.size() >0){
			for (MaintenanceMissionEquipment item : mes) {
				ids.add(item.getEquipmentId());
			}
		}
		return ids;
	}

	public void saveMissions(List<MaintenanceMission> missions) {
		if (missions == null || missions.size() <= 0) {
			return;
		}
		// Each mission goes through saveMissionDetails, so its equipment rows are replaced and its
		// observers replaced or removed; null entries are skipped by that method's own check.
		for (MaintenanceMission mission : missions) {
			saveMissionDetails(mission);
		}
	}

	// 获取所有
	public List<MaintenanceMission> getAllMissions() {
		// Returns the result of getActiveMissions without filling in participants, executors or
		// replies.
		List<MaintenanceMission> missions = missionDao.getActiveMissions();
		return missions;
	}

	// 分页获取，带详情
	public List<MaintenanceMission> getMissions(int maintenanceTypeId,
			int pageStart, int pageSize) {
		// A negative type id returns an empty list without a query, while 0 and above are passed
		// on. pageStart goes to getMissionsPage unchanged, whereas getMissionPage passes a page
		// number to getMissionsByType.
		if (maintenanceTypeId < 0) {
			return new ArrayList<>();
		}
		List<MaintenanceMission> missions = missionDao.getMissionsPage(
				pageStart, pageSize, maintenanceTypeId);
		fillMissionDetailsList(missions);
		return missions;
	}

	/**
	 * Fills each mission in place with participants, reply count, executors and a one-element
	 * reply list. Each step queries other managers once per mission, so the number of lookups
	 * grows with the list size.
	 */
	public void fillMissionDetailsList(List<MaintenanceMission> missions) {
		for (MaintenanceMission mission : missions) {
			mission.setParticipants(getMissionParticipants(mission
					.getMissionId()));
			mission.setReplyCount(ReplyManager.getInstance().countReplies(
					mission.getMissionId(), 8));
			mission.setExecutors(MissionExecutorManager.getInstance()
					.loadExecutors(mission.getMissionId(),
							mission.getMaintenanceTypeId()));
			// The reply list holds exactly one element, the result of findLatestReply, which may be
			// null; it is not the full reply list, whose size is stored separately as replyCount.
			ArrayList<Reply> es = new ArrayList<>();
			es.add(ReplyManager.getInstance().findLatestReply(
					mission.getMissionId(), 8));
			mission.setReplies(es);
		}
	}

	/**
	 * Single-mission form of fillMissionDetailsList, with the same four steps in the same order.
	 */
	public void fillMissionDetails(MaintenanceMission mission) {
		mission.setParticipants(getMissionParticipants(mission.getMissionId()));
		mission.setReplyCount(ReplyManager.getInstance().countReplies(
				mission.getMissionId(), 8));
		mission.setExecutors(MissionExecutorManager.getInstance().loadExecutors(
				mission.getMissionId(), mission.getMaintenanceTypeId()));
		ArrayList<Reply> es = new ArrayList<>();
		es.add(ReplyManager.getInstance().findLatestReply(mission.getMissionId(),
				8));
		mission.setReplies(es);
	}

	public List<MaintenanceMission> getMissionPage(int maintenanceTypeId,
			int pageNumber, int pageSize) {
		if (maintenanceTypeId < 0) {
			return new ArrayList<>();
		}
		List<MaintenanceMission> missions = missionDao.getMissionsByType(
				pageNumber, pageSize, maintenanceTypeId);
		fillMissionDetailsList(missions);
		return missions;
	}

	public MaintenanceMission getMission(long missionId) {
		// Id 0 returns null without a lookup; otherwise the repository result is returned with no
		// details filled in.
		if (missionId == 0) {
			return null;
		}
		return missionDao.getMission(missionId);
	}

	public List<MaintenanceMission> queryMissions(int missionStatus,
			Long[] equipmentTypes, int maintenanceTypeId, String buildingId) {
		// All filters are passed straight to the repository; the location and code lookups in this
		// class always call it with missionStatus 0.
		return missionDao.queryMissions(missionStatus, equipmentTypes,
				maintenanceTypeId, buildingId);
	}

	public List<MaintenanceMission> queryMissionsByEquipmentType(
			int missionStatus, long equipmentTypeId, int maintenanceTypeId,
			String buildingId) {
		// Wraps the single type id in a one-element array; an id of 0 from an unknown equipment
		// code is still passed as the filter value 0.
		Long[] equipmentTypes = new Long[] { equipmentTypeId };
		return missionDao.queryMissions(missionStatus, equipmentTypes,
				maintenanceTypeId, buildingId);
	}

	/**
	 * Decides whether a mission found for a scanned code still has work there. With explicit
	 * equipment rows, it is pending when at least one row for the code is still unDone. With no
	 * rows, it is pending when the repository finds equipment for the code of the mission's
	 * equipment type.
	 */
	private boolean isMissionPending(MaintenanceMission mission, String code) {
		boolean result = false;
		List<MaintenanceMissionEquipment> mes = getMissionEquipments(mission
				.getMissionId());
		if (mes.size() > 0) {
			// hasNoOpenEquipment returns true for an empty code, so with an empty code a mission
			// that has rows is never pending.
			result = !hasNoOpenEquipment(code, mission.getMissionId());
		} else {
			result = isEquipmentInMission(code,
					mission.getEquipmentTypeId(), mission.getMissionId());
		}
		return result;
	}

	private boolean isMissionPendingAtLocation(MaintenanceMission mission,
			long locationId) {
		boolean result = false;
		List<MaintenanceMissionEquipment> mes = getMissionEquipments(mission
				.getMissionId());
		// Same rule as isMissionPending, keyed by the location id instead of a code: explicit
		// equipment rows are checked for "unDone", otherwise the equipment-type match decides.
		if (mes.size() > 0) {
			result = !hasNoOpenEquipmentAtLocation(locationId, mission.getMissionId());
		} else {
			result = isEquipmentInMissionByType(locationId,
					mission.getEquipmentTypeId(), mission.getMissionId());
		}
		return result;
	}

	/**
	 * Lists pending missions at a location. The equipment types found at the location and the
	 * location's building narrow the query. isMissionPendingAtLocation then filters each result,
	 * and the missions that pass have their details filled.
	 */
	public List<BaseMission> getMissionsForLocation(long locationId,
			int maintenanceTypeId) {
		List<Long> equipmentTypes = EquipmentTypeManager.getInstance()
				.getEquipmentTypeIdsByLocation(locationId);
		Building building = BuildingManager.getInstance()
				.getBuildingOfLocation(locationId);

		List<BaseMission> missions = new ArrayList<>();
		// Without a building id for the location no query is made and the result is empty.
		if (building == null
				|| StringUtils.isEmpty(building.getBuildingId())) {
			return missions;
		}
		
		List<MaintenanceMission> misses = queryMissions(
				0,
				equipmentTypes.toArray(new Long[equipmentTypes.size()]),
				maintenanceTypeId, building.getBuildingId());
		// Missions are added in query order; the returned list holds MaintenanceMission objects
		// typed as BaseMission.
		for (MaintenanceMission mission : misses) {
			if (isMissionPendingAtLocation(mission, locationId)) {
				fillMissionDetails(mission);
				missions.add(mission);
			}
		}
		return missions;
	}

	/**
	 * Lists missions at a location that apply to one equipment code. Missions of that equipment's
	 * type in the location's building are kept if their explicit equipment ids contain the code or
	 * if they have no explicit ids. They are then kept only if the repository finds equipment of
	 * the mission's type at the location.
	 */
	public List<BaseMission> getMissionsForLocationEquipment(long locationId,
			int maintenanceTypeId, String code) {
		Equipment equipment = EquipmentManager.getInstance().getEquipment(code);
		// An unknown code leaves the type id at 0, which is still used as the query filter.
		long equipmentTypeId = 0;
		if (equipment != null) {
			equipmentTypeId = equipment.getEquipmentTypeId();
		}

		List<BaseMission> missions = new ArrayList<>();
		Building building = BuildingManager.getInstance()
				.getBuildingOfLocation(locationId);

		if (building == null
				|| StringUtils.isEmpty(building.getBuildingId())) {
			return missions;
		}
		List<MaintenanceMission> tempMissions = queryMissionsByEquipmentType(0,
				equipmentTypeId, maintenanceTypeId, building.getBuildingId());
		
		// For example, a mission whose rows list ids A and B is dropped for code C, while a
		// mission with no rows goes on to the location check.
		List<MaintenanceMission> tmpMissions = new ArrayList<>();
		for (MaintenanceMission item : tempMissions) {
			List<String> mes = getMissionEquipmentIds(item.getMissionId());
			if(mes.size() >0){
                if(mes.contains(code)){
                	tmpMissions.add(item);
                }
			}else{
				tmpMissions.add(item);
			}
		}
		
		// Unlike getMissionsForLocation, this final test ignores unDone status and applies
		// isEquipmentInMissionByType to each mission that passed the id filter.
		if (tmpMissions.size() > 0) {
			for (MaintenanceMission mission : tmpMissions) {
				if (isEquipmentInMissionByType(locationId,
						mission.getEquipmentTypeId(), mission.getMissionId())) {
					fillMissionDetails(mission);
					missions.add(mission);
				}
			}
		}
		return missions;
	}

	/**
	 * Code-based counterpart of getMissionsForLocation: the qrcode selects the equipment types and
	 * the building, and isMissionPending decides each mission.
	 */
	public List<BaseMission> getMissionsForQrcode(String qrcode,
			int maintenanceTypeId) {
		// An empty code returns at once, before any lookup is made.
		if (StringUtils.isEmpty(qrcode)) {
			return new ArrayList<>();
		}
		List<Long> equipmentTypes = EquipmentTypeManager.getInstance()
				.getEquipmentTypeIdsByQrcode(qrcode);
		List<BaseMission> missions = new ArrayList<>();
		Building building = BuildingManager.getInstance().getBuildingByCode(
				qrcode);
		
		if (building == null
				|| StringUtils.isEmpty(building.getBuildingId())) {
			return missions;
		}
		List<MaintenanceMission> misses = queryMissions(
				0,
				equipmentTypes.toArray(new Long[equipmentTypes.size()]),
				maintenanceTypeId, building.getBuildingId());
		
		for (MaintenanceMission mission : misses) {
			if (isMissionPending(mission, qrcode)) {
				fillMissionDetails(mission);
				missions.add(mission);
			}
		}
		
		return missions;
	}

	/**
	 * Code-based counterpart of getMissionsForLocationEquipment. Both qrcode and code must be
	 * non-empty, and the final check matches equipment by qrcode and the mission's type rather
	 * than by location.
	 */
	public List<BaseMission> getMissionsForQrcodeEquipment(String qrcode,
			int maintenanceTypeId, String code) {
		if (StringUtils.isEmpty(qrcode)
				|| StringUtils.isEmpty(code)) {
			return new ArrayList<>();
		}
		Equipment equipment = EquipmentManager.getInstance().getEquipment(code);
		long equipmentTypeId = 0;
		if (equipment != null) {
			equipmentTypeId = equipment.getEquipmentTypeId();
		}

		List<BaseMission> missions = new ArrayList<>();
		Building building = BuildingManager.getInstance().getBuildingByCode(qrcode);
		
		if (building == null
				|| StringUtils.isEmpty(building.getBuildingId())) {
			return missions;
		}
		List<MaintenanceMission> tempMissions = queryMissionsByEquipmentType(0,
				equipmentTypeId, maintenanceTypeId, building.getBuildingId());
		
		List<MaintenanceMission> tmpMissions = new ArrayList<>();
		// Same filter as in getMissionsForLocationEquipment: an explicit equipment list must contain
		// the code, and an empty list passes through.
		for (MaintenanceMission item : tempMissions) {
			List<String> mes = getMissionEquipmentIds(item.getMissionId());
			if(mes.size() >0){
                if(mes.contains(code)){
                	tmpMissions.add(item);
                }
			}else{
				tmpMissions.add(item);
			}
		}
		
		if (tmpMissions.size() > 0) {
			for (MaintenanceMission mission : tmpMissions) {
				if (isEquipmentInMission(
						qrcode, mission.getEquipmentTypeId(),
						mission.getMissionId())) {
					fillMissionDetails(mission);
					missions.add(mission);
				}
			}
		}
		return missions;
	}


	/**
	 * Returns true when no "unDone" equipment row matches the code for this mission, and also
	 * returns true for an empty or null code without querying.
	 */
	public boolean hasNoOpenEquipment(String code, long missionId) {
		if (StringUtils.isEmpty(code)) {
			return true;
		}
		List<MaintenanceMissionEquipment> mes = missionDao
				.findMissionEquipmentsByQrCode(code, missionId,
						"unDone");
		if (mes.size() > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Location form of hasNoOpenEquipment; it has no early return, so every location id, including
	 * 0, goes to the repository.
	 */
	public boolean hasNoOpenEquipmentAtLocation(long locationId, long missionId) {
		List<MaintenanceMissionEquipment> mes = missionDao.findMissionEquipmentsByLocation(locationId,
						missionId, "unDone");
		if (mes.size() > 0) {
			return false;
		} else {
			return true;
		}
	}

	public List<MaintenanceMissionEquipment> getOpenMissionEquipments(String qrCode, long missionId) {
		// Returns the unDone rows themselves rather than a boolean; an empty code yields an empty
		// list.
		if (StringUtils.isEmpty(qrCode)) {
			return new ArrayList<>();
		}
		return missionDao.findMissionEquipmentsByQrCode(qrCode,
				missionId, "unDone");
	}

	public List<MaintenanceMissionEquipment> getOpenMissionEquipmentsByLocation(
			long locationId, long missionId) {
		// Location id 0 yields an empty list, unlike hasNoOpenEquipmentAtLocation, which queries
		// anyway.
		if (locationId == 0) {
			return new ArrayList<>();
		}
		return missionDao.findMissionEquipmentsByLocation(locationId,
				missionId, "unDone");
	}

	/**
	 * Returns the equipment still to be serviced for a mission among equipment matching the filter
	 * code and type. It starts from listByQrcodeAndType, narrows to the mission's explicit
	 * equipment when there is any, then removes equipment already recorded as done. For example,
	 * candidates {A, B, C}, mission rows {B, C, D} and one record for C give [B].
	 */
	public List<Equipment> getAvailableEquipments(String filter, long missionId,
			long equipmentTypeId) {
		if (StringUtils.isEmpty(filter) || missionId == 0) {
			return new ArrayList<>();
		}
		List<Equipment> donedEquipments = getDoneEquipments(filter, missionId, equipmentTypeId);
		
		List<MaintenanceMissionEquipment> mes = getMissionEquipments(missionId);
		List<Equipment> filterEquipments = EquipmentManager.getInstance()
				.listByQrcodeAndType(filter, equipmentTypeId);
        if(mes != null && mes.size() >0){
        	// After the intersection the order follows the mission's equipment rows, not the
        	// candidate list, and a row listed twice yields its equipment twice.
        	filterEquipments = intersectEquipments(mes,filterEquipments);
        	
        }
		// removeAll compares with Equipment.equals, the same comparison that contains uses in
		// getDoneEquipments and intersectEquipments.
		filterEquipments.removeAll(donedEquipments);
		return filterEquipments;
	}

	/**
	 * Location form of getAvailableEquipments, with candidates from listByLocationAndType;
	 * location id 0 or mission id 0 gives an empty list.
	 */
	public List<Equipment> getAvailableEquipmentsByType(long locationId,
			long missionId, long equipmentTypeId) {
		if (locationId == 0 || missionId == 0) {
			return new ArrayList<>();
		}
		List<Equipment> donedEquipments = getDoneEquipmentsByType(locationId, missionId, equipmentTypeId);
		List<MaintenanceMissionEquipment> mes = getMissionEquipments(missionId);
		
		List<Equipment> filterEquipments = EquipmentManager.getInstance()
				.listByLocationAndType(locationId, equipmentTypeId);
		
		if(mes != null && mes.size() >0){
        	filterEquipments = intersectEquipments(mes,filterEquipments);
		}
		filterEquipments.removeAll(donedEquipments);
		return filterEquipments;
	}

	// 任务中已完成的设备（部分）
	public List<Equipment> getDoneEquipments(String filter,
			long missionId, long equipmentTypeId) {
		// Rebuilds the same candidate list as getAvailableEquipments, then maps each of the
		// mission's records to its equipment and keeps those found among the candidates. Two
		// records for the same equipment add it twice.
		List<Equipment> donedEquipments = new ArrayList<>();
		List<MaintenanceMissionEquipment> mes = getMissionEquipments(missionId);
		List<Equipment> filterEquipments = EquipmentManager.getInstance()
				.listByQrcodeAndType(filter, equipmentTypeId);

		if(mes != null && mes.size() >0){
        	filterEquipments = intersectEquipments(mes,filterEquipments);
		}
		
		for (MaintenanceRecord record : RepositoryHolder.getMaintenanceRecordStore().findRecordsByMissionId(missionId)) {
			Equipment equipment = EquipmentManager.getInstance().getEquipment(
					record.getEquipmentId());
			if (filterEquipments.contains(equipment)) {
				donedEquipments.add(equipment);
			}
		}
		return donedEquipments;
	}

	public List<Equipment> getDoneEquipmentsByType(long locationId,
			long missionId, long equipmentTypeId) {

		// Same steps as getDoneEquipments, with candidates taken by location and type instead of
		// by code.
		List<Equipment> donedEquipments = new ArrayList<>();
		List<MaintenanceMissionEquipment> mes = getMissionEquipments(missionId);
		List<Equipment> filterEquipments = EquipmentManager.getInstance()
				.listByLocationAndType(locationId, equipmentTypeId);

		if(mes != null && mes.size() >0){
        	filterEquipments = intersectEquipments(mes,filterEquipments);
		}
		
		for (MaintenanceRecord record : RepositoryHolder.getMaintenanceRecordStore().findRecordsByMissionId(missionId)) {
			Equipment equipment = EquipmentManager.getInstance().getEquipment(
					record.getEquipmentId());
			if (filterEquipments.contains(equipment)) {
				donedEquipments.add(equipment);
			}
		}
		return donedEquipments;
	}
	
	//取交集
	private List<Equipment> intersectEquipments(List<MaintenanceMissionEquipment> me,List<Equipment> es){
		// Walks the mission rows, not the candidate list, so the order and repeats in the result
		// come from the rows; rows whose equipment id resolves to null are skipped.
		List<Equipment> res = new ArrayList<>();
		for(MaintenanceMissionEquipment item : me){
			Equipment e = EquipmentManager.getInstance().getEquipment(item.getEquipmentId());
			if(e != null){
				if(es.contains(e)){
			     res.add(e);
				}
			}
		}
		return res;
	}
	

	public void deleteMission(long missionId) {
		if (missionId == 0) {
			return;
		}
		// The mission is read before deletion because its maintenance type id is needed to clear
		// material relations; when no mission is found, nothing is deleted.
		MaintenanceMission mission = missionDao.getMission(missionId);
		if (mission != null) {
			missionDao.deleteMission(missionId);
			MaterialManager.getInstance().clearRelations(missionId,
					mission.getMaintenanceTypeId());
		}
	}

	public boolean isEquipmentInMission(String filter, long equipmentTypeId, long missionId) {
		// True when the repository returns at least one row for the code, mission and equipment
		// type. Unlike hasNoOpenEquipment, the code is not checked for emptiness and no status
		// filter is applied.
		List<MaintenanceMissionEquipment> mes = missionDao.findEquipmentsByQrCode(
				filter, missionId, equipmentTypeId);
		if (mes.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isEquipmentInMissionByType(long locationId, long equipmentTypeId, long missionId) {
		// Location form of isEquipmentInMission: true when at least one row matches the location,
		// mission and type.
		List<MaintenanceMissionEquipment> mes = missionDao.findEquipmentsByLocation(
				locationId, missionId, equipmentTypeId);
		if (mes.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Saves a record and its attached data in order: the record row, then pictures, rule records,
	 * equipment field records and the handler user, each only when present.
	 */
	public void saveMaintenanceRecord(MaintenanceRecord record) {
		if (record == null) {
			return;
		}
		EwinApplication.getLogger().debug(
				KeepWatchLogFormatter.buildRunLog("DB",
						"InsertMaintenanceRecord", "equipmentId:"
								+ record.getEquipmentId() + ",uniqueTag:"
								+ record.getUniqueTag() + ",status"
								+ record.getPostStatus()));

		recordDao.saveRecord(record);

		if (record.getPictures() != null && record.getPictures().size() > 0) {
			RepositoryHolder.getPictureStore().replacePictures(record.getPictures());
		}

		if (record.getRuleRecords() != null && record.getRuleRecords().size() > 0) {

			// Each rule record is stamped with the parent's unique tag and the fixed maintenance
			// type id 14 before replacement, whatever the parent record's own maintenance type id
			// is.
			for (RuleRecord rr : record.getRuleRecords()) {
				rr.setUniqueTag(record.getUniqueTag());
				rr.setMaintenanceTypeId(14);
			}

			RepositoryHolder.getRuleQuery().replaceRuleRecords(record.getRuleRecords());
		}

		if (record.getEquipmentFields() != null && record.getEquipmentFields().size() > 0) {
			// Stored field records for the unique tag and the record's maintenance type are
			// deleted first, so the new set replaces the old one; with no field records attached,
			// the stored ones are left untouched.
			EquipmentManager.getInstance().deleteFieldRecords(record.getUniqueTag(),
					record.getMaintenanceTypeId());
			EquipmentManager.getInstance().saveFieldRecords(record.getEquipmentFields());
		}

		if (record.getHandler() != null) {
			UserManager.getInstance().ensureUser(record.getHandler());
		}
	}

	public void saveMaintenanceRecords(List<MaintenanceRecord> records) {
		if (records == null || records.size() <= 0) {
			return;
		}
		// Saves each record in list order through saveMaintenanceRecord, whose own check skips
		// null entries.
		for (MaintenanceRecord record : records) {
			saveMaintenanceRecord(record);
		}
	}

	public List<MaintenanceRecord> getMaintenanceRecords(long missionId) {
		return recordDao.findRecordsByMissionId(missionId);
	}

	public MaintenanceRecord getMaintenanceRecord(long missionId,
			String equipmentId) {
		// An empty equipment id returns null without a lookup; the mission id is passed on
		// unchecked.
		if (StringUtils.isEmpty(equipmentId)) {
			return null;
		}
		return recordDao.findRecord(missionId, equipmentId);
	}

	public List<MaintenanceRecord> getUnpostedMaintenanceRecords() {
		// Each returned record gets its equipment field records reattached by unique tag and
		// maintenance type, the same keys saveMaintenanceRecord stores them under.
		List<MaintenanceRecord> records = recordDao.findUnpostedRecords();
		if (records != null && records.size() > 0) {
			for (MaintenanceRecord mr : records) {
				mr.setEquipmentFields(EquipmentManager.getInstance().listFieldRecords(
								mr.getUniqueTag(),
								mr.getMaintenanceTypeId()));
			}
		}
		return records;
	}

	public List<MaintenanceRecord> getUnpostedRecordsByType(int maintenanceTypeId) {
		// Unlike getUnpostedMaintenanceRecords, no field records are attached to the records
		// returned here.
		return recordDao.findRecordsByType(maintenanceTypeId);
	}

	public List<EquipmentFieldRecord> getEquipmentFieldRecords(String equipmentId,
			String fieldName, int maintenanceTypeId) {

		return recordDao.findFieldRecords(equipmentId, fieldName,
				maintenanceTypeId);
	}

	/**
	 * Builds the participant list in order: executors other than the creator with flags (true,
	 * false), then the creator with (true, true), then the observers converted by ObserverManager.
	 * For example, executors [U1, U2] with creator U2 and one observer O give [U1, U2 as creator,
	 * O].
	 */
	public List<MissionParticipant> getMissionParticipants(long missionId) {
		List<MissionParticipant> participants = new ArrayList<>();
		// The mission is reloaded by id through getMission, so id 0 returns an empty list.
		MaintenanceMission mission = getMission(missionId);

		if (mission != null) {
			User creator = UserManager.getInstance().findUser(
					mission.getCreatorId());
			List<User> users = mission.getExecutors();
			// A null executor list on the loaded mission is filled from MissionExecutorManager; an empty
			// list is kept as is.
			if (users == null) {
				users = MissionExecutorManager.getInstance().loadExecutors(missionId,
						mission.getMaintenanceTypeId());
			}

			if (users != null) {
				for (User user : users) {
					// The creator is matched with User.equals; with a null creator, no executor is
					// skipped.
					if (creator != null)
						if (user.equals(creator)) {
							continue;
						}
					participants.add(new MissionParticipant(user, true, false));
				}
			}

			if (creator != null) {
				participants.add(new MissionParticipant(creator, true, true));
			}

			List<Observer> observers = ObserverManager.getInstance()
					.listObservers(String.valueOf(mission.getMissionId()),
							8);
			participants.addAll(ObserverManager.getInstance().toParticipants(
					observers));
		}
		return participants;
	}

	public List<MaintenanceRecord> getRecentRecordsByEquipment(String equipmentId, int offset, int maintenanceTypeId) {
		// An empty equipment id returns an empty list; otherwise each record gets its handler looked up
		// by its unique id.
		if (!StringUtils.isEmpty(equipmentId)) {
			List<MaintenanceRecord> records = recordDao.findRecentRecords(equipmentId,
					offset, maintenanceTypeId);
			for (MaintenanceRecord record : records) {
				// The handler is looked up by the record's unique id and replaces any handler
				// already set on the record.
				record.setHandler(UserManager.getInstance().findUser(
						record.getUniqueId()));
			}
			return records;
		} else {
			return new ArrayList<>();
		}
	}
    
	public boolean hasNoAvailableEquipment(MaintenanceMission mission, long locationId){
		// A mission id of 0 or below returns false without any lookup. Otherwise the result is
		// true only when getAvailableEquipmentsByType finds nothing, which includes every call
		// with location id 0.
		if(mission.getMissionId() <= 0){
			return false;
		}
		List<Equipment> availableEquipments = getAvailableEquipmentsByType(locationId, mission.getMissionId(), mission.getEquipmentTypeId());
		
		if (availableEquipments.size() > 0) {
			return false;
		} else {
			return true;
		}
	}
	
	public boolean isUserInvolved(MaintenanceMission mission,long uniqueId){
		if(mission ==null) return false;
		// A null executor list is loaded and stored on the mission, so this check changes the
		// mission passed in.
		if(mission.getExecutors() == null){
			mission.setExecutors(MissionExecutorManager.getInstance().loadExecutors(
           				mission.getMissionId(), mission.getMaintenanceTypeId()));
		}

		// Checks executors, then the creator, then observers, returning at the first match; the
		// observer lookup runs only when neither executors nor creator match.
		if(mission.getExecutors() !=null && mission.getExecutors().size() >0){
			for(User u : mission.getExecutors()){
				if(u.getUniqueId() == uniqueId) return true;
			}
		}
		// getCreatorId returns a boxed value, so the null check guards the unboxing in the ==
		// comparison with uniqueId.
		if(mission.getCreatorId() !=null && mission.getCreatorId() == uniqueId) return true;
		
		Observer o = ObserverManager.getInstance().findObserver(String.valueOf(mission.getMissionId()), 
				8, uniqueId);
		return o !=null ? true : false;
	}
	
	public void updateCompletedQuantity(long missionId, int completedQuantity){
		// Passes the count straight to the repository, with no check on the mission id or the
		// quantity.
		missionDao.updateCompletedQuantity(missionId, completedQuantity);
	}

	public void saveRecordLocation(String uniqueTag, double lat, double longi){
		// An empty tag or a value of exactly -1 for either coordinate skips the update; any other
		// values, including 0, are written.
		if(StringUtils.isEmpty(uniqueTag) || lat == -1 || longi == -1){
			return;
		}
		recordDao.updateLocation(uniqueTag, lat, longi);
	}

}
