/*
 * Holds string keys for the app's feature areas, plus a module and name pair that can be read and
 * written either directly or through the accessors.
 */
package com.welretor.bean;

/**
 * @desc 用于记录功能模块
 */
public class MenuModule {
    /**
     * Each key holds the same text as its field name; for example, ledger holds "ledger". The
     * fields are not final, so the value read is whatever was last assigned.
     */
    public static String trouble = "trouble";
    public static String detection = "detection";
    public static String keepWatch = "keepWatch";
    public static String inspectionEquipment = "inspectionEquipment";
    public static String inspectionLocation = "inspectionLocation";
    public static String check = "check";
    public static String ledger = "ledger";
    public static String attendance = "attendance";
    public static String material = "material";
    public static String meter = "meter";/*抄表*/
    public static String upkeep = "upkeep";/*保养*/

    /**
     * 如: 故障报修、巡检、保养、点检、点检台账、抄表、设备台账...
     * <p/>
     * Module参数,默认可以为null
     */
    public String module;

    public String name;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
