package com.welretor.push;

import android.content.Context;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * The push handler the application gives to PushAgent. Data messages go to PushMessageDispatcher;
 * notifications go to NotificationPushHandler first, and only those it does not fully handle are
 * shown in the status bar.
 */
public class UmengMessageReceiver extends UmengMessageHandler {

    @Override
    public void dealWithCustomMessage(Context context, UMessage message) {
        // The custom payload goes on unparsed; the dispatcher works out its type.
        PushMessageDispatcher.onPushMessage(message.custom, context);
    }

    @Override
    public void dealWithNotificationMessage(Context context, UMessage message) {
        // false means the handler left the notification to the default display.
        if (!NotificationPushHandler.handleNotification(message, context)) {
            super.dealWithNotificationMessage(context, message);
        }
    }
}
