/*
 * Binds a map of string lists to list rows, each row showing one text cell per string in its list.
 * Rows are found by using the list position as the map key. The cell views are built once, when a
 * row view is first inflated, and later binds reuse them by index.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DbRowAdapter extends BaseListAdapter {

    private Context context;

    /**
     * Keyed by row position. getCount is the map size, so the keys read are the positions 0 to
     * size minus one.
     */
    private Map<Integer, List<String>> dataMap;

    public DbRowAdapter(Context context, Map<Integer, List<String>> dataMap) {
        this.context = context;
        this.dataMap = dataMap;
    }

    /**
     * Replaces the whole map and asks the list to rebind every visible row.
     */
    public void setData(Map<Integer, List<String>> dataMap) {
        this.dataMap = dataMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataMap.size();
    }

    @Override
    public Object getItem(int position) {
        return dataMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        final List<String> datas = dataMap.get(index);
        DbRowHolder holder = null;
        if (convertView == null) {
            holder = new DbRowHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_data, parent, false);
            holder.dataText = (TextView) convertView.findViewById(R.id.tv_data);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.lin_content);
            // When the view is created, one cell is inflated for each entry of the row being
            // bound, so that first row fixes the cell count. Later rows reuse these cells by index
            // i.
            for (String data : datas) {
                View contentView = LayoutInflater.from(context).inflate(R.layout.list_db_show_haad_item, parent, false);
                TextView dataText = (TextView) contentView.findViewById(R.id.tv_data);
                if (!StringUtils.isBlank(data)) {
                    dataText.setText(data);
                }
                holder.cellTexts.add(dataText);
                holder.contentLayout.addView(contentView);
            }
            convertView.setTag(holder);
        } else {
            holder = (DbRowHolder) convertView.getTag();
        }
        // Runs on both new and recycled views, so every cell ends up with this row's text.
        for (int i = 0; i < datas.size(); i++) {
            String data = datas.get(i);
            // Blank values clear the cell, so a recycled cell does not keep the text it showed for
            // an earlier row.
            if (!StringUtils.isBlank(data)) {
                holder.cellTexts.get(i).setText(data);
            } else {
                holder.cellTexts.get(i).setText("");
            }
        }
        return convertView;
    }

    class DbRowHolder {

        TextView dataText;

        LinearLayout contentLayout;

        /**
         * Cell TextViews in the order they were added, matching the index of each string in a
         * row's list.
         */
        List<TextView> cellTexts = new ArrayList<>();

    }

}
