/*
 * Shows buildings as single-choice rows, each showing only the building name and drawn with the
 * apartment-item layout. It ticks the row whose building id equals that of the building passed to
 * setSelectedBuilding, which redraws the list.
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
import com.welretor.dao.Building;

import java.util.List;

public class BuildingAdapter extends BaseAdapter {
    private Context context;
    private List<Building> buildings;
    /**
     * Null means no row is ticked.
     */
    private Building selectedBuilding;

    public BuildingAdapter(Context context, List<Building> buildings){
        this.context = context;
        this.buildings = buildings;
    }

    public void setSelectedBuilding(Building building){
        this.selectedBuilding = building;
        notifyDataSetChanged();
    }

    public Building getSelectedBuilding(){
        return this.selectedBuilding;
    }

    @Override
    public int getCount() {
        return buildings.size();
    }

    @Override
    public Object getItem(int position) {
        return buildings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BuildingViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_apartment_item,parent,false);
            holder = new BuildingViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.tickView = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(holder);
        }else{
            holder = (BuildingViewHolder) convertView.getTag();
        }

        Building building = buildings.get(position);
        holder.nameView.setText(building.getBuildingName());
        // The radio is for display only and can't be toggled by tapping, so the selection changes
        // only through setSelectedBuilding.
        holder.tickView.setClickable(false);

        // equals is called on the selected building's id, so a selected building must carry a
        // non-null id. Because ids are compared rather than objects, a building from another list
        // can still match.
        if (selectedBuilding != null && selectedBuilding.getBuildingId().equals(building.getBuildingId())){
            holder.tickView.setChecked(true);
        }else{
            holder.tickView.setChecked(false);
        }

        return convertView;
    }

    class BuildingViewHolder{
        TextView nameView;
        RadioButton tickView;
    }
}
