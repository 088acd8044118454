/*
 * Shows each equipment as a row with its name and the name of its location. getView reuses a
 * recycled row when one is given. It caches the row's two text views in a holder stored as the
 * view tag and sets both texts again on every call. Count, items and binding all read the list
 * given to the constructor or to setEquipments, and setEquipments redraws the list.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Equipment;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;

import java.util.List;

/**
 * Shows each equipment's name with its location name, resolved through EquipmentManager and then
 * BuildingManager.
 */
public class EquipmentLocationAdapter extends BaseAdapter {
    private Context context;

    private List<Equipment> equipments;

    public EquipmentLocationAdapter(Context context, List<Equipment> equipments) {
        this.context = context;
        this.equipments = equipments;
    }

    public List<Equipment> getEquipments() {
        return equipments;
    }

    public void setEquipments(List<Equipment> equipments) {
        this.equipments = equipments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reads the current list directly, so the list must be non-null; a null list passed to the
        // constructor or to setEquipments throws here.
        return equipments.size();
    }

    @Override
    public Object getItem(int i) {
        return equipments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is the id, so an id names a different equipment once the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EquipmentHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_select_meter_equipment_item, viewGroup, false);
            holder = new EquipmentHolder();
            holder.nameView = view.findViewById(R.id.name);
            holder.locationNameView = view.findViewById(R.id.location_name);

            // The holder stored as the tag lets later calls that get this recycled view skip the
            // findViewById lookups.
            view.setTag(holder);
        }
        else {
            holder = (EquipmentHolder) view.getTag();
        }
        Equipment e = equipments.get(i);
        holder.nameView.setText(e.getEquipmentName());
        // Two lookups are made per bind: equipment id to location id, then location id to name.
        // Both run on every scroll.
        holder.locationNameView.setText(BuildingManager.getInstance().getLocationName(EquipmentManager.getInstance().getLocationId(e.getEquipmentId())));
        return view;
    }

    class EquipmentHolder {
        TextView nameView;

        TextView locationNameView;
    }
}
