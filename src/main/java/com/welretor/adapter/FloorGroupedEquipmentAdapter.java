/*
 * Shows equipment rows with a name, an asset code and location text, plus a floor header that
 * opens each run of rows on the same floor. getView reuses recycled rows through a holder kept in
 * the view tag. It sets every field again on each call, so a reused row keeps nothing from its
 * previous item. Whether a header shows depends on the row before it in the same list that
 * removeEquipment and setEquipments change. Both calls therefore redraw the whole list so the
 * headers are worked out again.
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
import com.welretor.util.StringUtils;

import java.util.List;

/**
 * Equipment rows grouped by floor. The list is expected to be ordered by floor, because a floor
 * header shows only where the floor id changes from the previous row.
 */
public class FloorGroupedEquipmentAdapter extends BaseAdapter {
    private Context context;

    private List<Equipment> equipments;

    public FloorGroupedEquipmentAdapter(Context context, List<Equipment> equipments) {
        this.context = context;
        this.equipments = equipments;
    }

    /**
     * Matches by equipment id rather than by reference and removes only the first match. The
     * backing list is mutated in place, so it must be modifiable.
     */
    public void removeEquipment(Equipment equipment) {
        // Removing at index i shifts later elements left. The break ends the scan at once, so no
        // shifted element is skipped.
        for(int i=0;i<equipments.size();i++){
            // getEquipmentId() must not be null here, since equals is called on it.
            if(equipments.get(i).getEquipmentId().equals(equipment.getEquipmentId())){
                equipments.remove(i);
                break;
            }
        }
        // Runs even when no id matched, which redraws the list without changing it.
        notifyDataSetChanged();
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
        EquipmentViewHolder viewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_un_take_meter_record_equipment_item, parent, false);

            viewHolder = new EquipmentViewHolder();

            viewHolder.ownCodeView = (TextView)convertView.findViewById(R.id.own_code);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.name);
            viewHolder.locationView = (TextView)convertView.findViewById(R.id.location_name);
            viewHolder.floorInfoView = convertView.findViewById(R.id.floor_info);
            viewHolder.floorNameView = (TextView)convertView.findViewById(R.id.floor_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EquipmentViewHolder) convertView.getTag();
        }

        Equipment equipment = equipments.get(position);
        // 设备名称
        if(!StringUtils.isEmpty(equipment.getEquipmentName())) {
            viewHolder.nameView.setText(equipment.getEquipmentName());
        } else {
            // An empty name, as judged by StringUtils.isEmpty, shows the localized
            // unknown-equipment label instead of a blank line.
            viewHolder.nameView.setText(context.getString(R.string.unknown_equipment));
        }
        // 资产编码
        if(!StringUtils.isEmpty(equipment.getOwnCode())) {
            viewHolder.ownCodeView.setText(equipment.getOwnCode());
        } else {
            // A missing asset code falls back to the generic unknown label, so the code column is
            // never blank.
            viewHolder.ownCodeView.setText(context.getString(R.string.unknown));
        }
        // 地址
        viewHolder.locationView.setText(equipment.getLocationText());

        // 楼层信息
        if((position != 0) && (equipments.get(position - 1).getFloorId() == equipment.getFloorId())) {
            // Only the header container is hidden. Its floor-name text keeps whatever it held
            // last, but that text is not visible.
            viewHolder.floorInfoView.setVisibility(View.GONE);
        } else {
            viewHolder.floorInfoView.setVisibility(View.VISIBLE);
            // For rows with floor ids 3, 3, 5, headers show at positions 0 and 2 and hide at 1.
            // Row 0 always shows a header because it has no previous row.
            viewHolder.floorNameView.setText(BuildingManager.getInstance().getFloorName(equipment.getFloorId()));
        }

        return convertView;
    }

    class EquipmentViewHolder {
        TextView ownCodeView;
        TextView nameView;
        TextView locationView;
        View floorInfoView;
        TextView floorNameView;
    }
}
