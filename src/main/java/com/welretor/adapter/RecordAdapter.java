/*
 * Lists mixed work records, picking one of ten row layouts for each item from that item's record
 * type. setRecords pads the list with empty records up to a minimum judged by the first record's
 * type, or puts a single empty record into an empty list. getItemViewType maps record types to
 * view types 0 to 9, and getView inflates and binds each one through RecordListHelper. Any type
 * not listed falls to view type 9, a no-data row sized to nearly fill the screen. The record list
 * is shared with the base adapter through setData and is edited in place.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.Record;
import com.welretor.util.DensityUtil;
import com.welretor.util.RecordListHelper;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseListAdapter<Record> {
    private Activity activity;

    /**
     * Returned by getViewTypeCount. Every value getItemViewType returns, 0 through 9, must stay
     * below it for ListView's view recycling.
     */
    private final int viewTypeCountA = 10;
    /**
     * These are constant variables, being final with constant initialisers, which is what lets
     * getView use them as switch case labels.
     */
    private final int viewTypeCountB = 0;
    private final int viewTypeCountC = 1;
    private final int viewTypeCountD = 2;
    private final int viewTypeCountE = 3;
    private final int viewTypeCountF = 4;
    private final int viewTypeCountG = 5;
    private final int viewTypeCountH = 6;
    private final int viewTypeCountI = 7;
    private final int viewTypeCountJ = 8;
    private final int viewTypeCountK = 9;

    /**
     * Used by setRecords as the least row count for the first record's type.
     */
    private final int minCountL = 4;
    private final int minCountM = 10;
    private final int minCountN = 6;
    private final int minCountO = 3;
    private final int minCountP = 4;
    private final int minCountQ = 4;

    private boolean loadedEmpty = false;
    private final int maxCount = 10;
    /**
     * Starts empty and is handed to the base adapter in the constructor, so the adapter has a list
     * before setRecords is called.
     */
    private List<Record> records = new ArrayList<>();

    public RecordAdapter(Activity activity) {
        super();
        this.activity = activity;
        setData(records);
    }

    /**
     * The given list becomes the adapter's list and any padding is added to it, so the caller's
     * list is changed and must accept addAll.
     */
    public void setRecords(List<Record> records) {
        loadedEmpty = false;
        this.records = records;

        // An empty list gets one empty record of type -1, which getItemViewType sends to the
        // default no-data view.
        if (records.size() == 0) {
            this.records.addAll(RecordListHelper.createEmptyRecords(1, -1));
            loadedEmpty = true;
        } else if (records.size() > 0) {
            // Only the first record's type picks the minimum, so a mixed list is padded as if
            // every record had that type. Types outside the switch keep min at 0 and get no
            // padding.
            int type = records.get(0).getRecordsType();
            // minimum number of rows shown for this record type
            int min = 0;
            switch (type) {
                case 1:
                case 6:
                    min = minCountM;
                    break;
                case 2:
                case 3:
                    min = minCountO;
                    break;
                case 4:
                case 9:
                case 14:
                case 5:
                    min = minCountP;
                    break;
                case 7:
                    min = minCountN;
                    break;
            }

            // Example: two records of type 2 against a minimum of 3 add one empty record of type
            // 2, giving three rows.
            if (records.size() < min) {
                // 补足到最小数量
                int count = min - records.size();
                List<Record> paddingRecords = RecordListHelper
                        .createEmptyRecords(count, records.get(0).getRecordsType());

                this.records.addAll(paddingRecords);
            }
        }

        // Set again because this.records may now be a different list from the one given in the
        // constructor.
        setData(this.records);
        notifyDataSetChanged();
    }

    /**
     * 添加新数据到原来的数据集中
     */
    public void appendRecords(List<Record> newRecords) {
        // Adds to the current list in place, with no padding and no minimum check.
        records.addAll(newRecords);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Several record types share layouts. Types 3 and 2 map to view types 0 and 1, which
        // getView inflates with the same maintenance mission layout. Types 6 and 1 map to 7 and 6,
        // which share the keep-watch layout but are bound differently.
        int type = records.get(position).getRecordsType();

        switch (type) {
            case 3:
                return viewTypeCountB;
            case 2:
                return viewTypeCountC;
            case 5:
                return viewTypeCountD;
            case 4:
                return viewTypeCountE;
            case 14:
                return viewTypeCountJ;
            case 6:
                return viewTypeCountI;

            case 9:
                return viewTypeCountF;
            case 1:
                return viewTypeCountH;
            case 7:
                return viewTypeCountG;

            default:
                return viewTypeCountK;

        }
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCountA;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Record record = records.get(position);
        int type = getItemViewType(position);
        RecordViewHolder viewHolder;

        // Holds either the recycled view or a fresh one with its holder stored in the tag, so the
        // binding switch below always has a holder built for the same view type.
        View itemView;
        if (convertView == null) {
            viewHolder = new RecordViewHolder();
            switch (type) {
                case viewTypeCountB:
                case viewTypeCountC:
                    itemView = RecordListHelper.inflateMaintenanceMissionItem(activity, viewHolder,
                            parent);
                    break;
                case viewTypeCountE:
                    itemView = RecordListHelper.inflateRepairMalfunctionItem(activity, viewHolder, parent);
                    break;
                case viewTypeCountD:
                    itemView = RecordListHelper.inflateReportMalfunctionItem(activity, viewHolder,
                            parent);
                    break;
                case viewTypeCountF:
                    itemView = RecordListHelper.inflateAttendanceItem(activity, viewHolder, parent);
                    break;
                case viewTypeCountI:
                case viewTypeCountH:
                    itemView = RecordListHelper.inflateKeepWatchItem(activity, viewHolder, parent);
                    break;
                case viewTypeCountJ:
                    itemView = RecordListHelper.inflateMaintenanceItem(activity, viewHolder, parent);
                    break;
                case viewTypeCountG:
                    itemView = RecordListHelper.inflateMeterItem(activity, viewHolder, parent);
                    break;
                // Only the no-data layout is inflated here rather than in RecordListHelper, and
                // topView is its only holder field.
                default:
                    itemView = LayoutInflater.from(activity).inflate(
                            R.layout.list_record_no_data_item, parent, false);

                    viewHolder.topView = itemView.findViewById(R.id.top);
            }

            itemView.setTag(viewHolder);
        } else {
            viewHolder = (RecordViewHolder) convertView.getTag();
            itemView = convertView;
        }

        // Binding runs on both paths because a recycled view still shows the previous row's
        // record.
        switch (type) {
            case viewTypeCountB:
            case viewTypeCountC:
                RecordListHelper.bindMaintenanceMission(viewHolder, record, activity);
                break;
            case viewTypeCountE:
                RecordListHelper.bindRepairMalfunction(viewHolder, record);
                break;
            case viewTypeCountD:
                RecordListHelper.bindReportMalfunction(viewHolder, record, activity);
                break;
            case viewTypeCountF:
                RecordListHelper.bindAttendance(viewHolder, record, activity);
                break;
            case viewTypeCountI:
                RecordListHelper.bindKeepWatch(viewHolder, record, activity);
                break;

            // Inspection rows use the keep-watch layout from the inflate step but have their own
            // bind method.
            case viewTypeCountH:
                RecordListHelper.bindInspection(viewHolder, record, activity);
                break;
            case viewTypeCountG:
                RecordListHelper.bindMeterRecord(viewHolder, record);
                break;
            case viewTypeCountJ:
                RecordListHelper.bindMaintenance(viewHolder, record, activity);
                break;
            case viewTypeCountK:
            default:
                // Example: on a 1920 pixel tall screen, if dpToPx scales 245 dp by a density of 3
                // it gives 735, so the no-data row is 1185 pixels tall.
                int height = DensityUtil.getScreenHeight(activity);
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height
                        - DensityUtil.dpToPx(activity, 245.0F));
                viewHolder.topView.setLayoutParams(param);
        }

        return itemView;
    }

    /**
     * Shared by all ten row layouts. The adapter passes it to RecordListHelper's inflate and bind
     * methods and itself sets only topView, for the no-data row.
     */
    public class RecordViewHolder {
        public View topView;
        public ImageView statusIcon;

        public TextView meterExecutor;
        public TextView type;
        public TextView meterTime;
        public TextView meterLocation;
        public TextView meterUse;
        public TextView attendanceUser;
        public TextView location;
        public TextView attendanceType;
        public TextView gpsLocation;
        public TextView attendanceTime;
        public TextView note;
        public TextView attendanceUserTitle;
        public TextView signInTimeTitle;
        public TextView patrolLineName;
        public TextView result;
        public TextView executor;
        public TextView time;
        public TextView missionSequence;
        public TextView creator;
        public TextView missionExecutor;
        public TextView executorTitle;
        public TextView equipmentType;
        public TextView buildingName;
        public TextView totalEquipmentCount;
        public TextView doneEquipmentCount;
        public TextView startTime;
        public TextView cutoffTime;
        public TextView missionNote;
        public TextView totalEquipmentCountTitle;
        public TextView doneEquipmentCountTitle;
        public TextView reportSequence;
        public TextView reporter;
        public TextView reportTime;
        public TextView reportEquipment;
        public TextView equipmentLocation;
        public TextView reportDescription;
        public TextView status;
        public TextView repairSequence;
        public TextView repairExecutor;
        public TextView equipmentName;
        public TextView repairLocation;
        public TextView repairTime;
        public TextView description;
        public TextView maintenanceSequence;
        public TextView maintenanceExecutor;
        public TextView maintenanceEquipmentName;
        public TextView maintenanceLocation;
        public TextView maintenanceNote;
        public TextView maintenanceExecutorTitle;
    }
}
