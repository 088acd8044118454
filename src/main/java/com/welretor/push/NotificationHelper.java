package com.welretor.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.welretor.R;
import com.welretor.util.StringUtils;

import java.util.Map;

public class NotificationHelper {

    public static Notification buildNotification(String contentText, String title, Context context, Class targetActivity, Map<String, Object> varsMap) {
        Intent notificationIntent = new Intent(context, targetActivity);


        if (varsMap != null && varsMap.size() > 0) {
            for (String key : varsMap.keySet()) {
                if (varsMap.get(key) instanceof Long) {
                    notificationIntent.putExtra(key, (long) varsMap.get(key));
                } else if (varsMap.get(key) instanceof String) {
                    notificationIntent.putExtra(key, (String) varsMap.get(key));
                } else if (varsMap.get(key) instanceof Integer) {
                    notificationIntent.putExtra(key, (int) varsMap.get(key));
                } else if (varsMap.get(key) instanceof Boolean) {
                    notificationIntent.putExtra(key, (boolean) varsMap.get(key));
                }
            }
        }
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 每个 PendingIntent 使用随机请求码
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) StringUtils.randomNumber(5), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent delIntent = PendingIntent.getActivity(context, (int) StringUtils.randomNumber(5), new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
            .setFullScreenIntent(delIntent, false).setContentIntent(contentIntent).setContentTitle(title)

            .setContentText(contentText).setTicker(contentText).setVibrate(new long[]{0, 250, 200, 250})
            .setLights(0xff00ff00, 500, 100).setAutoCancel(true)
            .setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION))
            .build();

        return n;
    }
}
