/*
 * Shows a full-width popup with five wheels (year, month, day, hour and minute) and reports the
 * selection as "yyyy-MM-dd HH:mm". Construction parses the initial text into dateTimeParts,
 * inflates the layout, builds one adapter per wheel and positions each wheel from the parsed
 * values while recording today's date. One scroll listener is attached to every wheel. It resizes
 * the day wheel for the chosen month, resets the date wheels to the initial date when the date
 * crosses today in the disallowed direction, and sends the formatted string to the callback. Hour
 * and minute are never limited against the current time.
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

/**
 * 日期与时间选择弹出窗口，使用 WheelView 滚动选择年月日时分，
 * 通过 callback 方式反馈当前选择的时间字符串。
 * notBeforeSelected 为 true 时不可选择今日之前的日期，否则不可选择今日之后的日期。
 */
public class DateTimePickerWindow extends PopupWindow {

	private Context context;
	private LayoutInflater inflater;

	private View contentView;

	private final int minYear = 1970;
	private final int maxYear = 2070;

	private String dateTimeText;
	private Date selectedDate;
	/**
	 * Today's year, 1-based month and day, captured once in setupWheels and used as the limit for
	 * the date wheels.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private boolean notBeforeSelected;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView timeWheel;
	private WheelView minuteWheel;
	
	/**
	 * Parsed initial values in the order year, month, day, hour, minute; they are also the reset
	 * target when a scroll goes past today.
	 */
	private int[] dateTimeParts;

	public interface OnDateTimeSelectedListener {
	    void onDateTimeSelected(String selectedDateTime);
	}
	/**
	 * Called with the formatted string after every finished scroll of any of the five wheels, with
	 * no null check.
	 */
	OnDateTimeSelectedListener callback;

	OnWheelScrollListener wheelListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingFinished(WheelView wheel) {
			//对于年月的改变引起的28,29,30,31天情况的处理
			int selectedYear = yearWheel.getCurrentItem() + minYear;
			int selectedMonth = monthWheel.getCurrentItem() + 1;
			// This also runs for hour and minute scrolls, so the day range is rebuilt even when
			// only the time changed.
			updateDayWheel(selectedYear, selectedMonth);
			
			// Today's year as a wheel index, e.g. 2024 gives 54.
			int startYearIndex = currentYear - minYear;
			//notBeforeSelected为true时不可选择今日之前的日期，否则不可选择今日之后的日期
			if(notBeforeSelected) {
				// An earlier year than today: year, month and day revert to the initial date,
				// while hour and minute keep their positions.
				if(yearWheel.getCurrentItem() < startYearIndex) {
					yearWheel.setCurrentItem(dateTimeParts[0] - minYear);
					monthWheel.setCurrentItem(dateTimeParts[1] - 1);
					updateDayWheel(dateTimeParts[0], dateTimeParts[1]);
					dayWheel.setCurrentItem(dateTimeParts[2] - 1);
				}else if(yearWheel.getCurrentItem() == startYearIndex) {
					// Same year, earlier month: month and day revert, and the day range is built
					// from today's year with the initial month.
					if(monthWheel.getCurrentItem() + 1 < currentMonth) {
						monthWheel.setCurrentItem(dateTimeParts[1] - 1);
						updateDayWheel(currentYear, dateTimeParts[1]);
						dayWheel.setCurrentItem(dateTimeParts[2] - 1);
					}else if(monthWheel.getCurrentItem() + 1 == currentMonth) {
						// Same month: only a day earlier than today is replaced by the initial
						// day.
						if(dayWheel.getCurrentItem() + 1 < currentDay) {
							dayWheel.setCurrentItem(dateTimeParts[2] - 1);
						}
					}
				}
			}else {
				// When notBeforeSelected is false, later years, months and days are reverted in
				// the same way.
				if(yearWheel.getCurrentItem() > startYearIndex) {
					yearWheel.setCurrentItem(dateTimeParts[0] - minYear);
					monthWheel.setCurrentItem(dateTimeParts[1] - 1);
					updateDayWheel(dateTimeParts[0], dateTimeParts[1]);
					dayWheel.setCurrentItem(dateTimeParts[2] - 1);
				}else if(yearWheel.getCurrentItem() == startYearIndex) {
					if(monthWheel.getCurrentItem() + 1 > currentMonth) {
						monthWheel.setCurrentItem(dateTimeParts[1] - 1);
						updateDayWheel(currentYear, dateTimeParts[1]);
						dayWheel.setCurrentItem(dateTimeParts[2] - 1);
					}else if(monthWheel.getCurrentItem() + 1 == currentMonth) {
						if(dayWheel.getCurrentItem() + 1 > currentDay) {
							dayWheel.setCurrentItem(dateTimeParts[2] - 1);
						}
					}
				}
			}

			// Hour and minute adapters start at 0, so their index is the value. For example, date
			// indexes 54, 2, 14 with time indexes 9 and 5 produce 2024-03-15 09:05.
			String dateTime;
			// 1970 here has to stay equal to minYear. The day index has already been clamped to
			// the month's length.
			dateTime = (yearWheel.getCurrentItem() + 1970) + "-" +
					((monthWheel.getCurrentItem() + 1) < 10?("0" + (monthWheel.getCurrentItem() + 1)):(monthWheel.getCurrentItem() + 1)) + "-" +
					((dayWheel.getCurrentItem() + 1) < 10?("0" + (dayWheel.getCurrentItem() + 1)):(dayWheel.getCurrentItem() + 1)) + " " + 
					String.format("%02d", timeWheel.getCurrentItem()) + ":" + 
					String.format("%02d", minuteWheel.getCurrentItem());
			callback.onDateTimeSelected(dateTime);
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}
	};

	public DateTimePickerWindow(Context context, String dateTimeText, boolean notBeforeSelected, OnDateTimeSelectedListener listener) {
		super();
		this.context = context;
		this.dateTimeText = dateTimeText;
		this.callback = listener;
		this.notBeforeSelected = notBeforeSelected;
		// Parsing precedes initViews because setupWheels reads dateTimeParts.
		parseInitialDateTime();
		initViews();
	}

	/**
	 * Reads fixed positions of yyyy-MM-dd HH:mm, so 2024-03-15 09:05 yields {2024, 3, 15, 9, 5}.
	 * Empty text becomes the current date and time; null, shorter or non-numeric text throws.
	 */
	private void parseInitialDateTime() {
		//如果没有日期时间则取当前日期时间
		if(dateTimeText.isEmpty()) {
			dateTimeText = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		}
		dateTimeParts = new int[5];
		dateTimeParts[0] = Integer.valueOf(dateTimeText.substring(0, 4));
		dateTimeParts[1] = Integer.valueOf(dateTimeText.substring(5, 7));
		dateTimeParts[2] = Integer.valueOf(dateTimeText.substring(8, 10));
		dateTimeParts[3] = Integer.valueOf(dateTimeText.substring(11, 13));
		dateTimeParts[4] = Integer.valueOf(dateTimeText.substring(14, 16));
	}

	/**
	 * Looks up the five wheels by id; the hour wheel is registered under the id time.
	 */
	private void initViews() {
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.wheel_date_time_picker, null);
		yearWheel = (WheelView) contentView.findViewById(R.id.year);
		monthWheel = (WheelView) contentView.findViewById(R.id.month);
		dayWheel = (WheelView) contentView.findViewById(R.id.day);
		timeWheel = (WheelView) contentView.findViewById(R.id.time);
		minuteWheel = (WheelView) contentView.findViewById(R.id.min);
		setupWheels();
	}

	/**
	 * Ranges are year 1970 to 2070, month 1 to 12, day 1 to the initial month's length, hour 0 to
	 * 23 and minute 0 to 59. Every range except the year is formatted with two digits.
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
		// The initial day range comes from the parsed month.
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, getDaysInMonth(dateTimeParts[0], dateTimeParts[1]), "%02d");
		dayAdapter.setLabel("\u65e5");
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCyclic(true);
		dayWheel.addScrollingListener(wheelListener);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23, "%02d");
		hourAdapter.setLabel("\u65f6");
		timeWheel.setViewAdapter(hourAdapter);
		timeWheel.setCyclic(true);
		timeWheel.addScrollingListener(wheelListener);
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, 0, 59, "%02d");
		minuteAdapter.setLabel("\u5206");
		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.setCyclic(true);
		minuteWheel.addScrollingListener(wheelListener);

		// Year, month and day are shifted to zero-based indexes, while hour and minute are used
		// directly.
		yearWheel.setCurrentItem(dateTimeParts[0] - minYear);
		monthWheel.setCurrentItem(dateTimeParts[1] - 1);
		dayWheel.setCurrentItem(dateTimeParts[2] - 1);
		timeWheel.setCurrentItem(dateTimeParts[3]);
		minuteWheel.setCurrentItem(dateTimeParts[4]);

		yearWheel.setVisibleItems(7);
		monthWheel.setVisibleItems(7);
		dayWheel.setVisibleItems(7);
		timeWheel.setVisibleItems(7);
		minuteWheel.setVisibleItems(7);

		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
	}

	/**
	 * Replaces the day adapter with one sized for the given month, e.g. 30 entries for April.
	 */
	private void updateDayWheel(int year, int month) {
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1, getDaysInMonth(year, month), "%02d");
		adapter.setLabel("\u65e5");
		dayWheel.setViewAdapter(adapter);
	}

	/**
	 * Uses the same month table as the date-only picker: years divisible by 4 get a 29-day
	 * February, which holds across 1970 to 2070, and unknown months return 30.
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
