/*
 * Backs a multi-select grid of equipment types, with the chosen types held in a SparseArray keyed
 * by the type id narrowed to int. toggleSelection and clearSelection change that map and call
 * notifyDataSetChanged so the grid redraws. setSelectedTypes swaps in a caller's map without a
 * redraw. getView paints a type blue with white text when its key is present, and white with
 * content text colour otherwise.
 */
package com.welretor.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EquipmentType;

import java.util.List;

public class EquipmentTypeGridAdapter extends BaseAdapter {

    private Context context;
    private List<EquipmentType> equipmentTypes;
    /**
     * Starts empty; the getter returns this same map, so a caller's changes to it show up at the
     * next redraw.
     */
    private SparseArray<EquipmentType> selectedTypes;

    public EquipmentTypeGridAdapter(Context context, List<EquipmentType> equipmentTypes){
        this.context = context;
        this.equipmentTypes = equipmentTypes;
        selectedTypes = new SparseArray<EquipmentType>();
    }

    public void setSelectedTypes(SparseArray<EquipmentType> selectedTypes) {
        this.selectedTypes = selectedTypes;
    }

    public void clearSelection() {
        selectedTypes.clear();
        notifyDataSetChanged();
    }

    public SparseArray<EquipmentType> getSelectedTypes() {
        return selectedTypes;
    }

    /**
     * Example: for a type with id 7, the first call finds no entry and appends it, and a second
     * call finds it and removes it. append also accepts keys smaller than existing ones, because
     * SparseArray then falls back to an ordered insert.
     */
    public void toggleSelection(EquipmentType equipmentType) {
        if(selectedTypes.get((int)equipmentType.getEquipmentTypeId()) != null) {
            selectedTypes.remove((int)equipmentType.getEquipmentTypeId());
        }
        else {
            selectedTypes.append((int)equipmentType.getEquipmentTypeId(), equipmentType);
        }
        notifyDataSetChanged();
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
        EquipmentTypeGridViewHolder typeGridViewHolder;
        if(convertView == null){
            typeGridViewHolder = new EquipmentTypeGridViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_equipment_type_item, parent, false);
            typeGridViewHolder.nameText = (TextView)convertView.findViewById(R.id.equipment_type);
            typeGridViewHolder.background = convertView.findViewById(R.id.top);
            convertView.setTag(typeGridViewHolder);
        }else {
            typeGridViewHolder = (EquipmentTypeGridViewHolder)convertView.getTag();
        }
        typeGridViewHolder.nameText.setText(equipmentType.getEquipmentTypeName());
        // A null map, which setSelectedTypes can install, is treated as nothing selected.
        if(selectedTypes != null && selectedTypes.get((int)equipmentType.getEquipmentTypeId()) != null) {
            typeGridViewHolder.background.setBackgroundResource(R.drawable.btn_blue_radius_selector);
            typeGridViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            typeGridViewHolder.background.setBackgroundResource(R.drawable.btn_white_thin_radius_normal);
            typeGridViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.content_text));
        }
        return convertView;
    }

    class EquipmentTypeGridViewHolder {

        private TextView nameText;
        private View background;

    }
}
