/*
 * Lists floors for choosing one, where row 0 is an entry for creating a new floor. That entry is
 * labelled from the application's floor display name, or from the default floor string when the
 * name is empty. The other rows show floor names and tick the selected floor by id. The display
 * name is read once at construction, so a later change to it shows only in a new adapter.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.dao.Floor;
import com.welretor.util.StringUtils;

import java.util.List;

public class FloorSelectAdapter extends BaseAdapter {

    private Context context;
    private List<Floor> floors;
    private Floor selectedFloor;
    private String defaultName;

    public FloorSelectAdapter(Context context, List<Floor> floors) {
        this.context = context;
        this.floors = floors;
        // Read once here. An empty value makes getView fall back to the floor string resource.
        this.defaultName = EwinApplication.getFloorShowName();
    }

    public void setSelectedFloor(Floor selectedFloor) {
        this.selectedFloor = selectedFloor;
        notifyDataSetChanged();
    }

    public Floor getSelectedFloor() {
        return selectedFloor;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_apartment_item, parent, false);
            vh = new ViewHolder();
            vh.nameView = (TextView) convertView.findViewById(R.id.name);
            vh.tickButton = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The first row is the "new floor" entry.
        if (position == 0) {
            // The label is the new_format string filled with the display name, or with the floor
            // string when the display name is empty.
            if (!StringUtils.isEmpty(defaultName)) {
                vh.nameView.setText(String.format(context.getString(R.string.new_format), defaultName));
            } else {
                vh.nameView.setText(String.format(context.getString(R.string.new_format), context.getString(R.string.floor)));
            }
            // Text colour is set in both branches, so a recycled view loses the blue of the
            // new-floor row or gains it as needed.
            vh.nameView.setTextColor(context.getResources().getColor(R.color.blue));
            // The new-floor row is never ticked, whatever the selection is.
            vh.tickButton.setChecked(false);
        } else {
            // Rows index floors directly, so the new-floor entry is drawn at position 0 in place
            // of floors.get(0), and the count stays at floors.size().
            Floor floor = floors.get(position);
            vh.nameView.setText(floor.getFloorName());
            vh.nameView.setTextColor(context.getResources().getColor(R.color.content_text));
            vh.tickButton.setClickable(false);
            if (selectedFloor != null && selectedFloor.getFloorId() == floor.getFloorId()) {
                vh.tickButton.setChecked(true);
            } else {
                vh.tickButton.setChecked(false);
            }
        }
        return convertView;
    }
}
