/*
 * Builds and counts the reminder entries shown to the user, mixing stored reminders with entries
 * computed at call time. saveReminders writes the common reminder rows and, for some types,
 * type-specific rows. buildReminderList takes the newest stored reminder of each type and sets its
 * unread count through countUnreadOfType. It then adds a computed work report entry and, when
 * unread replies exist, a reply entry, and sorts the result. Unread numbers come from counter
 * differences in ReminderCounts, stored unread rows and the offline record counts from
 * RecordManager, and countAllUnread sums these for one total.
 */
package com.welretor.manager;

import android.content.Context;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.bean.OfflineMissionReminder;
import com.welretor.bean.WorkReminder;
import com.welretor.dao.Equipment;
import com.welretor.dao.InspectionRecord;
import com.welretor.dao.KeepWatchRecord;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.MeterRecord;
import com.welretor.dao.QrcodeRepeatReminder;
import com.welretor.dao.Reminder;
import com.welretor.dao.Reply;
import com.welretor.dao.WorkReport;
import com.welretor.repository.ReminderStore;
import com.welretor.repository.RepositoryHolder;
import com.welretor.util.DateUtils;
import com.welretor.util.ReminderCounts;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//提醒管理者
public class ReminderManager {

    private static ReminderManager instance;
    private ReminderStore reminderRepository;

    private ReminderManager() {
        reminderRepository = RepositoryHolder.getReminderStore();
    }

    public static ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    /**
     * Each count is the size of one RecordManager list, so every call runs all eight queries; the
     * 9 given to the constructor matches case 9 in countUnreadOfType.
     */
    public OfflineMissionReminder buildOfflineMissionReminder() {
        OfflineMissionReminder offlineReminder = new OfflineMissionReminder(9);
        List<MaintenanceRecord> detectionRecords = RecordManager.getInstance().listDetectionRecords();
        List<MaintenanceRecord> upKeepRecords = RecordManager.getInstance().listUpkeepRecords();
        List<MalfunctionReport> malfunctionReports = RecordManager.getInstance().listMalfunctionReports();
        List<MalfunctionRecord> malfunctionRecords = RecordManager.getInstance().listMalfunctionRecords();
        List<InspectionRecord> inspectionRecords = RecordManager.getInstance().listInspectionRecords();
        List<KeepWatchRecord> keepWatchRecords = RecordManager.getInstance().listKeepWatchRecords();
        List<MeterRecord> meterRecords = RecordManager.getInstance().listMeterRecords();
        List<Equipment> equipments = RecordManager.getInstance().listEquipmentsInStatus();
        offlineReminder.setDetectionRecordCount(detectionRecords.size());
        offlineReminder.setUpkeepRecordCount(upKeepRecords.size());
        offlineReminder.setReportCount(malfunctionReports.size());
        offlineReminder.setRepairCount(malfunctionRecords.size());
        offlineReminder.setInspectionRecordCount(inspectionRecords.size());
        offlineReminder.setKeepWatchRecordCount(keepWatchRecords.size());
        offlineReminder.setMeterCount(meterRecords.size());
        offlineReminder.setEquipmentCount(equipments.size());
        return offlineReminder;
    }

    public void saveWorkReminder(WorkReminder missionReminder) {
        reminderRepository.saveWorkReminder(missionReminder);
    }

    /**
     * The common insert runs for every type. Types 1, 2, 3, 4, 5, 8, 11 and 12 also get their own
     * rows, with 2 and 3 sharing one insert and 4 and 5 sharing another; any other type stores
     * only the common rows. The raw List casts leave it to the caller to pass elements of the
     * matching subtype.
     */
    public void saveReminders(List<? extends Reminder> reminders, int reminderType) {
        //保存标准结构
        reminderRepository.insertReminders(reminders);
        //如果需要保存对应表单的消息提醒信息
        switch (reminderType) {
            case 1:
                reminderRepository.insertMissionExpires((List) reminders);
                break;
            case 2:
            case 3:
                reminderRepository.insertMissionChanges((List) reminders);
                break;
            case 4:
            case 5:
                reminderRepository.insertMissionNoExecutes((List) reminders);
                break;
            case 8:
                reminderRepository.insertNewVersions((List) reminders);
                break;
            case 11:
                reminderRepository.insertObservers((List) reminders);
                break;
            case 12:
                reminderRepository.insertMalfunctionConfirms((List) reminders);
                break;
        }
    }

    public List<Reminder> listReminders(int offset, int pageSize, int reminderType) {
        return reminderRepository.queryByTypePage(offset, pageSize, reminderType);
    }

    public List<Reminder> buildReminderList(Context context) {
        // Each stored reminder's unread count is replaced with the number computed for its type.
        List<Reminder> reminders = reminderRepository.listLatestPerType();
        for (Reminder reminder : reminders) {
            reminder.setUnreadCount(countUnreadOfType(reminder.getType()));
        }

        // When no work report is stored, a blank one is created so the entry still appears, with
        // unread count 1.
        WorkReport latestWorkReport = WorkReportManager.getInstance().getLatestWorkReport();
        Date reportDate = null;
        if (latestWorkReport != null) {
            reportDate = DateUtils.parseDate(latestWorkReport.getAnalysisDate(), "yyyy-MM-dd");
        } else {
            latestWorkReport = new WorkReport();
        }
        Date currentDate = new Date();
        Date tempDate;
        // Before 08:00 the report day is two days back, otherwise one day back, and the entry time
        // is that day at 08:00. At 07:30 on the 10th the entry is dated the 8th at 08:00; at 09:00
        // on the 10th it is dated the 9th at 08:00.
        int createHour = Integer.parseInt(DateUtils.formatHour(currentDate));
        if (createHour < 8) {
            tempDate = DateUtils.addDays(-2, currentDate);
        } else {
            tempDate = DateUtils.addDays(-1, currentDate);
        }
        String reportDayString = DateUtils.formatDate("yyyy-MM-dd", tempDate) + " 08:00";
        Date createDate = DateUtils.parseDate(reportDayString, "yyyy-MM-dd HH:mm");

        // Title and content put the report day, formatted as yyyy-MM-dd, into the two string
        // resources.
        latestWorkReport.setTitle(String.format(Locale.CHINA, EwinApplication.getInstance().getString(R.string.work_report_title_format), DateUtils.formatDate("yyyy-MM-dd", createDate)));
        latestWorkReport.setContent(String.format(Locale.CHINA, EwinApplication.getInstance().getString(R.string.work_report_content_format), DateUtils.formatDate("yyyy-MM-dd", createDate)));
        latestWorkReport.setType(6);
        if (reportDate != null) {
            // The unread count is DateUtils.daysBetween of the report day and the stored analysis
            // date, and is measured from tempDate, not from the 08:00 createDate.
            latestWorkReport.setUnreadCount(DateUtils.daysBetween(tempDate.getTime(), reportDate.getTime()));
        } else {
            latestWorkReport.setUnreadCount(1);
        }
        latestWorkReport.setCreateTime(createDate);

        reminders.add(latestWorkReport);

        // The type 101 entry is added to the list only when at least one unread reply exists.
        Reminder replyReminder = new Reminder();
        replyReminder.setType(101);
        List<Reply> replies = ReplyManager.getInstance().listUnreadReplies();
        if (replies.size() > 0) {
            // The first unread reply supplies the entry time, and the number of unread replies
            // gives both the text and the unread count; a null first entry falls back to the
            // current time.
            Reply latestReply = replies.get(0);
            int replyCount = replies.size();
            replyReminder.setTitle(context.getString(R.string.reply_message));
            replyReminder.setContent(String.format(context.getString(R.string.reply_message_count_format), replyCount));
            replyReminder.setUnreadCount(replyCount);
            replyReminder.setCreateTime(DateUtils.toDate(latestReply != null ? latestReply.getReplyTime() : System.currentTimeMillis()));
            reminders.add(replyReminder);
        }
        // The order comes from Reminder's natural ordering.
        Collections.sort(reminders);
        return reminders;
    }

    /**
     * Uses the same day rule as buildReminderList: two days back before 08:00, one day back
     * otherwise, counted in days against the report's analysis date. A missing report counts as 1.
     */
    private int calculateWorkReportUnread(WorkReport workReport) {
        Date reportDate;
        Date createDate;
        if (workReport != null) {
            reportDate = DateUtils.parseDate(workReport.getAnalysisDate(), "yyyy-MM-dd");
            Date currentDate = new Date();
            Date lastWorkDate;
            int createHour = Integer.parseInt(DateUtils.formatHour(currentDate));
            if (createHour < 8) {
                lastWorkDate = DateUtils.addDays(-2, currentDate);
            } else {
                lastWorkDate = DateUtils.addDays(-1, currentDate);
            }
            createDate = lastWorkDate;
            return DateUtils.daysBetween(createDate.getTime(), reportDate.getTime());
        } else {
            return 1;
        }
    }

    private int countUnreadWorkReport() {
        WorkReport latestWorkReport = WorkReportManager.getInstance().getLatestWorkReport();
        return calculateWorkReportUnread(latestWorkReport);
    }

    /**
     * For most types the result is the current counter minus the last-seen counter, floored at 0,
     * so 5 and 3 give 2 while 3 and 5 give 0. Type 9 recounts the offline records, type 10 reads
     * stored unread rows, and any other type gives 0.
     */
    public int countUnreadOfType(int type) {
        switch (type) {
            case 1:
                return Math.max(ReminderCounts.getMissionExpCount() - ReminderCounts.getMissionExpLastCount(), 0);
            case 3:
                return Math.max(ReminderCounts.getMissionCancelCount() - ReminderCounts.getMissionCancelLastCount(), 0);
            case 2:
                return Math.max(ReminderCounts.getMissionChangeCount() - ReminderCounts.getMissionChangeLastCount(), 0);
            case 8:
                return Math.max(ReminderCounts.getAppVersionNoticeCount() - ReminderCounts.getAppVersionNoticeLastCount(), 0);
            case 4:
                return Math.max(ReminderCounts.getInspectionNoBodyCount() - ReminderCounts.getInspectionNoBodyLastCount(), 0);
            case 5:
                return Math.max(ReminderCounts.getKeepWatchNoBodyCount() - ReminderCounts.getKeepWatchNoBodyLastCount(), 0);
            case 7:
                return Math.max(ReminderCounts.getSystemNoticeCount() - ReminderCounts.getSystemNoticeLastCount(), 0);
            case 11:
                return Math.max(ReminderCounts.getMissionObserverCount() - ReminderCounts.getMissionObserverLastCount(), 0);
            case 12:
                return Math.max(ReminderCounts.getMalfunctionConfirmCount() - ReminderCounts.getMalfunctionConfirmLastCount(), 0);
            case 9:
                return buildOfflineMissionReminder().getOfflineMissionCount();
            case 10:
                return countStoredUnread(10);
            default:
                return 0;
        }
    }

    public int countStoredUnread(int type) {
        return reminderRepository.countUnreadByType(type);
    }

    /**
     * Adds the ReminderCounts total, the work report unread days, 1 if any offline record exists,
     * and the stored unread count of type 10. A total of 4, work report 2, offline 7 and type 10
     * count 3 gives 4 + 2 + 1 + 3 = 10.
     */
    public int countAllUnread() {
        int unreadCount = ReminderCounts.getTotalRemindCount();
        unreadCount += countUnreadWorkReport();

        int offlineCount = buildOfflineMissionReminder().getOfflineMissionCount();
        if (offlineCount > 0) {
            unreadCount += 1;
        }
        unreadCount += countStoredUnread(10);
        return unreadCount;
    }

    public QrcodeRepeatReminder findQrcodeReminder(String qrcode) {
        return reminderRepository.findQrcodeRepeat(qrcode);
    }

    public void saveQrcodeReminder(QrcodeRepeatReminder qrcodeRepeatReminder) {
        // Null input is ignored.
        if (qrcodeRepeatReminder == null) {
            return;
        }
        reminderRepository.insertQrcodeRepeat(qrcodeRepeatReminder);
    }

    public Reminder findLatestReminder(int type) {
        return reminderRepository.getLatestByType(type);
    }

    public void markAllRemindersRead() {
        reminderRepository.markAllRead();
    }

    public Reminder findReminderById(long reminderId) {
        return reminderRepository.getReminderById(reminderId);
    }
}
