package com.welretor.util;

import android.util.JsonReader;

import com.welretor.bean.BaseLocation;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.EquipmentSystemType;
import com.welretor.net.HttpClient;
import com.welretor.parser.EntityJsonParser;

import okhttp3.Headers;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The malfunction report channels the user subscribes to: buildings or apartments, and system
 * types (api/trouble/subscription).
 */
public class TroubleSubscriptionHelper {
    private static String LOG_MODULE = "Malfunction";
    private static Logger logger = Logger.getLogger("TroubleSubscriptionHelper");

    /**
     * Replaces the user's subscription with the given places (buildings and apartments) and
     * system types. The callback gets the status code on failure, 0 for no network.
     */
    public static void updateSubscription(List<BaseLocation> locations, List<EquipmentSystemType> systemTypes,
                                          final SubscriptionUpdateCallback callback) {
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        int buildingIndex = 0;
        int apartmentIndex = 0;
        for (BaseLocation location : locations) {
            if (location.getType() == BaseLocation.Type.Building) {
                params.add("buildings[" + buildingIndex++ + "].buildingId", location.getId());
            } else if (location.getType() == BaseLocation.Type.Apartment) {
                params.add("apartments[" + apartmentIndex++ + "].apartmentId", location.getId());
            }
        }
        for (int i = 0; i < systemTypes.size(); i++) {
            params.add("systemTypes[" + i + "].systemTypeId", String.valueOf(systemTypes.get(i).getSystemTypeId()));
        }
        final String url = "api/trouble/subscription";
        final String randomTag = "update trouble subscription,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(LOG_MODULE, url, params, randomTag));
        HttpClient.postForm(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(LOG_MODULE, url, headers, params, response, randomTag));
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(LOG_MODULE, url, headers, params, response, statusCode, randomTag));
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    /**
     * Reads the user's subscription, {buildings, apartments, systemTypes}; a missing part is an
     * empty list.
     */
    public static void queryPersonalSubscription(final SubscriptionQueryCallback callback) {
        final String url = "api/trouble/subscription/personal";
        final String randomTag = "query trouble subscription,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(LOG_MODULE, url, randomTag));
        HttpClient.getQuery(url, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(LOG_MODULE, url, headers, response, randomTag));
                List<Building> buildings = new ArrayList<>();
                List<Apartment> apartments = new ArrayList<>();
                List<EquipmentSystemType> systemTypes = new ArrayList<>();
                if (!StringUtils.isBlank(response)) {
                    try {
                        JsonReader reader = new JsonReader(new StringReader(response));
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            if ("buildings".equals(name)) {
                                buildings = EntityJsonParser.parseBuildingList(reader);
                            } else if ("apartments".equals(name)) {
                                apartments = EntityJsonParser.parseApartmentList(reader);
                            } else if ("systemTypes".equals(name)) {
                                systemTypes = EntityJsonParser.parseSystemTypeList(reader);
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(statusCode);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onSuccess(buildings, apartments, systemTypes);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(LOG_MODULE, url, headers, response, statusCode, randomTag));
                if (callback != null) {
                    callback.onFailure(statusCode);
                }
            }
        });
    }

    public interface SubscriptionUpdateCallback {
        void onSuccess();

        void onFailure(int errorCode);
    }

    public interface SubscriptionQueryCallback {
        void onSuccess(List<Building> buildings, List<Apartment> apartments, List<EquipmentSystemType> systemTypes);

        void onFailure(int errorCode);
    }
}
