/*
 * Builds GET, POST, PUT and DELETE requests that carry an access token and device headers, and
 * sends them either asynchronously through OkHttp's queue or synchronously on the caller's thread.
 * Async results are read on the OkHttp worker and handed to the callback on the main looper; sync
 * results reach the callback on the calling thread. Every response runs through dispatchResult,
 * which maps status codes to success or failure and keeps a per-account count of consecutive 401s
 * in shared preferences, posting an IndexEvent once that count reaches its limit. Each call also
 * logs its byte usage, measured by TrafficStats for the app's uid, to TrafficStore.
 */
package com.welretor.net;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import com.welretor.EwinApplication;
import com.welretor.dao.TrafficDetail;
import com.welretor.event.IndexEvent;
import com.welretor.repository.TrafficStore;
import com.welretor.util.DateUtils;
import com.welretor.util.VersionChecker;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * HTTP helper that adds the auth and device headers to every request
 * and records the traffic used by each call.
 */
public class HttpClient {

    /**
     * Shared-preferences key, scoped by the account company key, under which the running count of
     * 401 responses is stored.
     */
    private static final String HTTP_FAILED_KEY = "http_failed";
    private static final String HTTP_PREFIX = "http://";
    private static final String CLIENT_TYPE = "app";

    /**
     * Created lazily by getInstance; every static entry point goes through this one instance and
     * its OkHttpClient.
     */
    private static HttpClient instance;
    private final String ACCESS_TOKEN_KEY = "accessToken";
    /**
     * Number of stored 401s after which further 401s post the event instead of incrementing the
     * count.
     */
    private final int MAX_AUTH_FAILURES = 5;

    private OkHttpClient okHttpClient;
    private Handler mainHandler;

    private PartsEncoder tokenEncryptor;

    /**
     * Read once in the constructor; TrafficStats counters for this uid cover all of the app's
     * traffic, not just one call.
     */
    private static int appUid;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private HttpClient() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {

                    // Cookies are keyed by the exact request URL, so they are only sent back to
                    // that same URL.
                    private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // Replaces any list stored earlier for this URL rather than merging with
                        // it.
                        cookieStore.put(url, cookies);
                    }


                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url);
                        // An empty list means no Cookie header is added for URLs seen for the
                        // first time.
                        if (cookies == null) {
                            cookies = new ArrayList<>();
                        }
                        return cookies;
                    }
                })
                .build();

        mainHandler = new Handler(Looper.getMainLooper());
        tokenEncryptor = new AccessTokenEncoder();
        appUid = VersionChecker.getAppUid();
    }

    /**
     * Every public static method below calls this, so the first request builds the client.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks the calling thread until the response arrives, so callers must run it off the main
     * thread; the callback also runs on that thread.
     */
    public static void getSync(String url, RequestParams params, Callback callback) {
        getInstance().getAndExecute(url, params, callback);
    }

    public static void getPlain(String url, Callback callback) {
        getInstance().getRequest(url, null, callback);
    }

    public static void getQuery(String url, RequestParams params, Callback callback) {
        getInstance().getRequest(url, params, callback);
    }

    public static void postFormSync(String url, RequestParams params, Callback callback) {
        getInstance().postAndCatch(url, params, callback);
    }

    public static void postForm(String url, RequestParams params, Callback callback) {
        getInstance().postRequest(url, callback, params);
    }

    public static void put(String url, RequestParams params, Callback callback) {
        getInstance().putRequest(url, callback, params);
    }

    public static void putSync(String url, RequestParams params, Callback callback) {
        getInstance().putAndExecute(url, callback, params);
    }

    public static void deleteWithParams(String url, RequestParams params, Callback callback) {
        getInstance().deleteRequest(url, params, callback);
    }


    /**
     * Posts to the main looper so callbacks can touch UI; status 0 signals that no HTTP response
     * was received.
     */
    private void notifyFailure(final Request request, final Exception e, final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(0, request.headers(), e, e == null ? "" : e.getMessage());
                }
            }
        });
    }


    private void notifyResponse(Response response, final Callback callback) {
        try {
            // The body is read here on the worker thread, because reading it is blocking I/O and
            // it can be read only once.
            final String body = response.body().string();
            final int code = response.code();
            final Headers headers = response.headers();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        dispatchResult(code, headers, body, callback);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // If reading the body fails, the caller receives a failure with status 0 instead of
            // the response.
            notifyFailure(response.request(), e, callback);
        }
    }

    private void getAndExecute(final String url,
                               final RequestParams requestParams,
                               final Callback callback) {

        Request request = buildGetQuery(url, requestParams);
        executeCall(okHttpClient.newCall(request), request.headers(), callback);
    }

    private void getRequest(final String url,
                            final RequestParams requestParams,
                            final Callback callback) {

        execute(callback, buildGetQuery(url, requestParams));
    }

    private void deleteRequest(final String url,
                               final RequestParams requestParams,
                               final Callback callback) {

        execute(callback, buildDeleteRequest(url, requestParams));
    }

    private void postAndCatch(final String url,
                              final RequestParams requestParam,
                              final Callback callback) {

        Request request = buildPostForm(url, requestParam);
        // Any runtime exception escaping the synchronous call, including one thrown inside the
        // callback, is reported as a failure with status 0.
        try {
            executeCall(okHttpClient.newCall(request), request.headers(), callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(0, request.headers(), e, e.getMessage());
            }
        }

    }

    private void postRequest(final String url,
                             final Callback callback,
                             final RequestParams requestParams) {

        execute(callback, buildPostForm(url, requestParams));
    }

    private void putRequest(final String url,
                            final Callback callback,
                            final RequestParams requestParams) {

        execute(callback, buildPutRequest(url, requestParams));
    }

    private void putAndExecute(final String url,
                              final Callback callback,
                              final RequestParams requestParams) {

        Request request = buildPutRequest(url, requestParams);
        executeCall(okHttpClient.newCall(request), request.headers(), callback);
    }

    /**
     * Asynchronous path shared by getQuery, getPlain, postForm, put and deleteWithParams; traffic
     * counters are sampled before enqueueing and read again in the OkHttp callback.
     */
    private void execute(final Callback callback, final Request request) {

        final long oldRx = TrafficStats.getUidRxBytes(appUid);
        final long oldTx = TrafficStats.getUidTxBytes(appUid);

        String url = request.url().toString();

        // Only the account endpoints may be called without an access token
        if (!url.contains("api/base/account/preLogin") && !url.contains("api/base/account") && StringUtils.isEmpty(request.header(ACCESS_TOKEN_KEY))) {
            // The request is never sent in this branch, and dispatchResult is skipped, so the
            // stored 401 count does not change.
            if (callback != null) {
                callback.onFailure(401, request.headers(), new Exception("accessToken is null"), "accessToken is null");
                // Passing the old counters as the new ones records zero bytes for a request that
                // never left the device.
                recordTraffic(url, oldRx, oldTx, oldRx, oldTx, 401);
            }

        } else {
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    notifyFailure(request, e, callback);

                    long newRx = TrafficStats.getUidRxBytes(appUid);
                    long newTx = TrafficStats.getUidTxBytes(appUid);
                    // Status 0 is recorded for transport failures such as timeouts or refused
                    // connections.
                    recordTraffic(request.url().toString(), oldRx, oldTx, newRx, newTx, 0);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The counters are read after notifyResponse has consumed the body, so the
                    // downloaded bytes are included.
                    notifyResponse(response, callback);

                    long newRx = TrafficStats.getUidRxBytes(appUid);
                    long newTx = TrafficStats.getUidTxBytes(appUid);
                    recordTraffic(request.url().toString(), oldRx, oldTx, newRx, newTx, response.code());
                }
            });
        }

    }

    /**
     * Synchronous path: runs the call on the current thread and dispatches directly, without the
     * main-looper hop.
     */
    private void executeCall(Call call, Headers headers, Callback callback) {
        try {
            long oldRx = TrafficStats.getUidRxBytes(appUid);
            long oldTx = TrafficStats.getUidTxBytes(appUid);
            int code;
            // Only the encoded path is logged here, while the async path logs the full URL
            // including the query.
            String url = call.request().url().encodedPath();
            if (StringUtils.isEmpty(headers.get(ACCESS_TOKEN_KEY))) {
                if (callback != null) {
                    callback.onFailure(401, headers, new Exception("accessToken is null"), "accessToken is null");
                }
                code = 401;
            } else {
                Response response = call.execute();
                code = response.code();
                // The callback receives the request's headers here, not the response's.
                dispatchResult(code, headers, response.body().string(), callback);
            }
            long newRx = TrafficStats.getUidRxBytes(appUid);
            long newTx = TrafficStats.getUidTxBytes(appUid);
            recordTraffic(url, oldRx, oldTx, newRx, newTx, code);
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(0, headers, e, e.getMessage());
            }
        }
    }

    /**
     * Only 200 counts as success; any other code reaches onFailure with the raw body as its
     * message.
     */
    private void dispatchResult(int code, Headers headers, String body,
                                Callback callback) {
        if (code == 200) {
            // A 200 body starting with "<" is treated as an HTML document and reported as 502; for
            // example, a body of "<html>…" gives onFailure(502), while "{…}" or an empty body
            // gives onSuccess.
            if (StringUtils.isEmpty(body) || !body.startsWith("<")) {
                if (callback != null) {
                    callback.onSuccess(code, headers, body);
                }
                // A real success clears the stored 401 count, so only consecutive 401s accumulate.
                resetFailureCount();
            } else {
                if (callback != null) {
                    callback.onFailure(502, headers, null, "response text is document,error response");
                }
            }
        } else {
            if (code == 401) {
                handleAuthFailure();
            } else {
                // Every non-200 response other than 401 also clears the count, and so breaks a 401
                // run.
                resetFailureCount();
            }
            if (callback != null) {
                callback.onFailure(code, headers, null, body);
            }
        }

    }

    /**
     * Removing the key makes a later getInt read start from the stored default.
     */
    private void resetFailureCount() {
        SharedPreferencesUtil.remove(EwinApplication.getInstance(), HTTP_FAILED_KEY, EwinApplication.getAccountCompanyKey());
    }

    private void handleAuthFailure() {
        int failedCount = SharedPreferencesUtil.getInt(EwinApplication.getInstance(), HTTP_FAILED_KEY, EwinApplication.getAccountCompanyKey());
        // Traced from an empty count, five 401s store 1 through 5; the sixth reads 5, posts the
        // event and leaves the count at 5, so every later 401 posts it again.
        if (failedCount >= MAX_AUTH_FAILURES) {
            EventBus.getDefault().post(new IndexEvent(9814));
        } else {
            failedCount++;
            SharedPreferencesUtil.putInt(EwinApplication.getInstance(), HTTP_FAILED_KEY, failedCount, EwinApplication.getAccountCompanyKey());
        }
        Log.d("AUTH", ">>>>>   Token Auth Failed,Failed Count :" + failedCount + " <<<<<<");
        EwinApplication.getLogger().debug(">>>>>   [AUTH]Token Auth Failed,Failed Count :" + failedCount + " <<<<<<");
    }

    private Request buildPostForm(String url, RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }

        // Any URL not beginning with the plain http prefix is treated as a relative path and
        // appended to the fixed server base.
        if (!url.startsWith(HTTP_PREFIX)) {
            url = "http://www.pos-server.example/" + url;
        }

        // Parameters go into a form-urlencoded body built from toQueryString, so values are sent
        // exactly as stored.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"), params.toQueryString());

        return new RequestFactory().buildPost(url, body);
    }

    private Request buildGetQuery(String url, RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }

        if (!url.startsWith(HTTP_PREFIX)) {
            url = "http://www.pos-server.example/" + url;
        }
        // With no parameters the URL still ends in "?", because toQueryString returns an empty
        // string.
        url = url + "?" + params.toQueryString();
        return new RequestFactory().buildGet(url);
    }


    private Request buildPutRequest(String url, RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }

        if (!url.startsWith(HTTP_PREFIX)) {
            url = "http://www.pos-server.example/" + url;
        }

        // PUT sends its parameters only as a form body, not in the query string.
        FormBody body = params.toFormBody();

        return new RequestFactory().buildPut(url, body);
    }


    private Request buildDeleteRequest(String url, RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }

        if (!url.startsWith(HTTP_PREFIX)) {
            url = "http://www.pos-server.example/" + url;
        }

        // DELETE sends the same parameters twice, as a form body and again in the query string.
        FormBody body = params.toFormBody();
        url = url + "?" + params.toQueryString();

        return new RequestFactory().buildDelete(url, body);
    }

    /**
     * Wraps http protocol concerns.
     */
    private class RequestFactory {

        Request buildPost(String url, RequestBody body) {

            return new Request.Builder()
                    .headers(buildHeaders())
                    .url(url)
                    .post(body)
                    .build();
        }

        Request buildGet(String url) {

            return new Request.Builder()
                    .headers(buildHeaders())
                    .url(url)
                    .get()
                    .build();
        }

        Request buildPut(String url, RequestBody body) {

            return new Request.Builder()
                    .headers(buildHeaders())
                    .url(url)
                    .put(body)
                    .build();
        }


        Request buildDelete(String url, RequestBody body) {

            return new Request.Builder()
                    .headers(buildHeaders())
                    .url(url)
                    .delete(body)
                    .build();
        }

        /**
         * Builds the same header set for every method; the token is read from shared preferences
         * on each call, so a new login takes effect on the next request.
         */
        private Headers buildHeaders() {

            Headers.Builder builder = new Headers.Builder();
            try {
                // If this chain throws, the headers added before the failure are kept and the rest
                // are dropped; a request left without accessToken is then refused locally with 401
                // by execute or executeCall unless it targets an account endpoint.
                builder.add(ACCESS_TOKEN_KEY, tokenEncryptor.encodeParts(SharedPreferencesUtil.getString(EwinApplication.getInstance(),
                        "access_token", "share_current_login_user_info")))
                        .add("clientType", CLIENT_TYPE)
                        .add("deviceType", "android")
                        .add("versionCode", String.valueOf(VersionChecker.getVersionCode()))
                        .add("deviceModel", android.os.Build.MODEL)
                        .add("deviceVersion", android.os.Build.VERSION.RELEASE)
                        .add("deviceBrand", android.os.Build.BRAND);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return builder.build();
        }
    }

    /**
     * Holds request parameters in insertion-independent order, since iteration follows the
     * ConcurrentHashMap rather than the order of add.
     */
    public static class RequestParams {

        private Map<String, String> params;

        public RequestParams() {
            // ConcurrentHashMap rejects null keys and values, so put(key, null) throws a
            // NullPointerException.
            params = new ConcurrentHashMap<>();
        }

        /**
         * Copies through put, so a source map with a null value throws, while empty strings are
         * kept, unlike add.
         */
        public RequestParams(Map<String, String> source) {
            params = new ConcurrentHashMap<>();
            for (Map.Entry<String, String> entry : source.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }

        /**
         * Keys are iterated and each value fetched again, giving one form field per key.
         */
        FormBody toFormBody() {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
            return builder.build();
        }

        private void put(String key, String value) {
            params.put(key, value);
        }

        /**
         * Empty values are dropped, so the parameter is omitted from the request entirely.
         */
        public void add(String key, String value) {
            if (!StringUtils.isEmpty(value)) {
                put(key, value);
            }
        }

        /**
         * Joins entries as key=value pairs separated by "&" with no URL encoding; for a=1 and b=2
         * this yields "a=1&b=2" or "b=2&a=1".
         */
        public String toQueryString() {

            StringBuilder urlParamsBuilder = new StringBuilder();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                put(entry.getKey(), entry.getValue());
                urlParamsBuilder.append(entry.getKey())
                        .append("=")
                        .append(entry.getValue())
                        .append("&");
            }
            if (urlParamsBuilder.length() > 0) {
                // Trims the trailing "&" left by the last entry; an empty map skips this and
                // returns "".
                urlParamsBuilder.setLength(urlParamsBuilder.length() - 1);
            }
            return urlParamsBuilder.toString();
        }

        @Override
        public String toString() {
            return params.toString();
        }

    }

    /**
     * Implemented by callers; onFailure gets status 0 for transport errors, 401 for a missing
     * token, 502 for an HTML body, or the server's code.
     */
    public static abstract class Callback {

        public abstract void onSuccess(int statusCode, Headers headers, String response);

        public abstract void onFailure(int statusCode, Headers headers, Exception throwable, String response);

    }

    /**
     * Stores one traffic entry per call; sizes are the counter deltas in KiB, which include any
     * other traffic the app did during the call.
     */
    private static void recordTraffic(String url, long oldRx, long oldTx, long newRx, long newTx, int httpStatus) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // For example, newRx - oldRx = 3072 bytes gives 3072 / 1024 = 3.0, formatted as "3.00".
        String down = decimalFormat.format((newRx - oldRx) / 1024.0F);
        String up = decimalFormat.format((newTx - oldTx) / 1024.0F);
        TrafficDetail trafficDetail = new TrafficDetail();
        trafficDetail.setDown(down);
        trafficDetail.setUp(up);
        trafficDetail.setTime(DateUtils.formatDate("MM/dd HH:mm:ss", new Date()));
        trafficDetail.setUrl(url);
        trafficDetail.setType("interface");
        trafficDetail.setHttpStatus(httpStatus);
        TrafficStore.saveTrafficDetail(trafficDetail);
    }
}
