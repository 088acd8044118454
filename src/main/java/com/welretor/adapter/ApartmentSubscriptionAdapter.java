/*
 * Binds apartment search results to rows with a radio tick that can't be clicked, and decides for
 * each row whether the tick is enabled and whether it is checked. Callers feed it through
 * setSearchResults, setAllowedApartments, setExcludedApartments and setSelectedApartment; each
 * stores its value and redraws the list. Whenever the allowed list is set at all, it alone decides
 * which rows are enabled. The excluded list is consulted only while the allowed list is null.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.ApartmentSearchModel;
import com.welretor.dao.Apartment;

import java.util.List;

public class ApartmentSubscriptionAdapter extends BaseListAdapter<Apartment> {
    private Context context;
    /**
     * getView reads each element as an Apartment, so ApartmentSearchModel must be assignable to
     * Apartment.
     */
    private List<ApartmentSearchModel> searchResults;
    private Apartment selectedApartment;
    /**
     * Null means there is no allow-list, while an empty list disables every row.
     */
    private List<Apartment> allowedApartments;
    private List<Apartment> excludedApartments;

    public ApartmentSubscriptionAdapter(Context context,List<ApartmentSearchModel> searchResults){
        this.context = context;
        this.searchResults = searchResults;
    }

    public List<Apartment> getExcludedApartments() {
        return excludedApartments;
    }

    public void setExcludedApartments(List<Apartment> excludedApartments) {
        this.excludedApartments = excludedApartments;
        notifyDataSetChanged();
    }

    public List<Apartment> getAllowedApartments() {
        return allowedApartments;
    }

    public void setAllowedApartments(List<Apartment> allowedApartments) {
        this.allowedApartments = allowedApartments;
        notifyDataSetChanged();
    }

    public void setSelectedApartment(Apartment apartment){
        this.selectedApartment = apartment;
        notifyDataSetChanged();
    }

    public void setSearchResults(List<ApartmentSearchModel> searchResults){
        this.searchResults = searchResults;
        notifyDataSetChanged();
    }

    public Apartment getSelectedApartment(){
        return this.selectedApartment;
    }

    @Override
    public int getCount() {
        return searchResults.size();
    }

    @Override
    public Object getItem(int position) {
        return searchResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApartmentSubscriptionViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_subscription_location_item,parent,false);
            holder = new ApartmentSubscriptionViewHolder();
            holder.backgroundView = convertView.findViewById(R.id.background);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.tickView = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(holder);
        }else{
            holder = (ApartmentSubscriptionViewHolder) convertView.getTag();
        }

        Apartment apartment = searchResults.get(position);
        holder.nameView.setText(apartment.getApartmentName());

        // The tick only reflects state and can't be toggled by tapping it.
        holder.tickView.setClickable(false);

        // The checks run in order: a non-empty allow-list enables only its members, an empty one
        // disables every row, and only a null allow-list lets the exclude-list disable its
        // members. For example, with allowed [A] and excluded [A], A stays enabled because the
        // exclude-list is never reached.
        if (allowedApartments != null && allowedApartments.size() > 0){
            // Membership uses Apartment.equals, unlike the id comparison used for the checked
            // state below.
            if (!allowedApartments.contains(apartment)){
                holder.tickView.setEnabled(false);
            }else{
                holder.tickView.setEnabled(true);
            }
        }else if (allowedApartments != null && allowedApartments.size() == 0){
            holder.tickView.setEnabled(false);
        }else if (excludedApartments != null && excludedApartments.size() > 0){
            if (excludedApartments.contains(apartment)){
                holder.tickView.setEnabled(false);
            }else{
                holder.tickView.setEnabled(true);
            }
        }else{
            holder.tickView.setEnabled(true);
        }

        // The checked state is set apart from the enabled state, so a disabled row can still show
        // as selected.
        if (selectedApartment != null && selectedApartment.getApartmentId() == apartment.getApartmentId()){
            holder.tickView.setChecked(true);
        }else{
            holder.tickView.setChecked(false);
        }

        return convertView;
    }

    class ApartmentSubscriptionViewHolder{
        TextView nameView;
        RadioButton tickView;
        View backgroundView;
    }
}
