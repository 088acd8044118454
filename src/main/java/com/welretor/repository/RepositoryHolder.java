/*
 * Gives the app one shared instance of each local data store and repository, held in static fields
 * and created lazily. Each getter builds its instance with the no-argument constructor on the
 * first call that finds its field null, then returns that same object on later calls. No field is
 * ever reset, so an instance lasts as long as the class stays loaded. The repositories shown
 * alongside keep no fields and fetch the database session from the application on every call, so
 * sharing one instance of each carries no stored state between callers.
 */
package com.welretor.repository;

public class RepositoryHolder {

    /**
     * Each static field holds one shared instance, and null means its getter has not yet run.
     */
    private static MissionExecutorStore missionExecutorStore;
    private static LocalDataStore localDataStore;
    private static PatrolDataStore patrolDataStore;
    private static LocalDbHelper localDbHelper;
    private static EquipmentRepository equipmentRepository;
    private static MaintenanceMissionRepository maintenanceMissionRepository;
    private static InspectionRepository inspectionRepository;
    private static MaintenanceRecordStore maintenanceRecordStore;
    private static EquipmentPropertyDao equipmentPropertyDao;
    private static NoticeStore noticeStore;
    private static WorkTaskStore workTaskStore;
    private static ReplyQuery replyQuery;
    private static MaterialRepository materialRepository;
    private static MeterRecordRepository meterRecordRepository;
    private static CheckRecordRepository checkRecordRepository;
    private static MalfunctionRepository malfunctionRepository;
    private static MalfunctionRecordRepository malfunctionRecordRepository;
    private static AttachmentQuery attachmentQuery;
    private static AttendanceRepository attendanceRepository;
    private static CirculationInfoRepository circulationInfoRepository;
    private static MenuRepository menuRepository;
    private static ObserverStore observerStore;
    private static DepartmentRepository departmentRepository;
    private static QrcodeStore qrcodeStore;
    private static MeterInfoRepository meterInfoRepository;
    private static PictureStore pictureStore;
    private static ReminderStore reminderStore;
    private static SystemWarnQuery systemWarnQuery;
    private static TroubleRelStore troubleRelStore;
    private static WorkReportStore workReportStore;
    private static RuleQuery ruleQuery;
    private static OrganizationEquipmentFaqRepository equipmentFaqRepository;

    /**
     * The null check runs on every call, and only a call that finds the field null constructs a
     * new object; every later call returns that one.
     */
    public static MissionExecutorStore getMissionExecutorStore() {
        if (missionExecutorStore == null) {
            missionExecutorStore = new MissionExecutorStore();
        }

        return missionExecutorStore;
    }

    public static LocalDataStore getLocalDataStore() {
        if (localDataStore == null) {
            localDataStore = new LocalDataStore();
        }

        return localDataStore;
    }

    public static PatrolDataStore getPatrolDataStore() {
        if (patrolDataStore == null) {
            patrolDataStore = new PatrolDataStore();
        }

        return patrolDataStore;
    }

    public static LocalDbHelper getLocalDbHelper() {
        if (localDbHelper == null) {
            localDbHelper = new LocalDbHelper();
        }

        return localDbHelper;
    }

    public static EquipmentRepository getEquipmentRepository() {
        if (equipmentRepository == null) {
            equipmentRepository = new EquipmentRepository();
        }

        return equipmentRepository;
    }

    public static InspectionRepository getInspectionRepository() {
        if (inspectionRepository == null) {
            inspectionRepository = new InspectionRepository();
        }

        return inspectionRepository;
    }

    public static MaintenanceMissionRepository getMaintenanceMissionRepository() {
        if (maintenanceMissionRepository == null) {
            maintenanceMissionRepository = new MaintenanceMissionRepository();
        }

        return maintenanceMissionRepository;
    }

    public static MaintenanceRecordStore getMaintenanceRecordStore() {
        if (maintenanceRecordStore == null) {
            maintenanceRecordStore = new MaintenanceRecordStore();
        }

        return maintenanceRecordStore;
    }

    public static EquipmentPropertyDao getEquipmentPropertyDao() {
        if (equipmentPropertyDao == null) {
            equipmentPropertyDao = new EquipmentPropertyDao();
        }

        return equipmentPropertyDao;
    }

    public static NoticeStore getNoticeStore() {
        if (noticeStore == null) {
            noticeStore = new NoticeStore();
        }

        return noticeStore;
    }

    public static WorkTaskStore getWorkTaskStore() {
        if (workTaskStore == null) {
            workTaskStore = new WorkTaskStore();
        }

        return workTaskStore;
    }

    public static ReplyQuery getReplyQuery() {
        if (replyQuery == null) {
            replyQuery = new ReplyQuery();
        }

        return replyQuery;
    }

    public static MaterialRepository getMaterialRepository() {
        if (materialRepository == null) {
            materialRepository = new MaterialRepository();
        }
        return materialRepository;
    }

    public static MeterRecordRepository getMeterRecordRepository() {
        if (meterRecordRepository == null) {
            meterRecordRepository = new MeterRecordRepository();
        }
        return meterRecordRepository;
    }

    /**
     * CheckRecordRepository has no fields of its own, so the cached instance only avoids
     * reallocation. Its methods still read the current session on each call.
     */
    public static CheckRecordRepository getCheckRecordRepository() {
        if (checkRecordRepository == null) {
            checkRecordRepository = new CheckRecordRepository();
        }
        return checkRecordRepository;
    }

    public static MalfunctionRepository getMalfunctionRepository() {
        if (malfunctionRepository == null) {
            malfunctionRepository = new MalfunctionRepository();
        }
        return malfunctionRepository;
    }

    public static MalfunctionRecordRepository getMalfunctionRecordRepository() {
        if (malfunctionRecordRepository == null) {
            malfunctionRecordRepository = new MalfunctionRecordRepository();
        }
        return malfunctionRecordRepository;
    }

    public static AttachmentQuery getAttachmentQuery() {
        if (attachmentQuery == null) {
            attachmentQuery = new AttachmentQuery();
        }
        return attachmentQuery;
    }

    /**
     * AttendanceRepository keeps no state either. Its queries read the current user's unique id at
     * call time, so one instance serves whichever user is signed in.
     */
    public static AttendanceRepository getAttendanceRepository() {
        if (attendanceRepository == null) {
            attendanceRepository = new AttendanceRepository();
        }
        return attendanceRepository;
    }

    /**
     * The instance returned here is also the one whose replace methods delete by the first
     * element's trouble id, so callers must pass non-empty lists.
     */
    public static CirculationInfoRepository getCirculationInfoRepository() {
        if (circulationInfoRepository == null) {
            circulationInfoRepository = new CirculationInfoRepository();
        }
        return circulationInfoRepository;
    }

    public static MenuRepository getMenuRepository() {
        if (menuRepository == null) {
            menuRepository = new MenuRepository();
        }
        return menuRepository;
    }

    public static ObserverStore getObserverStore() {
        if (observerStore == null) {
            observerStore = new ObserverStore();
        }
        return observerStore;
    }

    /**
     * The shared DepartmentRepository empties the whole permission table on replace, so any
     * caller's replace affects what every other caller reads afterwards.
     */
    public static DepartmentRepository getDepartmentRepository() {
        if (departmentRepository == null) {
            departmentRepository = new DepartmentRepository();
        }
        return departmentRepository;
    }

    public static QrcodeStore getQrcodeStore() {
        if (qrcodeStore == null) {
            qrcodeStore = new QrcodeStore();
        }
        return qrcodeStore;
    }

    public static MeterInfoRepository getMeterInfoRepository() {
        if (meterInfoRepository == null) {
            meterInfoRepository = new MeterInfoRepository();
        }
        return meterInfoRepository;
    }

    public static PictureStore getPictureStore() {
        if (pictureStore == null) {
            pictureStore = new PictureStore();
        }
        return pictureStore;
    }

    public static ReminderStore getReminderStore() {
        if (reminderStore == null) {
            reminderStore = new ReminderStore();
        }
        return reminderStore;
    }

    public static SystemWarnQuery getSystemWarnQuery() {
        if (systemWarnQuery == null) {
            systemWarnQuery = new SystemWarnQuery();
        }
        return systemWarnQuery;
    }

    public static TroubleRelStore getTroubleRelStore() {
        if (troubleRelStore == null) {
            troubleRelStore = new TroubleRelStore();
        }
        return troubleRelStore;
    }

    public static WorkReportStore getWorkReportStore() {
        if (workReportStore == null) {
            workReportStore = new WorkReportStore();
        }
        return workReportStore;
    }

    public static RuleQuery getRuleQuery() {
        if (ruleQuery == null) {
            ruleQuery = new RuleQuery();
        }
        return ruleQuery;
    }

    /**
     * The getter name differs from the type it returns. It returns the organization equipment FAQ
     * repository held in equipmentFaqRepository.
     */
    public static OrganizationEquipmentFaqRepository getEquipmentFaqRepository() {
        if (equipmentFaqRepository == null) {
            equipmentFaqRepository = new OrganizationEquipmentFaqRepository();
        }
        return equipmentFaqRepository;
    }
}
