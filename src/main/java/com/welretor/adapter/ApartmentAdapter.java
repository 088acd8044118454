/*
 * Backs a single-choice list of apartments in which each row shows an apartment name beside a
 * radio button. The button is ticked only when the row's apartment id equals the id of the
 * apartment last passed to setSelectedApartment. The caller owns the selection, and changing it
 * redraws all rows so every tick is checked again. Rows reuse inflated views through a holder
 * stored as the view tag.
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

public class ApartmentAdapter extends BaseAdapter {

    private List<Apartment> apartments;

    private Context context;

    private Apartment selectedApartment;

    public ApartmentAdapter(Context context, List<Apartment> apartments) {
        this.context = context;
        this.apartments = apartments;
    }

    /**
     * A null selection is allowed and leaves every row unticked. The redraw is what moves the
     * tick, because getView reads this field on each bind.
     */
    public void setSelectedApartment(Apartment selectedApartment) {
        this.selectedApartment = selectedApartment;
        this.notifyDataSetChanged();
    }

    public Apartment getSelectedApartment() {
        return selectedApartment;
    }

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
        // The position doubles as the id, so ids follow list order and shift when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApartmentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_apartment_item, parent, false);
            holder = new ApartmentViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.tickButton = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(holder);
        } else {
            holder = (ApartmentViewHolder) convertView.getTag();
        }
        Apartment apartment = apartments.get(position);
        holder.nameView.setText(apartment.getApartmentName());
        // The button cannot toggle itself, so its checked state comes only from the comparison
        // below.
        holder.tickButton.setClickable(false);
        // Matching is by id, not by reference: another Apartment object with the same id still
        // ticks. Both branches set the state because a recycled view may still carry the tick from
        // an earlier row.
        if (selectedApartment != null && selectedApartment.getApartmentId() == apartment.getApartmentId()) {
            holder.tickButton.setChecked(true);
        } else {
            holder.tickButton.setChecked(false);
        }
        return convertView;
    }

    class ApartmentViewHolder {

        TextView nameView;

        RadioButton tickButton;
    }
}
