/*
 * Binds buildings to rows with a display-only radio tick, and checks the row of the selected
 * building. Each tick is enabled or disabled from an allow-list or, when that is null, from an
 * exclude-list. Each setter stores its value and redraws the list. The constructor starts the
 * allow-list empty rather than null, so every row stays disabled until setAllowedBuildings gets a
 * non-empty list. The exclude-list takes effect only after setAllowedBuildings(null).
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

import java.util.ArrayList;
import java.util.List;

public class BuildingSubscriptionAdapter extends BaseListAdapter<Building> {
    private Context context;
    private List<Building> buildings;
    private Building selectedBuilding;
    private List<Building> allowedBuildings;
    private List<Building> excludedBuildings;

    public BuildingSubscriptionAdapter(Context context,List<Building> buildings){
        this.context = context;
        this.buildings = buildings;
        // An empty allow-list disables every row, as getView shows.
        this.allowedBuildings = new ArrayList<>();
    }

    public List<Building> getAllowedBuildings() {
        return allowedBuildings;
    }

    public void setAllowedBuildings(List<Building> allowedBuildings) {
        this.allowedBuildings = allowedBuildings;
        notifyDataSetChanged();
    }

    public List<Building> getExcludedBuildings() {
        return excludedBuildings;
    }

    public void setExcludedBuildings(List<Building> excludedBuildings) {
        this.excludedBuildings = excludedBuildings;
        notifyDataSetChanged();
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
        BuildingSubscriptionViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_subscription_location_item,parent,false);
            holder = new BuildingSubscriptionViewHolder();
            holder.backgroundView = convertView.findViewById(R.id.background);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.tickView = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(holder);
        }else{
            holder = (BuildingSubscriptionViewHolder) convertView.getTag();
        }

        Building building = buildings.get(position);
        holder.nameView.setText(building.getBuildingName());
        holder.tickView.setClickable(false);

        // The order matters: a non-empty allow-list enables only its members, an empty one enables
        // none, and only a null one hands the choice to the exclude-list. With a null allow-list
        // and excluded [B], building A is enabled and B is disabled.
        if (allowedBuildings != null && allowedBuildings.size() > 0){
            // contains uses Building.equals, whereas the selection below matches by building id.
            if (!allowedBuildings.contains(building)){
                holder.tickView.setEnabled(false);
            }else{
                holder.tickView.setEnabled(true);
            }
        }else if (allowedBuildings != null && allowedBuildings.size() == 0){
            holder.tickView.setEnabled(false);
        }else if (excludedBuildings != null && excludedBuildings.size() > 0){
            if (excludedBuildings.contains(building)){
                holder.tickView.setEnabled(false);
            }else{
                holder.tickView.setEnabled(true);
            }
        }else{
            holder.tickView.setEnabled(true);
        }

        // Checking ignores the enabled state, so the selected building stays checked even when its
        // row is disabled.
        if (selectedBuilding != null && selectedBuilding.getBuildingId().equals(building.getBuildingId())){
            holder.tickView.setChecked(true);
        }else{
            holder.tickView.setChecked(false);
        }

        return convertView;
    }

    class BuildingSubscriptionViewHolder{
        TextView nameView;
        RadioButton tickView;
        View backgroundView;
    }
}
