/*
 * Keeps the local equipment store behind one shared object. Most methods check their arguments and
 * answer a blank id, key or condition with an empty list, null, 0 or an empty string; otherwise
 * they pass the call to the equipment repository, or for property definitions to the property DAO,
 * both fetched once in the constructor. Lookups by QR code, location, floor or status either build
 * an EquipmentQueryCondition or call a dedicated finder. saveEquipmentBatch deletes old child rows
 * before writing equipment, then writes property values, meter properties, site relations and QR
 * codes in chunks. A miss in getEquipment starts a background HTTP fetch whose parsed result is
 * saved, so later lookups can find it.
 */
package com.welretor.manager;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.BindEquipment;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.EquipmentProperty;
import com.welretor.dao.EquipmentPropertyValue;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.EquipmentTemplate;
import com.welretor.dao.EquipmentTemplateDetail;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.EquipmentUsableRange;
import com.welretor.dao.EquipmentUsage;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.dao.MeterProperty;
import com.welretor.dao.Qrcode;
import com.welretor.net.HttpClient;
import com.welretor.parser.EquipmentParser;
import com.welretor.repository.EquipmentPropertyDao;
import com.welretor.repository.EquipmentRepository;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;

import okhttp3.Headers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Lazily created singleton. The two repository references are set once in the private constructor
 * and are then shared by every call on the instance.
 */
public class EquipmentManager {
    /**
     * Set by the first getInstance call and reused after that.
     */
    private static EquipmentManager instance;
	private EquipmentRepository equipmentDao;
	private EquipmentPropertyDao propertyDao;
	
	private EquipmentManager(){		
		equipmentDao = RepositoryHolder.getEquipmentRepository();
        propertyDao = RepositoryHolder.getEquipmentPropertyDao();
	}
	
	/**
	 * Builds the manager on first use. Later calls return the same object, so the repositories are
	 * looked up only once.
	 */
	public static EquipmentManager getInstance(){
		if(instance == null){
			instance = new EquipmentManager();
		}
		
		return instance;
	}

    /**
     * An empty key returns null without touching the store. On a miss the method still returns
     * null. A call made after the background response has been saved finds the record.
     */
    public Equipment getEquipment(String key) {
        if(StringUtils.isEmpty(key)){
            return null;
        }

        Equipment equipment =equipmentDao.findEquipment(key);
        if(equipment == null){
            // Not cached yet: fetch it in the background, this call still returns null
            queryAndSaveEquipment(key);
        }
        return equipment;
    }
    
    /**
     * The null check on the type id matters because longValue unboxes it, and a null would throw a
     * NullPointerException. postStatus is passed through unchanged.
     */
    public List<Equipment> listBoundByQrcodeAndType(String qrcodeId, Long equipmentTypeId, int postStatus) {
    	if(StringUtils.isEmpty(qrcodeId) || equipmentTypeId == null){
    		return new ArrayList<Equipment>();
    	}
    	
    	return equipmentDao.findBoundEquipment(qrcodeId, equipmentTypeId.longValue(), postStatus);
    }
    
    /**
     * The status goes straight to the repository with no check.
     */
    public List<BindEquipment> listBindEquipments(int status) {		
		return equipmentDao.listBindEquipmentByPostStatus(status);
	}

    /**
     * An empty id is ignored. This does the same as updateEquipmentStatus further down.
     */
    public void updateStatus(String equipmentId, int status){
    	if ( ! StringUtils.isEmpty(equipmentId)){
    		equipmentDao.updateEquipmentStatus(equipmentId, status);
        }
    }
    
    public void deleteBindEquipment(String equipmentId){
    	if( ! StringUtils.isEmpty(equipmentId)){
    		equipmentDao.deleteBindEquipment(equipmentId);
    	}
    }
    
    public List<Equipment> listByQrcodeAndType(String qrcodeId, Long equipmentTypeId){
    	if(StringUtils.isEmpty(qrcodeId) || equipmentTypeId == null){
    		return new ArrayList<Equipment>();
    	}

    	return equipmentDao.listEquipmentByQrcodeAndType(qrcodeId, equipmentTypeId.longValue());
    }

    /**
     * A location id of 0 is treated as no location. Either that or a null type id yields an empty
     * list without a store query.
     */
    public List<Equipment> listByLocationAndType(long locationId, Long equipmentTypeId){
        if(locationId == 0 || equipmentTypeId == null){
            return new ArrayList<Equipment>();
        }
        return equipmentDao.listEquipmentByLocationAndType(locationId, equipmentTypeId);
    }

    /**
     * There is no guard here, so location 0 is passed to the repository as is.
     */
    public List<String> listIdsByLocation(long locationId){
        return equipmentDao.listEquipmentIdsByLocation(locationId);
    }
    
    public List<Equipment> listMetersByQrcode(String qrcodeId){
    	if(StringUtils.isEmpty(qrcodeId)){
    		return new ArrayList<Equipment>();
    	}
    	
    	return equipmentDao.listMeterEquipmentByQrcode(qrcodeId);
    }
     
    public List<Equipment> listActiveByQrcode(String qrcodeId){
        if(StringUtils.isEmpty(qrcodeId)){
    		return new ArrayList<Equipment>();
    	}

        return equipmentDao.listActiveEquipmentByQrcode(qrcodeId);
    }
    
    /**
     * The condition is built with the (0,0) constructor and filtered by QR code and a single
     * status value.
     */
    public List<Equipment> listByQrcodeStatus(String qrcodeId, int status) {
    	if(StringUtils.isEmpty(qrcodeId)){
    		return new ArrayList<Equipment>();
    	}
    	
    	EquipmentQueryCondition condition = new EquipmentQueryCondition(0,0);
    	condition.setQrcodeId(qrcodeId);
    	condition.setEqStatus(status);
       
    	return equipmentDao.queryEquipment(condition);
	}
    
    /**
     * Same as listByQrcodeStatus, with the type id added as a third filter.
     */
    public List<Equipment> listByQrcodeTypeStatus(String qrcodeId, long equipmentTypeId, int status) {
    	if(StringUtils.isEmpty(qrcodeId)){
    		return new ArrayList<Equipment>();
    	}
    	
    	EquipmentQueryCondition condition = new EquipmentQueryCondition(0,0);
    	condition.setQrcodeId(qrcodeId);
    	condition.setEqStatus(status);
    	condition.setEquipmentTypeId(equipmentTypeId);
       
    	return equipmentDao.queryEquipment(condition);
	}
    
    /**
     * Delegates with type id -1. For example, listByLocationStatusRange(5, 0, 1) queries location
     * 5 with type -1 and statuses {0, 1}.
     */
    public List<Equipment> listByLocationStatusRange(long locationId, int startStatus, int endStatus){
    	return listByLocationTypeStatusRange(locationId, -1L, startStatus, endStatus);
    }
    
    /**
     * Location 0 gives an empty list. The two status arguments go into setInStatus as a
     * two-element array, in the order given.
     */
    public List<Equipment> listByLocationTypeStatusRange(long locationId, long equipmentTypeId, int startStatus, int endStatus){
    	if(locationId == 0){
    		return new ArrayList<Equipment>();
    	}
    	
    	EquipmentQueryCondition condition = new EquipmentQueryCondition(0,0);
    	condition.setLocationId(locationId);
    	condition.setEquipmentTypeId(equipmentTypeId);
    	condition.setInStatus(new int[]{startStatus, endStatus});
       
    	return equipmentDao.queryEquipment(condition);
    }
    
    public Equipment getEquipmentByOwnCode(String ownCode){
    	if(StringUtils.isEmpty(ownCode)){
    		return null;
    	}
    	
    	return equipmentDao.findEquipmentByOwnCode(ownCode);
    }
    
    /**
     * An empty code returns 0, which is also the value callers get for "no location".
     */
    public long getLocationIdByQrcode(String qrcode){
    	if(StringUtils.isEmpty(qrcode)){
    		return 0;
    	}
    	
    	return equipmentDao.findLocationIdByQrcode(qrcode);
    }
    
    /**
     * A null relation is skipped, so saveEquipmentsWithRelations can hand over whatever the
     * equipment carries.
     */
    public void saveSiteRelation(EquipmentSiteRelation relation){
    	if(relation != null){
    		equipmentDao.saveSiteRelation(relation);
    	}
    }
    
    /**
     * Replaces each equipment in the list: old child rows are removed by id before the new rows
     * are saved, so saving the same equipment twice leaves one current row. Null or empty input does
     * nothing.
     */
    public void saveEquipmentBatch(List<Equipment> equipments){
    	if(equipments == null || equipments.size() == 0){
    		return;
    	}

    	// Remove the old child rows first, in chunks of 500 ids
    	List<String> equipmentIds = new ArrayList<String>();
    	// Example: 1,200 equipments give deletes of 500 and 500 inside the loop and 200 after it.
    	for(Equipment equipment : equipments){
    		equipmentIds.add(equipment.getEquipmentId());
    		if(equipmentIds.size() >= 500){
    			// getInstance returns this same object, so this is the same as calling
    			// deleteRelatedByIds directly.
    			getInstance().deleteRelatedByIds(equipmentIds);
        		equipmentIds.clear();   		
    		}
    	}	
    	
    	// Removes the last partial chunk, which may be empty when the count is a multiple of 500;
    	// deleteRelatedByIds skips empty lists.
    	getInstance().deleteRelatedByIds(equipmentIds);
    	
    	// Equipment rows are written only after their old related rows are gone, so the child rows
    	// saved below are not removed by the cleanup.
    	equipmentDao.saveEquipments(equipments);
    	
    	// Four accumulators. Each is flushed when it reaches 500, and once more after the loop.
    	List<EquipmentPropertyValue> properties = new ArrayList<EquipmentPropertyValue>();
    	List<MeterProperty> mters = new ArrayList<MeterProperty>();
    	List<EquipmentSiteRelation> siteRels = new ArrayList<EquipmentSiteRelation>();
    	List<Qrcode> qrcodes = new ArrayList<Qrcode>();
    	
    	// Related records are written in batches of 500, the rest after the loop
    	for(Equipment equipment : equipments){
    		if(equipment.getProperties() != null && equipment.getProperties().size() > 0){
    			for(EquipmentPropertyValue value : equipment.getProperties()){
        			// Stamps each value with its owning equipment's id before it is queued, so
        			// every saved value points at that equipment.
        			value.setEquipmentId(equipment.getEquipmentId());;
        		}
    			properties.addAll(equipment.getProperties());
    		}		
    		
    		// The size is checked only after a whole equipment's values have been added, so one
    		// flush can hold more than 500: 490 queued plus 20 new values sends 510 at once.
    		if (properties.size() >= 500) {
                equipmentDao.savePropertyValues(properties);
                properties.clear();
            }
    		
    		if (equipment.getMeterProperty() != null)
            {
                mters.add(equipment.getMeterProperty());
            }
            if (mters.size() >= 500)
            {
                equipmentDao.saveMeterProperties(mters);
                mters.clear();
            }
            
            if (equipment.getEquipmentLocationRel() != null)
            {
                // Only missing fields of the site relation are filled. An equipment id or QR code
                // id already set on the relation is kept.
                if (equipment.getEquipmentLocationRel().getEquipmentId() == null){
                	equipment.getEquipmentLocationRel().setEquipmentId(equipment.getEquipmentId());
                }
                
                // The QR code id is copied only when the equipment's QR code exists and has a
                // non-empty id.
                if (equipment.getEquipmentLocationRel().getQrcodeId() == null && equipment.getQrcode() != null && StringUtils.isEmpty(equipment.getQrcode().getQrcodeId()) == false){
                	equipment.getEquipmentLocationRel().setQrcodeId(equipment.getQrcode().getQrcodeId());
                }
                
                siteRels.add(equipment.getEquipmentLocationRel());
            }
            if (siteRels.size() >= 500)
            {
                equipmentDao.insertSiteRelations(siteRels);
                siteRels.clear();
            }
            
            // QR codes with an empty id are never queued for saving.
            if (equipment.getQrcode() != null &&StringUtils.isEmpty(equipment.getQrcode().getQrcodeId()) == false)
            {
                qrcodes.add(equipment.getQrcode());
            }
    		
            if (qrcodes.size() >= 500)
            {
            	// Full chunks go straight to the QR code store from RepositoryHolder, while the
            	// last partial chunk below goes through QrcodeManager.
            	RepositoryHolder.getQrcodeStore().saveQrcodes(qrcodes);
                qrcodes.clear();
            }
    	}
    	
    	// Flushes whatever is left. Any of these lists may be empty at this point.
    	equipmentDao.insertSiteRelations(siteRels);
    	equipmentDao.saveMeterProperties(mters);
    	equipmentDao.savePropertyValues(properties);
    	QrcodeManager.getInstance().saveQrcodes(qrcodes);
    }
    
    /**
     * Unlike saveEquipmentBatch, this does no bulk delete and no chunking. It saves all equipment
     * rows in one call, then for each equipment replaces its property values and meter property
     * and saves its site relation and QR code one at a time.
     */
    public void saveEquipmentsWithRelations(List<Equipment> equipments){
    	if(equipments == null || equipments.size() <= 0){
    		return;
    	}
    	
    	equipmentDao.saveEquipments(equipments);
    	
    	for(Equipment equipment : equipments){  		
    		equipmentDao.replacePropertyValues(equipment);
    		equipmentDao.replaceMeterProperty(equipment);
    		// Fills a missing equipment id or QR code id on the relation, the same way the batch
    		// save does.
    		if (equipment.getEquipmentLocationRel() != null){ 	
    			if (equipment.getEquipmentLocationRel().getEquipmentId() == null){
    				equipment.getEquipmentLocationRel().setEquipmentId(equipment.getEquipmentId());
    			}

    			if (equipment.getEquipmentLocationRel().getQrcodeId()  == null && equipment.getQrcode() != null &&StringUtils.isEmpty(equipment.getQrcode().getQrcodeId()) == false){
    				equipment.getEquipmentLocationRel().setQrcodeId(equipment.getQrcode().getQrcodeId());
    			}

    			// This goes through saveSiteRelation, whose null check is already met here.
    			saveSiteRelation(equipment.getEquipmentLocationRel());
            }
    		
    		// Only a QR code with a non-empty id is saved, one call per equipment.
    		if (equipment.getQrcode() != null &&StringUtils.isEmpty(equipment.getQrcode().getQrcodeId()) == false){
    			QrcodeManager.getInstance().saveQrcode(equipment.getQrcode());
            }
    	}
    }
    
    public void saveEquipment(Equipment equipment){
    	if(equipment != null){
    		equipmentDao.saveEquipment(equipment);
    	}
    }
    
    public List<EquipmentType> listTypesByQrcode(String qrcodeId) {
    	if(StringUtils.isEmpty(qrcodeId)){
    		return new ArrayList<EquipmentType>();
    	}
    	
    	return equipmentDao.listEquipmentTypesByQrcode(qrcodeId);
    }
    
    public void deleteEquipment(String equipmentId){
    	if(StringUtils.isEmpty(equipmentId)){
    		return;
    	}
    	
    	equipmentDao.deleteEquipment(equipmentId);
    }
    
    /**
     * Removes the equipment rows themselves. deleteRelatedByIds below is the call that removes
     * related rows, and it is the one the batch save uses.
     */
    public void deleteEquipmentsByIds(List<String> ids){
    	if(ids != null && ids.size() > 0){
    		equipmentDao.deleteEquipmentsByIds(ids);
    	}
    }
    
    /**
     * A null or empty list is skipped, which lets saveEquipmentBatch call it after its loop
     * without checking.
     */
    public void deleteRelatedByIds(List<String> ids){
    	if(ids != null && ids.size() > 0){
    		equipmentDao.deleteEquipmentRelatedByIds(ids);
    	}
    }
    
    /**
     * A null or zero location, or a zero type, returns 0. The count uses the no-argument condition
     * constructor and the status pair {1, 0}.
     */
    public int countByLocationAndType(Long locationId, long equipmentTypeId){
    	if(locationId == null || locationId.longValue() == 0 ||
    			equipmentTypeId == 0){
    		return 0;
    	}
    	
    	EquipmentQueryCondition condition = new EquipmentQueryCondition();
    	condition.setLocationId(locationId);
    	condition.setEquipmentTypeId(equipmentTypeId);
    	condition.setInStatus(new int[]{1, 0});
       
    	return equipmentDao.countEquipmentByCondition(condition);
    }
    
    public int countByBuilding(String buildingId){
    	if(StringUtils.isEmpty(buildingId)){
    		return 0;
    	}
    	
    	// Passes null and two zero ids as the extra arguments, so only the building id is given.
    	return equipmentDao.countEquipment(buildingId, null, 0L, 0L);
    }
    
    /**
     * Passes the QR code as the second argument with a null building id, the reverse of
     * countByBuilding.
     */
    public int countByQrcodeId(String qrcodeId){
    	if(StringUtils.isEmpty(qrcodeId)){
    		return 0;
    	}

    	return equipmentDao.countEquipment(null, qrcodeId, 0L, 0L);
    }

    /**
     * Counts through countQrcodes, not countEquipmentByCondition, which countEquipmentsByCondition
     * uses.
     */
    public int countByCondition(EquipmentQueryCondition condition){
    	if(condition == null){
    		return 0;
    	}
    	
    	return equipmentDao.countQrcodes(condition);
    }
    
    public int countQrcodesAtLocation(long locationId){
    	if(locationId == 0){
    		return 0;
    	}
    	
    	return equipmentDao.countQrcodesAtLocation(locationId);
    }
    
    /**
     * There is no null check, unlike listTypesForCondition just below.
     */
    public List<EquipmentType> listTypesByCondition(EquipmentQueryCondition condition) {
		return equipmentDao.queryEquipmentTypeCounts(condition);
	}
    
    /**
     * A null condition returns null rather than an empty list, so callers must check the result.
     */
    public List<EquipmentType> listTypesForCondition(EquipmentQueryCondition condition) {
    	if(condition == null){
    		return null;
    	}
    	
		return equipmentDao.queryEquipmentTypeCountsByLocation(condition);
	}

    public void saveBindEquipment(BindEquipment equipment){
		if(equipment == null) return;

		equipmentDao.saveBindEquipment(equipment);
	}
    
    public List<Equipment> listNormalByQrcode(String qrcodeId){
    	if(StringUtils.isEmpty(qrcodeId)){
    		return new ArrayList<Equipment>();
    	}
    	
    	return equipmentDao.listNormalEquipmentByQrcode(qrcodeId);
    }

    /**
     * Location 0 yields an empty list. Otherwise the query matches a single status value at that
     * location.
     */
    public List<Equipment> listByLocationAndStatus(long locationId, int status){
    	if(locationId == 0){
    		return new ArrayList<Equipment>();
    	}
    	
    	EquipmentQueryCondition condition = new EquipmentQueryCondition(0,0);
    	condition.setLocationId(locationId);
    	condition.setEqStatus(status);
       
    	return equipmentDao.queryEquipment(condition);
    }

    /**
     * No guard; any status, including 0, is queried.
     */
    public List<Equipment> listByStatus(int status){
        return equipmentDao.listEquipmentByStatus(status);
    }

    /**
     * Floor 0 yields an empty list. Otherwise only equipment with status 0 on that floor is
     * listed.
     */
    public List<Equipment> listByFloor(long floorId) {
        if(floorId == 0){
    		return new ArrayList<Equipment>();
    	}

        EquipmentQueryCondition condition = new EquipmentQueryCondition(0, 0);
        condition.setFloorId(floorId);
        condition.setEqStatus(0);

        return equipmentDao.queryEquipment(condition);
    }
    
    /**
     * Returns early if either id is empty. transferQrcode below has the same guard but calls a
     * different repository method.
     */
    public void updateQrcodeId(String oldQrcodeId, String newQrcodeId) {
    	if(StringUtils.isEmpty(oldQrcodeId) || StringUtils.isEmpty(newQrcodeId)){
			return;
		}

        equipmentDao.updateQrcodeId(oldQrcodeId, newQrcodeId);
	}

    public void transferQrcode(String oldQrcodeId,String newQrcodeId) {
    	if(StringUtils.isEmpty(oldQrcodeId) || StringUtils.isEmpty(newQrcodeId)){
			return;
		}

		equipmentDao.transferQrcode(oldQrcodeId, newQrcodeId);
	}

    public void updateEquipmentStatus(String equipmentId, int status) {
    	if(StringUtils.isEmpty(equipmentId)){
			return;
		}

		equipmentDao.updateEquipmentStatus(equipmentId, status);
	}

    /**
     * Only the building id and own code are required. equipmentId is passed on even when empty or
     * null.
     */
    public int countSameOwnCodeInBuilding(String buildingId, String ownCode, String equipmentId) {
    	if(StringUtils.isEmpty(buildingId) || StringUtils.isEmpty(ownCode)){
			return 0;
		}

		return equipmentDao.countSameOwnCodeInBuilding(buildingId, ownCode, equipmentId);
	}
    
    public List<String> listDistinctModels(){
    	return equipmentDao.listDistinctModels();
    }
    
    public List<String> listDistinctFactoryNames(){
    	return equipmentDao.listDistinctFactoryNames();
    }
    
    /**
     * The only method here that reads from the property DAO. A type id of 0 returns an empty list.
     */
    public List<EquipmentProperty> listPropertiesByType(long typeId){
    	if(typeId == 0){
			return new ArrayList<EquipmentProperty>();
		}
		
    	return propertyDao.getEquipmentProperties(typeId);
    	
    }
    
    public List<EquipmentPropertyValue> listPropertyValues(String equipmentId){
    	if(StringUtils.isEmpty(equipmentId)){
			return new ArrayList<EquipmentPropertyValue>();
		}

		return equipmentDao.listPropertyValues(equipmentId);
    }
    
    /**
     * A zero property id counts as missing and returns null, as an empty equipment id does.
     */
    public EquipmentPropertyValue getPropertyValue(String equipmentId, long propertyId) {
    	if(StringUtils.isEmpty(equipmentId) || propertyId == 0){
			return null;
		}

    	return equipmentDao.findPropertyValue(equipmentId, propertyId);
    }
    
    public void markOutOfServiceEquipments(){
    	// Equipment is skipped when it has no site relation or when the location or floor lookup
    	// returns null. Each status change is saved separately through saveEquipment.
    	List<Equipment> equipments = listByStatus(12);
    	if(equipments == null || equipments.size() <= 0){
    		return;
    	}
    	
    	// Status 12 becomes 10 once both the location and the floor have status 0
    	for(Equipment equipment : equipments){
    		EquipmentSiteRelation relation = getSiteRelation(equipment.getEquipmentId());
    		if(relation == null){
    			continue;
    		}
    		
    		Location location = BuildingManager.getInstance().getLocation(relation.getLocationId());
    		Floor floor = BuildingManager.getInstance().getFloor(relation.getFloorId());
    		if(location == null || floor == null){
    			continue;
    		}
    		
    		if(location.getStatus().intValue() == 0
    				&& floor.getStatus().intValue() == 0){
    			equipment.setStatus(10);
    			saveEquipment(equipment);
    		}
    	}
    }
    
    public EquipmentSiteRelation getSiteRelation(String equipmentId){
    	if(StringUtils.isEmpty(equipmentId)){
    		return null;
    	}
    	
    	return equipmentDao.findSiteRelation(equipmentId);
    }
    
    /**
     * These three condition queries share the same null guard and differ only in the repository
     * method. They return ArrayList, as the repository does.
     */
    public ArrayList<Equipment> listEquipmentsByCondition(EquipmentQueryCondition condition) {
    	if(condition == null){
    		return new ArrayList<Equipment>();
    	}
    	
    	return equipmentDao.queryEquipment(condition);
    }
    
    public ArrayList<Equipment> listEquipmentDetailsByCondition(EquipmentQueryCondition condition) {
    	if(condition == null){
    		return new ArrayList<Equipment>();
    	}
    	
    	return equipmentDao.queryEquipmentDetails(condition);
	}
    
    public ArrayList<Equipment> listEquipmentsWithRelationsByCondition(EquipmentQueryCondition condition) {
    	if(condition == null){
    		return new ArrayList<Equipment>();
    	}
    	
    	return equipmentDao.queryEquipmentWithRelations(condition);
	}
    
    public int countEquipmentsByCondition(EquipmentQueryCondition condition){
    	if(condition == null){
    		return 0;
    	}
    	
    	return equipmentDao.countEquipmentByCondition(condition);
    }
    
    public int countEquipmentAtLocation(long locationId){
    	if(locationId == 0){
    		return 0;
    	}
    	
    	return equipmentDao.countEquipmentAtLocation(locationId);
    }
    
    /**
     * The same key string is used to read here and to delete in deleteMeterProperty below.
     */
    public MeterProperty getMeterProperty(String key) {
    	if(StringUtils.isEmpty(key)){
    		return null;
    	}
    	
		return equipmentDao.findMeterProperty(key);
	}
    
    public void deleteMeterProperty(String key){
    	if(StringUtils.isEmpty(key)){
    		return;
    	}
    	
    	equipmentDao.deleteMeterProperties(key);
    }
    
    /**
     * Returns an empty string, never null, when the id is empty, no relation exists, or the
     * relation has no building id.
     */
    public String getBuildingId(String equipmentId) {
    	if(StringUtils.isEmpty(equipmentId)){
    		return "";
    	}
    	
		EquipmentSiteRelation relation = equipmentDao.findSiteRelation(equipmentId);
		if(relation != null && relation.getBuildingId() != null){
			return relation.getBuildingId();
		}
		
		return "";
	}
    
    /**
     * Returns 0 when the id is empty or no relation is found. The relation is read through
     * getSiteRelation, whereas getBuildingId calls the repository directly.
     */
    public long getLocationId(String equipmentId){
    	if(StringUtils.isEmpty(equipmentId)){
    		return 0;
    	}
    	
    	EquipmentSiteRelation relation = getSiteRelation(equipmentId);
		if(relation != null){
			return relation.getLocationId();
		}
		
		return 0;
    }
    
    /**
     * Fills a null or zero organization number with the application's company code before saving.
     * The caller's objects are changed in place.
     */
    public void saveUsages(List<EquipmentUsage> usages) {
    	if(usages == null || usages.size() <= 0 ){
    		return;
    	}
    	
    	for(EquipmentUsage usage : usages){
    		if(usage.getOrganizationNo() == null || usage.getOrganizationNo() == 0){    			
    			usage.setOrganizationNo(EwinApplication.getCompanyCode());
    		}
    	}
    	
    	equipmentDao.saveEquipmentUsages(usages);
	}
    
    /**
     * Same defaulting of the organization number as saveUsages, applied to usable ranges.
     */
    public void saveUsableRanges(List<EquipmentUsableRange> ranges) {
    	if(ranges == null || ranges.size() <= 0 ){
    		return;
    	}
    	
    	for(EquipmentUsableRange range : ranges){
    		if(range.getOrganizationNo() == null || range.getOrganizationNo() == 0){    			
    			range.setOrganizationNo(EwinApplication.getCompanyCode());
    		}
    	}
		
    	equipmentDao.saveUsableRanges(ranges);
	}
    
    /**
     * Either id being 0 returns null without a store query.
     */
    public EquipmentUsage getUsage(long locationId, long equipmentTypeId) {
    	if(locationId == 0 || equipmentTypeId == 0){
    		return null;
    	}
    	
		return equipmentDao.findEquipmentUsage(locationId, equipmentTypeId);
	}
    
    public EquipmentUsableRange getUsableRange(long locationId, long equipmentTypeId) {
    	if(locationId == 0 || equipmentTypeId == 0){
    		return null;
    	}
    	
		return equipmentDao.findUsableRange(locationId, equipmentTypeId);
	}
    
    /**
     * Takes no location or type, and returns whatever findLatestEquipmentUsage gives.
     */
    public EquipmentUsage getDefaultUsage(){
    	return equipmentDao.findLatestEquipmentUsage();
    }
    
    public EquipmentUsableRange getDefaultUsableRange(){
    	return equipmentDao.findLatestUsableRange();
    }
    
    public List<EquipmentTemplate> listTemplatesByBuilding(String buildingId) {
    	if(StringUtils.isEmpty(buildingId)){
    		return new ArrayList<EquipmentTemplate>();
    	}
    	
		return equipmentDao.listTemplatesByBuilding(buildingId);
	}

    public void saveTemplates(List<EquipmentTemplate> templates) {
    	if(templates == null || templates.size() <= 0){
    		return;
    	}
    	
		equipmentDao.saveTemplates(templates);
	}

    /**
     * There is no guard on templateId, so 0 reaches the repository, as in listTemplateDetails.
     */
    public EquipmentTemplate getTemplate(long templateId) {
		return equipmentDao.findTemplate(templateId);
	}

    public List<EquipmentTemplateDetail> listTemplateDetails(long templateId) {
		return equipmentDao.listTemplateDetails(templateId);
	}

    public EquipmentTemplate getLatestTemplateByBuilding(String buildingId) {
    	if(StringUtils.isEmpty(buildingId)){
    		return null;
    	}
    	
		return equipmentDao.findLatestTemplateByBuilding(buildingId);
	}

    /**
     * Reads the QR code id from the site relation. An empty equipment id, a missing relation or an
     * empty QR code id all give an empty string.
     */
    public String getQrcodeId(String  equipmentId){
    	if(StringUtils.isEmpty(equipmentId)){
			return "";
		}

		EquipmentSiteRelation relation = equipmentDao.findSiteRelation(equipmentId);
		if(relation != null && StringUtils.isEmpty(relation.getQrcodeId()) == false)
		{
			return relation.getQrcodeId();
		}
		
		return "";
    }

    public String getTypeOwnCode(String equipmentId){
    	if(StringUtils.isEmpty(equipmentId)){
			return "";
		}
    	
    	return equipmentDao.findOwnCodeById(equipmentId);
    }

    /**
     * Neither argument is checked before the delete.
     */
    public void deleteFieldRecords(String relationId , int relationType){
    	equipmentDao.deleteFieldRecords(relationId, relationType);
    }

    public void saveFieldRecords(List<EquipmentFieldRecord> records){
    	if(records == null || records.size() <= 0){
    		return;
    	}
    	
    	equipmentDao.saveFieldRecords(records);
    }

    /**
     * An empty equipment id returns an empty list. submitStatus is passed through unchanged.
     */
    public List<EquipmentFieldRecord> listFieldRecords(String equipmentId , int submitStatus){
    	if(StringUtils.isEmpty(equipmentId)){
    		return new ArrayList<EquipmentFieldRecord>();
    	}
    	
    	return equipmentDao.listFieldRecords(equipmentId, submitStatus);
    }
    
    /**
     * Returns new store records and leaves the input list as it is. Each input entry is fetched
     * again by id, and entries missing from the store are dropped; each miss also starts
     * getEquipment's background fetch. Every kept entry is reset to the unknown-location text and
     * zero ids before its site relation, if any, fills them in.
     */
    public List<Equipment> resolveLocations(List<Equipment> equipments) {
		List<Equipment> results = new ArrayList<Equipment>();
		for (Equipment equipment : equipments){
			Equipment ltemp = getEquipment(equipment.getEquipmentId());
			if (ltemp == null){
				continue;
			}

			// Defaults are set first, so an entry without a relation still shows the
			// unknown-location string and zero ids.
			ltemp.setLocationText(EwinApplication.getInstance().getString(R.string.unknown_location));
			ltemp.setLocationId(0L);
			ltemp.setFloorId(0L);
			ltemp.setApartmentId(0L);
			EquipmentSiteRelation rel = getSiteRelation(equipment.getEquipmentId());
			if (rel != null){
				ltemp.setLocationId(rel.getLocationId());
				ltemp.setFloorId(rel.getFloorId());
				ltemp.setApartmentId(rel.getApartmentId());
				Location location = BuildingManager.getInstance().getLocation(rel.getLocationId());
				// When the location lookup returns null, the ids from the relation stay but the
				// text remains the unknown-location string.
				if (location != null){
					ltemp.setLocationText(location.getLocationName());
				}
			}
			
			results.add(ltemp);
		}
		
		return results;
	}
    
    /**
     * Lists equipment by keyword through the QR code query and attaches pictures of type 11 to
     * each one, with one picture query per equipment.
     */
    public List<Equipment> listWithPictures(String keyword){
    	if(StringUtils.isEmpty(keyword)){
			return new ArrayList<Equipment>();
		}

		List<Equipment> equipments = equipmentDao.listEquipmentWithSubSystemByQrcode(keyword);
		for(Equipment equipment : equipments)
		{
			equipment.setPictures(PictureManager.getInstance().listPicturesOfType(equipment.getEquipmentId(), 11));
		}
		
		return equipments;
    }

    /**
     * Starts an asynchronous GET for one equipment. The result is saved only when the response
     * parses into an equipment with a non-empty id. Empty responses and failures are only logged,
     * so getEquipment keeps returning null until a later fetch succeeds.
     */
    private void queryAndSaveEquipment(final String equipmentId) {
        final String className = EquipmentManager.class.getSimpleName();
        final Logger logger = Logger.getLogger(className);
        // The single %1$s argument is a string, so the locale does not change the path; the id is
        // inserted as is.
        final String api = String.format(Locale.CHINA, "api/equipment/equipment/%1$s", equipmentId);
        // A six-character random tag appears in the request, success and failure log lines so that
        // they can be matched up.
        final String randomTag = "query equipment,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLogNoParams(className, api, randomTag));
        HttpClient.getQuery(api, null, new HttpClient.Callback() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(className, api, headers, responseString, randomTag));
                if(StringUtils.isEmpty(responseString)){
                    return;
                }

                // The parser is built with null. A parse result is ignored unless it carries an
                // equipment id.
                EquipmentParser parser = new EquipmentParser(null);
                Equipment equipment = parser.parseEquipment(responseString);
                if (equipment != null && StringUtils.isEmpty(equipment.getEquipmentId()) == false){
                    // Saves straight through the repository. The caller has already received null
                    // and is not notified.
                    equipmentDao.saveEquipment(equipment);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers,
                                  Exception throwable, String content) {
                // Only the failure is logged. Nothing is saved and the request is not repeated
                // here.
                logger.debug(KeepWatchLogFormatter.buildFailureLog(className, api, headers, content, statusCode, randomTag));

            }
        });


    }
}
