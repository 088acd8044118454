/*
 * Lists equipment with a display-only tick and a location line, and ticks each row whose equipment
 * id is in the selected-id list. On every bind, it resolves the location name by asking
 * EquipmentManager for the equipment's location id and then BuildingManager for that location's
 * name. Both lists can be replaced through setters that redraw. The getters return the held lists,
 * so a caller that edits them in place must call notifyDataSetChanged itself.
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
import com.welretor.dao.Equipment;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;

import java.util.ArrayList;
import java.util.List;

public class InspectionEquipmentAdapter extends BaseAdapter {
    private Context context;
    private List<Equipment> equipments;
    /**
     * It starts empty, so no row is ticked until ids are set.
     */
    private List<String> selectedIds;

    public InspectionEquipmentAdapter(Context context,List<Equipment> equipments){
        this.context = context;
        this.equipments = equipments;
        this.selectedIds = new ArrayList<>();
    }

    public List<String> getSelectedIds(){
        return this.selectedIds;
    }
    public void setSelectedIds(List<String> selectedIds){
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public List<Equipment> getEquipments(){
        return this.equipments;
    }

    public void setEquipments(List<Equipment> equipments){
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InspectionEquipmentViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_inspection_equipment_item,parent,false);
            holder = new InspectionEquipmentViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.tickView = (RadioButton) convertView.findViewById(R.id.tick);
            holder.locationView = (TextView) convertView.findViewById(R.id.location_name);
            convertView.setTag(holder);
        }else{
            holder = (InspectionEquipmentViewHolder) convertView.getTag();
        }

        Equipment equipment = equipments.get(position);
        holder.nameView.setText(equipment.getEquipmentName());
        // The tick can't be toggled by tapping, so the selection changes only when the id list is
        // updated.
        holder.tickView.setClickable(false);
        // Both manager singletons are looked up each time the row is bound, so the location shown
        // follows the managers' current data.
        holder.locationView.setText(BuildingManager.getInstance().getLocationName(EquipmentManager.getInstance().getLocationId(equipment.getEquipmentId())));

        // contains compares with equals, so the stored ids must equal the values getEquipmentId
        // returns.
        if (selectedIds.contains(equipment.getEquipmentId())){
            holder.tickView.setChecked(true);
        }else{
            holder.tickView.setChecked(false);
        }

        return convertView;
    }

    class InspectionEquipmentViewHolder{
        TextView nameView;
        TextView locationView;
        RadioButton tickView;
    }
}
