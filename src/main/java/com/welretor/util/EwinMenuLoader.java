/*
 * Builds menu entries from a bundled asset properties file and pads a menu list to a multiple of
 * four with blank entries. loadMenus turns each property value, split on commas, into one
 * EwinMenu. padMenus works on any such list and appends placeholders whose sort number is the
 * current size plus sixteen.
 */
package com.welretor.util;

import android.content.Context;

import com.welretor.dao.EwinMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class EwinMenuLoader {
    public static List<EwinMenu> loadMenus(Context context) {
        List<EwinMenu> menus = new ArrayList<EwinMenu>();

        Properties properties;
        try {
            properties = new Properties(); //定义属性配置

            // 将discovery_menu.properties内的属性加载到properties
            properties.load(context.getResources().getAssets().open("discovery_menu.properties"));
            // Keys come from a Set, so the returned list is in no particular order; each entry
            // keeps its own sortNo.
            Set<String> keys = properties.stringPropertyNames();
            for (String key : keys) {
                String value = (String) properties.get(key);

                // Each value needs at least seven comma-separated fields: intent, package, text,
                // permission code, image name, sort number, menu code. Fewer fields throw
                // ArrayIndexOutOfBoundsException, and non-numeric code fields throw
                // NumberFormatException; neither is caught here.
                String[] valueArr = value.split(",");
                String intent = valueArr[0];
                String packageName = valueArr[1];
                String text = valueArr[2];
                String permissionCode = valueArr[3];
                String imageName = valueArr[4];
                String sortNo = valueArr[5];
                String menuCode = valueArr[6];

                menus.add(new EwinMenu(Long.valueOf(menuCode), packageName, text, intent,
                        Integer.valueOf(permissionCode), Integer.valueOf(sortNo), imageName));
            }
        } catch (IOException e) {
            // If the asset cannot be opened or read, the method returns the empty list instead of
            // failing.
            e.printStackTrace();
        }

        return menus;
    }

    public static void padMenus(List<EwinMenu> menus) {
        int count = 4;
        // With 10 menus, remainder is 2 and padNum is 2, so the list grows to 12. A list whose
        // size is already a multiple of four, including an empty list, is left alone.
        int remainder = menus.size() % count;
        if (remainder != 0) {
            int padNum = count - remainder;

            for (int i = 0; i < padNum; i++) {
                EwinMenu pad = new EwinMenu();
                // The size is read before each add, so with 10 entries the two pads get 26 and 27.
                pad.setSortNo(menus.size() + (count * 4));
                menus.add(pad);
            }
        }
    }
}
