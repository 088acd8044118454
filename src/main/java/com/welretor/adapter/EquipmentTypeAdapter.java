/*
 * Lists equipment types with their equipment counts, or a full-height placeholder row when an
 * entry's type id is 0. getItemViewType chooses between the two layouts. getView inflates the
 * chosen layout once per new view, caches its views in a holder, then either sizes the placeholder
 * or fills in the name and count.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EquipmentType;
import com.welretor.util.DensityUtil;
import com.welretor.util.StringUtils;

import java.util.List;

public class EquipmentTypeAdapter extends BaseListAdapter<EquipmentType> {

    private static final int VIEW_TYPE_COUNT = 2;

    private static final int VIEW_TYPE_ITEM = 0;

    private static final int VIEW_TYPE_EMPTY = 1;

    private Context context;

    private List<EquipmentType> equipmentTypes;

    /**
     * Keeps the caller's list object, so appendTypes adds to that list and getEquipmentTypes
     * returns it.
     */
    public EquipmentTypeAdapter(Context context, List<EquipmentType> equipmentTypes) {
        super(equipmentTypes);
        this.context = context;
        this.equipmentTypes = equipmentTypes;
    }

    public void appendTypes(List<EquipmentType> newTypes) {
        equipmentTypes.addAll(newTypes);
        notifyDataSetChanged();
    }

    public List<EquipmentType> getEquipmentTypes() {
        return equipmentTypes;
    }

    public void replaceTypes(List<EquipmentType> newTypes) {
        setList(newTypes);
        equipmentTypes = newTypes;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        EquipmentType equipmentType = equipmentTypes.get(position);
        // A type id of 0 marks the no-result entry.
        if (equipmentType.getEquipmentTypeId() == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        EquipmentType equipmentType = equipmentTypes.get(position);

        EquipmentTypeViewHolder holder;
        if (convertView == null) {
            holder = new EquipmentTypeViewHolder();
            // Each layout fills only its own holder fields, so emptyView is set only for
            // placeholder rows and nameView and countView only for item rows.
            if (viewType == VIEW_TYPE_ITEM) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_equipment_ledger_item, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.equipment_type_name);
                holder.countView = (TextView) convertView.findViewById(R.id.count);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_equipment_no_result_item, parent, false);
                holder.emptyView = convertView.findViewById(R.id.top);
            }
            convertView.setTag(holder);
        } else {
            holder = (EquipmentTypeViewHolder) convertView.getTag();
        }
        if (viewType == VIEW_TYPE_EMPTY) {
            // The placeholder height is the screen height less 190 dp, e.g. 1280 px at 2x density
            // gives 1280 - 380 = 900 px.
            int height = DensityUtil.getScreenHeight(context);
            height = height - DensityUtil.dpToPx(context, 190.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            holder.emptyView.setLayoutParams(params);
        } else {
            // An empty name falls back to the unknown-type text; the count is inserted into the
            // equipment count format string.
            holder.nameView.setText(StringUtils.isEmpty(equipmentType.getEquipmentTypeName())
                    ? context.getString(R.string.unknown_equipment_type) : equipmentType.getEquipmentTypeName());
            holder.countView.setText(String.format(context.getString(R.string.equipment_count_format2),
                    equipmentType.getEquipmentCount()
            ));
        }

        return convertView;
    }

    private class EquipmentTypeViewHolder {
        View emptyView;
        TextView nameView;
        TextView countView;
    }
}
