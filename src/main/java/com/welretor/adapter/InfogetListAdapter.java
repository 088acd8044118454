/*
 * Lists InfogetItem rows, each tied to a Building, showing its name, address and five counts, plus
 * a button that records the device's current position as the building's coordinate. The
 * constructor reads the apartment, floor and location labels from EwinApplication once, and
 * getView uses them as row titles, falling back to string resources when a label is empty.
 * Pressing the button asks LocationHelper for a position; uploadCoordinate then posts it to the
 * server and, on success, stores it on the Building through BuildingManager. A progress bar
 * replaces the button until either outcome, and each request and reply is logged through
 * KeepWatchLogFormatter.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.bean.InfogetItem;
import com.welretor.dao.Building;
import com.welretor.manager.BuildingManager;
import com.welretor.net.HttpClient;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.LocationHelper;
import com.welretor.util.StringUtils;
import com.welretor.view.ToastHelper;

import java.util.List;

import org.apache.log4j.Logger;

public class InfogetListAdapter extends BaseListAdapter<InfogetItem> {
	/**
	 * The class name serves as the logger name, and moduleName prefixes every request log line.
	 */
	private String tag = InfogetListAdapter.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);
	private String moduleName = "Infoget";

	private Activity activity;
	/**
	 * Held next to the list given to BaseListAdapter; getView reads rows from this field, so
	 * setItems updates both.
	 */
	private List<InfogetItem> items;
	private String buildingLabel;
	private String apartmentLabel;
	private String floorLabel;
	private String locationLabel;

	public InfogetListAdapter(Activity activity, List<InfogetItem> items) {
		super(items);
		this.activity = activity;
		this.items = items;
		// Labels are read once, so later changes show only in a new adapter.
		buildingLabel = EwinApplication.getBuildingShowName();
		apartmentLabel = EwinApplication.getApartmentShowName();
		floorLabel = EwinApplication.getFloorShowName();
		locationLabel = EwinApplication.getLocationShowName();
	}

	public List<InfogetItem> getItems() {
		return items;
	}

	public void setItems(List<InfogetItem> items) {
		setList(items);
		this.items = items;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends to the held list in place and redraws, so that list must be mutable.
	 */
	public void addItems(List<InfogetItem> items) {
		for (InfogetItem item : items) {
			this.items.add(item);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final InfogetItem item = items.get(position);
		final Building building = item.getBuilding();
		InfogetViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_infoget_mission_item, parent, false);
			holder = new InfogetViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.building_name);
			holder.addressView = (TextView) convertView.findViewById(R.id.address);
			holder.postLocationButton = (Button) convertView.findViewById(R.id.post_location);
			holder.uploadingBar = (ProgressBar) convertView.findViewById(R.id.uploading);
			holder.qrcodeCountView = (TextView) convertView.findViewById(R.id.qrcode_count);
			holder.equipmentCountView = (TextView) convertView.findViewById(R.id.equipment_count);
			holder.apartmentCountView = (TextView) convertView.findViewById(R.id.apartment_count);
			holder.floorCountView = (TextView) convertView.findViewById(R.id.floor_count);
			holder.locationCountView = (TextView) convertView.findViewById(R.id.location_count);
			holder.apartmentTitleView = (TextView) convertView.findViewById(R.id.apartment_title);
			holder.floorTitleView = (TextView) convertView.findViewById(R.id.floor_title);
			holder.locationTitleView = (TextView) convertView.findViewById(R.id.location_title);

			convertView.setTag(holder);
		} else {
			holder = (InfogetViewHolder) convertView.getTag();
		}
		// Names, addresses, titles and counts are rewritten on every bind, so recycled rows show
		// only the current building's values for these.
		holder.nameView.setText(building.getBuildingName());
		holder.addressView.setText(building.getAddress());

		if (!StringUtils.isEmpty(apartmentLabel)) {
			holder.apartmentTitleView.setText(apartmentLabel + ":");
		} else {
			holder.apartmentTitleView.setText(activity.getString(R.string.apartment) + ":");
		}
		if (!StringUtils.isEmpty(floorLabel)) {
			holder.floorTitleView.setText(floorLabel + ":");
		} else {
			holder.floorTitleView.setText(activity.getString(R.string.floor) + ":");
		}
		if (!StringUtils.isEmpty(locationLabel)) {
			holder.locationTitleView.setText(locationLabel + ":");
		} else {
			holder.locationTitleView.setText(activity.getString(R.string.location) + ":");
		}

		// Buildings with no stored coordinate get the gps_location button text.
		if (StringUtils.isEmpty(building.getCoordinate())) {
			holder.postLocationButton.setText(R.string.gps_location);
		}
		// A final reference lets the location and upload callbacks reach this row's views.
		final InfogetViewHolder holderRef = holder;
		holder.postLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button turns invisible while the spinner runs, so it cannot be pressed again
				// until the attempt ends.
				holderRef.uploadingBar.setVisibility(View.VISIBLE);
				holderRef.uploadingBar.setIndeterminate(true);
				holderRef.postLocationButton.setVisibility(View.INVISIBLE);
				LocationHelper locationHelper = LocationHelper.getInstance(activity);
				locationHelper.addCallback(new LocationHelper.LocationCallback() {
					@Override
					public void onLocationResult(String addr, double[] addrResult) {
						// The two numbers are joined with a comma in array order; for example
						// {31.2, 121.5} gives "31.2,121.5".
						String coordinate = String.valueOf(addrResult[0]) + "," + addrResult[1];
						uploadCoordinate(holderRef,coordinate,building);
					}

					@Override
					public void onLocationFailed(int errorType, String message) {
						// A failed position lookup shows a toast and puts the button back without
						// calling the server.
						ToastHelper.showResourceToastDefault(activity, R.string.getting_gps_failed);
						holderRef.uploadingBar.setVisibility(View.GONE);
						holderRef.postLocationButton.setVisibility(View.VISIBLE);
					}
				});
			}
		});

		// A count of -1 shows the count_loading text; any other value, including 0, is shown as
		// the number.
		holder.qrcodeCountView.setText(item.getQrcodeCount() == -1 ? activity.getString(R.string.count_loading) : String.valueOf(item.getQrcodeCount()));
		holder.equipmentCountView.setText(item.getEquipmentCount() == -1 ? activity.getString(R.string.count_loading) : String.valueOf(item.getEquipmentCount()));
		holder.apartmentCountView.setText(item.getApartmentCount() == -1 ? activity.getString(R.string.count_loading) : String.valueOf(item.getApartmentCount()));
		holder.floorCountView.setText(item.getFloorCount() == -1 ? activity.getString(R.string.count_loading) : String.valueOf(item.getFloorCount()));
		holder.locationCountView.setText(item.getLocationCount() == -1 ? activity.getString(R.string.count_loading) : String.valueOf(item.getLocationCount()));

		return convertView;
	}

	private void uploadCoordinate(final InfogetViewHolder holderRef, final String coordinate, final Building building) {
		final HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.add("coordinate", coordinate);
		params.add("buildingId", building.getBuildingId());

		final String api = "api/base/building/coordinate";
		// The random six-character suffix tells this request's log lines apart from other uploads
		// to the same api.
		final String tag = "uploadLocation" + ",RandomTag:" + StringUtils.randomString(6);
		String requestLog = KeepWatchLogFormatter.buildRequestLog(moduleName,api,params,tag);
		logger.debug(requestLog);
		HttpClient.postForm(api, params, new HttpClient.Callback() {
			@Override
			public void onSuccess(int statusCode, okhttp3.Headers response, String content) {
				String successLog = KeepWatchLogFormatter.buildSuccessLog(moduleName,api,response,params,content,tag);
				logger.debug(successLog);
				ToastHelper.showResourceToastDefault(activity, R.string.getting_gps_success);
				// The coordinate is stored locally only after the server accepts it; on failure
				// the building is left unchanged.
				building.setCoordinate(coordinate);
				BuildingManager.getInstance().saveBuilding(building);
				holderRef.uploadingBar.setVisibility(View.GONE);
				holderRef.postLocationButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int statusCode, okhttp3.Headers response, Exception error, String content) {
				String failureLog = KeepWatchLogFormatter.buildFailureLogWithParams(moduleName,api,response,params,content,statusCode,tag);
				logger.debug(failureLog);
				ToastHelper.showResourceToastDefault(activity, R.string.upload_gps_failed);
				holderRef.uploadingBar.setVisibility(View.GONE);
				holderRef.postLocationButton.setVisibility(View.VISIBLE);
			}
		});
	}

	class InfogetViewHolder{
		TextView nameView;
		TextView addressView;
		TextView qrcodeCountView;
		TextView equipmentCountView;
		TextView apartmentCountView;
		TextView floorCountView;
		TextView locationCountView;
		TextView apartmentTitleView;
		TextView floorTitleView;
		TextView locationTitleView;
		Button postLocationButton;
		ProgressBar uploadingBar;
	}
}
