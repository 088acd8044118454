package com.welretor.net;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import b.ab;
import b.ac;
import b.ad;
import b.e;
import b.f;
import b.m;
import b.n;
import b.r;
import b.t;
import b.u;
import b.w;
import b.y;

import com.welretor.EwinApplication;
import com.welretor.dao.TrafficDetail;
import com.welretor.event.IndexEvent;
import com.welretor.repository.TrafficStore;
import com.welretor.util.DateUtils;
import com.welretor.util.DeviceInfoReporter;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.VersionChecker;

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

    private static final String HTTP_FAILED_KEY = "http_failed";
    private static final String HTTP_PREFIX = "http://";
    private static final String CLIENT_TYPE = "app";

    private static HttpClient instance;
    private final String ACCESS_TOKEN_KEY = "accessToken";
    private final int MAX_AUTH_FAILURES = 5;

    private y okHttpClient;
    private Handler mainHandler;

    private PartsEncoder tokenEncryptor;

    private static int appUid;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private HttpClient() {
        okHttpClient = new y.a_2()
                .a(15, TimeUnit.SECONDS)
                .b(60, TimeUnit.SECONDS)
                .c(60, TimeUnit.SECONDS)
                .a(new n() {

                    private final HashMap<u, List<m>> cookieStore = new HashMap<>();

                    @Override
                    public void a(u url, List<m> cookies) {
                        cookieStore.put(url, cookies);
                    }


                    @Override
                    public List<m> a(u url) {
                        List<m> cookies = cookieStore.get(url);
                        if (cookies == null) {
                            cookies = new ArrayList<>();
                        }
                        return cookies;
                    }
                })
                .c();

        mainHandler = new Handler(Looper.getMainLooper());
        tokenEncryptor = new AccessTokenEncoder();
        appUid = VersionChecker.getAppUid();
    }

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

    public static void get(String url, RequestParams params, Callback callback) {
        getInstance().getAndExecute(url, params, callback);
    }

    public static void getPlain(String url, Callback callback) {
        getInstance().getWithQueryCallback(url, null, callback);
    }

    public static void getQuery(String url, RequestParams params, Callback callback) {
        getInstance().getWithQueryCallback(url, params, callback);
    }

    public static void postFormCatching(String url, RequestParams params, Callback callback) {
        getInstance().postAndCatch(url, params, callback);
    }

    public static void postForm(String url, RequestParams params, Callback callback) {
        getInstance().postRequest(url, callback, params);
    }

    public static void put(String url, RequestParams params, Callback callback) {
        getInstance().putRequest(url, callback, params);
    }

    public static void putAsync(String url, RequestParams params, Callback callback) {
        getInstance().patchRequest(url, callback, params);
    }

    public static void deleteWithParams(String url, RequestParams params, Callback callback) {
        getInstance().getWithParams(url, params, callback);
    }


    private void notifyFailure(final ab request, final Exception e, final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(0, request.c(), e, e == null ? "" : e.getMessage());
                }
            }
        });
    }


    private void notifyResponse(ad r, final Callback callback) {
        try {
            final String body = r.h().g();
            final int code = r.c();
            final t headers = r.g();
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
            if (callback != null) {
                callback.onFailure(0, r.g(), e, e.getMessage());
            }
        }
    }

    private void getAndExecute(final String url,
                               final RequestParams requestParams,
                               final Callback callback) {

        ab request = buildGetQuery(url, requestParams);
        executeCall(okHttpClient.a(request), request.c(), callback);
    }

    private void getWithQueryCallback(final String url,
                                      final RequestParams requestParams,
                                      final Callback callback) {

        execute(callback, buildGetQuery(url, requestParams));
    }

    private void getWithParams(final String url,
                               final RequestParams requestParams,
                               final Callback callback) {

        execute(callback, buildPatchWithQuery(url, requestParams));
    }

    private void postAndCatch(final String url,
                              final RequestParams requestParam,
                              final Callback callback) {

        ab request = buildPostForm(url, requestParam);
        try {
            executeCall(okHttpClient.a(request), request.c(), callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(0, request.c(), e, e.getMessage());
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

    private void patchRequest(final String url,
                              final Callback callback,
                              final RequestParams requestParams) {

        ab request = buildPutRequest(url, requestParams);
        executeCall(okHttpClient.a(request), request.c(), callback);
    }

    private void execute(final Callback callback, final ab request) {

        final long oldRx = TrafficStats.getUidRxBytes(appUid);
        final long oldTx = TrafficStats.getUidTxBytes(appUid);

        String url = request.a().toString();

        // Only the account endpoints may be called without an access token
        if (!url.contains("api/base/account/preLogin") && !url.contains("api/base/account") && StringUtils.isEmpty(request.a(ACCESS_TOKEN_KEY))) {
            if (callback != null) {
                callback.onFailure(401, request.c(), new Exception("accessToken is null"), "accessToken is null");
                recordTraffic(url, oldRx, oldTx, oldRx, oldTx, 401);
            }

        } else {
            okHttpClient.a(request).a(new f() {
                @Override
                public void a(e call, IOException e) {
                    notifyFailure(request, e, callback);

                    long newRx = TrafficStats.getUidRxBytes(appUid);
                    long newTx = TrafficStats.getUidTxBytes(appUid);
                    recordTraffic(request.a().toString(), oldRx, oldTx, newRx, newTx, 0);
                }

                @Override
                public void a(e call, ad response) throws IOException {
                    notifyResponse(response, callback);

                    long newRx = TrafficStats.getUidRxBytes(appUid);
                    long newTx = TrafficStats.getUidTxBytes(appUid);
                    recordTraffic(request.a().toString(), oldRx, oldTx, newRx, newTx, response.c());
                }
            });
        }

    }

    private void executeCall(e call, t request, Callback callback) {
        try {
            long oldRx = TrafficStats.getUidRxBytes(appUid);
            long oldTx = TrafficStats.getUidTxBytes(appUid);
            int code;
            String url = call.a().a().l();
            if (StringUtils.isEmpty(request.a(ACCESS_TOKEN_KEY))) {
                if (callback != null) {
                    callback.onFailure(401, request, new Exception("accessToken is null"), "accessToken is null");
                }
                code = 401;
            } else {
                ad response = call.b();
                code = response.c();
                dispatchResult(code, request, response.h().g(), callback);
            }
            long newRx = TrafficStats.getUidRxBytes(appUid);
            long newTx = TrafficStats.getUidTxBytes(appUid);
            recordTraffic(url, oldRx, oldTx, newRx, newTx, code);
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(0, request, e, e.getMessage());
            }
        }
    }

    private void dispatchResult(int code, t headers, String body,
                                Callback callback) {
        if (code == 200) {
            if (StringUtils.isEmpty(body) || !body.startsWith("<")) {
                if (callback != null) {
                    callback.onSuccess(code, headers, body);
                }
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
                resetFailureCount();
            }
            if (callback != null) {
                callback.onFailure(code, headers, null, body);
            }
        }

    }

    private void resetFailureCount() {
        SharedPreferencesUtil.remove(EwinApplication.getInstance(), HTTP_FAILED_KEY, EwinApplication.getAccountCompanyKey());
    }

    private void handleAuthFailure() {
        int failedCount = SharedPreferencesUtil.getInt2(EwinApplication.getInstance(), HTTP_FAILED_KEY, EwinApplication.getAccountCompanyKey());
        if (failedCount >= MAX_AUTH_FAILURES) {
            EventBus.a().d(new IndexEvent(9814));
        } else {
            failedCount++;
            SharedPreferencesUtil.putInt(EwinApplication.getInstance(), HTTP_FAILED_KEY, failedCount, EwinApplication.getAccountCompanyKey());
        }
        Log.d("AUTH", ">>>>>   Token Auth Failed,Failed Count :" + failedCount + " <<<<<<");
        EwinApplication.getLogger().debug(">>>>>   [AUTH]Token Auth Failed,Failed Count :" + failedCount + " <<<<<<");
    }

    private ab buildPostForm(String url, RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }

        if (!url.startsWith(HTTP_PREFIX)) {
            url = "http://www.pos-server.example/" + url;
        }

        ac body = ac.create(w.a("application/x-www-form-urlencoded; charset=UTF-8"), params.toQueryString());

        return new RequestFactory().buildPost(url, body);
    }

    private ab buildGetQuery(String url, RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }

        if (!url.startsWith(HTTP_PREFIX)) {
            url = "http://www.pos-server.example/" + url;
        }
        url = url + "?" + params.toQueryString();
        return new RequestFactory().buildGet(url);
    }


    private ab buildPutRequest(String url, RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }

        if (!url.startsWith(HTTP_PREFIX)) {
            url = "http://www.pos-server.example/" + url;
        }

        r body = params.toHeaders();

        return new RequestFactory().buildPut(url, body);
    }


    private ab buildPatchWithQuery(String url, RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }

        if (!url.startsWith(HTTP_PREFIX)) {
            url = "http://www.pos-server.example/" + url;
        }

        r headers = params.toHeaders();
        url = url + "?" + params.toQueryString();

        return new RequestFactory().buildPatch(url, headers);
    }

    /**
     * Wraps http protocol concerns.
     */
    private class RequestFactory {

        ab buildPost(String url, ac body) {

            return new ab.a_2()
                    .a(buildHeaders())
                    .a(url)
                    .a(body)
                    .d();
        }

        ab buildGet(String url) {

            return new ab.a_2()
                    .a(buildHeaders())
                    .a(url)
                    .a()
                    .d();
        }

        ab buildPut(String url, ac body) {

            return new ab.a_2()
                    .a(buildHeaders())
                    .a(url)
                    .c(body)
                    .d();
        }


        ab buildPatch(String url, ac body) {

            return new ab.a_2()
                    .a(buildHeaders())
                    .a(url)
                    .b(body)
                    .d();
        }

        private t buildHeaders() {

            t.a_2 builder = new t.a_2();
            try {
                builder.a(ACCESS_TOKEN_KEY, tokenEncryptor.encodeParts(SharedPreferencesUtil.getString2(EwinApplication.getInstance(),
                        "access_token", "share_current_login_user_info")))
                        .a("clientType", CLIENT_TYPE)
                        .a("deviceType", "android")
                        .a("versionCode", String.valueOf(DeviceInfoReporter.getVersionCode()))
                        .a("deviceModel", android.os.Build.MODEL)
                        .a("deviceVersion", android.os.Build.VERSION.RELEASE)
                        .a("deviceBrand", android.os.Build.BRAND);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return builder.a();
        }
    }

    public static class RequestParams {

        private Map<String, String> params;

        public RequestParams() {
            params = new ConcurrentHashMap<>();
        }

        public RequestParams(Map<String, String> source) {
            params = new ConcurrentHashMap<>();
            for (Map.Entry<String, String> entry : source.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }

        r toHeaders() {
            r.a_2 builder = new r.a_2();
            for (String key : params.keySet()) {
                builder.a(key, params.get(key));
            }
            return builder.a();
        }

        private void put(String key, String value) {
            params.put(key, value);
        }

        public void add(String key, String value) {
            if (!StringUtils.isEmpty(value)) {
                put(key, value);
            }
        }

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
                urlParamsBuilder.setLength(urlParamsBuilder.length() - 1);
            }
            String params = urlParamsBuilder.toString();
            return params;
        }

        @Override
        public String toString() {
            return params.toString();
        }

    }

    public static abstract class Callback {

        public abstract void onSuccess(int statusCode, t headers, String response);

        public abstract void onFailure(int statusCode, t headers, Exception throwable, String response);

    }

    private static void recordTraffic(String url, long oldRx, long oldTx, long newRx, long newTx, int httpStatus) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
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
