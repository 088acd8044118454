/*
 * Lays out equipment cells from a grid item layout, with one trailing cell for a location report
 * entry after all equipment. The selected equipment is drawn with a filled background and white
 * text, and so is the report cell when no equipment is selected; the other cells use a framed
 * background and content-coloured text. Setters replace the selection or the list and redraw.
 * Names and own codes longer than five characters are drawn in a smaller text size.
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

import java.util.List;

public class EquipmentAdapter extends BaseListAdapter<Equipment> {
    private Context context;
    private List<Equipment> equipments;
    private Equipment selectedEquipment;

    public EquipmentAdapter(Context context, List<Equipment> equipments) {
        this.context = context;
        this.equipments = equipments;
    }

    public void setSelectedEquipment(Equipment selectedEquipment) {
        this.selectedEquipment = selectedEquipment;
        notifyDataSetChanged();
    }

    public void setEquipments(List<Equipment> equipments) {
        this.equipments = equipments;
        notifyDataSetChanged();
    }

    // One extra cell at the end for the location report entry.
    @Override
    public int getCount() {
        // With an empty equipment list the count is 1, so the report cell always appears.
        return equipments.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Reads the equipment list directly, so callers treat position equipments.size() as the
        // report cell rather than an equipment item.
        return equipments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView nameView;
        TextView selectedView;
        TextView ownCodeView;
        View topView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on each call, but for a recycled view it is replaced by the
        // holder stored in the view's tag.
        ViewHolder vh = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_equipment_for_execute_mission_grid_item, parent, false);
            vh.nameView = (TextView) convertView.findViewById(R.id.equipment_name);
            vh.selectedView = (TextView) convertView.findViewById(R.id.selected);
            vh.ownCodeView = (TextView) convertView.findViewById(R.id.own_code);
            vh.topView = convertView.findViewById(R.id.top);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The selected marker is hidden on every path, so selection shows only through background
        // and text colour.
        vh.selectedView.setVisibility(View.GONE);
        // A position equal to the list size is the report cell. For example, with 3 equipments,
        // positions 0 to 2 are equipment and position 3 is the report.
        if (position == equipments.size()) {
            vh.nameView.setText(R.string.location_report);
            // When no equipment is selected, the report cell counts as the choice and takes the
            // filled look.
            if (selectedEquipment == null) {
                vh.topView.setBackgroundResource(R.drawable.btn_green_radius_normal);
                vh.nameView.setTextColor(context.getResources().getColor(R.color.white));
                vh.ownCodeView.setText(R.string.location_report);
                vh.ownCodeView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                vh.topView.setBackgroundResource(R.drawable.btn_green_radius_frame_selector);
                vh.nameView.setTextColor(context.getResources().getColor(R.color.content_text));
                vh.ownCodeView.setText(R.string.location_report);
                vh.ownCodeView.setTextColor(context.getResources().getColor(R.color.content_text));
            }
        } else {
            Equipment equipment = equipments.get(position);
            vh.nameView.setText(equipment.getEquipmentName());
            // An empty own code writes an empty string, so a recycled cell does not keep a
            // previous item's code.
            if (!StringUtils.isEmpty(equipment.getOwnCode())) {
                vh.ownCodeView.setText(equipment.getOwnCode());
            } else {
                vh.ownCodeView.setText("");
            }
            // The size is judged from the text just set. A six-character name drops to size 12,
            // while five characters or fewer stay at 14. The size is set on every bind, so
            // recycled cells reset.
            if (!StringUtils.isEmpty(vh.nameView.getText().toString()) && vh.nameView.getText().length() > 5) {
                vh.nameView.setTextSize(12);
            } else {
                vh.nameView.setTextSize(14);
            }
            // Own codes follow the same rule: longer than five characters gives size 10, otherwise
            // 12.
            if (!StringUtils.isEmpty(vh.ownCodeView.getText().toString()) && vh.ownCodeView.getText().length() > 5) {
                vh.ownCodeView.setTextSize(10);
            } else {
                vh.ownCodeView.setTextSize(12);
            }
            // Equipment matches through equals, so whether a cell looks selected depends on how
            // Equipment defines equality.
            if (selectedEquipment != null && selectedEquipment.equals(equipment)) {
                vh.topView.setBackgroundResource(R.drawable.btn_green_radius_normal);
                vh.nameView.setTextColor(context.getResources().getColor(R.color.white));
                vh.ownCodeView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                vh.topView.setBackgroundResource(R.drawable.btn_green_radius_frame_selector);
                vh.nameView.setTextColor(context.getResources().getColor(R.color.content_text));
                vh.ownCodeView.setTextColor(context.getResources().getColor(R.color.content_text));
            }
        }
        return convertView;
    }
}
