/*
 * Draws equipment as grid cells whose background, text colors and status badge come from several
 * caller-set inputs: one highlighted equipment, the selected and canceled lists, an allow-list, a
 * done list and a type filter. getView applies them in a fixed order, so later rules override
 * earlier ones. The highlight sets the background and colors, the selected or canceled badge comes
 * next, then the type filter and allow-list can gray the background, and the done badge replaces
 * any earlier badge. The equipment list is both passed to setItems and kept in a field that
 * getView reads, and setEquipments updates both.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Equipment;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EquipmentGridAdapter extends BaseListAdapter<Equipment>{
    private Context context;
    private List<Equipment> equipments;
    /**
     * Equipment shown with the selected badge; membership uses Equipment.equals, and the list is
     * held by reference.
     */
    private List<Equipment> selectedEquipments;
    /**
     * Equipment shown with the canceled badge, unless it is also selected.
     */
    private List<Equipment> canceledEquipments;
    /**
     * Null or empty means every equipment is allowed.
     */
    private List<Equipment> allowedEquipments;
    private List<Equipment> doneEquipments;
    /**
     * 0 means no type filter; otherwise equipment with any other type id is grayed.
     */
    private int typeFilter;
    private Equipment selectedEquipment;

    public EquipmentGridAdapter(Context context,List<Equipment> equipments){
        setItems(equipments);
        this.context = context;
        this.equipments = equipments;
        // Both lists start empty, while the allow-list and the done list start null and are
        // skipped until set.
        selectedEquipments = new ArrayList<>();
        canceledEquipments = new ArrayList<>();
    }

    /**
     * This setter doesn't redraw, so the new filter shows only on the next redraw.
     */
    public void setTypeFilter(int typeFilter){
        this.typeFilter = typeFilter;
    }

    public void setSelectedEquipment(Equipment equipment){
        this.selectedEquipment = equipment;
        notifyDataSetChanged();
    }

    /**
     * There is no duplicate check, and deselectEquipment removes only one occurrence, so an
     * equipment selected twice needs two deselects to lose its badge.
     */
    public void selectEquipment(Equipment equipment){
        selectedEquipments.add(equipment);
        notifyDataSetChanged();
    }

    public void selectEquipments(List<Equipment> equipments){
        selectedEquipments.addAll(equipments);
        notifyDataSetChanged();
    }

    public void deselectEquipment(Equipment equipment){
        selectedEquipments.remove(equipment);
        notifyDataSetChanged();
    }

    public void addCanceledEquipments(List<Equipment> canceledEquipments){
        this.canceledEquipments.addAll(canceledEquipments);
        notifyDataSetChanged();
    }

    public void addCanceledEquipment(Equipment equipment){
        this.canceledEquipments.add(equipment);
        notifyDataSetChanged();
    }

    public void removeCanceledEquipment(Equipment equipment){
        this.canceledEquipments.remove(equipment);
        notifyDataSetChanged();
    }

    public List<Equipment> getSelectedEquipments(){
        return this.selectedEquipments;
    }

    /**
     * Uses Equipment.equals, the same test getView uses for the badge.
     */
    public boolean isSelected(Equipment equipment){
        return this.selectedEquipments.contains(equipment);
    }

    public void setEquipments(List<Equipment> equipments){
        setItems(equipments);
        this.equipments = equipments;
        notifyDataSetChanged();
    }

    public void setSelectedEquipments(List<Equipment> equipments){
        this.selectedEquipments = equipments;
        notifyDataSetChanged();
    }

    /**
     * This setter doesn't redraw; the same holds for setDoneEquipments below.
     */
    public void setAllowedEquipments(List<Equipment> equipments){
        this.allowedEquipments = equipments;
    }

    public void setDoneEquipments(List<Equipment> equipments){
        this.doneEquipments = equipments;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Equipment equipment = equipments.get(position);
        // The new holder is filled only for a freshly inflated view; for a recycled view, the one
        // stored in the tag replaces it.
        EquipmentGridViewHolder holder = new EquipmentGridViewHolder();
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.select_equipment_for_execute_mission_grid_item,parent,false);
            holder.nameView = (TextView)convertView.findViewById(R.id.equipment_name);
            holder.selectedView = (TextView) convertView.findViewById(R.id.selected);
            holder.ownCodeView = (TextView) convertView.findViewById(R.id.own_code);
            holder.topView = convertView.findViewById(R.id.top);

            convertView.setTag(holder);
        }else{
            holder = (EquipmentGridViewHolder) convertView.getTag();
        }

        // A null entry in the list is drawn as an unknown-equipment cell with a gray background
        // and no badge.
        if (equipment != null){
            holder.nameView.setText(equipment.getEquipmentName());

            if (!StringUtils.isEmpty(equipment.getOwnCode())) {
                holder.ownCodeView.setText(equipment.getOwnCode());
            } else {
                holder.ownCodeView.setText("");
            }

            // shrink long texts so they fit the grid cell
            if (!StringUtils.isEmpty(holder.nameView.getText().toString())
                    &&holder.nameView.getText().length() > 5) {
                // Text over five characters gets the smaller size: "Generator" (9) gets 12 while
                // "Pump" (4) keeps 14. The own code likewise drops from 12 to 10.
                holder.nameView.setTextSize(12);
            } else {
                holder.nameView.setTextSize(14);
            }
            if (!StringUtils.isEmpty(holder.ownCodeView.getText().toString())
                    &&holder.ownCodeView.getText().length() > 5) {
                holder.ownCodeView.setTextSize(10);
            } else {
                holder.ownCodeView.setTextSize(12);
            }

            // The single highlighted equipment gets a solid green background with white text,
            // while the others get the framed selector and content-colored text.
            if(selectedEquipment != null && selectedEquipment.equals(equipment)){
                holder.topView.setBackgroundResource(R.drawable.btn_green_radius_normal);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
                holder.ownCodeView.setTextColor(context.getResources().getColor(R.color.white));
            }else{
                holder.topView.setBackgroundResource(R.drawable.btn_green_radius_frame_selector);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.content_text));
                holder.ownCodeView.setTextColor(context.getResources().getColor(R.color.content_text));
            }

            // Selected wins over canceled when an equipment is in both lists.
            if (selectedEquipments.contains(equipment)){
                holder.selectedView.setVisibility(View.VISIBLE);
                holder.selectedView.setText(R.string.selected);
                holder.selectedView.setBackgroundResource(R.drawable.btn_green_radius_normal);
            }else if (canceledEquipments.contains(equipment)){
                holder.selectedView.setVisibility(View.VISIBLE);
                holder.selectedView.setText(R.string.status_mission_canceled);
                holder.selectedView.setBackgroundResource(R.drawable.btn_gray_radius_normal);
            }else{
                holder.selectedView.setVisibility(View.GONE);
            }

            // This runs after the highlight, so a highlighted equipment of another type gets a
            // gray background but keeps its white text. The type id is unboxed, so it must be
            // non-null while a filter is set.
            if (typeFilter != 0 && equipment.getEquipmentTypeId().longValue() != typeFilter){
                holder.topView.setBackgroundResource(R.drawable.btn_gray_radius_normal);
            }

            // An empty allow-list counts as no allow-list, so this rule grays nothing in that
            // case.
            if (allowedEquipments != null && allowedEquipments.size() > 0 &&!allowedEquipments.contains(equipment)){
                holder.topView.setBackgroundResource(R.drawable.btn_gray_radius_normal);
            }

            // This is the last badge rule, so done overrides a selected or canceled badge. An
            // equipment in both the selected and done lists shows the done badge.
            if (doneEquipments != null && doneEquipments.size() > 0 && doneEquipments.contains(equipment)){
                holder.selectedView.setVisibility(View.VISIBLE);
                holder.selectedView.setBackgroundResource(R.drawable.btn_blue_radius_frame_normal);
                holder.selectedView.setText(R.string.status_mission_done);
            }
        }else{
            holder.nameView.setText(R.string.unknown_equipment);
            holder.ownCodeView.setText("");
            holder.selectedView.setVisibility(View.GONE);
            holder.topView.setBackgroundResource(R.drawable.btn_gray_radius_normal);
        }

        return convertView;
    }

    class EquipmentGridViewHolder{
        TextView nameView;
        TextView ownCodeView;
        TextView selectedView;
        View topView;
    }
}
