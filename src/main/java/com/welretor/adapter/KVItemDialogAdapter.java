/*
 * Shows key and value items as a single-choice list and ticks the row whose key equals the
 * selected item's key. The constructor gives the same list object to BaseListAdapter and to this
 * class's own field, and getView reads the field. The selection lives only in this adapter and is
 * read again on every getView.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.KVItem;

import java.util.List;

/**
 * Single-choice list of key and value items, matched by key.
 */
public class KVItemDialogAdapter extends BaseListAdapter<KVItem> {
    private Context context;
    private List<KVItem> items;
    private KVItem selectedItem;

    public KVItemDialogAdapter(List<KVItem> items, Context context) {
        super(items);
        this.context = context;
        this.items = items;
    }

    public KVItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(KVItem selectedItem) {
        // Does not redraw; callers must refresh the list to show the new tick.
        this.selectedItem = selectedItem;
    }

    class ViewHolder {
        TextView nameView;
        RadioButton tickButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_apartment_item, parent, false);
            vh = new ViewHolder();
            vh.nameView = (TextView) convertView.findViewById(R.id.name);
            vh.tickButton = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        KVItem item = items.get(position);
        vh.nameView.setText(item.getName());
        // Making the radio button non-clickable stops a tap from toggling it, so its state comes
        // only from the selectedItem comparison below.
        vh.tickButton.setClickable(false);
        // Keys are compared with equals, so a selected item with a null key throws here.
        if (selectedItem != null && selectedItem.getKey().equals(item.getKey())) {
            // The checked state is set in both branches on every bind, so a recycled row never
            // keeps a tick from the item it showed before.
            vh.tickButton.setChecked(true);
        } else {
            vh.tickButton.setChecked(false);
        }
        return convertView;
    }
}
