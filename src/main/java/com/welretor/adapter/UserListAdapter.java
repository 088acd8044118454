/*
 * Lists users as rows of avatar and display name, reusing each row's child views through a holder
 * kept in the view's tag.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.User;
import com.welretor.util.UserUtils;

import java.util.List;

public class UserListAdapter extends BaseListAdapter<User> {
    /**
     * Read by getView; the same list is also handed to the base class in the constructor.
     */
    private List<User> users;
    private Activity activity;

    public UserListAdapter(Activity activity, List<User> users) {
        super(users);
        this.activity = activity;
        this.users = users;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        User user = users.get(position);
        UserViewHolder userViewHolder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_at_user_item, viewGroup, false);
            userViewHolder = new UserViewHolder();
            userViewHolder.userIcon = (ImageView) view.findViewById(R.id.user_icon);
            userViewHolder.userName = (TextView) view.findViewById(R.id.user_name);
            view.setTag(userViewHolder);
        } else {
            userViewHolder = (UserViewHolder) view.getTag();
        }
        // Avatar loading and name formatting go through UserUtils, and both are set on every call
        // so a recycled row shows only the current user.
        UserUtils.loadAvatar(activity, userViewHolder.userIcon, user);
        userViewHolder.userName.setText(UserUtils.getUserName(user, activity));
        return view;
    }


    class UserViewHolder {
        TextView userName;
        ImageView userIcon;
    }
}
