/*
 * Shows meter records as grid tiles labelled with their place and highlights the tile whose meter
 * info id matches the selected meter. setMeters passes the list to the base adapter through
 * setItems and keeps its own reference for getView. setSelectedMeter changes only the highlight,
 * and both setters redraw the grid.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MeterInfo;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectPlaceAdapter
        extends BaseListAdapter<MeterInfo> {
    private Context context;
    private List<MeterInfo> meters = new ArrayList<MeterInfo>();
    private MeterInfo selectedMeter;
    
    public SelectPlaceAdapter(Context context) {
        // The base adapter starts with an empty list; setMeters fills it.
        super(new ArrayList<MeterInfo>());
        this.context = context;
    }
    
    public void setMeters(List<MeterInfo> meters) {
        setItems(meters);
        this.meters = meters;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	MeterInfo meter = meters.get(position);
        PlaceViewHolder holder;
        if (view == null) {
            // Reuses the company-name tile layout, so its view ids are the same as in
            // SelectCompanyNameAdapter.
            view = LayoutInflater.from(context).inflate(R.layout.grid_company_name_item, parent, false);
            holder = new PlaceViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.text_tv);
            holder.topView = view.findViewById(R.id.top);
            view.setTag(holder);
        } else {
            holder = (PlaceViewHolder) view.getTag();
        }

        if (StringUtils.isEmpty(meter.getPlace())) {
            // An empty place shows the none string rather than blank text; the text is set in both
            // branches so a recycled tile drops its old value.
            holder.textView.setText(R.string.none);
        } else {
        	holder.textView.setText(meter.getPlace());
        }
        // Matching uses long values of the meter info id, so a separate object carrying the same
        // id is highlighted too. With no selection every tile gets the plain style, and each
        // branch resets both background and text colour.
        if(selectedMeter != null && selectedMeter.getMeterInfoId().longValue() == meter.getMeterInfoId().longValue()) {
        	holder.topView.setBackgroundResource(R.drawable.btn_green_radius_normal);
        	holder.textView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
        	holder.topView.setBackgroundResource(R.drawable.btn_white_thin_radius_normal);
        	holder.textView.setTextColor(context.getResources().getColor(R.color.content_text));
        }
        return view;
    }

    public void setSelectedMeter(MeterInfo selectedMeter) {
    	this.selectedMeter = selectedMeter;
    	notifyDataSetChanged();
    }
    
    class PlaceViewHolder {
        private TextView textView;
        private View topView;
    }

}
