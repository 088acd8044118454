package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MeterMonthRecord;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;

import java.util.List;

public class MeterMonthRecordAdapter extends BaseListAdapter<MeterMonthRecord> {
	private Activity activity;
	private List<MeterMonthRecord> records;

	public MeterMonthRecordAdapter(Activity activity,
			List<MeterMonthRecord> records) {
		super(records);
		this.activity = activity;
		this.records = records;
	}

	/**
	 * Replaces only the first record whose meter record id matches, keeping its index. It notifies
	 * even when nothing matched.
	 */
	public void updateRecord(MeterMonthRecord record) {
		for (int i = 0; i < records.size(); i++) {
			MeterMonthRecord myRecord = records.get(i);
			// The ids are compared as long values, so two equal ids held in different objects
			// still match.
			if (record.getMeterRecordId().longValue() == myRecord
					.getMeterRecordId().longValue()) {
				records.remove(i);
				records.add(i, record);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void setRecords(List<MeterMonthRecord> records) {
		this.setDataList(records);
		this.records = records;
		notifyDataSetChanged();
	}

	public List<MeterMonthRecord> getRecords() {
		return records;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MeterMonthRecordViewHolder viewHolder = null;
		MeterMonthRecord record = records.get(position);

		if (convertView == null) {
			viewHolder = new MeterMonthRecordViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.list_meter_reading_record_item, parent, false);
			viewHolder.dayText = (TextView) convertView.findViewById(R.id.day);
			viewHolder.locationText = (TextView) convertView
					.findViewById(R.id.location);
			viewHolder.monthText = (TextView) convertView
					.findViewById(R.id.month);
			viewHolder.lastReadingText = (TextView) convertView
					.findViewById(R.id.last_meter_reading_num);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MeterMonthRecordViewHolder) convertView.getTag();
		}
		// The header text is formatted from createTime, but whether it shows is decided below from
		// the yyyyMMdd day field.
		viewHolder.monthText.setText(DateUtils.formatDate("yyyy年MM月",
				DateUtils.toDate(record.getCreateTime())));
		viewHolder.dayText.setText(DateUtils.formatShortTime(record
				.getCreateTime()));
		long locationId = EquipmentManager.getInstance().getLocationId(
				record.getEquipmentId());
		viewHolder.locationText.setText(BuildingManager.getInstance()
				.getLocationName(locationId));
		viewHolder.lastReadingText.setText(StringUtils.isEmpty(String
				.valueOf(record.getUsedAmount())) ? "-"
				: String.valueOf(record.getUsedAmount()));
		// 每月第一条要显示月份头部
		if (position > 0) {
			// Only the month number is compared, without the year. For example, days "20240131"
			// and "20240201" give "1" and "2", so the header shows. Two adjacent records from
			// January of different years would hide it.
			String frontMonth = DateUtils.formatDate("M",
					DateUtils.parseDate(records.get(position - 1).getDay(),
							"yyyyMMdd"));
			String currentMonth = DateUtils.formatDate("M",
					DateUtils.parseDate(record.getDay(), "yyyyMMdd"));
			if (frontMonth.equals(currentMonth)) {
				viewHolder.monthText.setVisibility(View.GONE);
			} else {
				viewHolder.monthText.setVisibility(View.VISIBLE);
			}
		} else if (position == 0) {
			viewHolder.monthText.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class MeterMonthRecordViewHolder {
		TextView monthText, dayText, locationText;
		TextView lastReadingText;
	}

}
