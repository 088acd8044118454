/*
 * Turns a JSON object describing one building into a Building tree and stores it. parse streams
 * the text through an Android JsonReader, and BuildingJsonReader walks down from building to
 * apartments to floors to locations. Each object method matches keys against name constants and
 * skips any key it does not know. Each array method stamps the parent's id on every child it
 * returns. save hands each parsed Building to BuildingManager.saveBuildingTree and reports any
 * failure as a JSONException, the exception type both overridden methods declare.
 */
package com.welretor.parser;

import android.util.JsonReader;
import android.util.Log;

import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.manager.BuildingManager;
import com.welretor.util.DateUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class BuildingParser extends BaseParser<Building> {

	/**
	 * Log tag for the timing messages written by parse and save.
	 */
	private String tag = "BuildingParser";
		
	/**
	 * Holds only key-name constants and no per-parse state, so a single instance serves every call
	 * to parse.
	 */
	private BuildingJsonReader parser = new BuildingJsonReader();
	
	public BuildingParser() {
		
	}
	

	/**
	 * Builds exactly one Building from the top-level object and wraps it in a fixed-size list of
	 * one, because the BaseParser contract returns a list. The time taken is logged in
	 * milliseconds. An IOException inside the reader is caught lower down, so the building
	 * returned may hold only the fields read before it.
	 */
	@Override
	public List<Building> parse(String json) throws JSONException {
		Log.d(tag,"begin to parse building");
		long beginTimes = System.currentTimeMillis();
		JsonReader reader = new JsonReader(new StringReader(json));
		Building building = parser.parseBuilding(reader);
		long endTimes = System.currentTimeMillis();
		Log.d(tag,"parse building end ,consume time:" + (endTimes - beginTimes));
		return Arrays.asList(building);
	}
	
	
	/**
	 * Saves the buildings one at a time in list order. Every exception, checked or not, is
	 * rethrown as a JSONException that carries only the original message. The timing line is
	 * logged only when all saves complete.
	 */
	@Override
	public void save(List<Building> list) throws JSONException{
		Log.d(tag,"begin to insert or update Building");
		long beginTimes = System.currentTimeMillis();
		try {
			for (Building building : list) {
				BuildingManager.getInstance().saveBuildingTree(building);
			}
			
			long endTimes = System.currentTimeMillis();
			Log.d(tag,"end insert or update building,consume time: +" + (endTimes - beginTimes));
		} catch (Exception e) {
			throw new JSONException(e.getMessage());
		}
	}

	
	
	/**
	 * Recursive-descent reader for the building tree. Each parse method expects the reader to sit
	 * just before the value it consumes and leaves it just after that value, which lets the
	 * callers chain them inside one object loop.
	 */
	private class BuildingJsonReader {

		
		/**
		 * Key names are grouped by level: building, apartment, floor, location. Shared names such
		 * as note, code, createTime, status, natureId, foundDate and durableYears are matched at
		 * more than one level, so renaming one changes every level that uses it.
		 */
		private String buildingIdKey = "buildingId";

		private String buildingNameKey = "buildingName";

		private String descriptionKey = "description";

		private String natureIdKey = "natureId";

		private String foundDateKey = "foundDate";

		private String legalPersonKey = "legalPerson";

		private String contactKey = "contact";

		private String contactNumberKey = "contactNumber";
		
		private String emailKey = "email";

		private String addressKey = "address";

		private String websiteKey = "website";

		private String floorAreaKey = "floorArea";

		private String buildAreaKey = "buildArea";

		private String surfacePictureKey = "surfacePicture";

		private String noteKey = "note";

		private String coordinateKey = "coordinate";

		private String durableYearsKey = "durableYears";

		private String createTimeKey = "createTime";

		private String statusKey = "status";

		private String apartmentsKey = "apartments";
		

		private String apartmentIdKey = "apartmentId";

		private String apartmentNameKey = "apartmentName";

		private String codeKey = "code";

		private String overgroundCountKey = "overgroundCount";

		private String undergroundCountKey = "undergroundCount";

		private String floorsKey = "floors";
		

		private String floorIdKey = "floorId";

		private String floorNameKey = "floorName";

		private String heightKey = "height";

		private String locationsKey = "locations";
		

		private String locationIdKey = "locationId";

		private String locationNameKey = "locationName";

		private String uniqueTagKey = "uniqueTag";

		
		Building parseBuilding(JsonReader reader) {
			Building building = new Building();
			try {
				reader.beginObject();
				while(reader.hasNext()) {
					String key = reader.nextName();
					if (key.equals(buildingIdKey)) {
						building.setBuildingId(reader.nextString());
					} else if (key.equals(buildingNameKey)) {
						building.setBuildingName(reader.nextString());
					} else if (key.equals(descriptionKey)) {
						building.setDescription(reader.nextString());
					} else if (key.equals(natureIdKey)) {
						building.setNatureId(reader.nextInt());
					} else if (key.equals(foundDateKey)) {
						// Dates arrive as numbers passed to DateUtils.toDate. A value of 0 or
						// below leaves the date unset: for example, 0 or -1 means no found date.
						long value = reader.nextLong();
						if (value > 0) {
							building.setFoundDate(DateUtils.toDate(value));
						}
					} else if (key.equals(legalPersonKey)) {
						building.setLegalPerson(reader.nextString());
					} else if (key.equals(contactKey)) {
						building.setContact(reader.nextString());
					} else if (key.equals(emailKey)) {
						building.setEmail(reader.nextString());
					} else if (key.equals(addressKey)) {
						building.setAddress(reader.nextString());
					} else if (key.equals(websiteKey)) {
						building.setWebsite(reader.nextString());
					} else if (key.equals(floorAreaKey)) {
						building.setFloorArea(reader.nextInt());
					} else if (key.equals(buildAreaKey)) {
						building.setBuildArea(reader.nextInt());
					} else if (key.equals(surfacePictureKey)) {
						building.setSurfacePicture(reader.nextString());
					} else if (key.equals(noteKey)) {
						building.setNote(reader.nextString());
					} else if (key.equals(coordinateKey)) {
						building.setCoordinate(reader.nextString());
					} else if (key.equals(durableYearsKey)) {
						building.setDurableYears(reader.nextInt());
					} else if (key.equals(createTimeKey)) {
						long value = reader.nextLong();
						if (value > 0) {
							building.setCreateTime(DateUtils.toDate(value));
						}
					} else if (key.equals(statusKey)) {
						building.setStatus(reader.nextInt());
					} else if (key.equals(contactNumberKey)) {
						building.setContactNumber(reader.nextString());
					} else if (key.equals(apartmentsKey)) {
						// Children get the building id read so far, so buildingId must appear
						// before apartments in the object. If it comes later, the apartments keep
						// whatever getBuildingId returned at this point.
						building.setApartments(parseApartments(reader,building.getBuildingId()));
					} else {
						// Unknown keys, including nested arrays or objects, are consumed whole so
						// the loop stays aligned on the next name.
						reader.skipValue();
					}
				}
				reader.endObject();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return building;
		}
		
		
		/**
		 * Reads an array of apartment objects in document order. An empty array gives an empty
		 * list, not null. parseApartment reads no building id, so setting it here is the only link
		 * from apartment to building.
		 */
		private List<Apartment> parseApartments(JsonReader reader,String buildingId) {
			List<Apartment> list = new ArrayList<Apartment>();
			try {
				reader.beginArray();
				while (reader.hasNext()) {
					Apartment apartment = parseApartment(reader);
					apartment.setBuildingId(buildingId);
					list.add(apartment);
				}
				reader.endArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		}
		
		
		private Apartment parseApartment(JsonReader reader) {
			Apartment apartment = new Apartment();
			try {
				reader.beginObject();
				while(reader.hasNext()) {
					String key = reader.nextName();
					if (key.equals(apartmentIdKey)) {
						apartment.setApartmentId(reader.nextLong());
					} else if (key.equals(apartmentNameKey)) {
						apartment.setApartmentName(reader.nextString());
					} else if (key.equals(codeKey)) {
						apartment.setCode(reader.nextString());
					} else if (key.equals(natureIdKey)) {
						apartment.setNatureId(reader.nextInt());
					} else if (key.equals(foundDateKey)) {
						long value = reader.nextLong();
						// Same rule as for buildings: only a positive value sets the date.
						if (value > 0) {
							apartment.setFoundDate(DateUtils.toDate(value));
						}
					} else if (key.equals(noteKey)) {
						apartment.setNote(reader.nextString());
					} else if (key.equals(overgroundCountKey)) {
						apartment.setOvergroundCount(reader.nextInt());
					} else if (key.equals(undergroundCountKey)) {
						apartment.setUndergroundCount(reader.nextInt());
					} else if (key.equals(durableYearsKey)) {
						apartment.setDurableYears(reader.nextInt());
					} else if (key.equals(createTimeKey)) {
						long value = reader.nextLong();
						if (value > 0) {
							apartment.setCreateTime(DateUtils.toDate(value));
						}
					} else if (key.equals(statusKey)) {
						apartment.setStatus(reader.nextInt());
					} else if (key.equals(floorsKey)) {
						// Floors get the apartmentId read so far, so apartmentId must come before
						// floors in the object to reach them.
						apartment.setFloors(parseFloors(reader, apartment.getApartmentId()));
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
		
		
		/**
		 * Same shape as parseApartments one level down. Each floor is linked to its apartment only
		 * by the id passed in, since parseFloor reads no apartment id.
		 */
		List<Floor> parseFloors(JsonReader reader,long apartmentId) {
			List<Floor> list = new ArrayList<Floor>();
			try {
				reader.beginArray();
				while (reader.hasNext()) {
					Floor floor = parseFloor(reader);
					floor.setApartmentId(apartmentId);
					list.add(floor);
				}			
				reader.endArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		}
		
		
		Floor parseFloor(JsonReader reader) {
			Floor floor = new Floor();
			try {
				reader.beginObject();
				while(reader.hasNext()) {
					String key = reader.nextName();
					if (key.equals(floorIdKey)) {
						floor.setFloorId(reader.nextLong());
					} else if (key.equals(floorNameKey)) {
						floor.setFloorName(reader.nextString());
					} else if (key.equals(codeKey)) {
						floor.setCode(reader.nextString());
					} else if (key.equals(heightKey)) {
						floor.setHeight(reader.nextInt());
					} else if (key.equals(noteKey)) {
						floor.setNote(reader.nextString());
					} else if (key.equals(createTimeKey)) {
						long value = reader.nextLong();
						if (value > 0) {
							floor.setCreateTime(DateUtils.toDate(value));
						}
					} else if (key.equals(statusKey)) {
						floor.setStatus(reader.nextInt());
					} else if (key.equals(locationsKey)) {
						// floorId must come before locations in the object for the locations to
						// carry this floor's id.
						floor.setLocations(parseLocations(reader,floor.getFloorId()));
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
		
		
		/**
		 * Links each location to its floor by the id passed in, because parseLocation reads no
		 * floor id. An empty array yields an empty list.
		 */
		List<Location> parseLocations(JsonReader reader,long floorId) {
			List<Location> list = new ArrayList<Location>();
			try {
				reader.beginArray();
				while(reader.hasNext()) {
					Location location = parseLocation(reader);
					location.setFloorId(floorId);
					list.add(location);
				}	
				reader.endArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		}
		
		
		/**
		 * Leaf of the tree: it reads no nested collection, so every key other than the seven
		 * matched here is skipped.
		 */
		Location parseLocation(JsonReader reader) {
			Location location = new Location();
			try {
				reader.beginObject();
				while(reader.hasNext()) {
					String key = reader.nextName();
					if (key.equals(locationIdKey)) {
						location.setLocationId(reader.nextLong());
					} else if (key.equals(locationNameKey)) {
						location.setLocationName(reader.nextString());
					} else if (key.equals(noteKey)) {
						location.setNote(reader.nextString());
					} else if (key.equals(codeKey)) {
						location.setCode(reader.nextString());
					} else if (key.equals(createTimeKey)) {
						long value = reader.nextLong();
						if (value > 0) {
							location.setCreateTime(DateUtils.toDate(value));
						}
					} else if (key.equals(statusKey)) {
						location.setStatus(reader.nextInt());
					} else if (key.equals(uniqueTagKey)) {
						location.setUniqueTag(reader.nextString());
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
		
	}

}
