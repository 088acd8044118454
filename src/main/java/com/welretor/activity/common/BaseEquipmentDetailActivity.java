/*
 * Shows a detail screen for one equipment record, which is picked by the "equipment_id" intent
 * extra. onCreate loads the equipment and its QR code once through the manager singletons and
 * builds the title bar. Each onResume then redraws the basic fields, the meter section, the
 * pictures, the QR info and the dynamic property list from those objects. Subclasses decide
 * through canModify whether the modify action, the delete button and the change-QR button appear.
 * They also supply what happens after a confirmed delete or a QR change. Closing through the
 * title's left button or the back key goes through finishWithResult, which returns RESULT_OK only
 * when modified is true.
 */
package com.welretor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.infoget.InputEquipmentInfoActivity;
import com.welretor.activity.ledger.EquipmentUsageActivity;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentProperty;
import com.welretor.dao.EquipmentPropertyValue;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MeterProperty;
import com.welretor.dao.Qrcode;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.PictureManager;
import com.welretor.manager.QrcodeManager;
import com.welretor.util.MeterRecordApi;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;

import java.util.List;

/**
 * 设备详情的基类
 */
public abstract class BaseEquipmentDetailActivity extends BaseActivity {
	
	/**
	 * 跳转到修改页面(InputEquipmentInfoActivity)的请求码
	 */
	protected final int REQUEST_MODIFY = 911;

	/**
	 * 切换设备二维码的请求码
	 */
	protected final int REQUEST_CHANGE_QRCODE = 912;
	
	/**
	 * 设备Id
	 */
	protected String equipmentId;
	
	/**
	 * 设备对象
	 */
	protected Equipment equipment;
	
	/**
	 * 设备的二维码对象
	 */
	protected Qrcode qrcode;
	
	/**
	 * 设备信息是否已被修改,true时返回RESULT_OK,false时返回RESULT_CANCELED
	 */
	protected boolean modified = false;
	
	/**
	 * The lookups run before initTitleBar because the modify action passes the loaded equipment
	 * object as an extra. A missing equipment is not handled here; refreshDetails handles it on
	 * the onResume that follows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_detail);
		
		equipmentId = getIntent().getStringExtra("equipment_id");
		equipment = EquipmentManager.getInstance().getEquipment(equipmentId);
		String qrcodeId = EquipmentManager.getInstance().getQrcodeId(equipmentId);
		qrcode = QrcodeManager.getInstance().findQrcode(qrcodeId);
		
		initTitleBar();
	}
	
	@Override
	public void onBackPressed() {
		// Routes the back key through the same result logic as the title's left button, so the
		// caller gets one consistent result code.
		finishWithResult();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// refreshDetails looks up derived data (meter property, building, location, pictures,
		// property values) again from the managers. It uses the equipment and qrcode objects from
		// onCreate unless a subclass has reassigned them.
		refreshDetails();
	}
	
	/**
	 * 初始化头部栏
	 */
	private void initTitleBar() {
		CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
		title.setTitleText(R.string.equipment_detail);
		title.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		
		// canModify is called during onCreate, so a subclass's implementation must not depend on
		// state it sets after super.onCreate returns.
		if(canModify()) {
			title.setRightText(R.string.modify);
			title.setRightOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent inputEquipmentInfo = new Intent(BaseEquipmentDetailActivity.this, InputEquipmentInfoActivity.class);
					// Sends the whole equipment object rather than its id, and the result comes
					// back under REQUEST_MODIFY.
					inputEquipmentInfo.putExtra("equipment", equipment);
					PageNavigator.startActivityForResultSlide(BaseEquipmentDetailActivity.this, inputEquipmentInfo, REQUEST_MODIFY);
				}
			});
		}
	}

	/**
	 * 刷新设备详情
	 */
	private void refreshDetails() {
		// With no equipment, the screen shows a toast and finishes without calling setResult, so
		// the caller receives Android's default RESULT_CANCELED.
		if(equipment == null) {
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.equipment_delete_or_not_found));
			
			PageNavigator.finishActivitySlide(this);
			return;
		}
		
		TextView tv_equipment_name = (TextView) findViewById(R.id.equipment_name);
		TextView tv_own_code = (TextView) findViewById(R.id.own_code);
		TextView tv_factory_number = (TextView) findViewById(R.id.factory_number);
		TextView tv_model = (TextView) findViewById(R.id.model);
		TextView tv_factory_name = (TextView) findViewById(R.id.factory_name);
		TextView tv_production_date = (TextView) findViewById(R.id.production_date);
		TextView tv_install_date = (TextView) findViewById(R.id.install_date);
		TextView tv_durable_years = (TextView) findViewById(R.id.durable_years);
		TextView tv_location = (TextView) findViewById(R.id.location);
		TextView tv_building_name = (TextView) findViewById(R.id.building_name);
		TextView tv_buy_date = (TextView) findViewById(R.id.buy_date);
		NoScrollGridView gv_pictures = (NoScrollGridView) findViewById(R.id.pictures);
		Button btn_delete = (Button) findViewById(R.id.delete);
		Button btn_change_qrcode = (Button) findViewById(R.id.change_qrcode);
		LinearLayout ll_meter_property = (LinearLayout) findViewById(R.id.meter_property);
		TextView tv_ratio = (TextView) findViewById(R.id.rate);
		TextView tv_place = (TextView) findViewById(R.id.place);
		TextView tv_company_name = (TextView) findViewById(R.id.company_name);
		TextView tv_usage_type = (TextView) findViewById(R.id.price_type);
		TextView tv_own_code_title = (TextView) findViewById(R.id.own_code_title);
		TextView tv_qrcode_no = (TextView) findViewById(R.id.qrcode_no);
		TextView tv_qrcode_type = (TextView) findViewById(R.id.qrcode_type);
		ImageView iv_qrcode_img = (ImageView) findViewById(R.id.qrcode_image);
		View rl_qrcode_info = findViewById(R.id.qrcode_info);
		View rl_range = findViewById(R.id.range);

		// 水电气表显示表计属性
		EquipmentType type = EquipmentTypeManager.getInstance().getEquipmentType(equipment.getEquipmentTypeId());
		// Meter types are recognised by the type's own code. For electric, gas and water meters
		// the own-code label is renamed to meter number and the meter section is shown. For every
		// other type the meter section keeps its layout visibility.
		if (type != null && ("Electric_Meter".equals(type.getOwnCode()) || "Gas_Meter".equals(type.getOwnCode()) 
				|| "Water_Meter".equals(type.getOwnCode()))) {
			tv_own_code_title.setText(R.string.meter_no);
			ll_meter_property.setVisibility(View.VISIBLE);

			MeterProperty meterProperty = EquipmentManager.getInstance().getMeterProperty(equipment.getEquipmentId());
			if (meterProperty != null) {
				// A rate of zero is shown as "1". For example, a stored rate of 2.5 displays "2.5"
				// and a stored rate of 0 displays "1".
				if (meterProperty.getRate().floatValue() != 0) {
					tv_ratio.setText(String.valueOf(meterProperty.getRate()));
				} else {
					tv_ratio.setText("1");
				}
				if (!StringUtils.isEmpty(meterProperty.getCompanyName())) {
					tv_company_name.setText(meterProperty.getCompanyName());
				} else {
					tv_company_name.setText(getString(R.string.no_fill));
				}
				if (!StringUtils.isEmpty(meterProperty.getPlace())) {
					tv_place.setText(meterProperty.getPlace());
				} else {
					tv_place.setText(getString(R.string.no_fill));
				}

				tv_usage_type.setText(MeterRecordApi.getUsageTypeName(meterProperty.getPriceType()));
			} else {
				// With no meter property row, the rate defaults to "1" and the place and company
				// show the placeholder. The usage type falls back by meter kind: code 20 for
				// electric, 10 for water, and 30 for anything else, which here can only be gas.
				tv_ratio.setText("1");
				tv_place.setText(getString(R.string.no_fill));
				tv_company_name.setText(getString(R.string.no_fill));
				if ("Electric_Meter".equals(type.getOwnCode())) {
					tv_usage_type.setText(MeterRecordApi
							.getUsageTypeName(20));
				} else if ("Water_Meter".equals(type.getOwnCode())) {
					tv_usage_type.setText(MeterRecordApi
							.getUsageTypeName(10));
				} else {
					tv_usage_type.setText(MeterRecordApi
							.getUsageTypeName(30));
				}
			}
		}

		tv_equipment_name.setText(equipment.getEquipmentName());
		// An empty own code shows the no_fill placeholder; the lines that follow use the same rule
		// for factory code, model and factory name.
		if(StringUtils.isEmpty(equipment.getOwnCode()))
		{
			tv_own_code.setText(getString(R.string.no_fill));
		}
		else
		{
			tv_own_code.setText(equipment.getOwnCode());
		}
		tv_factory_number.setText(StringUtils.isEmpty(equipment.getFactoryCode()) ? getString(R.string.no_fill) : equipment.getFactoryCode());
		tv_model.setText(StringUtils.isEmpty(equipment.getModel()) ? getString(R.string.no_fill) : equipment.getModel());
		tv_factory_name.setText(StringUtils.isEmpty(equipment.getFactoryName()) ? getString(R.string.no_fill) : equipment.getFactoryName());
		// Dates are formatted as yyyy-MM-dd, and a null date shows the placeholder.
		tv_production_date.setText(equipment.getProduceDate() == null ? getString(R.string.no_fill) : DateUtils.formatDate("yyyy-MM-dd", equipment.getProduceDate()));
		tv_install_date.setText(equipment.getInstallDate() == null ? getString(R.string.no_fill) : DateUtils.formatDate("yyyy-MM-dd", equipment.getInstallDate()));
		tv_buy_date.setText(equipment.getBuyDate() == null ? getString(R.string.no_fill) : DateUtils.formatDate("yyyy-MM-dd", equipment.getBuyDate()));
		// A null or zero value shows the placeholder; otherwise the number gets the year suffix,
		// so 8 becomes "8年".
		tv_durable_years.setText(equipment.getDurableYears() == null || equipment.getDurableYears() == 0 ? getString(R.string.no_fill) : equipment.getDurableYears() + "年");
		
		// The building is resolved from the equipment id. When none is found, the unknown_building
		// text is shown instead of leaving the field empty.
		Building building = BuildingManager.getInstance().getBuildingByEquipmentId(equipmentId);
		if(building != null) {
			tv_building_name.setText(building.getBuildingName());
		} else {
			tv_building_name.setText(getString(R.string.unknown_building));
		}
		// The location comes in two steps: EquipmentManager gives the equipment's location id, and
		// BuildingManager turns it into a name.
		tv_location.setText(BuildingManager.getInstance().getLocationName(EquipmentManager.getInstance().getLocationId(equipmentId)));
		
		rl_range.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The usage screen is keyed by the equipment type id, not by this equipment's id.
				Intent inputEquipmentInfo = new Intent(getApplicationContext(), EquipmentUsageActivity.class);
				inputEquipmentInfo.putExtra("equipment_type_id", equipment.getEquipmentTypeId());
				PageNavigator.startActivitySlide(BaseEquipmentDetailActivity.this, inputEquipmentInfo);
			}
		});

		// Binds only the pictures of category 11 that belong to this equipment into the
		// non-scrolling grid.
		PictureViewUtil.bindNoScrollGrid(PictureManager.getInstance().listPicturesOfType(equipment.getEquipmentId(), 11), gv_pictures, this);
		
		// Delete and change-QR are wired only when canModify is true; otherwise both buttons are
		// hidden.
		if(canModify()) {
			btn_delete.setVisibility(View.VISIBLE);
			btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion happens only after the user confirms; cancel does nothing, and
					// onDeleteConfirmed is the subclass hook that does the work.
					ConfirmDialog deleteConfirmDialog = new ConfirmDialog(BaseEquipmentDetailActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
						
						@Override
						public void onConfirm(Object obj) {
							onDeleteConfirmed();
						}
						
						@Override
						public void onCancel() {
						}
					}, getString(R.string.continues), getString(R.string.cancel));
					deleteConfirmDialog.setTitle(getString(R.string.delete_equipment_confirm_title));
					deleteConfirmDialog.setMessage(getString(R.string.delete_equipment_confirm));
					deleteConfirmDialog.show();
				}
			});
			
			btn_change_qrcode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					onChangeQrcode();
				}
			});
			
		} else {
			btn_delete.setVisibility(View.GONE);
			btn_change_qrcode.setVisibility(View.GONE);
		}
		
		// The whole QR block is hidden when no QR code was found for the equipment in onCreate.
		if(qrcode != null) {
			tv_qrcode_no.setText(qrcode.getQrcodeId());
			tv_qrcode_type.setText(Qrcode.getQrcodeUseTypeString(this, qrcode.getUserType()));
			
			iv_qrcode_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			rl_qrcode_info.setVisibility(View.GONE);
		}
		
		loadEquipmentProperties();
	}
	
	/**
	 * 加载设备的属性信息
	 */
	private void loadEquipmentProperties() {
		LinearLayout equipment_property_list = (LinearLayout) findViewById(R.id.equipment_property_list);
		// Clearing the list first is needed because refreshDetails runs on every resume; without
		// it the property rows would pile up on each return to the screen.
		equipment_property_list.removeAllViews();
		
		// Property definitions come from the equipment's type, and each value is looked up by this
		// equipment's id and the property id. A missing or empty value shows the placeholder.
		List<EquipmentProperty> properties = EquipmentManager.getInstance().listPropertiesByType(equipment.getEquipmentTypeId());
		if(properties != null && properties.size() > 0) {
			// 显示设备的属性
			for (EquipmentProperty property:properties) {
				View propertyItem = getLayoutInflater().inflate(R.layout.list_equipment_property_values_item, null);
				TextView tv_property_name = (TextView) propertyItem.findViewById(R.id.property_name);
				TextView tv_property_value = (TextView) propertyItem.findViewById(R.id.property_value);
				
				// 查询属性值
				EquipmentPropertyValue propertyValue = EquipmentManager.getInstance().getPropertyValue(equipmentId, property.getPropertyId());
				tv_property_name.setText(property.getPropertyName());
				if(propertyValue != null && !StringUtils.isEmpty(propertyValue.getPropertyValue())) {
					tv_property_value.setText(propertyValue.getPropertyValue());
				} else {
					tv_property_value.setText(R.string.no_fill);
				}
				equipment_property_list.addView(propertyItem);
			}
		}
	}
	
	private void finishWithResult() {
		// The result code follows the modified flag, and the slide finish runs either way.
		if(modified) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		PageNavigator.finishActivitySlide(this);
	}
	
	/**
	 * 是否可以修改设备信息
	 * 
	 * @return true表示可以修改设备信息,false表示不可以修改设备信息
	 */
	protected abstract boolean canModify();

	/**
	 * 确认删除后需要做的事件
	 */
	protected abstract void onDeleteConfirmed();
	
	/**
	 * 点击更换二维码按钮时调用,默认不做处理
	 */
	protected void onChangeQrcode() {
		
	}
}
