/*
 * Shows equipment in a non-scrolling grid for a malfunction report and keeps one current
 * equipment. The grid's adapter and the click handler read the same list, which setEquipments
 * replaces. A tap on an equipment cell marks it current in the adapter and tells the listener. The
 * cell just past the last equipment clears the choice, and tapping the equipment that is already
 * current does nothing.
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
import com.welretor.adapter.EquipmentAdapter;
import com.welretor.callback.EquipmentListener;
import com.welretor.dao.Equipment;

import java.util.ArrayList;
import java.util.List;

public class SelectEquipmentForReportMalfunctionView extends LinearLayout {

	private Context context;
	private Equipment currentEquipment;
	private List<Equipment> equipments;
	private EquipmentAdapter adapter;
	private EquipmentListener changeListener;

	public SelectEquipmentForReportMalfunctionView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SelectEquipmentForReportMalfunctionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@TargetApi(11)
	public SelectEquipmentForReportMalfunctionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.view_select_equipment, this);
		NoScrollGridView equipmentGrid = (NoScrollGridView) findViewById(R.id.select_equipment_grid);
		// Starts empty so the click handler and the adapter share a non-null list before
		// setEquipments is called.
		equipments = new ArrayList<Equipment>();
		adapter = new EquipmentAdapter(context, equipments);
		equipmentGrid.setAdapter(adapter);
		equipmentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell after the last equipment clears the selection
				if (position == equipments.size()) {
					// setCurrentEquipment(null) also clears the adapter's highlight; the listener
					// is told null even if nothing was selected before.
					setCurrentEquipment(null);
					if (changeListener != null) {
						changeListener.onEquipmentSelected(null);
					}
				} else {
					Equipment equipment = equipments.get(position);
					// Compares with equals, so an equal but different instance also counts as
					// already current and the listener is not called again.
					if (currentEquipment != null && currentEquipment.equals(equipment)) {
						return;
					}
					currentEquipment = equipment;
					setCurrentEquipment(currentEquipment);
					if (changeListener != null) {
						changeListener.onEquipmentSelected(equipment);
					}
				}
			}
		});
	}

	/**
	 * Replaces the reference rather than copying it, so later taps index into this list; with
	 * three items, position 3 is the clear cell.
	 */
	public void setEquipments(List<Equipment> equipments) {
		this.equipments = equipments;
		if (this.adapter != null) {
			this.adapter.setEquipments(this.equipments);
		}
	}

	/**
	 * Only moves the highlight; unlike a tap, it never calls the listener.
	 */
	public void setCurrentEquipment(Equipment currentEquipment) {
		this.currentEquipment = currentEquipment;
		if (this.adapter != null) {
			this.adapter.setSelectedEquipment(this.currentEquipment);
		}
	}

	public void setChangeEquipmentListener(EquipmentListener listener) {
		this.changeListener = listener;
	}

}
