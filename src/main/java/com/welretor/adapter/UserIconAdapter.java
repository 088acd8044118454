/*
 * Shows a strip of user avatars. Tapping a non-null user posts a SelectUserEvent of type
 * RemoveUser for that user on the default EventBus, leaving the response to its subscribers. A
 * null entry shows the default avatar and ignores taps. Every getView call inflates a fresh view,
 * so convertView is never reused and the holder set as tag is only stored, not read back.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welretor.R;
import com.welretor.dao.User;
import com.welretor.event.SelectUserEvent;
import com.welretor.util.UserUtils;
import com.welretor.view.RoundImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserIconAdapter extends BaseAdapter {

    private List<User> users;

    private Activity activity;

    public UserIconAdapter(Activity activity) {
        this.activity = activity;
        // Starts empty so the count is 0 until setUsers supplies a list; setUsers then uses the
        // given list without copying it.
        users = new ArrayList<>();

    }

    public void setUsers(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for every position regardless of convertView.
        UserIconViewHolder holder = new UserIconViewHolder();
        View view = LayoutInflater.from(activity).inflate(R.layout
                .list_search_user_icon_item, parent, false);
        holder.icon = (RoundImageView) view.findViewById(R.id.icon);
        view.setTag(holder);

        final User user = users.get(position);
        // Runs even for a null entry; in that case the default image set below is applied
        // afterwards.
        UserUtils.loadAvatar(activity, holder.icon, user);

        if (user != null) {
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new SelectUserEvent(SelectUserEvent.RemoveUser, user));
                }
            });
        } else {
            // The empty listener still gives the icon a click handler, but a tap on it does
            // nothing.
            holder.icon.setImageResource(R.drawable.avatar_default);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return view;
    }

    class UserIconViewHolder {

        RoundImageView icon;
    }

}
