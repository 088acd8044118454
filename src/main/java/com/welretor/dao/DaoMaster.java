/*
 * Defines this app's greenDAO schema and controls how its tables are created, dropped and reached
 * through sessions. The static helpers pass each table operation to the matching DAO's own
 * createTable or dropTable. The constructor registers the DAO classes so AbstractDaoMaster can
 * build their configurations. The nested OpenHelper connects table creation to Android's open
 * lifecycle for SCHEMA_VERSION, and DevOpenHelper answers a version rise by dropping and
 * recreating the listed tables. newDevSession chains the steps: it opens a writable database
 * through DevOpenHelper, wraps it in a DaoMaster, and returns a session built from the registered
 * configurations.
 */
package com.welretor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 407): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The version the open helper stores in the database file and compares on each open. Raising
     * it sends existing installs through onUpgrade, which with DevOpenHelper wipes the stored rows
     * of the listed tables. The OpenHelper constructors and the DaoMaster constructor all pass
     * this same value, so the helper and the master agree on one version.
     */
    public static final int SCHEMA_VERSION = 407;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO issues its own CREATE TABLE. With ifNotExists true, tables already present are
        // skipped; with false, an existing table makes that call throw and the calls after it
        // never run. Tables are made one after another in this order and no transaction is opened
        // here. When this is reached through onCreate, the Android open helper's own transaction
        // rolls back a partial run.
        UserDao.createTable(db, ifNotExists);
        EquipmentDao.createTable(db, ifNotExists);
        QrcodeDao.createTable(db, ifNotExists);
        EquipmentSiteRelationDao.createTable(db, ifNotExists);
        QrcodeLocationRelateDao.createTable(db, ifNotExists);
        MeterPropertyDao.createTable(db, ifNotExists);
        DictMaintenanceTypeDao.createTable(db, ifNotExists);
        BuildingDao.createTable(db, ifNotExists);
        ApartmentDao.createTable(db, ifNotExists);
        FloorDao.createTable(db, ifNotExists);
        LocationDao.createTable(db, ifNotExists);
        MissionLocationDao.createTable(db, ifNotExists);
        PictureDao.createTable(db, ifNotExists);
        MaintenanceRecordDao.createTable(db, ifNotExists);
        MaintenanceRecordDetailDao.createTable(db, ifNotExists);
        OrganizationDao.createTable(db, ifNotExists);
        LastMaintenanceDao.createTable(db, ifNotExists);
        KeepWatchMissionDao.createTable(db, ifNotExists);
        PatrolLineDao.createTable(db, ifNotExists);
        PatrolLineLocationDao.createTable(db, ifNotExists);
        PatrolLoopDao.createTable(db, ifNotExists);
        KeepWatchRecordDao.createTable(db, ifNotExists);
        AttendanceDao.createTable(db, ifNotExists);
        MeterRecordDao.createTable(db, ifNotExists);
        MeterMonthRecordDao.createTable(db, ifNotExists);
        NoticeDao.createTable(db, ifNotExists);
        WorkTaskDao.createTable(db, ifNotExists);
        ReplyDao.createTable(db, ifNotExists);
        AttachmentDao.createTable(db, ifNotExists);
        EquipmentSystemTypeDao.createTable(db, ifNotExists);
        EquipmentSubSystemTypeDao.createTable(db, ifNotExists);
        EquipmentTypeDao.createTable(db, ifNotExists);
        EquipmentFieldDao.createTable(db, ifNotExists);
        EquipmentFieldTypeDao.createTable(db, ifNotExists);
        EquipmentFieldOptionsDao.createTable(db, ifNotExists);
        EquipmentFieldRecordDao.createTable(db, ifNotExists);
        EquipmentPropertyDao.createTable(db, ifNotExists);
        EquipmentPropertyValueDao.createTable(db, ifNotExists);
        DepartmentDao.createTable(db, ifNotExists);
        DepartmentRelDao.createTable(db, ifNotExists);
        RepositoryDao.createTable(db, ifNotExists);
        MaintenanceMissionDao.createTable(db, ifNotExists);
        MaintenanceMissionEquipmentDao.createTable(db, ifNotExists);
        InspectionMissionDao.createTable(db, ifNotExists);
        InspectionLineDao.createTable(db, ifNotExists);
        InspectionEquipmentDao.createTable(db, ifNotExists);
        InspectionLocationDao.createTable(db, ifNotExists);
        InspectionLoopDao.createTable(db, ifNotExists);
        InspectionRecordDao.createTable(db, ifNotExists);
        CirculationInfoDao.createTable(db, ifNotExists);
        TroubleRelDao.createTable(db, ifNotExists);
        TrafficStatusDao.createTable(db, ifNotExists);
        TrafficDetailDao.createTable(db, ifNotExists);
        MeterInfoDao.createTable(db, ifNotExists);
        MaterialStockDao.createTable(db, ifNotExists);
        MaterialInfoDao.createTable(db, ifNotExists);
        MaterialApplyDao.createTable(db, ifNotExists);
        MaterialApplyDetailDao.createTable(db, ifNotExists);
        MaterialReceipientDao.createTable(db, ifNotExists);
        MaterialReceipientDetailDao.createTable(db, ifNotExists);
        MaterialReturnDao.createTable(db, ifNotExists);
        MaterialReturnDetailDao.createTable(db, ifNotExists);
        TroubleContactDao.createTable(db, ifNotExists);
        EwinMenuDao.createTable(db, ifNotExists);
        EquipmentTemplateDao.createTable(db, ifNotExists);
        EquipmentTemplateDetailDao.createTable(db, ifNotExists);
        BindEquipmentDao.createTable(db, ifNotExists);
        CheckRecordDao.createTable(db, ifNotExists);
        CheckRecordDetailDao.createTable(db, ifNotExists);
        ObserverDao.createTable(db, ifNotExists);
        EquipmentUsageDao.createTable(db, ifNotExists);
        EquipmentUsableRangeDao.createTable(db, ifNotExists);
        SystemWarnDao.createTable(db, ifNotExists);
        ReminderDao.createTable(db, ifNotExists);
        MissionExpireReminderDao.createTable(db, ifNotExists);
        MissionChangeReminderDao.createTable(db, ifNotExists);
        MissionNoExecuteReminderDao.createTable(db, ifNotExists);
        NewVersionReminderDao.createTable(db, ifNotExists);
        QrcodeRepeatReminderDao.createTable(db, ifNotExists);
        ObserverReminderDao.createTable(db, ifNotExists);
        MalfunctionConfirmReminderDao.createTable(db, ifNotExists);
        MalfunctionReportDao.createTable(db, ifNotExists);
        MalfunctionMissionDao.createTable(db, ifNotExists);
        MalfunctionRecordDao.createTable(db, ifNotExists);
        UserBuildingRelDao.createTable(db, ifNotExists);
        OrganizationDepartmentRelDao.createTable(db, ifNotExists);
        DepartmentPermissionsDao.createTable(db, ifNotExists);
        MaterialCirculationInfoDao.createTable(db, ifNotExists);
        WorkReportDao.createTable(db, ifNotExists);
        WorkReportDetailDao.createTable(db, ifNotExists);
        MissionExecutorDao.createTable(db, ifNotExists);
        MaintenanceMaterialRelationDao.createTable(db, ifNotExists);
        AttendanceClazzDao.createTable(db, ifNotExists);
        MalfunctionConfirmRelationsDao.createTable(db, ifNotExists);
        EquipmentFaqDao.createTable(db, ifNotExists);
        OrganizationEquipmentFaqDao.createTable(db, ifNotExists);
        MalfunctionFaqRelationDao.createTable(db, ifNotExists);
        RuleDao.createTable(db, ifNotExists);
        SymbolDao.createTable(db, ifNotExists);
        RuleOptionDao.createTable(db, ifNotExists);
        CheckedRuleOptionDao.createTable(db, ifNotExists);
        RuleCycleRelDao.createTable(db, ifNotExists);
        RuleEquipmentRelDao.createTable(db, ifNotExists);
        RuleLocationRelDao.createTable(db, ifNotExists);
        RuleRecordDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Mirrors the create step table by table. With ifExists true, a table that was never
        // created is tolerated, which matters when the stored schema lacked some of these tables.
        // With false, a missing table throws and stops the remaining drops. Tables not named in
        // this list are left in the file untouched.
        UserDao.dropTable(db, ifExists);
        EquipmentDao.dropTable(db, ifExists);
        QrcodeDao.dropTable(db, ifExists);
        EquipmentSiteRelationDao.dropTable(db, ifExists);
        QrcodeLocationRelateDao.dropTable(db, ifExists);
        MeterPropertyDao.dropTable(db, ifExists);
        DictMaintenanceTypeDao.dropTable(db, ifExists);
        BuildingDao.dropTable(db, ifExists);
        ApartmentDao.dropTable(db, ifExists);
        FloorDao.dropTable(db, ifExists);
        LocationDao.dropTable(db, ifExists);
        MissionLocationDao.dropTable(db, ifExists);
        PictureDao.dropTable(db, ifExists);
        MaintenanceRecordDao.dropTable(db, ifExists);
        MaintenanceRecordDetailDao.dropTable(db, ifExists);
        OrganizationDao.dropTable(db, ifExists);
        LastMaintenanceDao.dropTable(db, ifExists);
        KeepWatchMissionDao.dropTable(db, ifExists);
        PatrolLineDao.dropTable(db, ifExists);
        PatrolLineLocationDao.dropTable(db, ifExists);
        PatrolLoopDao.dropTable(db, ifExists);
        KeepWatchRecordDao.dropTable(db, ifExists);
        AttendanceDao.dropTable(db, ifExists);
        MeterRecordDao.dropTable(db, ifExists);
        MeterMonthRecordDao.dropTable(db, ifExists);
        NoticeDao.dropTable(db, ifExists);
        WorkTaskDao.dropTable(db, ifExists);
        ReplyDao.dropTable(db, ifExists);
        AttachmentDao.dropTable(db, ifExists);
        EquipmentSystemTypeDao.dropTable(db, ifExists);
        EquipmentSubSystemTypeDao.dropTable(db, ifExists);
        EquipmentTypeDao.dropTable(db, ifExists);
        EquipmentFieldDao.dropTable(db, ifExists);
        EquipmentFieldTypeDao.dropTable(db, ifExists);
        EquipmentFieldOptionsDao.dropTable(db, ifExists);
        EquipmentFieldRecordDao.dropTable(db, ifExists);
        EquipmentPropertyDao.dropTable(db, ifExists);
        EquipmentPropertyValueDao.dropTable(db, ifExists);
        DepartmentDao.dropTable(db, ifExists);
        DepartmentRelDao.dropTable(db, ifExists);
        RepositoryDao.dropTable(db, ifExists);
        MaintenanceMissionDao.dropTable(db, ifExists);
        MaintenanceMissionEquipmentDao.dropTable(db, ifExists);
        InspectionMissionDao.dropTable(db, ifExists);
        InspectionLineDao.dropTable(db, ifExists);
        InspectionEquipmentDao.dropTable(db, ifExists);
        InspectionLocationDao.dropTable(db, ifExists);
        InspectionLoopDao.dropTable(db, ifExists);
        InspectionRecordDao.dropTable(db, ifExists);
        CirculationInfoDao.dropTable(db, ifExists);
        TroubleRelDao.dropTable(db, ifExists);
        TrafficStatusDao.dropTable(db, ifExists);
        TrafficDetailDao.dropTable(db, ifExists);
        MeterInfoDao.dropTable(db, ifExists);
        MaterialStockDao.dropTable(db, ifExists);
        MaterialInfoDao.dropTable(db, ifExists);
        MaterialApplyDao.dropTable(db, ifExists);
        MaterialApplyDetailDao.dropTable(db, ifExists);
        MaterialReceipientDao.dropTable(db, ifExists);
        MaterialReceipientDetailDao.dropTable(db, ifExists);
        MaterialReturnDao.dropTable(db, ifExists);
        MaterialReturnDetailDao.dropTable(db, ifExists);
        TroubleContactDao.dropTable(db, ifExists);
        EwinMenuDao.dropTable(db, ifExists);
        EquipmentTemplateDao.dropTable(db, ifExists);
        EquipmentTemplateDetailDao.dropTable(db, ifExists);
        BindEquipmentDao.dropTable(db, ifExists);
        CheckRecordDao.dropTable(db, ifExists);
        CheckRecordDetailDao.dropTable(db, ifExists);
        ObserverDao.dropTable(db, ifExists);
        EquipmentUsageDao.dropTable(db, ifExists);
        EquipmentUsableRangeDao.dropTable(db, ifExists);
        SystemWarnDao.dropTable(db, ifExists);
        ReminderDao.dropTable(db, ifExists);
        MissionExpireReminderDao.dropTable(db, ifExists);
        MissionChangeReminderDao.dropTable(db, ifExists);
        MissionNoExecuteReminderDao.dropTable(db, ifExists);
        NewVersionReminderDao.dropTable(db, ifExists);
        QrcodeRepeatReminderDao.dropTable(db, ifExists);
        ObserverReminderDao.dropTable(db, ifExists);
        MalfunctionConfirmReminderDao.dropTable(db, ifExists);
        MalfunctionReportDao.dropTable(db, ifExists);
        MalfunctionMissionDao.dropTable(db, ifExists);
        MalfunctionRecordDao.dropTable(db, ifExists);
        UserBuildingRelDao.dropTable(db, ifExists);
        OrganizationDepartmentRelDao.dropTable(db, ifExists);
        DepartmentPermissionsDao.dropTable(db, ifExists);
        MaterialCirculationInfoDao.dropTable(db, ifExists);
        WorkReportDao.dropTable(db, ifExists);
        WorkReportDetailDao.dropTable(db, ifExists);
        MissionExecutorDao.dropTable(db, ifExists);
        MaintenanceMaterialRelationDao.dropTable(db, ifExists);
        AttendanceClazzDao.dropTable(db, ifExists);
        MalfunctionConfirmRelationsDao.dropTable(db, ifExists);
        EquipmentFaqDao.dropTable(db, ifExists);
        OrganizationEquipmentFaqDao.dropTable(db, ifExists);
        MalfunctionFaqRelationDao.dropTable(db, ifExists);
        RuleDao.dropTable(db, ifExists);
        SymbolDao.dropTable(db, ifExists);
        RuleOptionDao.dropTable(db, ifExists);
        CheckedRuleOptionDao.dropTable(db, ifExists);
        RuleCycleRelDao.dropTable(db, ifExists);
        RuleEquipmentRelDao.dropTable(db, ifExists);
        RuleLocationRelDao.dropTable(db, ifExists);
        RuleRecordDao.dropTable(db, ifExists);
    }
    
    /**
     * Fixes the schema version that Android's open logic compares against. Only creation is
     * handled here; upgrade behaviour is left to subclasses such as DevOpenHelper below.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        /**
         * name is the database file name handed to the Android helper; no cursor factory is
         * supplied, so the default one is used.
         */
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        /**
         * Same as above but with a caller-supplied cursor factory, still opened at SCHEMA_VERSION.
         */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Runs on the first open of a file that has no stored version yet. It passes ifNotExists
         * false because a fresh database should hold none of these tables, so an unexpected
         * existing table surfaces as an error instead of being kept silently.
         */
        @Override
        public void onCreate(Database db) {
            // Logged under the library's tag so schema events from both helpers can be filtered
            // together.
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        /**
         * Delegates to OpenHelper, so this helper also opens at SCHEMA_VERSION and inherits its
         * onCreate.
         */
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        /**
         * Cursor-factory variant, passed straight through to OpenHelper.
         */
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Called when the stored version is lower than the requested one, for example stored 406
         * opened as 407. Every listed table is dropped with ifExists true and onCreate rebuilds
         * them empty, so their rows are lost whatever the two version numbers are. Dropping must
         * come before onCreate, because onCreate uses ifNotExists false and would throw on any
         * table still present.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Both version numbers go into the log so a wiped database can be traced to the jump
            // that caused it.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Wraps a raw Android SQLiteDatabase in greenDAO's StandardDatabase, so both constructors
     * share the registration below.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    /**
     * The Database is kept by the superclass along with the version; newSession later reads it
     * through the inherited db field.
     */
    public DaoMaster(Database db) {
        // Must run before any registerDaoClass call, since registration fills the config map that
        // the superclass sets up here.
        super(db, SCHEMA_VERSION);
        // Each registered class gets a configuration in daoConfigMap, which sessions use to build
        // their DAOs. A new entity has to appear in three places: here, in createAllTables and in
        // dropAllTables. If the create step is missing, a fresh install lacks the table. If the
        // drop step is missing, the old table survives a DevOpenHelper upgrade, and onCreate then
        // fails on it. If this registration is missing, sessions cannot supply that DAO.
        registerDaoClass(UserDao.class);
        registerDaoClass(EquipmentDao.class);
        registerDaoClass(QrcodeDao.class);
        registerDaoClass(EquipmentSiteRelationDao.class);
        registerDaoClass(QrcodeLocationRelateDao.class);
        registerDaoClass(MeterPropertyDao.class);
        registerDaoClass(DictMaintenanceTypeDao.class);
        registerDaoClass(BuildingDao.class);
        registerDaoClass(ApartmentDao.class);
        registerDaoClass(FloorDao.class);
        registerDaoClass(LocationDao.class);
        registerDaoClass(MissionLocationDao.class);
        registerDaoClass(PictureDao.class);
        registerDaoClass(MaintenanceRecordDao.class);
        registerDaoClass(MaintenanceRecordDetailDao.class);
        registerDaoClass(OrganizationDao.class);
        registerDaoClass(LastMaintenanceDao.class);
        registerDaoClass(KeepWatchMissionDao.class);
        registerDaoClass(PatrolLineDao.class);
        registerDaoClass(PatrolLineLocationDao.class);
        registerDaoClass(PatrolLoopDao.class);
        registerDaoClass(KeepWatchRecordDao.class);
        registerDaoClass(AttendanceDao.class);
        registerDaoClass(MeterRecordDao.class);
        registerDaoClass(MeterMonthRecordDao.class);
        registerDaoClass(NoticeDao.class);
        registerDaoClass(WorkTaskDao.class);
        registerDaoClass(ReplyDao.class);
        registerDaoClass(AttachmentDao.class);
        registerDaoClass(EquipmentSystemTypeDao.class);
        registerDaoClass(EquipmentSubSystemTypeDao.class);
        registerDaoClass(EquipmentTypeDao.class);
        registerDaoClass(EquipmentFieldDao.class);
        registerDaoClass(EquipmentFieldTypeDao.class);
        registerDaoClass(EquipmentFieldOptionsDao.class);
        registerDaoClass(EquipmentFieldRecordDao.class);
        registerDaoClass(EquipmentPropertyDao.class);
        registerDaoClass(EquipmentPropertyValueDao.class);
        registerDaoClass(DepartmentDao.class);
        registerDaoClass(DepartmentRelDao.class);
        registerDaoClass(RepositoryDao.class);
        registerDaoClass(MaintenanceMissionDao.class);
        registerDaoClass(MaintenanceMissionEquipmentDao.class);
        registerDaoClass(InspectionMissionDao.class);
        registerDaoClass(InspectionLineDao.class);
        registerDaoClass(InspectionEquipmentDao.class);
        registerDaoClass(InspectionLocationDao.class);
        registerDaoClass(InspectionLoopDao.class);
        registerDaoClass(InspectionRecordDao.class);
        registerDaoClass(CirculationInfoDao.class);
        registerDaoClass(TroubleRelDao.class);
        registerDaoClass(TrafficStatusDao.class);
        registerDaoClass(TrafficDetailDao.class);
        registerDaoClass(MeterInfoDao.class);
        registerDaoClass(MaterialStockDao.class);
        registerDaoClass(MaterialInfoDao.class);
        registerDaoClass(MaterialApplyDao.class);
        registerDaoClass(MaterialApplyDetailDao.class);
        registerDaoClass(MaterialReceipientDao.class);
        registerDaoClass(MaterialReceipientDetailDao.class);
        registerDaoClass(MaterialReturnDao.class);
        registerDaoClass(MaterialReturnDetailDao.class);
        registerDaoClass(TroubleContactDao.class);
        registerDaoClass(EwinMenuDao.class);
        registerDaoClass(EquipmentTemplateDao.class);
        registerDaoClass(EquipmentTemplateDetailDao.class);
        registerDaoClass(BindEquipmentDao.class);
        registerDaoClass(CheckRecordDao.class);
        registerDaoClass(CheckRecordDetailDao.class);
        registerDaoClass(ObserverDao.class);
        registerDaoClass(EquipmentUsageDao.class);
        registerDaoClass(EquipmentUsableRangeDao.class);
        registerDaoClass(SystemWarnDao.class);
        registerDaoClass(ReminderDao.class);
        registerDaoClass(MissionExpireReminderDao.class);
        registerDaoClass(MissionChangeReminderDao.class);
        registerDaoClass(MissionNoExecuteReminderDao.class);
        registerDaoClass(NewVersionReminderDao.class);
        registerDaoClass(QrcodeRepeatReminderDao.class);
        registerDaoClass(ObserverReminderDao.class);
        registerDaoClass(MalfunctionConfirmReminderDao.class);
        registerDaoClass(MalfunctionReportDao.class);
        registerDaoClass(MalfunctionMissionDao.class);
        registerDaoClass(MalfunctionRecordDao.class);
        registerDaoClass(UserBuildingRelDao.class);
        registerDaoClass(OrganizationDepartmentRelDao.class);
        registerDaoClass(DepartmentPermissionsDao.class);
        registerDaoClass(MaterialCirculationInfoDao.class);
        registerDaoClass(WorkReportDao.class);
        registerDaoClass(WorkReportDetailDao.class);
        registerDaoClass(MissionExecutorDao.class);
        registerDaoClass(MaintenanceMaterialRelationDao.class);
        registerDaoClass(AttendanceClazzDao.class);
        registerDaoClass(MalfunctionConfirmRelationsDao.class);
        registerDaoClass(EquipmentFaqDao.class);
        registerDaoClass(OrganizationEquipmentFaqDao.class);
        registerDaoClass(MalfunctionFaqRelationDao.class);
        registerDaoClass(RuleDao.class);
        registerDaoClass(SymbolDao.class);
        registerDaoClass(RuleOptionDao.class);
        registerDaoClass(CheckedRuleOptionDao.class);
        registerDaoClass(RuleCycleRelDao.class);
        registerDaoClass(RuleEquipmentRelDao.class);
        registerDaoClass(RuleLocationRelDao.class);
        registerDaoClass(RuleRecordDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Uses the Session identity scope. Within one session, an entity loaded again by key comes
        // back as the same cached object. Each call creates a new session with its own cache, but
        // all sessions share this master's database and DAO configurations.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the scope, for example IdentityScopeType.None to skip the cache
        // so every load builds a new object.
        return new DaoSession(db, type, daoConfigMap);
    }

    //自定义调用
    public static DaoSession newDevSession(Context context, String name) {
        // A new helper is created on each call. Opening through DevOpenHelper means a raised
        // SCHEMA_VERSION wipes the listed tables on this path.
        DevOpenHelper devOpenHelper = new DevOpenHelper(context, name);
        // Opens or creates the file and runs onCreate or onUpgrade before returning, so the tables
        // exist before the session is built. It throws if the database cannot be opened for
        // writing.
        Database writableDb = devOpenHelper.getWritableDb();
        // Builds a fresh DaoMaster on each call, registering the DAO classes again, and returns a
        // session with the default Session scope.
        return new DaoMaster(writableDb).newSession();
    }
}
