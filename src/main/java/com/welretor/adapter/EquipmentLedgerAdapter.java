/*
 * Shows an equipment ledger list with three row kinds: a placeholder for entries with no equipment
 * id, a meter row for electric, gas and water meters, and a general equipment row. getItemViewType
 * picks the kind from each entry. getView inflates the matching layout once per new view, caches
 * its child views in a holder, then fills them. bindLocation adds a location header only where the
 * location changes from the row above. Rows are read from the adapter's own equipments list, which
 * appendEquipments and replaceEquipments update before asking the list to redraw.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Equipment;
import com.welretor.dao.MeterProperty;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.PictureManager;
import com.welretor.util.DateUtils;
import com.welretor.util.DensityUtil;
import com.welretor.util.EquipmentHelper;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EquipmentLedgerAdapter extends BaseListAdapter<Equipment> {

    /**
     * Must match the number of distinct values getItemViewType can return (item, meter, empty);
     * otherwise a recycled view of one layout could be handed to another kind.
     */
    private final int VIEW_TYPE_COUNT = 3;

    private final int VIEW_TYPE_ITEM = 0;

    private final int VIEW_TYPE_METER = 1;

    private final int VIEW_TYPE_EMPTY = 2;

    private Activity activity;

    /**
     * Every position lookup in this adapter reads from this list, not from the list given to the
     * base class constructor.
     */
    private List<Equipment> equipments;

    public EquipmentLedgerAdapter(Activity activity) {
        super(new ArrayList<Equipment>());
        this.activity = activity;
        equipments = new ArrayList<>();
    }

    /**
     * Appends in place, so earlier rows keep their positions and location headers can only change
     * where the old and new rows meet.
     */
    public void appendEquipments(List<Equipment> items) {
        equipments.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * This adapter keeps the caller's list object itself, so later appends modify that same list.
     */
    public void replaceEquipments(List<Equipment> items) {
        setList(items);
        equipments = items;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty equipment id marks the no-result placeholder; it is checked first, so such an
        // entry needs no equipment type.
        Equipment equipment = equipments.get(position);
        if(StringUtils.isEmpty(equipment.getEquipmentId())){
            return VIEW_TYPE_EMPTY;
        }

        String equipmentTypeOwnCode = null;
        // A missing equipment type or a failing lookup leaves the code null, which matches no
        // meter code, so the entry falls through to the general row.
        try {
            equipmentTypeOwnCode = equipment.getEquipmentType().getOwnCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("Electric_Meter".equals(equipmentTypeOwnCode)
                || "Gas_Meter".equals(equipmentTypeOwnCode)
                || "Water_Meter".equals(equipmentTypeOwnCode)) {
            return VIEW_TYPE_METER;
        }

        return VIEW_TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Equipment equipment = equipments.get(position);
        int itemViewType = getItemViewType(position);

        EquipmentViewHolder holder;
        // Child views are looked up only for a fresh view; a recycled convertView brings back its
        // holder through the tag, and the framework hands back only views of the same view type.
        if (convertView == null) {
            holder = new EquipmentViewHolder();
            if (itemViewType == VIEW_TYPE_ITEM) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_equipment_ledger_equipment_item, parent, false);
                holder.installDateView = (TextView) convertView.findViewById(R.id.install_date);
            } else if (itemViewType == VIEW_TYPE_METER) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_equipment_ledger_meter_item, parent, false);
                holder.rateView = (TextView) convertView.findViewById(R.id.rate);
                holder.companyView = (TextView) convertView.findViewById(R.id.company_name);
                holder.placeView = (TextView) convertView.findViewById(R.id.place);

            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_equipment_no_result_item, parent, false);
            }
            // These lookups run for every layout; an id absent from the inflated layout leaves
            // that holder field null, so below each row kind touches only the fields its layout
            // has.
            holder.manufacturerView = (TextView) convertView.findViewById(R.id.manufacturer);
            holder.modelView = (TextView) convertView.findViewById(R.id.model);
            holder.ownCodeView = (TextView) convertView.findViewById(R.id.own_code);
            holder.locationNameView = (TextView) convertView.findViewById(R.id.location_name);
            holder.nameView = (TextView) convertView.findViewById(R.id.equipment_name);
            holder.locationInfoContainer = convertView.findViewById(R.id.location_info);
            holder.topView = convertView.findViewById(R.id.top);
            holder.imageView = (ImageView) convertView.findViewById(R.id.equipment_image);
            convertView.setTag(holder);
        } else {
            holder = (EquipmentViewHolder) convertView.getTag();
        }
        if (itemViewType == VIEW_TYPE_EMPTY) {
            // The placeholder is sized to the screen height minus 190 dp, e.g. a 1920 px screen at
            // 3x density gives 1920 - 570 = 1350 px.
            int height = DensityUtil.getScreenHeight(activity);
            height = height - DensityUtil.dpToPx(activity, 190.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            holder.topView.setLayoutParams(params);
        } else {
            bindLocation(equipment, position, holder);
            if (itemViewType == VIEW_TYPE_ITEM) {
                // General rows show the install date as yyyy-MM-dd, or the no-fill text when it is
                // unset.
                holder.installDateView.setText(equipment.getInstallDate()!=null ? DateUtils.formatDate("yyyy-MM-dd", equipment.getInstallDate())
                        : activity.getResources().getString(R.string.no_fill));
            }else{
                // Meter details come from a separate lookup by equipment id; when none is found,
                // the row shows no-fill texts and a rate of 1.0.
                MeterProperty meterProperty = EquipmentManager.getInstance().getMeterProperty(equipment.getEquipmentId());
                if(meterProperty!=null){
                    holder.companyView.setText(StringUtils.isEmpty(meterProperty.getCompanyName())?
                            activity.getString(R.string.no_fill): meterProperty.getCompanyName());
                    holder.placeView.setText(StringUtils.isEmpty(meterProperty.getPlace())?
                            activity.getString(R.string.no_fill): meterProperty.getPlace());
                    // A zero rate is displayed as 1.0, and any other rate as its own string form,
                    // so 2.5 shows as 2.5.
                    holder.rateView.setText(meterProperty.getRate().floatValue()==0.0F?"1.0":String.valueOf(meterProperty.getRate()));
                }else{
                    holder.placeView.setText(activity.getResources().getString(R.string.no_fill));
                    holder.companyView.setText(activity.getResources().getString(R.string.no_fill));
                    holder.rateView.setText("1.0");
                }
            }
            holder.nameView.setText(equipment.getEquipmentName());
            holder.ownCodeView.setText(equipment.getOwnCode());
            holder.manufacturerView.setText(StringUtils.isEmpty(equipment.getFactoryName())?
                    activity.getResources().getString(R.string.no_fill):equipment.getFactoryName());
            holder.modelView.setText(StringUtils.isEmpty(equipment.getModel())?
                    activity.getResources().getString(R.string.no_fill):equipment.getModel());

            // Pictures of type 11 are loaded onto the entity before drawing, because
            // showEquipmentIcon receives the equipment itself rather than a picture list.
            equipment.setPictures(PictureManager.getInstance().listPicturesOfType(equipment.getEquipmentId(), 11));
            EquipmentHelper.showEquipmentIcon(activity, equipment, holder.imageView);
        }
        return convertView;
    }

    class EquipmentViewHolder {
        TextView nameView;
        TextView ownCodeView;
        TextView modelView;
        TextView manufacturerView;
        TextView installDateView;
        TextView rateView;
        TextView locationNameView;
        TextView companyView;
        TextView placeView;
        View locationInfoContainer;
        View topView;
        ImageView imageView;
    }

    /**
     * Shows the location path on the first row and wherever the location id differs from the
     * previous row, so consecutive rows at one location share the first one's header. Example:
     * locations A, A, B give headers on rows 0 and 2 only.
     */
    private void bindLocation(Equipment equipment, int position, EquipmentViewHolder holder) {
        if (position == 0
                || equipments.get(position - 1).getLocationId() != equipment.getLocationId()) {
            holder.locationInfoContainer.setVisibility(View.VISIBLE);
            String locationPath = BuildingManager.getInstance().getLocationPath(equipment.getLocationId());
            holder.locationNameView.setText(locationPath);
        } else {
            // hide location
            holder.locationInfoContainer.setVisibility(View.GONE);
        }
    }

}
