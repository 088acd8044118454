/*
 * Binds a list of KVItem entries to rows inflated from list_select_date_item, with each row
 * showing only the item's name. Row views are reused through a holder kept in the view's tag.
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

public class DateListAdapter extends BaseListAdapter<KVItem> {

    private Context context;

    private List<KVItem> items;

    private KVItem defaultItem;

    /**
     * Keeps its own reference to the same list that is passed to the base class, and getView reads
     * rows from it by position.
     */
    public DateListAdapter(Context context, List<KVItem> items, KVItem defaultItem) {
        super(items);
        this.defaultItem = defaultItem;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_date_item, parent, false);
            viewHolder = new DateViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DateViewHolder) convertView.getTag();
        }
        KVItem item = items.get(position);
        viewHolder.nameView.setText(item.getName());
        return convertView;
    }

    /**
     * Caches the name TextView so that a recycled row does not need findViewById again.
     */
    class DateViewHolder {

        TextView nameView;

    }

}
