/*
 * Backs a multi-choice list of locations, where each row is ticked when its location id appears in
 * a list of selected ids. The location list and the id list can both be replaced, and each setter
 * redraws the list. Row names come from BuildingManager by location id rather than from the
 * Location itself. getView reuses row views through a holder kept in the view tag.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Location;
import com.welretor.manager.BuildingManager;

import java.util.ArrayList;
import java.util.List;

public class ApartmentMultiSelectAdapter extends BaseAdapter {
    private Context context;

    private List<Location> locations;

    /**
     * Starts empty. getSelectedLocationIds returns this same list, so a caller that adds or
     * removes ids must call notifyDataSetChanged itself before the rows redraw.
     */
    private List<Long> selectedLocationIds;


    public ApartmentMultiSelectAdapter(Context context, List<Location> locations) {
        this.context = context;
        this.locations = locations;
        this.selectedLocationIds = new ArrayList<>();
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }

    public List<Long> getSelectedLocationIds() {
        return selectedLocationIds;
    }

    public void setSelectedLocationIds(List<Long> selectedLocationIds) {
        this.selectedLocationIds = selectedLocationIds;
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
        ApartmentMultiSelectHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_select_apartment_item, viewGroup, false);
            holder = new ApartmentMultiSelectHolder();
            holder.nameView = view.findViewById(R.id.name);
            holder.tickView = view.findViewById(R.id.tick);

            view.setTag(holder);
        }
        else {
            holder = (ApartmentMultiSelectHolder) view.getTag();
        }

        Location l = locations.get(i);
        // The shown name is looked up by id value in the BuildingManager singleton, not read from
        // the Location object.
        holder.nameView.setText(BuildingManager.getInstance().getLocationName(l.getLocationId().longValue()));
        // Makes the tick not clickable, so it does not take taps meant for the row.
        holder.tickView.setClickable(false);

        // contains compares the boxed Long ids with equals, so an id matches by value.
        if (selectedLocationIds.contains(l.getLocationId())) {
            holder.tickView.setChecked(true);
        }
        else {
            holder.tickView.setChecked(false);
        }

        return view;
    }

    class ApartmentMultiSelectHolder {
        TextView nameView;

        RadioButton tickView;
    }
}
