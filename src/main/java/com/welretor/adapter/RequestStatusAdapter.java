/*
 * Fills grid cells from the list given to the base adapter, one cell per item, each showing a
 * status code and its count. A status of -1 marks a cell whose fields are hidden.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.RequestStatus;

import java.util.List;

public class RequestStatusAdapter extends BaseListAdapter<RequestStatus> {

    private Context context;

    private List<RequestStatus> items;

    public RequestStatusAdapter(Context context, List<RequestStatus> items) {
        super(items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read through the base adapter's getItem, which serves the list passed to super.
        RequestStatus item = (RequestStatus) getItem(position);
        StatusViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_request_status_item, parent, false);
            holder = new StatusViewHolder();
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (StatusViewHolder) convertView.getTag();
        }
        // A status of -1 hides both fields. Any other status makes them visible again, so a
        // recycled hidden cell shows its fields when reused for a normal status.
        if (item.getStatus() == -1) {
            holder.status.setVisibility(View.GONE);
            holder.count.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
            holder.count.setVisibility(View.VISIBLE);
            // String.valueOf is needed because TextView.setText(int) treats an int as a string
            // resource id. For example, status 2 and count 5 show as "2" and "5".
            holder.status.setText(String.valueOf(item.getStatus()));
            holder.count.setText(String.valueOf(item.getCount()));
        }
        return convertView;
    }

    class StatusViewHolder {

        /**
         * Filled by the status code, while the count field below holds the number for that status.
         */
        TextView status;

        TextView count;
    }
}
