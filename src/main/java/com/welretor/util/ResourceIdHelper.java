package com.welretor.util;

import com.welretor.EwinApplication;

/**
 * Finds the app's resources by name, e.g. a menu's icon and title given by the server; 0 when no
 * resource has that name.
 */
public class ResourceIdHelper {

    public static int getStringId(String name) {
        return getId(name, "string");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    private static int getId(String name, String type) {
        // An empty name gives 0 without a lookup; getIdentifier also gives 0 for an unknown name,
        // so callers check for 0 either way.
        if (StringUtils.isEmpty(name)) {
            return 0;
        }
        EwinApplication app = EwinApplication.getInstance();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
