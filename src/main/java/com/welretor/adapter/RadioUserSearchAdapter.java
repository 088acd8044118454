/*
 * Lists user search results, each shown with a blue-highlighted match range in the name, an avatar
 * and a radio button that reflects selection. Each row is resolved to a User through UserManager
 * by server id. A row with no matching user gets no radio button and a click that does nothing. A
 * tap never changes the selection here; it only reports onSelected or onDeselected to the
 * listener. The checked state shown changes only when setSelectedUsers is called again.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.SortModel;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.GlideUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class RadioUserSearchAdapter extends BaseAdapter {

    private Activity activity;

    private List<SortModel> models = new ArrayList<>();

    private List<User> selectedUsers = new ArrayList<>();

    private RadioUserSelectListener listener;

    /**
     * Stores the given list itself rather than a copy. Membership is tested with List.contains, so
     * User equality decides which rows appear checked.
     */
    public void setSelectedUsers(List<User> users) {
        this.selectedUsers = users;
        notifyDataSetChanged();
    }

    public RadioUserSearchAdapter(Activity activity, RadioUserSelectListener listener) {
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
     * Replaces the rows and redraws. The initial list is empty, so getCount returns 0 before the
     * first call.
     */
    public void setModels(List<SortModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SortModel model = models.get(position);
        final RadioUserViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new RadioUserViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_select_user_search_radio_button_item, parent, false);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.avatarView = (RoundImageView) convertView.findViewById(R.id.head_icon);
            viewHolder.tickButton = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RadioUserViewHolder) convertView.getTag();
        }

        SpannableString ss = new SpannableString(model.getName());
        // Colors characters from getStart up to but not including getEnd. For example, a start of
        // 0 and an end of 2 on a four-character name colors the first two characters.
        ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue)), model.getStart(), model.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.nameView.setText(ss);

        if (!StringUtils.isEmpty(model.getImage())) {
            // A non-empty image name is appended to the storage base URL. The default avatar is
            // shown while loading and on failure, and is set directly when there is no image name.
            GlideUtil.loadImageWithPlaceholder(activity, "https://image-storage.example/" + model.getImage(), viewHolder.avatarView, R.drawable.avatar_default, R.drawable.avatar_default);
        } else {
            viewHolder.avatarView.setImageResource(R.drawable.avatar_default);
        }
        // The server id passes through Long.valueOf to form the lookup key. A null result means
        // UserManager holds no user for that id.
        User user = UserManager.getInstance().findUser(Long.valueOf(model.getServerId()));
        if (user != null) {
            // Each branch sets both the radio state and a new click listener, so a recycled row
            // keeps neither from the user it showed before.
            viewHolder.tickButton.setVisibility(View.VISIBLE);
            // 用户列表中包含此用户
            if (selectedUsers.contains(user)) {
                viewHolder.tickButton.setChecked(true);
                // 从已选择中取消选中
                viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onDeselected(user);
                        }
                    }
                });
            } else {
                viewHolder.tickButton.setChecked(false);
                // 添加到已选择中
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
            viewHolder.tickButton.setVisibility(View.GONE);
            // This empty listener replaces any listener a recycled row had, so tapping an
            // unresolved row cannot report the previous row's user.
            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
        return convertView;
    }

    /**
     * Ignores a null observer, because Android's Observable throws on null.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    class RadioUserViewHolder {

        RelativeLayout rootLayout;
        TextView nameView;
        RoundImageView avatarView;
        RadioButton tickButton;

    }

    /**
     * Receives row taps. The adapter itself never adds users to or removes users from
     * selectedUsers.
     */
    public interface RadioUserSelectListener {

        void onSelected(User user);

        void onDeselected(User user);

    }

}
