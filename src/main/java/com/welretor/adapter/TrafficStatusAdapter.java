/*
 * Lists traffic status per period, splitting each row into mobile and Wi-Fi columns of download,
 * upload and total. getView inflates a row only when none is recycled and caches its seven text
 * views in a holder stored in the row's tag. It fills each column by dividing the raw counts by
 * 1024 and appending a KB suffix.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.TrafficStatus;

import java.util.List;

public class TrafficStatusAdapter extends BaseListAdapter<TrafficStatus> {

    private Context context;
    private List<TrafficStatus> items;
    private String unit = "KB";

    public TrafficStatusAdapter(Context context, List<TrafficStatus> data) {
        // The list reaches the superclass through setItems rather than a constructor argument, and
        // getView reads the same instance through items.
        super.setItems(data);
        this.context = context;
        this.items = data;
    }

    class TrafficStatusHolder {
        TextView date;
        TextView wifiUpload;
        TextView wifiDownload;
        TextView gprsDownload;
        TextView gprsUpload;
        TextView wifi;
        TextView gprs;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        TrafficStatusHolder holder = null;
        TrafficStatus item = items.get(i);
        if (convertView == null) {
            holder = new TrafficStatusHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_traffic_status_item, viewGroup, false);

            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.gprsUpload = (TextView) convertView.findViewById(R.id.gprs_upload);
            holder.gprsDownload = (TextView) convertView.findViewById(R.id.gprs_download);
            holder.gprs = (TextView) convertView.findViewById(R.id.gprs);

            holder.wifiUpload = (TextView) convertView.findViewById(R.id.wifi_upload);
            holder.wifiDownload = (TextView) convertView.findViewById(R.id.wifi_download);
            holder.wifi = (TextView) convertView.findViewById(R.id.wifi);

            convertView.setTag(holder);
        } else {
            holder = (TrafficStatusHolder) convertView.getTag();
        }

        holder.date.setText(item.getTime());
        // Each figure is divided by 1024 before the KB suffix is added, so 5120 shows as 5
        // followed by the suffix when the counts are integers.
        holder.gprsDownload.setText(String.valueOf(item.getMobileDown() / 1024) + unit);
        holder.gprsUpload.setText(String.valueOf(item.getMobileUp() / 1024) + unit);
        // The total adds up and down before dividing. With integer counts, 1500 up and 1500 down
        // show 1 each but 2 as the total, which is not the sum of the two parts shown.
        holder.gprs.setText(String.valueOf((item.getMobileUp() + item.getMobileDown()) / 1024) + unit);

        holder.wifiDownload.setText(String.valueOf(item.getWifiDown() / 1024) + unit);
        holder.wifiUpload.setText(String.valueOf(item.getWifiUp() / 1024) + unit);
        holder.wifi.setText(String.valueOf((item.getWifiUp() + item.getWifiDown()) / 1024) + unit);

        return convertView;
    }
}
