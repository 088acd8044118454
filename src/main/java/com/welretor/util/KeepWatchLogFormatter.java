package com.welretor.util;

import com.welretor.EwinApplication;
import com.welretor.net.HttpClient;

import okhttp3.Headers;

public class KeepWatchLogFormatter {
    public static String buildRequestLog(String module, String path, HttpClient.RequestParams params, String randomTag) {
        StringBuilder builder = new StringBuilder();

        builder.append("[Request]");
        builder.append("[" + randomTag + "]");
        builder.append("[" + module + "]");
        builder.append("[" + path + "]");
        builder.append("[" + paramsToString(params) + "]");
        builder.append("[" + buildTimestampHeader() + "]");

        return builder.toString();
    }

    public static String buildRequestLogNoParams(String module, String path, String randomTag) {
        StringBuilder builder = new StringBuilder();

        builder.append("[Request]");
        builder.append("[" + randomTag + "]");
        builder.append("[" + module + "]");
        builder.append("[" + path + "]");
        builder.append("[]");
        builder.append("[" + buildTimestampHeader() + "]");

        return builder.toString();
    }

    public static String buildSuccessLog(String module, String path, Headers headers, HttpClient.RequestParams params, String respJson, String randomTag) {
        StringBuilder builder = new StringBuilder();

        builder.append("[Response][Success]");
        builder.append("[" + randomTag + "]");
        builder.append("[" + module + "]");
        builder.append("[" + path + "]");
        builder.append("[" + paramsToString(params) + "]");
        builder.append("[" + headersToString(headers) + "]");
        if (StringUtils.isBlank(respJson)) {
            builder.append("[],");
        } else {
            builder.append("[" + respJson + "]");
        }


        return builder.toString();
    }

    public static String buildSuccessLogNoParams(String module, String path, Headers headers, String respJson, String randomTag) {
        StringBuilder builder = new StringBuilder();

        builder.append("[Response][Success]");
        builder.append("[" + randomTag + "]");
        builder.append("[" + module + "]");
        builder.append("[" + path + "]");
        builder.append("[]");
        builder.append("[" + headersToString(headers) + "]");
        if (StringUtils.isBlank(respJson)) {
            builder.append("[],");
        } else {
            builder.append("[" + respJson + "]");
        }


        return builder.toString();
    }

    public static String buildFailureLog(String module, String path, Headers headers, String respJson, int statusCode, String randomTag) {
        StringBuilder builder = new StringBuilder();

        builder.append("[Response][Failed]");
        builder.append("[" + statusCode + "]");
        builder.append("[" + randomTag + "]");
        builder.append("[" + module + "]");
        builder.append("[" + path + "]");
        builder.append("[]");
        builder.append("[" + headersToString(headers) + "]");
        if (StringUtils.isBlank(respJson)) {
            builder.append("[],");
        } else {
            builder.append("[" + respJson + "]");
        }


        return builder.toString();
    }

    public static String buildFailureLogWithParams(String module, String path, Headers headers, HttpClient.RequestParams params, String respJson, int statusCode, String randomTag) {
        StringBuilder builder = new StringBuilder();

        builder.append("[Response][Failed]");
        builder.append("[" + statusCode + "]");
        builder.append("[" + randomTag + "]");
        builder.append("[" + module + "]");
        builder.append("[" + path + "]");
        builder.append("[" + paramsToString(params) + "]");
        builder.append("[" + headersToString(headers) + "]");
        if (StringUtils.isBlank(respJson)) {
            builder.append("[]");
        } else {
            builder.append("[" + respJson + "]");
        }


        return builder.toString();
    }

    public static String buildEquipmentRecordLog(String module, String action, String equipmentId, long missionId) {
        StringBuilder builder = new StringBuilder();

        builder.append("[Record]");
        builder.append("[Equipment]");
        builder.append("[" + module + "]");
        builder.append("[" + action + "]");
        builder.append("[" + equipmentId + "]");
        builder.append("[" + missionId + "]");

        return builder.toString();
    }

    public static String buildLocationRecordLog(String module, String action, long locationId, long missionId) {
        StringBuilder builder = new StringBuilder();

        builder.append("[Record]");
        builder.append("[Location]");
        builder.append("[" + module + "]");
        builder.append("[" + action + "]");
        builder.append("[" + locationId + "]");
        builder.append("[" + missionId + "]");

        return builder.toString();
    }

    public static String buildRunLog(String module, String path, String randomTag) {
        StringBuilder builder = new StringBuilder();

        builder.append("[Run]");
        builder.append("[" + module + "]");
        builder.append("[" + path + "]");
        builder.append("[" + randomTag + "]");

        return builder.toString();
    }


    public static String buildRunErrorLog(String module, String path, String randomTag, Exception ex) {
        StringBuilder builder = new StringBuilder();

        builder.append("[Run]");
        builder.append("[" + module + "]");
        builder.append("[" + path + "]");
        builder.append("[" + randomTag + "]");
        builder.append("["+ StringUtils.getStackTraceText(ex) +"]");

        return builder.toString();
    }

    private static String buildTimestampHeader() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");

        long timestamp = System.currentTimeMillis();
        long expire = timestamp + 10 * 60 * 1000;

        try {
            builder.append("timestamp:");
            builder.append(String.valueOf(timestamp));
            builder.append(",");
            builder.append("expire:");
            builder.append(String.valueOf(expire));
            builder.append(",");
            builder.append("requestId:");
            builder.append(String.valueOf(EwinApplication.getUserUniqueId()));
            builder.append(",");
            builder.append("clientType:");
            builder.append("app");
            builder.append(",");
            builder.append("deviceType:");
            builder.append("android");
            builder.append(",");
            builder.append("organizationNo:");
            builder.append(String.valueOf(EwinApplication.getCompanyCode()));
            builder.append(",");
            builder.append("versionCode:");
            builder.append(String.valueOf(VersionChecker.getVersionCode()));
            builder.append(",");


        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.append("]");

        return builder.toString();
    }


    private static String headersToString(Headers headers) {
        return "[" + headers.toString().replace("\n", " ") + "]";
    }

    private static String paramsToString(HttpClient.RequestParams params) {
        return "[" + params.toQueryString() + "]";
    }



}
