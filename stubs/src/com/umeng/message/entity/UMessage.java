/*
 * Stand-in for the Umeng push SDK's message (com.umeng.message.entity.UMessage), which no
 * registry serves. A message is built from the JSON a test or the start command hands to
 * PushAgent.onMessage.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    /**
     * "notification" for a message shown in the status bar, "custom" for a data message.
     */
    public String display_type;
    public String title;
    public String text;
    /**
     * The payload of a custom message.
     */
    public String custom;
    public Map<String, String> extra = new HashMap<String, String>();

    /**
     * Keys: display_type, title, text, custom (text) and extra (an object of text values).
     */
    public UMessage(JSONObject json) throws JSONException {
        display_type = json.optString("display_type", DISPLAY_TYPE_NOTIFICATION);
        title = json.optString("title", null);
        text = json.optString("text", null);
        custom = json.optString("custom", null);
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, extras.getString(key));
            }
        }
    }
}
