/*
 * Stores and reads reminders in the local greenDAO database reached through the application
 * object's DaoSession. Every reminder has a row in the shared reminder table (id, texts, create
 * time, type, read status and more), and most kinds also have a row with the same id in their own
 * detail table. saveWorkReminder and insertQrcodeRepeat write both rows. queryByTypePage reads a
 * page of base rows and then calls a fill helper that copies the matching detail row into a typed
 * subclass. The count, latest, lookup and mark-read methods use the base table only. Most methods
 * turn a missing session or any exception into an empty list, zero, null or a skipped write.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.bean.WorkReminder;
import com.welretor.dao.DaoSession;
import com.welretor.dao.MalfunctionConfirmReminder;
import com.welretor.dao.MissionChangeReminder;
import com.welretor.dao.MissionExpireReminder;
import com.welretor.dao.MissionNoExecuteReminder;
import com.welretor.dao.NewVersionReminder;
import com.welretor.dao.ObserverReminder;
import com.welretor.dao.QrcodeRepeatReminder;
import com.welretor.dao.Reminder;
import com.welretor.util.StringUtils;
import com.welretor.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.database.Database;

/**
 * Holds no fields; every method gets the session again from the application singleton, so any
 * instance works the same as any other.
 */
public class ReminderStore {



    /**
     * Pages reminders of one type, newest first, and turns each row into its typed subclass with
     * the detail fields filled in. offset is the number of rows to skip and limit is the row count,
     * so offset 20 with limit 10 returns rows 21 to 30. On any error it returns the rows built so
     * far.
     */
    public List<Reminder> queryByTypePage(int offset, int limit, int type){
        // Created before the session check so that callers always get a list, never null, even
        // when nothing can be read.
        List<Reminder> reminders = new ArrayList<>();
        // Reused for every row; it only holds the base fields long enough to copy them into the
        // typed subclass.
        Reminder top1 = null;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();

        // With no session there is no database, so the page is simply empty rather than an error.
        if (daoSession == null){
            return reminders;
        }
        Cursor cursor = null;
        try{
            // SQLite reads "LIMIT ?,?" as "LIMIT offset,count", so the order of the bound
            // arguments must stay offset, then limit.
            String sql = "Select * from reminder where type = ? ORDER BY create_time DESC LIMIT ?,?";
            // The same Database is handed to every fill helper, so each detail query runs while
            // this outer cursor is still open on the same connection.
            Database database = daoSession.getDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(type), String.valueOf(offset), String.valueOf(limit)});
            while (cursor.moveToNext()) {
                // Columns are read by position 0 to 7, so the reminder table's column order must
                // match the Reminder constructor's parameter order. A stored create time of 0
                // becomes a null Date, not the 1970 epoch.
                top1 = new Reminder(cursor.getLong(0),cursor.getString(1),cursor.getString(2),
                        (cursor.getLong(3) == 0? null:DateUtils.toDate(cursor.getLong(3))), cursor.getString(4), cursor.getInt(5),cursor.getString(6),cursor.getInt(7));
                // The type is read back from the row rather than taken from the argument. Types
                // 2/3 and 4/5 share one detail table. Type 7 keeps the plain base object. Any type
                // not listed here, such as 6 or 9, is dropped from the page without an error, so
                // the list can be shorter than limit.
                switch (top1.getType()) {
                                case 1: // 巡检任务到期提醒
                                    // The subclass is a new object, so each base field is copied
                                    // across by hand; a field added to Reminder must also be
                                    // copied in every case below or it will be lost for that type.
                                    MissionExpireReminder missionExpireReminder = new MissionExpireReminder();
                                    missionExpireReminder.setId(top1.getId());
                                    missionExpireReminder.setContent(top1.getContent());
                                    missionExpireReminder.setTitle(top1.getTitle());
                                    missionExpireReminder.setType(top1.getType());
                                    missionExpireReminder.setReadStatus(top1.getReadStatus());
                                    missionExpireReminder.setCreateTime(top1.getCreateTime());
                                    missionExpireReminder.setLinkUrl(top1.getLinkUrl());
                                    missionExpireReminder.setRelationId(top1.getRelationId());
                                    // The detail lookup uses the id just copied. If no detail row
                                    // exists, the detail fields keep their defaults and the
                                    // reminder is still added to the page.
                                    fillMissionExpire(missionExpireReminder, database);
                                    reminders.add(missionExpireReminder);
                                    break;
                                case 2: // 巡检任务撤销/变更提醒
                                case 3:
                                    // The same subclass serves both types; setType keeps the row's
                                    // own value, so callers can still tell 2 from 3.
                                    MissionChangeReminder missionChangeReminders = new MissionChangeReminder();
                                    missionChangeReminders.setId(top1.getId());
                                    missionChangeReminders.setContent(top1.getContent());
                                    missionChangeReminders.setTitle(top1.getTitle());
                                    missionChangeReminders.setType(top1.getType());
                                    missionChangeReminders.setReadStatus(top1.getReadStatus());
                                    missionChangeReminders.setCreateTime(top1.getCreateTime());
                                    missionChangeReminders.setLinkUrl(top1.getLinkUrl());
                                    missionChangeReminders.setRelationId(top1.getRelationId());
                                    fillMissionChange(missionChangeReminders, database);
                                    reminders.add(missionChangeReminders);
                                    break;
                                case 4: // 任务未执行提醒
                                case 5:
                                    MissionNoExecuteReminder missionNoExecuteReminder = new MissionNoExecuteReminder();
                                    missionNoExecuteReminder.setId(top1.getId());
                                    missionNoExecuteReminder.setContent(top1.getContent());
                                    missionNoExecuteReminder.setTitle(top1.getTitle());
                                    missionNoExecuteReminder.setType(top1.getType());
                                    missionNoExecuteReminder.setReadStatus(top1.getReadStatus());
                                    missionNoExecuteReminder.setCreateTime(top1.getCreateTime());
                                    missionNoExecuteReminder.setLinkUrl(top1.getLinkUrl());
                                    missionNoExecuteReminder.setRelationId(top1.getRelationId());
                                    fillMissionNoExecute(missionNoExecuteReminder, database);
                                    reminders.add(missionNoExecuteReminder);
                                    break;
                                case 7: // 系统公告提醒
                                    // Type 7 has no detail table, so the base object read from the
                                    // row is added as it is.
                                    reminders.add(top1);
                                    break;
                                case 8: // 新版本上线
                                    NewVersionReminder newVersionReminder = new NewVersionReminder();
                                    newVersionReminder.setId(top1.getId());
                                    newVersionReminder.setContent(top1.getContent());
                                    newVersionReminder.setTitle(top1.getTitle());
                                    newVersionReminder.setType(top1.getType());
                                    newVersionReminder.setReadStatus(top1.getReadStatus());
                                    newVersionReminder.setCreateTime(top1.getCreateTime());
                                    newVersionReminder.setLinkUrl(top1.getLinkUrl());
                                    newVersionReminder.setRelationId(top1.getRelationId());

                                    // Placed after every base setter because the lookup reads
                                    // getId(), which must already be set.
                                    fillNewVersion(newVersionReminder, database);
                                    reminders.add(newVersionReminder);
                                    break;
                                case 10: // 条码重复扫描
                                    QrcodeRepeatReminder qrcodeRepeatReminder = new QrcodeRepeatReminder();
                                    qrcodeRepeatReminder.setId(top1.getId());
                                    qrcodeRepeatReminder.setContent(top1.getContent());
                                    qrcodeRepeatReminder.setTitle(top1.getTitle());
                                    qrcodeRepeatReminder.setType(top1.getType());
                                    qrcodeRepeatReminder.setReadStatus(top1.getReadStatus());
                                    qrcodeRepeatReminder.setCreateTime(top1.getCreateTime());
                                    qrcodeRepeatReminder.setLinkUrl(top1.getLinkUrl());
                                    qrcodeRepeatReminder.setRelationId(top1.getRelationId());
                                    fillQrcodeRepeat(qrcodeRepeatReminder, database);
                                    reminders.add(qrcodeRepeatReminder);
                                    break;
                                case 11: // 观察者提醒
                                    ObserverReminder observerReminder = new ObserverReminder();
                                    observerReminder.setId(top1.getId());
                                    observerReminder.setContent(top1.getContent());
                                    observerReminder.setTitle(top1.getTitle());
                                    observerReminder.setType(top1.getType());
                                    observerReminder.setReadStatus(top1.getReadStatus());
                                    observerReminder.setCreateTime(top1.getCreateTime());
                                    observerReminder.setLinkUrl(top1.getLinkUrl());
                                    observerReminder.setRelationId(top1.getRelationId());
                                    fillObserver(observerReminder, database);
                                    reminders.add(observerReminder);
                                    break;
                                case 12: // 故障确认提醒
                                    MalfunctionConfirmReminder malfunctionConfirmReminder = new MalfunctionConfirmReminder();
                                    malfunctionConfirmReminder.setId(top1.getId());
                                    // setType comes before the text setters here, unlike the other
                                    // cases; the setters are independent, so the order makes no
                                    // difference.
                                    malfunctionConfirmReminder.setType(top1.getType());
                                    malfunctionConfirmReminder.setContent(top1.getContent());
                                    malfunctionConfirmReminder.setTitle(top1.getTitle());
                                    malfunctionConfirmReminder.setReadStatus(top1.getReadStatus());
                                    malfunctionConfirmReminder.setCreateTime(top1.getCreateTime());
                                    malfunctionConfirmReminder.setLinkUrl(top1.getLinkUrl());
                                    malfunctionConfirmReminder.setRelationId(top1.getRelationId());
                                    fillMalfunctionConfirm(malfunctionConfirmReminder, database);
                                    reminders.add(malfunctionConfirmReminder);
                                    break;
                            }
            }
        }catch (Exception e1){
            e1.printStackTrace();
        }finally {
            // Closing in finally releases the cursor even when building a row throws partway
            // through the page.
            if(cursor != null && !cursor.isClosed()) cursor.close();
        }
        return reminders;
    }

    /**
     * Looks up the detail row whose id equals the reminder's id; column 0 is that shared id, so
     * copying starts at column 1. If several rows matched, the last one read would win; if none
     * match, the fields keep their previous values. Start and end times of 0 become null. An error
     * is printed, and the fields set before it are kept.
     */
    private void fillMissionNoExecute(MissionNoExecuteReminder missionNoExecuteReminder, Database database){
        Cursor cursor = null;
        try{
            cursor = database.rawQuery("select * from MISSION_NO_EXECUTE_REMINDER where id = ?",new String[]{String.valueOf(missionNoExecuteReminder.getId())});
            while (cursor.moveToNext()){
                missionNoExecuteReminder.setMissionType(cursor.getInt(1));
                missionNoExecuteReminder.setMissionSequence(cursor.getString(2));
                missionNoExecuteReminder.setMissionStartTime(cursor.getLong(3) == 0L? null : DateUtils.toDate(cursor.getLong(3)));
                missionNoExecuteReminder.setMissionEndTime(cursor.getLong(4) == 0L? null : DateUtils.toDate(cursor.getLong(4)));
                missionNoExecuteReminder.setPatrolLineName(cursor.getString(5));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)  cursor.close();
        }
    }

    /**
     * Works like the other fill helpers on the mission-change table, copying change type, mission
     * type, title and sequence from columns 1 to 4. No date column is read, so no 0-to-null
     * conversion is needed here.
     */
    private void fillMissionChange(MissionChangeReminder missionChangeReminder, Database database){
        Cursor cursor = null;
        try{
            cursor = database.rawQuery("select * from MISSION_CHANGE_REMINDER where id = ?",new String[]{String.valueOf(missionChangeReminder.getId())});
            while (cursor.moveToNext()){
                missionChangeReminder.setChangeType(cursor.getInt(1));
                missionChangeReminder.setMissionType(cursor.getInt(2));
                missionChangeReminder.setMissionTitle(cursor.getString(3));
                missionChangeReminder.setMissionSequence(cursor.getString(4));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Copies mission type, sequence, title and expiry date from columns 1 to 4 of the matching
     * expiry row; an expiry of 0 becomes null, so callers must handle a null date.
     */
    private void fillMissionExpire(MissionExpireReminder missionExpireReminder, Database database){
        Cursor cursor = null;
        try{
            cursor = database.rawQuery("select * from MISSION_EXPIRE_REMINDER where id = ?",new String[]{String.valueOf(missionExpireReminder.getId())});
            while (cursor.moveToNext()){
                missionExpireReminder.setMissionType(cursor.getInt(1));
                missionExpireReminder.setMissionSequence(cursor.getString(2));
                missionExpireReminder.setMissionTitle(cursor.getString(3));
                missionExpireReminder.setExpDate(cursor.getLong(4) == 0L? null : DateUtils.toDate(cursor.getLong(4)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Copies version code, name, description and publish date from the matching row. A publish
     * date of 0 becomes null, while a missing row leaves the version code at its existing value.
     */
    private void fillNewVersion(NewVersionReminder newVersionReminder, Database database){
        Cursor cursor = null;
        try{
            cursor = database.rawQuery("select * from NEW_VERSION_REMINDER where id = ?",new String[]{String.valueOf(newVersionReminder.getId())});
            while (cursor.moveToNext()){
                newVersionReminder.setVersionCode(cursor.getInt(1));
                newVersionReminder.setVersionName(cursor.getString(2));
                newVersionReminder.setVersionDescription(cursor.getString(3));
                newVersionReminder.setPublishDate(cursor.getLong(4) == 0L? null : DateUtils.toDate(cursor.getLong(4)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) cursor.close();
        }
    }
    /**
     * Copies the scanned code, location id and equipment count from columns 1 to 3 of the row that
     * shares this reminder's id. This is a lookup by id; findQrcodeRepeat below looks up the same
     * table by code instead.
     */
    private void fillQrcodeRepeat(QrcodeRepeatReminder qrcodeRepeatReminder, Database database){
        Cursor cursor = null;
        try{
            cursor = database.rawQuery("select * from QRCODE_REPEAT_REMINDER where id = ?",new String[]{String.valueOf(qrcodeRepeatReminder.getId())});
            while (cursor.moveToNext()){
                qrcodeRepeatReminder.setQrcode(cursor.getString(1));
                qrcodeRepeatReminder.setLocationId(cursor.getLong(2));
                qrcodeRepeatReminder.setEquipmentCount(cursor.getInt(3));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Copies relation type, operation type, observer id and creator id from columns 1 to 4. Both
     * ids are read with getLong, so a NULL column arrives as 0, not as null.
     */
    private void fillObserver(ObserverReminder observerReminder, Database database){
        Cursor cursor = null;
        try{
            cursor = database.rawQuery("select * from OBSERVER_REMINDER where id = ?",new String[]{String.valueOf(observerReminder.getId())});
            while (cursor.moveToNext()){
                observerReminder.setRelationType(cursor.getInt(1));
                observerReminder.setOperationType(cursor.getInt(2));
                observerReminder.setObserverId(cursor.getLong(3));
                observerReminder.setCreatorId(cursor.getLong(4));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)cursor.close();
        }
    }
    /**
     * Copies trouble id, operation type, observer id and mission sequence from columns 1 to 4 of
     * the matching malfunction-confirm row. SQLite matches the table name regardless of case, so
     * the mixed-case name finds the same table as an upper-case one.
     */
    private void fillMalfunctionConfirm(MalfunctionConfirmReminder malfunctionConfirmReminder, Database database){
        Cursor cursor = null;
        try{
            cursor = database.rawQuery("select * from Malfunction_Confirm_Reminder where id = ?",new String[]{String.valueOf(malfunctionConfirmReminder.getId())});
            while (cursor.moveToNext()){
                malfunctionConfirmReminder.setTroubleId(cursor.getLong(1));
                malfunctionConfirmReminder.setOperationType(cursor.getInt(2));
                malfunctionConfirmReminder.setObserverId(cursor.getLong(3));
                malfunctionConfirmReminder.setMissionSequence(cursor.getString(4));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)cursor.close();
        }
    }


    /**
     * 将工单消息分类保存到不同实体类型对应的reminder表
     */
    public void saveWorkReminder(WorkReminder workReminder){
        // Gathers every base part so that the reminder table gets one batch insert at the end.
        // Each detail table is written first, each in its own call, so the whole save is not one
        // transaction. A failure after a detail insert can leave a detail row with no base row.
        // workReminder itself must not be null.
        List<Reminder> reminders = new ArrayList<>();
        // 1.巡检到期提醒处理
        if(workReminder.getRemindMissionExp() != null){
            reminders.add(workReminder.getRemindMissionExp());
            insertMissionExpires(Arrays.asList(workReminder.getRemindMissionExp()));
        }

        List<MissionChangeReminder> missionChangeReminders = new ArrayList<>();

        // 2.巡检取消提醒处理
        if(workReminder.getRemindMissionCancel() != null){
            // Cancel and change parts share the mission-change detail table. When both are
            // present, they go in one batch, so one replace transaction covers both.
            missionChangeReminders.add(workReminder.getRemindMissionCancel());
        }
        // 3.巡检变更处理
        if(workReminder.getRemindMissionChange() != null){
            missionChangeReminders.add(workReminder.getRemindMissionChange());
        }
        if(missionChangeReminders.size() > 0){
            reminders.addAll(missionChangeReminders);
            insertMissionChanges(missionChangeReminders);
        }
        // 4.巡检未记录
        List<MissionNoExecuteReminder> missionNoExecuteReminders = new ArrayList<>();
        // Both "not executed" parts share one detail table and are batched together, as with the
        // change parts above.
        if(workReminder.getRemindInspectionNoBody() != null) {
            missionNoExecuteReminders.add(workReminder.getRemindInspectionNoBody());
        }
        // 5.值守未记录
        if(workReminder.getRemindKeepWatchNoBody() != null) {
            missionNoExecuteReminders.add(workReminder.getRemindKeepWatchNoBody());
        }
        if(missionNoExecuteReminders.size() > 0){
            reminders.addAll(missionNoExecuteReminders);
            insertMissionNoExecutes(missionNoExecuteReminders);
        }

        // 6.版本更新
        if(workReminder.getRemindAppVersionNotice() != null){
            reminders.add(workReminder.getRemindAppVersionNotice());
            insertNewVersions(Arrays.asList(workReminder.getRemindAppVersionNotice()));
        }
        // 7. 系统公告
        if(workReminder.getRemindSystemNotice() != null) {
            // System notices are added to the base list only. No detail table is written for them,
            // so queryByTypePage can only return them as plain Reminder objects.
            reminders.addAll(Arrays.asList(workReminder.getRemindSystemNotice()));
        }
        // 8.观察者提醒
        if(workReminder.getRemindObserver() != null) {
            reminders.addAll(Arrays.asList(workReminder.getRemindObserver()));
            // The same observer values go to both the base list and the observer detail table, so
            // every observer row has its base row once insertReminders runs.
            insertObservers(Arrays.asList(workReminder.getRemindObserver()));
        }

        //9.故障确认提醒
        if(workReminder.getRemindMalfunctionConfirm() != null){
            reminders.add(workReminder.getRemindMalfunctionConfirm());
            insertMalfunctionConfirms(Arrays.asList(workReminder.getRemindMalfunctionConfirm()));
        }

        // 所有实体插入reminder表
        if(reminders.size() > 0){
            // Skipped when the payload held no parts, so an empty WorkReminder writes nothing at
            // all.
            insertReminders(reminders);
        }
    }


    /**
     * A List<? extends Reminder> cannot be passed where the reminder DAO expects Reminder
     * elements, so the items are copied into a List<Reminder> first. Subclass objects are stored
     * through the base DAO, so only base columns are written. Because this is insert-or-replace,
     * saving a reminder whose id already exists overwrites that row instead of adding a duplicate.
     */
    public void insertReminders(List<? extends Reminder> reminders){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Reminder> reminders1 = new ArrayList<>();
        for (Reminder reminder : reminders){
            reminders1.add(reminder);
        }
        if (daoSession != null) {
            daoSession.getReminderDao().insertOrReplaceInTx(reminders1);
        }
    }


    /**
     * Writes the detail rows only. Without a matching base row from insertReminders,
     * queryByTypePage will never reach them, because paging starts from the reminder table. A null
     * session skips the write silently.
     */
    public void insertMissionExpires(List<MissionExpireReminder> missionExpireReminders){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getMissionExpireReminderDao().insertOrReplaceInTx(missionExpireReminders);
        }
    }

    /**
     * Detail-only write in one replace transaction; a row whose id already exists is overwritten.
     */
    public void insertMissionChanges(List<MissionChangeReminder> missionChangeReminders){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getMissionChangeReminderDao().insertOrReplaceInTx(missionChangeReminders);
        }
    }

    /**
     * Detail-only write; the caller is responsible for the matching base rows.
     */
    public void insertMissionNoExecutes(List<MissionNoExecuteReminder> missionNoExecuteReminders){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getMissionNoExecuteReminderDao().insertOrReplaceInTx(missionNoExecuteReminders);
        }
    }

    /**
     * Detail-only write for observer rows; saveWorkReminder pairs it with the base insert.
     */
    public void insertObservers(List<ObserverReminder> observerReminders){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getObserverReminderDao().insertOrReplaceInTx(observerReminders);
        }
    }

    /**
     * Detail-only write for malfunction-confirm rows, replacing any row with the same id.
     */
    public void insertMalfunctionConfirms(List<MalfunctionConfirmReminder> malfunctionConfirmReminders){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getMalfunctionConfirmReminderDao().insertOrReplaceInTx(malfunctionConfirmReminders);
        }
    }


    /**
     * Detail-only write for version rows, replacing any row with the same id.
     */
    public void insertNewVersions(List<NewVersionReminder> newVersionReminders){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getNewVersionReminderDao().insertOrReplaceInTx(newVersionReminders);
        }
    }
    /**
     * Unlike the list methods, this writes the same object into both the base and the detail
     * table, base first. The two calls are separate, so an error between them can leave a base row
     * with no detail row.
     */
    public void insertQrcodeRepeat(QrcodeRepeatReminder qrcodeRepeatReminder){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            daoSession.getReminderDao().insertOrReplace(qrcodeRepeatReminder);
            daoSession.getQrcodeRepeatReminderDao().insertOrReplace(qrcodeRepeatReminder);
        }
    }

    // read_status: 1 = 未读, 0 = 已读
    public int countUnread(){
        // No null-session check here: a missing session throws inside the try, which is caught, so
        // the method returns 0.
        int result = 0;
        String sql = "Select count(*) from reminder where read_status=?";
        Cursor cursor = null;
        try{
            Database database = EwinApplication.getInstance().getDaoSession().getDatabase();
            // A count query always yields exactly one row, so the loop runs once and result
            // becomes that count.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(1)});
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result;
    }
    /**
     * Same as countUnread but also filtered by type; a type with no rows gives 0, not an error.
     */
    public int countUnreadByType(int type){
        int result = 0;
        String sql = "Select count(*) from reminder where read_status=? and type = ?";
        Cursor cursor = null;
        try{
            Database database = EwinApplication.getInstance().getDaoSession().getDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(1),String.valueOf(type)});
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 获取某类型最近一条消息
     */
    public Reminder getLatestByType(int type){
        // Stays null when there is no session, no match or an error, so callers must check for
        // null.
        Reminder top1 = null;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession == null){
            return top1;
        }
        Cursor cursor = null;
        try{
            // SQLite fills the bare columns of a max() query from the row that holds the maximum
            // create_time, so * yields that newest row; on a tie, one of the tied rows is used.
            // The extra max column at the end is not read. The id > 0 condition leaves out rows
            // with an id of 0 or below.
            String sql = "Select *,max(create_time) from reminder where id > 0 and type = ?";
            Database database = daoSession.getDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(type)});
            while (cursor.moveToNext()) {
                // An aggregate over zero matching rows still returns one row with every column
                // NULL. This check on column 0 skips such a row so that it does not become a
                // Reminder.
                if(StringUtils.isEmpty(cursor.getString(0))){
                   continue;
                }
                // Only plain Reminder objects are built here; no fill helper runs, so detail
                // fields are never loaded.
                top1 = new Reminder(cursor.getLong(0),cursor.getString(1),cursor.getString(2),
                        (cursor.getLong(3) == 0? null:DateUtils.toDate(cursor.getLong(3))), cursor.getString(4), cursor.getInt(5),cursor.getString(6),cursor.getInt(7));

            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed())
            cursor.close();
        }
        return top1;
    }

    public List<Reminder> listLatestPerType(){
        // Returns one base row per distinct type, newest of those first, without detail fields.
        List<Reminder> reminders = new ArrayList<>();
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession == null){
            return reminders;
        }
        Cursor cursor = null;
        try{
            // There is no aggregate in the select, so the row kept for each type is chosen by
            // SQLite. The final order comes from the create_time of the rows that are kept.
            String sql = "select * from reminder group by type order by create_time desc;";
            Database database = daoSession.getDatabase();
            cursor = database.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                // Skips rows whose first column reads as empty, the same guard used in
                // getLatestByType.
                if(StringUtils.isEmpty(cursor.getString(0))){
                    continue;
                }
                reminders.add(new Reminder(cursor.getLong(0),cursor.getString(1),cursor.getString(2),
                        (cursor.getLong(3) == 0? null:DateUtils.toDate(cursor.getLong(3))), cursor.getString(4), cursor.getInt(5),cursor.getString(6),cursor.getInt(7)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()) cursor.close();
        }
        return reminders;
    }

    public  QrcodeRepeatReminder findQrcodeRepeat(String qrcode){
        // Stays null when no detail row carries this code or when there is no session.
        QrcodeRepeatReminder qrcodeRepeatReminder = null;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession == null){
            return qrcodeRepeatReminder;
        }
        Cursor cursor = null;
        try{
            String sql = "Select * from QRCODE_REPEAT_REMINDER where QRCODE=?";
            Database database = daoSession.getDatabase();
            cursor = database.rawQuery(sql, new String[]{qrcode});
            while (cursor.moveToNext()) {
                // The constructor arguments follow the detail table's column order: id, code,
                // location id, count. Only detail fields are loaded, and base fields such as title
                // stay unset. If several rows share the code, the last one read is returned.
                qrcodeRepeatReminder = new QrcodeRepeatReminder(cursor.getLong(0),cursor.getString(1),cursor.getLong(2),cursor.getInt(3));

            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return qrcodeRepeatReminder;
    }

    /**
     * Flips every unread row (1) to read (0), following the read_status convention above, so
     * countUnread returns 0 right after.
     */
    public void markAllRead(){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession == null){
            return;
        }
        try{
            String sql = "update REMINDER set read_status=? where read_status=?";
            Database database = daoSession.getDatabase();
            // Only the base table is updated; detail tables have no read flag in this code. Errors
            // are printed and leave the rows as they were.
            database.execSQL(sql, new String[]{String.valueOf(0),String.valueOf(1)});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads by primary key through the reminder DAO, so the result is a base Reminder without
     * detail fields, or null when no row has that id.
     */
    public Reminder getReminderById(long id){
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        Reminder _reminder = null;
        if (daoSession != null) {
            return daoSession.getReminderDao().load(id);
        }

        // Reached only when there is no session; _reminder is never assigned, so this returns
        // null.
        return _reminder;
    }
}
