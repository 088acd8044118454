/*
 * Shows equipment types as grid tiles and highlights the one matching the selected type. setTypes
 * replaces the list and setSelectedType moves the highlight, each followed by a redraw. Unlike the
 * system and subsystem pickers, it starts with an empty list and offers no getter for the
 * selection.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EquipmentType;

import java.util.ArrayList;
import java.util.List;

public class SelectEquipmentTypeAdapter extends BaseAdapter {
	private Context context;
	private EquipmentType selectedType;
	private List<EquipmentType> types;
	
	public SelectEquipmentTypeAdapter(Context context) {
		this.context = context;
		// An empty starting list lets the grid report zero tiles before setTypes is called.
		types = new ArrayList<EquipmentType>();
	}
	
	public void setTypes(List<EquipmentType> types) {
		this.types = types;
		notifyDataSetChanged();
	}
	
	public void setSelectedType(EquipmentType type) {
		selectedType = type;
		notifyDataSetChanged();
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
		// Ids are positions, not type ids.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		EquipmentTypeViewHolder holder;
		EquipmentType type = types.get(position);
		if(view == null) {
			holder = new EquipmentTypeViewHolder();
			view= LayoutInflater.from(context).inflate(R.layout.grid_equipment_type_item, viewGroup, false);
			holder.typeText = (TextView) view.findViewById(R.id.equipment_type);
			holder.topView = view.findViewById(R.id.top);
			view.setTag(holder);
		} else {
			holder = (EquipmentTypeViewHolder) view.getTag();
		}
		holder.typeText.setText(type.getEquipmentTypeName());
		// A null selection leaves all tiles plain; both branches restyle the tile because recycled
		// views keep their previous background and text colour.
		if(selectedType != null && selectedType.getEquipmentTypeId() == type.getEquipmentTypeId()) {
			holder.topView.setBackgroundResource(R.drawable.btn_blue_radius_selector);
			holder.typeText.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.topView.setBackgroundResource(R.drawable.btn_white_thin_radius_normal);
			holder.typeText.setTextColor(context.getResources().getColor(R.color.content_text));
		}
		return view;
	}
	
	class EquipmentTypeViewHolder {
		TextView typeText;
		View topView;
	}
}
