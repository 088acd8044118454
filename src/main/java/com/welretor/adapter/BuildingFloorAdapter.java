/*
 * Shows a list of floors as rows with a name and a radio button, and ticks the row whose floor id
 * matches the selected floor. Callers replace the list or the selection through the setters. Each
 * setter triggers a redraw, so the ticks follow the new state. The type argument Building is not
 * what the rows show: count, item lookup and row binding all read the floors list.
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
import com.welretor.dao.Floor;

import java.util.List;

public class BuildingFloorAdapter extends BaseListAdapter<Building> {
    private Context context;
    private List<Floor> floors;
    private Floor selectedFloor;

    public BuildingFloorAdapter(Context context, List<Floor> floors) {
        this.context = context;
        this.floors = floors;
    }

    public List<Floor> getFloors() {
        return floors;
    }

    public void setFloors(List<Floor> floors) {
        this.floors = floors;
        notifyDataSetChanged();
    }

    public Floor getSelectedFloor() {
        return selectedFloor;
    }

    /**
     * Passing null clears every tick, because getView ticks a row only when a selection exists.
     */
    public void setSelectedFloor(Floor selectedFloor) {
        this.selectedFloor = selectedFloor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return floors.size();
    }

    @Override
    public Object getItem(int position) {
        return floors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so a row's id changes when the list above it changes.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_building_for_mission_item, parent, false);
            vh = new ViewHolder();
            vh.nameView = (TextView) convertView.findViewById(R.id.name);
            vh.tickButton = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Floor floor = floors.get(position);
        vh.nameView.setText(floor.getFloorName());
        // The radio button only displays state, and making it unclickable keeps it from taking
        // touches itself.
        vh.tickButton.setClickable(false);
        // Floors match by id, not by object, so a selected floor loaded separately still ticks its
        // row. The else branch unchecks recycled views that were ticked for another floor.
        if (selectedFloor != null && selectedFloor.getFloorId() == floor.getFloorId()) {
            vh.tickButton.setChecked(true);
        } else {
            vh.tickButton.setChecked(false);
        }
        return convertView;
    }
}
