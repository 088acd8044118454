/*
 * Lists floor search results, each with a radio button that is ticked for the selected floor by id
 * and is enabled or disabled by two optional floor lists. Once the enabled list is set, it alone
 * decides: floors not in it are disabled, and an empty enabled list disables every row. The
 * excluded list applies only while the enabled list is null, and it disables the floors it
 * contains. Every setter redraws, so changes show at once.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.FloorSearchModel;
import com.welretor.dao.Apartment;
import com.welretor.dao.Floor;

import java.util.List;

public class SubscriptionLocationAdapter extends BaseListAdapter<Apartment> {
    private List<FloorSearchModel> searchModels;
    private List<Floor> enabledFloors;
    private List<Floor> excludedFloors;
    private Context context;
    private Floor selectedFloor;

    public SubscriptionLocationAdapter(Context context, List<FloorSearchModel> searchModels) {
        this.context = context;
        this.searchModels = searchModels;
    }

    public List<Floor> getExcludedFloors() {
        return excludedFloors;
    }

    public void setExcludedFloors(List<Floor> excludedFloors) {
        this.excludedFloors = excludedFloors;
        notifyDataSetChanged();
    }

    public List<Floor> getEnabledFloors() {
        return enabledFloors;
    }

    public void setEnabledFloors(List<Floor> enabledFloors) {
        this.enabledFloors = enabledFloors;
        notifyDataSetChanged();
    }

    public void setSelectedFloor(Floor selectedFloor) {
        this.selectedFloor = selectedFloor;
        notifyDataSetChanged();
    }

    public void setSearchModels(List<FloorSearchModel> searchModels) {
        this.searchModels = searchModels;
        notifyDataSetChanged();
    }

    public Floor getSelectedFloor() {
        return selectedFloor;
    }

    @Override
    public int getCount() {
        return searchModels.size();
    }

    @Override
    public Object getItem(int position) {
        return searchModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView nameView;
        RadioButton tickButton;
        View backgroundView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_subscription_location_item, parent, false);
            vh = new ViewHolder();
            vh.backgroundView = convertView.findViewById(R.id.background);
            vh.nameView = (TextView) convertView.findViewById(R.id.name);
            vh.tickButton = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Each search model is read as a floor for its name and id.
        Floor floor = searchModels.get(position);
        vh.nameView.setText(floor.getFloorName());
        vh.tickButton.setClickable(false);
        // An enabled list, when set, takes precedence over the excluded list.
        if (enabledFloors != null && enabledFloors.size() > 0) {
            // Membership is checked with contains, which relies on Floor equality, while the tick
            // below matches by id.
            if (!enabledFloors.contains(floor)) {
                vh.tickButton.setEnabled(false);
            } else {
                vh.tickButton.setEnabled(true);
            }
        } else if (enabledFloors != null && enabledFloors.size() == 0) {
            vh.tickButton.setEnabled(false);
        } else if (excludedFloors != null && excludedFloors.size() > 0) {
            if (excludedFloors.contains(floor)) {
                vh.tickButton.setEnabled(false);
            } else {
                vh.tickButton.setEnabled(true);
            }
        } else {
            // With neither list set, every row is enabled. Every branch sets the enabled state, so
            // a recycled row never keeps an earlier one.
            vh.tickButton.setEnabled(true);
        }
        // The tick is independent of the enabled state, so a disabled floor can still show as
        // selected.
        if (selectedFloor != null && selectedFloor.getFloorId() == floor.getFloorId()) {
            vh.tickButton.setChecked(true);
        } else {
            vh.tickButton.setChecked(false);
        }
        return convertView;
    }
}
