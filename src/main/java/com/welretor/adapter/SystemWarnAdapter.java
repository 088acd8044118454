package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.SystemWarn;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;

import java.util.List;

/**
 * Uses the base adapter as a raw type and keeps its own list, which it reads through overridden
 * getCount and getItem.
 */
public class SystemWarnAdapter extends BaseListAdapter {

	private Context context;
	private List<SystemWarn> warns;

	public SystemWarnAdapter(List<SystemWarn> warns, Context context) {
		this.warns = warns;
		this.context = context;
	}

	public List<SystemWarn> getWarns() {
		return warns;
	}

	public void setWarns(List<SystemWarn> warns) {
		// Only the local field is replaced, and that field is what the overridden getCount,
		// getItem and getView read.
		this.warns = warns;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return warns.size();
	}

	@Override
	public Object getItem(int position) {
		return warns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemWarnViewHolder viewHolder = null;
		SystemWarn warn = warns.get(position);
		if (convertView == null) {
			viewHolder = new SystemWarnViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_monitoring_alarm_item, parent, false);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.dayText = (TextView) convertView
					.findViewById(R.id.day);
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.equipmentNameText = (TextView) convertView
					.findViewById(R.id.equipment_name);
			viewHolder.ownCodeText = (TextView) convertView
					.findViewById(R.id.own_code);
			viewHolder.locationText = (TextView) convertView
					.findViewById(R.id.location);
			viewHolder.fieldNameText = (TextView) convertView
					.findViewById(R.id.field_name);
			viewHolder.warnValueText = (TextView) convertView
					.findViewById(R.id.warn_value);
			viewHolder.scopeText = (TextView) convertView
					.findViewById(R.id.scope);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SystemWarnViewHolder) convertView.getTag();
		}
		// Both the time and the day come from createTime, which must be non-null here.
		viewHolder.timeText.setText(DateUtils.formatTimeOfDay(warn
				.getCreateTime().getTime()));
		viewHolder.dayText.setText(DateUtils.formatDate("MM-dd",
				warn.getCreateTime()));
		viewHolder.titleText
				.setText(StringUtils.isEmpty(warn.getTitle()) ? context
						.getString(R.string.none) : warn.getTitle());
		viewHolder.contentText
				.setText(StringUtils.isEmpty(warn.getContent()) ? context
						.getString(R.string.none) : warn.getContent());
		// Without equipment, both equipment fields show "none" so a recycled row does not keep old
		// values.
		if (warn.getEquipment() != null) {
			viewHolder.equipmentNameText.setText(StringUtils.isEmpty(warn
					.getEquipment().getEquipmentName()) ? context
					.getString(R.string.none) : warn.getEquipment()
					.getEquipmentName());
			viewHolder.ownCodeText.setText(StringUtils.isEmpty(warn
					.getEquipment().getOwnCode()) ? context
					.getString(R.string.none) : warn.getEquipment().getOwnCode());
		} else {
			viewHolder.equipmentNameText.setText(context
					.getString(R.string.none));
			viewHolder.ownCodeText.setText(context.getString(R.string.none));
		}
		viewHolder.locationText
				.setText(StringUtils.isEmpty(warn.getLocationText()) ? context
						.getString(R.string.none) : warn.getLocationText());

		// Any exception in this block is printed, and every field after the failing statement
		// keeps what it showed before, including on a recycled row.
		try {
			viewHolder.warnValueText.setText(formatNumber(warn.getWarnValue()));
			if (warn.getField() != null) {
				viewHolder.fieldNameText.setText(StringUtils.isEmpty(warn
						.getField().getFieldName()) ? context
						.getString(R.string.unknown_field) : warn.getField()
						.getFieldName());
				// The range bounds are boxed Doubles, so the comparison below unboxes them.
				Double min = Double.valueOf(warn.getField().getMinFieldValue());
				Double max = Double.valueOf(warn.getField().getMaxFieldValue());
				viewHolder.scopeText.setText(context.getString(R.string.scope,
						formatNumber(min), formatNumber(max)));
				// The bounds count as inside the range. For example, with min 10 and max 50, a
				// value of 50 is gray and 55 is red.
				if (warn.getWarnValue() < min || warn.getWarnValue() > max) {
					viewHolder.warnValueText.setTextColor(context.getResources()
							.getColor(R.color.red));
				} else {
					viewHolder.warnValueText.setTextColor(context.getResources()
							.getColor(R.color.gray));
				}
			} else {
				// Without a field, no range is shown and the "unknown field" label is used. The
				// value's color is left as it was.
				viewHolder.scopeText.setText("");
				viewHolder.fieldNameText.setText(R.string.unknown_field);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Drops the ".0" from whole numbers. For 12.0, Math.round gives 12 and the offset is 0, so the
	 * result is "12". For 12.5 the offset is 0.5, so the result is "12.5".
	 */
	private String formatNumber(double number) {
		double offset = Math.round(number) - number;
		if (offset == 0) {
			return String.valueOf((long) number);
		}
		return String.valueOf(number);
	}

	class SystemWarnViewHolder {
		TextView timeText, titleText, dayText, contentText, equipmentNameText,
				ownCodeText, locationText, fieldNameText, warnValueText,
				scopeText;
	}

	/**
	 * Redraws with the current list, for use after the warnings in that list have been changed in
	 * place.
	 */
	public void refresh(){
		notifyDataSetChanged();
	}
}
