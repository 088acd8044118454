package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.KVItem;

import java.util.ArrayList;
import java.util.List;

public class KVItemAdapter extends BaseListAdapter<KVItem> {
    private List<KVItem> items;
    private Context context;
    /**
     * Membership is checked with List.contains, so it depends on KVItem.equals rather than on
     * position. The selection is not cleared when the items are replaced.
     */
    private List<KVItem> selectedItems;

    public KVItemAdapter(Context context, List<KVItem> items) {
        super(items);
        this.context = context;
        this.items = items;
        this.selectedItems = new ArrayList<>();
    }

    public void setItems(List<KVItem> items) {
        // Updates both the base class list and the local field that getView indexes, so the two
        // stay on the same list.
        this.setDataList(items);
        this.items = items;
        notifyDataSetChanged();
    }

    public List<KVItem> getSelectedItems() {
        // Returns the live list, not a copy, so changes the caller makes to it alter the
        // highlighted cells.
        return selectedItems;
    }

    public void setSelectedItems(List<KVItem> items) {
        // A null argument is ignored and leaves the current selection as it was. Otherwise the
        // items are copied into the existing list, so the caller's list is not aliased.
        if (items != null) {
            selectedItems.clear();
            selectedItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void toggleSelection(KVItem item) {
        // Flips the item's state: a second call with an equal item removes it again.
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KVItemViewHolder viewHolder;
        KVItem item = items.get(position);
        if (convertView == null) {
            viewHolder = new KVItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_select_key_value_item, parent,false);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.topView = convertView.findViewById(R.id.top);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (KVItemViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setText(item.getName());
        // Both branches set the background and the text color, so a recycled cell never keeps the
        // highlight of the item it showed before.
        if (selectedItems != null && selectedItems.contains(item)) {
            viewHolder.topView.setBackgroundResource(R.drawable.btn_blue_radius_selector);
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.topView.setBackgroundResource(R.drawable.btn_white_thin_radius_normal);
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.content_text));
        }
        return convertView;
    }

    class KVItemViewHolder {
        TextView nameText;
        View topView;
    }

}
