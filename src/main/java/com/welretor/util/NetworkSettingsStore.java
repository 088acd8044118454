/*
 * Stores the one value of Settings, whether uploads may use mobile data, in the preference file
 * network_settings, together with a flag that is set on the first save. loadSettings starts from a
 * new Settings and reads the stored value with that object's own value as the default, so before
 * any save the default of Settings decides. isSettingsSaved reads through the application
 * instance, while load and save use the context they are given.
 */
package com.welretor.util;

import android.content.Context;

import com.welretor.EwinApplication;

/**
 * Keeps the Settings in the app's preferences.
 */
public class NetworkSettingsStore {
    private static final String PREFERENCES = "network_settings";
    private static final String KEY_SAVED = "settings_saved";
    private static final String KEY_MOBILE_UPLOAD = "mobile_network_upload";

    /**
     * True once settings have been saved; before that loadSettings gives the defaults.
     */
    public static boolean isSettingsSaved() {
        return SharedPreferencesUtil.getBoolean(EwinApplication.getInstance(), KEY_SAVED, PREFERENCES);
    }

    public static Settings loadSettings(Context context) {
        Settings settings = new Settings();
        settings.setMobileNetworkUploadEnabled(SharedPreferencesUtil.getBoolean(context, KEY_MOBILE_UPLOAD, PREFERENCES,
                settings.isMobileNetworkUploadEnabled()));
        return settings;
    }

    public static void saveSettings(Context context, Settings settings) {
        // The value is written before the flag, so isSettingsSaved turns true only after a value
        // has been written.
        SharedPreferencesUtil.putBoolean(context, KEY_MOBILE_UPLOAD, settings.isMobileNetworkUploadEnabled(), PREFERENCES);
        SharedPreferencesUtil.putBoolean(context, KEY_SAVED, true, PREFERENCES);
    }
}
