/*
 * Feeds a ListView with inspection-equipment rows, each showing the equipment name and its
 * location name, looked up through EquipmentManager and BuildingManager. Each row also has top and
 * bottom line views whose visibility depends on where the row sits in the list. The list is held
 * by reference, not copied. setEquipments swaps it and asks for a redraw, and getCount, getItem
 * and getView all read the current list on every call.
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
import com.welretor.dao.InspectionEquipment;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;

import java.util.List;

public class EquipmentListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must not be null, because getCount and getView call size() on it directly; nothing in this
     * adapter replaces a null list.
     */
    private List<InspectionEquipment> equipments;

    public EquipmentListAdapter(Context context, List<InspectionEquipment> equipments) {
        this.context = context;
        this.equipments = equipments;
    }

    public List<InspectionEquipment> getEquipments() {
        return equipments;
    }

    /**
     * Replaces the backing list and asks the attached ListView to rebuild its rows from it.
     */
    public void setEquipments(List<InspectionEquipment> equipments) {
        this.equipments = equipments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return equipments.size();
    }

    @Override
    public Object getItem(int position) {
        return equipments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the slot and not the equipment when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Only a newly inflated row looks up its child views; a recycled row gets the same holder
        // back from the tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_inspection_line_equipment_item, parent, false);
            holder.locationView = (TextView) convertView.findViewById(R.id.location);
            holder.equipmentNameView = (TextView) convertView.findViewById(R.id.equipment_name);
            holder.topLineView = convertView.findViewById(R.id.line1);
            holder.bottomLineView = convertView.findViewById(R.id.line2);
            holder.circleView = convertView.findViewById(R.id.circle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InspectionEquipment inspectionEquipment = equipments.get(position);
        // Returns null for an id the manager does not know; that case is handled below with the
        // unknown-equipment label.
        Equipment equipment = EquipmentManager.getInstance().getEquipment(inspectionEquipment.getEquipmentId());
        // Line visibility follows position. A single row hides both lines. With three rows, row 0
        // shows only the bottom line, row 2 only the top line, and row 1 shows both.
        if (equipments.size() == 1) {
            holder.topLineView.setVisibility(View.GONE);
            holder.bottomLineView.setVisibility(View.GONE);
        } else {
            if (position == 0) {
                holder.topLineView.setVisibility(View.GONE);
                holder.bottomLineView.setVisibility(View.VISIBLE);
            } else if (position == equipments.size() - 1) {
                holder.topLineView.setVisibility(View.VISIBLE);
                holder.bottomLineView.setVisibility(View.GONE);
            } else {
                holder.topLineView.setVisibility(View.VISIBLE);
                holder.bottomLineView.setVisibility(View.VISIBLE);
            }
        }
        // Starts empty so that a recycled row does not keep the previous item's location when the
        // equipment lookup fails.
        String locationText = "";
        if (equipment != null) {
            holder.equipmentNameView.setText(equipment.getEquipmentName());
            // The location name is resolved in two hops: equipment id to location id through
            // EquipmentManager, then location id to name through BuildingManager.
            locationText = BuildingManager.getInstance().getLocationName(EquipmentManager.getInstance().getLocationId(equipment.getEquipmentId()));
        } else {
            holder.equipmentNameView.setText(R.string.unknown_equipment);
        }
        holder.locationView.setText(locationText);
        return convertView;
    }

    class ViewHolder {
        TextView locationView;
        TextView equipmentNameView;
        View topLineView;
        View bottomLineView;
        View circleView;
    }
}
