package com.welretor.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.welretor.R;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class UserUtils {

    /**
     * Joins the non-empty user names with commas, e.g. names "Li" and "Wang" give "Li,Wang". A
     * null or empty list, or one where every name is empty, yields the un_assign string instead.
     */
    public static String getUserNames(List<User> users, Context context) {
        StringBuilder userNames = new StringBuilder();
        if (users != null && users.size() > 0) {
            for (User user : users) {
                if (!StringUtils.isEmpty(user.getUserName())) {
                    userNames.append(user.getUserName());
                    userNames.append(",");
                }
            }
            // 清除最后一个逗号
            if (userNames.length() > 1)
                userNames.setLength(userNames.length() - 1);
        }

        // This check runs whether or not the list was null, so every path that collected no name
        // falls back to the same placeholder.
        if (StringUtils.isEmpty(userNames.toString())) {
            userNames.append(context.getString(R.string.un_assign));
        }

        return userNames.toString();
    }

    public static String getUserNameById(long id, Context context) {
        return getUserName(UserManager.getInstance().findUser(id), context);
    }

    /**
     * Unlike getUserNames this has no null check: a null list throws. Ids are joined with commas,
     * e.g. ids 3 and 7 give "3,7", and an empty list gives "".
     */
    public static String joinUserIds(List<User> users) {
        StringBuilder result = new StringBuilder();
        for (User u : users) {
            result.append(u.getUniqueId());
            result.append(",");
        }
        // Removes the trailing comma. The guard keeps an empty builder from getting a length of
        // -1.
        if (result.length() > 0)
            result.setLength(result.length() - 1);
        return result.toString();
    }

    public static String getUserName(User user, Context context) {
        if(user == null || StringUtils.isEmpty(user.getUserName()))
            return context.getString(R.string.unknown_user);
        return user.getUserName();
    }

    /**
     * workType 1 means the ids are split on ';', any other value means ','. An empty input returns
     * the none string, while input holding only separators returns "". An id that is not a number
     * throws NumberFormatException out of this method.
     */
    public static String getUserNamesFromIds(String userIds, int workType, Context context){
        if (StringUtils.isEmpty(userIds)){
            return context.getString(R.string.none);
        }
        StringBuilder userNames = new StringBuilder();
        if (!StringUtils.isEmpty(userIds)) {
            String[] uIds = null;
            if (workType == 1) {
                uIds = userIds.split(";");
            } else {
                uIds = userIds.split(",");
            }
            for (String userId : uIds) {
                if (StringUtils.isEmpty(userId))
                    continue;

                // Each id goes through getUserName, so an id with no matching user still adds the
                // unknown_user text and keeps its place in the list.
                userNames.append(getUserNameById(Long.parseLong(userId), context));
                userNames.append(",");
            }

            // 清除逗号
            if (userNames.length() > 1)
                userNames.setLength(userNames.length() - 1);
        }
        if (StringUtils.isEmpty(userNames.toString())) {
            return "";
        }
        return userNames.toString();
    }

    /**
     * Uses the same separator rule as getUserNamesFromIds. Users that cannot be found are dropped.
     * A bad id stops the loop and is only printed, so the users found before it are still
     * returned, e.g. "1,x,2" gives at most the user with id 1.
     */
    public static List<User> parseUsers(String userIds, int workType) {
        List<User> users = new ArrayList<>();
        if (StringUtils.isEmpty(userIds)) {
            return users;
        }

        if (!StringUtils.isEmpty(userIds)) {
            String[] uIds = null;
            if (workType == 1) {
                uIds = userIds.split(";");
            } else {
                uIds = userIds.split(",");
            }
            try {
                for (String userId : uIds) {
                    User user = UserManager.getInstance().findUser(Long.parseLong(userId));
                    if (user != null) {
                        users.add(user);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return users;
    }

    public static void loadAvatar(Activity activity, ImageView ivAvatar, User user) {
        String avatarPath = null;
        if (user != null && !StringUtils.isEmpty(user.getHeadIcon())) {
            avatarPath = "https://avatar-storage.example/" + user.getHeadIcon();
        }

        // Any user without a head icon, or a null user, gets the default avatar. Glide also shows
        // that default while loading and when loading fails.
        if (!StringUtils.isEmpty(avatarPath)) {
            GlideUtil.loadImageWithPlaceholder(activity, avatarPath, ivAvatar, R.drawable.avatar_default, R.drawable.avatar_default);
        } else {
            ivAvatar.setImageResource(R.drawable.avatar_default);
        }
    }
}
