/*
 * Shows apartments for a building-based selection screen as single-choice rows: name text plus a
 * radio button ticked when the row's apartment id matches the chosen apartment. It keeps its own
 * apartment list and overrides count, item and id to read that list, so the list handed to the
 * base class plays no part in what is shown. setApartments swaps the whole list and
 * setSelectedApartment moves the tick, and both trigger a redraw. Row views are recycled through a
 * holder kept as the view tag.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;

import java.util.List;

public class BuildingApartmentAdapter extends BaseListAdapter<Building> {

    private List<Apartment> apartments;

    private Context context;

    private Apartment selectedApartment;

    public BuildingApartmentAdapter(Context context, List<Apartment>
            apartments) {
        this.context = context;
        this.apartments = apartments;
    }

    /**
     * Returns the same list object the adapter reads, so changes made through it show only after
     * the next redraw.
     */
    public List<Apartment> getApartments() {
        return apartments;
    }

    /**
     * The new list is read straight away by getCount and getView, so the redraw here keeps the row
     * count and the contents in step.
     */
    public void setApartments(List<Apartment> apartments) {
        this.apartments = apartments;
        this.notifyDataSetChanged();
    }

    public Apartment getSelectedApartment() {
        return selectedApartment;
    }

    public void setSelectedApartment(Apartment selectedApartment) {
        this.selectedApartment = selectedApartment;
        this.notifyDataSetChanged();
    }

    /**
     * These three overrides read this class's apartment list rather than any list held by the base
     * class.
     */
    @Override
    public int getCount() {
        return apartments.size();
    }

    @Override
    public Object getItem(int position) {
        return apartments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BuildingViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_building_for_mission_item, parent,
                    false);
            holder = new BuildingViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.tickButton = (RadioButton) convertView.findViewById(R.id
                    .tick);
            convertView.setTag(holder);
        } else {
            holder = (BuildingViewHolder) convertView.getTag();
        }
        Apartment apartment = apartments.get(position);
        holder.nameView.setText(apartment.getApartmentName());
        // The radio button does not toggle itself; only setSelectedApartment changes which row is
        // ticked.
        holder.tickButton.setClickable(false);
        // Compared by id, so an equal id from a different object still counts as selected. A null
        // selection unticks every row, and both branches run so recycled views drop stale ticks.
        if (selectedApartment != null && selectedApartment.getApartmentId
                () == apartment.getApartmentId()) {
            holder.tickButton.setChecked(true);
        } else {
            holder.tickButton.setChecked(false);
        }
        return convertView;
    }

    class BuildingViewHolder {

        TextView nameView;

        RadioButton tickButton;
    }
}
