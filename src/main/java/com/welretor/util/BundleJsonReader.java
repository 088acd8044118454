package com.welretor.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values from the JSON text that a push notification leaves in its screen's extras under
 * "content".
 */
public class BundleJsonReader {

    /**
     * The number under key in the "content" JSON, or 0 when there is no such extra, key or number.
     */
    public static long readContentLong(String key, Bundle extras) {
        if (extras == null) {
            return 0;
        }
        String content = extras.getString("content");
        if (StringUtils.isBlank(content)) {
            return 0;
        }
        try {
            // optLong gives 0 for a missing key or non-numeric value; text that is not a JSON
            // object ends in the catch.
            return new JSONObject(content).optLong(key, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
