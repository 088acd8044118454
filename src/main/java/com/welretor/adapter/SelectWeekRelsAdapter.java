/*
 * Lists the seven weekday codes as rows with a tick that reflects a caller-supplied selection. The
 * rows are fixed at construction; setSelectedWeekdays replaces the selection list and redraws, and
 * getView checks each row's code against it. The adapter never changes the selection itself.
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
import com.welretor.dao.PatrolLine;

import java.util.ArrayList;
import java.util.List;

public class SelectWeekRelsAdapter extends BaseAdapter {
	private Context context;
	private List<Integer> weekdays;
	private List<Integer> selectedWeekdays;
	
	public SelectWeekRelsAdapter(Context context) {
		this.context = context;
		// Codes run 1 to 6 and end with 0, so 0 is the last row; getWeekdays returns this same
		// list, so position i maps to getWeekdays().get(i).
		weekdays = new ArrayList<Integer>();
		weekdays.add(1);
		weekdays.add(2);
		weekdays.add(3);
		weekdays.add(4);
		weekdays.add(5);
		weekdays.add(6);
		weekdays.add(0);
	}

	public List<Integer> getWeekdays() {
		return weekdays;
	}

	public void setSelectedWeekdays(List<Integer> selectedWeekdays) {
		this.selectedWeekdays = selectedWeekdays;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return weekdays.size();
	}

	@Override
	public Object getItem(int position) {
		return weekdays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		WeekViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_select_apartment_item, parent, false);
			holder = new WeekViewHolder();
			holder.nameText = (TextView) view.findViewById(R.id.name);
			holder.tickButton = (RadioButton) view.findViewById(R.id.tick);
			view.setTag(holder);
		} else {
			holder = (WeekViewHolder) view.getTag();
		}

		int weekday = weekdays.get(position);
		// PatrolLine.getWeekText takes the code as a string.
		holder.nameText.setText(PatrolLine.getWeekText(String.valueOf(weekday)));
		// The button is not clickable, so taps don't toggle it; its state comes only from
		// selectedWeekdays, which must be set before the first draw.
		holder.tickButton.setClickable(false);
		// contains boxes the int and matches by equality; a selection of [1, 0] ticks the first
		// and last rows.
		if(selectedWeekdays.contains(weekday)) {
			holder.tickButton.setChecked(true);
		} else {
			holder.tickButton.setChecked(false);
		}
		return view;
	}

	class WeekViewHolder {
		TextView nameText;
		RadioButton tickButton;
	}

}
