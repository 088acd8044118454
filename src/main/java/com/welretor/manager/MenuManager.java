/*
 * Filters the stored root menus by the module permissions cached in shared preferences as JSON,
 * and saves menu lists through the menu repository. filterMenus calls loadModuleMap, which turns
 * the cached list into a map from module key to name; the filter checks only whether a key maps to
 * a non-null value. Menus are saved either by replacing or by insert-or-replace.
 */
package com.welretor.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.welretor.bean.MenuModule;
import com.welretor.dao.EwinMenu;
import com.welretor.repository.MenuRepository;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuManager {
    /**
     * Created on the first getInstance call; the repository is fetched once in the constructor.
     */
    private static MenuManager instance;

    private MenuRepository dao;

    private MenuManager() {
        this.dao = RepositoryHolder.getMenuRepository();
    }

    public static MenuManager getInstance() {
        if (instance == null) {
            instance = new MenuManager();
        }
        return instance;
    }

    /**
     * 根据用户权限过滤首页上的模块
     *
     * @param context
     * @return
     */
    public List<EwinMenu> filterMenus(Context context) {
        List<EwinMenu> menus = dao.getRootMenus();
        Map<String, String> modules = loadModuleMap(context);

        //如果没有正常接收到权限信息,还是全部展示
        if (modules == null || modules.size() == 0) {
            return menus;
        } else {  //根据权限过滤不具备权限的模块
            // Removals go to the copy while the loop walks the original list, so removing entries
            // does not disturb the iteration.
            List<EwinMenu> newMenus = new ArrayList<>(menus);
            Collections.copy(newMenus, menus);

            // Each known English menu name is checked against one module key. The exception is
            // inspection, which stays if either the equipment or the location inspection key is
            // present. A menu whose English name matches none of the listed names is always kept.
            for (EwinMenu menu : menus) {
                if (menu.getEnName().equals("keep_watch")) {
                    //如果没有该模块权限
                    if (modules.get(MenuModule.keepWatch) == null) {
                        newMenus.remove(menu);
                    }
                } else if (menu.getEnName().equals("inspection")) {
                    //如果联动属性都没有，则去除该模块
                    if (modules.get(MenuModule.inspectionEquipment) == null && modules.get(MenuModule.inspectionLocation) == null) {
                        newMenus.remove(menu);
                    }
                } else if (menu.getEnName().equals("detection")) {
                    if (modules.get(MenuModule.detection) == null) {
                        newMenus.remove(menu);
                    }
                } else if (menu.getEnName().equals("upkeep")) {
                    if (modules.get(MenuModule.upkeep) == null) {
                        newMenus.remove(menu);
                    }
                } else if (menu.getEnName().equals("meter")) {
                    if (modules.get(MenuModule.meter) == null) {
                        newMenus.remove(menu);
                    }
                } else if (menu.getEnName().equals("material")) {
                    if (modules.get(MenuModule.material) == null) {
                        newMenus.remove(menu);
                    }
                } else if (menu.getEnName().equals("equipment_ledger")) {
                    if (modules.get(MenuModule.ledger) == null) {
                        newMenus.remove(menu);
                    }
                } else if (menu.getEnName().equals("repair")) {
                    if (modules.get(MenuModule.trouble) == null) {
                        newMenus.remove(menu);
                    }
                } else if (menu.getEnName().equals("check_record")) {
                    if (modules.get(MenuModule.check) == null) {
                        newMenus.remove(menu);
                    }
                } else if (menu.getEnName().equals("attendance")) {
                    if (modules.get(MenuModule.attendance) == null) {
                        newMenus.remove(menu);
                    }
                }
            }

            return newMenus;
        }
    }

    private Map<String, String> loadModuleMap(Context context) {
        Map<String, String> modules = new HashMap<>();
        // Reads the string stored under "modules" with "user_info". Missing or empty JSON gives an
        // empty map, which filterMenus treats as no filtering.
        String json = SharedPreferencesUtil.getString(context, "modules", "user_info");
        if (StringUtils.isEmpty(json)) {
            return modules;
        }

        List<MenuModule> menuModules = JSON.parseArray(json, MenuModule.class);
        if (menuModules != null && menuModules.size() > 0) {
            for (MenuModule module : menuModules) {
                // Keys are module.module and values module.name; a module listed twice keeps the
                // last name.
                modules.put(module.module, module.name);
            }
        }

        return modules;
    }

    public List<EwinMenu> loadMenus(String enName) {
        return dao.getMenusByEnName(enName);
    }

    /**
     * Null or empty lists return without touching stored menus. saveMenus calls replaceMenus,
     * while updateMenus calls insertOrReplaceMenus.
     */
    public void saveMenus(List<EwinMenu> menus) {
        if (menus == null || menus.size() <= 0) return;

        dao.replaceMenus(menus);
    }

    /**
     * 更新菜单数据,不存在则新增,存在则更新
     *
     * @param menus 新的菜单数据
     */
    public void updateMenus(List<EwinMenu> menus) {
        if (menus == null || menus.size() <= 0) return;

        dao.insertOrReplaceMenus(menus);
    }
}
