package com.welretor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.setting.LoginActivity;
import com.welretor.dao.Organization;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.view.dialog.LoginStatusLostDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSessionHelper {

    public static void saveLoginUser(Context context, String responseData) throws JSONException {
        JSONObject responseJson = new JSONObject(responseData);

        User user = JSON.parseObject(responseData, User.class);
        EwinApplication.setUserUniqueId(user.getUniqueId());

        JSONObject orgJson = responseJson.getJSONObject("organization");
        Organization org = JSON.parseObject(responseJson.getJSONObject("organization").toString(), Organization.class);
        //手动获取楼栋、住户、楼层、房间的自定义名称
        JSONObject customShowName = orgJson.getJSONObject("customShowName");
        String buildingShowName = customShowName.getString("buildingShowName");
        String apartmentShowName = customShowName.getString("apartmentShowName");
        String floorShowName = customShowName.getString("floorShowName");
        String locationShowName = customShowName.getString("locationShowName");
        //设置自定义名称到cache
        ShowNameCache.setBuildingShowName(context, user.getUniqueId(), org.getOrganizationNo(), buildingShowName);
        ShowNameCache.setApartmentShowName(context, user.getUniqueId(), org.getOrganizationNo(), apartmentShowName);
        ShowNameCache.setFloorShowName(context, user.getUniqueId(), org.getOrganizationNo(), floorShowName);
        ShowNameCache.setLocationShowName(context, user.getUniqueId(), org.getOrganizationNo(), locationShowName);

        UserManager.getInstance().saveUser(user);

        SharedPreferencesUtil.putInt(context, "trouble_server", user.getIsTroubleServer(),
                "user_info");
        //模块
        try {
            String modules = orgJson.getString("modules");
            SharedPreferencesUtil.putString(context, "modules", modules, "user_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void showLogoutDialog(final Activity activity, String message) {
        SharedPreferencesUtil.putBoolean(activity, "login_state",
                false, "share_current_login_user_info");

        LoginStatusLostDialog dialog = new LoginStatusLostDialog(activity, R.style.listview_AlertDialog_style, new LoginStatusLostDialog.LoginStatusListener() {
            @Override
            public void onConfirm(Object orgItem) {
                EwinApplication.getInstance().logout();

                Intent intent = new Intent(activity, LoginActivity.class);
                PageNavigator.startActivitySlide(activity, intent);

            }

            @Override
            public void onCancel() {
            }
        });

        dialog.setContent(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
