/*
 * Lists equipment rows grouped under type headers. The constructor tallies how many items share
 * each equipment type id. getView then shows a header with the type name and that tally on a row
 * only when the row above has a different type id. A divider line is drawn under a row only when
 * the next row has the same type id, so lines separate members of a group but not groups. Grouping
 * works by runs, so items of one type form a single group only when they sit next to each other.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Equipment;
import com.welretor.util.EquipmentHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EquipmentPreviewAdapter extends BaseListAdapter<Equipment> {
	private Activity activity;
	private List<Equipment> equipments;
	/**
	 * Tally per equipment type id, filled once by countEquipmentTypes from the constructor's list;
	 * nothing recomputes it, so it describes the list as it was at construction.
	 */
	private Map<Long, Integer> typeCounts = new HashMap<Long, Integer>();

	public EquipmentPreviewAdapter(List<Equipment> equipments, Activity activity) {
		super(equipments);
		this.activity = activity;
		this.equipments = equipments;
		countEquipmentTypes();
	}

	/**
	 * Walks the list once, starting each new type id at 1 and adding 1 on each repeat; for type
	 * ids [7, 7, 9] the map ends as {7=2, 9=1}, and an empty list leaves the map empty.
	 */
	private void countEquipmentTypes() {
		if (equipments.size() > 0) {
			for (Equipment equipment : equipments) {
				long equipmentTypeId = equipment.getEquipmentTypeId();
				Integer integer = typeCounts.get(equipmentTypeId);
				if (integer == null) {
					typeCounts.put(equipmentTypeId, 1);
				} else {
					typeCounts.put(equipmentTypeId, typeCounts.get(equipmentTypeId) + 1);
				}
			}
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		EquipmentViewHolder holder;
		Equipment equipment = equipments.get(position);
		if (null == view) {
			view = LayoutInflater.from(activity).inflate(R.layout.list_preview_qrcode_equipments_item, parent, false);
			holder = new EquipmentViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.nameText = (TextView) view.findViewById(R.id.equipment_name);
			holder.ownCodeText = (TextView) view.findViewById(R.id.own_code);
			holder.typeText = (TextView) view.findViewById(R.id.equipment_type);
			holder.typeCountText = (TextView) view.findViewById(R.id.equipment_type_count);
			holder.countLayout = view.findViewById(R.id.equipment_count_ll);
			holder.lineView = view.findViewById(R.id.line);
			view.setTag(holder);
		} else {
			holder = (EquipmentViewHolder) view.getTag();
		}
		EquipmentHelper.showEquipmentIcon(activity, equipment, holder.image);
		holder.nameText.setText(equipment.getEquipmentName());
		holder.ownCodeText.setText(equipment.getOwnCode());
		// Row 0 always gets a header; later rows get one only when their type id differs from the
		// previous row's. With type ids [7, 7, 9], rows 0 and 2 show headers (counts 2 and 1) and
		// row 1 hides it. Both branches set visibility because recycled views keep their last
		// state.
		if (position > 0 && position < equipments.size()) {
			if (equipments.get(position - 1).getEquipmentTypeId().longValue() == equipment.getEquipmentTypeId().longValue()) {
				hideTypeCount(holder);
			} else {
				showTypeCount(equipment, holder);
			}
		} else {
			showTypeCount(equipment, holder);
		}

		// The last row never gets a line; with type ids [7, 7, 9] only row 0 shows one, since row
		// 1 is followed by a different type.
		if (position < equipments.size() - 1) {
			if (equipments.get(position + 1).getEquipmentTypeId().longValue() == equipment.getEquipmentTypeId().longValue()) {
				holder.lineView.setVisibility(View.VISIBLE);
			} else {
				holder.lineView.setVisibility(View.GONE);
			}
		} else {
			holder.lineView.setVisibility(View.GONE);
		}
		return view;
	}

	private void hideTypeCount(EquipmentViewHolder holder) {
		holder.countLayout.setVisibility(View.GONE);
	}

	private void showTypeCount(Equipment equipment, EquipmentViewHolder holder) {
		holder.countLayout.setVisibility(View.VISIBLE);
		// The count shown is the total for the type over the whole list, not the length of this
		// run.
		holder.typeCountText.setText(String.format(activity.getString(R.string.equipment_count_format1),
				typeCounts.get(equipment.getEquipmentTypeId())));
		holder.typeText.setText(equipment.getEquipmentType().getEquipmentTypeName());
	}

	class EquipmentViewHolder {
		ImageView image;
		TextView nameText;
		TextView ownCodeText;
		TextView typeText;
		TextView typeCountText;
		View countLayout;
		View lineView;
	}
}
