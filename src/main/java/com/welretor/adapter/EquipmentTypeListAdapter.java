/*
 * Lists equipment types for the equipment ledger, each row showing a name, a count, a location and
 * three action buttons, with a placeholder row for no results. A type whose id is 0 marks that
 * placeholder, and getItemViewType routes it to a separate layout whose height is derived from the
 * screen width. The buttons open the malfunction report screen, open a mission-type dialog that
 * starts a temporary maintenance mission, or open the ledger filtered by that type. Report and
 * detail send the scanned qrcodeId when it is set and the type's location id otherwise. updateData
 * swaps the list and qrcodeId together.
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
import com.welretor.dao.EquipmentType;
import com.welretor.util.DensityUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordTypeUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.MissionTypeDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class EquipmentTypeListAdapter extends BaseListAdapter<EquipmentType> {

    private Activity activity;
    /**
     * Same reference as the list given to the base class in the constructor and in updateData, so
     * the rows read here match what the base class holds.
     */
    private List<EquipmentType> equipmentTypes;
    private static final int VIEW_TYPE_COUNT = 2;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_NO_RESULT = 1;
    /**
     * When not empty, it takes the place of the location id in the report and detail actions.
     */
    private String qrcodeId;

    /**
     * Appends to the list held here, which after the constructor or updateData is the same list
     * the base class was given, then redraws.
     */
    public void addEquipmentTypes(List<EquipmentType> list) {
        equipmentTypes.addAll(list);
        notifyDataSetChanged();
    }

    public List<EquipmentType> getEquipmentTypes() {
        return equipmentTypes;
    }

    public EquipmentTypeListAdapter(Activity context, List<EquipmentType> equipmentTypes, String qrcodeId){
        super(equipmentTypes);
        this.activity = context;
        this.qrcodeId = qrcodeId;
        this.equipmentTypes = equipmentTypes;
    }

    /**
     * The base-class list and this field are both set to the same list, and qrcodeId changes with
     * them, so positions and actions stay in step before the redraw.
     */
    public void updateData(List<EquipmentType> equipmentTypes, String qrcodeId){

        setList(equipmentTypes);
        this.equipmentTypes = equipmentTypes;
        this.qrcodeId = qrcodeId;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        EquipmentType equipmentType = equipmentTypes.get(position);
        // Example: a list holding just one type with id 0 shows only the no-result placeholder.
        if(equipmentType.getEquipmentTypeId() == 0)
            return VIEW_TYPE_NO_RESULT;
        else
            return VIEW_TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        final EquipmentType equipmentType = equipmentTypes.get(position);
        EquipmentTypeViewHolder equipmentTypeViewHolder;
        if(convertView == null){
            equipmentTypeViewHolder = new EquipmentTypeViewHolder();
            if (viewType == VIEW_TYPE_ITEM) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_equipment_ledger_equipment_type_item, parent, false);
                equipmentTypeViewHolder.nameText = (TextView)convertView.findViewById(R.id.equipment_type_name);
                equipmentTypeViewHolder.countText = (TextView)convertView.findViewById(R.id.count);
                equipmentTypeViewHolder.reportButton = convertView.findViewById(R.id.report);
                equipmentTypeViewHolder.maintenanceButton = convertView.findViewById(R.id.maintenance);
                equipmentTypeViewHolder.detailButton = convertView.findViewById(R.id.detail);
                equipmentTypeViewHolder.locationText = (TextView)convertView.findViewById(R.id.location);

            }else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_equipment_no_result_item, parent, false);
                equipmentTypeViewHolder.emptyView = convertView.findViewById(R.id.top);
            }
            convertView.setTag(equipmentTypeViewHolder);
        }
        else {
            equipmentTypeViewHolder = (EquipmentTypeViewHolder)convertView.getTag();
        }

        if (viewType == VIEW_TYPE_NO_RESULT){
            // The placeholder height is the screen width less 190 dp converted by dpToPx; for
            // example, a width of 1080 with 190 dp converting to 570 gives 510.
            int padding = DensityUtil.getScreenWidth(activity);
            LinearLayout.LayoutParams emptyLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    padding - DensityUtil.dpToPx(activity, 190.0F));
            equipmentTypeViewHolder.emptyView.setLayoutParams(emptyLP);
        }
        else {
            bindItem(equipmentTypeViewHolder, equipmentType);
        }

        return convertView;
    }

    /**
     * Fills a normal row and re-attaches all three click listeners on every bind, so a recycled
     * row acts on the type it now shows rather than the one it was built for.
     */
    private void bindItem(EquipmentTypeViewHolder equipmentTypeViewHolder, final EquipmentType equipmentType){

        // An empty name shows the unknown-type string instead.
        equipmentTypeViewHolder.nameText.setText(StringUtils.isEmpty(equipmentType.getEquipmentTypeName())? activity.getString(R.string.unknown_equipment_type)
                : equipmentType.getEquipmentTypeName());
        equipmentTypeViewHolder.countText.setText(String.format(activity.getString(R.string.equipment_count_format2), equipmentType.getEquipmentCount()));
        if(!StringUtils.isEmpty(equipmentType.getLocationText())) {
            equipmentTypeViewHolder.locationText.setText(equipmentType.getLocationText());
        }
        else {
            // The location text is cleared explicitly so that a recycled row does not keep another
            // type's location.
            equipmentTypeViewHolder.locationText.setText("");
        }

        equipmentTypeViewHolder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records an analytics event before any check, so it is logged even when the
                // location check below stops the action.
                MobclickAgent.onEvent(activity, "EquipmentLedgerReportMalfunction");
                // Location id 0 means no location is chosen; the toast asks for one, using
                // getLocationShowName as the label when it is not empty and the generic location
                // string otherwise.
                if (equipmentType.getLocationId() == 0){
                    ToastHelper.showToastDefault(activity,String.format(activity.getString(R.string.plz_select_format),
                            StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? activity.getString(R.string.location) : EwinApplication.getLocationShowName()));
                }
                else {
                    // The report screen opens only when the function that RecordTypeUtil names for
                    // record type 5 is enabled; otherwise a toast says the function is closed.
                    if (EwinApplication.isFunctionEnabled(RecordTypeUtil.getRecordTypeName(5))) {
                        Intent intent = new Intent(activity, ReportMalfunctionActivity.class);
                        // A scanned qrcodeId wins over the location: only one of qrcode_id and
                        // location_id is put on the intent, and equipment_type_id is always added.
                        if (StringUtils.isEmpty(qrcodeId)) {
                            intent.putExtra("location_id", equipmentType.getLocationId());
                        } else {
                            intent.putExtra("qrcode_id", qrcodeId);
                        }
                        intent.putExtra("equipment_type_id", equipmentType.getEquipmentTypeId());
                        PageNavigator.startActivitySlide(activity, intent);
                    } else {
                        ToastHelper.showToast(activity, activity.getString(R.string.functions_close_toast, "报障"), 1500);
                    }
                }
            }
        });
        equipmentTypeViewHolder.maintenanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same location check as the report button, but without the analytics event.
                if (equipmentType.getLocationId() == 0){
                    ToastHelper.showToastDefault(activity,String.format(activity.getString(R.string.plz_select_format),
                            StringUtils.isEmpty(EwinApplication.getLocationShowName()) ? activity.getString(R.string.location) : EwinApplication.getLocationShowName()));
                }
                else {
                    MissionTypeDialog dialog = new MissionTypeDialog(activity, R.style.listview_AlertDialog_style, new MissionTypeDialog.MissionTypeListener() {
                        @Override
                        public void onSelect(int type) {
                            // Each of the mission types 1 to 4 passes through unchanged as the
                            // maintenance type; any other value starts nothing and the callback
                            // simply returns.
                            switch (type) {
                                case 1:
                                    startMaintenanceMission(activity, 1, equipmentType.getLocationId());
                                    break;
                                case 2:
                                    startMaintenanceMission(activity, 2, equipmentType.getLocationId());
                                    break;
                                case 3:
                                    startMaintenanceMission(activity, 3, equipmentType.getLocationId());
                                    break;
                                case 4:
                                    startMaintenanceMission(activity, 4, equipmentType.getLocationId());
                                    break;
                            }
                        }
                    });

                    dialog.show();
                }
            }
        });

        equipmentTypeViewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MobclickAgent.onEvent(activity, "EquipmentLedgerDetail");
                Intent intent = new Intent(activity, EquipmentLedgerByEquipmentTypeActivity.class);
                // Builds the query that the ledger screen receives under the condition extra. When
                // qrcodeId is not empty it replaces the location id, and the type filter is
                // narrowed to this single type id with the type list cleared.
                EquipmentQueryCondition condition = new EquipmentQueryCondition(0, 10);
                if (!StringUtils.isEmpty(qrcodeId)){
                    condition.setQrcodeId(qrcodeId);
                }
                else {
                    condition.setLocationId(equipmentType.getLocationId());
                }
                condition.setEquipmentTypes(null);
                condition.setEquipmentTypeId(equipmentType.getEquipmentTypeId());
                intent.putExtra("condition", condition);
                PageNavigator.startActivitySlide(activity, intent);
            }
        });
    }

    /**
     * Starts the mission screen as a temporary mission, passing the chosen maintenance type and
     * the row's location id.
     */
    private void startMaintenanceMission(Activity context, int missionType, long locationId){
        Intent intent = new Intent(context, ExecuteMissionActivity.class);
        intent.putExtra("is_temp_mission", true);
        intent.putExtra("maintenance_type", missionType);
        intent.putExtra("location_id", locationId);
        PageNavigator.startActivitySlide(context, intent);
    }

    private class EquipmentTypeViewHolder {

        private TextView nameText;
        private TextView countText;
        private TextView locationText;
        private View reportButton;
        private View maintenanceButton;
        private View detailButton;
        private View emptyView;

    }
}
