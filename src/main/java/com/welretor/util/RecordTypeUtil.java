/*
 * Maps a numeric record type to its string key; 11, 12 and 13 all give "material", and any other
 * value, including 7 to 10, gives an empty string.
 */
package com.welretor.util;

public class RecordTypeUtil {

    public static String getRecordTypeName(int recordType) {
        switch (recordType) {
            case 1:
                return "inspection";
            case 2:
                return "detection";
            case 3:
                return "upkeep";
            case 4:
                return "repair";
            case 5:
                return "report_malfunction";
            case 6:
                return "keep_watch";
            case 18:
                return "check_record";
            case 11:
            case 12:
            case 13:
                return "material";
        }
        return "";
    }
}
