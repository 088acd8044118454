/*
 * Lists the locations of an inspection line as timeline rows. For each row it looks up the
 * Location entity by id through BuildingManager and shows the path returned by getLocationPath.
 * When no entity is found it shows the unknown-location string instead. Connector lines are shown
 * or hidden from the row's position, as in the record adapters but without a bottom view.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.InspectionLocation;
import com.welretor.dao.Location;
import com.welretor.manager.BuildingManager;

import java.util.ArrayList;
import java.util.List;

public class InspectionLineLocationAdapter extends BaseAdapter {

    private Context context;

    private List<InspectionLocation> locations;

    /**
     * The list must be non-null, since getCount reads its size directly.
     */
    public InspectionLineLocationAdapter(Context context, List<InspectionLocation> locations) {
        this.context = context;
        this.locations = locations;
    }

    /**
     * Starts empty so the adapter can be attached before data arrives.
     */
    public InspectionLineLocationAdapter(Context context) {
        this.context = context;
        this.locations = new ArrayList<>();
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
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LineLocationViewHolder viewHolder = new LineLocationViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_inspection_line_location_item, parent, false);
            viewHolder.locationView = (TextView) convertView.findViewById(R.id.location);
            viewHolder.line1 = convertView.findViewById(R.id.line1);
            viewHolder.line2 = convertView.findViewById(R.id.line2);
            viewHolder.circle = convertView.findViewById(R.id.circle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LineLocationViewHolder) convertView.getTag();
        }
        InspectionLocation location = locations.get(position);
        // Looked up on every getView call, so a redrawn row reflects BuildingManager's data at
        // that moment.
        Location locationEntity = BuildingManager.getInstance().getLocation(location.getLocationId());
        // With two locations, row 0 hides line1 and row 1 hides line2; a lone location hides both.
        if (locations.size() == 1) {
            viewHolder.line1.setVisibility(View.GONE);
            viewHolder.line2.setVisibility(View.GONE);
        } else if (position == 0) {
            viewHolder.line1.setVisibility(View.GONE);
            viewHolder.line2.setVisibility(View.VISIBLE);
        } else if (position == locations.size() - 1) {
            viewHolder.line1.setVisibility(View.VISIBLE);
            viewHolder.line2.setVisibility(View.GONE);
        } else {
            viewHolder.line1.setVisibility(View.VISIBLE);
            viewHolder.line2.setVisibility(View.VISIBLE);
        }
        if (locationEntity != null) {
            // The path is requested with the found entity's own id, and only after confirming the
            // entity exists.
            String locationText = BuildingManager.getInstance().getLocationPath(locationEntity.getLocationId());
            viewHolder.locationView.setText(locationText);
        } else {
            viewHolder.locationView.setText(R.string.unknown_location);
        }
        return convertView;
    }

    class LineLocationViewHolder {
        TextView textView;
        TextView locationView;
        View line1;
        View line2;
        View circle;
    }
}
