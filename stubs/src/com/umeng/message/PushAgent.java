/*
 * Stand-in for the Umeng push service client (com.umeng.message.PushAgent), which no registry
 * serves and which talks to a push server that cannot be had. Registration answers at once with a
 * device token made on this device and kept in its preferences; aliases are kept in memory. No
 * message arrives from outside: a test or the start command hands one to onMessage, which gives
 * it to the handler the app set, so the app's own push handling runs.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {

    private static final String PREFS = "push_agent_stand_in";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    private static PushAgent instance;

    private Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private boolean notificationOnForeground = true;
    private final Map<String, String> aliases = new HashMap<String, String>();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        } else if (context.getApplicationContext() != null) {
            // A host that starts the application anew (Robolectric, once a test) hands it in here.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void setNotificaitonOnForeground(boolean onForeground) {
        // Stored here but never read, so a notification shows even in the foreground; in the Umeng
        // SDK, false keeps notifications out of the status bar while the app is in front.
        notificationOnForeground = onForeground;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /**
     * Answers on a background thread, as a push service does, with this device's token.
     */
    public void register(final IUmengRegisterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(getRegistrationId());
                }
            }
        }).start();
    }

    public synchronized String getRegistrationId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
        }
        return token;
    }

    /**
     * Empty here; in the Umeng SDK this call records app launches for push statistics.
     */
    public void onAppStart() {
    }

    /**
     * Binds the alias of this type to the device; a later alias of the same type replaces it.
     */
    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        synchronized (aliases) {
            aliases.put(type, alias);
        }
        if (callback != null) {
            callback.onMessage(true, "alias added");
        }
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean removed;
        synchronized (aliases) {
            removed = alias != null && alias.equals(aliases.get(type));
            if (removed) {
                aliases.remove(type);
            }
        }
        if (callback != null) {
            callback.onMessage(removed, removed ? "alias removed" : "alias not set");
        }
    }

    /**
     * Delivers one message to the app's handler on the calling thread: a custom message to
     * dealWithCustomMessage, any other to dealWithNotificationMessage.
     */
    public void onMessage(UMessage message) {
        if (messageHandler == null || message == null) {
            return;
        }
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(message.display_type)) {
            messageHandler.dealWithCustomMessage(context, message);
        } else {
            messageHandler.dealWithNotificationMessage(context, message);
        }
    }

    /**
     * The same, for a message given as JSON text (see UMessage for its keys).
     */
    public void onMessage(String json) throws JSONException {
        onMessage(new UMessage(new JSONObject(json)));
    }
}
