/*
 * Feeds one ListView with an inspection mission's records in two blocks: locations or equipment
 * first, drawn as a vertical timeline of status circles, then inspection loops with day headers,
 * result, time range, executors and line name. Position decides the block: getItemViewType picks
 * the row kind, getView inflates or reuses the matching layout, and a bind method indexes the
 * right list. The set and update methods replace, sort and insert entries in these lists and
 * redraw; setMissionSilently stores the mission without redrawing. Names and paths are looked up
 * through the BuildingManager, EquipmentManager and InspectionManager singletons, and loop binding
 * failures are reported to analytics.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.InspectionEquipment;
import com.welretor.dao.InspectionLine;
import com.welretor.dao.InspectionLocation;
import com.welretor.dao.InspectionLoop;
import com.welretor.dao.InspectionMission;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.InspectionManager;
import com.welretor.util.DateUtils;
import com.welretor.util.KeepWatchRecordHelper;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordListAdapter extends BaseListAdapter {
    /**
     * Row kind ids returned by getItemViewType and used in getView to pick a layout and a bind
     * method.
     */
    private final int typeLocation = 1;
    private final int typeEquipment = 2;
    private final int typeLoop = 3;

    /**
     * Rows run as the locations and equipment block first, then loops; every loop index below
     * subtracts the first two sizes from the position.
     */
    private List<InspectionLoop> loops;
    private List<InspectionLocation> locations;
    private List<InspectionEquipment> equipments;

    /**
     * Its start and end times drive the date grouping of loop rows, so it must be set before loop
     * rows are bound.
     */
    private InspectionMission mission; //巡检工单明细

    private Activity activity;

    /**
     * Starts with three empty lists so getCount is 0 before any data arrives.
     */
    public RecordListAdapter(Activity activity){
        this.activity = activity;

        loops = new ArrayList<InspectionLoop>();
        locations = new ArrayList<InspectionLocation>();
        equipments = new ArrayList<InspectionEquipment>();
    }

    public void setMission(InspectionMission mission) {
        this.mission = mission;
        notifyDataSetChanged();
    }

    public List<InspectionLocation> getLocations() {
        return locations;
    }

    /**
     * Sorts the given list in place by natural order, so the caller's list is reordered too and
     * its elements must be Comparable.
     */
    public void setLocations(List<InspectionLocation> locations) {
        this.locations = locations;
        Collections.sort(locations);
        notifyDataSetChanged();
    }

    public List<InspectionEquipment> getEquipments() {
        return equipments;
    }

    /**
     * Same in-place natural-order sort as setLocations.
     */
    public void setEquipments(List<InspectionEquipment> equipments) {
        this.equipments = equipments;
        Collections.sort(equipments);
        notifyDataSetChanged();
    }

    /**
     * Android needs every id from getItemViewType to be below this count, and the largest id here
     * is 3, so 4 is the least that fits.
     */
    @Override
    public int getViewTypeCount(){
        return 4;
    }

    @Override
    public int getItemViewType(int position){
        // The leading block uses one type: equipment whenever the equipment list is non-empty,
        // otherwise location; positions past it are loop rows. With 3 locations, no equipment and
        // 2 loops, positions 0 to 2 are location rows and 3 to 4 loop rows.
        if(position < locations.size() + equipments.size()){
            if(equipments.size() > 0)
                return typeEquipment;
            else
                return typeLocation;
        }
        else
            return typeLoop;
    }

    /**
     * 更新某个设备
     * @param equipment
     */
    public void updateEquipment(InspectionEquipment equipment) {
        // Every entry with an equal equipment id is swapped in at its index, without stopping at
        // the first match, and the list is resorted afterwards since the new object may sort
        // elsewhere.
        if (equipment != null) {
            for (int i = 0; i < equipments.size(); i++) {
                if (equipment.getEquipmentId().equals(equipments.get(i).getEquipmentId()))  {
                    equipments.remove(equipments.get(i));
                    equipments.add(i, equipment);
                }
            }
            Collections.sort(equipments);
            notifyDataSetChanged();
        }
    }

    /**
     * 更新某个地点
     * @param location
     */
    public void updateLocation(InspectionLocation location) {
        if (location != null) {
            for (int i = 0; i < locations.size(); i++) {
                // Entries match only when the new location has an id; with a null id nothing is
                // replaced, but the list is still resorted and redrawn.
                if (location.getLocationId() != null && location.getLocationId().equals(locations.get(i).getLocationId()))  {
                    locations.remove(i);
                    locations.add(i, location);
                }
            }
            Collections.sort(locations);
            notifyDataSetChanged();
        }
    }

    public void updateLoop(InspectionLoop loop){
        if(loop!= null){
            // Replaces the first loop with the same unique tag in place and stops; a loop with no
            // match is inserted at the top.
            for(int i = 0;i< loops.size();i++){
                if(loop.getUniqueTag().equals(loops.get(i).getUniqueTag())){
                    loops.remove(loops.get(i));
                    loops.add(i, loop);
                    notifyDataSetChanged();
                    return;
                }
            }
            loops.add(0, loop);
            notifyDataSetChanged();
        }
    }


    /**
     * Unlike setMission this does not redraw; rows pick up the new mission on the next refresh.
     */
    public void setMissionSilently(InspectionMission mission) {
        this.mission = mission;
    }

    /**
     * Keeps the given list by reference, so updateLoop later edits the caller's list.
     */
    public void setLoops(List<InspectionLoop> loops) {
        this.loops = loops;
        notifyDataSetChanged();
    }

    public List<InspectionLoop> getLoops(){
        return loops;
    }

    @Override
    public int getCount() {
        return locations.size() + equipments.size() + loops.size();
    }

    /**
     * Both defer to the base adapter; mapping a position to one of the three lists happens only in
     * getView and the bind methods.
     */
    @Override
    public Object getItem(int i) {
        return super.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RecordViewHolder holder;
        View view1;
        int type = getItemViewType(i);
        // A fresh view inflates the layout for its type and caches its child views in a holder
        // kept as the tag; a recycled view arrives with the same type, so its cached holder fits
        // the bind method chosen below.
        if(view == null) {
            holder = new RecordViewHolder();

            if(type == typeLocation){
                view1 = LayoutInflater.from(activity).inflate(R.layout.list_inspection_location_record_item, viewGroup, false);

                holder.locationText = (TextView) view1.findViewById(R.id.location);
                holder.timeText = (TextView) view1.findViewById(R.id.time);

                holder.topLine = view1.findViewById(R.id.line1);
                holder.bottomLine = view1.findViewById(R.id.line2);
                holder.circle = view1.findViewById(R.id.circle);
                holder.bottomBar = view1.findViewById(R.id.bottom);
                holder.uploadingIcon = (ImageView) view1.findViewById(R.id.uploading);
            }
            else if(type == typeEquipment){
                view1 = LayoutInflater.from(activity).inflate(R.layout.list_inspection_equipment_record_item, viewGroup, false);

                holder.locationText = (TextView) view1.findViewById(R.id.location);
                holder.equipmentNameText = (TextView) view1.findViewById(R.id.equipment_name);
                holder.timeText = (TextView) view1.findViewById(R.id.time);

                holder.topLine = view1.findViewById(R.id.line1);
                holder.bottomLine = view1.findViewById(R.id.line2);
                holder.circle = view1.findViewById(R.id.circle);
                holder.bottomBar = view1.findViewById(R.id.bottom);
                holder.uploadingIcon = (ImageView) view1.findViewById(R.id.uploading);
            }
            else {
                view1 = LayoutInflater.from(activity).inflate(R.layout.list_patrolling_record, viewGroup, false);

                holder.dayText = (TextView) view1.findViewById(R.id.day);
                holder.lineName = (TextView) view1.findViewById(R.id.patrol_line_name);
                holder.resultText = (TextView) view1.findViewById(R.id.result);
                holder.executorText = (TextView) view1.findViewById(R.id.executor);
                holder.timeText = (TextView) view1.findViewById(R.id.time);

            }

            view1.setTag(holder);
        }
        else{
            view1 = view;
            holder = (RecordViewHolder)view.getTag();
        }

        // The same type value picks the bind method, so the holder fields it uses are the ones
        // filled for that layout.
        if(type == typeLocation)
            bindLocationItem(i,holder);
        else if(type == typeEquipment)
            bindEquipmentItem(i,holder);
        else
            bindLoopItem(i,holder);

        return view1;
    }

    private void  bindLoopItem(int position, RecordViewHolder holder){
        try {
            // The loop index is the position minus the leading block, e.g. 2 locations, no
            // equipment and position 4 give loops[2].
            InspectionLoop item = loops.get(position - locations.size() - equipments.size());

            String dateStr = DateUtils.describeTimeRange(item.getStartTime(),mission.getStartTime(),mission.getEndTime());
            holder.dayText.setText(dateStr);

            // For later loops the day header is hidden when isInTimeRange returns true for the
            // previous loop's and this loop's end times against the mission's start and end, and
            // shown otherwise; the first loop always shows it. Each branch sets visibility because
            // recycled views keep their last state.
            if (position > locations.size() + equipments.size()) {
                InspectionLoop previousPatrolLoop = loops.get(position - locations.size() - equipments.size() - 1);
                if(KeepWatchRecordHelper.isInTimeRange(mission.getStartTime(), mission.getEndTime(),previousPatrolLoop.getEndTime().getTime(), item.getEndTime().getTime())) {
                    holder.dayText.setVisibility(View.GONE);
                }
                else {
                    holder.dayText.setVisibility(View.VISIBLE);
                }
            }
            else if(position == locations.size() + equipments.size()){
                holder.dayText.setVisibility(View.VISIBLE);
            }

            // A null result code becomes -1 and falls to the default; codes 0, 1, 2 and 4 color
            // the result red, 3 and any other value gray.
            int result = item.getResultCode() == null ? -1 : item.getResultCode();
            switch (result) {
                case 0:
                    holder.resultText.setTextColor(activity.getResources().getColor(R.color.red));
                    break;
                case 1:
                    holder.resultText.setTextColor(activity.getResources().getColor(R.color.red));
                    break;
                case 2:
                    holder.resultText.setTextColor(activity.getResources().getColor(R.color.red));
                    break;
                case 3:
                    holder.resultText.setTextColor(activity.getResources().getColor(R.color.gray));
                    break;
                case 4:
                    holder.resultText.setTextColor(activity.getResources().getColor(R.color.red));
                    break;
                default:
                    holder.resultText.setTextColor(activity.getResources().getColor(R.color.gray));
                    break;

            }

            holder.resultText.setText(item.getResultCodeText(activity));

            // Start and end times of day are joined by a hyphen into one time range.
            String startStr = DateUtils.formatTimeOfDay(item.getStartTime().getTime());
            String endStr = DateUtils.formatTimeOfDay(item.getEndTime().getTime());
            holder.timeText.setText(startStr + '-' + endStr);

            String executorNames = UserUtils.getUserNamesFromIds(item.getExecutorIds(), 2, activity);
            holder.executorText.setText(executorNames);


            // Line id 0 marks a temporary inspection and skips the lookup; other ids are looked
            // up, with an unknown-line label when nothing is found.
            if(item.getInspectionLineId() == 0L)
                holder.lineName.setText(R.string.temp_inspection);
            else {
                InspectionLine line = InspectionManager.getInstance().findLine(item.getInspectionLineId());
                if(line == null)
                    holder.lineName.setText(R.string.unknown_line);
                else
                    holder.lineName.setText(line.getInspectionLineName());
            }
        }
        catch(Exception e){
            // Any failure here is printed and reported to analytics, and the row keeps whatever
            // was set before it.
            e.printStackTrace();
            MobclickAgent.reportError(activity,e);
        }
    }

    /**
     * Location rows index the locations list directly since their block starts at position 0.
     */
    private void bindLocationItem(int position,RecordViewHolder holder){
        InspectionLocation item = locations.get(position);

        // Timeline connectors: a lone row shows no lines, the first only the lower line and bar,
        // the last only the upper line, and middle rows all three; with 3 rows, position 1 shows
        // all three.
        if(locations.size() == 1){
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
            holder.bottomBar.setVisibility(View.GONE);
        }
        else if(position == 0){
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottomBar.setVisibility(View.VISIBLE);
        }
        else if(position == locations.size()-1){
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.GONE);
            holder.bottomBar.setVisibility(View.GONE);
        }
        else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottomBar.setVisibility(View.VISIBLE);
        }

        // Location text comes from the item itself, else from the building path for its id, else
        // from the unknown-location label.
        if (!StringUtils.isEmpty(item.getLocationText())) {
            holder.locationText.setText(item.getLocationText());
        }
        else {
            if(item.getLocationId() != null)
                holder.locationText.setText(BuildingManager.getInstance().getLocationPath(item.getLocationId()));
            else
                holder.locationText.setText(activity.getString(R.string.unknown_location));
        }

        // Status 0 draws a green circle and 1 a red one, each showing the execute text only when
        // it is non-empty; any other status shows the not-inspected label in gray.
        if (item.getStatus() == 0) {
            if (!StringUtils.isEmpty(item.getExecuteText())) {
                holder.timeText.setText(item.getExecuteText());
            }
            holder.circle.setBackgroundResource(R.drawable.bg_circle_green);
        }
        else if (item.getStatus() == 1) {
            if (!StringUtils.isEmpty(item.getExecuteText())) {
                holder.timeText.setText(item.getExecuteText());
            }
            holder.circle.setBackgroundResource(R.drawable.bg_circle_red);
        }
        else {
            holder.timeText.setText(R.string.un_inspection);
            holder.circle.setBackgroundResource(R.drawable.bg_circle_gray);
        }

        // The uploading icon shows for post status -1 or 1.
        if (item.getPostStatus() == -1 || item.getPostStatus() == 1) {
            holder.uploadingIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.uploadingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Equipment rows mirror location rows and index the equipments list directly by position.
     */
    private void bindEquipmentItem(int position,RecordViewHolder holder){
        InspectionEquipment item = equipments.get(position);

        if(equipments.size() == 1){
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
            holder.bottomBar.setVisibility(View.GONE);
        }
        else if (position == 0){
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottomBar.setVisibility(View.VISIBLE);
        }
        else if(position == equipments.size()-1){
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.GONE);
            holder.bottomBar.setVisibility(View.GONE);
        }
        else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.bottomBar.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(item.getEquipmentName())) {
            holder.equipmentNameText.setText(item.getEquipmentName());
        }
        else {
            holder.equipmentNameText.setText(R.string.unknown_equipment);
        }

        if (item.getStatus() == 0) {
            holder.circle.setBackgroundResource(R.drawable.bg_circle_green);
            if (!StringUtils.isEmpty(item.getExecuteText())) {
                holder.timeText.setText(item.getExecuteText());
            }
        }
        else if (item.getStatus() == 1) {
            holder.circle.setBackgroundResource(R.drawable.bg_circle_red);
            if (!StringUtils.isEmpty(item.getExecuteText())) {
                holder.timeText.setText(item.getExecuteText());
            }
        }
        else {
            holder.timeText.setText(R.string.un_inspection);
            holder.circle.setBackgroundResource(R.drawable.bg_circle_gray);
        }

        // Without stored text, the location name comes from the equipment's location id in
        // EquipmentManager passed to BuildingManager; a null equipment id shows the unknown label.
        // These rows show a location name, whereas location rows show a path.
        if (!StringUtils.isEmpty(item.getLocationText())) {
            holder.locationText.setText(item.getLocationText());
        }
        else {
            if(item.getEquipmentId() != null)
                holder.locationText.setText(BuildingManager.getInstance().getLocationName(EquipmentManager.getInstance().getLocationId(item.getEquipmentId())));
            else {
                holder.locationText.setText(activity.getString(R.string.unknown_location));
            }

        }

        // Only post status -1 shows the uploading icon here, while location rows also show it for
        // 1.
        if (item.getPostStatus() == -1) {
            holder.uploadingIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.uploadingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * One holder type serves all three layouts; fields a layout does not fill stay null, so each
     * bind method touches only the fields its layout's branch in getView filled.
     */
    class RecordViewHolder{
        TextView locationText;
        TextView executorText;//处理人
        TextView dayText;//巡检日期
        TextView lineName;
        TextView timeText;
        TextView resultText;
        TextView equipmentNameText;
        View topLine, bottomLine;
        View circle;
        View bottomBar;
        ImageView uploadingIcon;
    }

}
