/*
 * Pairs a result object with the list of checked fault ids. Its static methods keep update times
 * in the "ewin_data" preferences file and the last JSON URL under the current account's company
 * key.
 */
package com.welretor.bean;

import com.welretor.EwinApplication;
import com.welretor.util.SharedPreferencesUtil;

import java.util.List;

/**
 * 设备故障信息
 */
public class EquipmentFaqInfo {
    private ZipResultInfo info;
    private List<Long> checkedFaqIds;

    public ZipResultInfo getInfo() {
        return info;
    }

    public void setInfo(ZipResultInfo info) {
        this.info = info;
    }

    public List<Long> getCheckedFaqIds() {
        return checkedFaqIds;
    }

    public void setCheckedFaqIds(List<Long> checkedFaqIds) {
        this.checkedFaqIds = checkedFaqIds;
    }

    public static long getEquipmentFaqJsonFileUpdateTime() {
        long t = SharedPreferencesUtil.getLong(EwinApplication.getInstance(),
                "equipment_faq_data_update_time",
                "ewin_data");
        return t;
    }

    public static void setEquipmentFaqJsonFileUpdateTime(long newTime) {
        SharedPreferencesUtil.putLong(EwinApplication.getInstance(), "equipment_faq_data_update_time", newTime, "ewin_data");
    }

    /**
     * Reads the same key and file as getEquipmentFaqJsonFileUpdateTime, so both getters return the
     * same value and either setter changes it.
     */
    public static long getEquipmentFaqDataByUserUpdateTime() {
        long t = SharedPreferencesUtil.getLong(EwinApplication.getInstance(),
                "equipment_faq_data_update_time",
                "ewin_data");
        return t;
    }

    public static void setEquipmentFaqDataByUserUpdateTime(long newTime) {
        SharedPreferencesUtil.putLong(EwinApplication.getInstance(), "equipment_faq_data_update_time", newTime, "ewin_data");
    }

    /**
     * The URL is stored under getAccountCompanyKey(), so the value read back depends on which
     * account is active when getLastJsonUrl runs.
     */
    public static void setLastJsonUrl(String url) {
        SharedPreferencesUtil.putString(EwinApplication.getInstance(), "last_equipment_faq_json_url", url, EwinApplication.getAccountCompanyKey());
    }

    public static String getLastJsonUrl() {
        return SharedPreferencesUtil.getString(EwinApplication.getInstance(), "last_equipment_faq_json_url", EwinApplication.getAccountCompanyKey());
    }
}
