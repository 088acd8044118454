/*
 * Renders one row per equipment of a maintenance mission: equipment name and own code, who did the
 * maintenance and when, a colored status dot, and a location header above the first row of each
 * run at the same location. getView reuses rows through a holder kept in the tag, takes the
 * Equipment from the item or, when absent, from EquipmentManager by id, and compares each row's
 * location with the previous row's, so the list is expected to arrive grouped by location.
 * addEquipments and replaceEquipments change the list that getView reads.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.MaintenanceMissionEquipment;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;

import java.util.List;

public class MaintenanceMissionEquipmentAdapter extends BaseListAdapter<MaintenanceMissionEquipment> {

    private Context context;
    /**
     * List read by getView; addEquipments appends to this same object, so it must be mutable.
     */
    private List<MaintenanceMissionEquipment> equipments;

    public MaintenanceMissionEquipmentAdapter(List<MaintenanceMissionEquipment> items, Context context) {
        super(items);
        this.equipments = items;
        this.context = context;
    }

    /**
     * Null is ignored. New items go after the existing ones, so headers across the join depend on
     * whether the first new item's location differs from the last old one.
     */
    public void addEquipments(List<MaintenanceMissionEquipment> newEquipments) {
        if (newEquipments == null) {
            return;
        }
        equipments.addAll(newEquipments);
        notifyDataSetChanged();
    }

    /**
     * Hands the list to the base class through setItems and keeps it here as well, since getView
     * reads this field.
     */
    public void replaceEquipments(List<MaintenanceMissionEquipment> newEquipments) {
        setItems(newEquipments);
        this.equipments = newEquipments;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        EquipmentRecordViewHolder equipmentRecordViewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_maintenance_mission_detail_record_item, viewGroup, false);
            equipmentRecordViewHolder = new EquipmentRecordViewHolder();
            equipmentRecordViewHolder.statusView = view.findViewById(R.id.status);
            equipmentRecordViewHolder.userName = (TextView) view.findViewById(R.id.user_name);
            equipmentRecordViewHolder.date = (TextView) view.findViewById(R.id.date);
            equipmentRecordViewHolder.equipmentLocation = (TextView) view.findViewById(R.id.equipment_location);
            equipmentRecordViewHolder.equipmentName = (TextView) view.findViewById(R.id.equipment_name);
            equipmentRecordViewHolder.ownCode = (TextView) view.findViewById(R.id.own_code);
            view.setTag(equipmentRecordViewHolder);
        } else {
            equipmentRecordViewHolder = (EquipmentRecordViewHolder) view.getTag();
        }


        MaintenanceMissionEquipment equipment = equipments.get(position);
        final MaintenanceRecord maintenanceRecord = equipment.getRecord();
        final EquipmentSiteRelation equipmentSiteRelation = equipment.getSiteRelation();
        // The item's own Equipment wins; only when it is null is EquipmentManager asked by
        // equipmentId, and a miss there shows the unknown-equipment string with an empty own code.
        Equipment equipment1 = null;
        if (equipment.getEquipment() == null) {
            equipment1 = EquipmentManager.getInstance().getEquipment(equipment.getEquipmentId());
        } else {
            equipment1 = equipment.getEquipment();
        }
        equipmentRecordViewHolder.equipmentName.setText(equipment1 == null ? context.getString(R.string.unknown_equipment) : equipment1.getEquipmentName());
        equipmentRecordViewHolder.ownCode.setText(equipment1 == null ? "" : equipment1.getOwnCode());
        if (maintenanceRecord != null) {
            // A user name stored on the record is shown as is; a blank one is resolved from the
            // record's uniqueId through UserUtils.
            if (!StringUtils.isBlank(maintenanceRecord.getUserName())) {
                equipmentRecordViewHolder.userName.setText(maintenanceRecord.getUserName());
            } else {
                equipmentRecordViewHolder.userName.setText(UserUtils.getUserNameById(maintenanceRecord.getUniqueId(), context));
            }

            // The date is cleared when missing so a recycled row drops the earlier equipment's
            // time.
            if (maintenanceRecord.getMaintenanceTime() != null) {
                equipmentRecordViewHolder.date.setText(DateUtils.formatShortTime(maintenanceRecord.getMaintenanceTime().getTime()));
            } else {
                equipmentRecordViewHolder.date.setText("");
            }
            // postStatus -1 shows the failed drawable whatever the status type; otherwise
            // statusTypeId 2 is a red dot and any other value green. A row without a record is
            // gray and labelled with the no-maintenance string.
            if (maintenanceRecord.getPostStatus() == -1) {
                equipmentRecordViewHolder.statusView.setBackgroundResource(R.drawable.failed);
            } else {
                if (maintenanceRecord.getStatusTypeId() == 2) {
                    equipmentRecordViewHolder.statusView.setBackgroundResource(R.drawable.bg_circle_red);
                } else {
                    equipmentRecordViewHolder.statusView.setBackgroundResource(R.drawable.bg_circle_green);
                }
            }
        } else {
            equipmentRecordViewHolder.userName.setText(R.string.no_maintenance);
            equipmentRecordViewHolder.date.setText("");
            equipmentRecordViewHolder.statusView.setBackgroundResource(R.drawable.bg_circle_gray);
        }

        // The location header is shown on the first item and wherever the location changes
        if (position == 0 && equipmentSiteRelation != null) {
            equipmentRecordViewHolder.equipmentLocation.setVisibility(View.VISIBLE);
            equipmentRecordViewHolder.equipmentLocation.setText(BuildingManager.getInstance().getLocationName(equipmentSiteRelation.getLocationId()));
            return view;
        }
        // Example with locations A, A, B: row 0 shows A, row 1 matches row 0 and hides its header,
        // row 2 differs and shows B. A header needs a site relation on both this row and the
        // previous one, so a row after one without a relation gets none, and row 0 without a
        // relation also ends in the hidden branch.
        if (position > 0
            && equipments.get(position - 1).getSiteRelation() != null
            && equipmentSiteRelation != null
            && equipments.get(
            position - 1).getSiteRelation().getLocationId().longValue() !=
            equipmentSiteRelation.getLocationId().longValue()
            ) {
            equipmentRecordViewHolder.equipmentLocation.setVisibility(View.VISIBLE);
            equipmentRecordViewHolder.equipmentLocation.setText(BuildingManager.getInstance().getLocationName(equipmentSiteRelation.getLocationId()));
            return view;
        } else {
            // Clearing and hiding the header keeps a recycled row that had one from showing it
            // again.
            equipmentRecordViewHolder.equipmentLocation.setText("");
            equipmentRecordViewHolder.equipmentLocation.setVisibility(View.GONE);
            return view;
        }
    }

    class EquipmentRecordViewHolder {
        View statusView;
        TextView userName;
        TextView equipmentName;
        TextView date;
        TextView equipmentLocation;
        TextView ownCode;
    }
}
