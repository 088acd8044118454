/*
 * Lists user search results as rows with a highlighted name, an avatar and a check icon that shows
 * whether the user is in the selected list. Each row is resolved to a User by server id through
 * UserManager. Tapping a resolved row reports onSelected or onDeselected to the listener without
 * changing anything here. The icon changes only after the caller passes a new list to
 * setSelectedUsers. Unresolved rows hide the icon and ignore taps.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.SortModel;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.UserUtils;
import com.welretor.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class UserSearchAdapter extends BaseAdapter {

    private Activity activity;

    private List<SortModel> models = new ArrayList<>();

    private List<User> selectedUsers = new ArrayList<>();

    private UserSelectListener listener;

    /**
     * Keeps the given list itself, not a copy, and redraws. Checked rows are those whose User the
     * list contains, by equals.
     */
    public void setSelectedUsers(List<User> users) {
        this.selectedUsers = users;
        notifyDataSetChanged();
    }

    public UserSearchAdapter(Activity activity, UserSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the rows and redraws. Before the first call the list is empty, so getCount returns
     * 0.
     */
    public void setModels(List<SortModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SortModel model = models.get(position);
        final UserViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new UserViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_select_user_search_item, parent, false);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl);
            viewHolder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.chock_rl);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.avatarView = (RoundImageView) convertView.findViewById(R.id.head_icon);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.chock);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserViewHolder) convertView.getTag();
        }
        SpannableString ss = new SpannableString(model.getName());
        // Highlights characters from getStart up to but not including getEnd in blue. For example,
        // a start of 1 and an end of 3 colors the second and third characters.
        ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue)), model.getStart(), model.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.nameView.setText(ss);
        // 加载人员图标
        User user = UserManager.getInstance().findUser(Long.valueOf(model.getServerId()));
        // Runs before the null check, so the avatar is set with whatever the lookup returned,
        // including null.
        UserUtils.loadAvatar(activity, viewHolder.avatarView, user);
        if (user != null) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            // Each branch sets both the icon drawable and a new click listener, so a recycled row
            // shows and acts on this row's user only.
            if (selectedUsers.contains(user)) {
                viewHolder.checkIcon.setBackgroundResource(R.drawable.checkbox_select);
                viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onDeselected(user);
                        }
                    }
                });
            } else {
                viewHolder.checkIcon.setBackgroundResource(R.drawable.checkbox_unselect);
                viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onSelected(user);
                        }
                    }
                });
            }
        } else {
            viewHolder.checkIcon.setVisibility(View.GONE);
            // This no-op listener replaces any listener left on a recycled row, so an unresolved
            // row does not act on an earlier user.
            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
        return convertView;
    }

    /**
     * Skips null observers, which Android's Observable would reject with an exception.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    class UserViewHolder {

        RelativeLayout rootLayout;
        RelativeLayout checkLayout;
        TextView nameView;
        RoundImageView avatarView;
        ImageView checkIcon;

    }

    /**
     * Receives taps from resolved rows. Applying the change and passing the new list back through
     * setSelectedUsers is left to the implementer.
     */
    public interface UserSelectListener {

        void onSelected(User user);

        void onDeselected(User user);

    }

}
