/*
 * Lists traffic detail entries, and each row shows the upload and download values with a fixed KB
 * suffix plus the entry's type and URL. The adapter keeps its own reference to the item list;
 * addDetails grows that list in place, passes it to the superclass again and redraws. getView
 * inflates a row only when none is recycled and reuses the holder stored in the row's tag.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.TrafficDetail;

import java.util.List;

public class TrafficDetailAdapter extends BaseListAdapter<TrafficDetail> {

    private Context context;
    private List<TrafficDetail> items;
    private String unit = "KB";

    /**
     * No list-taking superclass constructor is called here: the list reaches the superclass
     * through setItems, and the same instance is kept in items.
     */
    public TrafficDetailAdapter(Context context, List<TrafficDetail> data) {
        super.setItems(data);
        this.context = context;
        this.items = data;
    }

    public void addDetails(List<TrafficDetail> details) {
        // The new entries are appended to the held list instance, so the list first given to the
        // constructor grows as well.
        items.addAll(details);
        super.setItems(items);
        this.notifyDataSetChanged();
    }

    class TrafficDetailHolder {
        TextView interfaceName;
        TextView wifiUpload;
        TextView wifiDownload;
        TextView type;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        TrafficDetailHolder holder = null;
        TrafficDetail item = items.get(i);
        if (convertView == null) {
            holder = new TrafficDetailHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_traffic_detail_item, viewGroup, false);

            holder.wifiUpload = (TextView) convertView.findViewById(R.id.wifi_upload);
            holder.wifiDownload = (TextView) convertView.findViewById(R.id.wifi_download);

            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.interfaceName = (TextView) convertView.findViewById(R.id.interface_name);

            convertView.setTag(holder);
        } else {
            holder = (TrafficDetailHolder) convertView.getTag();
        }

        // The values are shown as returned with the unit appended and no conversion, so a download
        // of 12 shows as 12KB.
        holder.wifiDownload.setText(item.getDown() + unit);
        holder.wifiUpload.setText(item.getUp() + unit);

        holder.type.setText(item.getType());
        holder.interfaceName.setText(item.getUrl());

        return convertView;
    }
}
