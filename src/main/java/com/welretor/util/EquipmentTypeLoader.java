/*
 * Fetches a single equipment type that is missing locally from api/equipment/type/{id} and hands
 * it to EquipmentTypeManager.disableEquipmentType. The reply is parsed with fastjson straight into
 * an EquipmentType. Every path ends in one onLoaded call, so callers can use it as a plain "done"
 * signal and then read the local store themselves.
 */
package com.welretor.util;

import com.alibaba.fastjson.JSON;
import com.welretor.dao.EquipmentType;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.net.HttpClient;

import okhttp3.Headers;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Fetches an equipment type that is missing locally (api/equipment/type/{id}) and stores it the
 * way EquipmentTypeManager stores types it did not sync (disabled). The callback runs when the request
 * is over, whether or not a type came back.
 */
public class EquipmentTypeLoader {
    private static String LOG_MODULE = "Equipment";
    private static Logger logger = Logger.getLogger("EquipmentTypeLoader");

    public static void loadEquipmentType(Long equipmentTypeId, final EquipmentTypeCallback callback) {
        // A null or zero id sends no request, and the callback runs at once, before this method
        // returns.
        if (equipmentTypeId == null || equipmentTypeId == 0) {
            if (callback != null) {
                callback.onLoaded();
            }
            return;
        }
        // Locale.CHINA fixes the digit form of the id in the path.
        final String url = String.format(Locale.CHINA, "api/equipment/type/%1$d", equipmentTypeId);
        final String randomTag = "query equipmentType,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(LOG_MODULE, url, randomTag));
        HttpClient.getQuery(url, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(LOG_MODULE, url, headers, response, randomTag));
                try {
                    // A blank body counts as no type instead of being handed to the parser.
                    EquipmentType type = StringUtils.isBlank(response) ? null : JSON.parseObject(response, EquipmentType.class);
                    // A parsed type whose id is 0 is treated as empty and not stored.
                    if (type != null && type.getEquipmentTypeId() != 0) {
                        EquipmentTypeManager.getInstance().disableEquipmentType(type);
                    }
                } catch (Exception e) {
                    // Parse and store errors are only printed, so the callback still runs below.
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, Exception error, String response) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(LOG_MODULE, url, headers, response, statusCode, randomTag));
                if (callback != null) {
                    callback.onLoaded();
                }
            }
        });
    }

    public interface EquipmentTypeCallback {
        void onLoaded();
    }
}
