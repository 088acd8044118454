/*
 * Wraps the local equipment-property store with guarded reads and writes for equipment types,
 * their system and subsystem types, fields, field options, field types and properties. Save
 * methods skip null or empty input, and several id-based reads give null or an empty list for a
 * zero id, while other methods pass their arguments to the store unchecked. getEquipmentType is
 * the only method that can start a server request, and its callback stores any returned type later
 * through disableEquipmentType. The subsystem queries call the per-subsystem type queries and
 * attach each result to its subsystem object. getEquipmentTypes and listEquipmentTypeIds query
 * through EquipmentManager's condition search instead of the store.
 */
package com.welretor.manager;

import com.alibaba.fastjson.JSON;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldOptions;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.dao.EquipmentProperty;
import com.welretor.dao.EquipmentSubSystemType;
import com.welretor.dao.EquipmentSystemType;
import com.welretor.dao.EquipmentType;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.repository.EquipmentPropertyDao;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

import org.apache.log4j.Logger;

/**
 * Facade over the EquipmentPropertyDao from RepositoryHolder. Every method reads or writes that
 * local store; only getEquipmentType may also reach the server, and that call is asynchronous.
 */
public class EquipmentTypeManager {
	/**
	 * Created on the first getInstance call and never reassigned afterwards in this class.
	 */
	private static EquipmentTypeManager instance;
	/**
	 * Fetched once in the constructor. Apart from the singleton, it is the only state this manager
	 * holds, and every store call below goes through it.
	 */
	private EquipmentPropertyDao store;

	/**
	 * Private, so getInstance is the only way to get a manager.
	 */
	private EquipmentTypeManager() {
		store = RepositoryHolder.getEquipmentPropertyDao();
	}

	/**
	 * Lazy singleton with no synchronization, so two threads calling this for the first time at
	 * once can each build their own instance.
	 */
	public static EquipmentTypeManager getInstance() {
		if (instance == null) {
			instance = new EquipmentTypeManager();
		}
		return instance;
	}

	/**
	 * 批量保存设备类型
	 * 
	 * @param equipmentTypes
	 */
	public void saveEquipmentTypes(List<EquipmentType> equipmentTypes) {
		// A null or empty list never reaches the store, so callers need not guard before a batch
		// save.
		if (equipmentTypes != null && equipmentTypes.size() > 0) {
			store.saveEquipmentTypes(equipmentTypes);
		}
	}

	/**
	 * 批量保存设备分项系统类型
	 * 
	 * @param subSystemTypes
	 */
	public void saveEquipmentSubSystemTypes(List<EquipmentSubSystemType> subSystemTypes) {
		if (subSystemTypes != null && subSystemTypes.size() > 0) {
			store.saveEquipmentSubSystemTypes(subSystemTypes);
		}
	}

	/**
	 * 保存设备分项系统类型
	 * 
	 * @param subSystemType
	 */
	public void saveEquipmentSubSystemType(EquipmentSubSystemType subSystemType) {
		// A null object is ignored without error, the same way the batch saves ignore an empty
		// list.
		if (subSystemType != null) {
			store.saveEquipmentSubSystemType(subSystemType);
		}
	}

	/**
	 * 批量保存设备系统类型
	 * 
	 * @param systemTypes
	 */
	public void saveEquipmentSystemTypes(List<EquipmentSystemType> systemTypes) {
		if (systemTypes != null && systemTypes.size() > 0) {
			store.saveEquipmentSystemTypes(systemTypes);
		}
	}

	/**
	 * 保存设备系统类型
	 * 
	 * @param systemType
	 */
	public void saveEquipmentSystemType(EquipmentSystemType systemType) {
		if (systemType != null) {
			store.saveEquipmentSystemType(systemType);
		}
	}

	/**
	 * 从本地缓存获取设备类型，缓存中没有时异步向服务器查询
	 * 
	 * @param equipmentTypeId
	 * @return
	 */
	public EquipmentType getEquipmentType(Long equipmentTypeId) {
		// A null id or 0 yields null right away with no store lookup and no network request.
		if (equipmentTypeId == null || equipmentTypeId == 0) {
			return null;
		}
		// On a cache hit the method returns this value and makes no network request.
		EquipmentType type = store.getEquipmentType(equipmentTypeId);
		if (type == null) {
			// Logging is tagged with EquipmentManager's simple name, not this class's, so these
			// lines show up under that logger.
			String clsName = EquipmentManager.class.getSimpleName();
			final Logger logger = Logger.getLogger(clsName);
			// The id is formatted into the request path, so an id of 42 requests
			// "api/equipment/type/42".
			final String inf = String.format(Locale.CHINA, "api/equipment/type/%1$d", equipmentTypeId);
			// The random six-character tag appears in the start, success and failure log lines so
			// one request's entries can be matched up.
			String random = "query equipmentType,RandomTag:" + StringUtils.randomString(6);
			logger.debug(KeepWatchLogFormatter.buildRunLog(clsName, inf, random));
			// These final copies let the anonymous Callback capture the values.
			final String randomTag = random;
			final String interfaceName = inf;
			final String className = clsName;
			{
				// The request runs asynchronously. This call still returns null, and whatever the
				// server sends only changes the local store later, in the callback.
				HttpClient.getQuery(inf, null, new Callback() {
					@Override
					public void onSuccess(int statusCode, Headers response, String body) {
						logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(className, interfaceName, response,
								body, randomTag));
						// An empty body stores nothing, so the id stays missing and the next
						// getEquipmentType call for it sends another request.
						if (StringUtils.isEmpty(body)) {
							return;
						}
						// A type sent back by the server is saved through disableEquipmentType, so
						// it is stored with status -11, not as an active type. Blank bodies and
						// types whose id is 0 are ignored.
						EquipmentType type = JSON.parseObject(body, EquipmentType.class);
						if (type != null && type.getEquipmentTypeId() != 0) {
							disableEquipmentType(type);
						}
					}

					@Override
					public void onFailure(int statusCode, Headers response, Exception e, String body) {
						// Failures are only logged and nothing is stored, so a later call with the
						// same id tries the server again.
						logger.debug(KeepWatchLogFormatter.buildFailureLog(className, interfaceName, response, body,
								statusCode, randomTag));
					}
				});
			}
		}
		// Holds the locally cached value, or null when the server lookup was started.
		return type;
	}

	/**
	 * 探测设备系统类型是否存在
	 * 
	 * @param equipmentId
	 * @return
	 */
	public EquipmentSystemType getEquipmentSystemType(String equipmentId) {
		// An empty id returns null without touching the store.
		if (StringUtils.isEmpty(equipmentId)) {
			return null;
		}
		return store.getEquipmentSystemType(equipmentId);
	}

	/**
	 * 加载设备字段
	 * 
	 * @param equipmentTypeId
	 * @param fieldType
	 * @return
	 */
	public List<EquipmentField> getEquipmentFields(long equipmentTypeId, int fieldType) {
		// Both arguments reach the store unchecked, so a zero equipmentTypeId is not
		// short-circuited here as it is in the subsystem queries.
		return store.getEquipmentFields(equipmentTypeId, fieldType);
	}

	/**
	 * 根据编号加载设备字段
	 * 
	 * @param fieldId
	 * @return
	 */
	public EquipmentField getEquipmentField(long fieldId) {
		return store.getEquipmentField(fieldId);
	}

	/**
	 * 加载设备属性
	 * 
	 * @param equipmentTypeId
	 * @return
	 */
	public List<EquipmentProperty> getEquipmentProperties(long equipmentTypeId) {
		return store.getEquipmentProperties(equipmentTypeId);
	}

	/**
	 * 加载设备字段类型
	 * 
	 * @param fieldTypeId
	 * @return
	 */
	public EquipmentFieldType getEquipmentFieldType(long fieldTypeId) {
		return store.getEquipmentFieldType(fieldTypeId);
	}

	/**
	 * 加载设备字段选项
	 * 
	 * @param fieldId
	 * @return
	 */
	public List<EquipmentFieldOptions> getEquipmentFieldOptionsList(long fieldId) {
		return store.getEquipmentFieldOptionsList(fieldId);
	}

	/**
	 * 根据编号加载设备字段选项
	 * 
	 * @param optionsId
	 * @return
	 */
	public EquipmentFieldOptions getEquipmentFieldOptions(long optionsId) {
		return store.getEquipmentFieldOptions(optionsId);
	}

	/**
	 * 批量保存设备字段
	 * 
	 * @param fields
	 */
	public void saveEquipmentFields(List<EquipmentField> fields) {
		if (fields != null && fields.size() > 0) {
			store.saveEquipmentFields(fields);
		}
	}

	/**
	 * 保存设备字段
	 * 
	 * @param field
	 */
	public void saveEquipmentField(EquipmentField field) {
		if (field != null) {
			store.saveEquipmentField(field);
		}
	}

	/**
	 * 批量保存设备属性
	 * 
	 * @param properties
	 */
	public void saveEquipmentProperties(List<EquipmentProperty> properties) {
		if (properties != null && properties.size() > 0) {
			store.saveEquipmentProperties(properties);
		}
	}

	/**
	 * 根据编号删除一个设备字段类型
	 * 
	 * @param fieldTypeId
	 */
	public void deleteEquipmentFieldType(long fieldTypeId) {
		// There is no id check, so a fieldTypeId of 0 is passed to the store as given.
		store.deleteEquipmentFieldType(fieldTypeId);
	}

	/**
	 * 批量保存设备字段类型
	 * 
	 * @param fieldTypes
	 */
	public void saveEquipmentFieldTypes(List<EquipmentFieldType> fieldTypes) {
		if (fieldTypes != null && fieldTypes.size() > 0) {
			store.saveEquipmentFieldTypes(fieldTypes);
		}
	}

	/**
	 * 保存设备字段类型
	 * 
	 * @param fieldType
	 */
	public void saveEquipmentFieldType(EquipmentFieldType fieldType) {
		if (fieldType != null) {
			store.saveEquipmentFieldType(fieldType);
		}
	}

	/**
	 * 批量保存设备字段选项
	 * 
	 * @param fieldOptions
	 */
	public void saveEquipmentFieldOptions(List<EquipmentFieldOptions> fieldOptions) {
		if (fieldOptions != null && fieldOptions.size() > 0) {
			store.saveEquipmentFieldOptions(fieldOptions);
		}
	}

	/**
	 * 保存设备类型
	 * 
	 * @param equipmentType
	 */
	public void saveEquipmentType(EquipmentType equipmentType) {
		if (equipmentType != null) {
			// The type is stored before its nested system objects. A failure in the nested saves
			// therefore leaves the type itself already saved.
			store.saveEquipmentType(equipmentType);
			// The subsystem and system types carried inside the type are saved only when they have
			// a non-empty name. A nested object without a name is dropped, not stored.
			if (equipmentType.getEquipmentSubSystemType() != null
					&& !StringUtils.isEmpty(equipmentType.getEquipmentSubSystemType().getSubSystemTypeName())) {
				this.saveEquipmentSubSystemType(equipmentType.getEquipmentSubSystemType());
			}
			if (equipmentType.getEquipmentSystemType() != null
					&& !StringUtils.isEmpty(equipmentType.getEquipmentSystemType().getSystemTypeName())) {
				this.saveEquipmentSystemType(equipmentType.getEquipmentSystemType());
			}
		}
	}

	/**
	 * 设置设备类型为作废状态并保存到本地
	 * 
	 * @param equipmentType
	 */
	public void disableEquipmentType(EquipmentType equipmentType) {
		// The type, its subsystem type and its system type all get status -11 in that order before
		// being stored. Unlike saveEquipmentType, the nested objects are saved even when their
		// names are empty.
		if (equipmentType != null) {
			// The status is set on the object before the store call so that the persisted record
			// carries -11.
			equipmentType.setStatus(-11);
			store.disableEquipmentType(equipmentType);
			if (equipmentType.getEquipmentSubSystemType() != null) {
				equipmentType.getEquipmentSubSystemType().setStatus(-11);
				// This goes straight to the store, while the system type below goes through
				// saveEquipmentSystemType. Both end in a store save of the nested object.
				store.saveEquipmentSubSystemType(equipmentType.getEquipmentSubSystemType());
			}
			if (equipmentType.getEquipmentSystemType() != null) {
				equipmentType.getEquipmentSystemType().setStatus(-11);
				// This goes through the null-checked wrapper, and the check always passes here
				// because the system type was just tested for null.
				this.saveEquipmentSystemType(equipmentType.getEquipmentSystemType());
			}
		}
	}

	/**
	 * 获取本地缓存中的第一条设备类型记录
	 * 
	 * @return
	 */
	public EquipmentType getCachedEquipmentType() {
		// These three cached getters pass straight through to the store and add no checks of their
		// own.
		return store.getCachedEquipmentType();
	}

	/**
	 * 获取本地缓存中的第一条设备字段记录
	 * 
	 * @return
	 */
	public EquipmentField getCachedEquipmentField() {
		return store.getCachedEquipmentField();
	}

	/**
	 * 获取本地缓存中的第一条设备属性记录
	 * 
	 * @return
	 */
	public EquipmentProperty getCachedEquipmentProperty() {
		return store.getCachedEquipmentProperty();
	}

	/**
	 * 加载所有设备类型(no paging)
	 * 
	 * @return
	 */
	public List<EquipmentType> getAllEquipmentTypes() {
		return store.getAllEquipmentTypes();
	}

	/**
	 * Collects the types for the codes Water_Meter, Electric_Meter and Gas_Meter, in that order.
	 * It is empty when none match.
	 */
	public List<EquipmentType> getMeterEquipmentTypes() {
		// A new list is built, so the store's per-code lists are copied in and never returned
		// directly.
		List<EquipmentType> list = new ArrayList<EquipmentType>();
		// findEquipmentTypes passes the store's list on unchanged, so the size checks here assume
		// the store returns non-null lists.
		List<EquipmentType> waterMeters = findEquipmentTypes("Water_Meter");
		if (waterMeters.size() > 0) {
			list.addAll(waterMeters);
		}
		List<EquipmentType> elecMeters = findEquipmentTypes("Electric_Meter");
		if (elecMeters.size() > 0) {
			list.addAll(elecMeters);
		}
		List<EquipmentType> gasMeters = findEquipmentTypes("Gas_Meter");
		if (gasMeters.size() > 0) {
			list.addAll(gasMeters);
		}
		return list;
	}

	/**
	 * 根据编码查找设备类型
	 * 
	 * @param code
	 * @return
	 */
	private List<EquipmentType> findEquipmentTypes(String code) {
		if (!StringUtils.isEmpty(code)) {
			return store.findEquipmentTypes(code);
		}
		// An empty code gives a new empty list instead of null, so callers can call size() on the
		// result.
		return new ArrayList<EquipmentType>();
	}

	/**
	 * 加载所有的设备系统类型
	 * 
	 * @return
	 */
	public List<EquipmentSystemType> getAllEquipmentSystemTypes() {
		return store.getAllEquipmentSystemTypes();
	}

	/**
	 * 根据设备系统编号获取所有设备分项系统
	 * 
	 * @param equipmentSystemTypeId
	 * @return
	 */
	public List<EquipmentSubSystemType> getEquipmentSubSystemTypes(long equipmentSystemTypeId) {
		// For each subsystem, the types under the given system and that subsystem are attached to
		// it.
		if (equipmentSystemTypeId == 0) return new ArrayList<EquipmentSubSystemType>();
		// The store's list is modified in place: each subsystem object gets its types list
		// replaced, and the same list is returned.
		List<EquipmentSubSystemType> subTypes = store.getEquipmentSubSystemTypes(equipmentSystemTypeId);
		for (EquipmentSubSystemType item : subTypes) {
			// Both ids are non-zero at this point only if the subsystem id is non-zero. A
			// subsystem whose id is 0 gets an empty list from the guard in
			// getEquipmentTypesBySubSystem.
			List<EquipmentType> types = this.getEquipmentTypesBySubSystem(equipmentSystemTypeId,
					item.getSubSystemTypeId());
			item.setEquipmentTypes(types);
		}
		return subTypes;
	}

	/**
	 * 根据设备系统_筛选条件获取所有设备分项系统
	 * 
	 * @param equipmentSystemTypeId
	 * @return
	 */
	public List<EquipmentSubSystemType> getEquipmentSubSystemTypesFiltered(long equipmentSystemTypeId, String buildingId,
			long apartmentId, long floorId, long locationId) {
		// The same buildingId, apartmentId, floorId and locationId filters are applied to
		// the subsystem query and to each subsystem's type query.
		if (equipmentSystemTypeId == 0) return new ArrayList<EquipmentSubSystemType>();
		List<EquipmentSubSystemType> subTypes = store.getEquipmentSubSystemTypesFiltered(equipmentSystemTypeId,
				buildingId, apartmentId, floorId, locationId);
		for (EquipmentSubSystemType item : subTypes) {
			// Each subsystem's type query is filtered on its own subsystem id and the place
			// filters. The system id is not passed on.
			List<EquipmentType> types = this.getEquipmentTypesFiltered(item.getSubSystemTypeId(), buildingId,
					apartmentId, floorId, locationId);
			item.setEquipmentTypes(types);
		}
		// Unlike getEquipmentSubSystemTypes, this returns the same list whose items were filled
		// in.
		return subTypes;
	}

	/**
	 * 根据设备系统_筛选条件获取设备类型
	 * 
	 * @param subSystemTypeId
	 * @return
	 */
	public List<EquipmentType> getEquipmentTypesFiltered(long subSystemTypeId, String buildingId, long apartmentId,
			long floorId, long locationId) {
		// A zero subsystem id returns an empty list before the place filters are looked at.
		if (subSystemTypeId == 0) return new ArrayList<EquipmentType>();
		return store.searchEquipmentTypes(subSystemTypeId, null, buildingId, apartmentId, floorId, locationId);
	}

	/**
	 * 根据编号查找设备分项系统类型
	 * 
	 * @param equipmentSubSystemTypeId
	 * @return
	 */
	public EquipmentSubSystemType getEquipmentSubSystemType(long equipmentSubSystemTypeId) {
		// A zero id returns null rather than asking the store.
		if (equipmentSubSystemTypeId == 0) return null;
		return store.getEquipmentSubSystemType(equipmentSubSystemTypeId);
	}

	/**
	 * 加载设备类型根据设备分项系统编号
	 * 
	 * @param equipmentSystemTypeId
	 * @param equipmentSubSystemTypeId
	 * @return
	 */
	public List<EquipmentType> getEquipmentTypesBySubSystem(long equipmentSystemTypeId, long equipmentSubSystemTypeId) {
		// If either id is 0 the result is an empty list. For example, (5, 0) gives an empty list
		// without a store call.
		if (equipmentSystemTypeId == 0 || equipmentSubSystemTypeId == 0) return new ArrayList<EquipmentType>();
		return store.getEquipmentTypesBySubSystem(equipmentSystemTypeId, equipmentSubSystemTypeId);
	}

	/**
	 * 根据二维码查找设备类型编号
	 * 
	 * @param qrcodeId
	 * @return
	 */
	public List<Long> getEquipmentTypeIdsByQrcode(String qrcodeId) {
		if (StringUtils.isEmpty(qrcodeId)) return new ArrayList<Long>();
		// Zeros and nulls in searchEquipmentTypes mean that criterion is not used, so only the
		// qrcode filters here.
		List<EquipmentType> types = store.searchEquipmentTypes(0, qrcodeId, null, 0, 0, 0);
		List<Long> ids = new ArrayList<Long>();
		// The null check lets a null result from the store still become an empty id list.
		if (types != null && types.size() > 0) {
			for (EquipmentType type : types) {
				ids.add(type.getEquipmentTypeId());
			}
		}
		return ids;
	}

	/**
	 * 根据二维码查找设备类型
	 * 
	 * @param qrcodeId
	 * @return
	 */
	public List<EquipmentType> getEquipmentTypesByQrcode(String qrcodeId) {
		if (StringUtils.isEmpty(qrcodeId)) return new ArrayList<EquipmentType>();
		return store.searchEquipmentTypes(0, qrcodeId, null, 0, 0, 0);
	}

	/**
	 * 根据点位ID查找设备类型
	 * 
	 * @param locationId
	 * @return
	 */
	public List<EquipmentType> getEquipmentTypesByLocation(long locationId) {
		// There is no locationId == 0 guard here, unlike getEquipmentTypeIdsByLocation, so 0 goes to the
		// store as a search that filters on nothing.
		return store.searchEquipmentTypes(0, null, null, 0, 0, locationId);
	}

	/**
	 * 根据点位ID查找设备类型编号
	 * 
	 * @param locationId
	 * @return
	 */
	public List<Long> getEquipmentTypeIdsByLocation(long locationId) {
		// A zero location returns an empty list here, so a filterless search is never run.
		if (locationId == 0) return new ArrayList<Long>();
		List<EquipmentType> types = store.searchEquipmentTypes(0, null, null, 0, 0, locationId);
		List<Long> ids = new ArrayList<Long>();
		if (types != null && types.size() > 0) {
			for (EquipmentType type : types) {
				ids.add(type.getEquipmentTypeId());
			}
		}
		return ids;
	}

	/**
	 * 根据楼栋、公寓、楼层和点位查找设备类型
	 * 
	 * @param buildingId
	 * @param apartmentId
	 * @param floorId
	 * @param locationId
	 * @return
	 */
	public List<EquipmentType> getEquipmentTypesByPlace(String buildingId, long apartmentId, long floorId,
			long locationId) {
		// None of the arguments are checked. Whatever is zero or null goes to the store
		// unfiltered, as in the qrcode search above.
		return store.searchEquipmentTypes(0, null, buildingId, apartmentId, floorId, locationId);
	}

	/**
	 * 根据编号获取设备系统类型
	 * 
	 * @param equipmentSystemTypeId
	 * @return
	 */
	public EquipmentSystemType getEquipmentSystemTypeById(long equipmentSystemTypeId) {
		// Unlike getEquipmentSubSystemType, a zero id is not guarded here and is sent to the store
		// as given.
		return store.getEquipmentSystemTypeById(equipmentSystemTypeId);
	}

	/**
	 * Equipment types present at a place, with their equipment counts; a zero id (or an empty
	 * building id) leaves that level unfiltered.
	 */
	public List<EquipmentType> getEquipmentTypes(String buildingId, long apartmentId, long floorId, long locationId) {
		// The condition object carries only the four place filters. The equipment-type, qrcode and
		// subsystem criteria of the store search are not set on it.
		EquipmentQueryCondition condition = new EquipmentQueryCondition();
		condition.setBuildingId(buildingId);
		condition.setApartmentId(apartmentId);
		condition.setFloorId(floorId);
		condition.setLocationId(locationId);
		return EquipmentManager.getInstance().listTypesByCondition(condition);
	}

	/**
	 * Ids of the equipment types present at a location.
	 */
	public List<Long> listEquipmentTypeIds(long locationId) {
		List<Long> ids = new ArrayList<Long>();
		// For example, listEquipmentTypeIds(7) runs getEquipmentTypes(null, 0, 0, 7) and returns
		// the ids in the order EquipmentManager lists them. A locationId of 0 is passed on
		// unguarded, unlike in getEquipmentTypeIdsByLocation.
		for (EquipmentType type : getEquipmentTypes(null, 0, 0, locationId)) {
			ids.add(type.getEquipmentTypeId());
		}
		return ids;
	}

}
