/*
 * Stores a chosen user list in SharedPreferences as comma-separated unique ids and rebuilds the
 * User list from those ids.
 */
package com.welretor.util;

import android.content.Context;

import com.welretor.dao.User;
import com.welretor.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class TroubleConfirmUserUtil {
    private static String CONFIRM_USER_KEY = "trouble_confirm_user_key";

    public static void saveConfirmUsers(Context context, List<User> users) {
        // A null or empty list leaves the stored value as it was instead of clearing it.
        if (users != null && users.size() > 0) {
            String ids = "";
            for (User user : users) {
                ids += user.getUniqueId() + ",";
            }
            SharedPreferencesUtil.putString(context, CONFIRM_USER_KEY, ids);
        }
    }

    public static List<User> loadConfirmUsers(Context context) {
        String ids = SharedPreferencesUtil.getString(context, CONFIRM_USER_KEY);
        List<User> users = new ArrayList<>();
        if (!StringUtils.isEmpty(ids)) {
            // Ids are written with a trailing comma; for example, users 5 and 9 give "5,9,", and
            // split drops the trailing empty piece to leave "5" and "9". Ids with no matching user
            // are skipped.
            String[] idArray = ids.split(",");
            for (String id : idArray) {
                User user = UserManager.getInstance().findUser(Long.parseLong(id));
                if (user != null) {
                    users.add(user);
                }
            }
        }
        return users;
    }
}
