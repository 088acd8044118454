package com.welretor.util;

/**
 * The user's network settings: whether offline records may be uploaded over a mobile network, or
 * only over Wi-Fi.
 */
public class Settings {
    /**
     * Starts as true: until settings are saved, uploads may use a mobile network as well as Wi-Fi.
     */
    private boolean mobileNetworkUploadEnabled = true;

    public boolean isMobileNetworkUploadEnabled() {
        return mobileNetworkUploadEnabled;
    }

    public void setMobileNetworkUploadEnabled(boolean enabled) {
        this.mobileNetworkUploadEnabled = enabled;
    }

    /**
     * True when uploads wait for Wi-Fi.
     */
    public boolean isWifiOnly() {
        return !mobileNetworkUploadEnabled;
    }
}
