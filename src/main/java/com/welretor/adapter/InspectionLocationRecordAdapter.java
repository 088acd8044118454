/*
 * Shows inspection location records as timeline rows. Each row gets connector visibility from its
 * position, a location label, a status dot with execute time, and an uploading icon for post
 * status -1. Unlike the other list adapters here, locations is null until setLocations is called.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.InspectionLocation;
import com.welretor.util.StringUtils;

import java.util.List;

public class InspectionLocationRecordAdapter extends BaseListAdapter {

    /**
     * May be null; getCount then reports 0, so the list asks for no rows and getView does not run.
     */
    private List<InspectionLocation> locations;

    private Context context;

    public InspectionLocationRecordAdapter(Context context) {
        this.context = context;
    }

    public List<InspectionLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<InspectionLocation> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locations != null ? locations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return locations != null ? locations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is created on every call, but for a recycled row the one stored in its tag
        // is used instead.
        LocationRecordViewHolder viewHolder = new LocationRecordViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_inspection_location_record_item, parent, false);
            viewHolder.locationView = (TextView) convertView.findViewById(R.id.location);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
            viewHolder.line1 = convertView.findViewById(R.id.line1);
            viewHolder.line2 = convertView.findViewById(R.id.line2);
            viewHolder.circle = convertView.findViewById(R.id.circle);
            viewHolder.bottom = convertView.findViewById(R.id.bottom);
            viewHolder.uploadingView = (ImageView) convertView.findViewById(R.id.uploading);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LocationRecordViewHolder) convertView.getTag();
        }
        InspectionLocation location = locations.get(position);
        // Single row hides line1, line2 and bottom; row 0 of several hides line1; the last row
        // hides line2 and bottom. For four records, rows 1 and 2 show all three.
        if (locations.size() == 1) {
            viewHolder.line1.setVisibility(View.GONE);
            viewHolder.line2.setVisibility(View.GONE);
            viewHolder.bottom.setVisibility(View.GONE);
        } else if (position == 0) {
            viewHolder.line1.setVisibility(View.GONE);
            viewHolder.line2.setVisibility(View.VISIBLE);
            viewHolder.bottom.setVisibility(View.VISIBLE);
        } else if (position == locations.size() - 1) {
            viewHolder.line1.setVisibility(View.VISIBLE);
            viewHolder.line2.setVisibility(View.GONE);
            viewHolder.bottom.setVisibility(View.GONE);
        } else {
            viewHolder.line1.setVisibility(View.VISIBLE);
            viewHolder.line2.setVisibility(View.VISIBLE);
            viewHolder.bottom.setVisibility(View.VISIBLE);
        }

        // Empty or missing location text falls back to the unknown_location string.
        if (!StringUtils.isEmpty(location.getLocationText())) {
            viewHolder.locationView.setText(location.getLocationText());
        } else {
            viewHolder.locationView.setText(context.getString(R.string.unknown_location));
        }

        // Status 0 is green and 1 is red, each showing the execute text if present; other values
        // show gray with the un_inspection string.
        if (location.getStatus() == 0) {
            viewHolder.circle.setBackgroundResource(R.drawable.bg_circle_green);
            if (!StringUtils.isEmpty(location.getExecuteText())) {
                viewHolder.timeView.setText(location.getExecuteText());
            }
        } else if (location.getStatus() == 1) {
            viewHolder.circle.setBackgroundResource(R.drawable.bg_circle_red);
            if (!StringUtils.isEmpty(location.getExecuteText())) {
                viewHolder.timeView.setText(location.getExecuteText());
            }
        } else {
            viewHolder.timeView.setText(R.string.un_inspection);
            viewHolder.circle.setBackgroundResource(R.drawable.bg_circle_gray);
        }
        // Post status -1 shows the uploading icon; other values hide it.
        if (location.getPostStatus() == -1) {
            viewHolder.uploadingView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.uploadingView.setVisibility(View.GONE);
        }
        return convertView;
    }


    class LocationRecordViewHolder {
        TextView timeView;
        TextView locationView;
        View line1;
        View line2;
        View circle;
        View bottom;
        ImageView uploadingView;
    }
}
