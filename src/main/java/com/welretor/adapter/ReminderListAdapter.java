/*
 * Displays a mixed list of reminders in an Android list view, with each reminder's numeric type
 * from 1 to 12 choosing both a row layout and a binding routine. getView inflates a layout for a
 * fresh row, caches that layout's child views in a ReminderViewHolder stored as the row's tag, and
 * then fills it: first the fields every type shares, then the fields of the reminder's own type.
 * The type binders also attach click listeners to the row's top area and its check view, and these
 * route to a detail screen, a web page or a QR code preview. Routing passes a relation id and a
 * relation type into openRemindTarget or openMissionDetail, which map the numbers to screens in
 * two different ways. The reminder list is shared with the caller and is read by position on every
 * adapter call.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.attendance.AttendanceRecordDetailActivity;
import com.welretor.activity.common.WebViewActivity;
import com.welretor.activity.infoget.PreviewQrcodeEquipmentActivity;
import com.welretor.activity.inspection.InspectionMissionDetailActivity;
import com.welretor.activity.keepwatch.KeepWatchMissionDetailActivity;
import com.welretor.activity.maintenance.MaintenanceMissionDetailActivity;
import com.welretor.activity.malfunction.MalfunctionProcessActivity;
import com.welretor.activity.material.MaterialDetailActivity;
import com.welretor.activity.remind.OfflineMissionsActivity;
import com.welretor.bean.OfflineMissionReminder;
import com.welretor.dao.Building;
import com.welretor.dao.Floor;
import com.welretor.dao.MalfunctionConfirmReminder;
import com.welretor.dao.MissionChangeReminder;
import com.welretor.dao.MissionExpireReminder;
import com.welretor.dao.MissionNoExecuteReminder;
import com.welretor.dao.NewVersionReminder;
import com.welretor.dao.ObserverReminder;
import com.welretor.dao.QrcodeRepeatReminder;
import com.welretor.dao.Reminder;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.util.DateUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordTypeHelper;
import com.welretor.util.StringUtils;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * List adapter that turns Reminder objects into typed rows and opens a target screen when a row or
 * its check view is tapped.
 */
public class ReminderListAdapter extends BaseListAdapter {
    /**
     * Used as the context for inflating rows, reading string resources and starting every target
     * screen.
     */
    private Activity activity;
    /**
     * Held by reference, not copied, so the append and prepend methods change the caller's list,
     * and that list must support add.
     */
    private List<Reminder> reminders;

    /**
     * Matches reminder types 1 to 12, which getItemViewType shifts down to the view types 0 to 11.
     */
    private final int viewTypeCount = 12;

    public ReminderListAdapter(Activity activity, List<Reminder> reminders) {
        this.activity = activity;
        this.reminders = reminders;
    }

    /**
     * Replaces the backing list and redraws the rows; positions then index the new list.
     */
    public void setReminders(List<Reminder> reminders) {
        this.reminders = reminders;
        notifyDataSetChanged();
    }

    /**
     * Adds to the list already held, which may be the caller's own list object, so the caller sees
     * the added items too.
     */
    public void appendReminders(List<Reminder> reminders) {
        this.reminders.addAll(reminders);
        notifyDataSetChanged();
    }

    /**
     * Inserting at index 0 puts the offline summary (type 9) above every other reminder and shifts
     * all later positions down by one.
     */
    public void prependOfflineReminder(OfflineMissionReminder offlineReminder) {
        this.reminders.add(0, offlineReminder);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reminders.size();
    }

    @Override
    public Object getItem(int i) {
        return reminders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot in the list, not a particular
        // reminder.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Reminder types start at 1 and view types must start at 0, so type 9 becomes view type 8.
        // A type outside 1 to 12 would give a view type outside the range that getViewTypeCount
        // declares.
        int type = reminders.get(position).getType();

        return type - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Starts as the recycled row so the catch block has something to return even when no new
        // layout is inflated.
        View view = convertView;
        try {
            // Turns the view type back into the reminder type so the layout switch can use the
            // same numbers as the binding switch further down.
            int type = getItemViewType(position) + 1;
            Reminder reminder = reminders.get(position);
            ReminderViewHolder vh;
            // The list view hands back only rows of the same view type, so a recycled holder
            // already has the child views this type's binder needs.
            if (convertView != null) {
                vh = (ReminderViewHolder) convertView.getTag();
            } else {
                vh = new ReminderViewHolder();
                // Each case caches only the child views its layout contains; the holder's other
                // fields stay null, and the binder for that type touches only the fields cached
                // here.
                switch (type) {
                    case 1:
                        view = LayoutInflater.from(activity).inflate(R.layout.list_remind_mission_expire_item, parent, false);
                        vh.expireTimeView = (TextView) view.findViewById(R.id.expire_time);
                        vh.missionTypeView = (TextView) view.findViewById(R.id.mission_type);
                        vh.missionSequenceView = (TextView) view.findViewById(R.id.mission_sequence);
                        vh.missionTitleView = (TextView) view.findViewById(R.id.mission_title);
                        break;
                    case 2:
                    case 3:
                        view = LayoutInflater.from(activity).inflate(R.layout.list_remind_mission_change_item, parent, false);
                        vh.missionTypeView = (TextView) view.findViewById(R.id.mission_type);
                        vh.missionSequenceView = (TextView) view.findViewById(R.id.mission_sequence);
                        vh.missionTitleView = (TextView) view.findViewById(R.id.mission_title);
                        break;
                    case 4:
                    case 5:
                        view = LayoutInflater.from(activity).inflate(R.layout.list_remind_inspection_no_execute_item, parent, false);
                        vh.inspectionTimeView = (TextView) view.findViewById(R.id.inspection_time);
                        vh.missionSequenceView = (TextView) view.findViewById(R.id.mission_sequence);
                        vh.lineNameView = (TextView) view.findViewById(R.id.line_name);
                        break;
                    case 8:
                        view = LayoutInflater.from(activity).inflate(R.layout.list_remind_new_version_item, parent, false);
                        vh.versionCodeView = (TextView) view.findViewById(R.id.version_code);
                        vh.versionReleaseTimeView = (TextView) view.findViewById(R.id.version_release_time);
                        vh.versionDescriptionView = (TextView) view.findViewById(R.id.version_description);

                        break;
                    case 9:
                        view = LayoutInflater.from(activity).inflate(R.layout.list_remind_offline_mission_item, parent, false);
                        vh.equipmentCountView = (TextView) view.findViewById(R.id.equipment_count);
                        vh.keepWatchCountView = (TextView) view.findViewById(R.id.keep_watch_count);
                        vh.inspectionCountView = (TextView) view.findViewById(R.id.inspection_count);
                        vh.detectionCountView = (TextView) view.findViewById(R.id.detection_count);
                        vh.upkeepCountView = (TextView) view.findViewById(R.id.upkeep_count);
                        vh.reportCountView = (TextView) view.findViewById(R.id.report_count);
                        vh.repairCountView = (TextView) view.findViewById(R.id.repair_count);
                        vh.meterCountView = (TextView) view.findViewById(R.id.meter_count);
                        vh.attendanceCountView = (TextView) view.findViewById(R.id.attendance_count);

                        vh.equipmentLayout = view.findViewById(R.id.equipment_ll);
                        vh.inspectionLayout = view.findViewById(R.id.inspection_ll);
                        vh.keepWatchLayout = view.findViewById(R.id.keep_watch_ll);
                        vh.detectionLayout = view.findViewById(R.id.detection_ll);
                        vh.upkeepLayout = view.findViewById(R.id.upkeep_ll);
                        vh.reportLayout = view.findViewById(R.id.report_ll);
                        vh.repairLayout = view.findViewById(R.id.repair_ll);
                        vh.meterLayout = view.findViewById(R.id.meter_ll);
                        vh.attendanceLayout = view.findViewById(R.id.attendance_ll);
                        vh.moreView = view.findViewById(R.id.more);
                        break;
                    case 10:
                        view = LayoutInflater.from(activity).inflate(R.layout.list_remind_qrcode_repeat_item, parent, false);
                        vh.qrcodeView = (TextView) view.findViewById(R.id.qrcode);
                        vh.locationView = (TextView) view.findViewById(R.id.location);
                        vh.qrcodeEquipmentCountView = (TextView) view.findViewById(R.id.equipment_count);
                        break;

                    case 11:
                        view = LayoutInflater.from(activity).inflate(R.layout.list_remind_mission_observer_item, parent, false);
                        break;

                    case 12:
                        view = LayoutInflater.from(activity).inflate(R.layout.list_remind_malfunction_confirm_item, parent, false);
                        vh.missionTitleView = (TextView) view.findViewById(R.id.title);
                        vh.missionSequenceView = (TextView) view.findViewById(R.id.mission_sequence);
                        break;

                    // Type 7, any type without its own case (for example 6), and anything out of
                    // range fall back to the plain system layout with only the shared views.
                    case 7:
                    default:
                        view = LayoutInflater.from(activity).inflate(R.layout.list_remind_system_item, parent, false);
                        break;
                }

                // These lookups run for every layout. Views that a layout lacks come back null,
                // which is why bindCommonFields checks dateView for null.
                vh.checkView = view.findViewById(R.id.check);
                vh.titleView = (TextView) view.findViewById(R.id.title);
                vh.contentView = (TextView) view.findViewById(R.id.content);
                vh.timeView = (TextView) view.findViewById(R.id.time);
                vh.dateView = (TextView) view.findViewById(R.id.date);
                vh.topView = view.findViewById(R.id.top);
                // Stores the holder on the row so a later recycled call can reuse it and skip the
                // lookups.
                view.setTag(vh);
            }

            // Runs before the type binder so that binders which override the title, such as the
            // mission change and observer binders, take precedence. It also resets the title on
            // recycled rows.
            bindCommonFields(reminder, vh);

            // Types 6 and any unmatched type get no case, so those rows show only the shared
            // fields and set no click listeners here.
            switch (reminder.getType()) {
                case 7:
                    bindSystemFields(reminder, vh);
                    break;

                case 8:
                    bindNewVersionFields(reminder, vh);
                    break;

                case 9:
                    bindOfflineMissionFields(reminder, vh);
                    break;

                case 1:
                    bindMissionExpireFields(reminder, vh);
                    break;

                case 10:
                    bindQrcodeRepeatFields(reminder, vh);
                    break;

                case 2:
                case 3:
                    bindMissionChangeFields(reminder, vh);
                    break;

                case 4:
                case 5:
                    bindMissionNoExecuteFields(reminder, vh);
                    break;

                case 11:
                    bindObserverFields(reminder, vh);
                    break;

                case 12:
                    bindMalfunctionConfirmFields(reminder, vh);
                    break;
            }

            return view;
        } catch (Exception e) {
            // Failures while binding are printed and reported to Umeng analytics instead of
            // crashing the list.
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
            // an already inflated view is still handed back
            return view;
        }
    }

    /**
     * Fills the title, content and time shown by every layout; rows without a create time show an
     * empty relative time and keep whatever date text the row already had.
     */
    private void bindCommonFields(Reminder reminder, ReminderViewHolder vh) {
        // The relative time is computed from the create time in milliseconds through DateUtils.
        vh.timeView.setText(reminder.getCreateTime() == null ? "" : DateUtils.formatRelativeTime(reminder.getCreateTime().getTime()));
        vh.titleView.setText(reminder.getTitle());
        vh.contentView.setText(reminder.getContent());
        if (vh.dateView != null && reminder.getCreateTime() != null) {
            vh.dateView.setText(DateUtils.formatDate("yyyy年MM月dd日", reminder.getCreateTime()));
        }
    }

    /**
     * Shows the non-zero offline record counts in a fixed order and caps how many category rows
     * are visible. Tapping the top area or the check view opens OfflineMissionsActivity.
     */
    private void bindOfflineMissionFields(Reminder reminder, ReminderViewHolder vh) {
        final OfflineMissionReminder offlineReminder = (OfflineMissionReminder) reminder;
        // Counts the categories shown so far. Each category after equipment is shown only while
        // count is at most 3, so at most four appear.
        int count = 0;
        if (offlineReminder.getEquipmentCount() > 0) {
            vh.equipmentLayout.setVisibility(View.VISIBLE);
            vh.equipmentCountView.setText(String.format(activity.getString(R.string.count_format), offlineReminder.getEquipmentCount()));
            count++;
        } else {
            vh.equipmentLayout.setVisibility(View.GONE);
        }
        // Every category sets GONE in its else branch so that a recycled row does not keep a
        // category visible from a previous reminder.
        if (offlineReminder.getKeepWatchRecordCount() > 0 && count <= 3) {
            vh.keepWatchLayout.setVisibility(View.VISIBLE);
            vh.keepWatchCountView.setText(String.format(activity.getString(R.string.count_format), offlineReminder.getKeepWatchRecordCount()));
            count++;
        } else {
            vh.keepWatchLayout.setVisibility(View.GONE);
        }
        if (offlineReminder.getInspectionRecordCount() > 0 && count <= 3) {
            vh.inspectionLayout.setVisibility(View.VISIBLE);
            vh.inspectionCountView.setText(String.format(activity.getString(R.string.count_format), offlineReminder.getInspectionRecordCount()));
            count++;
        } else {
            vh.inspectionLayout.setVisibility(View.GONE);
        }
        if (offlineReminder.getReportCount() > 0 && count <= 3) {
            vh.reportLayout.setVisibility(View.VISIBLE);
            vh.reportCountView.setText(String.format(activity.getString(R.string.count_format), offlineReminder.getReportCount()));
            count++;
        } else {
            vh.reportLayout.setVisibility(View.GONE);
        }
        if (offlineReminder.getRepairCount() > 0 && count <= 3) {
            vh.repairLayout.setVisibility(View.VISIBLE);
            vh.repairCountView.setText(String.format(activity.getString(R.string.count_format), offlineReminder.getRepairCount()));
            count++;
        } else {
            vh.repairLayout.setVisibility(View.GONE);
        }
        if (offlineReminder.getDetectionRecordCount() > 0 && count <= 3) {
            vh.detectionLayout.setVisibility(View.VISIBLE);
            vh.detectionCountView.setText(String.format(activity.getString(R.string.count_format), offlineReminder.getDetectionRecordCount()));
            count++;
        } else {
            vh.detectionLayout.setVisibility(View.GONE);
        }
        if (offlineReminder.getUpkeepRecordCount() > 0 && count <= 3) {
            vh.upkeepLayout.setVisibility(View.VISIBLE);
            vh.upkeepCountView.setText(String.format(activity.getString(R.string.count_format), offlineReminder.getUpkeepRecordCount()));
            count++;
        } else {
            vh.upkeepLayout.setVisibility(View.GONE);
        }
        if (offlineReminder.getMeterCount() > 0 && count <= 3) {
            vh.meterLayout.setVisibility(View.VISIBLE);
            vh.meterCountView.setText(String.format(activity.getString(R.string.count_format), offlineReminder.getMeterCount()));
            count++;
        } else {
            vh.meterLayout.setVisibility(View.GONE);
        }
        if (offlineReminder.getAttendanceCount() > 0 && count <= 3) {
            vh.attendanceLayout.setVisibility(View.VISIBLE);
            vh.attendanceCountView.setText(String.format(activity.getString(R.string.count_format), offlineReminder.getAttendanceCount()));
            count++;
        } else {
            vh.attendanceLayout.setVisibility(View.GONE);
        }
        // Example: equipment 2, inspection 5, report 1, repair 3 and detection 1 show four rows
        // (count reaches 4) and hide detection. The more view appears because count is at least 3.
        // It also appears when exactly three categories are shown.
        if (count >= 3) {
            vh.moreView.setVisibility(View.VISIBLE);
        } else {
            vh.moreView.setVisibility(View.GONE);
        }

        // Makes the check view visible whatever state the layout or an earlier bind left it in.
        if (vh.checkView.getVisibility() != View.VISIBLE) {
            vh.checkView.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind, which replaces the ones left on a recycled row.
        vh.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, OfflineMissionsActivity.class);
                PageNavigator.startActivitySlide(activity, intent);
            }
        });

        vh.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, OfflineMissionsActivity.class);
                PageNavigator.startActivitySlide(activity, intent);
            }
        });
    }

    /**
     * Fills the expiry date, sequence, type name and title of a mission that is about to expire.
     * Taps route by mission type through openRemindTarget.
     */
    private void bindMissionExpireFields(Reminder reminder, ReminderViewHolder vh) {
        final MissionExpireReminder expireReminder = (MissionExpireReminder) reminder;
        vh.expireTimeView.setText(DateUtils.formatDate("yyyy年MM月dd日", expireReminder.getExpDate()));
        vh.missionSequenceView.setText(expireReminder.getMissionSequence());
        vh.missionTypeView.setText(RecordTypeHelper.getRecordTypeName(expireReminder.getMissionType(), activity));
        vh.missionTitleView.setText(expireReminder.getMissionTitle());

        // Makes the check view visible whatever state the row had before.
        if (vh.checkView.getVisibility() != View.VISIBLE) {
            vh.checkView.setVisibility(View.VISIBLE);
        }

        // Each anonymous listener captures this call's reminder, so taps on a recycled row open
        // the reminder now shown in it.
        vh.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The relation id is parsed when the row is clicked, not when it is bound. A
                // non-numeric id throws inside the click handler, outside the try block in
                // getView. A null create time is passed on as remind time 0.
                openRemindTarget(Long.parseLong(expireReminder.getRelationId()), expireReminder.getMissionType(), remindTime(expireReminder));
            }
        });
        vh.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRemindTarget(Long.parseLong(expireReminder.getRelationId()), expireReminder.getMissionType(), remindTime(expireReminder));
            }
        });
    }

    /**
     * Shows a QR code that several pieces of equipment share, along with the equipment count and
     * the location path resolved by BuildingManager. Taps go through showQrcodeRepeat.
     */
    private void bindQrcodeRepeatFields(Reminder reminder, ReminderViewHolder vh) {
        final QrcodeRepeatReminder qrcodeReminder = (QrcodeRepeatReminder) reminder;
        vh.qrcodeView.setText(qrcodeReminder.getQrcode());
        vh.qrcodeEquipmentCountView.setText(String.valueOf(qrcodeReminder.getEquipmentCount()));
        // The location path is looked up from the location id on every bind.
        vh.locationView.setText(BuildingManager.getInstance().getLocationPath(qrcodeReminder.getLocationId()));
        vh.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQrcodeRepeat(qrcodeReminder);
            }
        });
        vh.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQrcodeRepeat(qrcodeReminder);
            }
        });

        if (vh.checkView.getVisibility() != View.VISIBLE) {
            vh.checkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the equipment preview for a repeated QR code, or stops early when there is nothing
     * left to show.
     */
    private void showQrcodeRepeat(QrcodeRepeatReminder qrcodeReminder) {
        // When no normal equipment uses this QR code anymore, a toast says the repeat has been
        // fixed and no screen opens.
        if (EquipmentManager.getInstance().listNormalByQrcode(qrcodeReminder.getQrcode()).size() == 0) {
            ToastHelper.showResourceToastDefault(activity, R.string.repeat_qrcode_fixed);
            return;
        }

        // The preview needs the building, apartment and floor of the location. If either lookup
        // returns null, the tap does nothing and gives no message.
        Building building = BuildingManager.getInstance().getBuildingOfLocation(qrcodeReminder.getLocationId());
        Floor floor = BuildingManager.getInstance().getFloorOfLocation(qrcodeReminder.getLocationId());
        if (building == null || floor == null) {
            return;
        }
        Intent intent = new Intent(activity, PreviewQrcodeEquipmentActivity.class);
        intent.putExtra("qrcode_id", qrcodeReminder.getQrcode());
        intent.putExtra("building_id", building.getBuildingId());
        intent.putExtra("apartment_id", floor.getApartmentId());
        intent.putExtra("floor_id", floor.getFloorId());
        intent.putExtra("location_id", qrcodeReminder.getLocationId());
        // Flags the preview as a duplicate-QR-code view, in addition to the ids of the location
        // hierarchy.
        intent.putExtra("duplicate", true);
        PageNavigator.startActivitySlide(activity, intent);
    }

    /**
     * Fills the sequence, patrol line name and start–end time slot of a mission that has not been
     * carried out. Taps route by mission type through openRemindTarget.
     */
    private void bindMissionNoExecuteFields(Reminder reminder, ReminderViewHolder vh) {
        final MissionNoExecuteReminder noExecuteReminder = (MissionNoExecuteReminder) reminder;

        vh.missionSequenceView.setText(noExecuteReminder.getMissionSequence());
        vh.lineNameView.setText(noExecuteReminder.getPatrolLineName());
        // Both times are formatted as HH:mm and placed in the time_slot_format resource, for
        // example 08:00 and 10:00 filling its two slots.
        vh.inspectionTimeView.setText(String.format(activity.getString(R.string.time_slot_format),
                DateUtils.formatDate("HH:mm", noExecuteReminder.getMissionStartTime()),
                DateUtils.formatDate("HH:mm", noExecuteReminder.getMissionEndTime())));
        vh.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRemindTarget(Long.parseLong(noExecuteReminder.getRelationId()), noExecuteReminder.getMissionType(), remindTime(noExecuteReminder));
            }
        });
        if (vh.checkView.getVisibility() != View.VISIBLE) {
            vh.checkView.setVisibility(View.VISIBLE);
        }
        vh.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRemindTarget(Long.parseLong(noExecuteReminder.getRelationId()), noExecuteReminder.getMissionType(), remindTime(noExecuteReminder));
            }
        });
    }

    /**
     * Fills a changed-mission row and may replace the shared title, depending on the change type.
     */
    private void bindMissionChangeFields(Reminder reminder, ReminderViewHolder vh) {
        final MissionChangeReminder changeReminder = (MissionChangeReminder) reminder;

        // Change types 4, 5 and 6 use fixed malfunction titles. Every other change type keeps the
        // title that bindCommonFields set from the reminder.
        switch (changeReminder.getChangeType()) {
            case 4:
                vh.titleView.setText(R.string.cancel_malfunction_report_title);
                break;
            case 5:
                vh.titleView.setText(R.string.give_back_malfunction_title);
                break;
            case 6:
                vh.titleView.setText(R.string.pull_back_malfunction_mission_title);
                break;
            default:
                break;
        }

        vh.missionTitleView.setText(changeReminder.getMissionTitle());
        vh.missionTypeView.setText(RecordTypeHelper.getRecordTypeName(changeReminder.getMissionType(), activity));
        vh.missionSequenceView.setText(changeReminder.getMissionSequence());

        // Change type 2 hides the check view. Every other change type shows it, which also undoes
        // a hide left on a recycled row.
        if (changeReminder.getChangeType() == 2) {
            vh.checkView.setVisibility(View.GONE);
        } else {
            vh.checkView.setVisibility(View.VISIBLE);
        }

        vh.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top area still gets a listener for change type 2, but the listener returns
                // without opening anything.
                if (changeReminder.getChangeType() == 2) {
                    return;
                }

                openRemindTarget(Long.parseLong(changeReminder.getRelationId()), changeReminder.getMissionType(), remindTime(changeReminder));
            }
        });
        vh.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (changeReminder.getChangeType() == 2) {
                    return;
                }

                openRemindTarget(Long.parseLong(changeReminder.getRelationId()), changeReminder.getMissionType(), remindTime(changeReminder));
            }
        });
    }

    /**
     * Sets the observer row's title from the operation type and routes taps by relation type
     * through openMissionDetail, not openRemindTarget.
     */
    private void bindObserverFields(Reminder reminder, ReminderViewHolder vh) {
        final ObserverReminder observerReminder = (ObserverReminder) reminder;
        // 0 means observer added and 1 means observer removed. Any other value gets the generic
        // observer title.
        switch (observerReminder.getOperationType()) {
            case 0:
                vh.titleView.setText(R.string.add_observer_title);
                break;
            case 1:
                vh.titleView.setText(R.string.remove_observer_title);
                break;
            default:
                vh.titleView.setText(R.string.mission_observer_reminder_title);
                break;
        }
        // The check view's visibility is not changed here, so it keeps the layout's default or the
        // state it had on a recycled row.
        vh.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMissionDetail(Long.parseLong(observerReminder.getRelationId()), observerReminder.getRelationType(), remindTime(observerReminder));
            }
        });
        vh.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMissionDetail(Long.parseLong(observerReminder.getRelationId()), observerReminder.getRelationType(), remindTime(observerReminder));
            }
        });
    }

    /**
     * Fills the version name, publish date and description, then lets bindLinkUrl decide whether
     * the row can be tapped.
     */
    private void bindNewVersionFields(Reminder reminder, ReminderViewHolder vh) {
        NewVersionReminder newVersionReminder = (NewVersionReminder) reminder;
        vh.versionDescriptionView.setText(newVersionReminder.getVersionDescription());
        vh.versionCodeView.setText(newVersionReminder.getVersionName());
        vh.versionReleaseTimeView.setText(DateUtils.formatDate("yyyy年MM月dd日", newVersionReminder.getPublishDate()));
        bindLinkUrl(reminder, vh);
    }

    /**
     * System reminders have no fields of their own; only the link decides whether the row reacts
     * to taps.
     */
    private void bindSystemFields(Reminder reminder, ReminderViewHolder vh) {
        bindLinkUrl(reminder, vh);
    }

    /**
     * Shows a malfunction waiting for confirmation and opens its processing screen on tap.
     */
    private void bindMalfunctionConfirmFields(Reminder reminder, ReminderViewHolder vh) {
        final MalfunctionConfirmReminder confirmReminder = (MalfunctionConfirmReminder) reminder;

        vh.missionTitleView.setText(confirmReminder.getTitle());
        vh.missionSequenceView.setText(confirmReminder.getMissionSequence());
        vh.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trouble id goes through String.valueOf and Long.parseLong to become a long.
                // The fixed relation type 4 routes it to MalfunctionProcessActivity.
                openRemindTarget(Long.parseLong(String.valueOf(confirmReminder.getTroubleId())), 4, remindTime(confirmReminder));
            }
        });
        vh.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRemindTarget(Long.parseLong(String.valueOf(confirmReminder.getTroubleId())), 4, remindTime(confirmReminder));
            }
        });
    }

    /**
     * Maps the relation types used for observer reminders to detail screens. These numbers differ
     * from openRemindTarget's: here 9 means an inspection mission, while openRemindTarget uses 9
     * for attendance.
     */
    private void openMissionDetail(long missionId, int missionType, long remindTime) {
        Intent intent;
        // Only the maintenance branch passes the remind time on. The other screens receive only
        // their id, under an extra name that each screen expects.
        if (missionType == 9) {
            // 巡检任务观察者
            intent = new Intent(activity, InspectionMissionDetailActivity.class);
            intent.putExtra("path", 1);
            intent.putExtra("inspection_mission_id", missionId);
        } else if (missionType == 10) {
            // 值班任务观察者
            intent = new Intent(activity, KeepWatchMissionDetailActivity.class);
            intent.putExtra("keep_watch_id", missionId);
        } else if (missionType == 8) {
            // 维保任务观察者
            intent = new Intent(activity, MaintenanceMissionDetailActivity.class);
            intent.putExtra("mission_id", missionId);
            intent.putExtra("remind_time", remindTime);
        } else if (missionType == 7) {
            // 故障报修观察者
            intent = new Intent(activity, MalfunctionProcessActivity.class);
            intent.putExtra("trouble_id", missionId);
        } else if (missionType == 13) {
            intent = new Intent(activity, AttendanceRecordDetailActivity.class);
            intent.putExtra("attendance_record_id", missionId);
        } else if (missionType == 14) {
            intent = new Intent(activity, MaterialDetailActivity.class);
            intent.putExtra("material_relation_id", missionId);
        } else {
            // Unknown types open IndexActivity without any extras instead of failing.
            intent = new Intent(activity, IndexActivity.class);
        }

        PageNavigator.startActivitySlide(activity, intent);
    }

    /**
     * The reminder's create time in milliseconds, or 0 (no remind time) when it has none.
     */
    private static long remindTime(Reminder reminder) {
        return reminder.getCreateTime() == null ? 0 : reminder.getCreateTime().getTime();
    }

    /**
     * Maps a reminder's relation type to the screen that shows the related record and puts the id
     * into that screen's extra.
     */
    private void openRemindTarget(long relationId, int relationType, long remindTime) {
        Intent intent;

        // Types 2 and 3 open the maintenance mission detail, the same screen that type 8 reaches
        // in openMissionDetail. Only this branch and the inspection and keep-watch branches send
        // remind_time.
        if (relationType == 3 || relationType == 2) {
            intent = new Intent(activity, MaintenanceMissionDetailActivity.class);
            intent.putExtra("mission_id", relationId);
            intent.putExtra("remind_time", remindTime);
        } else if (relationType == 1) {
            // 巡检
            intent = new Intent(activity, InspectionMissionDetailActivity.class);
            intent.putExtra("path", 1);
            intent.putExtra("inspection_mission_id", relationId);
            intent.putExtra("remind_time", remindTime);
        } else if (relationType == 6) {
            // 值班
            intent = new Intent(activity, KeepWatchMissionDetailActivity.class);
            intent.putExtra("keep_watch_id", relationId);
            intent.putExtra("remind_time", remindTime);
        } else if (relationType == 4 ||
                relationType == 5
                ) {
            // 故障报修
            intent = new Intent(activity, MalfunctionProcessActivity.class);
            intent.putExtra("trouble_id", relationId);
        } else if (relationType == 9) {
            intent = new Intent(activity, AttendanceRecordDetailActivity.class);
            intent.putExtra("attendance_record_id", relationId);
        } else if (relationType == 11) {
            // 领用单
            intent = new Intent(activity, MaterialDetailActivity.class);
            // The three material branches all open MaterialDetailActivity, passing the relation
            // type itself as material_bill_type and the id under a key specific to the bill kind.
            intent.putExtra("material_bill_type", 11);
            intent.putExtra("apply_id", relationId);
        } else if (relationType == 12) {
            // 出库单
            intent = new Intent(activity, MaterialDetailActivity.class);
            intent.putExtra("material_bill_type", 12);
            intent.putExtra("stock_out_id", relationId);
        } else if (relationType == 13) {
            // 退货单
            intent = new Intent(activity, MaterialDetailActivity.class);
            intent.putExtra("material_bill_type", 13);
            intent.putExtra("return_id", relationId);
        } else {
            // Any other relation type, including 0 or a negative number, opens IndexActivity.
            intent = new Intent(activity, IndexActivity.class);
        }

        PageNavigator.startActivitySlide(activity, intent);
    }

    /**
     * Shared by system and new-version reminders. A row gets a visible check view and tap handling
     * only when the reminder has a non-empty link.
     */
    private void bindLinkUrl(final Reminder reminder, final ReminderViewHolder vh) {
        // Each listener reads the title and link from the captured reminder when tapped, not when
        // bound.
        if (!StringUtils.isEmpty(reminder.getLinkUrl())) {
            vh.checkView.setVisibility(View.VISIBLE);
            vh.topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWebView(reminder.getTitle(), reminder.getLinkUrl());
                }
            });
            vh.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWebView(reminder.getTitle(), reminder.getLinkUrl());
                }
            });
        } else {
            // With no link, the check view is hidden and no listener is set here, so the top area
            // keeps whatever listener it already had.
            vh.checkView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the link in the app's own WebViewActivity, with the reminder title as the page title.
     */
    private void openWebView(String title, String linkUrl) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", linkUrl);
        PageNavigator.startActivitySlide(activity, intent);
    }

    /**
     * Caches one row's child views. Which fields are non-null depends on the layout the row was
     * inflated from, and checkView, topView and the shared text views are filled for every type
     * whose layout contains them.
     */
    class ReminderViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public TextView dateView;
        public TextView qrcodeView;
        public TextView qrcodeEquipmentCountView;
        public TextView locationView;
        public TextView missionTypeView;
        public TextView missionSequenceView;
        public TextView expireTimeView;
        public View checkView;
        public TextView inspectionTimeView;
        public TextView lineNameView;
        public View topView;
        public TextView versionCodeView;
        public TextView versionReleaseTimeView;
        public TextView versionDescriptionView;
        /**
         * Offline-summary category containers, toggled between VISIBLE and GONE by
         * bindOfflineMissionFields. The more view is shown when three or more categories are
         * visible.
         */
        public View equipmentLayout, inspectionLayout, keepWatchLayout, detectionLayout, upkeepLayout, reportLayout, repairLayout, meterLayout, attendanceLayout, moreView;
        public TextView equipmentCountView,inspectionCountView, keepWatchCountView, attendanceCountView, reportCountView, repairCountView, upkeepCountView, detectionCountView, meterCountView;
        public TextView missionTitleView;
    }
}
