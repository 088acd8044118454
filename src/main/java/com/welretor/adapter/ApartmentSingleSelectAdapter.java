/*
 * Backs a single-choice list of apartments that begins with an extra "no condition" row, so list
 * positions are shifted by one against the apartment list. The caller sets the chosen apartment
 * with setSelectedApartment, which redraws the list. getView then ticks the row that matches that
 * apartment, or the first row when nothing is chosen.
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
import com.welretor.dao.Apartment;

import java.util.List;

public class ApartmentSingleSelectAdapter extends BaseAdapter {
    private Context context;
    private List<Apartment> apartments;
    /**
     * Null means the "no condition" row is the chosen one.
     */
    private Apartment selectedApartment;

    public ApartmentSingleSelectAdapter(Context context,List<Apartment> apartments){
        this.context = context;
        this.apartments = apartments;
    }

    /**
     * Passing null selects the "no condition" row, and the list is redrawn either way.
     */
    public void setSelectedApartment(Apartment apartment){
        this.selectedApartment = apartment;
        notifyDataSetChanged();
    }

    public Apartment getSelectedApartment(){
        return this.selectedApartment;
    }

    @Override
    public int getCount() {
        // the first row is the "no condition" entry
        return apartments.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Shifted like getView: the "no condition" row at position 0 has no apartment.
        return position == 0 ? null : apartments.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the "no condition" row has id 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApartmentViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_apartment_for_manage_item,parent,false);
            holder = new ApartmentViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.tickView = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(holder);
        }else{
            holder = (ApartmentViewHolder) convertView.getTag();
        }

        // Position 0 has no apartment behind it, and it is ticked only while no apartment is
        // selected.
        if (position == 0){
            holder.nameView.setText(context.getString(R.string.no_condition));

            if (selectedApartment != null){
                holder.tickView.setChecked(false);
            }else{
                holder.tickView.setChecked(true);
            }
        }else{
            // Row 1 shows apartment 0, row 2 shows apartment 1, and so on.
            Apartment apartment = apartments.get(position-1);
            holder.nameView.setText(apartment.getApartmentName());

            // Rows are matched by apartment id rather than by the apartment object itself.
            if (selectedApartment != null && selectedApartment.getApartmentId() == apartment.getApartmentId()){
                holder.tickView.setChecked(true);
            }else{
                holder.tickView.setChecked(false);
            }
        }

        return convertView;
    }

    class ApartmentViewHolder{
        TextView nameView;
        RadioButton tickView;
    }
}
