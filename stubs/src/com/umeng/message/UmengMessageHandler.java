/*
 * Stand-in for the Umeng push SDK's message handler base (com.umeng.message), which no registry
 * serves. PushAgent hands every message to the handler the app sets; a custom message goes to
 * dealWithCustomMessage, any other to dealWithNotificationMessage, which by default shows the
 * title and text in the status bar.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    private static int notificationId = 1;

    public void dealWithCustomMessage(Context context, UMessage message) {
    }

    public void dealWithNotificationMessage(Context context, UMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.title)
                .setContentText(message.text)
                .setAutoCancel(true)
                .build();
        manager.notify(notificationId++, notification);
    }
}
