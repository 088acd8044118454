/*
 * Shows a list of strings as rows with a radio button and checks the row whose text equals the one
 * selected string. setSelected stores the choice and redraws, and getView compares each row's text
 * with it.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;

import java.util.List;

public class UserSelectAdapter extends BaseAdapter {
    private List<String> items;
    private Context context;
    /**
     * Null means no row is checked; each row equal to it is checked, so duplicate names are all
     * checked.
     */
    private String selected;

    public UserSelectAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelected(String selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public String getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder viewHolder;
        // Inflates and caches the views only for a new row; recycled rows reuse the holder stored
        // in the tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_user_item, parent, false);
            viewHolder = new UserViewHolder();

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.tickView = (RadioButton) convertView.findViewById(R.id.tick);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserViewHolder) convertView.getTag();
        }

        String name = items.get(position);
        viewHolder.nameView.setText(name);

        // The radio button ignores touches, so its state changes only through setSelected.
        viewHolder.tickView.setClickable(false);
        if((null != selected) && name.equals(selected)) {
            viewHolder.tickView.setChecked(true);
        } else {
            viewHolder.tickView.setChecked(false);
        }

        return convertView;
    }

    class UserViewHolder {
        TextView nameView;
        RadioButton tickView;
    }
}
