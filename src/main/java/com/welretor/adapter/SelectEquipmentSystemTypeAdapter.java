/*
 * Shows equipment system types as grid tiles and highlights the one matching the current
 * selection. setTypes replaces the list and setSelectedType moves the highlight, both redrawing
 * the grid, while getSelectedType returns the choice to the caller. No list exists until setTypes
 * runs, so it has to be called before the grid is drawn.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EquipmentSystemType;

import java.util.List;

public class SelectEquipmentSystemTypeAdapter extends BaseAdapter {
	private Context context;
	private EquipmentSystemType selectedType;
	private List<EquipmentSystemType> types;
	
	public SelectEquipmentSystemTypeAdapter(Context context) {
		this.context = context;
	}
	
	public void setTypes(List<EquipmentSystemType> types) {
		this.types = types;
		notifyDataSetChanged();
	}
	
	public void setSelectedType(EquipmentSystemType type) {
		selectedType = type;
		notifyDataSetChanged();
	}
	
	public EquipmentSystemType getSelectedType() {
		return selectedType;
	}
	
	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a slot rather than a particular type.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		SystemTypeViewHolder holder;
		EquipmentSystemType type = types.get(position);
		if(view == null) {
			holder = new SystemTypeViewHolder();
			// Uses the same tile layout as the other equipment type pickers.
			view= LayoutInflater.from(context).inflate(R.layout.grid_equipment_type_item, viewGroup, false);
			holder.typeText = (TextView) view.findViewById(R.id.equipment_type);
			holder.topView = view.findViewById(R.id.top);
			view.setTag(holder);
		} else {
			holder = (SystemTypeViewHolder) view.getTag();
		}
		holder.typeText.setText(type.getSystemTypeName());
		// With no selection every tile is drawn plain; each branch sets both background and text
		// colour so a recycled tile never carries over the old highlight.
		if(selectedType != null && selectedType.getSystemTypeId() == type.getSystemTypeId()) {
			holder.topView.setBackgroundResource(R.drawable.btn_blue_radius_selector);
			holder.typeText.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.topView.setBackgroundResource(R.drawable.btn_white_thin_radius_normal);
			holder.typeText.setTextColor(context.getResources().getColor(R.color.content_text));
		}
		return view;
	}
	
	class SystemTypeViewHolder {
		TextView typeText;
		View topView;
	}

}
