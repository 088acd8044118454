/*
 * Backs a single-choice location list whose first row is a blue "new" entry. That entry is
 * labelled with the application's location display name, or with a generic location string when
 * that name is empty. The count equals the location list size, so position 0 shows the entry and
 * each later location shows at its own index. getItem(0) still returns the first location. The
 * selection is one Location set through setSelectedLocation, which redraws, and rows are ticked by
 * matching location id.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.dao.Location;
import com.welretor.util.StringUtils;

import java.util.List;

/**
 * 选择房号的适配器
 */
public class ApartmentSelectAdapter extends BaseAdapter {
    private Context context;

    private List<Location> locations;

    /**
     * 选中的房间号
     */
    private Location selectedLocation;

    private String defaultLocationName;

    public ApartmentSelectAdapter(Context context, List<Location> locations) {
        this.context = context;
        this.locations = locations;
        // The label for the first row comes from EwinApplication.getLocationShowName(). It is read
        // once here, so later changes are not seen until a new adapter is built.
        this.defaultLocationName = EwinApplication.getLocationShowName();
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
        ApartmentSelectHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_select_apartment_item, viewGroup, false);
            holder = new ApartmentSelectHolder();
            holder.nameView = view.findViewById(R.id.name);
            holder.tickView = view.findViewById(R.id.tick);

            view.setTag(holder);
        }
        else {
            holder = (ApartmentSelectHolder) view.getTag();
        }

        // 第一行为新建入口
        if (i == 0) {
            // An empty display name falls back to the generic location string, so the row always
            // reads as a "new" label.
            if (!StringUtils.isEmpty(defaultLocationName)) {
                holder.nameView.setText(String.format(context.getString(R.string.new_format), defaultLocationName));
            }
            else {
                holder.nameView.setText(String.format(context.getString(R.string.new_format), context.getString(R.string.location)));
            }
            // The colour is set in both branches because a recycled view may have been either the
            // "new" row or a location row.
            holder.nameView.setTextColor(context.getResources().getColor(R.color.blue));
            // The "new" row is never ticked, even while a selection exists.
            holder.tickView.setChecked(false);
        }
        else {
            // Positions map to list indexes with no offset. The location at index 0 is therefore
            // shown only as the "new" row, never as a name row.
            Location location = locations.get(i);
            holder.nameView.setText(location.getLocationName());
            holder.nameView.setTextColor(context.getResources().getColor(R.color.content_text));
            holder.tickView.setClickable(false);
            // Compares id values, so a null selection ticks no location row.
            if (selectedLocation != null && selectedLocation.getLocationId().longValue() == location.getLocationId().longValue()) {
                holder.tickView.setChecked(true);
            }
            else {
                holder.tickView.setChecked(false);
            }
        }

        return view;
    }

    class ApartmentSelectHolder {
        TextView nameView;

        RadioButton tickView;
    }
}
