package com.welretor.config;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the app's files on external storage. Every getter creates its folder when missing and
 * returns the path with a trailing separator, so a file name can be appended directly.
 */
public class StoragePaths {
    /**
     * Read once when the class loads and not final; every getter builds on whatever value this
     * holds when it is called.
     */
    public static String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static String getAppDirectory() {
        return ensure(externalStorageDir + File.separator + "ewin" + File.separator);
    }

    /**
     * Unpacked building and equipment JSON files.
     */
    public static String getDataDirectory() {
        return ensure(getAppDirectory() + "data" + File.separator);
    }

    /**
     * Downloaded base-data zip files.
     */
    public static String getZipDirectory() {
        return ensure(getAppDirectory() + "zip" + File.separator);
    }

    public static String getRuleDirectory() {
        return ensure(getAppDirectory() + "rule" + File.separator);
    }

    public static String getEquipmentFaqDirectory() {
        return ensure(getAppDirectory() + "equipment_faq" + File.separator);
    }

    public static String getAvatarDirectory() {
        return ensure(getAppDirectory() + "avatar" + File.separator);
    }

    /**
     * Compressed pictures and previews made before upload.
     */
    public static String getThumbnailDirectory() {
        return ensure(getAppDirectory() + "thumbnail" + File.separator);
    }

    public static String getAttachmentDirectory() {
        return ensure(getAppDirectory() + "attachment" + File.separator);
    }

    /**
     * Returns the path whether or not mkdirs succeeds, since its result is not checked; a failed
     * create shows up only when a caller writes into the folder.
     */
    private static String ensure(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
