/*
 * Shows a full-width popup with an hour wheel (0 to 23) and a minute wheel (0 to 59), and reports
 * the selection as a zero-padded "HH:mm" string. The constructor parses the initial text into
 * timeParts, then inflates the layout, attaches one shared scroll listener to both wheels and
 * positions them from the parsed values. Each finished scroll on either wheel sends the current
 * time to the callback, with no limit against the clock.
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
 * 时间选择弹出窗口，使用 WheelView 滚动选择时与分，
 * 通过 callback 方式反馈当前选择的时间字符串（HH:mm）。
 */
public class TimePickerWindow extends PopupWindow {

	private Context context;
	private LayoutInflater inflater;

	private View contentView;

	private String timeText;
	private Date selectedDate;
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private boolean notBeforeSelected;

	private WheelView hourWheel;
	private WheelView minuteWheel;
	
	/**
	 * Parsed initial hour and minute, used to set the starting wheel positions.
	 */
	private int[] timeParts;

	public interface OnTimeSelectedListener {
	    void onTimeSelected(String selectedTime);
	}
	/**
	 * Receives the time after every finished scroll with no null check, so it must be non-null.
	 */
	OnTimeSelectedListener callback;

	OnWheelScrollListener wheelListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Both adapters start at 0, so the item index is the value: indexes 9 and 5 give
			// 09:05.
			String time = String.format("%02d", hourWheel.getCurrentItem()) + ":" + String.format("%02d", minuteWheel.getCurrentItem());
			callback.onTimeSelected(time);
		}

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}
	};

	public TimePickerWindow(Context context, String timeText, boolean notBeforeSelected, OnTimeSelectedListener listener) {
		super();
		this.context = context;
		this.timeText = timeText;
		this.callback = listener;
		this.notBeforeSelected = notBeforeSelected;
		// This must run before initViews because setupWheels reads timeParts.
		parseInitialTime();
		initViews();
	}

	/**
	 * Reads fixed positions of HH:mm, e.g. 09:05 gives {9, 5}. Empty text becomes the current
	 * time, while null, shorter or non-numeric text throws.
	 */
	private void parseInitialTime() {
		//如果没有时间则取当前时间
		if(timeText.isEmpty()) {
			timeText = new SimpleDateFormat("HH:mm").format(new Date());
		}
		timeParts = new int[2];
		timeParts[0] = Integer.valueOf(timeText.substring(0, 2));
		timeParts[1] = Integer.valueOf(timeText.substring(3, 5));
	}

	private void initViews() {
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.wheel_time_picker, null);
		hourWheel = (WheelView) contentView.findViewById(R.id.time);
		minuteWheel = (WheelView) contentView.findViewById(R.id.min);
		setupWheels();
	}

	private void setupWheels() {
		Calendar cal = Calendar.getInstance();
		this.currentYear = cal.get(Calendar.YEAR);
		this.currentMonth = cal.get(Calendar.MONTH) + 1;
		this.currentDay = cal.get(Calendar.DAY_OF_MONTH);

		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23, "%02d");
		hourAdapter.setLabel("\u65f6");
		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.setCyclic(true);
		hourWheel.addScrollingListener(wheelListener);
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, 0, 59, "%02d");
		minuteAdapter.setLabel("\u5206");
		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.setCyclic(true);
		minuteWheel.addScrollingListener(wheelListener);

		// The parsed values serve directly as indexes because both ranges begin at 0.
		hourWheel.setCurrentItem(timeParts[0]);
		minuteWheel.setCurrentItem(timeParts[1]);

		hourWheel.setVisibleItems(7);
		minuteWheel.setVisibleItems(7);

		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
	}
}
