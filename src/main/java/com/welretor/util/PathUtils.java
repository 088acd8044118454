package com.welretor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Object-store folders of uploaded files.
 */
public class PathUtils {

    /**
     * Today's sub folder, e.g. "2017/05/08/", so uploads are grouped by day.
     */
    public static String getSubFolder() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; the fixed
        // locale keeps the folder name apart from the device language.
        return new SimpleDateFormat("yyyy/MM/dd/", Locale.CHINA).format(new Date());
    }
}
