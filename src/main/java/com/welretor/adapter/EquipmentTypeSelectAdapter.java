/*
 * Backs a single-choice list of equipment types, one row per type at its own index. The type list
 * and the selected type are each replaced through setters that redraw the list. A row is ticked
 * when its type id equals the selected type's id. Row views are reused through a holder kept in
 * the view tag.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Building;
import com.welretor.dao.EquipmentType;

import java.util.List;

public class EquipmentTypeSelectAdapter extends BaseListAdapter<Building> {
    private Context context;

    private List<EquipmentType> types;

    private EquipmentType selectedType;

    public EquipmentTypeSelectAdapter(Context context, List<EquipmentType> types) {
        this.context = context;
        this.types = types;
    }

    public void setTypes(List<EquipmentType> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    public List<EquipmentType> getTypes() {
        return types;
    }

    public EquipmentType getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(EquipmentType selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int i) {
        return types.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EquipmentTypeHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_select_building_for_mission_item, viewGroup, false);
            holder = new EquipmentTypeHolder();
            holder.nameView = view.findViewById(R.id.name);
            holder.tickView = view.findViewById(R.id.tick);

            view.setTag(holder);
        }
        else {
            holder = (EquipmentTypeHolder) view.getTag();
        }
        EquipmentType e = types.get(i);
        holder.nameView.setText(e.getEquipmentTypeName());
        // Makes the tick not clickable, so it does not take taps meant for the row.
        holder.tickView.setClickable(false);
        // With no selected type, every row is unticked. Both branches set the state because a
        // recycled view may still carry an old tick.
        if (selectedType != null && selectedType.getEquipmentTypeId() == e.getEquipmentTypeId()) {
            holder.tickView.setChecked(true);
        }
        else {
            holder.tickView.setChecked(false);
        }
        return view;
    }

    class EquipmentTypeHolder {
        TextView nameView;

        RadioButton tickView;
    }
}
