/*
 * Shows a popup with seven maintenance cycle rows. Each row is labeled with the cycle name plus
 * the record type name for cycleType, and shows the number of rules RuleManager reports for that
 * cycle under cycleType and cycleValue. Callers chain setCycleType, setCycleValue and
 * setCycleSelectionListener, then call show(), which builds the content view from those values,
 * and toggle(anchor) to open or close it beside the anchor. Tapping a row sends that row's cycle
 * code to the listener and closes the popup. Each show() builds one content view, which every
 * window that toggle opens reuses.
 */
package com.welretor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.manager.RuleManager;
import com.welretor.util.DensityUtil;
import com.welretor.util.MissionUtils;
import com.welretor.util.RecordTypeHelper;

import java.util.Map;

public class SelectMaintenanceCycle implements View.OnClickListener {

	/**
	 * Both values feed the rule count lookup, and cycleType also picks the record type name in
	 * each label; set them before show(), since the labels are built there.
	 */
	private int cycleType;
	private int cycleValue;

	private PopupWindow popupWindow;
	private Context context;
	private View popupView;
	private CycleSelectionListener listener;

	public SelectMaintenanceCycle(Context context) {
		this.context = context;
	}

	public SelectMaintenanceCycle setCycleType(int cycleType) {
		this.cycleType = cycleType;
		return this;
	}

	public SelectMaintenanceCycle setCycleValue(int cycleValue) {
		this.cycleValue = cycleValue;
		return this;
	}

	/**
	 * Must run before toggle, which puts popupView in the window; calling it again rebuilds the
	 * view and runs the rule count query again.
	 */
	public SelectMaintenanceCycle show() {
		initPopupView();
		return this;
	}

	public boolean isPopupShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}
		return false;
	}

	public void toggle(View anchorView) {
		if (isPopupShowing()) {
			dismissPopup();
		} else {
			// A new window is made on each open, wrapping the popupView that show() built.
			popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			final int[] location = calculatePosition(anchorView, popupView);
			popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);
		}
	}

	public void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.day_ll:
				listener.onCycleSelected(6);
				break;
			case R.id.week_ll:
				listener.onCycleSelected(5);
				break;
			case R.id.half_month_ll:
				listener.onCycleSelected(7);
				break;
			case R.id.month_ll:
				listener.onCycleSelected(4);
				break;
			case R.id.half_year_ll:
				listener.onCycleSelected(2);
				break;
			case R.id.season_ll:
				listener.onCycleSelected(3);
				break;
			case R.id.year_ll:
				listener.onCycleSelected(1);
				break;
		}
		dismissPopup();
	}

	private void initPopupView() {
		Long time = System.currentTimeMillis();
		popupView = LayoutInflater.from(context).inflate(R.layout.popview_select_maintenance_cycle, null);

		TextView cycleDay = (TextView) popupView.findViewById(R.id.day);
		TextView cycleDayCount = (TextView) popupView.findViewById(R.id.day_count);
		View cycleDayLayout = popupView.findViewById(R.id.day_ll);
		TextView cycleWeek = (TextView) popupView.findViewById(R.id.week);
		TextView cycleWeekCount = (TextView) popupView.findViewById(R.id.week_count);
		View cycleWeekLayout = popupView.findViewById(R.id.week_ll);
		TextView cycleMonth = (TextView) popupView.findViewById(R.id.half_month);
		TextView cycleMonthCount = (TextView) popupView.findViewById(R.id.half_month_count);
		View cycleMonthLayout = popupView.findViewById(R.id.half_month_ll);
		TextView cycleHalfMonth = (TextView) popupView.findViewById(R.id.month);
		TextView cycleHalfMonthCount = (TextView) popupView.findViewById(R.id.month_count);
		View cycleHalfMonthLayout = popupView.findViewById(R.id.month_ll);
		TextView cycleSeason = (TextView) popupView.findViewById(R.id.season);
		TextView cycleSeasonCount = (TextView) popupView.findViewById(R.id.season_count);
		View cycleSeasonLayout = popupView.findViewById(R.id.season_ll);
		TextView cycleHalfYear = (TextView) popupView.findViewById(R.id.half_year);
		TextView cycleHalfYearCount = (TextView) popupView.findViewById(R.id.half_year_count);
		View cycleHalfYearLayout = popupView.findViewById(R.id.half_year_ll);
		TextView cycleYear = (TextView) popupView.findViewById(R.id.year);
		TextView cycleYearCount = (TextView) popupView.findViewById(R.id.year_count);
		View cycleYearLayout = popupView.findViewById(R.id.year_ll);

		Log.d("TESTTEST", "init view:" + (System.currentTimeMillis() - time));
		// Initialize counts
		long startTime = System.currentTimeMillis();
		// Lookups use boxed int codes, so the map needs Integer keys to match; a missing key shows
		// the zero-count string instead of formatting null.
		final Map stats = RuleManager.getInstance().getRuleStatistics(cycleType, cycleValue);
		Log.d("TESTTEST", "time:" + (System.currentTimeMillis() - startTime));

		// 天
		cycleDay.setText(MissionUtils.getCycleOption(6).getName() + RecordTypeHelper.getRecordTypeName(cycleType, context));
		if (stats.get(6) != null) {
			cycleDayCount.setText(String.format(context.getString(R.string.cycle_rule_count_format), stats.get(6)));
		} else {
			cycleDayCount.setText(R.string.cycle_rule_count_0);
		}
		cycleDayLayout.setOnClickListener(this);
		// 周
		cycleWeek.setText(MissionUtils.getCycleOption(5).getName() + RecordTypeHelper.getRecordTypeName(cycleType, context));
		if (stats.get(5) != null) {
			cycleWeekCount.setText(String.format(context.getString(R.string.cycle_rule_count_format), stats.get(5)));
		} else {
			cycleWeekCount.setText(R.string.cycle_rule_count_0);
		}
		cycleWeekLayout.setOnClickListener(this);
		// 半月
		cycleMonth.setText(MissionUtils.getCycleOption(7).getName() + RecordTypeHelper.getRecordTypeName(cycleType, context));
		if (stats.get(7) != null) {
			cycleMonthCount.setText(String.format(context.getString(R.string.cycle_rule_count_format), stats.get(7)));
		} else {
			cycleMonthCount.setText(R.string.cycle_rule_count_0);
		}
		cycleMonthLayout.setOnClickListener(this);
		// 月
		cycleHalfMonth.setText(MissionUtils.getCycleOption(4).getName() + RecordTypeHelper.getRecordTypeName(cycleType, context));
		if (stats.get(4) != null) {
			cycleHalfMonthCount.setText(String.format(context.getString(R.string.cycle_rule_count_format), stats.get(4)));
		} else {
			cycleHalfMonthCount.setText(R.string.cycle_rule_count_0);
		}
		cycleHalfMonthLayout.setOnClickListener(this);
		// 季度
		cycleSeason.setText(MissionUtils.getCycleOption(3).getName() + RecordTypeHelper.getRecordTypeName(cycleType, context));
		if (stats.get(3) != null) {
			cycleSeasonCount.setText(String.format(context.getString(R.string.cycle_rule_count_format), stats.get(3)));
		} else {
			cycleSeasonCount.setText(R.string.cycle_rule_count_0);
		}
		cycleSeasonLayout.setOnClickListener(this);
		// 半年
		cycleHalfYear.setText(MissionUtils.getCycleOption(2).getName() + RecordTypeHelper.getRecordTypeName(cycleType, context));
		if (stats.get(2) != null) {
			cycleHalfYearCount.setText(String.format(context.getString(R.string.cycle_rule_count_format), stats.get(2)));
		} else {
			cycleHalfYearCount.setText(R.string.cycle_rule_count_0);
		}
		cycleHalfYearLayout.setOnClickListener(this);
		// 年
		cycleYear.setText(MissionUtils.getCycleOption(1).getName() + RecordTypeHelper.getRecordTypeName(cycleType, context));
		if (stats.get(1) != null) {
			cycleYearCount.setText(String.format(context.getString(R.string.cycle_rule_count_format), stats.get(1)));
		} else {
			cycleYearCount.setText(R.string.cycle_rule_count_0);
		}
		cycleYearLayout.setOnClickListener(this);
	}

	/**
	 * Returns the screen x and y for showAtLocation. With popup height 400 and screen height 1100:
	 * an anchor top of 150 is under 200, so y is 150; an anchor top of 1000 gives 1000+200 > 1100,
	 * so y is 1000-200-50 = 750; an anchor top of 600 gives y = 600-200 = 400.
	 */
	private static int[] calculatePosition(View anchorView, View popContentView) {
		int[] position = new int[2];
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		int mAnchorViewWidth = anchorView.getWidth();
		int mAnchorViewHeight = anchorView.getHeight();

		// Measuring with no constraints gives the content a measured height before the window has
		// laid it out.
		popContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Holds the screen height from DensityUtil, the bound the lower-edge check below compares
		// against.
		int mContentWidth = DensityUtil.getScreenHeight(anchorView.getContext());
		int mContentHeight = DensityUtil.getStatusBarHeight(anchorView.getContext());
		int mHeight = popContentView.getMeasuredHeight();
		int mWidth2 = popContentView.getMeasuredWidth();

		// With Gravity.NO_GRAVITY these coordinates place the popup's top-left corner, so its left
		// edge, not its center, lands at the anchor's horizontal center.
		position[0] = location[0] + mAnchorViewWidth / 2;
		if (location[1] < (mHeight / 2)) {
			position[1] = location[1];
		} else if ((location[1] + mHeight / 2) > mContentWidth) {
			position[1] = location[1] - mHeight / 2 - 50;
		} else {
			position[1] = location[1] - mHeight / 2;
		}
		return position;
	}

	/**
	 * Receives the cycle code of the tapped row, the same code passed to
	 * MissionUtils.getCycleOption for that row's label.
	 */
	public interface CycleSelectionListener {
		void onCycleSelected(int which);
	}

	public SelectMaintenanceCycle setCycleSelectionListener(CycleSelectionListener listener) {
		this.listener = listener;
		return this;
	}

}
