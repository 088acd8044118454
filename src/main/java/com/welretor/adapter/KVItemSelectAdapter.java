/*
 * Backs a single-choice list of key-value items that shows each item's name and ticks the row
 * whose key equals the selected item's key. The item list goes both to the inherited setData and
 * to a field of its own, which getView reads. The two stay the same list as long as items change
 * only through the constructor or setItems.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.KVItem;

import java.util.List;

public class KVItemSelectAdapter extends BaseListAdapter<KVItem> {
    private Activity activity;

    private List<KVItem> items;

    private KVItem selectedItem;

    public KVItemSelectAdapter(Activity activity, List<KVItem> items) {
        // Hands the list to the inherited setData as well as keeping it in the field that getView
        // reads.
        setData(items);
        this.activity = activity;
        this.items = items;
    }

    public void setItems(List<KVItem> items) {
        setData(items);
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedItem(KVItem selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        KVItemHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_select_mission_cycle_item, viewGroup, false);
            holder = new KVItemHolder();
            holder.nameView = view.findViewById(R.id.name);
            holder.tickView = view.findViewById(R.id.tick);

            view.setTag(holder);
        }
        else {
            holder = (KVItemHolder) view.getTag();
        }

        KVItem item = items.get(i);
        holder.nameView.setText(item.getName());
        holder.tickView.setClickable(false);

        // Matches on key equality, so a selected item from another list instance still ticks the
        // row with the same key. A null selection ticks nothing.
        if (selectedItem != null && selectedItem.getKey().equals(item.getKey())) {
            holder.tickView.setChecked(true);
        }
        else {
            holder.tickView.setChecked(false);
        }

        return view;
    }

    class KVItemHolder {
        TextView nameView;

        RadioButton tickView;
    }
}
