/*
 * Lists locations for a ledger screen. Real locations use one row layout, and entries whose
 * location id is null or zero use a placeholder layout. Location rows show the name and the
 * equipment and QR code counts, and wire three buttons. One opens the equipment ledger for this
 * location, one opens malfunction reporting if that function is enabled, and one picks a temporary
 * mission type in a dialog before starting ExecuteMissionActivity. setLocations and addLocations
 * keep the locations field and the superclass items in step, and getItemViewType reads this field
 * to pick the layout.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.ExecuteMissionActivity;
import com.welretor.activity.ledger.EquipmentLedgerByEquipmentTypeActivity;
import com.welretor.activity.malfunction.ReportMalfunctionActivity;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Location;
import com.welretor.util.DensityUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordTypeUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.LocationMissionTypeDialog;

import java.util.List;

public class LocationLedgerAdapter extends BaseListAdapter<Location> {
    /**
     * TYPE_LOCATION and TYPE_EMPTY are the values getItemViewType returns to choose a row layout.
     */
    private static final int TYPE_LOCATION = 0x00;
    private static final int TYPE_EMPTY = 0x01;
    private static final int TYPE_RESERVED = 0x02;

    private List<Location> locations;

    private Activity activity;

    public LocationLedgerAdapter(Activity activity, List<Location> locations) {
        super(locations);
        this.activity = activity;
        this.locations = locations;
    }

    /**
     * Appends in place, then passes the same list to setItems so the superclass sees the combined
     * rows.
     */
    public void addLocations(List<Location> locations) {
        this.locations.addAll(locations);
        setItems(this.locations);
        notifyDataSetChanged();
    }

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Replaces the list in this field and in the superclass before refreshing, so getItemViewType
     * and getView index the same list.
     */
    public void setLocations(List<Location> equipments) {
        this.locations = equipments;
        setItems(this.locations);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Location location = locations.get(position);

        // A null or zero id marks a placeholder entry instead of a real location.
        if (location.getLocationId() == null || location.getLocationId() == 0) {
            return TYPE_EMPTY;
        } else {
            return TYPE_LOCATION;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        Location location = locations.get(position);

        LocationLedgerViewHolder holder;
        View view;

        // Each view type inflates its own layout and fills only the holder fields that layout has.
        // Android hands back a recycled view only for the same type, so the tag's holder matches
        // the layout.
        if (convertView == null) {
            holder = new LocationLedgerViewHolder();
            if (type == TYPE_LOCATION) {
                view = LayoutInflater.from(activity).inflate(R.layout.list_location_ledger_item, parent, false);
                holder.locationNameText = (TextView) view.findViewById(R.id.location_name);
                holder.equipmentCountText = (TextView) view.findViewById(R.id.equipment_count);
                holder.qrcodeCountText = (TextView) view.findViewById(R.id.qrcode_count);
                holder.detailButton = view.findViewById(R.id.detail);
                holder.reportButton = view.findViewById(R.id.report);
                holder.createMissionButton = view.findViewById(R.id.create_temp_mission);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.list_equipment_no_result_item, parent, false);
                holder.topView = view.findViewById(R.id.top);
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (LocationLedgerViewHolder) convertView.getTag();
        }

        // The placeholder's top view height is DensityUtil.getScreenWidth minus 190 dp converted
        // to pixels, at full width.
        if (type == TYPE_EMPTY) {
            int screenHeight = DensityUtil.getScreenWidth(activity);
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - DensityUtil.dpToPx(activity, 190));
            holder.topView.setLayoutParams(mParams);
        } else {
            bindLocation(holder, location);
        }

        return view;
    }

    /**
     * Listeners are set again on every bind, replacing those of a recycled row, so each button
     * acts on the location now shown.
     */
    private void bindLocation(LocationLedgerViewHolder holder, final Location location) {
        holder.locationNameText.setText(StringUtils.isBlank(location.getLocationText()) ?
                activity.getString(R.string.unknown_location) : location.getLocationText());
        holder.equipmentCountText.setText(location.getEquipmentCount() + "");
        holder.qrcodeCountText.setText(location.getQrcodeCount() + "");

        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EquipmentLedgerByEquipmentTypeActivity.class);
                // The condition is built with 0 and 10, given this location id and a null type
                // list, and passed to the ledger screen under the key condition.
                EquipmentQueryCondition condition = new EquipmentQueryCondition(0, 10);
                condition.setLocationId(location.getLocationId());
                condition.setEquipmentTypes(null);
                intent.putExtra("condition", condition);
                PageNavigator.startActivitySlide(activity, intent);
            }
        });

        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The function named by record type 5 must be enabled to open reporting with this
                // location id; otherwise a toast is shown with duration argument 1500.
                if (EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(5))) {
                    Intent intent = new Intent(activity, ReportMalfunctionActivity.class);
                    intent.putExtra("location_id", location.getLocationId());
                    PageNavigator.startActivitySlide(activity, intent);
                } else {
                    ToastHelper.showToast(activity, activity.getString(R.string.functions_close_toast,"报障"), 1500);
                }
            }
        });

        holder.createMissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LocationMissionTypeDialog(activity, R.style.listview_AlertDialog_style, new LocationMissionTypeDialog.LocationMissionTypeListener() {
                    @Override
                    public void onSelect(final int type) {
                        if (type == 6) {
                            startMissionActivity(activity, 6, location.getLocationId());
                        } else {
                            startMissionActivity(activity, 6, location.getLocationId());
                        }

                    }
                }).show();
            }
        });
    }

    /**
     * Starts ExecuteMissionActivity as a temporary mission, with the type and location id as
     * extras.
     */
    private void startMissionActivity(Activity context, int type, long locationId) {
        Intent intent;
        intent = new Intent(context, ExecuteMissionActivity.class);
        intent.putExtra("is_temp_mission", true);
        intent.putExtra("maintenance_type", type);
        intent.putExtra("location_id", locationId);

        PageNavigator.startActivitySlide(context, intent);
    }

    private class LocationLedgerViewHolder {
        TextView locationNameText;
        TextView equipmentCountText;
        TextView qrcodeCountText;
        View topView;
        View detailButton;
        View reportButton;
        View createMissionButton;
    }
}
