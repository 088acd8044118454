/*
 * Lists locations from search results, each with a radio button that shows whether it is selected
 * and whether it can be chosen. getView reads three pieces of state: enabledLocations and
 * disabledLocations decide whether a row's button is enabled, and selectedLocation decides whether
 * it is checked. Each setter replaces its field and redraws, so a change shows at once. Rows reuse
 * recycled views through a holder stored as the view tag.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.LocationSearchModel;
import com.welretor.dao.Location;

import java.util.List;

/**
 * Rows come from locationSearchModels. enabledLocations and disabledLocations only switch each
 * row's radio button on or off.
 */
public class SelectLocationAdapter extends BaseListAdapter<Location> {
    private Context context;

    private List<LocationSearchModel> locationSearchModels;

    private Location selectedLocation;

    private List<Location> enabledLocations;

    private List<Location> disabledLocations;

    public SelectLocationAdapter(Context context, List<LocationSearchModel> locationSearchModels) {
        this.context = context;
        // Only the search models are set here. Enabled, disabled and selected locations start
        // null, so every row starts enabled and unchecked.
        this.locationSearchModels = locationSearchModels;
    }

    /**
     * 不可点击
     */
    public List<Location> getDisabledLocations() {
        return disabledLocations;
    }

    public void setDisabledLocations(List<Location> disabledLocations) {
        this.disabledLocations = disabledLocations;
        notifyDataSetChanged();
    }

    /**
     * 可点击
     */
    public List<Location> getEnabledLocations() {
        return enabledLocations;
    }

    public void setEnabledLocations(List<Location> enabledLocations) {
        this.enabledLocations = enabledLocations;
        notifyDataSetChanged();
    }

    public void setSelectedLocation(Location selectedLocation) {
        this.selectedLocation = selectedLocation;
        notifyDataSetChanged();
    }

    public void setLocationSearchModels(List<LocationSearchModel> locationSearchModels) {
        this.locationSearchModels = locationSearchModels;
        notifyDataSetChanged();
    }

    public Location getSelectedLocation() {
        return selectedLocation;
    }

    @Override
    public int getCount() {
        // The count follows the search models alone. enabledLocations and disabledLocations never
        // add or hide rows.
        return locationSearchModels.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the model itself, the same object getView shows for this position.
        return locationSearchModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SubscriptionLocationHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_select_subscription_location_item, viewGroup, false);
            holder = new SubscriptionLocationHolder();
            holder.backgroundView = view.findViewById(R.id.background);
            holder.nameView = view.findViewById(R.id.name);
            holder.tickView = view.findViewById(R.id.tick);

            view.setTag(holder);
        }
        else {
            holder = (SubscriptionLocationHolder) view.getTag();
        }
        // Each model is used directly as a Location, so LocationSearchModel must be assignable to
        // Location.
        Location l = locationSearchModels.get(i);
        holder.nameView.setText(l.getLocationName());

        // enabledLocations takes precedence when it is non-null. disabledLocations is consulted
        // only when enabledLocations is null.
        if (enabledLocations != null && enabledLocations.size() > 0) {
            //除了enabled之外的都不可点击
            if (!enabledLocations.contains(l)) {
                // contains uses equals, so whether a location is enabled depends on Location's
                // equality. The checked state below compares ids instead.
                holder.tickView.setEnabled(false);
            }
            else {
                holder.tickView.setEnabled(true);
            }
        }
        else if (enabledLocations != null && enabledLocations.size() == 0){
            // A non-null but empty enabledLocations disables every row, even if disabledLocations
            // is set.
            holder.tickView.setEnabled(false);
        }
        else if (disabledLocations != null && disabledLocations.size() > 0) {
            //disable的点不了
            if (disabledLocations.contains(l)) {
                // This branch is reached only when enabledLocations is null. A row is disabled
                // when disabledLocations contains it, by equals.
                holder.tickView.setEnabled(false);
            }
            else {
                holder.tickView.setEnabled(true);
            }
        }
        else {
            //不作限制
            holder.tickView.setEnabled(true);
        }

        // Checked state is independent of enabled state, so a disabled row can still show as
        // selected.
        if (selectedLocation != null && selectedLocation.getLocationId().longValue() == l.getLocationId().longValue()) {
            // Ids are compared as long values, so two different Location objects with the same id
            // both match. A null id on either side throws when it is unboxed.
            holder.tickView.setChecked(true);
        }
        else {
            // Set in both branches so a recycled row drops a tick from the location it showed
            // before.
            holder.tickView.setChecked(false);
        }

        return view;
    }

    class SubscriptionLocationHolder {
        TextView nameView;

        RadioButton tickView;

        View backgroundView;
    }
}
