/*
 * Renders inspection equipment records as rows of a vertical timeline. setEquipments swaps the
 * list and refreshes the view. getView chooses which connector views show from the row's place in
 * the list and colors a status dot. It fills the name, time and location text, using
 * string-resource fallbacks when values are empty, and shows an upload icon for records whose post
 * status is -1.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.InspectionEquipment;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class InspectionEquipmentRecordAdapter extends BaseListAdapter {

    private Context context;

    private List<InspectionEquipment> equipments;

    public InspectionEquipmentRecordAdapter(Context context) {
        this.context = context;
        // Starts as an empty list, so getCount is 0 before setEquipments is called.
        this.equipments = new ArrayList<>();
    }

    public List<InspectionEquipment> getEquipments() {
        return equipments;
    }

    public void setEquipments(List<InspectionEquipment> equipments) {
        // The caller's list is kept by reference, so later edits to it appear after the next
        // refresh.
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
        // A fresh holder is built on each call but kept only when a new row is inflated; for a
        // recycled row the tagged holder replaces it.
        EquipmentRecordViewHolder viewHolder = new EquipmentRecordViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_inspection_equipment_record_item, parent, false);
            viewHolder.locationView = (TextView) convertView.findViewById(R.id.location);
            viewHolder.equipmentNameView = (TextView) convertView.findViewById(R.id.equipment_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
            viewHolder.line1 = convertView.findViewById(R.id.line1);
            viewHolder.line2 = convertView.findViewById(R.id.line2);
            viewHolder.circle = convertView.findViewById(R.id.circle);
            viewHolder.bottom = convertView.findViewById(R.id.bottom);
            viewHolder.uploadingView = (ImageView) convertView.findViewById(R.id.uploading);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EquipmentRecordViewHolder) convertView.getTag();
        }
        InspectionEquipment equipment = equipments.get(position);
        // One record hides line1, line2 and bottom; the first row hides only line1; the last hides
        // line2 and bottom; middle rows show all three. With three records, row 0 hides line1, row
        // 1 shows everything, and row 2 hides line2 and bottom.
        if (equipments.size() == 1) {
            viewHolder.line1.setVisibility(View.GONE);
            viewHolder.line2.setVisibility(View.GONE);
            viewHolder.bottom.setVisibility(View.GONE);
        } else if (position == 0) {
            viewHolder.line1.setVisibility(View.GONE);
            viewHolder.line2.setVisibility(View.VISIBLE);
            viewHolder.bottom.setVisibility(View.VISIBLE);
        } else if (position == equipments.size() - 1) {
            viewHolder.line1.setVisibility(View.VISIBLE);
            viewHolder.line2.setVisibility(View.GONE);
            viewHolder.bottom.setVisibility(View.GONE);
        } else {
            viewHolder.line1.setVisibility(View.VISIBLE);
            viewHolder.line2.setVisibility(View.VISIBLE);
            viewHolder.bottom.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isEmpty(equipment.getEquipmentName())) {
            viewHolder.equipmentNameView.setText(equipment.getEquipmentName());
        } else {
            viewHolder.equipmentNameView.setText(R.string.unknown_equipment);
        }
        // Status 0 gives a green dot and 1 a red dot, each with the execute text when present; any
        // other status gives a gray dot and the un_inspection string.
        if (equipment.getStatus() == 0) {
            viewHolder.circle.setBackgroundResource(R.drawable.bg_circle_green);
            if (!StringUtils.isEmpty(equipment.getExecuteText())) {
                viewHolder.timeView.setText(equipment.getExecuteText());
            }
        } else if (equipment.getStatus() == 1) {
            viewHolder.circle.setBackgroundResource(R.drawable.bg_circle_red);
            if (!StringUtils.isEmpty(equipment.getExecuteText())) {
                viewHolder.timeView.setText(equipment.getExecuteText());
            }
        } else {
            viewHolder.timeView.setText(R.string.un_inspection);
            viewHolder.circle.setBackgroundResource(R.drawable.bg_circle_gray);
        }

        if (!StringUtils.isEmpty(equipment.getLocationText())) {
            viewHolder.locationView.setText(equipment.getLocationText());
        } else {
            viewHolder.locationView.setText(context.getString(R.string.unknown_location));
        }
        // A post status of -1 shows the uploading icon; any other value hides it, which also
        // clears the icon on recycled rows.
        if (equipment.getPostStatus() == -1) {
            viewHolder.uploadingView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.uploadingView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class EquipmentRecordViewHolder {
        TextView locationView;
        TextView timeView;
        TextView equipmentNameView;
        View line1;
        View line2;
        View circle;
        View bottom;
        ImageView uploadingView;
    }
}
