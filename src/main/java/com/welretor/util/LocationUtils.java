package com.welretor.util;

import com.amap.api.location.AMapLocation;

/**
 * Reads a location fix for the records.
 */
public class LocationUtils {

    /**
     * The fix's address, or, when the service gave none, its province, city, district, street and
     * number joined.
     */
    public static String getAddress(AMapLocation location) {
        if (!StringUtils.isBlank(location.getAddress())) {
            return location.getAddress();
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{location.getProvince(), location.getCity(), location.getDistrict(),
                location.getStreet(), location.getStreetNum()}) {
            // A part already contained in the text is skipped, so a city equal to its province,
            // for example 北京市 and 北京市, appears once.
            if (!StringUtils.isBlank(part) && sb.indexOf(part) < 0) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * {longitude, latitude} of the fix.
     */
    public static double[] getCoordinates(AMapLocation location) {
        // Longitude comes first, the reverse of the usual latitude-then-longitude order.
        return new double[]{location.getLongitude(), location.getLatitude()};
    }
}
