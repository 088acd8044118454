/*
 * Shows KVItem entries as grid cells from grid_select_key_value_item and marks at most one of them
 * as selected. setSelectedItem records the choice and asks the grid to redraw. getView then
 * compares each cell's item with that choice using equals, and paints a match blue with white text
 * and every other cell white with the normal content text color.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.KVItem;

import java.util.List;

/**
 * 键值选择网格适配器
 */
public class KeyValueGridAdapter extends BaseListAdapter<KVItem> {

    private Context context;

    private List<KVItem> items;

    private KVItem selectedItem;

    public KeyValueGridAdapter(Context context, List<KVItem> items) {
        super(items);
        this.context = context;
        this.items = items;
    }

    /**
     * Redraws only when the selection changes. Passing null always clears the selection and
     * refreshes. Passing an item equal to the current one does nothing.
     */
    public void setSelectedItem(KVItem item) {
        if (item == null) {
            selectedItem = null;
            notifyDataSetChanged();
        } else if (selectedItem == null || !selectedItem.equals(item)) {
            selectedItem = item;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KVItem item = items.get(position);
        KeyValueViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new KeyValueViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_select_key_value_item, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.topView = convertView.findViewById(R.id.top);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (KeyValueViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(item.getName());
        // Both branches set the background and the text color, so a recycled cell that was
        // highlighted for another item is reset.
        if (selectedItem != null && selectedItem.equals(item)) {
            viewHolder.topView.setBackgroundResource(R.drawable.btn_blue_radius_selector);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.topView.setBackgroundResource(R.drawable.btn_white_thin_radius_normal);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.content_text));
        }
        return convertView;
    }

    class KeyValueViewHolder {

        TextView nameView;
        View topView;

    }

}
