/*
 * Supplies the cells of one equipment-type grid, one cell per type in the given list. Each cell
 * shows the type name, plus a selected mark when selectedTypes contains the type. It gets a blue
 * background with white text when its id equals selectedTypeId, and the white background with
 * content text colour otherwise. Both selection values are read in getView, so they must be set
 * before the grid binds, or the grid redrawn afterwards.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EquipmentType;

import java.util.List;

public class EquipmentTypeChildAdapter extends BaseAdapter{

    private Context context;
    private List<EquipmentType> equipmentTypes;
    /**
     * Defaults to 0 until set, so without a call to the setter only a type whose id is 0 is
     * highlighted.
     */
    private long selectedTypeId;
    private List<EquipmentType> selectedTypes;

    public EquipmentTypeChildAdapter(Context context, List<EquipmentType> equipmentTypes){
        this.context = context;
        this.equipmentTypes = equipmentTypes;
    }

    public void setSelectedTypeId(long selectedTypeId) {
        this.selectedTypeId = selectedTypeId;
    }

    public List<EquipmentType> getSelectedTypes() {
        return selectedTypes;
    }

    public void setSelectedTypes(List<EquipmentType> selectedTypes) {
        this.selectedTypes = selectedTypes;
    }

    @Override
    public int getCount() {
        return equipmentTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return equipmentTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not equipment type ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final EquipmentType equipmentType = equipmentTypes.get(position);
        EquipmentTypeChildViewHolder equipmentTypeChildViewHolder;
        if(convertView == null){
            equipmentTypeChildViewHolder = new EquipmentTypeChildViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.grid_equipment_type_child_item, parent, false);
            equipmentTypeChildViewHolder.nameText = (TextView)convertView.findViewById(R.id.equipment_type);
            equipmentTypeChildViewHolder.container = (RelativeLayout)convertView.findViewById(R.id.top);
            equipmentTypeChildViewHolder.selectedMark = convertView.findViewById(R.id.selected);

            convertView.setTag(equipmentTypeChildViewHolder);
        }else{
            equipmentTypeChildViewHolder = (EquipmentTypeChildViewHolder)convertView.getTag();
        }

        equipmentTypeChildViewHolder.nameText.setText(equipmentType.getEquipmentTypeName());
        // Visibility is set in both branches because a recycled cell may still show the mark from
        // the type it displayed before.
        if(selectedTypes != null && selectedTypes.size() > 0 && selectedTypes.contains(equipmentType)){
            equipmentTypeChildViewHolder.selectedMark.setVisibility(View.VISIBLE);
        }else{
            equipmentTypeChildViewHolder.selectedMark.setVisibility(View.GONE);
        }

        // Names longer than 11 characters get 13 sp text and the rest get 14 sp; for example, a
        // 12-character name is drawn at 13. Both branches set the size so that a recycled cell
        // does not keep the other size.
        if(equipmentType.getEquipmentTypeName().length() > 11){
            equipmentTypeChildViewHolder.nameText.setTextSize(13);
        }else{
            equipmentTypeChildViewHolder.nameText.setTextSize(14);
        }

        if(selectedTypeId == equipmentType.getEquipmentTypeId()){
            equipmentTypeChildViewHolder.container.setBackgroundResource(R.drawable.btn_blue_radius_selector);
            equipmentTypeChildViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            equipmentTypeChildViewHolder.container.setBackgroundResource(R.drawable.btn_white_radius_no_frame_selector);
            equipmentTypeChildViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.content_text));
        }

        return convertView;
    }

    class EquipmentTypeChildViewHolder {

        private TextView nameText;
        private RelativeLayout container;
        private View selectedMark;
    }
}
