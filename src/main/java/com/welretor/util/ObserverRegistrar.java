/*
 * Registers a user as an observer of an item by posting the relation id, the user's unique id and
 * a type as form fields. Only after the server accepts does it record the same observer in
 * ObserverManager and tell the optional callback. A failure is logged and passed to the callback,
 * with nothing changed locally.
 */
package com.welretor.util;

import com.welretor.dao.User;
import com.welretor.manager.ObserverManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.RequestParams;

import org.apache.log4j.Logger;

public class ObserverRegistrar {

    private static String observerTag = "Observer";
    /**
     * The logger takes MaterialRequests' simple name, so these entries appear under that logger.
     */
    private static String tag = MaterialRequests.class.getSimpleName();
    private static Logger logger = Logger.getLogger(tag);

    public static void addObserver(final User user, final long relationId, final int type, final ObserverCallback callback) {
        RequestParams params = new RequestParams();
        params.add("relationId", String.valueOf(relationId));
        // user must not be null, because getUniqueId() is called while the request is built.
        params.add("uniqueId", String.valueOf(user.getUniqueId()));
        params.add("type", String.valueOf(type));
        final String url = "api/mix/observer";
        final String requestTag = "Add Observer" + ",RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(observerTag, url, params, requestTag));
        HttpClient.postForm(url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(observerTag, url, headers, params, responseString, requestTag));
                // The local entry is keyed by the relation id as a string, the type and the unique
                // id, matching the posted fields.
                ObserverManager.getInstance().addObserverIfAbsent(String.valueOf(relationId), type, user.getUniqueId());
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(observerTag, url, headers, params, responseString, statusCode, requestTag));
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public interface ObserverCallback {
        void onSuccess();

        void onFailure();
    }


}
