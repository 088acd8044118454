/*
 * Backs a single-choice list of locations with no extra rows, one row per location at its own
 * index. The selection is one Location set through setSelectedLocation, and setLocations replaces
 * the list; both redraw. A row is ticked when its location id value equals the selected one. Row
 * views are reused through a holder kept in the view tag.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Building;
import com.welretor.dao.Location;

import java.util.List;

public class BuildingSelectAdapter extends BaseListAdapter<Building> {
    private Context context;

    private List<Location> locations;

    private Location selectedLocation;

    public BuildingSelectAdapter(Context context, List<Location> locations) {
        this.context = context;
        this.locations = locations;
    }

    public Location getSelectedLocation() {
        return selectedLocation;
    }

    public void setSelectedLocation(Location selectedLocation) {
        this.selectedLocation = selectedLocation;
        notifyDataSetChanged();
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int i) {
        return locations.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BuildingSelectHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_select_building_for_mission_item, viewGroup, false);
            holder = new BuildingSelectHolder();
            holder.nameView = view.findViewById(R.id.name);
            holder.tickView = view.findViewById(R.id.tick);

            view.setTag(holder);
        }
        else {
            holder = (BuildingSelectHolder) view.getTag();
        }
        Location location = locations.get(i);
        holder.nameView.setText(location.getLocationName());

        // Makes the tick not clickable, so it does not take taps meant for the row.
        holder.tickView.setClickable(false);
        // Compares id values rather than instances. A null selection leaves every row unticked.
        if (selectedLocation != null && selectedLocation.getLocationId().longValue() == location.getLocationId().longValue()) {
            holder.tickView.setChecked(true);
        }
        else {
            holder.tickView.setChecked(false);
        }
        return view;
    }

    class BuildingSelectHolder {
        TextView nameView;

        RadioButton tickView;
    }
}
