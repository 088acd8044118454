/*
 * Fetches one page of equipment still waiting for a meter reading and hands the list to an
 * EquipmentCallback. The filters are location, floor, apartment, building and price type, and
 * doInBackground adds the non-zero or non-blank ones as query parameters before calling
 * api/mix/meter/unreading. The response array is streamed through android.util.JsonReader, and
 * each element becomes an Equipment through EntityJsonParser. The result list is a field of the
 * task, and because an AsyncTask instance executes only once, it is filled by a single response.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.JsonReader;

import com.welretor.dao.Equipment;
import com.welretor.net.HttpClient;
import com.welretor.parser.EntityJsonParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class UnreadMeterTask extends AsyncTask<Void, Object, Void> {
    /**
     * page 0 means no page parameter is sent; pageSize starts at 10 but the constructor always
     * overwrites it.
     */
    private int page = 0, pageSize = 10;
    private String equipmentTypeOwnCode,buildingId;
    private long projectId,apartmentId, floorId;
    private int priceType;
    private EquipmentCallback callback;
    private String className = UnreadMeterTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(className);
    private String moduleName="Meter";
    /**
     * The same list object is passed to onSuccess on both success paths; an empty body delivers it
     * still empty.
     */
    List<Equipment> equipments = new ArrayList<Equipment>();

    public UnreadMeterTask(int page, int pageSize, String equipmentTypeOwnCode, String buildingId, long apartmentId, long floorId, long projectId, int priceType, EquipmentCallback callback) {
        super();
        this.page = page;
        this.pageSize = pageSize;
        this.equipmentTypeOwnCode = equipmentTypeOwnCode;
        this.buildingId=buildingId;
        this.projectId=projectId;
        this.apartmentId=apartmentId;
        this.floorId=floorId;
        this.priceType=priceType;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // Example: with page 0 and floorId 0 both are left out, while pageSize is still sent.
        if (page != 0) {
            params.add("page", String.valueOf(page));
        }
        params.add("pageSize", String.valueOf(pageSize));
        // Sent in every case, unlike the other filters.
        params.add("equipmentTypeOwnCode", equipmentTypeOwnCode);
        if (projectId != 0) {
            // projectId is sent under the name locationId.
            params.add("locationId", String.valueOf(projectId));
        }
        if (floorId != 0) {
            params.add("floorId", String.valueOf(floorId));
        }
        if (apartmentId != 0) {
            params.add("apartmentId", String.valueOf(apartmentId));
        }
        if(!StringUtils.isBlank(buildingId)){
            params.add("buildingId", buildingId);
        }
        if (priceType != 0) {
            params.add("priceType", String.valueOf(priceType));
        }
        String url = "api/mix/meter/unreading";
        String randomTag = "get unTakeMeterRecord Equipment ,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, params, randomTag));
        HttpClient.getQuery(url, params,
                new HttpClient.Callback() {
                    @Override
                    public void onSuccess(int statusCode, okhttp3.Headers headers,
                                          String responseString) {
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, url, headers, params, responseString, randomTag));
                        if (StringUtils.isEmpty(responseString)) {
                            if (callback != null) {
                                callback.onSuccess(equipments);
                            }
                        } else {
                            try {
                                JsonReader jReader = new JsonReader(
                                        new StringReader(responseString));
                                //array
                                jReader.beginArray();
                                // parseEquipment has to consume exactly one array element per call
                                // for hasNext to move on to the next element.
                                while (jReader.hasNext()) {
                                    Equipment equipment = EntityJsonParser
                                            .parseEquipment(jReader);
                                    equipments.add(equipment);
                                }
                                // endArray checks that the whole array was read before the reader
                                // is closed.
                                jReader.endArray();
                                jReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Also reached after an IOException, in which case the equipment read
                            // before the error is delivered.
                            if (callback != null) {
                                callback.onSuccess(equipments);
                            }



                        }
                    }

                    @Override
                    public void onFailure(int statusCode, okhttp3.Headers headers,
                                          Exception exception, String responseString) {
                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, url, headers, params, responseString, statusCode, randomTag));
                        if (callback != null) {
                            // Only the status code reaches the caller; the body and headers go
                            // only to the log.
                            callback.onFailure(statusCode);
                        }
                    }
                });

        return null;
    }

    public interface EquipmentCallback {
        public void onSuccess(List<Equipment> equipments);

        public void onFailure(int statusCode);
    }
}
