/*
 * Shows equipment in a non-scrolling grid and lets a tap make one of them current, subject to
 * filters set from outside. Each setter stores its filter for the click handler and also passes it
 * to the grid adapter, so the grid can show the same state. A tap passes only if the equipment is
 * not already current, matches the type filter, is in the allowed list when that list is
 * non-empty, and is not in the done list. Separately, the adapter keeps a selected set and a
 * canceled set, which callers change through the pass-through methods.
 */
package com.welretor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.welretor.R;
import com.welretor.adapter.EquipmentGridAdapter;
import com.welretor.callback.EquipmentListener;
import com.welretor.dao.Equipment;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备选择
 */
public class SelectEquipmentView extends LinearLayout {

	private Context context;
	private Equipment currentEquipment;
	private int equipmentType;
	private List<Equipment> specialEquipments;
	private List<Equipment> doneEquipments;
	private List<Equipment> equipments;
	private EquipmentGridAdapter adapter;
	private EquipmentListener changeListener;

	public SelectEquipmentView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SelectEquipmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@TargetApi(11)
	public SelectEquipmentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.view_select_equipment, this);
		NoScrollGridView equipmentGrid = (NoScrollGridView) findViewById(R.id.select_equipment_grid);
		equipments = new ArrayList<Equipment>();
		adapter = new EquipmentGridAdapter(context, equipments);
		equipmentGrid.setAdapter(adapter);
		equipmentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes the list last given to setEquipments, which the adapter also holds, so
				// grid positions and list indexes stay in step.
				Equipment equipment = equipments.get(position);
				if (currentEquipment != null && currentEquipment.equals(equipment)) {
					return;
				}
				// A type of 0 turns this filter off; otherwise the equipment's Long type id is
				// compared with the int widened, so type 3 rejects an equipment whose id is 5.
				if (equipmentType != 0 && equipment.getEquipmentTypeId().longValue() != equipmentType) {
					return;
				}
				// A null or empty allowed list lets every equipment through; a non-empty one
				// admits only members found by contains, that is by equals.
				if (specialEquipments != null && specialEquipments.size() > 0 && !specialEquipments.contains(equipment)) {
					return;
				}
				// Done equipment is the only rejected case that tells the user why, with a short
				// toast.
				if (doneEquipments != null && doneEquipments.size() > 0 && doneEquipments.contains(equipment)) {
					ToastHelper.showToastDefault(context, "该设备已完成");
					return;
				}
				currentEquipment = equipment;
				setCurrentEquipment(currentEquipment);
				if (changeListener != null) {
					changeListener.onEquipmentSelected(equipment);
				}
			}
		});
	}

	/**
	 * Comes from the adapter's selected set, which selectEquipment and unselectEquipment change,
	 * not from the single current equipment; a fresh empty list is the fallback.
	 */
	public List<Equipment> getSelectedEquipments() {
		if (this.adapter != null) {
			return this.adapter.getSelectedEquipments();
		}
		return new ArrayList<Equipment>();
	}

	public void setEquipments(List<Equipment> equipments) {
		this.equipments = equipments;
		if (this.adapter != null) {
			this.adapter.setEquipments(this.equipments);
		}
	}

	public void selectEquipment(Equipment equipment) {
		if (this.adapter != null) {
			this.adapter.selectEquipment(equipment);
		}
	}

	public void unselectEquipment(Equipment equipment) {
		if (this.adapter != null) {
			this.adapter.deselectEquipment(equipment);
		}
	}

	public void addCanceledEquipments(List<Equipment> canceledEquipList){
		if (this.adapter != null) {
			this.adapter.addCanceledEquipments(canceledEquipList);
		}
	}

	public void addCanceledEquipment(Equipment equipment){
		if (this.adapter != null){
			this.adapter.addCanceledEquipment(equipment);
		}
	}

	public void removeCanceledEquipment(Equipment equipment){
		if (this.adapter != null){
			this.adapter.removeCanceledEquipment(equipment);
		}
	}

	public void setCurrentEquipment(Equipment currentEquipment) {
		this.currentEquipment = currentEquipment;
		if (this.adapter != null) {
			this.adapter.setSelectedEquipment(this.currentEquipment);
		}
	}

	/**
	 * Leaves the current equipment as it is; the allowed list only gates later taps and the
	 * adapter's display.
	 */
	public void setSpecialEquipments(List<Equipment> specialEquipments) {
		this.specialEquipments = specialEquipments;
		if (this.adapter != null) {
			this.adapter.setAllowedEquipments(this.specialEquipments);
		}
	}

	public void setDoneEquipments(List<Equipment> doneEquipments) {
		this.doneEquipments = doneEquipments;
		if (this.adapter != null) {
			this.adapter.setDoneEquipments(this.doneEquipments);
		}
	}

	/**
	 * Pass 0 to turn the type filter off in both the click handler and the adapter.
	 */
	public void setEquipmentType(int equipmentType) {
		this.equipmentType = equipmentType;
		if (this.adapter != null) {
			this.adapter.setTypeFilter(equipmentType);
		}
	}

	public void setChangeEquipmentListener(EquipmentListener listener) {
		this.changeListener = listener;
	}

}
