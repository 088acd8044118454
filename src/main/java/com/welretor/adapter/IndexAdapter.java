/*
 * Lists one row per entry of a map of string lists, and each row shows only its own position
 * number; the lists themselves are never displayed.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretor.R;

import java.util.List;
import java.util.Map;

public class IndexAdapter extends BaseAdapter {

    private Context context;

    private Map<Integer, List<String>> dataMap;

    public IndexAdapter(Context context, Map<Integer, List<String>> dataMap) {
        this.context = context;
        this.dataMap = dataMap;
    }

    public void setData(Map<Integer, List<String>> dataMap) {
        this.dataMap = dataMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count follows the map size, even though the values are not shown.
        return dataMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Uses the position as the map key.
        return dataMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        IndexHolder holder = null;
        if (convertView == null) {
            holder = new IndexHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_left, parent, false);
            holder.leftText = (TextView) convertView.findViewById(R.id.tv_left);
            convertView.setTag(holder);
        } else {
            holder = (IndexHolder) convertView.getTag();
        }
        // Shows the position, not the data. It is turned into a string so setText does not treat
        // the int as a resource id.
        holder.leftText.setText(String.valueOf(index));
        return convertView;
    }

    class IndexHolder {

        TextView leftText;

    }

}
