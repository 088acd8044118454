/*
 * Shows a full-width popup with three wheels for year (1970 to 2070), month and day, and reports
 * the chosen date as a "yyyy-MM-dd" string. The constructor parses the initial text into
 * dateParts, then initViews inflates the layout and setupWheels builds the adapters, positions the
 * wheels from dateParts and records today's date. One scroll listener is shared by all three
 * wheels. After each scroll it resizes the day wheel for the chosen month, pulls the wheels back
 * to the initial date when the selection crosses today in the disallowed direction, and passes the
 * result to the callback.
 */
package com.welretor.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.welretor.R;
import com.welretor.datepicker.wheelview.OnWheelScrollListener;
import com.welretor.datepicker.wheelview.WheelView;
import com.welretor.datepicker.wheelview.adapter.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerWindow extends PopupWindow {

	private Context context;
	private LayoutInflater inflater;
	//日期选择主面板
	private View contentView;

	//最小选择年份
	private final int minYear = 1970;
	//最大选择年份
	private final int maxYear = 2070;

	//传入的初始日期
	private String dateText;
	private Date selectedDate;
	/**
	 * Today's date, read once in setupWheels; the month is 1-based (January = 1) because
	 * Calendar.MONTH is 0-based and gets +1.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	//为true时不可选择今日之前的日期，否则不可选择今日之后的日期
	private boolean notBeforeSelected;

	//使用WheelView实现的控件，用于滚动选择日期
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;

	//初始日期的年月日
	private int[] dateParts;

	//事件监听
	public interface OnDateSelectedListener {
	    void onDateSelected(String selectedDateTime);
	}
	/**
	 * Called after every finished scroll on any wheel with no null check, so the constructor must
	 * receive a non-null listener.
	 */
	OnDateSelectedListener callback;

	//WheelView选择事件监听事件
	OnWheelScrollListener wheelListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Wheel items are zero-based indexes: year index 54 maps to 2024 (54 + 1970), and
			// month index 2 maps to March.
			int selectedYear = yearWheel.getCurrentItem() + minYear;
			int selectedMonth = monthWheel.getCurrentItem() + 1;
			// The day wheel is rebuilt first so its length fits the scrolled month, e.g. 29
			// entries for February 2024.
			updateDayWheel(selectedYear, selectedMonth);

			// Today's year as a wheel index; comparing indexes works because both sides carry the
			// same minYear offset.
			int startYearIndex = currentYear - minYear;

			//notBeforeSelected为true时不可选择今日之前的日期，否则不可选择今日之后的日期
			if(notBeforeSelected) {
				// An earlier year than today: all three wheels go back to the initial date from
				// dateParts, not to today.
				if(yearWheel.getCurrentItem() < startYearIndex) {
					yearWheel.setCurrentItem(dateParts[0] - minYear);
					monthWheel.setCurrentItem(dateParts[1] - 1);
					updateDayWheel(dateParts[0], dateParts[1]);
					dayWheel.setCurrentItem(dateParts[2] - 1);
				}else if(yearWheel.getCurrentItem() == startYearIndex) {
					// Same year but an earlier month: month and day revert to the initial values
					// while the year stays on today's year.
					if(monthWheel.getCurrentItem() + 1 < currentMonth) {
						monthWheel.setCurrentItem(dateParts[1] - 1);
						updateDayWheel(currentYear, dateParts[1]);
						dayWheel.setCurrentItem(dateParts[2] - 1);
					}else if(monthWheel.getCurrentItem() + 1 == currentMonth) {
						// Same month: only the day is compared with today and, if earlier,
						// replaced by the initial day.
						if(dayWheel.getCurrentItem() + 1 < currentDay) {
							dayWheel.setCurrentItem(dateParts[2] - 1);
						}
					}
				}
			}else {
				// The opposite limit, used when notBeforeSelected is false: anything later than
				// today is reverted the same way.
				if(yearWheel.getCurrentItem() > startYearIndex) {
					yearWheel.setCurrentItem(dateParts[0] - minYear);
					monthWheel.setCurrentItem(dateParts[1] - 1);
					updateDayWheel(dateParts[0], dateParts[1]);
					dayWheel.setCurrentItem(dateParts[2] - 1);
				}else if(yearWheel.getCurrentItem() == startYearIndex) {
					if(monthWheel.getCurrentItem() + 1 > currentMonth) {
						monthWheel.setCurrentItem(dateParts[1] - 1);
						updateDayWheel(currentYear, dateParts[1]);
						dayWheel.setCurrentItem(dateParts[2] - 1);
					}else if(monthWheel.getCurrentItem() + 1 == currentMonth) {
						if(dayWheel.getCurrentItem() + 1 > currentDay) {
							dayWheel.setCurrentItem(dateParts[2] - 1);
						}
					}
				}
			}
			String dateTime;
			// The wheels are read again because the clamping above may have moved them.
			selectedYear = yearWheel.getCurrentItem() + minYear;
			selectedMonth = monthWheel.getCurrentItem() + 1;
			int selectedDay = dayWheel.getCurrentItem() + 1;
			//所选日超出当月天数时返回当月1日
			if(selectedDay > getDaysInMonth(selectedYear, selectedMonth)) {
				// Example: day index 30 (the 31st) after scrolling to April gives 31 > 30, so the
				// string becomes e.g. 2024-04-01; this branch does not move the day wheel.
				dateTime = String.valueOf(selectedYear) + "-" + (selectedMonth<10?("0"+selectedMonth):selectedMonth) + "-01";
			} else {
				// Month and day are zero-padded by hand, so March 5 becomes 03 and 05.
				dateTime = String.valueOf(selectedYear) + "-" + (selectedMonth<10?("0"+selectedMonth):selectedMonth)
						+ "-" + (selectedDay<10?("0"+selectedDay):selectedDay);
			}
			callback.onDateSelected(dateTime);
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}
	};

	public DatePickerWindow(Context context, String dateText, boolean notBeforeSelected, OnDateSelectedListener listener) {
		super();
		this.context = context;
		this.dateText = dateText;
		this.callback = listener;
		this.notBeforeSelected = notBeforeSelected;
		// Parsing must come first because setupWheels reads dateParts to size the day wheel and
		// position every wheel.
		parseInitialDate();
		initViews();
	}

	/**
	 * Reads fixed character positions of a yyyy-MM-dd string, e.g. 2024-03-15 gives {2024, 3, 15}.
	 * Empty text is first replaced by today's date; null, shorter or non-numeric text throws.
	 */
	private void parseInitialDate() {
		//如果没有日期则取当前日期
		if(dateText.isEmpty()) {
			dateText = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}
		dateParts = new int[3];
		dateParts[0] = Integer.valueOf(dateText.substring(0, 4));
		dateParts[1] = Integer.valueOf(dateText.substring(5, 7));
		dateParts[2] = Integer.valueOf(dateText.substring(8, 10));
	}

	/**
	 * Looks up the three wheels by id before setupWheels uses them.
	 */
	private void initViews() {
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.wheel_date_picker, null);
		yearWheel = (WheelView) contentView.findViewById(R.id.year);
		monthWheel = (WheelView) contentView.findViewById(R.id.month);
		dayWheel = (WheelView) contentView.findViewById(R.id.day);
		setupWheels();
	}

	/**
	 * Today is captured only here, once during construction, so the limits the listener checks
	 * stay fixed even if the popup stays open past midnight.
	 */
	private void setupWheels() {
		//取得今天的年月日
		Calendar cal = Calendar.getInstance();
		this.currentYear = cal.get(Calendar.YEAR);
		this.currentMonth = cal.get(Calendar.MONTH) + 1;
		this.currentDay = cal.get(Calendar.DAY_OF_MONTH);
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, minYear, maxYear);
		yearAdapter.setLabel("\u5e74");
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCyclic(true);
		yearWheel.addScrollingListener(wheelListener);
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, 12, "%02d");
		monthAdapter.setLabel("\u6708");
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCyclic(true);
		monthWheel.addScrollingListener(wheelListener);
		// The first day range follows the initial date's month until a scroll calls
		// updateDayWheel.
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, getDaysInMonth(dateParts[0], dateParts[1]), "%02d");
		dayAdapter.setLabel("\u65e5");
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCyclic(true);
		dayWheel.addScrollingListener(wheelListener);

		// Values become indexes: 2024 becomes 54, month 3 becomes index 2, and day 15 becomes
		// index 14.
		yearWheel.setCurrentItem(dateParts[0] - minYear);
		monthWheel.setCurrentItem(dateParts[1] - 1);
		dayWheel.setCurrentItem(dateParts[2] - 1);

		yearWheel.setVisibleItems(7);
		monthWheel.setVisibleItems(7);
		dayWheel.setVisibleItems(7);

		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
	}

	/**
	 * Swaps in a new adapter holding 1 to the month's length; the listener calls this before it
	 * sets any day position.
	 */
	private void updateDayWheel(int year, int month) {
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1, getDaysInMonth(year, month), "%02d");
		adapter.setLabel("\u65e5");
		dayWheel.setViewAdapter(adapter);
	}

	/**
	 * A year divisible by 4 counts as leap, which matches the calendar for every year on the 1970
	 * to 2070 wheel because 2000 is the only century year there and it is leap. Months outside 1
	 * to 12 fall through to 30.
	 */
	private int getDaysInMonth(int year, int month) {
		int days = 30;
		boolean isLeap = year % 4 == 0 ? true : false;
		switch (month) {
		case 1:
			days = 31;
			break;
		case 2:
			days = isLeap ? 29 : 28;
			break;
		case 3:
			days = 31;
			break;
		case 4:
			days = 30;
			break;
		case 5:
			days = 31;
			break;
		case 6:
			days = 30;
			break;
		case 7:
			days = 31;
			break;
		case 8:
			days = 31;
			break;
		case 9:
			days = 30;
			break;
		case 10:
			days = 31;
			break;
		case 11:
			days = 30;
			break;
		case 12:
			days = 31;
			break;
		}
		return days;
	}
}
