/*
 * Offers floors as filter choices, with a leading "no condition" row that stands for no floor
 * filter. The rows after it map to floors one position back. The tick marks the selected floor by
 * id or, when nothing is selected, the leading row. setSelectedFloor redraws the list, and passing
 * null ticks the leading row.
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
import com.welretor.dao.Floor;

import java.util.List;

public class FloorFilterAdapter extends BaseAdapter {

    private Context context;
    private List<Floor> floors;
    private Floor selectedFloor;

    public FloorFilterAdapter(Context context, List<Floor> floors) {
        this.context = context;
        this.floors = floors;
    }

    public void setSelectedFloor(Floor selectedFloor) {
        this.selectedFloor = selectedFloor;
        notifyDataSetChanged();
    }

    public Floor getSelectedFloor() {
        return selectedFloor;
    }

    // One extra row at the top for "no condition".
    @Override
    public int getCount() {
        // With an empty floor list the count is 1, so the "no condition" row always appears.
        return floors.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Positions are shifted by one against floors because of the leading row; the leading
        // "no condition" row has no floor.
        return position == 0 ? null : floors.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView nameView;
        RadioButton tickButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_apartment_for_manage_item, parent, false);
            vh = new ViewHolder();
            vh.nameView = (TextView) convertView.findViewById(R.id.name);
            vh.tickButton = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Row 0 is ticked exactly when selectedFloor is null, which is how a cleared filter shows.
        if (position == 0) {
            vh.nameView.setText(context.getString(R.string.no_condition));
            if (selectedFloor != null) {
                vh.tickButton.setChecked(false);
            } else {
                vh.tickButton.setChecked(true);
            }
        } else {
            // For example, position 3 shows floors.get(2).
            Floor floor = floors.get(position - 1);
            vh.nameView.setText(floor.getFloorName());
            vh.tickButton.setClickable(false);
            // Floors match by id, so a selected floor taken from another list still ticks its row
            // here.
            if (selectedFloor != null && selectedFloor.getFloorId() == floor.getFloorId()) {
                vh.tickButton.setChecked(true);
            } else {
                vh.tickButton.setChecked(false);
            }
        }
        return convertView;
    }
}
