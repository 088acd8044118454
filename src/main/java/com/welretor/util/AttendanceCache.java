package com.welretor.util;

import android.util.JsonReader;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.callback.ActionListener;
import com.welretor.dao.Attendance;
import com.welretor.manager.AttendanceManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.AttendanceParser;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class AttendanceCache {

    /**
     * An empty body is reported as onFailed(404). A parse or save error is reported with the
     * original retCode. A successful result is saved through AttendanceManager before onSuccess
     * runs.
     */
    public static void queryAttendance(long attendanceId, final ActionListener listener) {
        String uri = String.format("api/mix/attendance/%1$d", attendanceId);
        String requestTag = "query AttendanceRecord,RandomTag:" + StringUtils.randomString(6);

        logger.debug(KeepWatchLogFormatter.buildRunLog(attendanceTag, uri, requestTag));
        HttpClient.getQuery(uri, null, new HttpClient.Callback() {

            @Override
            public void onSuccess(int retCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(attendanceTag, uri, headers, responseString, requestTag));

                try {
                    if(StringUtils.isEmpty(responseString)){
                        if(listener != null){
                            listener.onFailed(404, responseString);
                        }
                        return;
                    }
                    JsonReader reader = new JsonReader(new StringReader(responseString));
                    AttendanceParser parser = new AttendanceParser();
                    Attendance attendance = parser.parse(reader);
                    reader.close();
                    AttendanceManager.getInstance().saveAttendance(attendance);
                    if(listener != null){
                        listener.onSuccess(attendance);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    MobclickAgent.reportError(EwinApplication.getInstance(), ex);
                    Log.d(logTag, "query AttendanceRecord failed responseString,reason:" + ex.getMessage());

                    if(listener != null){
                        listener.onFailed(retCode, responseString);
                    }
                }
            }

            @Override
            public void onFailure(int retCode, okhttp3.Headers headers, Exception exception, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(attendanceTag, uri, headers, responseString, retCode, requestTag));

                if(listener != null){
                    if(retCode == 0){
                        listener.onStart();
                    }else {
                        listener.onFailed(retCode, responseString);
                    }
                }
            }
        });
    }

    /**
     * This is a process-wide HashMap keyed by attendance id, and it is not synchronized. A later
     * attendance with the same id replaces the earlier one.
     */
    public static void cacheAttendance(Attendance attendance) {
        if (attendance == null)
            return;
        attendanceMap.put(attendance.getId(), attendance);
    }

    public static boolean isCached(Attendance attendance) {
        if (attendance == null)
            return false;

        return attendanceMap.get(attendance.getId()) != null;
    }

    /**
     * Unlike the other cache methods, this does not check for null, so passing null throws.
     */
    public static void removeCachedAttendance(Attendance attendance) {
        attendanceMap.remove(attendance.getId());
    }

    private static String attendanceTag = "Attendance";
    private static String logTag = InspectionMissionApi.class.getSimpleName();
    private static Logger logger = Logger.getLogger(logTag);

    private static Map<Long, Attendance> attendanceMap = new HashMap<>();
}
