/*
 * Turns a streaming JSON response into material-workflow dao objects: applications, stock-outs,
 * returns, stock entries, material info, circulation records and a combined bill model. Each parse
 * method consumes exactly one JSON value from the shared JsonReader. It reads scalar fields
 * straight into a new object and holds nested users, detail lists, stock, pictures and linked
 * records in locals. Once the object is closed, a matching bind method attaches those locals and
 * copies their ids into flat id fields, so the result does not depend on the order in which keys
 * arrive. Nesting follows the JSON: a return can hold a stock-out, which can hold an application,
 * whose details each hold a stock with its material info. Users, pictures and places come from
 * EntityJsonParser, and replies come from ReplyParser.
 */
package com.welretor.parser;

import android.util.JsonReader;

import com.welretor.bean.MaterialBillModel;
import com.welretor.dao.Apartment;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialApplyDetail;
import com.welretor.dao.MaterialCirculationInfo;
import com.welretor.dao.MaterialInfo;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.MaterialReceipientDetail;
import com.welretor.dao.MaterialReturn;
import com.welretor.dao.MaterialReturnDetail;
import com.welretor.dao.MaterialStock;
import com.welretor.dao.Observer;
import com.welretor.dao.Picture;
import com.welretor.dao.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stateless holder of static methods. Every method expects the caller's reader to sit at the start
 * of the value it parses, and returns with the reader just past that value, so calls can be
 * chained inside an enclosing object or array.
 */
public class MaterialBillJsonParser {
	//stock out
	private static final String STOCK_OUT_ID_KEY = "stockOutId"; 
	private static final String STOCK_OUT_SEQUENCE_KEY = "stockOutSequence"; 
	private static final String RECEIVER_KEY = "receiver"; 
	private static final String STOCK_OUT_TIME_KEY = "stockOutTime"; 
	private static final String STOCK_OUT_STATUS_KEY = "stockOutStatus"; 
	private static final String MATERIAL_APPLY_KEY = "materialApply"; 
	
	//Return
	private static final String RETURN_ID_KEY = "returnId"; 
	private static final String RETURN_STATUS_KEY = "returnStatus"; 
	private static final String RETURN_SEQUENCE_KEY = "returnSequence"; 
	private static final String RETURN_TIME_KEY = "returnTime"; 
	private static final String RETURNER_KEY = "returner"; 
	private static final String MATERIAL_STOCK_OUT_KEY = "materialStockOut"; 
	
	//stock
	private static final String STOCK_ID_KEY = "stockId"; 
	private static final String APARTMENT_KEY = "apartment"; 
	private static final String FLOOR_KEY = "floor"; 
	private static final String LOCATION_KEY = "location"; 
	private static final String MATERIAL_INFO_KEY = "materialInfo"; 
	
	//material info
	private static final String MATERIAL_INFO_ID_KEY = "materialInfoId";
	private static final String BRAND_KEY = "brand";
	private static final String MATERIAL_CODE_KEY = "materialCode";
	private static final String MATERIAL_NAME_KEY = "materialName";
	private static final String MODEL_KEY = "model";
	private static final String TYPE_ID_KEY = "typeId";
	private static final String UNIT_KEY = "unit";
	
	//common
	private static final String APPLY_ID_KEY = "applyId";
	private static final String BUILDING_ID_KEY = "buildingId";
	private static final String APPLY_SEQUENCE_KEY = "applySequence";
	private static final String CREATOR_KEY = "creator";
	private static final String RECIPIENTS_KEY = "recipients";
	private static final String NOTE_KEY = "note";
	private static final String APPLY_TIME_KEY = "applyTime";
	private static final String APPLY_STATUS_KEY = "applyStatus";
	private static final String UPDATE_TIME_KEY = "updateTime";
	private static final String CREATE_TIME_KEY = "createTime";
	private static final String DETAILS_KEY = "details";
	private static final String OBSERVERS_KEY = "observers";
	private static final String STATUS_KEY = "status";

	private static final String MATERIAL_RETURN_KEY = "materialReturn"; 

	private static final String REJECT_USER_KEY = "rejectUser";
	
	/**
	 * Read by applications, stock-outs, returns and circulation records. At bind time this value,
	 * turned into a string, becomes the relation id of every observer and picture attached to the
	 * record.
	 */
	private static final String MATERIAL_RELATION_ID_KEY = "materialRelationId";
	
	private static final String CIRCULATION_INFOS_KEY = "materialCirculationInfos";
	private static final String REPLIES_KEY = "replies";
	private static final String PICTURES_KEY = "pictures";

	//circulation info
	private static final String INFO_ID_KEY = "infoId";
	private static final String AUTHOR_KEY = "author";
	private static final String RECIPIENT_KEY = "recipient";
	private static final String TYPE_KEY = "type";
	
	
	//detail
	private static String DETAIL_ID_KEY = "detailId"; 
	private static String MATERIAL_STOCK_KEY = "materialStock"; 
	private static String QUANTITY_KEY = "quantity"; 
	
	
	/**
	 * Reads a JSON array of application objects. An empty array yields an empty list, not null,
	 * and only non-null parse results are kept.
	 */
	public static List<MaterialApply> parseApplyList(JsonReader reader) throws IOException {
		List<MaterialApply> result = new ArrayList<MaterialApply>();

		reader.beginArray();
		while (reader.hasNext()) {
			MaterialApply apply = parseApply(reader);
			if (apply != null) {
				result.add(apply);
			}
		}
		reader.endArray();

		return result;
	}

	/**
	 * Same array loop as parseApplyList, applied to stock-out objects parsed by parseReceipient.
	 */
	public static List<MaterialReceipient> parseReceipientList(JsonReader reader) throws IOException {
		List<MaterialReceipient> result = new ArrayList<MaterialReceipient>();

		reader.beginArray();
		while (reader.hasNext()) {
			MaterialReceipient o = parseReceipient(reader);
			if (o != null) {
				result.add(o);
			}
		}
		reader.endArray();

		return result;
	}

	/**
	 * Same array loop, applied to return objects parsed by parseReturn.
	 */
	public static List<MaterialReturn> parseReturnList(JsonReader reader) throws IOException {
		List<MaterialReturn> result = new ArrayList<MaterialReturn>();

		reader.beginArray();
		while (reader.hasNext()) {
			MaterialReturn o = parseReturn(reader);
			if (o != null) {
				result.add(o);
			}
		}
		reader.endArray();

		return result;
	}
	
	/**
	 * Same array loop, applied to stock objects parsed by parseStock.
	 */
	public static List<MaterialStock> parseStockList(JsonReader reader) throws IOException {
		List<MaterialStock> result = new ArrayList<MaterialStock>();

		reader.beginArray();
		while (reader.hasNext()) {
			MaterialStock o = parseStock(reader);
			if (o != null) {
				result.add(o);
			}
		}
		reader.endArray();

		return result;
	}
	
	/**
	 * Builds the combined view of one material record from an object whose keys each hold a
	 * different part. A part missing from the JSON leaves its setter uncalled, so the model keeps
	 * whatever that field held after construction.
	 */
	public static MaterialBillModel parseBillModel(JsonReader reader) throws IOException {
		MaterialBillModel result = new MaterialBillModel();
		reader.beginObject();
		
		while (reader.hasNext()) {
			String key = reader.nextName();
			
			if (key.equals(MATERIAL_APPLY_KEY)) {
				result.setMaterialApply(parseApply(reader));
			} else if (key.equals(MATERIAL_STOCK_OUT_KEY)) {
				// The stock-out part is read with the same parser as standalone stock-out records.
				result.setMaterialStockOut(parseReceipient(reader));
			} else if (key.equals(MATERIAL_RETURN_KEY)) {
				result.setMaterialReturn(parseReturn(reader));
			} else if (key.equals(CIRCULATION_INFOS_KEY)) {
				result.setMaterialCirculationInfos(parseCirculationInfos(reader));
			} else if (key.equals(OBSERVERS_KEY)) {
				result.setObservers(EntityJsonParser.parseUserList(reader));
			} else if (key.equals(REPLIES_KEY)) {
				result.setReplies(ReplyParser.readReplies(reader));
			} else {
				// skipValue consumes the whole value, nested objects and arrays included. Without
				// it the reader would still sit on the value, and the next nextName call would
				// fail.
				reader.skipValue();
			}
		}

		reader.endObject();
		return result;
	}
	
	/**
	 * Reads the circulation array. Each element is parsed and bound by parseCirculationInfo and
	 * appended in array order.
	 */
	private static List<MaterialCirculationInfo> parseCirculationInfos(JsonReader reader) throws IOException {
		List<MaterialCirculationInfo> result = new ArrayList<MaterialCirculationInfo>();

		reader.beginArray();
		while (reader.hasNext()) {
			result.add(parseCirculationInfo(reader));
		}
		reader.endArray();

		return result;
	}
	
	
	/**
	 * The author and recipient are kept only as local users; the record stores just their unique
	 * ids, which bindCirculationUsers sets after the object closes.
	 */
	private static MaterialCirculationInfo parseCirculationInfo(JsonReader reader) throws IOException {
		MaterialCirculationInfo result = new MaterialCirculationInfo();
		User author = null;
		User recipient = null;
		
		reader.beginObject();

		while (reader.hasNext()) {
			String key = reader.nextName();
			
			if (key.equals(INFO_ID_KEY)) {
				result.setInfoId(reader.nextLong());
			} else if (key.equals(MATERIAL_RELATION_ID_KEY)) {
				result.setMaterialRelationId(reader.nextLong());
			} else if (key.equals(AUTHOR_KEY)) {
				author = EntityJsonParser.parseUser(reader);
			} else if (key.equals(RECIPIENT_KEY)) {
				recipient = EntityJsonParser.parseUser(reader);
			} else if (key.equals(CREATE_TIME_KEY)) {
				// Times arrive as millisecond epoch longs and are wrapped in Date. These keys must
				// hold numbers, because nextLong cannot consume a JSON null the way skipValue can.
				long ms = reader.nextLong();
				result.setCreateTime(new Date(ms));
			} else if (key.equals(NOTE_KEY)) {
				result.setNote(reader.nextString());
			} else if (key.equals(TYPE_KEY)) {
				result.setType(reader.nextInt());
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
		return bindCirculationUsers(result, author, recipient);
	}
	
	/**
	 * A missing author or recipient leaves the corresponding id setter uncalled rather than
	 * writing anything in its place.
	 */
	private static MaterialCirculationInfo bindCirculationUsers(MaterialCirculationInfo info, User author, User recipient) {
		if (author != null) {
			info.setAuthorId(author.getUniqueId());
		}
		
		if (recipient != null) {
			info.setRecipientId(recipient.getUniqueId());
		}
		
		return info;
	}

	/**
	 * 材料申请
	 */
	public static MaterialApply parseApply(JsonReader reader) throws IOException {
		// The related users, detail list and observers are gathered in locals because bindApply
		// needs the fully read record. Its material relation id in particular may appear after
		// them in the JSON.
		MaterialApply result = new MaterialApply();
		User creator = null;
		User rejectUser = null;
		List<User> recipients = null;
		List<MaterialApplyDetail> details = null;
		List<User> observersUser = null;

		reader.beginObject();

		while (reader.hasNext()) {
			String key = reader.nextName();

			// Each branch consumes exactly one value. A key whose value has a different JSON type
			// than the branch reads, such as a string where nextLong is called, makes the reader
			// throw and ends the whole parse.
			if (key.equals(APPLY_ID_KEY)) {
				result.setApplyId(reader.nextLong());
			} else if (key.equals(MATERIAL_RELATION_ID_KEY)) {
				result.setMaterialRelationId(reader.nextLong());
			} else if (key.equals(BUILDING_ID_KEY)) {
				result.setBuildingId(reader.nextString());
			} else if (key.equals(APPLY_SEQUENCE_KEY)) {
				result.setApplySequence(reader.nextString());
			} else if (key.equals(CREATOR_KEY)) {
				creator = EntityJsonParser.parseUser(reader);
			} else if (key.equals(REJECT_USER_KEY)) {
				rejectUser = EntityJsonParser.parseUser(reader);
			} else if (key.equals(RECIPIENTS_KEY)) {
				recipients = EntityJsonParser.parseUserList(reader);
			} else if (key.equals(NOTE_KEY)) {
				result.setNote(reader.nextString());
			} else if (key.equals(APPLY_TIME_KEY)) {
				long ms = reader.nextLong();
				result.setApplyTime(new Date(ms));
			} else if (key.equals(APPLY_STATUS_KEY)) {
				result.setApplyStatus(reader.nextInt());
			} else if (key.equals(UPDATE_TIME_KEY)) {
				long ms = reader.nextLong();
				result.setUpdateTime(new Date(ms));
			} else if (key.equals(CREATE_TIME_KEY)) {
				long ms = reader.nextLong();
				result.setCreateTime(new Date(ms));
			} else if (key.equals(STATUS_KEY)) {
				result.setStatus(reader.nextInt());
			} else if (key.equals(DETAILS_KEY)) {
				// Details are read eagerly into a list. They are attached only if non-empty, so an
				// empty details array behaves like an absent key.
				details = parseApplyDetails(reader);
			} else if (key.equals(OBSERVERS_KEY)) {
				observersUser = EntityJsonParser.parseUserList(reader);
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
		// Binding happens after endObject, so every scalar setter above has already run when
		// observers copy the relation id.
		return bindApply(result, creator, rejectUser, recipients, details, observersUser);
	}
	
	/**
	 * Each array element is one detail object. A fresh detail and stock local are created for each
	 * element, so a stock from one element is never bound to the next.
	 */
	private static List<MaterialApplyDetail> parseApplyDetails(JsonReader reader) throws IOException {
		List<MaterialApplyDetail> result = new ArrayList<MaterialApplyDetail>();
		
		reader.beginArray();
		while (reader.hasNext()) {
			MaterialApplyDetail detail = new MaterialApplyDetail();
			MaterialStock stock = null;
			
			reader.beginObject();
			
			while (reader.hasNext()) {
				String key = reader.nextName();

				if (key.equals(APPLY_ID_KEY)) {
					detail.setApplyId(reader.nextLong());
				} else if (key.equals(DETAIL_ID_KEY)) {
					detail.setDetailId(reader.nextLong());
				} else if (key.equals(CREATE_TIME_KEY)) {
					long ms = reader.nextLong();
					detail.setCreateTime(new Date(ms));
				} else if (key.equals(MATERIAL_STOCK_KEY)) {
					// The stock is parsed recursively, including its places and material info, and
					// kept aside for bindApplyDetail.
					stock = parseStock(reader);
				} else if (key.equals(QUANTITY_KEY)) {
					detail.setQuantity(reader.nextInt());
				} else if (key.equals(STATUS_KEY)) {
					detail.setStatus(reader.nextInt());
				} else {
					reader.skipValue();
				}
			}
			
			reader.endObject();
			
			// bindApplyDetail always returns the detail it was given, so every array element
			// produces exactly one list entry.
			result.add(bindApplyDetail(detail, stock));
		}
		
		reader.endArray();
		
		return result;
	}
	
	/**
	 * 材料发放
	 */
	public static MaterialReceipient parseReceipient(JsonReader reader) throws IOException {
		// Follows the same pattern as parseApply, with a single receiver instead of recipients, an
		// optional nested application and a picture list. bindReceipient attaches all of them once
		// the object is closed.
		MaterialReceipient result = new MaterialReceipient();
		User creator = null;
		User receiver = null;
		List<MaterialReceipientDetail> details = null;
		MaterialApply apply = null;
		List<User> observersUser = null;
		List<Picture> pics = null;
		
		reader.beginObject();

		while (reader.hasNext()) {
			String key = reader.nextName();

			if (key.equals(STOCK_OUT_ID_KEY)) {
				result.setStockOutId(reader.nextLong());
			} else if (key.equals(MATERIAL_RELATION_ID_KEY)) {
				result.setMaterialRelationId(reader.nextLong());
			} else if (key.equals(BUILDING_ID_KEY)) {
				result.setBuildingId(reader.nextString());
			} else if (key.equals(STOCK_OUT_SEQUENCE_KEY)) {
				result.setStockOutSequence(reader.nextString());
			} else if (key.equals(CREATE_TIME_KEY)) {
				long ms = reader.nextLong();
				result.setCreateTime(new Date(ms));
			} else if (key.equals(CREATOR_KEY)) {
				creator = EntityJsonParser.parseUser(reader);
			} else if (key.equals(RECEIVER_KEY)) {
				receiver = EntityJsonParser.parseUser(reader);
			} else if (key.equals(NOTE_KEY)) {
				result.setNote(reader.nextString());
			} else if (key.equals(DETAILS_KEY)) {
				details = parseReceipientDetails(reader);
			} else if (key.equals(STOCK_OUT_TIME_KEY)) {
				long ms = reader.nextLong();
				result.setStockOutTime(new Date(ms));
			} else if (key.equals(STOCK_OUT_STATUS_KEY)) {
				result.setStockOutStatus(reader.nextInt());
			} else if (key.equals(UPDATE_TIME_KEY)) {
				long ms = reader.nextLong();
				result.setUpdateTime(new Date(ms));
			} else if (key.equals(MATERIAL_APPLY_KEY)) {
				// A nested application is parsed with the full parseApply, so a stock-out can
				// carry the application with its own details, stocks and observers.
				apply = parseApply(reader);
			} else if (key.equals(PICTURES_KEY)) {
				// Pictures are read now but only tagged with the relation id and type in
				// bindReceipient, after materialRelationId is known.
				pics = EntityJsonParser.parsePictures(reader);
			} else if (key.equals(STATUS_KEY)) {
				result.setStatus(reader.nextInt());
			} else if (key.equals(OBSERVERS_KEY)) {
				observersUser = EntityJsonParser.parseUserList(reader);		
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
		
		// Seven values flow into the bind step; the scalar fields are already on result.
		return bindReceipient(result, creator, receiver, details, apply, observersUser, pics);
	}
	
	/**
	 * Mirrors parseApplyDetails, but the parent key is stockOutId instead of applyId.
	 */
	private static List<MaterialReceipientDetail> parseReceipientDetails(JsonReader reader) throws IOException {
		List<MaterialReceipientDetail> result = new ArrayList<MaterialReceipientDetail>();
		
		reader.beginArray();
		while (reader.hasNext()) {
			MaterialReceipientDetail detail = new MaterialReceipientDetail();
			MaterialStock stock = null;
			
			reader.beginObject();
			
			while (reader.hasNext()) {
				String key = reader.nextName();

				if (key.equals(STOCK_OUT_ID_KEY)) {
					detail.setStockOutId(reader.nextLong());
				} else if (key.equals(DETAIL_ID_KEY)) {
					detail.setDetailId(reader.nextLong());
				} else if (key.equals(CREATE_TIME_KEY)) {
					long ms = reader.nextLong();
					detail.setCreateTime(new Date(ms));
				} else if (key.equals(MATERIAL_STOCK_KEY)) {
					stock = parseStock(reader);
				} else if (key.equals(QUANTITY_KEY)) {
					detail.setQuantity(reader.nextInt());
				} else if (key.equals(STATUS_KEY)) {
					detail.setStatus(reader.nextInt());
				} else {
					reader.skipValue();
				}
			}
			
			reader.endObject();
			
			result.add(bindReceipientDetail(detail, stock));
		}
		
		reader.endArray();
		
		return result;
	}
	
	/**
	 * 材料退回
	 */
	public static MaterialReturn parseReturn(JsonReader reader) throws IOException {
		// Follows the same pattern as parseReceipient, with a returner and an optional nested
		// stock-out in place of the receiver and application.
		MaterialReturn result = new MaterialReturn();
		User creator = null;
		User returner = null;
		List<MaterialReturnDetail> details = null;
		MaterialReceipient stockOut = null;
		List<User> observersUser = null;
		List<Picture> pics = null;
		
		reader.beginObject();

		while (reader.hasNext()) {
			String key = reader.nextName();

			if (key.equals(RETURN_ID_KEY)) {
				result.setReturnId(reader.nextLong());
			} else if (key.equals(MATERIAL_RELATION_ID_KEY)) {
				result.setMaterialRelationId(reader.nextLong());
			} else if (key.equals(BUILDING_ID_KEY)) {
				result.setBuildingId(reader.nextString());
			} else if (key.equals(RETURN_SEQUENCE_KEY)) {
				result.setReturnSequence(reader.nextString());
			} else if (key.equals(CREATE_TIME_KEY)) {
				long ms = reader.nextLong();
				result.setCreateTime(new Date(ms));
			} else if (key.equals(CREATOR_KEY)) {
				creator = EntityJsonParser.parseUser(reader);
			} else if (key.equals(RETURNER_KEY)) {
				returner = EntityJsonParser.parseUser(reader);
			} else if (key.equals(NOTE_KEY)) {
				result.setNote(reader.nextString());
			} else if (key.equals(DETAILS_KEY)) {
				details = parseReturnDetails(reader);
			} else if (key.equals(RETURN_TIME_KEY)) {
				long ms = reader.nextLong();
				result.setReturnTime(new Date(ms));
			} else if (key.equals(RETURN_STATUS_KEY)) {
				result.setReturnStatus(reader.nextInt());
			} else if (key.equals(UPDATE_TIME_KEY)) {
				long ms = reader.nextLong();
				result.setUpdateTime(new Date(ms));
			} else if (key.equals(MATERIAL_STOCK_OUT_KEY)) {
				// A nested stock-out goes through parseReceipient, which may in turn parse its own
				// application. A single return can therefore pull in three levels of records, each
				// bound on its own.
				stockOut = parseReceipient(reader);
			} else if (key.equals(PICTURES_KEY)) {
				pics = EntityJsonParser.parsePictures(reader);
			} else if (key.equals(STATUS_KEY)) {
				result.setStatus(reader.nextInt());
			} else if (key.equals(OBSERVERS_KEY)) {
				observersUser = EntityJsonParser.parseUserList(reader);		
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
		
		return bindReturn(result, creator, returner, details, stockOut, observersUser, pics);
	}
	
	/**
	 * Mirrors the other detail readers, but the parent key is returnId. Each detail's stock is
	 * bound by bindReturnDetail.
	 */
	private static List<MaterialReturnDetail> parseReturnDetails(JsonReader reader) throws IOException {
		List<MaterialReturnDetail> result = new ArrayList<MaterialReturnDetail>();
		
		reader.beginArray();
		while (reader.hasNext()) {
			MaterialReturnDetail detail = new MaterialReturnDetail();
			MaterialStock stock = null;
			
			reader.beginObject();
			
			while (reader.hasNext()) {
				String key = reader.nextName();

				if (key.equals(RETURN_ID_KEY)) {
					detail.setReturnId(reader.nextLong());
				} else if (key.equals(DETAIL_ID_KEY)) {
					detail.setDetailId(reader.nextLong());
				} else if (key.equals(CREATE_TIME_KEY)) {
					long ms = reader.nextLong();
					detail.setCreateTime(new Date(ms));
				} else if (key.equals(MATERIAL_STOCK_KEY)) {
					stock = parseStock(reader);
				} else if (key.equals(QUANTITY_KEY)) {
					detail.setQuantity(reader.nextInt());
				} else if (key.equals(STATUS_KEY)) {
					detail.setStatus(reader.nextInt());
				} else {
					reader.skipValue();
				}
			}
			
			reader.endObject();
			
			result.add(bindReturnDetail(detail, stock));
		}
		
		reader.endArray();
		
		return result;
	}
	
	/**
	 * The place references (apartment, floor, location) and the material info are parsed into
	 * locals. bindStock then attaches them and copies their ids onto the stock.
	 */
	private static MaterialStock parseStock(JsonReader reader) throws IOException {
		MaterialStock result = new MaterialStock();
		Apartment apartment = null;
		Floor floor = null;
		Location location = null;
		MaterialInfo info = null;
		
		reader.beginObject();

		while (reader.hasNext()) {
			String key = reader.nextName();

			if (key.equals(STOCK_ID_KEY)) {
				result.setStockId(reader.nextLong());
			} else if (key.equals(BUILDING_ID_KEY)) {
				result.setBuildingId(reader.nextString());
			} else if (key.equals(APARTMENT_KEY)) {
				apartment = EntityJsonParser.parseApartment(reader);
			} else if (key.equals(FLOOR_KEY)) {
				floor = EntityJsonParser.parseFloor(reader);
			} else if (key.equals(LOCATION_KEY)) {
				location = EntityJsonParser.parseLocation(reader);
			}  else if (key.equals(MATERIAL_INFO_KEY)) {
				info = parseMaterialInfo(reader);
			} else if (key.equals(CREATE_TIME_KEY)) {
				long ms = reader.nextLong();
				result.setCreateTime(new Date(ms));
			} else if (key.equals(QUANTITY_KEY)) {
				result.setQuantity(reader.nextInt());
			} else if (key.equals(STATUS_KEY)) {
				result.setStatus(reader.nextInt());
			} else if (key.equals(UPDATE_TIME_KEY)) {
				long ms = reader.nextLong();
				result.setUpdateTime(new Date(ms));
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
		
		return bindStock(result, apartment, floor, location, info);
	}
	
	/**
	 * A flat object with no nested values. Fields are set straight from the reader and no bind
	 * step is needed.
	 */
	private static MaterialInfo parseMaterialInfo(JsonReader reader) throws IOException {
		MaterialInfo result = new MaterialInfo();
		
		reader.beginObject();

		while (reader.hasNext()) {
			String key = reader.nextName();

			if (key.equals(MATERIAL_INFO_ID_KEY)) {
				result.setMaterialInfoId(reader.nextLong());
			} else if (key.equals(BRAND_KEY)) {
				result.setBrand(reader.nextString());
			} else if (key.equals(BUILDING_ID_KEY)) {
				result.setBuildingId(reader.nextString());
			} else if (key.equals(CREATE_TIME_KEY)) {
				long ms = reader.nextLong();
				result.setCreateTime(new Date(ms));
			} else if (key.equals(MATERIAL_CODE_KEY)) {
				result.setMaterialCode(reader.nextString());
			} else if (key.equals(MATERIAL_NAME_KEY)) {
				result.setMaterialName(reader.nextString());
			} else if (key.equals(MODEL_KEY)) {
				result.setModel(reader.nextString());
			} else if (key.equals(STATUS_KEY)) {
				result.setStatus(reader.nextInt());
			} else if (key.equals(TYPE_ID_KEY)) {
				// typeId is read as an int, while materialInfoId is read as a long.
				result.setTypeId(reader.nextInt());
			} else if (key.equals(UNIT_KEY)) {
				result.setUnit(reader.nextString());
			} else if (key.equals(UPDATE_TIME_KEY)) {
				long ms = reader.nextLong();
				result.setUpdateTime(new Date(ms));
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
		return result;
	}
	
	
	/**
	 * Each link is set only when present. Null or empty recipient, detail and observer lists leave
	 * the matching setters uncalled, and a missing creator or reject user leaves both the object
	 * and the id field unset.
	 */
	private static MaterialApply bindApply(MaterialApply apply, User creator, User rejectUser, List<User> recipients, List<MaterialApplyDetail> details, List<User> observersUser) {
		if (creator != null) {
			apply.setCreator(creator);
			apply.setCreatorId(creator.getUniqueId());
		}
		
		if (rejectUser != null) {
			apply.setRejectUser(rejectUser);
			apply.setRejectUserId(rejectUser.getUniqueId());
		}
		
		if ((recipients != null) && (recipients.size() > 0)) {
			apply.setRecipients(recipients);
			// The ids are joined with commas. For example, recipients with unique ids 7, a null
			// user and 9 build "7,9,", and the trim below gives "7,9". If every entry is null,
			// nothing is appended and receiverIds stays unset, though the recipients list itself
			// is still stored.
			StringBuilder sb = new StringBuilder();
			for (User user : recipients) {
				if (user != null) {
					sb.append(user.getUniqueId());
					sb.append(",");
				}
			}
			
			// drop the trailing comma
			if (sb.length() > 0) {
				sb.setLength(sb.length() - 1);
				apply.setReceiverIds(sb.toString());
			}
		}
		
		if ((details != null) && (details.size() > 0)) {
			apply.setDetails(details);
		}
		
		// Observers are not kept as users. Each one becomes an Observer row holding the user id,
		// relation type 14 and the record's material relation id.
		if ((observersUser != null) && (observersUser.size() > 0)) {
			List<Observer> observers = new ArrayList<Observer>();
			
			for (User user : observersUser) {
				Observer o = new Observer();
				// The relation id is read from the apply here, after all of its keys were parsed,
				// so it reflects materialRelationId wherever that key appeared in the object.
				o.setRelationId(String.valueOf(apply.getMaterialRelationId()));
				o.setRelationType(14);
				o.setObserverUserId(user.getUniqueId());
				observers.add(o);
			}
			
			apply.setObservers(observers);
		}
		
		return apply;
	}
	
	/**
	 * Stores both the stock object and its id on the detail. Without a stock, both stay unset.
	 */
	private static MaterialApplyDetail bindApplyDetail(MaterialApplyDetail detail, MaterialStock stock) {
		if (stock != null) {
			detail.setStockId(stock.getStockId());
			detail.setMaterialStock(stock);
		}
		
		return detail;
	}
	
	/**
	 * Uses the same attach-if-present rules as bindApply, plus the nested application and the
	 * pictures.
	 */
	private static MaterialReceipient bindReceipient(MaterialReceipient receipient, User creator, User receiver, List<MaterialReceipientDetail> details, MaterialApply apply, List<User> observersUser, List<Picture> pics) {
		if (creator != null) {
			receipient.setCreator(creator);
			receipient.setCreatorId(creator.getUniqueId());
		}
		
		if (receiver != null) {
			receipient.setReceiver(receiver);
			receipient.setReceiverId(receiver.getUniqueId());
		}
		
		if ((details != null) && (details.size() > 0)) {
			receipient.setDetails(details);
		}
		
		if ((observersUser != null) && (observersUser.size() > 0)) {
			List<Observer> observers = new ArrayList<Observer>();
			
			for (User user : observersUser) {
				Observer o = new Observer();
				// Observers of a stock-out use the same relation type 14 as applications; only the
				// relation id differs.
				o.setRelationId(String.valueOf(receipient.getMaterialRelationId()));
				o.setRelationType(14);
				o.setObserverUserId(user.getUniqueId());
				observers.add(o);
			}
			
			receipient.setObservers(observers);
		}
		
		if (apply != null) {
			receipient.setMaterialApply(apply);
		}
		
		// The parsed picture objects are tagged in place with the stock-out's relation id and type
		// 13 before the same list is stored.
		if ((pics != null) && (pics.size() > 0)) {
			for (Picture pic : pics) {
				pic.setRelationId(String.valueOf(receipient.getMaterialRelationId()));
				pic.setType(13);
			}
			receipient.setPictures(pics);
		}
		
		return receipient;
	}
	
	private static MaterialReceipientDetail bindReceipientDetail(MaterialReceipientDetail detail, MaterialStock stock) {
		if (stock != null) {
			detail.setStockId(stock.getStockId());
			detail.setMaterialStock(stock);
		}
		
		return detail;
	}
	
	/**
	 * Uses the same rules as bindReceipient, with the returner and nested stock-out in place of
	 * the receiver and application.
	 */
	private static MaterialReturn bindReturn(MaterialReturn rt, User creator, User returner, List<MaterialReturnDetail> details, MaterialReceipient stockOut, List<User> observersUser, List<Picture> pics) {
		if (creator != null) {
			rt.setCreator(creator);
			rt.setCreatorId(creator.getUniqueId());
		}
		
		if (returner != null) {
			rt.setReturner(returner);
			rt.setReturnerId(returner.getUniqueId());
		}
		
		if ((details != null) && (details.size() > 0)) {
			rt.setDetails(details);
		}
		
		if ((observersUser != null) && (observersUser.size() > 0)) {
			List<Observer> observers = new ArrayList<Observer>();
			
			for (User user : observersUser) {
				Observer o = new Observer();
				o.setRelationId(String.valueOf(rt.getMaterialRelationId()));
				o.setRelationType(14);
				o.setObserverUserId(user.getUniqueId());
				observers.add(o);
			}
			
			rt.setObservers(observers);
		}
		
		if (stockOut != null) {
			rt.setMaterialStockOut(stockOut);
		}
		
		// Return pictures are tagged with type 14, while stock-out pictures use 13. They share the
		// relation id scheme.
		if ((pics != null) && (pics.size() > 0)) {
			for (Picture pic : pics) {
				pic.setRelationId(String.valueOf(rt.getMaterialRelationId()));
				pic.setType(14);
			}
			rt.setPictures(pics);
		}
		
		return rt;
	}
	
	/**
	 * Same as the other detail binders: stores the stock and copies its stock id onto the return
	 * detail when a stock was parsed.
	 */
	private static MaterialReturnDetail bindReturnDetail(MaterialReturnDetail detail, MaterialStock stock) {
		if (stock != null) {
			detail.setStockId(stock.getStockId());
			detail.setMaterialStock(stock);
		}
		
		return detail;
	}
	
	/**
	 * Each of the four references is attached together with its id only when it was present in the
	 * JSON. For example, a stock with a floor but no location gets a floor and floorId, and
	 * neither location field is touched.
	 */
	private static MaterialStock bindStock(MaterialStock stock, Apartment apartment, Floor floor, Location location, MaterialInfo info) {
		if (apartment != null) {
			stock.setApartment(apartment);
			stock.setApartmentId(apartment.getApartmentId());
		}
		
		if (floor != null) {
			stock.setFloor(floor);
			stock.setFloorId(floor.getFloorId());
		}
		
		if (location != null) {
			stock.setLocation(location);
			stock.setLocationId(location.getLocationId());
		}
		
		if (info != null) {
			stock.setMaterialInfo(info);
			stock.setMaterialInfoId(info.getMaterialInfoId());
		}
		
		return stock;
	}
}
