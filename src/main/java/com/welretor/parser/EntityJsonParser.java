/*
 * Turns JSON read through android.util.JsonReader into the app's data objects: users, pictures,
 * equipment field records, locations, floors, apartments, buildings, system and equipment types,
 * equipment, trouble contacts and ids, attachments, departments, organizations, menus, a version
 * and rule records. Each object parser opens one JSON object, walks its member names, matches them
 * against the key constants, reads each value with the matching typed call, skips unknown members
 * and closes the object. List parsers wrap the same step in beginArray/endArray, so the reader
 * ends just past the array. Nested location, floor and apartment objects are parsed recursively,
 * but only the child's id is kept. Some methods catch IOException and return what they built so
 * far; others pass it on.
 */
package com.welretor.parser;

import android.annotation.TargetApi;
import android.util.JsonReader;

import com.welretor.bean.Version;
import com.welretor.dao.Apartment;
import com.welretor.dao.Attachment;
import com.welretor.dao.Building;
import com.welretor.dao.Department;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.EquipmentSystemType;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.EwinMenu;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.dao.Organization;
import com.welretor.dao.Picture;
import com.welretor.dao.RuleRecord;
import com.welretor.dao.TroubleContact;
import com.welretor.dao.User;
import com.welretor.util.DateUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EntityJsonParser {

	/**
	 * JSON member names compared with String.equals, so matching is exact and case-sensitive; a
	 * member whose name matches none of them is consumed with skipValue so the reader stays
	 * aligned for the next name.
	 */
	private static final String keyApartmentName = "apartmentName";
	private static final String keyFloorLabel = "floorName";
	private static final String keyBuildingName = "buildingName";
	private static final String keySystemTypeId = "systemTypeId";
	private static final String keySystemTypeName = "systemTypeName";
	private static final String keyEquipmentTypeId = "equipmentTypeId";
	private static final String keyEquipmentTypeName = "equipmentTypeName";
	private static final String keyEquipmentId = "equipmentId";
	private static final String keyEquipmentName = "equipmentName";
	private static final String keyContactId = "contactId";
	private static final String keyContactNo = "contactNo";
	private static final String keyContactName = "contactName";
	private static final String keyCreateTime = "createTime";
	private static final String keyUpdateTime = "updateTime";
	private static final String keyStatus = "status";
	private static final String keyBuildingId = "buildingId";
	private static final String keyTroubleId = "troubleId";
	private static String keyAttachmentId = "attachmentId";
	private static String keyRelateId = "relateId";
	private static String keyAttachmentName = "attachmentName";
	private static String keyFileSize = "fileSize";
	private static String keyFullUrl = "fullUrl";
	private static String keyType = "type";
	private static String keyDepartmentId = "departmentId";
	private static String keyDepartmentName = "departmentName";
	private static String keyOrganizationNo = "organizationNo";
	private static String keyAge = "age";
	private static String keyOrganizationName = "organizationName";
	private static String keyOrganizationId = "organizationId";
	private static String keyMenuId = "menuId";
	private static String keyEnName = "enName";
	private static String keyIconClass = "iconClass";
	private static String keySortNo = "sortNo";
	private static String keyParentMenuId = "parentMenuId";
	private static String keyMenuUrl = "menuURL";
	private static String keyTarget = "target";

	private static String keyVersionName = "versionName";
	private static String keyVersionCode = "versionCode";
	private static String keyVersionDescription = "versionDescription";
	private static String keyDownloadUrl = "downloadUrl";
	private static String keyMandatory = "mandatory";

	private static String keyRuleId = "ruleId";
	private static String keySymbolId = "symbolId";

	private static String keySex = "sex";
	private static String keyEmail = "email";
	private static String keyMobile = "mobile";
	private static String keyAddress = "address";
	private static String keyUniqueId = "uniqueId";
	private static String keyUserName = "userName";
	private static String keyHeadIcon = "headIcon";
	private static String keyBirthday = "birthday";
	private static String keyIsTroubleServer = "isTroubleServer";

	private static final String keyPictureId = "pictureId";
	private static final String keyUrl = "url";
	private static final String keyPreviewUrl = "previewUrl";
	private static final String keyThumbnailUrl = "thumbnailUrl";

	private static final String keyFieldId = "fieldId";
	private static final String keyFieldName = "fieldName";
	private static final String keyFieldValue = "fieldValue";
	private static final String keyFieldType = "fieldType";
	private static final String keyFieldTypeCode = "fieldTypeCode";

	private static final String keyLocationId = "locationId";
	private static final String keyLocationName = "locationName";
	private static final String keyFloor = "floor";
	private static final String keyFloorId = "floorId";
	private static final String keyFloorName = "floorName";
	private static final String keyApartment = "apartment";
	private static final String keyApartmentId = "apartmentId";
	private static final String keyBuilding = "building";

	/**
	 * parse user list
	 */
	public static List<User> parseUserList(JsonReader reader) {
		// Elements are added in array order; parseUser returns null for an object without a
		// non-zero uniqueId, and such elements are dropped. For [{"uniqueId":5},{"userName":"a"}]
		// the result holds one user.
		List<User> users = new ArrayList<User>();
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				User user = parseUser(reader);
				if (user != null) {
					users.add(user);
				}
			}
			reader.endArray();
		} catch (IOException e) {
			// A read failure stops the loop, and the users collected before the failure are still
			// returned. JsonReader signals a value of the wrong JSON type with
			// IllegalStateException, which this catch does not handle.
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * parse string to User
	 */
	public static User parseUser(String userString) {
		JsonReader reader = null;
		User user = null;
		try {
			// The reader is owned here and closed in the finally block; the result is null both
			// when reading fails and when the object has no id.
			reader = new JsonReader(new StringReader(userString));
			user = parseUser(reader);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return user;
	}

	/**
	 * parse json to user
	 */
	public static User parseUser(JsonReader reader) throws IOException {
		// The reader must be positioned at the start of one object; on return it is positioned
		// just after that object's closing brace, which lets parseUserList call this repeatedly
		// inside one array.
		User user = new User();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (keyUniqueId.equals(name)) {
				user.setUniqueId(reader.nextLong());
			} else if (keyUserName.equals(name)) {
				user.setUserName(reader.nextString());
			} else if (keyHeadIcon.equals(name)) {
				user.setHeadIcon(reader.nextString());
			} else if (keyAge.equals(name)) {
				user.setAge(reader.nextInt());
			} else if (keySex.equals(name)) {
				user.setSex(reader.nextInt());
			} else if (keyEmail.equals(name)) {
				user.setEmail(reader.nextString());
			} else if (keyMobile.equals(name)) {
				user.setMobile(reader.nextString());
			} else if (keyAddress.equals(name)) {
				user.setAddress(reader.nextString());
			} else if (keyBirthday.equals(name)) {
				// Birthday arrives as a number and is converted through DateUtils.toDate, unlike
				// other parsers here that build the Date directly.
				user.setBirthday(DateUtils.toDate(reader.nextLong()));
			} else if (keyIsTroubleServer.equals(name)) {
				user.setIsTroubleServer(reader.nextInt());
			} else {
				// skipValue consumes the whole value, including any nested object or array, so an
				// unknown member with structured content does not break the loop.
				reader.skipValue();
			}
		}
		reader.endObject();
		// a user without an id is treated as missing
		return user.getUniqueId() == 0 ? null : user;
	}

	public static List<Picture> parsePictures(JsonReader reader) {
		List<Picture> pictures = new ArrayList<Picture>();
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				// A new Picture is created for each element and added even when none of the known
				// keys is present, so an empty object {} still yields one Picture with default
				// fields.
				Picture picture = new Picture();
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equals(keyPictureId)) {
						picture.setPictureId(reader.nextLong());
					} else if (name.equals(keyUrl)) {
						picture.setUrl(reader.nextString());
					} else if (name.equals(keyPreviewUrl)) {
						picture.setPreviewUrl(reader.nextString());
					} else if (name.equals(keyThumbnailUrl)) {
						picture.setThumbnailUrl(reader.nextString());
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				pictures.add(picture);
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pictures;
	}

	/**
	 * parse json reader to field list
	 */
	public static List<EquipmentFieldRecord> parseFieldRecords(JsonReader reader) {
		// Each array element becomes one record; elements are not filtered, so the list size
		// always equals the number of objects read before any failure.
		List<EquipmentFieldRecord> records = new ArrayList<EquipmentFieldRecord>();
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				EquipmentFieldRecord equipmentFieldRecord = new EquipmentFieldRecord();
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equals(keyFieldId)) {
						equipmentFieldRecord.setFieldId(reader.nextLong());
					} else if (name.equals(keyFieldName)) {
						equipmentFieldRecord.setFieldName(reader.nextString());
					} else if (name.equals(keyFieldValue)) {
						equipmentFieldRecord.setFieldValue(reader.nextString());
					} else if (name.equals(keyFieldType)) {
						// fieldType is itself an object; only its fieldTypeCode is copied onto the
						// record, and its other members are skipped. For
						// {"fieldId":3,"fieldType":{"fieldTypeCode":"T","x":1}} the record gets
						// fieldId 3 and fieldTypeCode "T".
						reader.beginObject();
						while (reader.hasNext()) {
							String name2 = reader.nextName();
							if (name2.equals(keyFieldTypeCode)) {
								equipmentFieldRecord.setFieldTypeCode(reader
										.nextString());
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				records.add(equipmentFieldRecord);
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return records;
	}

	public static Location parseLocation(JsonReader reader) {
		// The Location is always returned, even if reading fails partway; fields not yet read keep
		// their defaults.
		Location location = new Location();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals(keyLocationId)) {
					location.setLocationId(reader.nextLong());
				} else if (name.equals(keyLocationName)) {
					location.setLocationName(reader.nextString());
				} else if (name.equals(keyStatus)) {
					location.setStatus(reader.nextInt());
				} else if (name.equals(keyFloor)) {
					// The nested floor is parsed in full but only its floorId is kept on the
					// location. parseFloor always returns a Floor object, so a floor object with
					// no floorId leaves the Floor's default id.
					Floor floor = parseFloor(reader);
					if (floor != null) {
						location.setFloorId(floor.getFloorId());
					}
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return location;
	}

	public static Floor parseFloor(JsonReader reader) {
		// Floor, apartment and building parsers form a chain: location holds a floor, a floor
		// holds an apartment, an apartment holds a building, and each level keeps only the id of
		// the level below it.
		Floor floor = new Floor();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals(keyFloorId)) {
					floor.setFloorId(reader.nextLong());
				} else if (name.equals(keyFloorName)) {
					floor.setFloorName(reader.nextString());
				} else if (name.equals(keyCreateTime)) {
					// createTime is taken as milliseconds since the epoch; a value of 0 gives
					// 1970-01-01T00:00:00Z.
					floor.setCreateTime(new Date(reader.nextLong()));
				} else if (name.equals(keyStatus)) {
					floor.setStatus(reader.nextInt());
				} else if (name.equals(keyApartment)) {
					// Only the apartment's id survives; the nested apartment's own building id,
					// name and times are discarded along with it.
					Apartment apartment = parseApartment(reader);
					if (apartment != null) {
						floor.setApartmentId(apartment.getApartmentId());
					}
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return floor;
	}

	public static List<Apartment> parseApartmentList(JsonReader reader)
			throws IOException {
		List<Apartment> apartments = new ArrayList<Apartment>();
		// Unlike the element parser, this method lets IOException from the array brackets
		// propagate, while failures inside an element are caught by parseApartment and still
		// produce an element.
		reader.beginArray();
		while (reader.hasNext()) {
			apartments.add(parseApartment(reader));
		}
		reader.endArray();
		return apartments;
	}

	public static Apartment parseApartment(JsonReader reader) {
		Apartment apartment = new Apartment();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals(keyApartmentId)) {
					apartment.setApartmentId(reader.nextLong());
				} else if (name.equals(keyApartmentName)) {
					apartment.setApartmentName(reader.nextString());
				} else if (name.equals(keyStatus)) {
					apartment.setStatus(reader.nextInt());
				} else if (name.equals(keyCreateTime)) {
					apartment.setCreateTime(new Date(reader.nextLong()));
				} else if (name.equals(keyBuilding)) {
					// Recurses into parseBuilding; the building's string id is copied onto the
					// apartment and the rest of the building is discarded.
					Building building = parseBuilding(reader);
					if (building != null) {
						apartment.setBuildingId(building.getBuildingId());
					}
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return apartment;
	}

	public static List<Building> parseBuildingList(JsonReader reader)
			throws IOException {
		List<Building> buildings = new ArrayList<Building>();
		reader.beginArray();
		while (reader.hasNext()) {
			buildings.add(parseBuilding(reader));
		}
		reader.endArray();
		return buildings;
	}

	public static Building parseBuilding(JsonReader reader) {
		// Same loop shape as the other object parsers; the returned Building is never null, with
		// defaults for any member not read.
		Building building = new Building();
		try {
			reader.beginObject();

			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals(keyBuildingId)) {
					// buildingId is read with nextString, which also accepts a JSON number and
					// returns its text, so both "12" and 12 become the string "12".
					building.setBuildingId(reader.nextString());
				} else if (name.equals(keyBuildingName)) {
					building.setBuildingName(reader.nextString());
				} else if (name.equals(keyCreateTime)) {
					building.setCreateTime(new Date(reader.nextLong()));
				} else if (name.equals(keyStatus)) {
					building.setStatus(reader.nextInt());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return building;
	}

	public static List<EquipmentSystemType> parseSystemTypeList(
			JsonReader reader) throws IOException {
		// Each element goes through parseSystemType, which catches its own IOException, so only
		// errors on the array brackets reach the caller.
		List<EquipmentSystemType> systemTypes = new ArrayList<EquipmentSystemType>();
		reader.beginArray();
		while (reader.hasNext()) {
			systemTypes.add(parseSystemType(reader));
		}
		reader.endArray();
		return systemTypes;
	}

	/**
	 * JsonReader exists from Android API level 11, which this annotation declares for lint on this
	 * and the next parser.
	 */
	@TargetApi(11)
	public static EquipmentSystemType parseSystemType(JsonReader reader) {
		EquipmentSystemType systemType = new EquipmentSystemType();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals(keySystemTypeId)) {
					systemType.setSystemTypeId(reader.nextLong());
				} else if (name.equals(keySystemTypeName)) {
					systemType.setSystemTypeName(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return systemType;
	}

	@TargetApi(11)
	public static EquipmentType parseEquipmentType(JsonReader reader) {
		EquipmentType equipmentType = new EquipmentType();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals(keyEquipmentTypeId)) {
					equipmentType.setEquipmentTypeId(reader.nextLong());
				} else if (name.equals(keyEquipmentTypeName)) {
					equipmentType.setEquipmentTypeName(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return equipmentType;
	}

	public static List<Equipment> parseEquipmentList(JsonReader reader) {
		// Elements go through parseEquipment in order; a failure on the array brackets is printed
		// and the equipment parsed before it is returned.
		List<Equipment> equipments = new ArrayList<Equipment>();
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				equipments.add(parseEquipment(reader));
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return equipments;
	}

	public static Equipment parseEquipment(JsonReader reader) {
		Equipment equipment = new Equipment();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals(keyEquipmentId)) {
					// equipmentId is kept as a string, so a numeric JSON id is stored as its text.
					equipment.setEquipmentId(reader.nextString());
				} else if (name.equals(keyEquipmentName)) {
					equipment.setEquipmentName(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return equipment;
	}

	public static TroubleContact parseTroubleContact(JsonReader reader) {
		TroubleContact troubleContact = new TroubleContact();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals(keyContactId)) {
					troubleContact.setContactId(reader.nextLong());
				} else if (name.equals(keyContactNo)) {
					troubleContact.setContactNo(reader.nextString());
				} else if (name.equals(keyContactName)) {
					troubleContact.setContactName(reader.nextString());
				} else if (name.equals(keyCreateTime)) {
					troubleContact.setCreateTime(new Date(reader.nextLong()));
				} else if (name.equals(keyUpdateTime)) {
					troubleContact.setUpdateTime(new Date(reader.nextLong()));
				} else if (name.equals(keyStatus)) {
					// status is read with nextLong here, while the other parsers read status with
					// nextInt.
					troubleContact.setStatus(reader.nextLong());
				} else if (name.equals(keyBuildingId)) {
					troubleContact.setBuildingId(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return troubleContact;
	}

	/**
	 * parse json reader to trouble ids
	 */
	public static List<Long> parseTroubleIds(JsonReader reader) {
		// Flattens an array of objects into their troubleId values. An object without troubleId
		// adds nothing, and one that repeats the key adds each value:
		// [{"troubleId":7},{"x":1},{"troubleId":9}] gives [7, 9].
		List<Long> troubles = new ArrayList<Long>();
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (keyTroubleId.equals(name)) {
						troubles.add(reader.nextLong());
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return troubles;
	}

	public static List<Attachment> parseAttachmentList(JsonReader jsonReader)
			throws IOException {
		// All reader errors propagate to the caller; no partial list is returned.
		jsonReader.beginArray();
		List<Attachment> attachments = new ArrayList<Attachment>();
		while (jsonReader.hasNext()) {
			Attachment attachment = parseAttachment(jsonReader);
			attachments.add(attachment);
		}
		jsonReader.endArray();
		return attachments;
	}

	public static Attachment parseAttachment(JsonReader jsonReader)
			throws IOException {
		// The object is opened before the Attachment is created; if the reader is not at an
		// object, the exception is thrown before any allocation.
		jsonReader.beginObject();
		Attachment attachment = new Attachment();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			if (keyAttachmentId.equals(name)) {
				attachment.setAttachmentId(jsonReader.nextLong());
			} else if (keyRelateId.equals(name)) {
				attachment.setRelateId(jsonReader.nextLong());
			} else if (keyAttachmentName.equals(name)) {
				attachment.setAttachmentName(jsonReader.nextString());
			} else if (keyFileSize.equals(name)) {
				attachment.setFileSize(jsonReader.nextLong());
			} else if (keyFullUrl.equals(name)) {
				attachment.setFullUrl(jsonReader.nextString());
			} else if (keyType.equals(name)) {
				attachment.setType(jsonReader.nextInt());
			} else if (keyStatus.equals(name)) {
				attachment.setStatus(jsonReader.nextInt());
			} else if (keyUpdateTime.equals(name)) {
				// Update and create times are stored as raw longs, not converted to Date as in the
				// location-related parsers.
				attachment.setUpdateTime(jsonReader.nextLong());
			} else if (keyCreateTime.equals(name)) {
				attachment.setCreateTime(jsonReader.nextLong());
			} else if (keyUrl.equals(name)) {
				// url shares its key constant with the picture parser; both read the same member
				// name.
				attachment.setUrl(jsonReader.nextString());
			} else {
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
		return attachment;
	}

	public static List<Department> parseDepartmentList(JsonReader jsonReader)
			throws IOException {
		// Each department object becomes one element; IOException reaches the caller unchanged.
		List<Department> departments = new ArrayList<Department>();
		jsonReader.beginArray();
		while (jsonReader.hasNext()) {
			Department department = parseDepartment(jsonReader);
			departments.add(department);
		}
		jsonReader.endArray();
		return departments;
	}

	public static Department parseDepartment(JsonReader jsonReader)
			throws IOException {
		// Only departmentId and departmentName are read; anything else in the object is skipped.
		Department department = new Department();
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			if (keyDepartmentId.equals(name)) {
				department.setDepartmentId(jsonReader.nextLong());
			} else if (keyDepartmentName.equals(name)) {
				department.setDepartmentName(jsonReader.nextString());
			} else {
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
		return department;
	}

	public static List<Organization> parseOrganizationList(JsonReader jsonReader)
			throws IOException {
		// Builds the organization list in array order, with no filtering of empty elements.
		List<Organization> organizations = new ArrayList<Organization>();
		jsonReader.beginArray();
		while (jsonReader.hasNext()) {
			Organization organization = parseOrganization(jsonReader);
			organizations.add(organization);
		}
		jsonReader.endArray();
		return organizations;
	}

	public static Organization parseOrganization(JsonReader jsonReader)
			throws IOException {
		Organization organization = new Organization();
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			// organizationNo and organizationId are both read as long values into separate fields.
			if (keyOrganizationNo.equals(name)) {
				organization.setOrganizationNo(jsonReader.nextLong());
			} else if (keyOrganizationName.equals(name)) {
				organization.setOrganizationName(jsonReader.nextString());
			} else if (keyOrganizationId.equals(name)) {
				organization.setOrganizationId(jsonReader.nextLong());
			} else {
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
		return organization;
	}

	public static EwinMenu parseMenu(JsonReader reader) throws IOException {
		reader.beginObject();
		// The menu is created after the object is opened; unknown members are skipped so the
		// reader ends just after this object.
		EwinMenu menu = new EwinMenu();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals(keyTarget)) {
				// The value under the target key is what is stored through setName; no other
				// member sets the menu's name.
				menu.setName(reader.nextString());
			} else if (name.equals(keyEnName)) {
				menu.setEnName(reader.nextString());
			} else if (name.equals(keyIconClass)) {
				menu.setIconClass(reader.nextString());
			} else if (name.equals(keySortNo)) {
				menu.setSortNo(reader.nextInt());
			} else if (name.equals(keyParentMenuId)) {
				// parentMenuId is read with nextInt while menuId is read with nextLong, so a
				// parent id outside the int range raises NumberFormatException from nextInt.
				menu.setParentMenuId(reader.nextInt());
			} else if (name.equals(keyMenuUrl)) {
				menu.setMenuURL(reader.nextString());
			} else if (name.equals(keyMenuId)) {
				menu.setMenuId(reader.nextLong());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return menu;
	}

	public static List<EwinMenu> parseMenus(String menuString) {
		// Starts as null and stays null if reading fails, so callers get null rather than an empty
		// list on error; a successful read of [] gives an empty list.
		List<EwinMenu> menus = null;
		JsonReader reader = null;
		try {
			// The reader wraps the given string and is closed in the finally block whether or not
			// parsing succeeded.
			reader = new JsonReader(new StringReader(menuString));
			menus = parseMenuList(reader);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return menus;
	}

	/**
	 * parse menu list
	 */
	public static List<EwinMenu> parseMenuList(JsonReader jsonReader)
			throws IOException {
		// Each array element must be an object; parseMenu opens and closes it, leaving the reader
		// at the next element or at the closing bracket.
		List<EwinMenu> menus = new ArrayList<EwinMenu>();
		jsonReader.beginArray();
		while (jsonReader.hasNext()) {
			EwinMenu menu = parseMenu(jsonReader);
			menus.add(menu);
		}
		jsonReader.endArray();
		return menus;
	}

	/**
	 * parse json to version
	 */
	public static Version parseVersion(JsonReader jsonReader)
			throws IOException {
		// Reads one version object; every IOException is passed to the caller.
		Version version = new Version();
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			if (name.equals(keyVersionName)) {
				version.setVersionName(jsonReader.nextString());
			} else if (name.equals(keyVersionCode)) {
				version.setVersionCode(jsonReader.nextInt());
			} else if (name.equals(keyVersionDescription)) {
				version.setVersionDescription(jsonReader.nextString());
			} else if (name.equals(keyDownloadUrl)) {
				version.setDownloadUrl(jsonReader.nextString());
			} else if (name.equals(keyCreateTime)) {
				// createTime goes through DateUtils.toDate, the same conversion used for a user's
				// birthday.
				version.setCreateTime(DateUtils.toDate(jsonReader.nextLong()));
			} else if (name.equals(keyMandatory)) {
				// mandatory is stored as an int exactly as it appears in the JSON.
				version.setMandatory(jsonReader.nextInt());
			} else {
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
		return version;
	}

	/**
	 * parse json reader to rule record list
	 */
	public static List<RuleRecord> parseRuleRecords(JsonReader reader) {
		// Each object in the array becomes one RuleRecord with its ruleId and symbolId; a missing
		// key leaves that field at its default.
		List<RuleRecord> records = new ArrayList<RuleRecord>();
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				RuleRecord ruleRecord = new RuleRecord();
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equals(keyRuleId)) {
						ruleRecord.setRuleId(reader.nextLong());
					} else if (name.equals(keySymbolId)) {
						ruleRecord.setSymbolId(reader.nextLong());
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				// Added after endObject, so a record is stored only once its object has been fully
				// consumed; a failure mid-object drops that record and returns those before it.
				records.add(ruleRecord);
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return records;
	}
}
