/*
 * Backs a single-choice list of locations that has an extra leading "no condition" row, so each
 * location shows one row below its own index. The caller sets the selection through
 * setSelectedLocation, which redraws the list. A null selection means the leading row is ticked.
 * getView reuses row views through a holder kept in the view tag, and ticks the row whose location
 * id matches the selection.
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

import java.util.List;

public class ApartmentFilterAdapter extends BaseAdapter {
    private Context context;

    private List<Location> locations;

    /**
     * 选中的房间号
     */
    private Location selectedLocation;

    public ApartmentFilterAdapter(Context context, List<Location> locations) {
        this.context = context;
        this.locations = locations;
    }

    public void setSelectedLocation(Location selectedLocation) {
        this.selectedLocation = selectedLocation;
        notifyDataSetChanged();
    }

    public Location getSelectedLocation() {
        return selectedLocation;
    }

    @Override
    public int getCount() {
        // The extra row is the leading "no condition" entry, so three locations give four rows.
        return locations.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // getItem applies the same one-row offset that getView uses. Row 0 ("no condition")
        // has no location and returns null.
        return i == 0 ? null : locations.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ApartmentFilterHolder holder;
        // Inflates the layout and looks up the two child views only when no recycled view is
        // given. A recycled view already carries its holder in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_select_apartment_for_manage_item, viewGroup, false);
            holder = new ApartmentFilterHolder();
            holder.nameView = view.findViewById(R.id.name);
            holder.tickView = view.findViewById(R.id.tick);

            view.setTag(holder);
        }
        else {
            holder = (ApartmentFilterHolder) view.getTag();
        }

        // 第一行为“不限”
        if (i == 0) {
            holder.nameView.setText(context.getString(R.string.no_condition));
            // Row 0 is ticked only while no location is selected. Both branches set the state
            // because a recycled view may still carry an old tick.
            if (selectedLocation != null) {
                holder.tickView.setChecked(false);
            }
            else {
                holder.tickView.setChecked(true);
            }
        }
        else {
            // Row i shows location i - 1, so row 1 shows the first location.
            Location location = locations.get(i - 1);
            holder.nameView.setText(location.getLocationName());
            holder.tickView.setClickable(false);
            // Matches on the numeric id value, not on object identity. A selection built from
            // another Location instance with the same id still ticks this row.
            if (selectedLocation != null && selectedLocation.getLocationId().longValue() == location.getLocationId().longValue()) {
                holder.tickView.setChecked(true);
            }
            else {
                holder.tickView.setChecked(false);
            }
        }

        return view;
    }

    class ApartmentFilterHolder {
        TextView nameView;

        RadioButton tickView;
    }
}
