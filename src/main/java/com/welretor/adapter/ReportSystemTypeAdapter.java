/*
 * Lists equipment system types as rows with a radio button, in one of two modes fixed by showNone
 * at construction. In the single-choice mode the list has one extra row: position 0 is "none", and
 * each other position maps to the type at position minus one, with the tick following selected. In
 * the multi-check mode positions map straight to types, and each tick follows membership in
 * checked. setSelected and setChecked redraw the list; setTypes only swaps the list, so callers
 * must refresh it themselves.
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
import com.welretor.dao.EquipmentSystemType;
import com.welretor.util.StringUtils;

import java.util.List;

/**
 * Two modes. With showNone, a leading "none" row is added and single selection is shown by system
 * type id. Without it, every row reflects membership in the checked list.
 */
public class ReportSystemTypeAdapter extends BaseListAdapter<Building> {
    /**
     * Must be non-null, since getCount and getView read it without checks.
     */
    private List<EquipmentSystemType> types;
    private Context context;
    /**
     * Used only when showNone is true. A null value means the "none" row is ticked.
     */
    private EquipmentSystemType selected;
    /**
     * Used only when showNone is false.
     */
    private List<EquipmentSystemType> checked;
    private boolean showNone;


    public ReportSystemTypeAdapter(Context context, List<EquipmentSystemType> types, boolean showNone) {
        this.context = context;
        this.types = types;
        this.showNone = showNone;
    }

    public List<EquipmentSystemType> getTypes() {
        return types;
    }

    public void setTypes(List<EquipmentSystemType> types) {
        // No notifyDataSetChanged here, so the new types appear only after the caller refreshes
        // the list.
        this.types = types;
    }

    public EquipmentSystemType getSelected() {
        return selected;
    }

    public void setSelected(EquipmentSystemType selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public List<EquipmentSystemType> getChecked() {
        return checked;
    }

    public void setChecked(List<EquipmentSystemType> checked) {
        this.checked = checked;
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        // With showNone every list index is shifted by one: 3 types give 4 rows, and row 2 is
        // types.get(1).
        if(!showNone) {
            return types.size();
        } else {
            return types.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        if(!showNone) {
            return types.get(position);
        }
        if(position == 0) {
            // The "none" row has no backing type, so callers of getItem must expect null at
            // position 0 in this mode.
            return null;
        } else {
            return types.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so with showNone id 0 is the "none" row and id 1 is types.get(0).
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SystemTypeViewHolder viewHolder;
        if(convertView == null) {
            // Recycled rows keep whatever button drawable was last set. Each non-"none" branch
            // sets its own drawable so a reused row never keeps the other mode's look.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_building_for_mission_item, parent, false);
            viewHolder = new SystemTypeViewHolder();
            viewHolder.background = convertView.findViewById(R.id.background);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.tickView = (RadioButton) convertView.findViewById(R.id.tick);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SystemTypeViewHolder) convertView.getTag();
        }

        // The "none" row has no type behind it, so it gets the localized "none" text and skips the
        // name lookup below.
        if(showNone && (position == 0)) {
            viewHolder.nameView.setText(context.getString(R.string.none));
            // "none" is checked exactly when nothing is selected, so clearing the selection with
            // setSelected(null) moves the tick to this row.
            if(null == selected) {
                viewHolder.tickView.setChecked(true);
            } else {
                viewHolder.tickView.setChecked(false);
            }
        } else {
            EquipmentSystemType type = null;
            if(showNone) {
                // Position minus one undoes the shift from the "none" row, e.g. position 1 reads
                // types.get(0).
                type = types.get(position - 1);
                viewHolder.tickView.setButtonDrawable(R.drawable.bg_radio_green_selector);
                // Single selection compares ids rather than references, so a different instance of
                // the same system type still matches.
                if((selected != null) && selected.getSystemTypeId() == type.getSystemTypeId()) {
                    viewHolder.tickView.setChecked(true);
                } else {
                    viewHolder.tickView.setChecked(false);
                }
            } else {
                type = types.get(position);
                // Multi-check rows use a different selector drawable from single-choice rows, so
                // the two modes look different.
                viewHolder.tickView.setButtonDrawable(R.drawable.bg_radio_select);
                // Multi-check relies on EquipmentSystemType.contains semantics, meaning equals. A
                // null or empty checked list unchecks every row.
                if(null != checked && checked.size() > 0){
                    if(checked.contains(type)){
                        viewHolder.tickView.setChecked(true);
                    } else {
                        viewHolder.tickView.setChecked(false);
                    }
                }else{
                    // Set in every branch so a recycled row never keeps a tick from an earlier
                    // type.
                    viewHolder.tickView.setChecked(false);
                }
            }

            // A blank type name falls back to a localized placeholder rather than showing an empty
            // row.
            viewHolder.nameView.setText(StringUtils.isEmpty(type.getSystemTypeName()) ? context.getString(R.string.unknown_equipment_type) : type.getSystemTypeName());
        }

        // The row is returned with its name, tick and drawable all set again for this position.
        return convertView;
    }

    class SystemTypeViewHolder {
        TextView nameView;
        RadioButton tickView;
        View background;
    }
}
