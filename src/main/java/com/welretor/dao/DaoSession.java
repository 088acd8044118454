/*
 * Builds one greenDAO session over a single Database and gives every generated DAO its own
 * configuration that points back to this session. The constructor works in three passes. First,
 * for each DAO class it clones the shared DaoConfig from the supplied map and sets up an identity
 * scope of the requested type on the clone. Second, it constructs each DAO from its clone and this
 * session. Third, it registers each entity class with its DAO so that the inherited generic entity
 * methods can find the right DAO. The config and DAO fields are final and set once, so each getter
 * returns the same instance for the life of the session. clear() empties each config's identity
 * scope, which drops cached entities without touching stored rows.
 */
package com.welretor.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 管理所有可用 DAO 对象的会话，可通过各个 getter 访问它们。
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each DaoConfig field holds the clone that belongs to this session, made in the constructor,
     * and not the entry of the map passed in. The identity scope created for this session is
     * attached to that clone, which is why clear() reaches the caches through these fields. To add
     * an entity, add a field here and a matching DAO field. Then add a clone-and-init pair, a DAO
     * construction, a registerDao call, a clear() line and a getter.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig equipmentDaoConfig;
    private final DaoConfig qrcodeDaoConfig;
    private final DaoConfig equipmentSiteRelationDaoConfig;
    private final DaoConfig qrcodeLocationRelateDaoConfig;
    private final DaoConfig meterPropertyDaoConfig;
    private final DaoConfig dictMaintenanceTypeDaoConfig;
    private final DaoConfig buildingDaoConfig;
    private final DaoConfig apartmentDaoConfig;
    private final DaoConfig floorDaoConfig;
    private final DaoConfig locationDaoConfig;
    private final DaoConfig missionLocationDaoConfig;
    private final DaoConfig pictureDaoConfig;
    private final DaoConfig maintenanceRecordDaoConfig;
    private final DaoConfig maintenanceRecordDetailDaoConfig;
    private final DaoConfig organizationDaoConfig;
    private final DaoConfig lastMaintenanceDaoConfig;
    private final DaoConfig keepWatchMissionDaoConfig;
    private final DaoConfig patrolLineDaoConfig;
    private final DaoConfig patrolLineLocationDaoConfig;
    private final DaoConfig patrolLoopDaoConfig;
    private final DaoConfig keepWatchRecordDaoConfig;
    private final DaoConfig attendanceDaoConfig;
    private final DaoConfig meterRecordDaoConfig;
    private final DaoConfig meterMonthRecordDaoConfig;
    private final DaoConfig noticeDaoConfig;
    private final DaoConfig workTaskDaoConfig;
    /**
     * Fields are declared in the same order as the constructor blocks, the registerDao calls and
     * the clear() lines. The order has no effect at runtime because each config is independent.
     * Keeping the lists aligned makes a missing or extra entry easy to spot when an entity is
     * added or removed.
     */
    private final DaoConfig replyDaoConfig;
    private final DaoConfig attachmentDaoConfig;
    private final DaoConfig equipmentSystemTypeDaoConfig;
    private final DaoConfig equipmentSubSystemTypeDaoConfig;
    private final DaoConfig equipmentTypeDaoConfig;
    private final DaoConfig equipmentFieldDaoConfig;
    private final DaoConfig equipmentFieldTypeDaoConfig;
    private final DaoConfig equipmentFieldOptionsDaoConfig;
    private final DaoConfig equipmentFieldRecordDaoConfig;
    private final DaoConfig equipmentPropertyDaoConfig;
    private final DaoConfig equipmentPropertyValueDaoConfig;
    private final DaoConfig departmentDaoConfig;
    private final DaoConfig departmentRelDaoConfig;
    private final DaoConfig repositoryDaoConfig;
    private final DaoConfig maintenanceMissionDaoConfig;
    private final DaoConfig maintenanceMissionEquipmentDaoConfig;
    private final DaoConfig inspectionMissionDaoConfig;
    private final DaoConfig inspectionLineDaoConfig;
    private final DaoConfig inspectionEquipmentDaoConfig;
    private final DaoConfig inspectionLocationDaoConfig;
    private final DaoConfig inspectionLoopDaoConfig;
    private final DaoConfig inspectionRecordDaoConfig;
    private final DaoConfig circulationInfoDaoConfig;
    private final DaoConfig troubleRelDaoConfig;
    private final DaoConfig trafficStatusDaoConfig;
    private final DaoConfig trafficDetailDaoConfig;
    private final DaoConfig meterInfoDaoConfig;
    private final DaoConfig materialStockDaoConfig;
    private final DaoConfig materialInfoDaoConfig;
    private final DaoConfig materialApplyDaoConfig;
    private final DaoConfig materialApplyDetailDaoConfig;
    private final DaoConfig materialReceipientDaoConfig;
    private final DaoConfig materialReceipientDetailDaoConfig;
    private final DaoConfig materialReturnDaoConfig;
    private final DaoConfig materialReturnDetailDaoConfig;
    private final DaoConfig troubleContactDaoConfig;
    private final DaoConfig ewinMenuDaoConfig;
    private final DaoConfig equipmentTemplateDaoConfig;
    private final DaoConfig equipmentTemplateDetailDaoConfig;
    private final DaoConfig bindEquipmentDaoConfig;
    private final DaoConfig checkRecordDaoConfig;
    private final DaoConfig checkRecordDetailDaoConfig;
    private final DaoConfig observerDaoConfig;
    private final DaoConfig equipmentUsageDaoConfig;
    private final DaoConfig equipmentUsableRangeDaoConfig;
    private final DaoConfig systemWarnDaoConfig;
    private final DaoConfig reminderDaoConfig;
    private final DaoConfig missionExpireReminderDaoConfig;
    private final DaoConfig missionChangeReminderDaoConfig;
    private final DaoConfig missionNoExecuteReminderDaoConfig;
    private final DaoConfig newVersionReminderDaoConfig;
    private final DaoConfig qrcodeRepeatReminderDaoConfig;
    private final DaoConfig observerReminderDaoConfig;
    private final DaoConfig malfunctionConfirmReminderDaoConfig;
    private final DaoConfig malfunctionReportDaoConfig;
    private final DaoConfig malfunctionMissionDaoConfig;
    private final DaoConfig malfunctionRecordDaoConfig;
    private final DaoConfig userBuildingRelDaoConfig;
    private final DaoConfig organizationDepartmentRelDaoConfig;
    private final DaoConfig departmentPermissionsDaoConfig;
    private final DaoConfig materialCirculationInfoDaoConfig;
    private final DaoConfig workReportDaoConfig;
    private final DaoConfig workReportDetailDaoConfig;
    private final DaoConfig missionExecutorDaoConfig;
    private final DaoConfig maintenanceMaterialRelationDaoConfig;
    private final DaoConfig attendanceClazzDaoConfig;
    private final DaoConfig malfunctionConfirmRelationsDaoConfig;
    private final DaoConfig equipmentFaqDaoConfig;
    private final DaoConfig organizationEquipmentFaqDaoConfig;
    private final DaoConfig malfunctionFaqRelationDaoConfig;
    private final DaoConfig ruleDaoConfig;
    private final DaoConfig symbolDaoConfig;
    private final DaoConfig ruleOptionDaoConfig;
    private final DaoConfig checkedRuleOptionDaoConfig;
    private final DaoConfig ruleCycleRelDaoConfig;
    private final DaoConfig ruleEquipmentRelDaoConfig;
    private final DaoConfig ruleLocationRelDaoConfig;
    private final DaoConfig ruleRecordDaoConfig;

    /**
     * Each DAO field is built once in the constructor from its matching config field and is never
     * reassigned. Every caller of a getter therefore shares one DAO object and, through it, this
     * session's identity scope for that entity.
     */
    private final UserDao userDao;
    private final EquipmentDao equipmentDao;
    private final QrcodeDao qrcodeDao;
    private final EquipmentSiteRelationDao equipmentSiteRelationDao;
    private final QrcodeLocationRelateDao qrcodeLocationRelateDao;
    private final MeterPropertyDao meterPropertyDao;
    private final DictMaintenanceTypeDao dictMaintenanceTypeDao;
    private final BuildingDao buildingDao;
    private final ApartmentDao apartmentDao;
    private final FloorDao floorDao;
    private final LocationDao locationDao;
    private final MissionLocationDao missionLocationDao;
    private final PictureDao pictureDao;
    private final MaintenanceRecordDao maintenanceRecordDao;
    private final MaintenanceRecordDetailDao maintenanceRecordDetailDao;
    private final OrganizationDao organizationDao;
    private final LastMaintenanceDao lastMaintenanceDao;
    private final KeepWatchMissionDao keepWatchMissionDao;
    private final PatrolLineDao patrolLineDao;
    private final PatrolLineLocationDao patrolLineLocationDao;
    private final PatrolLoopDao patrolLoopDao;
    private final KeepWatchRecordDao keepWatchRecordDao;
    private final AttendanceDao attendanceDao;
    private final MeterRecordDao meterRecordDao;
    private final MeterMonthRecordDao meterMonthRecordDao;
    private final NoticeDao noticeDao;
    private final WorkTaskDao workTaskDao;
    private final ReplyDao replyDao;
    private final AttachmentDao attachmentDao;
    private final EquipmentSystemTypeDao equipmentSystemTypeDao;
    private final EquipmentSubSystemTypeDao equipmentSubSystemTypeDao;
    private final EquipmentTypeDao equipmentTypeDao;
    private final EquipmentFieldDao equipmentFieldDao;
    private final EquipmentFieldTypeDao equipmentFieldTypeDao;
    private final EquipmentFieldOptionsDao equipmentFieldOptionsDao;
    private final EquipmentFieldRecordDao equipmentFieldRecordDao;
    private final EquipmentPropertyDao equipmentPropertyDao;
    private final EquipmentPropertyValueDao equipmentPropertyValueDao;
    private final DepartmentDao departmentDao;
    private final DepartmentRelDao departmentRelDao;
    private final RepositoryDao repositoryDao;
    private final MaintenanceMissionDao maintenanceMissionDao;
    private final MaintenanceMissionEquipmentDao maintenanceMissionEquipmentDao;
    private final InspectionMissionDao inspectionMissionDao;
    private final InspectionLineDao inspectionLineDao;
    private final InspectionEquipmentDao inspectionEquipmentDao;
    private final InspectionLocationDao inspectionLocationDao;
    /**
     * A DAO and its config field must refer to the same object. The DAO takes its identity scope
     * from the config it receives at construction, and clear() empties the scope of the config
     * field. The two stay linked only because the constructor passes that exact field to the DAO.
     */
    private final InspectionLoopDao inspectionLoopDao;
    private final InspectionRecordDao inspectionRecordDao;
    private final CirculationInfoDao circulationInfoDao;
    private final TroubleRelDao troubleRelDao;
    private final TrafficStatusDao trafficStatusDao;
    private final TrafficDetailDao trafficDetailDao;
    private final MeterInfoDao meterInfoDao;
    private final MaterialStockDao materialStockDao;
    private final MaterialInfoDao materialInfoDao;
    private final MaterialApplyDao materialApplyDao;
    private final MaterialApplyDetailDao materialApplyDetailDao;
    private final MaterialReceipientDao materialReceipientDao;
    private final MaterialReceipientDetailDao materialReceipientDetailDao;
    private final MaterialReturnDao materialReturnDao;
    private final MaterialReturnDetailDao materialReturnDetailDao;
    private final TroubleContactDao troubleContactDao;
    private final EwinMenuDao ewinMenuDao;
    private final EquipmentTemplateDao equipmentTemplateDao;
    private final EquipmentTemplateDetailDao equipmentTemplateDetailDao;
    private final BindEquipmentDao bindEquipmentDao;
    private final CheckRecordDao checkRecordDao;
    private final CheckRecordDetailDao checkRecordDetailDao;
    private final ObserverDao observerDao;
    private final EquipmentUsageDao equipmentUsageDao;
    private final EquipmentUsableRangeDao equipmentUsableRangeDao;
    private final SystemWarnDao systemWarnDao;
    private final ReminderDao reminderDao;
    private final MissionExpireReminderDao missionExpireReminderDao;
    private final MissionChangeReminderDao missionChangeReminderDao;
    private final MissionNoExecuteReminderDao missionNoExecuteReminderDao;
    private final NewVersionReminderDao newVersionReminderDao;
    private final QrcodeRepeatReminderDao qrcodeRepeatReminderDao;
    private final ObserverReminderDao observerReminderDao;
    private final MalfunctionConfirmReminderDao malfunctionConfirmReminderDao;
    private final MalfunctionReportDao malfunctionReportDao;
    private final MalfunctionMissionDao malfunctionMissionDao;
    private final MalfunctionRecordDao malfunctionRecordDao;
    private final UserBuildingRelDao userBuildingRelDao;
    private final OrganizationDepartmentRelDao organizationDepartmentRelDao;
    private final DepartmentPermissionsDao departmentPermissionsDao;
    private final MaterialCirculationInfoDao materialCirculationInfoDao;
    private final WorkReportDao workReportDao;
    private final WorkReportDetailDao workReportDetailDao;
    private final MissionExecutorDao missionExecutorDao;
    private final MaintenanceMaterialRelationDao maintenanceMaterialRelationDao;
    private final AttendanceClazzDao attendanceClazzDao;
    private final MalfunctionConfirmRelationsDao malfunctionConfirmRelationsDao;
    private final EquipmentFaqDao equipmentFaqDao;
    private final OrganizationEquipmentFaqDao organizationEquipmentFaqDao;
    private final MalfunctionFaqRelationDao malfunctionFaqRelationDao;
    private final RuleDao ruleDao;
    private final SymbolDao symbolDao;
    private final RuleOptionDao ruleOptionDao;
    private final CheckedRuleOptionDao checkedRuleOptionDao;
    private final RuleCycleRelDao ruleCycleRelDao;
    private final RuleEquipmentRelDao ruleEquipmentRelDao;
    private final RuleLocationRelDao ruleLocationRelDao;
    private final RuleRecordDao ruleRecordDao;

    /**
     * The map must hold an entry for every DAO class looked up below. For a missing class, get
     * returns null and the chained clone() throws a NullPointerException, so no session is
     * returned; extra entries are never read. The same IdentityScopeType is applied to every
     * config. db becomes the session's own database through the superclass.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Java requires the superclass constructor to run first. AbstractDaoSession keeps db for
        // session-level helpers such as runInTx and callInTx. The DAOs run their statements on the
        // database held by their configs. db should therefore be the database those configs were
        // built for, or a session transaction would not cover the DAO writes.
        super(db);

        // Cloning first means initIdentityScope below acts on a config private to this session.
        // The entry in daoConfigMap stays as it was, so the same map can build further sessions,
        // each with a cache of its own.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        // With IdentityScopeType.Session the clone gets an entity cache keyed by primary key; with
        // IdentityScopeType.None it gets none. Example with Session: loading key 5 through userDao
        // twice gives back one User object both times. After clear(), a third load of key 5 builds
        // a fresh User from the row.
        userDaoConfig.initIdentityScope(type);

        // The lookup key is the DAO class, not the entity class. The entity class appears only
        // later, in the registerDao calls, so a block must name the DAO class whose config it
        // wants.
        equipmentDaoConfig = daoConfigMap.get(EquipmentDao.class).clone();
        equipmentDaoConfig.initIdentityScope(type);

        qrcodeDaoConfig = daoConfigMap.get(QrcodeDao.class).clone();
        qrcodeDaoConfig.initIdentityScope(type);

        // Every field is final. Java therefore requires each one to be assigned exactly once on
        // every path through this constructor, so removing a block without removing its field, or
        // the reverse, stops compilation.
        equipmentSiteRelationDaoConfig = daoConfigMap.get(EquipmentSiteRelationDao.class).clone();
        equipmentSiteRelationDaoConfig.initIdentityScope(type);

        qrcodeLocationRelateDaoConfig = daoConfigMap.get(QrcodeLocationRelateDao.class).clone();
        qrcodeLocationRelateDaoConfig.initIdentityScope(type);

        meterPropertyDaoConfig = daoConfigMap.get(MeterPropertyDao.class).clone();
        meterPropertyDaoConfig.initIdentityScope(type);

        dictMaintenanceTypeDaoConfig = daoConfigMap.get(DictMaintenanceTypeDao.class).clone();
        dictMaintenanceTypeDaoConfig.initIdentityScope(type);

        buildingDaoConfig = daoConfigMap.get(BuildingDao.class).clone();
        buildingDaoConfig.initIdentityScope(type);

        apartmentDaoConfig = daoConfigMap.get(ApartmentDao.class).clone();
        apartmentDaoConfig.initIdentityScope(type);

        floorDaoConfig = daoConfigMap.get(FloorDao.class).clone();
        floorDaoConfig.initIdentityScope(type);

        // One type argument drives every block. To give a single entity different caching, that
        // block would need its own IdentityScopeType value instead of type.
        locationDaoConfig = daoConfigMap.get(LocationDao.class).clone();
        locationDaoConfig.initIdentityScope(type);

        missionLocationDaoConfig = daoConfigMap.get(MissionLocationDao.class).clone();
        missionLocationDaoConfig.initIdentityScope(type);

        pictureDaoConfig = daoConfigMap.get(PictureDao.class).clone();
        pictureDaoConfig.initIdentityScope(type);

        maintenanceRecordDaoConfig = daoConfigMap.get(MaintenanceRecordDao.class).clone();
        maintenanceRecordDaoConfig.initIdentityScope(type);

        maintenanceRecordDetailDaoConfig = daoConfigMap.get(MaintenanceRecordDetailDao.class).clone();
        maintenanceRecordDetailDaoConfig.initIdentityScope(type);

        organizationDaoConfig = daoConfigMap.get(OrganizationDao.class).clone();
        organizationDaoConfig.initIdentityScope(type);

        // This code does not choose which kind of cache the clone receives. initIdentityScope
        // decides that from the config it is called on, and only the type argument is chosen here.
        lastMaintenanceDaoConfig = daoConfigMap.get(LastMaintenanceDao.class).clone();
        lastMaintenanceDaoConfig.initIdentityScope(type);

        keepWatchMissionDaoConfig = daoConfigMap.get(KeepWatchMissionDao.class).clone();
        keepWatchMissionDaoConfig.initIdentityScope(type);

        patrolLineDaoConfig = daoConfigMap.get(PatrolLineDao.class).clone();
        patrolLineDaoConfig.initIdentityScope(type);

        patrolLineLocationDaoConfig = daoConfigMap.get(PatrolLineLocationDao.class).clone();
        patrolLineLocationDaoConfig.initIdentityScope(type);

        patrolLoopDaoConfig = daoConfigMap.get(PatrolLoopDao.class).clone();
        patrolLoopDaoConfig.initIdentityScope(type);

        keepWatchRecordDaoConfig = daoConfigMap.get(KeepWatchRecordDao.class).clone();
        keepWatchRecordDaoConfig.initIdentityScope(type);

        // The identity scope belongs to this session. Two sessions built from the same map can
        // therefore hold different in-memory objects for the same row. A change written through
        // one session's DAO does not update objects already cached by the other session until that
        // session reloads them or calls clear().
        attendanceDaoConfig = daoConfigMap.get(AttendanceDao.class).clone();
        attendanceDaoConfig.initIdentityScope(type);

        meterRecordDaoConfig = daoConfigMap.get(MeterRecordDao.class).clone();
        meterRecordDaoConfig.initIdentityScope(type);

        meterMonthRecordDaoConfig = daoConfigMap.get(MeterMonthRecordDao.class).clone();
        meterMonthRecordDaoConfig.initIdentityScope(type);

        noticeDaoConfig = daoConfigMap.get(NoticeDao.class).clone();
        noticeDaoConfig.initIdentityScope(type);

        workTaskDaoConfig = daoConfigMap.get(WorkTaskDao.class).clone();
        workTaskDaoConfig.initIdentityScope(type);

        replyDaoConfig = daoConfigMap.get(ReplyDao.class).clone();
        replyDaoConfig.initIdentityScope(type);

        attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).clone();
        attachmentDaoConfig.initIdentityScope(type);

        equipmentSystemTypeDaoConfig = daoConfigMap.get(EquipmentSystemTypeDao.class).clone();
        equipmentSystemTypeDaoConfig.initIdentityScope(type);

        equipmentSubSystemTypeDaoConfig = daoConfigMap.get(EquipmentSubSystemTypeDao.class).clone();
        equipmentSubSystemTypeDaoConfig.initIdentityScope(type);

        equipmentTypeDaoConfig = daoConfigMap.get(EquipmentTypeDao.class).clone();
        equipmentTypeDaoConfig.initIdentityScope(type);

        equipmentFieldDaoConfig = daoConfigMap.get(EquipmentFieldDao.class).clone();
        equipmentFieldDaoConfig.initIdentityScope(type);

        equipmentFieldTypeDaoConfig = daoConfigMap.get(EquipmentFieldTypeDao.class).clone();
        equipmentFieldTypeDaoConfig.initIdentityScope(type);

        equipmentFieldOptionsDaoConfig = daoConfigMap.get(EquipmentFieldOptionsDao.class).clone();
        equipmentFieldOptionsDaoConfig.initIdentityScope(type);

        equipmentFieldRecordDaoConfig = daoConfigMap.get(EquipmentFieldRecordDao.class).clone();
        equipmentFieldRecordDaoConfig.initIdentityScope(type);

        equipmentPropertyDaoConfig = daoConfigMap.get(EquipmentPropertyDao.class).clone();
        equipmentPropertyDaoConfig.initIdentityScope(type);

        equipmentPropertyValueDaoConfig = daoConfigMap.get(EquipmentPropertyValueDao.class).clone();
        equipmentPropertyValueDaoConfig.initIdentityScope(type);

        departmentDaoConfig = daoConfigMap.get(DepartmentDao.class).clone();
        departmentDaoConfig.initIdentityScope(type);

        departmentRelDaoConfig = daoConfigMap.get(DepartmentRelDao.class).clone();
        departmentRelDaoConfig.initIdentityScope(type);

        repositoryDaoConfig = daoConfigMap.get(RepositoryDao.class).clone();
        repositoryDaoConfig.initIdentityScope(type);

        // Within each block the clone must be stored in the field before initIdentityScope runs on
        // it. Both steps must finish before the DAO construction further down, which reads the
        // scope from this same object.
        maintenanceMissionDaoConfig = daoConfigMap.get(MaintenanceMissionDao.class).clone();
        maintenanceMissionDaoConfig.initIdentityScope(type);

        maintenanceMissionEquipmentDaoConfig = daoConfigMap.get(MaintenanceMissionEquipmentDao.class).clone();
        maintenanceMissionEquipmentDaoConfig.initIdentityScope(type);

        inspectionMissionDaoConfig = daoConfigMap.get(InspectionMissionDao.class).clone();
        inspectionMissionDaoConfig.initIdentityScope(type);

        inspectionLineDaoConfig = daoConfigMap.get(InspectionLineDao.class).clone();
        inspectionLineDaoConfig.initIdentityScope(type);

        inspectionEquipmentDaoConfig = daoConfigMap.get(InspectionEquipmentDao.class).clone();
        inspectionEquipmentDaoConfig.initIdentityScope(type);

        inspectionLocationDaoConfig = daoConfigMap.get(InspectionLocationDao.class).clone();
        inspectionLocationDaoConfig.initIdentityScope(type);

        inspectionLoopDaoConfig = daoConfigMap.get(InspectionLoopDao.class).clone();
        inspectionLoopDaoConfig.initIdentityScope(type);

        inspectionRecordDaoConfig = daoConfigMap.get(InspectionRecordDao.class).clone();
        inspectionRecordDaoConfig.initIdentityScope(type);

        circulationInfoDaoConfig = daoConfigMap.get(CirculationInfoDao.class).clone();
        circulationInfoDaoConfig.initIdentityScope(type);

        troubleRelDaoConfig = daoConfigMap.get(TroubleRelDao.class).clone();
        troubleRelDaoConfig.initIdentityScope(type);

        trafficStatusDaoConfig = daoConfigMap.get(TrafficStatusDao.class).clone();
        trafficStatusDaoConfig.initIdentityScope(type);

        trafficDetailDaoConfig = daoConfigMap.get(TrafficDetailDao.class).clone();
        trafficDetailDaoConfig.initIdentityScope(type);

        meterInfoDaoConfig = daoConfigMap.get(MeterInfoDao.class).clone();
        meterInfoDaoConfig.initIdentityScope(type);

        materialStockDaoConfig = daoConfigMap.get(MaterialStockDao.class).clone();
        materialStockDaoConfig.initIdentityScope(type);

        materialInfoDaoConfig = daoConfigMap.get(MaterialInfoDao.class).clone();
        materialInfoDaoConfig.initIdentityScope(type);

        materialApplyDaoConfig = daoConfigMap.get(MaterialApplyDao.class).clone();
        materialApplyDaoConfig.initIdentityScope(type);

        materialApplyDetailDaoConfig = daoConfigMap.get(MaterialApplyDetailDao.class).clone();
        materialApplyDetailDaoConfig.initIdentityScope(type);

        materialReceipientDaoConfig = daoConfigMap.get(MaterialReceipientDao.class).clone();
        materialReceipientDaoConfig.initIdentityScope(type);

        materialReceipientDetailDaoConfig = daoConfigMap.get(MaterialReceipientDetailDao.class).clone();
        materialReceipientDetailDaoConfig.initIdentityScope(type);

        materialReturnDaoConfig = daoConfigMap.get(MaterialReturnDao.class).clone();
        materialReturnDaoConfig.initIdentityScope(type);

        materialReturnDetailDaoConfig = daoConfigMap.get(MaterialReturnDetailDao.class).clone();
        materialReturnDetailDaoConfig.initIdentityScope(type);

        // No block reads another block's result, so blocks could be reordered without any change
        // at runtime. What matters is that the field, the DAO class in the lookup and the later
        // constructor call all name the same entity. A block that looked up another class's config
        // would hand that other entity's mapping to this DAO.
        troubleContactDaoConfig = daoConfigMap.get(TroubleContactDao.class).clone();
        troubleContactDaoConfig.initIdentityScope(type);

        ewinMenuDaoConfig = daoConfigMap.get(EwinMenuDao.class).clone();
        ewinMenuDaoConfig.initIdentityScope(type);

        equipmentTemplateDaoConfig = daoConfigMap.get(EquipmentTemplateDao.class).clone();
        equipmentTemplateDaoConfig.initIdentityScope(type);

        equipmentTemplateDetailDaoConfig = daoConfigMap.get(EquipmentTemplateDetailDao.class).clone();
        equipmentTemplateDetailDaoConfig.initIdentityScope(type);

        bindEquipmentDaoConfig = daoConfigMap.get(BindEquipmentDao.class).clone();
        bindEquipmentDaoConfig.initIdentityScope(type);

        checkRecordDaoConfig = daoConfigMap.get(CheckRecordDao.class).clone();
        checkRecordDaoConfig.initIdentityScope(type);

        checkRecordDetailDaoConfig = daoConfigMap.get(CheckRecordDetailDao.class).clone();
        checkRecordDetailDaoConfig.initIdentityScope(type);

        observerDaoConfig = daoConfigMap.get(ObserverDao.class).clone();
        observerDaoConfig.initIdentityScope(type);

        equipmentUsageDaoConfig = daoConfigMap.get(EquipmentUsageDao.class).clone();
        equipmentUsageDaoConfig.initIdentityScope(type);

        equipmentUsableRangeDaoConfig = daoConfigMap.get(EquipmentUsableRangeDao.class).clone();
        equipmentUsableRangeDaoConfig.initIdentityScope(type);

        systemWarnDaoConfig = daoConfigMap.get(SystemWarnDao.class).clone();
        systemWarnDaoConfig.initIdentityScope(type);

        reminderDaoConfig = daoConfigMap.get(ReminderDao.class).clone();
        reminderDaoConfig.initIdentityScope(type);

        missionExpireReminderDaoConfig = daoConfigMap.get(MissionExpireReminderDao.class).clone();
        missionExpireReminderDaoConfig.initIdentityScope(type);

        missionChangeReminderDaoConfig = daoConfigMap.get(MissionChangeReminderDao.class).clone();
        missionChangeReminderDaoConfig.initIdentityScope(type);

        missionNoExecuteReminderDaoConfig = daoConfigMap.get(MissionNoExecuteReminderDao.class).clone();
        missionNoExecuteReminderDaoConfig.initIdentityScope(type);

        newVersionReminderDaoConfig = daoConfigMap.get(NewVersionReminderDao.class).clone();
        newVersionReminderDaoConfig.initIdentityScope(type);

        qrcodeRepeatReminderDaoConfig = daoConfigMap.get(QrcodeRepeatReminderDao.class).clone();
        qrcodeRepeatReminderDaoConfig.initIdentityScope(type);

        observerReminderDaoConfig = daoConfigMap.get(ObserverReminderDao.class).clone();
        observerReminderDaoConfig.initIdentityScope(type);

        malfunctionConfirmReminderDaoConfig = daoConfigMap.get(MalfunctionConfirmReminderDao.class).clone();
        malfunctionConfirmReminderDaoConfig.initIdentityScope(type);

        malfunctionReportDaoConfig = daoConfigMap.get(MalfunctionReportDao.class).clone();
        malfunctionReportDaoConfig.initIdentityScope(type);

        malfunctionMissionDaoConfig = daoConfigMap.get(MalfunctionMissionDao.class).clone();
        malfunctionMissionDaoConfig.initIdentityScope(type);

        malfunctionRecordDaoConfig = daoConfigMap.get(MalfunctionRecordDao.class).clone();
        malfunctionRecordDaoConfig.initIdentityScope(type);

        userBuildingRelDaoConfig = daoConfigMap.get(UserBuildingRelDao.class).clone();
        userBuildingRelDaoConfig.initIdentityScope(type);

        organizationDepartmentRelDaoConfig = daoConfigMap.get(OrganizationDepartmentRelDao.class).clone();
        organizationDepartmentRelDaoConfig.initIdentityScope(type);

        departmentPermissionsDaoConfig = daoConfigMap.get(DepartmentPermissionsDao.class).clone();
        departmentPermissionsDaoConfig.initIdentityScope(type);

        materialCirculationInfoDaoConfig = daoConfigMap.get(MaterialCirculationInfoDao.class).clone();
        materialCirculationInfoDaoConfig.initIdentityScope(type);

        workReportDaoConfig = daoConfigMap.get(WorkReportDao.class).clone();
        workReportDaoConfig.initIdentityScope(type);

        workReportDetailDaoConfig = daoConfigMap.get(WorkReportDetailDao.class).clone();
        workReportDetailDaoConfig.initIdentityScope(type);

        missionExecutorDaoConfig = daoConfigMap.get(MissionExecutorDao.class).clone();
        missionExecutorDaoConfig.initIdentityScope(type);

        maintenanceMaterialRelationDaoConfig = daoConfigMap.get(MaintenanceMaterialRelationDao.class).clone();
        maintenanceMaterialRelationDaoConfig.initIdentityScope(type);

        attendanceClazzDaoConfig = daoConfigMap.get(AttendanceClazzDao.class).clone();
        attendanceClazzDaoConfig.initIdentityScope(type);

        malfunctionConfirmRelationsDaoConfig = daoConfigMap.get(MalfunctionConfirmRelationsDao.class).clone();
        malfunctionConfirmRelationsDaoConfig.initIdentityScope(type);

        equipmentFaqDaoConfig = daoConfigMap.get(EquipmentFaqDao.class).clone();
        equipmentFaqDaoConfig.initIdentityScope(type);

        organizationEquipmentFaqDaoConfig = daoConfigMap.get(OrganizationEquipmentFaqDao.class).clone();
        organizationEquipmentFaqDaoConfig.initIdentityScope(type);

        malfunctionFaqRelationDaoConfig = daoConfigMap.get(MalfunctionFaqRelationDao.class).clone();
        malfunctionFaqRelationDaoConfig.initIdentityScope(type);

        ruleDaoConfig = daoConfigMap.get(RuleDao.class).clone();
        ruleDaoConfig.initIdentityScope(type);

        symbolDaoConfig = daoConfigMap.get(SymbolDao.class).clone();
        symbolDaoConfig.initIdentityScope(type);

        ruleOptionDaoConfig = daoConfigMap.get(RuleOptionDao.class).clone();
        ruleOptionDaoConfig.initIdentityScope(type);

        checkedRuleOptionDaoConfig = daoConfigMap.get(CheckedRuleOptionDao.class).clone();
        checkedRuleOptionDaoConfig.initIdentityScope(type);

        ruleCycleRelDaoConfig = daoConfigMap.get(RuleCycleRelDao.class).clone();
        ruleCycleRelDaoConfig.initIdentityScope(type);

        ruleEquipmentRelDaoConfig = daoConfigMap.get(RuleEquipmentRelDao.class).clone();
        ruleEquipmentRelDaoConfig.initIdentityScope(type);

        ruleLocationRelDaoConfig = daoConfigMap.get(RuleLocationRelDao.class).clone();
        ruleLocationRelDaoConfig.initIdentityScope(type);

        // All lookups and clones run before any DAO is built. A missing map entry therefore throws
        // before any DAO has been given a reference to this session.
        ruleRecordDaoConfig = daoConfigMap.get(RuleRecordDao.class).clone();
        ruleRecordDaoConfig.initIdentityScope(type);

        // DAO construction starts only after every config has its identity scope, because a DAO
        // takes the scope from its config when it is built. A DAO built from a clone that had not
        // yet been initialised would keep running without the cache that clear() empties.
        userDao = new UserDao(userDaoConfig, this);
        // Each DAO receives this while the constructor is still running. DAO fields assigned on
        // later lines are still null at that moment, so a DAO constructor that called a sibling
        // getter here would get null.
        equipmentDao = new EquipmentDao(equipmentDaoConfig, this);
        qrcodeDao = new QrcodeDao(qrcodeDaoConfig, this);
        equipmentSiteRelationDao = new EquipmentSiteRelationDao(equipmentSiteRelationDaoConfig, this);
        qrcodeLocationRelateDao = new QrcodeLocationRelateDao(qrcodeLocationRelateDaoConfig, this);
        meterPropertyDao = new MeterPropertyDao(meterPropertyDaoConfig, this);
        dictMaintenanceTypeDao = new DictMaintenanceTypeDao(dictMaintenanceTypeDaoConfig, this);
        buildingDao = new BuildingDao(buildingDaoConfig, this);
        apartmentDao = new ApartmentDao(apartmentDaoConfig, this);
        floorDao = new FloorDao(floorDaoConfig, this);
        locationDao = new LocationDao(locationDaoConfig, this);
        missionLocationDao = new MissionLocationDao(missionLocationDaoConfig, this);
        pictureDao = new PictureDao(pictureDaoConfig, this);
        maintenanceRecordDao = new MaintenanceRecordDao(maintenanceRecordDaoConfig, this);
        maintenanceRecordDetailDao = new MaintenanceRecordDetailDao(maintenanceRecordDetailDaoConfig, this);
        organizationDao = new OrganizationDao(organizationDaoConfig, this);
        lastMaintenanceDao = new LastMaintenanceDao(lastMaintenanceDaoConfig, this);
        keepWatchMissionDao = new KeepWatchMissionDao(keepWatchMissionDaoConfig, this);
        patrolLineDao = new PatrolLineDao(patrolLineDaoConfig, this);
        patrolLineLocationDao = new PatrolLineLocationDao(patrolLineLocationDaoConfig, this);
        patrolLoopDao = new PatrolLoopDao(patrolLoopDaoConfig, this);
        keepWatchRecordDao = new KeepWatchRecordDao(keepWatchRecordDaoConfig, this);
        attendanceDao = new AttendanceDao(attendanceDaoConfig, this);
        meterRecordDao = new MeterRecordDao(meterRecordDaoConfig, this);
        meterMonthRecordDao = new MeterMonthRecordDao(meterMonthRecordDaoConfig, this);
        noticeDao = new NoticeDao(noticeDaoConfig, this);
        workTaskDao = new WorkTaskDao(workTaskDaoConfig, this);
        replyDao = new ReplyDao(replyDaoConfig, this);
        attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
        equipmentSystemTypeDao = new EquipmentSystemTypeDao(equipmentSystemTypeDaoConfig, this);
        equipmentSubSystemTypeDao = new EquipmentSubSystemTypeDao(equipmentSubSystemTypeDaoConfig, this);
        equipmentTypeDao = new EquipmentTypeDao(equipmentTypeDaoConfig, this);
        equipmentFieldDao = new EquipmentFieldDao(equipmentFieldDaoConfig, this);
        equipmentFieldTypeDao = new EquipmentFieldTypeDao(equipmentFieldTypeDaoConfig, this);
        equipmentFieldOptionsDao = new EquipmentFieldOptionsDao(equipmentFieldOptionsDaoConfig, this);
        equipmentFieldRecordDao = new EquipmentFieldRecordDao(equipmentFieldRecordDaoConfig, this);
        equipmentPropertyDao = new EquipmentPropertyDao(equipmentPropertyDaoConfig, this);
        equipmentPropertyValueDao = new EquipmentPropertyValueDao(equipmentPropertyValueDaoConfig, this);
        departmentDao = new DepartmentDao(departmentDaoConfig, this);
        departmentRelDao = new DepartmentRelDao(departmentRelDaoConfig, this);
        repositoryDao = new RepositoryDao(repositoryDaoConfig, this);
        maintenanceMissionDao = new MaintenanceMissionDao(maintenanceMissionDaoConfig, this);
        maintenanceMissionEquipmentDao = new MaintenanceMissionEquipmentDao(maintenanceMissionEquipmentDaoConfig, this);
        inspectionMissionDao = new InspectionMissionDao(inspectionMissionDaoConfig, this);
        inspectionLineDao = new InspectionLineDao(inspectionLineDaoConfig, this);
        inspectionEquipmentDao = new InspectionEquipmentDao(inspectionEquipmentDaoConfig, this);
        inspectionLocationDao = new InspectionLocationDao(inspectionLocationDaoConfig, this);
        inspectionLoopDao = new InspectionLoopDao(inspectionLoopDaoConfig, this);
        inspectionRecordDao = new InspectionRecordDao(inspectionRecordDaoConfig, this);
        circulationInfoDao = new CirculationInfoDao(circulationInfoDaoConfig, this);
        troubleRelDao = new TroubleRelDao(troubleRelDaoConfig, this);
        trafficStatusDao = new TrafficStatusDao(trafficStatusDaoConfig, this);
        // Each constructor call takes the clone initialised above for the same entity. Passing the
        // map's own entry instead would build the DAO outside this session's identity scope.
        trafficDetailDao = new TrafficDetailDao(trafficDetailDaoConfig, this);
        meterInfoDao = new MeterInfoDao(meterInfoDaoConfig, this);
        materialStockDao = new MaterialStockDao(materialStockDaoConfig, this);
        materialInfoDao = new MaterialInfoDao(materialInfoDaoConfig, this);
        materialApplyDao = new MaterialApplyDao(materialApplyDaoConfig, this);
        materialApplyDetailDao = new MaterialApplyDetailDao(materialApplyDetailDaoConfig, this);
        materialReceipientDao = new MaterialReceipientDao(materialReceipientDaoConfig, this);
        materialReceipientDetailDao = new MaterialReceipientDetailDao(materialReceipientDetailDaoConfig, this);
        materialReturnDao = new MaterialReturnDao(materialReturnDaoConfig, this);
        materialReturnDetailDao = new MaterialReturnDetailDao(materialReturnDetailDaoConfig, this);
        troubleContactDao = new TroubleContactDao(troubleContactDaoConfig, this);
        ewinMenuDao = new EwinMenuDao(ewinMenuDaoConfig, this);
        equipmentTemplateDao = new EquipmentTemplateDao(equipmentTemplateDaoConfig, this);
        equipmentTemplateDetailDao = new EquipmentTemplateDetailDao(equipmentTemplateDetailDaoConfig, this);
        bindEquipmentDao = new BindEquipmentDao(bindEquipmentDaoConfig, this);
        checkRecordDao = new CheckRecordDao(checkRecordDaoConfig, this);
        checkRecordDetailDao = new CheckRecordDetailDao(checkRecordDetailDaoConfig, this);
        observerDao = new ObserverDao(observerDaoConfig, this);
        equipmentUsageDao = new EquipmentUsageDao(equipmentUsageDaoConfig, this);
        equipmentUsableRangeDao = new EquipmentUsableRangeDao(equipmentUsableRangeDaoConfig, this);
        systemWarnDao = new SystemWarnDao(systemWarnDaoConfig, this);
        reminderDao = new ReminderDao(reminderDaoConfig, this);
        missionExpireReminderDao = new MissionExpireReminderDao(missionExpireReminderDaoConfig, this);
        missionChangeReminderDao = new MissionChangeReminderDao(missionChangeReminderDaoConfig, this);
        missionNoExecuteReminderDao = new MissionNoExecuteReminderDao(missionNoExecuteReminderDaoConfig, this);
        newVersionReminderDao = new NewVersionReminderDao(newVersionReminderDaoConfig, this);
        qrcodeRepeatReminderDao = new QrcodeRepeatReminderDao(qrcodeRepeatReminderDaoConfig, this);
        observerReminderDao = new ObserverReminderDao(observerReminderDaoConfig, this);
        malfunctionConfirmReminderDao = new MalfunctionConfirmReminderDao(malfunctionConfirmReminderDaoConfig, this);
        malfunctionReportDao = new MalfunctionReportDao(malfunctionReportDaoConfig, this);
        malfunctionMissionDao = new MalfunctionMissionDao(malfunctionMissionDaoConfig, this);
        malfunctionRecordDao = new MalfunctionRecordDao(malfunctionRecordDaoConfig, this);
        userBuildingRelDao = new UserBuildingRelDao(userBuildingRelDaoConfig, this);
        organizationDepartmentRelDao = new OrganizationDepartmentRelDao(organizationDepartmentRelDaoConfig, this);
        departmentPermissionsDao = new DepartmentPermissionsDao(departmentPermissionsDaoConfig, this);
        materialCirculationInfoDao = new MaterialCirculationInfoDao(materialCirculationInfoDaoConfig, this);
        workReportDao = new WorkReportDao(workReportDaoConfig, this);
        workReportDetailDao = new WorkReportDetailDao(workReportDetailDaoConfig, this);
        missionExecutorDao = new MissionExecutorDao(missionExecutorDaoConfig, this);
        maintenanceMaterialRelationDao = new MaintenanceMaterialRelationDao(maintenanceMaterialRelationDaoConfig, this);
        attendanceClazzDao = new AttendanceClazzDao(attendanceClazzDaoConfig, this);
        malfunctionConfirmRelationsDao = new MalfunctionConfirmRelationsDao(malfunctionConfirmRelationsDaoConfig, this);
        equipmentFaqDao = new EquipmentFaqDao(equipmentFaqDaoConfig, this);
        organizationEquipmentFaqDao = new OrganizationEquipmentFaqDao(organizationEquipmentFaqDaoConfig, this);
        malfunctionFaqRelationDao = new MalfunctionFaqRelationDao(malfunctionFaqRelationDaoConfig, this);
        ruleDao = new RuleDao(ruleDaoConfig, this);
        symbolDao = new SymbolDao(symbolDaoConfig, this);
        ruleOptionDao = new RuleOptionDao(ruleOptionDaoConfig, this);
        checkedRuleOptionDao = new CheckedRuleOptionDao(checkedRuleOptionDaoConfig, this);
        ruleCycleRelDao = new RuleCycleRelDao(ruleCycleRelDaoConfig, this);
        ruleEquipmentRelDao = new RuleEquipmentRelDao(ruleEquipmentRelDaoConfig, this);
        ruleLocationRelDao = new RuleLocationRelDao(ruleLocationRelDaoConfig, this);
        // From here on every DAO field is non-null. The registrations below depend on that, since
        // a DAO registered before its construction line would be stored as null.
        ruleRecordDao = new RuleRecordDao(ruleRecordDaoConfig, this);

        // registerDao fills the superclass map from entity class to DAO. The inherited generic
        // methods look up that map by the entity's class to pick the DAO. These include insert,
        // insertOrReplace, update, delete, refresh, load, loadAll, queryRaw and queryBuilder. An
        // entity class missing here cannot go through those methods, even though its typed DAO
        // still works through its getter.
        registerDao(User.class, userDao);
        // The map is keyed by entity class, so each class maps to one DAO. A second registerDao
        // call for the same class would replace the first entry, and the generic methods would
        // then go through the later DAO.
        registerDao(Equipment.class, equipmentDao);
        registerDao(Qrcode.class, qrcodeDao);
        registerDao(EquipmentSiteRelation.class, equipmentSiteRelationDao);
        registerDao(QrcodeLocationRelate.class, qrcodeLocationRelateDao);
        registerDao(MeterProperty.class, meterPropertyDao);
        registerDao(DictMaintenanceType.class, dictMaintenanceTypeDao);
        registerDao(Building.class, buildingDao);
        registerDao(Apartment.class, apartmentDao);
        registerDao(Floor.class, floorDao);
        registerDao(Location.class, locationDao);
        registerDao(MissionLocation.class, missionLocationDao);
        registerDao(Picture.class, pictureDao);
        registerDao(MaintenanceRecord.class, maintenanceRecordDao);
        registerDao(MaintenanceRecordDetail.class, maintenanceRecordDetailDao);
        registerDao(Organization.class, organizationDao);
        registerDao(LastMaintenance.class, lastMaintenanceDao);
        registerDao(KeepWatchMission.class, keepWatchMissionDao);
        registerDao(PatrolLine.class, patrolLineDao);
        registerDao(PatrolLineLocation.class, patrolLineLocationDao);
        registerDao(PatrolLoop.class, patrolLoopDao);
        registerDao(KeepWatchRecord.class, keepWatchRecordDao);
        registerDao(Attendance.class, attendanceDao);
        registerDao(MeterRecord.class, meterRecordDao);
        registerDao(MeterMonthRecord.class, meterMonthRecordDao);
        registerDao(Notice.class, noticeDao);
        registerDao(WorkTask.class, workTaskDao);
        registerDao(Reply.class, replyDao);
        registerDao(Attachment.class, attachmentDao);
        registerDao(EquipmentSystemType.class, equipmentSystemTypeDao);
        registerDao(EquipmentSubSystemType.class, equipmentSubSystemTypeDao);
        registerDao(EquipmentType.class, equipmentTypeDao);
        registerDao(EquipmentField.class, equipmentFieldDao);
        registerDao(EquipmentFieldType.class, equipmentFieldTypeDao);
        registerDao(EquipmentFieldOptions.class, equipmentFieldOptionsDao);
        registerDao(EquipmentFieldRecord.class, equipmentFieldRecordDao);
        registerDao(EquipmentProperty.class, equipmentPropertyDao);
        registerDao(EquipmentPropertyValue.class, equipmentPropertyValueDao);
        registerDao(Department.class, departmentDao);
        registerDao(DepartmentRel.class, departmentRelDao);
        registerDao(Repository.class, repositoryDao);
        registerDao(MaintenanceMission.class, maintenanceMissionDao);
        registerDao(MaintenanceMissionEquipment.class, maintenanceMissionEquipmentDao);
        registerDao(InspectionMission.class, inspectionMissionDao);
        registerDao(InspectionLine.class, inspectionLineDao);
        registerDao(InspectionEquipment.class, inspectionEquipmentDao);
        registerDao(InspectionLocation.class, inspectionLocationDao);
        registerDao(InspectionLoop.class, inspectionLoopDao);
        registerDao(InspectionRecord.class, inspectionRecordDao);
        registerDao(CirculationInfo.class, circulationInfoDao);
        registerDao(TroubleRel.class, troubleRelDao);
        registerDao(TrafficStatus.class, trafficStatusDao);
        registerDao(TrafficDetail.class, trafficDetailDao);
        registerDao(MeterInfo.class, meterInfoDao);
        registerDao(MaterialStock.class, materialStockDao);
        registerDao(MaterialInfo.class, materialInfoDao);
        registerDao(MaterialApply.class, materialApplyDao);
        registerDao(MaterialApplyDetail.class, materialApplyDetailDao);
        registerDao(MaterialReceipient.class, materialReceipientDao);
        registerDao(MaterialReceipientDetail.class, materialReceipientDetailDao);
        registerDao(MaterialReturn.class, materialReturnDao);
        registerDao(MaterialReturnDetail.class, materialReturnDetailDao);
        registerDao(TroubleContact.class, troubleContactDao);
        registerDao(EwinMenu.class, ewinMenuDao);
        registerDao(EquipmentTemplate.class, equipmentTemplateDao);
        registerDao(EquipmentTemplateDetail.class, equipmentTemplateDetailDao);
        registerDao(BindEquipment.class, bindEquipmentDao);
        registerDao(CheckRecord.class, checkRecordDao);
        registerDao(CheckRecordDetail.class, checkRecordDetailDao);
        // Observer is not imported and is not in java.lang, so it resolves to a class in this
        // package rather than java.util.Observer. The same holds for the other short names
        // registered here, such as Symbol, Rule and Reminder.
        registerDao(Observer.class, observerDao);
        registerDao(EquipmentUsage.class, equipmentUsageDao);
        registerDao(EquipmentUsableRange.class, equipmentUsableRangeDao);
        registerDao(SystemWarn.class, systemWarnDao);
        registerDao(Reminder.class, reminderDao);
        registerDao(MissionExpireReminder.class, missionExpireReminderDao);
        registerDao(MissionChangeReminder.class, missionChangeReminderDao);
        registerDao(MissionNoExecuteReminder.class, missionNoExecuteReminderDao);
        registerDao(NewVersionReminder.class, newVersionReminderDao);
        registerDao(QrcodeRepeatReminder.class, qrcodeRepeatReminderDao);
        registerDao(ObserverReminder.class, observerReminderDao);
        registerDao(MalfunctionConfirmReminder.class, malfunctionConfirmReminderDao);
        registerDao(MalfunctionReport.class, malfunctionReportDao);
        registerDao(MalfunctionMission.class, malfunctionMissionDao);
        registerDao(MalfunctionRecord.class, malfunctionRecordDao);
        registerDao(UserBuildingRel.class, userBuildingRelDao);
        registerDao(OrganizationDepartmentRel.class, organizationDepartmentRelDao);
        registerDao(DepartmentPermissions.class, departmentPermissionsDao);
        registerDao(MaterialCirculationInfo.class, materialCirculationInfoDao);
        registerDao(WorkReport.class, workReportDao);
        registerDao(WorkReportDetail.class, workReportDetailDao);
        registerDao(MissionExecutor.class, missionExecutorDao);
        registerDao(MaintenanceMaterialRelation.class, maintenanceMaterialRelationDao);
        registerDao(AttendanceClazz.class, attendanceClazzDao);
        registerDao(MalfunctionConfirmRelations.class, malfunctionConfirmRelationsDao);
        registerDao(EquipmentFaq.class, equipmentFaqDao);
        registerDao(OrganizationEquipmentFaq.class, organizationEquipmentFaqDao);
        registerDao(MalfunctionFaqRelation.class, malfunctionFaqRelationDao);
        registerDao(Rule.class, ruleDao);
        registerDao(Symbol.class, symbolDao);
        registerDao(RuleOption.class, ruleOptionDao);
        registerDao(CheckedRuleOption.class, checkedRuleOptionDao);
        registerDao(RuleCycleRel.class, ruleCycleRelDao);
        registerDao(RuleEquipmentRel.class, ruleEquipmentRelDao);
        registerDao(RuleLocationRel.class, ruleLocationRelDao);
        // After the last call the inherited getAllDaos() lists exactly the DAOs registered above.
        // Code that iterates it, for example to drop every cache or to inspect all tables, misses
        // any DAO left out of these calls.
        registerDao(RuleRecord.class, ruleRecordDao);
    }
    
    /**
     * Empties every per-entity cache of this session but deletes no rows. Objects callers already
     * hold stay usable but are no longer the cached copies. A later load of the same key builds a
     * new object, so a reference comparison with an object loaded before clear() fails. Each line
     * dereferences the config's identity scope directly, so clear() needs every config to hold
     * one, which depends on the type given to the constructor.
     */
    public void clear() {
        // The lines are independent and can run in any order. If one throws, the configs on the
        // lines after it keep their cached entities.
        userDaoConfig.getIdentityScope().clear();
        equipmentDaoConfig.getIdentityScope().clear();
        qrcodeDaoConfig.getIdentityScope().clear();
        equipmentSiteRelationDaoConfig.getIdentityScope().clear();
        qrcodeLocationRelateDaoConfig.getIdentityScope().clear();
        meterPropertyDaoConfig.getIdentityScope().clear();
        dictMaintenanceTypeDaoConfig.getIdentityScope().clear();
        buildingDaoConfig.getIdentityScope().clear();
        apartmentDaoConfig.getIdentityScope().clear();
        floorDaoConfig.getIdentityScope().clear();
        locationDaoConfig.getIdentityScope().clear();
        missionLocationDaoConfig.getIdentityScope().clear();
        pictureDaoConfig.getIdentityScope().clear();
        maintenanceRecordDaoConfig.getIdentityScope().clear();
        maintenanceRecordDetailDaoConfig.getIdentityScope().clear();
        organizationDaoConfig.getIdentityScope().clear();
        lastMaintenanceDaoConfig.getIdentityScope().clear();
        keepWatchMissionDaoConfig.getIdentityScope().clear();
        patrolLineDaoConfig.getIdentityScope().clear();
        patrolLineLocationDaoConfig.getIdentityScope().clear();
        patrolLoopDaoConfig.getIdentityScope().clear();
        keepWatchRecordDaoConfig.getIdentityScope().clear();
        attendanceDaoConfig.getIdentityScope().clear();
        meterRecordDaoConfig.getIdentityScope().clear();
        meterMonthRecordDaoConfig.getIdentityScope().clear();
        noticeDaoConfig.getIdentityScope().clear();
        workTaskDaoConfig.getIdentityScope().clear();
        replyDaoConfig.getIdentityScope().clear();
        attachmentDaoConfig.getIdentityScope().clear();
        equipmentSystemTypeDaoConfig.getIdentityScope().clear();
        equipmentSubSystemTypeDaoConfig.getIdentityScope().clear();
        equipmentTypeDaoConfig.getIdentityScope().clear();
        equipmentFieldDaoConfig.getIdentityScope().clear();
        equipmentFieldTypeDaoConfig.getIdentityScope().clear();
        equipmentFieldOptionsDaoConfig.getIdentityScope().clear();
        equipmentFieldRecordDaoConfig.getIdentityScope().clear();
        equipmentPropertyDaoConfig.getIdentityScope().clear();
        equipmentPropertyValueDaoConfig.getIdentityScope().clear();
        departmentDaoConfig.getIdentityScope().clear();
        departmentRelDaoConfig.getIdentityScope().clear();
        repositoryDaoConfig.getIdentityScope().clear();
        maintenanceMissionDaoConfig.getIdentityScope().clear();
        maintenanceMissionEquipmentDaoConfig.getIdentityScope().clear();
        inspectionMissionDaoConfig.getIdentityScope().clear();
        inspectionLineDaoConfig.getIdentityScope().clear();
        inspectionEquipmentDaoConfig.getIdentityScope().clear();
        inspectionLocationDaoConfig.getIdentityScope().clear();
        inspectionLoopDaoConfig.getIdentityScope().clear();
        inspectionRecordDaoConfig.getIdentityScope().clear();
        circulationInfoDaoConfig.getIdentityScope().clear();
        troubleRelDaoConfig.getIdentityScope().clear();
        trafficStatusDaoConfig.getIdentityScope().clear();
        // To drop the cache of a single entity, that DAO's own detach methods act on the same
        // scope object this line empties. clear() is only the session-wide form of that.
        trafficDetailDaoConfig.getIdentityScope().clear();
        meterInfoDaoConfig.getIdentityScope().clear();
        materialStockDaoConfig.getIdentityScope().clear();
        materialInfoDaoConfig.getIdentityScope().clear();
        materialApplyDaoConfig.getIdentityScope().clear();
        materialApplyDetailDaoConfig.getIdentityScope().clear();
        materialReceipientDaoConfig.getIdentityScope().clear();
        materialReceipientDetailDaoConfig.getIdentityScope().clear();
        materialReturnDaoConfig.getIdentityScope().clear();
        materialReturnDetailDaoConfig.getIdentityScope().clear();
        troubleContactDaoConfig.getIdentityScope().clear();
        ewinMenuDaoConfig.getIdentityScope().clear();
        equipmentTemplateDaoConfig.getIdentityScope().clear();
        equipmentTemplateDetailDaoConfig.getIdentityScope().clear();
        bindEquipmentDaoConfig.getIdentityScope().clear();
        checkRecordDaoConfig.getIdentityScope().clear();
        checkRecordDetailDaoConfig.getIdentityScope().clear();
        observerDaoConfig.getIdentityScope().clear();
        equipmentUsageDaoConfig.getIdentityScope().clear();
        equipmentUsableRangeDaoConfig.getIdentityScope().clear();
        systemWarnDaoConfig.getIdentityScope().clear();
        reminderDaoConfig.getIdentityScope().clear();
        missionExpireReminderDaoConfig.getIdentityScope().clear();
        missionChangeReminderDaoConfig.getIdentityScope().clear();
        missionNoExecuteReminderDaoConfig.getIdentityScope().clear();
        newVersionReminderDaoConfig.getIdentityScope().clear();
        qrcodeRepeatReminderDaoConfig.getIdentityScope().clear();
        observerReminderDaoConfig.getIdentityScope().clear();
        malfunctionConfirmReminderDaoConfig.getIdentityScope().clear();
        malfunctionReportDaoConfig.getIdentityScope().clear();
        malfunctionMissionDaoConfig.getIdentityScope().clear();
        malfunctionRecordDaoConfig.getIdentityScope().clear();
        userBuildingRelDaoConfig.getIdentityScope().clear();
        organizationDepartmentRelDaoConfig.getIdentityScope().clear();
        departmentPermissionsDaoConfig.getIdentityScope().clear();
        materialCirculationInfoDaoConfig.getIdentityScope().clear();
        workReportDaoConfig.getIdentityScope().clear();
        workReportDetailDaoConfig.getIdentityScope().clear();
        missionExecutorDaoConfig.getIdentityScope().clear();
        maintenanceMaterialRelationDaoConfig.getIdentityScope().clear();
        attendanceClazzDaoConfig.getIdentityScope().clear();
        malfunctionConfirmRelationsDaoConfig.getIdentityScope().clear();
        equipmentFaqDaoConfig.getIdentityScope().clear();
        organizationEquipmentFaqDaoConfig.getIdentityScope().clear();
        malfunctionFaqRelationDaoConfig.getIdentityScope().clear();
        ruleDaoConfig.getIdentityScope().clear();
        symbolDaoConfig.getIdentityScope().clear();
        ruleOptionDaoConfig.getIdentityScope().clear();
        checkedRuleOptionDaoConfig.getIdentityScope().clear();
        ruleCycleRelDaoConfig.getIdentityScope().clear();
        ruleEquipmentRelDaoConfig.getIdentityScope().clear();
        ruleLocationRelDaoConfig.getIdentityScope().clear();
        // A config added to the constructor must also be added here. Otherwise its entity keeps
        // returning cached objects after clear() while all the others reload from the database.
        ruleRecordDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the DAO stored in the constructor without any check or lazy creation. Callers that
     * keep the result instead of calling again get the same object, because the field never
     * changes.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    /**
     * The getters return the concrete generated DAO type rather than AbstractDao. Callers
     * therefore get the class's Properties and any extra methods directly, which the inherited
     * getDao(Class) lookup would hide behind the generic type.
     */
    public EquipmentDao getEquipmentDao() {
        return equipmentDao;
    }

    public QrcodeDao getQrcodeDao() {
        return qrcodeDao;
    }

    public EquipmentSiteRelationDao getEquipmentSiteRelationDao() {
        return equipmentSiteRelationDao;
    }

    public QrcodeLocationRelateDao getQrcodeLocationRelateDao() {
        return qrcodeLocationRelateDao;
    }

    public MeterPropertyDao getMeterPropertyDao() {
        return meterPropertyDao;
    }

    public DictMaintenanceTypeDao getDictMaintenanceTypeDao() {
        return dictMaintenanceTypeDao;
    }

    public BuildingDao getBuildingDao() {
        return buildingDao;
    }

    public ApartmentDao getApartmentDao() {
        return apartmentDao;
    }

    public FloorDao getFloorDao() {
        return floorDao;
    }

    public LocationDao getLocationDao() {
        return locationDao;
    }

    public MissionLocationDao getMissionLocationDao() {
        return missionLocationDao;
    }

    public PictureDao getPictureDao() {
        return pictureDao;
    }

    public MaintenanceRecordDao getMaintenanceRecordDao() {
        return maintenanceRecordDao;
    }

    public MaintenanceRecordDetailDao getMaintenanceRecordDetailDao() {
        return maintenanceRecordDetailDao;
    }

    public OrganizationDao getOrganizationDao() {
        return organizationDao;
    }

    public LastMaintenanceDao getLastMaintenanceDao() {
        return lastMaintenanceDao;
    }

    public KeepWatchMissionDao getKeepWatchMissionDao() {
        return keepWatchMissionDao;
    }

    public PatrolLineDao getPatrolLineDao() {
        return patrolLineDao;
    }

    public PatrolLineLocationDao getPatrolLineLocationDao() {
        return patrolLineLocationDao;
    }

    public PatrolLoopDao getPatrolLoopDao() {
        return patrolLoopDao;
    }

    public KeepWatchRecordDao getKeepWatchRecordDao() {
        return keepWatchRecordDao;
    }

    public AttendanceDao getAttendanceDao() {
        return attendanceDao;
    }

    public MeterRecordDao getMeterRecordDao() {
        return meterRecordDao;
    }

    public MeterMonthRecordDao getMeterMonthRecordDao() {
        return meterMonthRecordDao;
    }

    public NoticeDao getNoticeDao() {
        return noticeDao;
    }

    public WorkTaskDao getWorkTaskDao() {
        return workTaskDao;
    }

    public ReplyDao getReplyDao() {
        return replyDao;
    }

    public AttachmentDao getAttachmentDao() {
        return attachmentDao;
    }

    public EquipmentSystemTypeDao getEquipmentSystemTypeDao() {
        return equipmentSystemTypeDao;
    }

    public EquipmentSubSystemTypeDao getEquipmentSubSystemTypeDao() {
        return equipmentSubSystemTypeDao;
    }

    public EquipmentTypeDao getEquipmentTypeDao() {
        return equipmentTypeDao;
    }

    public EquipmentFieldDao getEquipmentFieldDao() {
        return equipmentFieldDao;
    }

    public EquipmentFieldTypeDao getEquipmentFieldTypeDao() {
        return equipmentFieldTypeDao;
    }

    public EquipmentFieldOptionsDao getEquipmentFieldOptionsDao() {
        return equipmentFieldOptionsDao;
    }

    public EquipmentFieldRecordDao getEquipmentFieldRecordDao() {
        return equipmentFieldRecordDao;
    }

    public EquipmentPropertyDao getEquipmentPropertyDao() {
        return equipmentPropertyDao;
    }

    public EquipmentPropertyValueDao getEquipmentPropertyValueDao() {
        return equipmentPropertyValueDao;
    }

    /**
     * A DAO obtained here always works with this session's caches. If DAOs from two sessions are
     * used side by side, each reads through its own session, so objects for the same row loaded
     * through the two never compare equal by reference.
     */
    public DepartmentDao getDepartmentDao() {
        return departmentDao;
    }

    public DepartmentRelDao getDepartmentRelDao() {
        return departmentRelDao;
    }

    public RepositoryDao getRepositoryDao() {
        return repositoryDao;
    }

    public MaintenanceMissionDao getMaintenanceMissionDao() {
        return maintenanceMissionDao;
    }

    /**
     * Every getter is a single field read, cheap enough to call at each use, and it never returns
     * null once the constructor has finished.
     */
    public MaintenanceMissionEquipmentDao getMaintenanceMissionEquipmentDao() {
        return maintenanceMissionEquipmentDao;
    }

    public InspectionMissionDao getInspectionMissionDao() {
        return inspectionMissionDao;
    }

    public InspectionLineDao getInspectionLineDao() {
        return inspectionLineDao;
    }

    public InspectionEquipmentDao getInspectionEquipmentDao() {
        return inspectionEquipmentDao;
    }

    public InspectionLocationDao getInspectionLocationDao() {
        return inspectionLocationDao;
    }

    public InspectionLoopDao getInspectionLoopDao() {
        return inspectionLoopDao;
    }

    public InspectionRecordDao getInspectionRecordDao() {
        return inspectionRecordDao;
    }

    public CirculationInfoDao getCirculationInfoDao() {
        return circulationInfoDao;
    }

    public TroubleRelDao getTroubleRelDao() {
        return troubleRelDao;
    }

    public TrafficStatusDao getTrafficStatusDao() {
        return trafficStatusDao;
    }

    public TrafficDetailDao getTrafficDetailDao() {
        return trafficDetailDao;
    }

    public MeterInfoDao getMeterInfoDao() {
        return meterInfoDao;
    }

    public MaterialStockDao getMaterialStockDao() {
        return materialStockDao;
    }

    public MaterialInfoDao getMaterialInfoDao() {
        return materialInfoDao;
    }

    public MaterialApplyDao getMaterialApplyDao() {
        return materialApplyDao;
    }

    public MaterialApplyDetailDao getMaterialApplyDetailDao() {
        return materialApplyDetailDao;
    }

    public MaterialReceipientDao getMaterialReceipientDao() {
        return materialReceipientDao;
    }

    public MaterialReceipientDetailDao getMaterialReceipientDetailDao() {
        return materialReceipientDetailDao;
    }

    public MaterialReturnDao getMaterialReturnDao() {
        return materialReturnDao;
    }

    public MaterialReturnDetailDao getMaterialReturnDetailDao() {
        return materialReturnDetailDao;
    }

    public TroubleContactDao getTroubleContactDao() {
        return troubleContactDao;
    }

    public EwinMenuDao getEwinMenuDao() {
        return ewinMenuDao;
    }

    public EquipmentTemplateDao getEquipmentTemplateDao() {
        return equipmentTemplateDao;
    }

    public EquipmentTemplateDetailDao getEquipmentTemplateDetailDao() {
        return equipmentTemplateDetailDao;
    }

    public BindEquipmentDao getBindEquipmentDao() {
        return bindEquipmentDao;
    }

    public CheckRecordDao getCheckRecordDao() {
        return checkRecordDao;
    }

    public CheckRecordDetailDao getCheckRecordDetailDao() {
        return checkRecordDetailDao;
    }

    public ObserverDao getObserverDao() {
        return observerDao;
    }

    public EquipmentUsageDao getEquipmentUsageDao() {
        return equipmentUsageDao;
    }

    public EquipmentUsableRangeDao getEquipmentUsableRangeDao() {
        return equipmentUsableRangeDao;
    }

    public SystemWarnDao getSystemWarnDao() {
        return systemWarnDao;
    }

    /**
     * The DAO returned here was registered for its entity class in the constructor. Entities of
     * that class passed to the session's generic insert or load methods are therefore handled by
     * this same object.
     */
    public ReminderDao getReminderDao() {
        return reminderDao;
    }

    public MissionExpireReminderDao getMissionExpireReminderDao() {
        return missionExpireReminderDao;
    }

    public MissionChangeReminderDao getMissionChangeReminderDao() {
        return missionChangeReminderDao;
    }

    public MissionNoExecuteReminderDao getMissionNoExecuteReminderDao() {
        return missionNoExecuteReminderDao;
    }

    public NewVersionReminderDao getNewVersionReminderDao() {
        return newVersionReminderDao;
    }

    public QrcodeRepeatReminderDao getQrcodeRepeatReminderDao() {
        return qrcodeRepeatReminderDao;
    }

    public ObserverReminderDao getObserverReminderDao() {
        return observerReminderDao;
    }

    public MalfunctionConfirmReminderDao getMalfunctionConfirmReminderDao() {
        return malfunctionConfirmReminderDao;
    }

    public MalfunctionReportDao getMalfunctionReportDao() {
        return malfunctionReportDao;
    }

    public MalfunctionMissionDao getMalfunctionMissionDao() {
        return malfunctionMissionDao;
    }

    public MalfunctionRecordDao getMalfunctionRecordDao() {
        return malfunctionRecordDao;
    }

    public UserBuildingRelDao getUserBuildingRelDao() {
        return userBuildingRelDao;
    }

    public OrganizationDepartmentRelDao getOrganizationDepartmentRelDao() {
        return organizationDepartmentRelDao;
    }

    public DepartmentPermissionsDao getDepartmentPermissionsDao() {
        return departmentPermissionsDao;
    }

    public MaterialCirculationInfoDao getMaterialCirculationInfoDao() {
        return materialCirculationInfoDao;
    }

    public WorkReportDao getWorkReportDao() {
        return workReportDao;
    }

    public WorkReportDetailDao getWorkReportDetailDao() {
        return workReportDetailDao;
    }

    public MissionExecutorDao getMissionExecutorDao() {
        return missionExecutorDao;
    }

    public MaintenanceMaterialRelationDao getMaintenanceMaterialRelationDao() {
        return maintenanceMaterialRelationDao;
    }

    public AttendanceClazzDao getAttendanceClazzDao() {
        return attendanceClazzDao;
    }

    public MalfunctionConfirmRelationsDao getMalfunctionConfirmRelationsDao() {
        return malfunctionConfirmRelationsDao;
    }

    public EquipmentFaqDao getEquipmentFaqDao() {
        return equipmentFaqDao;
    }

    public OrganizationEquipmentFaqDao getOrganizationEquipmentFaqDao() {
        return organizationEquipmentFaqDao;
    }

    public MalfunctionFaqRelationDao getMalfunctionFaqRelationDao() {
        return malfunctionFaqRelationDao;
    }

    public RuleDao getRuleDao() {
        return ruleDao;
    }

    public SymbolDao getSymbolDao() {
        return symbolDao;
    }

    public RuleOptionDao getRuleOptionDao() {
        return ruleOptionDao;
    }

    public CheckedRuleOptionDao getCheckedRuleOptionDao() {
        return checkedRuleOptionDao;
    }

    public RuleCycleRelDao getRuleCycleRelDao() {
        return ruleCycleRelDao;
    }

    public RuleEquipmentRelDao getRuleEquipmentRelDao() {
        return ruleEquipmentRelDao;
    }

    public RuleLocationRelDao getRuleLocationRelDao() {
        return ruleLocationRelDao;
    }

    /**
     * No getter creates a DAO on demand. An entity that had a DAO field and a registration but no
     * getter could still be reached through the session's generic methods, but not as its typed
     * DAO.
     */
    public RuleRecordDao getRuleRecordDao() {
        return ruleRecordDao;
    }

}
