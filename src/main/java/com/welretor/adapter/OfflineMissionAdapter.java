/*
 * Builds a flat list of unsubmitted records grouped by mission type, with pinned sections. Each
 * group adds a header row and, when it is expanding or expanded, one row for each of its records.
 * The constructor stores the caller's two maps as they are. sectionStates maps a mission type to
 * its expand state, and sectionRecords supplies each group's records. rebuildItems flattens both
 * maps into items, and getView binds header or record rows from that list. updateSectionState
 * stores a new state, rebuilds and notifies; getView then plays the triangle rotation once and
 * writes the settled state to both the row and the shared map.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.OfflineMissionItem;
import com.welretor.bean.Record;
import com.welretor.dao.Attendance;
import com.welretor.dao.Equipment;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.MeterRecord;
import com.welretor.dao.PatrolLine;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.KeepWatchService;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.welretor.view.PinnedSectionListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OfflineMissionAdapter extends BaseListAdapter<OfflineMissionItem>
        implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Rows in display order, indexed by adapter position; rebuildItems fills this list.
     */
    private List<OfflineMissionItem> items = new ArrayList<>();
    /**
     * Keyed by mission type, with values 0 to 4 as described in the constructor comment. The
     * constructor replaces it with the caller's map, so the state changes getView writes here are
     * visible to the caller.
     */
    private Map<Integer, Integer> sectionStates = new HashMap<>();
    /**
     * Records for each mission type. A header's count is the size of its list, or 0 when the type
     * has no entry.
     */
    private Map<Integer, List<? extends Record>> sectionRecords = new HashMap<>();
    Comparator collator = Collator.getInstance(Locale.CHINA);
    private Context context;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * 用于显示未提交的巡检记录
     * @param sectionState  每个section的状态
     *                      0=未展开，1=展开动画进行中，2=折叠动画进行中，3=折叠，4=展开
     * @param sectionRecords 每个section对应的子条目
     */
    public OfflineMissionAdapter(Context context, Map<Integer, Integer> sectionState,
                                 Map<Integer, List<? extends Record>> sectionRecords) {
        this.context = context;
        this.sectionStates = sectionState;
        this.sectionRecords = sectionRecords;
        // items is still empty at this point, so there is nothing to clear. Later rebuilds go
        // through updateSectionState, which passes clear as true.
        rebuildItems(sectionStates, false);
    }

    /**
     * 改变指定条目的动画状态
     * @param position  item position
     * @param anim 动画状态 （0,1,2,3,4）
     */
    private void setItemAnim(int position, int anim) {
        // Only the row's state changes here. getView pairs this call with a write to sectionStates
        // so that a later rebuild does not replay the animation.
        items.get(position).anim = anim;
    }


    /**
     * The sectionStates key is the mission type, not a list index.
     */
    public void updateSectionState(int missionType, int state) {
        // Passing 1 or 2 starts the triangle animation on the next bind of that header; getView
        // then settles the state to 4 or 3.
        sectionStates.put(missionType, state);
        // clear is true so the old rows are dropped first; without it, every section would be
        // appended a second time after the existing rows.
        rebuildItems(sectionStates, true);
        notifyDataSetChanged();
    }

    public int getSectionState(int missionType) {
        // Reads the shared map, so it already reflects any states that getView has settled.
        return sectionStates.get(missionType);
    }

    public List<OfflineMissionItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    public OfflineMissionItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Hook that runs for each header row, with its section index, just before the row is added. It
     * does nothing here and is not called for record rows.
     */
    protected void onItemAdded(OfflineMissionItem item, int sectionPosition) {

    }

    /**
     * Appends one header for each entry of sectionState, in the map's iteration order. When the
     * entry's state is 1 or 4, the header is followed by that section's records. sectionPosition
     * counts sections and listPosition counts every row. Example: states {1:4, 7:0} iterated in
     * that order, with two records for 1 and three for 7. This gives a header for 1 (count 2, list
     * 0), its two records (list 1 and 2, section 0), and a header for 7 (count 3, list 3, section
     * 1): four rows.
     */
    public void rebuildItems(Map<Integer, Integer> sectionState, boolean clear) {
        if (clear) {
            items.clear();
        }
        int sectionPosition = 0, listPosition = 0;
        OfflineMissionItem item;
        for (Map.Entry<Integer, Integer> entry : sectionState.entrySet()) {
            if (sectionRecords.get(entry.getKey()) != null) {
                // Header rows take a leading 0 and record rows a leading 1, matching the two view
                // types that getViewTypeCount declares. The header's count is the full record
                // total, even while the section is collapsed.
                item = new OfflineMissionItem(0, sectionRecords.get(entry.getKey()).size(), entry.getKey());
            } else {
                item = new OfflineMissionItem(0, 0, entry.getKey());
            }
            item.sectionPosition = sectionPosition;
            item.listPosition = listPosition++;
            // The header carries the section state, which getView reads to choose the triangle
            // image and any animation.
            item.anim = entry.getValue();
            onItemAdded(item, sectionPosition);
            items.add(item);
            // expanding (1) and expanded (4) sections list their records
            if (entry.getValue() == 1 || entry.getValue() == 4) {
                List<? extends Record> records = sectionRecords.get(entry.getKey());
                // Records are added in their list's own order, each tagged with the index of the
                // section it belongs to.
                for (int j = 0; j < records.size(); j++) {
                    item = new OfflineMissionItem(1, entry.getKey(), records.get(j));
                    item.sectionPosition = sectionPosition;
                    item.listPosition = listPosition++;
                    items.add(item);
                }
            }
            sectionPosition++;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // Views are recycled per view type because getViewTypeCount returns 2. A reused view's
        // holder therefore has the fields for its type: header fields for type 0, record fields
        // otherwise.
        final OfflineMissionItem item = items.get(position);
        final int type = getItemViewType(position);
        OfflineMissionHolder holder;
        if (convertView == null) {
            holder = new OfflineMissionHolder();
            if (type == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.list_mail_list_group_item, parent, false);
                holder.groupName = (TextView) view.findViewById(R.id.group_name);
                holder.count = (TextView) view.findViewById(R.id.count);
                holder.triangle = (ImageView) view.findViewById(R.id.triangle);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.list_offline_mission_common_item, parent, false);
                holder.nameTitle = (TextView) view.findViewById(R.id.name_title);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.noteTitle = (TextView) view.findViewById(R.id.note_title);
                holder.note = (TextView) view.findViewById(R.id.note);
                holder.time = (TextView) view.findViewById(R.id.time);
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (OfflineMissionHolder) view.getTag();
        }
        if (type == 0) {
            String groupName = "";
            // Each mission type number picks a header title from the string resources. A type not
            // listed here leaves the title empty.
            switch (item.missionType) {
                case 1:
                    groupName = context.getString(R.string.inspection_record);
                    break;
                case 7:
                    groupName = context.getString(R.string.meter_record);
                    break;
                case 6:
                    groupName = context.getString(R.string.keep_watch_record);
                    break;
                case 9:
                    groupName = context.getString(R.string.attendance_record);
                    break;
                case 3:
                    groupName = context.getString(R.string.upkeep_record);
                    break;
                case 4:
                    groupName = context.getString(R.string.repair_record);
                    break;
                case 5:
                    groupName = context.getString(R.string.report_malfunction_record);
                    break;
                case 22:
                    groupName = context.getString(R.string.data_acquisition);
                    break;
                case 2:
                    groupName = context.getString(R.string.detection_record);
                    break;
            }
            holder.groupName.setText(groupName);
            holder.count.setText(item.count + "");
            // State 1 starts from the right-pointing triangle and plays rotation_1 once. It then
            // settles to 4 in both the row and the shared map, so the next bind shows the static
            // down triangle instead of replaying the rotation.
            if (item.anim == 1) {
                holder.triangle.setImageResource(R.drawable.triangle_right);
                Animation am = AnimationUtils.loadAnimation(context, R.anim.rotation_1);
                // setFillAfter keeps the rotated pose after the animation ends, instead of
                // snapping back to the plain image.
                am.setFillAfter(true);
                holder.triangle.setAnimation(am);
                setItemAnim(position, 4);
                sectionStates.put(item.missionType,4);
            } else if (item.anim == 2) {
                holder.triangle.setImageResource(R.drawable.triangle_dowm);
                Animation am = AnimationUtils.loadAnimation(context, R.anim.rotation_2);
                am.setFillAfter(true);
                holder.triangle.setAnimation(am);
                setItemAnim(position, 3);
                sectionStates.put(item.missionType,3);
            } else if(item.anim == 4){
                holder.triangle.setImageResource(R.drawable.triangle_dowm);
                holder.triangle.setAnimation(null);
            } else if (item.anim == 3) {
                holder.triangle.setImageResource(R.drawable.triangle_right);
                holder.triangle.setAnimation(null);
            } else {
                // State 0 and any other value show the right-pointing triangle without changing
                // the view's animation.
                holder.triangle.setImageResource(R.drawable.triangle_right);
            }
        } else {
            // Record rows cast item.record according to the mission type, so a section's records
            // must be of the class that its case expects.
            String name = "", note = "";
            switch (item.missionType) {
                case 2:
                case 3:
                    MaintenanceRecord maintenance = (MaintenanceRecord) item.record;
                    Equipment equipment = EquipmentManager.getInstance().getEquipment(maintenance.getEquipmentId());
                    if (equipment != null) {
                        holder.name.setText(equipment.getEquipmentName());
                    } else {
                        holder.name.setText(R.string.unknown_equipment);
                    }
                    // A location id of 0 is filled in from the equipment and written back into the
                    // record, so later binds skip the lookup.
                    if(maintenance.getLocationId() == 0){
                        maintenance.setLocationId(EquipmentManager.getInstance().getLocationId(maintenance.getEquipmentId()));
                    }
                    holder.note.setText(BuildingManager.getInstance().getLocationPath(maintenance.getLocationId()));
                    holder.nameTitle.setText(context.getString(R.string.equipment1));
                    holder.noteTitle.setText(context.getString(R.string.location1));
                    if (maintenance.getMaintenanceTime() != null) {
                        holder.time.setText(DateUtils.formatRelativeTime(maintenance.getMaintenanceTime().getTime()));
                    } else {
                        holder.time.setText("");
                    }
                    break;
                case 1:
                    InspectionRecord inspection = (InspectionRecord) item.record;
                    // Without an equipment id the row shows the none label. An id with no known
                    // equipment shows unknown_equipment.
                    if (StringUtils.isEmpty(inspection.getEquipmentId())) {
                        name = context.getString(R.string.none);
                    } else {
                        Equipment equip = EquipmentManager.getInstance().getEquipment(inspection.getEquipmentId());
                        name = equip == null ? context.getString(R.string.unknown_equipment) : equip.getEquipmentName();
                    }
                    holder.name.setText(name);
                    // A null or 0 location falls back to the location of the inspected equipment.
                    if (inspection.getLocationId() == null || inspection.getLocationId() == 0) {
                        long locationId = EquipmentManager.getInstance().getLocationId(inspection.getEquipmentId());
                        note = BuildingManager.getInstance().getLocationPath(locationId);
                    } else {
                        note = BuildingManager.getInstance().getLocationPath(inspection.getLocationId());
                    }
                    holder.note.setText(note);
                    holder.nameTitle.setText(context.getString(R.string.equipment1));
                    holder.noteTitle.setText(context.getString(R.string.location1));
                    if (inspection.getExecuteTime() != null) {
                        holder.time.setText(DateUtils.formatRelativeTime(inspection.getExecuteTime().getTime()));
                    } else {
                        holder.time.setText("");
                    }
                    break;
                case 4:
                    MalfunctionRecord malfun = (MalfunctionRecord) item.record;
                    if (StringUtils.isEmpty(malfun.getEquipmentId())) {
                        holder.name.setText(R.string.none);
                    } else {
                        Equipment e = EquipmentManager.getInstance().getEquipment(malfun.getEquipmentId());
                        if (e != null) {
                            holder.name.setText(e.getEquipmentName());
                        } else {
                            holder.name.setText(R.string.unknown_equipment);
                        }
                    }
                    holder.nameTitle.setText(context.getString(R.string.equipment1));
                    holder.noteTitle.setText(context.getString(R.string.location1));
                    // With no location, the path is looked up only when the equipment id is present.
                    // Otherwise note keeps whatever text a recycled view last held.
                    if (malfun.getLocationId() == null) {
                        if (!StringUtils.isEmpty(malfun.getEquipmentId())) {
                            long locationId = EquipmentManager.getInstance().getLocationId(malfun.getEquipmentId());
                            holder.note.setText(BuildingManager.getInstance().getLocationPath(locationId));
                        }
                    } else {
                        holder.note.setText(BuildingManager.getInstance().getLocationPath(malfun.getLocationId()));
                    }
                    if (malfun.getCreateTime() != null) {
                        holder.time.setText(DateUtils.formatRelativeTime(malfun.getCreateTime().getTime()));
                    } else {
                        holder.time.setText("");
                    }
                    break;
                case 5:
                    MalfunctionReport malfunctionReport = (MalfunctionReport) item.record;
                    if (StringUtils.isEmpty(malfunctionReport.getEquipmentId())) {
                        holder.name.setText(R.string.none);
                    } else {
                        Equipment e = EquipmentManager.getInstance().getEquipment(malfunctionReport.getEquipmentId());
                        if (e != null) {
                            holder.name.setText(e.getEquipmentName());
                        } else {
                            holder.name.setText(R.string.unknown_equipment);
                        }
                    }
                    // The location path is looked up straight from the report's location id, with
                    // no fallback to the equipment.
                    holder.note.setText(BuildingManager.getInstance().getLocationPath(malfunctionReport.getLocationId()));
                    holder.nameTitle.setText(context.getString(R.string.equipment1));
                    holder.noteTitle.setText(context.getString(R.string.location1));
                    if (malfunctionReport.getReportTime() != null) {
                        holder.time.setText(DateUtils.formatRelativeTime(malfunctionReport.getReportTime().getTime()));
                    } else {
                        holder.time.setText("");
                    }
                    break;
                case 6:
                    KeepWatchRecord keepWatch = (KeepWatchRecord) item.record;
                    // A patrol line id that is null or 0 shows the temp_keep_watch label. An id
                    // with no known line shows unknown_equipment.
                    if (keepWatch.getPatrolLineId() == null || keepWatch.getPatrolLineId() == 0) {
                        holder.name.setText(R.string.temp_keep_watch);
                    } else {
                        PatrolLine patrolLine = KeepWatchService.getInstance().getPatrolLine(keepWatch.getPatrolLineId());
                        if (patrolLine != null) {
                            holder.name.setText(patrolLine.getPatrolLineName());
                        } else {
                            holder.name.setText(R.string.unknown_equipment);
                        }
                    }
                    holder.note.setText(BuildingManager.getInstance().getLocationPath(keepWatch.getLocationId()));
                    holder.nameTitle.setText(context.getString(R.string.line1));
                    holder.noteTitle.setText(context.getString(R.string.location1));
                    if (keepWatch.getExecuteTime() != null) {
                        holder.time.setText(DateUtils.formatRelativeTime(keepWatch.getExecuteTime().getTime()));
                    } else {
                        holder.time.setText("");
                    }
                    break;
                case 9:
                    // Attendance rows have no name heading. The name shows sign_in for type 0 and
                    // sign_off for any other type.
                    holder.nameTitle.setText("");
                    Attendance attendance = (Attendance) item.record;
                    if (attendance.getType() == 0) {
                        name = context.getString(R.string.sign_in);
                    } else {
                        name = context.getString(R.string.sign_off);
                    }
                    holder.name.setText(name);

                    holder.noteTitle.setText(context.getString(R.string.location1));
                    holder.note.setText(BuildingManager.getInstance().getLocationPath(attendance.getLocationId()));
                    // A time of 0 is treated like a missing time, and the time shows blank.
                    if (attendance.getClientExecuteTime() != null && attendance.getClientExecuteTime().getTime() != 0) {
                        holder.time.setText(DateUtils.formatRelativeTime(attendance.getClientExecuteTime().getTime()));
                    } else {
                        holder.time.setText("");
                    }
                    break;
                case 22:
                    // In this section the record is the Equipment itself. Its location path comes
                    // from EquipmentManager, looked up by the equipment id.
                    Equipment eq = (Equipment) item.record;
                    holder.nameTitle.setText(context.getString(R.string.equipment1));
                    holder.noteTitle.setText(context.getString(R.string.location1));
                    holder.name.setText(eq.getEquipmentName());
                    holder.note.setText(BuildingManager.getInstance()
                            .getLocationPath(EquipmentManager.getInstance()
                                    .getLocationId(eq.getEquipmentId())));
                    if (eq.getCreateTime() != null) {
                        holder.time.setText(DateUtils.formatRelativeTime(eq.getCreateTime().getTime()));
                    } else {
                        holder.time.setText("");
                    }
                    break;
                case 7:
                    MeterRecord meterRecord = (MeterRecord) item.record;
                    // Meter rows swap the columns: the name column shows the location path under
                    // the location1 heading, and the note column shows the reading.
                    holder.name.setText(BuildingManager.getInstance()
                            .getLocationPath(EquipmentManager.getInstance()
                                    .getLocationId(meterRecord.getEquipmentId())));
                    holder.note.setText(String.valueOf(meterRecord.getReading()));
                    holder.noteTitle.setText(R.string.reading_num);
                    holder.nameTitle.setText(context.getString(R.string.location1));
                    if (meterRecord.getCreateTime() != null) {
                        holder.time.setText(DateUtils.formatRelativeTime(meterRecord.getCreateTime()));
                    } else {
                        holder.time.setText("");
                    }
                    break;

            }
        }
        return view;
    }

    /**
     * Holds the views of one row. Only the header fields or only the record fields are filled,
     * depending on the row's type.
     */
    class OfflineMissionHolder {
        TextView groupName;
        TextView count;
        ImageView triangle;
        TextView name;
        TextView note;
        TextView nameTitle;
        TextView noteTitle;
        TextView time;
        View rootView;
    }

    @Override
    public int getViewTypeCount() {
        // Headers use type 0 and records type 1. getItemViewType must stay within 0 and 1 for view
        // recycling to work.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).itemType;
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // Only position 0 reports a pinned type. Whenever the list has rows, rebuildItems places a
        // header there, so this is the first section's header.
        if (position == 0) {
            return true;
        } else {
            return false;
        }
    }
}
