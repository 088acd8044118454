package com.welretor.util;

import android.content.Context;

import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.dao.PatrolLoop;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.manager.UserManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class KeepWatchRecordHelper {

    /**
     * 判断记录时间是否在所给时间范围内
     *
     * @param loopTimeMillis 巡更任务中的时间(以此时间生成字符串转为年月日)
     * @param time           打卡记录的时间
     */
    public static boolean isInTimeRange(String fromHm, String toHm, long loopTimeMillis, long time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(loopTimeMillis);

            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String fromYmdHm = DateUtils.formatDate("yyyy-MM-dd", calendar.getTime()) + " " + fromHm;
            String toYmdHm = DateUtils.formatDate("yyyy-MM-dd", calendar.getTime()) + " " + toHm;
            Date fromDate = formatter.parse(fromYmdHm);
            Date toDate = formatter.parse(toYmdHm);

            if (fromDate.equals(toDate) || toDate.before(fromDate)) {
                Calendar tomorrowCalendar = (Calendar) calendar.clone();
                tomorrowCalendar.add(Calendar.DAY_OF_YEAR, 1);

                toYmdHm = DateUtils.formatDate("yyyy-MM-dd", tomorrowCalendar.getTime()) + " " + toHm;
                toDate = formatter.parse(toYmdHm);
            }

            if (time >= fromDate.getTime() && time < toDate.getTime()) {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static PatrolLineLocation buildLocationFromRecord(PatrolLoop patrolLoop, Context context) {
        if (patrolLoop == null) {
            return null;
        }

        KeepWatchRecord record = KeepWatchService.getInstance().getRecordByTag(patrolLoop.getUniqueTag());
        if (record != null) {
            PatrolLineLocation result = new PatrolLineLocation();
            result.setLocationId(record.getLocationId());
            result.setLocationText(BuildingManager.getInstance().getLocationPath(record.getLocationId()));
            result.setStatus(record.getResultCode());
            result.setExecuteText(UserUtils.getUserName(UserManager.getInstance().findUser(record.getExecutorId()), context) + " " + DateUtils.formatShortTime(record.getExecuteTime().getTime()));

            return result;
        }

        return null;
    }
}
