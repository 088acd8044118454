/*
 * Shows the equipment bound to one scanned QR code and lets the user add equipment to it, replace
 * the code with a newly scanned one, or record the phone's GPS position for it. The base activity
 * drives the layout and calls back into initTitle, bindHeader and getEquipments. Work started off
 * the main thread comes back through EventBus events handled in onEvent on the main thread. Event
 * 9998 carries a location fix to uploadGps, and event 9999 reloads the list. Replacing the code is
 * a three-step chain: a scan result from ScanActivity, a confirm dialog, then the PUT in
 * changeQrcode.
 */
package com.welretor.activity.infoget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import okhttp3.Headers;

import com.welretor.R;
import com.welretor.activity.common.ScanActivity;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentType;
import com.welretor.event.AddEquipmentEvent;
import com.welretor.event.EquipmentManageEvent;
import com.welretor.event.PreviewQrcodeEquipmentEvent;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.QrcodeManager;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.LocationHelper;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.welretor.view.dialog.KeepOpenConfirmDialog;
import com.welretor.view.dialog.TipDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫码增项
 */
public class PreviewQrcodeEquipmentActivity extends BasePreviewEquipmentActivity
{

	private String tag = PreviewQrcodeEquipmentActivity.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);
	/**
	 * Request code for the ScanActivity launch; onActivityResult acts only on results carrying
	 * this code.
	 */
	private final int requestCode = 0x021F;
	/**
	 * Module label passed to every KeepWatchLogFormatter call in changeQrcode.
	 */
	private String module = "Infoget";
	private String buildingId;
	private long apartmentId;
	private long floorId;
	/**
	 * Replaced wholesale by getEquipments on each load; the title button and the submit check both
	 * read whatever list was loaded last.
	 */
	private List<Equipment> equipments = new ArrayList();
	private TipDialogHelper toastHelper;
	/**
	 * Holds the code scanned in onActivityResult until the user confirms or cancels the change; it
	 * is set back to null after a successful change or on cancel.
	 */
	private String newQrcode;
	private boolean isDuplicate = false;
	private ProgressDialogUtil progressDialog;
	/**
	 * Kept as a field so the network callbacks in changeQrcode can close the confirm dialog once
	 * the outcome is known.
	 */
	private KeepOpenConfirmDialog changeQrcodeDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialogUtil(this);
		qrcodeId = getIntent().getStringExtra("qrcode_id");
		buildingId = getIntent().getStringExtra("building_id");
		apartmentId = getIntent().getLongExtra("apartment_id", 0l);
		floorId = getIntent().getLongExtra("floor_id", 0l);
		// When true, bindHeader shows the repeat warning under the header.
		isDuplicate = getIntent().getBooleanExtra("duplicate", false);
		toastHelper = new TipDialogHelper(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(PreviewAddEquipmentActivity.class.getSimpleName());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(PreviewAddEquipmentActivity.class.getSimpleName());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void initTitle()
	{
		titleView = (CommonTitleView) this.findViewById(R.id.title);
		titleView.setTitleText(R.string.qrcode_info);
		titleView.setLeftOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				PageNavigator.finishActivitySlide(PreviewQrcodeEquipmentActivity.this);
			}
		});
		titleView.setRightText(R.string.add_equipment);
		titleView.setRightOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Adding is refused once the count reaches the shared maximum defined in
				// AddEquipmentActivity.
				if (equipments.size() >= AddEquipmentActivity.maxEquipmentCount)
				{
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.reach_max_equipment_count);
					return;
				}
				// If any equipment already under this code has a type whose own code is
				// Electric_Meter, Gas_Meter or Water_Meter, nothing more may be added. Equipment
				// whose type is not found in EquipmentTypeManager does not block.
				for (Equipment equip : equipments)
				{
					EquipmentType equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(equip.getEquipmentTypeId());
					if (equipmentType != null && ("Electric_Meter".equals(equipmentType.getOwnCode()) || "Gas_Meter".equals(equipmentType.getOwnCode())|| "Water_Meter".equals(equipmentType.getOwnCode())))
					{
						TipDialog dialog = new TipDialog(
								PreviewQrcodeEquipmentActivity.this,
								R.style.listview_AlertDialog_style);
						dialog.setContent(getString(R.string.only_one_meter_tip));
						dialog.setCanceledOnTouchOutside(true);
						dialog.setCancelable(true);
						dialog.show();
						return;
					}
				}
				Intent intent = new Intent(getApplicationContext(), AddEquipmentActivity.class);
				intent.putExtra("qrcode_id", qrcodeId);
				intent.putExtra("building_id", buildingId);
				intent.putExtra("apartment_id", apartmentId);
				intent.putExtra("floor_id", floorId);
				intent.putExtra("location_id", locationId);
				PageNavigator.startActivitySlide(PreviewQrcodeEquipmentActivity.this, intent);
				// Posted after the add screen is started, so any subscriber in
				// AddEquipmentActivity sees it once that activity has registered.
				EventBus.getDefault().post(new AddEquipmentEvent(8814));
			}
		});
	}

	@Override
	protected String getTitleText()
	{
		return getString(R.string.qrcode_info);
	}

	@Override
	protected void initContent()
	{

	}

	@Override
	protected void bindHeader(Button previewSubmit, Button qrcodeGps, TextView repeatTip)
	{
		previewSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The change is refused while any listed equipment has status 10. The user is
				// shown the some_equipment_upload_failed tip instead of the scan confirmation.
				if(equipments!=null&&equipments.size()>0){
					for(Equipment equipment:equipments){
						if(equipment.getStatus() == 10){
							toastHelper.showTip(getString(R.string.some_equipment_upload_failed));
							return;
						}
					}
				}
				ConfirmDialog dialog = new ConfirmDialog(PreviewQrcodeEquipmentActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener()
				{
					@Override
					public void onConfirm(Object value)
					{
						Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
						intent.putExtra("type", 5);
						PageNavigator.startActivityForResultSlide(PreviewQrcodeEquipmentActivity.this, intent, requestCode);
					}

					@Override
					public void onCancel()
					{
					}
				}, getString(R.string.continues), getString(R.string.cancel));
				dialog.setMessage(getString(R.string.change_qrcode_tip));
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(true);
				dialog.show();
			}
		});
		qrcodeGps.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				progressDialog.show(R.string.getting_gps);
				// The fix is not used directly here. It is posted as event 9998 so that onEvent,
				// subscribed with ThreadMode.MAIN, runs uploadGps on the main thread whatever
				// thread delivers the callback. The progress dialog stays up until uploadGps
				// finishes.
				LocationHelper.getInstance(getApplicationContext()).addCallback(new LocationHelper.LocationCallback()
				{
					@Override
					public void onLocationResult(String locationId, double[] location)
					{
						Object[] momos = new Object[2];
						momos[0] = locationId;
						momos[1] = location;
						EventBus.getDefault().post(new PreviewQrcodeEquipmentEvent(9998, momos));
					}

					@Override
					public void onLocationFailed(int code, String error)
					{
						progressDialog.dismiss();
						ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.getting_gps_failed);
					}
				});
			}
		});
		if (isDuplicate)
		{
			repeatTip.setVisibility(View.VISIBLE);
			repeatTip.setText(R.string.qrcode_repeat_tip);
		}
	}

	@Override
	protected List<Equipment> getEquipments()
	{
		equipments.clear();
		// The previous list is emptied first, then the field points at the fresh list from
		// EquipmentManager.
		equipments = EquipmentManager.getInstance().listWithPictures(qrcodeId);
		return equipments;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == this.requestCode && resultCode == RESULT_OK)
		{
			// The scanned code is only staged here. Nothing changes until the user presses modify,
			// which calls changeQrcode.
			this.newQrcode = data.getStringExtra("qrcode");
			changeQrcodeDialog = new KeepOpenConfirmDialog(PreviewQrcodeEquipmentActivity.this, R.style.listview_AlertDialog_style, new KeepOpenConfirmDialog.ConfirmListener()
			{
				@Override
				public void onConfirm(Object value)
				{
					changeQrcode();
				}

				@Override
				public void onCancel()
				{
					newQrcode = null;
				}
			}, getString(R.string.modify), getString(R.string.cancel));
			// The message is formatted with the current code first and the scanned code second.
			changeQrcodeDialog.setContent(String.format(getString(R.string.change_qrcode_format), qrcodeId, newQrcode));
			changeQrcodeDialog.setCanceledOnTouchOutside(false);
			changeQrcodeDialog.setCancelable(true);
			changeQrcodeDialog.show();
		}
	}

	private void uploadGps(final String locationId, final double[] location)
	{
		com.welretor.net.HttpClient.RequestParams params = new com.welretor.net.HttpClient.RequestParams();
		// The coordinate is sent as the two array values joined by a comma, for example {30.5,
		// 114.3} becomes "30.5,114.3".
		params.add("coordinate", location[0] + "," + location[1]);
		params.add("locationId", String.valueOf(this.locationId));
		com.welretor.net.HttpClient.postForm("api/base/location/coordinate", params, new com.welretor.net.HttpClient.Callback()
		{
			@Override
			public void onSuccess(int statusCode, Headers headers, String response)
			{
				if (!StringUtils.isEmpty(qrcodeId))
				{
					// The local QR record is updated only after the server accepts the coordinate,
					// and only when a code id is known.
					QrcodeManager.getInstance().updateQrcodeLocation(qrcodeId, location, locationId);
				}
				progressDialog.dismiss();
				toastHelper.showCustomTipRes(R.string.getting_gps_success);
				// A one-off Timer hides the success tip after 1000 ms.
				Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						toastHelper.dismissCustomTip();
					}
				}, 1000);
			}

			@Override
			public void onFailure(int statusCode, Headers headers, Exception error, String response)
			{
				progressDialog.dismiss();
				ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.upload_gps_failed);
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PreviewQrcodeEquipmentEvent event)
	{
		switch (event.getEventType())
		{
			case 9999:
				loadEquipmentList();
				ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.equipment_upload_done);
				break;
			case 9998:
				// The array layout matches what the location callback in bindHeader builds: index
				// 0 is the location id string and index 1 is the coordinate array.
				Object[] gpsArgs = (Object[]) event.getValue();
				String locationId = (String) gpsArgs[0];
				uploadGps(locationId, (double[]) gpsArgs[1]);
				break;
			default:
				break;
		}
	}

	private void changeQrcode()
	{
		progressDialog.show(R.string.qrcode_changing);
		com.welretor.net.HttpClient.RequestParams params = new com.welretor.net.HttpClient.RequestParams();
		params.add("oldQrcodeId", qrcodeId);
		params.add("newQrcodeId", newQrcode);
		final String requestUrl = "api/equipment/qrcode/replace";
		final String randomTag = "change equipment qrcode,RandomTag:"+StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRequestLog(module,requestUrl,params,randomTag));
		com.welretor.net.HttpClient.put(requestUrl, params, new com.welretor.net.HttpClient.Callback(){
			@Override
			public void onSuccess(int statusCode, Headers headers,String response)
			{
				logger.debug(KeepWatchLogFormatter.buildSuccessLog(module,requestUrl,headers,params,response,randomTag));
				// The local transfer and the 117 event both use the old id still in qrcodeId. The
				// field is overwritten only afterwards, so reordering these lines would pass the
				// new id twice.
				EquipmentManager.getInstance().transferQrcode(qrcodeId, newQrcode);
				EventBus.getDefault().post(new EquipmentManageEvent(117, new String[]{newQrcode, qrcodeId}));
				qrcodeId = newQrcode;
				newQrcode = null;
				progressDialog.dismiss();
				changeQrcodeDialog.dismiss();
				toastHelper.showCustomTip(getString(R.string.modify_success));
				Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						toastHelper.dismissCustomTip();

					}
				}, 1000);
			}

			@Override
			public void onFailure(int statusCode, Headers headers, Exception error, String response)
			{
				logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(module,requestUrl,headers,params,response,statusCode,randomTag));
				// For 400, 406 and 412 the confirm dialog is closed and a specific tip dialog
				// explains the refusal. Any other status only shows a server-error toast and
				// leaves the confirm dialog and newQrcode in place, so the user can press modify
				// again.
				switch (statusCode)
				{
					case 400:
						changeQrcodeDialog.dismiss();
						showTip(getString(R.string.change_qrcode_failed_permission_denied));
						break;
					case 406:
						changeQrcodeDialog.dismiss();
						showTip(getString(R.string.change_qrcode_failed_in_use));
						break;
					case 412:
						changeQrcodeDialog.dismiss();
						showTip(getString(R.string.change_qrcode_failed_qrcode_error));
						break;
					default:
						ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.server_error));
						break;
				}
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Shows a tip dialog that can be dismissed with back but not by touching outside it.
	 */
	private void showTip(String tip)
	{
		TipDialog dialog = new TipDialog(PreviewQrcodeEquipmentActivity.this, R.style.listview_AlertDialog_style);
		dialog.setContent(tip);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
