/*
 * Holds one EWIN_MENU row, plus display-only state, and turns its stored class name into a click
 * listener. menuId, name, enName, iconClass, sortNo, parentMenuId, menuURL and packageName are the
 * persisted columns. Menus sort by sortNo through compareTo, and getOnclickListener instantiates
 * the class named by packageName and menuURL and hands it the Activity.
 */
package com.welretor.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "EWIN_MENU".
 */
public class EwinMenu implements Serializable, Comparable<EwinMenu> {

    /**
     * A wrapper type, so null means no id has been assigned yet, which EwinMenuDao.hasKey tests.
     */
    private Long menuId;
    private String name;
    private String enName;
    private String iconClass;
    private Integer sortNo;
    private Integer parentMenuId;
    private String menuURL;
    private String packageName;

    /**
     * message, unread and tips have no columns in EwinMenuDao. They are not saved, and a freshly
     * loaded menu starts with null, 0 and false.
     */
    private String message;
    private int unread;
    private boolean tips;

    public EwinMenu() {
    }

    public EwinMenu(Long menuId) {
        this.menuId = menuId;
    }

    public EwinMenu(Long menuId, String name, String enName, String iconClass, Integer sortNo, Integer parentMenuId, String menuURL, String packageName) {
        this.menuId = menuId;
        this.name = name;
        this.enName = enName;
        this.iconClass = iconClass;
        this.sortNo = sortNo;
        this.parentMenuId = parentMenuId;
        this.menuURL = menuURL;
        this.packageName = packageName;
    }

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getIconClass() {
        return iconClass;
    }

    public void setIconClass(String iconClass) {
        this.iconClass = iconClass;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    public Integer getParentMenuId() {
        return parentMenuId;
    }

    public void setParentMenuId(Integer parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    public String getMenuURL() {
        return menuURL;
    }

    public void setMenuURL(String menuURL) {
        this.menuURL = menuURL;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean isTips() {
        return tips;
    }

    public void setTips(boolean tips) {
        this.tips = tips;
    }

    /** A menu shown under its name with the given icon. */
    public EwinMenu(String name, String iconClass) {
        // menuId stays null, so this menu counts as having no key for EwinMenuDao.hasKey.
        this.name = name;
        this.iconClass = iconClass;
    }

    /** A menu of the asset list: its listener class is packageName + "." + menuURL, and its text names both the label and the module. */
    public EwinMenu(Long menuId, String packageName, String name, String menuURL, Integer parentMenuId, Integer sortNo, String iconClass) {
        this.menuId = menuId;
        this.packageName = packageName;
        this.name = name;
        // enName is filled with the same value as name, not a separate translation.
        this.enName = name;
        this.menuURL = menuURL;
        this.parentMenuId = parentMenuId;
        this.sortNo = sortNo;
        this.iconClass = iconClass;
    }

    /** The menu's click listener, created from its class name, or null when it names none. */
    public android.view.View.OnClickListener getOnclickListener(android.app.Activity activity) {
        // A null or empty menuURL yields no listener.
        if (menuURL == null || menuURL.length() == 0)
            return null;
        // A menuURL containing a dot is taken as a full class name. Otherwise packageName, or the
        // default package when packageName is null, is prefixed. For example, packageName "a.b"
        // with menuURL "Scan" gives "a.b.Scan".
        String className = menuURL.indexOf('.') >= 0 ? menuURL : (packageName != null ? packageName : "com.welretor.menu") + "." + menuURL;
        try {
            // Instantiation needs an accessible no-argument constructor. Any failure, such as an
            // unknown class, is caught below and ends in a null return.
            Object listener = Class.forName(className).newInstance();
            // Only BaseOnClickListener subclasses are returned, after receiving the Activity; any
            // other class yields null.
            if (listener instanceof com.welretor.menu.BaseOnClickListener) {
                ((com.welretor.menu.BaseOnClickListener) listener).setActivity(activity);
                return (android.view.View.OnClickListener) listener;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int compareTo(EwinMenu other) {
        // A null sortNo counts as 0. So a menu with sortNo 5 compared with one having null returns
        // 1, and two null menus compare equal.
        int a = sortNo == null ? 0 : sortNo;
        int b = other.sortNo == null ? 0 : other.sortNo;
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
