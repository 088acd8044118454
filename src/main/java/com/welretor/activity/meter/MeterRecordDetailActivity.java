/*
 * Shows a read-only detail page for one meter reading, passed in the intent under "meter_record".
 * onCreate reads the record, then initTitle wires the back button and initViews fills each field.
 * The fields come from the record itself, from its equipment and meter property looked up through
 * EquipmentManager, and from a location path built by BuildingManager. The usage title and unit
 * format are chosen by meter type. Page start and end are reported to Umeng analytics from
 * onResume and onPause, and the reading edit field gets a watcher that keeps typed numbers to at
 * most one decimal place.
 */
package com.welretor.activity.meter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.dao.Equipment;
import com.welretor.dao.MeterProperty;
import com.welretor.dao.MeterRecord;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.util.DateUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

public class MeterRecordDetailActivity extends BaseActivity {

	private TextView totalText;
	private TextView totalTitleText;
	private TextView monthText;
	private LinearLayout monthLayout;
	private TextView readingText;
	private TextView readTimeText;
	private TextView locationText;
	private TextView ownCodeText;
	private TextView equipmentNameText;
	private EditText readingEdit;
	/**
	 * Set once in onCreate from the intent extra and never null-checked, so a missing extra makes
	 * initViews throw on its first use, which the catch there absorbs.
	 */
	MeterRecord meterRecord;
	/**
	 * May be null; initViews then shows fallback texts for rate, place and company.
	 */
	private MeterProperty meterProperty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meter_reading_record_detail);
		// The record must be set before initViews, which reads it throughout.
		meterRecord = (MeterRecord) getIntent().getSerializableExtra("meter_record");
		initTitle();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same simple class name, so the visit to this
		// page is timed as one unit.
		MobclickAgent.onPageStart(MeterRecordDetailActivity.class.getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MeterRecordDetailActivity.class.getSimpleName());
	}

	private void initTitle() {
		CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);

		titleView.setTitleText(getString(R.string.record_detail));

		titleView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PageNavigator.finishActivitySlide(MeterRecordDetailActivity.this);
			}
		});
	}

	private void initViews() {
		// All view setup runs inside one try. Any exception, such as from a null record, reading
		// or type, stops filling at that point and leaves the later views at their layout
		// defaults; it is printed and sent to Umeng with reportError.
		try {

			equipmentNameText = (TextView) findViewById(R.id.equipment_name);
			ownCodeText = (TextView) findViewById(R.id.own_code);
			locationText = (TextView) findViewById(R.id.location);
			readTimeText = (TextView) findViewById(R.id.read_time);
			readingText = (TextView) findViewById(R.id.current_meter_reading_num);
			totalText = (TextView) findViewById(R.id.total);
			totalTitleText = (TextView) findViewById(R.id.total_title);
			monthText = (TextView) findViewById(R.id.month);
			monthLayout = (LinearLayout) findViewById(R.id.month_linear_layout);
			readingEdit = (EditText) findViewById(R.id.current_meter_reading_num_edit);

			// The location takes two lookups: the equipment id maps to a location id, which
			// BuildingManager then turns into a displayable path.
			locationText.setText(BuildingManager.getInstance().getLocationPath(
					EquipmentManager.getInstance().getLocationId(meterRecord.getEquipmentId())));
			readTimeText.setText(DateUtils.formatShortTime(meterRecord.getCreateTime()));

			TextView rateText = (TextView) findViewById(R.id.rate);
			TextView placeText = (TextView) findViewById(R.id.place);
			TextView companyNameText = (TextView) findViewById(R.id.company_name);
			TextView noteText = (TextView) findViewById(R.id.note);

			Equipment equipment = EquipmentManager.getInstance().getEquipment(meterRecord.getEquipmentId());
			// Equipment that EquipmentManager cannot return shows placeholder code and name texts
			// instead of failing.
			if (null != equipment) {
				ownCodeText.setText(equipment.getOwnCode());
				equipmentNameText.setText(equipment.getEquipmentName());

			} else {
				ownCodeText.setText(getString(R.string.unknown));
				equipmentNameText.setText(getString(R.string.unknown_equipment));
			}

			// A record with no reading month hides the whole month row rather than showing an
			// empty value.
			if (!StringUtils.isEmpty(meterRecord.getReadingMonth())) {

				monthText.setText(meterRecord.getReadingMonth());
			} else {
				monthLayout.setVisibility(View.GONE);
			}

			noteText.setText(StringUtils.isEmpty(meterRecord.getNote()) ? getString(R.string.none) : meterRecord.getNote());

			meterProperty = EquipmentManager.getInstance().getMeterProperty(meterRecord.getEquipmentId());
			if (null != meterProperty) {
				// Only a positive rate is shown as String.valueOf gives it; a rate of zero or less
				// shows "1", as does a missing meter property below.
				if(meterProperty.getRate() > 0)
					rateText.setText(String.valueOf(meterProperty.getRate()));
				else
					rateText.setText("1");
				companyNameText
						.setText(StringUtils.isEmpty(meterProperty.getCompanyName()) ? getString(R.string.no_fill) : meterProperty.getCompanyName());
				placeText.setText(StringUtils.isEmpty(meterProperty.getPlace()) ? getString(R.string.no_fill) : meterProperty.getPlace());

			} else {
				placeText.setText(getString(R.string.no_fill));
				companyNameText.setText(getString(R.string.no_fill));
				rateText.setText("1");
			}

			// getReading must be non-null, because toString on null throws and ends setup through
			// the catch.
			readingText.setText(meterRecord.getReading().toString());

			// Each of the three known meter types sets its own usage title and formats the used
			// amount with its own unit string; any other type leaves both views as the layout sets
			// them.
			if (meterRecord.getType().equals("Water_Meter")) {
				totalTitleText.setText(R.string.meter_use);				
				if(!StringUtils.isEmpty(String.valueOf(meterRecord.getUsedAmount())))
				   totalText.setText(String.format(getString(R.string.water_company), meterRecord.getUsedAmount()));
				else
				   totalText.setText("-"); 
			} else if (meterRecord.getType().equals("Electric_Meter")) {
				if (!StringUtils.isEmpty(String.valueOf(meterRecord.getUsedAmount())))
					totalText.setText(String.format(getString(R.string.am_company), meterRecord.getUsedAmount()));
				else
					totalText.setText("-");
				
				totalTitleText.setText(R.string.electronic_use);
			} else if (meterRecord.getType().equals("Gas_Meter")) {
				if (!StringUtils.isEmpty(String.valueOf(meterRecord.getUsedAmount())))
					totalText.setText(String.format(getString(R.string.gas_company), meterRecord.getUsedAmount()));
				else
					totalText.setText("-");
				totalTitleText.setText(R.string.gas_use);
			}
			// The record's pictures are bound by PictureViewUtil into a grid that does not scroll
			// on its own.
			PictureViewUtil.bindNoScrollGrid(meterRecord.getPictureList(), (NoScrollGridView) findViewById(R.id.locale_picture_grid),
					MeterRecordDetailActivity.this);

			// Keeps typed input a decimal with at most one fractional digit. Each setText here
			// fires the watcher again, but the corrected text passes these checks, so it settles
			// after one extra pass.
			readingEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.toString().contains(".")) {
						// The count of digits after the dot is length - 1 - dot index. For "12.34"
						// that is 5 - 1 - 2 = 2, so the text is cut to dot index + 2 = 4 chars,
						// giving "12.3", and the cursor moves to the end.
						if (s.length() - 1 - s.toString().indexOf(".") > 1) {
							s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
							readingEdit.setText(s);
							readingEdit.setSelection(s.length());
						}
					}
					// A lone dot becomes "0." with the cursor placed after the dot.
					if (s.toString().trim().equals(".")) {
						s = "0" + s;
						readingEdit.setText(s);
						readingEdit.setSelection(2);
					}

					// A leading zero may only be followed by a dot: "05" is reset to "0", while
					// "0.5" is kept.
					if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
						if (!s.toString().substring(1, 2).equals(".")) {
							readingEdit.setText(s.subSequence(0, 1));
							readingEdit.setSelection(1);
							return;
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

}
