/*
 * Each user and company pair has its own preference file named from both ids, and the four levels
 * are four string keys inside it. Setters store the name as given; getters return the stored name
 * unless it is blank, in which case they return the app's resource word for that level. Saving an
 * empty or blank name therefore brings back the default, and reads must use the same ids as the
 * writes, or the saved names are not found.
 */
package com.welretor.util;

import android.content.Context;

import com.welretor.R;

/**
 * The names an organization gives its building, apartment, floor and location levels (the login's
 * customShowName), kept per user and company. A level with no saved name shows the app's own word.
 */
public class ShowNameCache {
    private static final String KEY_BUILDING = "building_show_name";
    private static final String KEY_APARTMENT = "apartment_show_name";
    private static final String KEY_FLOOR = "floor_show_name";
    private static final String KEY_LOCATION = "location_show_name";

    private static String preferences(long userId, long companyCode) {
        // The user id comes first, then the company code, e.g. user 7 in company 3 uses the file
        // "show_name_7_3".
        return "show_name_" + userId + "_" + companyCode;
    }

    private static void put(Context context, long userId, long companyCode, String key, String name) {
        // No check on writing; a blank name is stored as given and replaced by the default only
        // when read.
        SharedPreferencesUtil.putString(context, key, name, preferences(userId, companyCode));
    }

    private static String get(Context context, long userId, long companyCode, String key, int defaultRes) {
        // A name made only of spaces counts as missing, while a stored name is returned unchanged.
        String name = SharedPreferencesUtil.getString(context, key, preferences(userId, companyCode));
        return StringUtils.isBlank(name) ? context.getString(defaultRes) : name;
    }

    public static void setBuildingShowName(Context context, long userId, long companyCode, String name) {
        put(context, userId, companyCode, KEY_BUILDING, name);
    }

    public static void setApartmentShowName(Context context, long userId, long companyCode, String name) {
        put(context, userId, companyCode, KEY_APARTMENT, name);
    }

    public static void setFloorShowName(Context context, long userId, long companyCode, String name) {
        put(context, userId, companyCode, KEY_FLOOR, name);
    }

    public static void setLocationShowName(Context context, long userId, long companyCode, String name) {
        put(context, userId, companyCode, KEY_LOCATION, name);
    }

    public static String getBuildingShowName(Context context, long userId, long companyCode) {
        return get(context, userId, companyCode, KEY_BUILDING, R.string.building);
    }

    public static String getApartmentShowName(Context context, long userId, long companyCode) {
        return get(context, userId, companyCode, KEY_APARTMENT, R.string.apartment);
    }

    public static String getFloorShowName(Context context, long userId, long companyCode) {
        return get(context, userId, companyCode, KEY_FLOOR, R.string.floor);
    }

    public static String getLocationShowName(Context context, long userId, long companyCode) {
        return get(context, userId, companyCode, KEY_LOCATION, R.string.location);
    }
}
