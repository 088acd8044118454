/*
 * Helpers for equipment records: showing an icon, making a code and a default name for new
 * equipment, and fetching equipment by QR code. Codes first reuse ones saved in SharedPreferences
 * under a per-type key, and otherwise are built from toPinyin text of the type, apartment and
 * floor plus a running number from a local count. The QR lookup calls the server, saves the
 * returned building, apartment, floor and location, ties each equipment to them and to the QR
 * code, stores equipment and pictures, then reports to the callback.
 */
package com.welretor.util;

import android.app.Activity;
import android.util.JsonReader;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.callback.EquipmentListCallback;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.Floor;
import com.welretor.dao.Location;
import com.welretor.dao.Picture;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.PictureManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.EntityJsonParser;
import com.welretor.parser.EquipmentParser;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentHelper {

    /**
     * Uses only the first picture; with a null or empty list the default icon is set directly, and
     * the same drawable is the fallback for a loaded picture.
     */
    public static void showEquipmentIcon(final Activity activity, Equipment equipment, ImageView imageView) {
        if (equipment.getPictures() != null && equipment.getPictures().size() > 0) {
            PictureViewUtil.loadPicture(activity, equipment.getPictures().get(0), imageView, R.drawable.default_equipment_icon);
        } else {
            imageView.setImageResource(R.drawable.default_equipment_icon);
        }
    }


    /**
     * Saved codes come first: a JSON array of strings under "delete_own_code_" plus the type id is
     * popped from the front and written back, so each saved code is handed out once. Stored
     * ["A","B"] returns "A" and leaves ["B"].
     */
    public static String generateEquipmentCode(int equipmentType, String buildingId, Apartment apartment, Floor floor) {
        String savedCodes = SharedPreferencesUtil.getString(EwinApplication.getInstance(), "delete_own_code_" + equipmentType);
        List<String> list;
        if (!StringUtils.isEmpty(savedCodes)) {
            list = JSON.parseArray(savedCodes, String.class);
        } else {
            list = new ArrayList<String>();
        }
        if (list.size() > 0) {
            String code = list.remove(0);
            SharedPreferencesUtil.putString(EwinApplication.getInstance(), "delete_own_code_" + equipmentType, JSON.toJSONString(list));
            return code;
        } else {
            // With nothing saved, the code is built as type prefix, apartment part, optional floor
            // part, then a padded sequence number.
            EquipmentTypeManager manager = EquipmentTypeManager.getInstance();
            EquipmentType equipmentTypeObj = manager.getEquipmentType((long) equipmentType);
            StringBuilder codeBuilder = new StringBuilder();
            EquipmentQueryCondition condition = new EquipmentQueryCondition();
            // Counts this type's equipment in the building under the neq-status condition set to
            // -1; the new number is that count plus one.
            condition.setNeqStatus(-1);
            condition.setBuildingId(buildingId);
            condition.setEquipmentTypeId((long) equipmentType);
            EquipmentManager equipmentManager = EquipmentManager.getInstance();
            int count = equipmentManager.countEquipmentsByCondition(condition);
            if (equipmentTypeObj != null) {
                // A short name is used as is; without one, at most the first five characters of
                // the type name go through toPinyin and are upper-cased.
                if (!StringUtils.isEmpty(equipmentTypeObj.getShortName())) {
                    codeBuilder.append(equipmentTypeObj.getShortName());
                    codeBuilder.append("-");
                } else {
                    if (equipmentTypeObj.getEquipmentTypeName().length() > 5) {
                        String name = equipmentTypeObj.getEquipmentTypeName().substring(0, 5);
                        codeBuilder.append(PinyinHelper.getInstance().toPinyin(name).toUpperCase());
                        codeBuilder.append("-");
                    } else {
                        String name = equipmentTypeObj.getEquipmentTypeName();
                        codeBuilder.append(PinyinHelper.getInstance().toPinyin(name).toUpperCase());
                        codeBuilder.append("-");
                    }
                }
            }
            // apartment and floor must be non-null. If the parts come out as FE, A1 and F2 with
            // count 4, the code is "FE-A1-F2-005"; with no floor code it is "FE-A1005", digits
            // right after the apartment.
            codeBuilder.append(PinyinHelper.getInstance().toPinyin(apartment.getApartmentName()).toUpperCase());
            if (!StringUtils.isEmpty(floor.getCode())) {
                codeBuilder.append("-");
                codeBuilder.append(PinyinHelper.getInstance().toPinyin(floor.getCode()).toUpperCase());
                codeBuilder.append("-");
            }
            // "000" pads to at least three digits; counts of 1000 and above print in full.
            DecimalFormat df = new DecimalFormat("000");
            count++;
            codeBuilder.append(df.format(count));
            return codeBuilder.toString();
        }
    }

    /**
     * Counts equipment matching building, QR code and type under neq-status -1 and appends count+1
     * padded to two digits: type name "Pump" with 2 matches gives "Pump-03".
     */
    public static String generateEquipmentName(EquipmentType equipmentTypeObj, String buildingId, String qrCodeId) {
        EquipmentQueryCondition condition = new EquipmentQueryCondition();
        condition.setNeqStatus(-1);
        condition.setBuildingId(buildingId);
        condition.setQrcodeId(qrCodeId);
        condition.setEquipmentTypeId(equipmentTypeObj.getEquipmentTypeId());
        EquipmentManager equipmentManager = EquipmentManager.getInstance();
        int count = equipmentManager.countEquipmentsByCondition(condition);

        return equipmentTypeObj.getEquipmentTypeName().concat("-").concat(new DecimalFormat("00").format(count + 1));
    }


    /**
     * Returns right after sending the GET; results arrive only through the callback, which may be
     * null.
     */
    public static void queryEquipmentByQrcode(final String qrcode, final EquipmentListCallback listener) {//根据二维码查询设备信息并保存到本地
        final RequestParams params = new RequestParams();
        final Logger logger = Logger.getLogger("QueryQrcodeInfo");
        params.add("qrcodeId", qrcode);
        // The random 6-character suffix lets the request, success and failure log lines of one
        // call be matched.
        final String tag = "query equipment by qrcode,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(
                "equipmentInfo", "api/equipment/qrcode", params, tag));
        HttpClient.getQuery("api/equipment/qrcode",
                params,
                new HttpClient.Callback() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String responseStr) {
                        try {
                            logger.debug(KeepWatchLogFormatter.buildSuccessLog(
                                    "equipmentInfo", "api/equipment/qrcode", headers, params, responseStr, tag));
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // The response must hold building, apartment, floor and location, read
                            // with getString and reparsed, plus an equipments array; a missing key
                            // throws JSONException, which is printed, and the callback is then not
                            // called.
                            String buildingStr = jsonObject.getString("building");
                            String apartmentStr = jsonObject.getString("apartment");
                            String floorStr = jsonObject.getString("floor");
                            String locationStr = jsonObject.getString("location");
                            Building building = EntityJsonParser.parseBuilding(new JsonReader(new StringReader(buildingStr)));
                            Apartment apartment = EntityJsonParser.parseApartment(new JsonReader(new StringReader(apartmentStr)));
                            // Parent ids are copied down the chain, building to apartment,
                            // apartment to floor, floor to location, before saving, so the stored
                            // records link up.
                            apartment.setBuildingId(building.getBuildingId());
                            Floor floor = EntityJsonParser.parseFloor(new JsonReader(new StringReader(floorStr)));
                            floor.setApartmentId(apartment.getApartmentId());
                            Location location = EntityJsonParser.parseLocation(new JsonReader(new StringReader(locationStr)));
                            location.setFloorId(floor.getFloorId());
                            //保存建筑信息
                            BuildingManager.getInstance().saveBuilding(building);
                            BuildingManager.getInstance().saveApartment(apartment);
                            BuildingManager.getInstance().saveFloor(floor);
                            BuildingManager.getInstance().saveLocation(location);
                            // The parser is given the building id for the equipment it builds.
                            EquipmentParser parser = new EquipmentParser(building.getBuildingId());
                            List<Equipment> equipments = parser.parseList(jsonObject.getJSONArray("equipments").toString());
                            for (Equipment e : equipments) {
                                if (e.getMeterProperty() != null) {
                                    e.getMeterProperty().setEquipmentId(e.getEquipmentId());
                                }
                                // Equipment without a site relation gets a new one for this QR
                                // code and location chain; an existing one is overwritten with the
                                // same ids, so each returned equipment ends up bound to the
                                // scanned place.
                                if (e.getEquipmentSiteLocation() == null) {
                                    e.setEquipmentLocationRel(new EquipmentSiteRelation(e.getEquipmentId(), qrcode, location.getLocationId(),
                                            floor.getFloorId(), apartment.getApartmentId(), building.getBuildingId()));
                                } else {
                                    e.getEquipmentSiteLocation().setBuildingId(building.getBuildingId());
                                    e.getEquipmentSiteLocation().setApartmentId(apartment.getApartmentId());
                                    e.getEquipmentSiteLocation().setFloorId(floor.getFloorId());
                                    e.getEquipmentSiteLocation().setLocationId(location.getLocationId());
                                    e.getEquipmentSiteLocation().setQrcodeId(qrcode);
                                }
                            }
                            // Equipment and relations are saved before pictures; each picture is
                            // then tagged with type 11 and its equipment's id and saved per
                            // equipment.
                            EquipmentManager.getInstance().saveEquipmentsWithRelations(equipments);
                            for (Equipment e : equipments) {
                                if (e.getPictures() != null && e.getPictures().size() > 0) {
                                    for (Picture p : e.getPictures()) {
                                        p.setType(11);
                                        p.setRelationId(e.getEquipmentId());
                                    }
                                    PictureManager.getInstance().savePictures(e.getPictures());
                                }
                            }
                            // Reached only when every step above succeeded.
                            if (listener != null) {
                                listener.onEquipmentsLoaded(equipments);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, Exception e, String responseStr) {
                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(
                                "equipmentInfo", "api/equipment/qrcode", headers, params, responseStr, statusCode, tag));
                        // Failure passes the status code and raw body on to the callback.
                        if (listener != null) {
                            listener.onError(statusCode, responseStr);
                        }
                    }
                });
    }

}
