/*
 * Shows reason names in a grid and marks one cell with a selection icon. selectedPosition is the
 * only state shared by setSelectedPosition and getView, and setting it redraws the grid so the
 * icon moves. Each bind reuses a recycled cell through a holder in the view tag. It sets the text
 * and its size, then shows or hides the icon by comparing the cell's position with
 * selectedPosition.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;

import java.util.List;

/**
 * Malfunction reason selection grid adapter
 */
public class MalfunctionReasonGridAdapter extends BaseAdapter {

    /**
     * Grid of reason names with a single highlighted cell.
     */
    private Context context;

    private List<String> items;

    /**
     * Defaults to 0, so the first cell shows as selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public MalfunctionReasonGridAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * There is no range check. A position such as -1 or one past the last cell matches no cell, so
     * every icon is hidden.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow grid order rather than the reason text.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the holder is set up, so position must be within 0 to items.size() - 1.
        String item = items.get(position);
        ReasonViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.selection_equipment_grid_item, parent, false);
            viewHolder = new ReasonViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.equipment_name);
            viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReasonViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(item);
        // Names longer than 5 characters get 12sp text; both sizes are set on each bind so
        // recycled cells do not keep the old size.
        if(viewHolder.nameView.getText().length()>5){
            viewHolder.nameView.setTextSize(12);
        }else{
            viewHolder.nameView.setTextSize(14);
        }
        // The icon is shown or hidden on every bind so a recycled cell cannot keep a stale mark.
        if(selectedPosition == position){
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.selectedIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ReasonViewHolder {

        TextView nameView;
        ImageView selectedIcon;

    }

}
