/*
 * Retries uploads of pending local records once the user is logged in and the device is on a
 * network allowed for uploading. The work sits in onPostExecute and so runs on the UI thread,
 * while doInBackground does nothing. It calls the equipment, keep-watch and inspection uploaders.
 * It starts one AsyncTask per offline malfunction report, repair record and meter record, one per
 * trouble id for confirm relations, and one per mission for maintenance records. Each AsyncTask is
 * started with execute() and not awaited. An exception in any step skips the steps after it and is
 * reported to MobclickAgent.
 */
package com.welretor.task;

import android.os.AsyncTask;

import com.welretor.EwinApplication;
import com.welretor.dao.MaintenanceRecord;
import com.welretor.dao.MalfunctionConfirmRelations;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.MeterRecord;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.MeterRecordManager;
import com.welretor.manager.MissionManager;
import com.welretor.util.InspectionRecordUploader;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.KeepWatchUploader;
import com.welretor.util.LocationHelper;
import com.welretor.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 上传失败的任务(检测保养,维修,巡查,巡更)
 */
public class UploadFailedMissionTask extends AsyncTask<Void, Void, Void> {
    private final String tag = "UploadFailedMissionTask";
    /**
     * The logger is named by tag; taskName and missionName label each run-log entry built by
     * KeepWatchLogFormatter.
     */
    Logger logger = Logger.getLogger(tag);

    private String taskName = "UploadMissionTask";
    private String missionName = "UploadFailedMission";

    @Override
    protected Void doInBackground(Void... params) {
        // runInBackground returns null at once, so the worker thread does no work and
        // onPostExecute follows right away.
        return runInBackground(params);
    }

    protected void onPostExecute(Void v) {
        uploadFailedMissions(v);
    }

    protected void uploadFailedMissions(Void v) {
        // Upload needs all three: a logged-in user, an available network, and either the
        // mobile-upload setting on or a Wi-Fi connection; on mobile data with that setting off,
        // nothing is sent.
        if (!EwinApplication.isLoggedIn() ||
                !NetworkUtil.isNetworkAvailable(EwinApplication.getInstance()) ||
                (!EwinApplication.getSettings().isMobileNetworkUploadEnabled() && !NetworkUtil.isWifiConnected(EwinApplication.getInstance()))) {
            return;
        }
        try {
            logger.debug(KeepWatchLogFormatter.buildRunLog(taskName, missionName, "upload failed mission task begin"));

            //上传设备点表
            logger.debug(KeepWatchLogFormatter.buildRunLog(taskName, missionName, "start post equipment task"));
            UploadEquipmentTask.startUpload();

            //上传离线故障单
            List<MalfunctionReport> offlineReports = MalfunctionManager.getInstance()
                    .getUnlinkedReports();
            logger.debug(KeepWatchLogFormatter.buildRunLog(taskName, missionName, "begin to upload offline malfunction report,size:" + offlineReports.size()));
            for (MalfunctionReport report : offlineReports) {
                new MalfunctionReportUploadTask(report).execute();
            }

            //上传维修记录
            List<MalfunctionRecord> offlineRecords = MalfunctionManager
                    .getInstance().getPendingRecords();
            List<Long> upLoadedReports = new ArrayList<Long>();
            logger.debug(KeepWatchLogFormatter.buildRunLog(taskName, missionName, "begin to upload offline malfunction repair record,size:" + offlineRecords.size()));
            for (MalfunctionRecord record : offlineRecords) {
                // A repair record with result 0 and a positive trouble id marks that trouble, so
                // its confirm relations are not sent separately below; the record itself is
                // uploaded either way.
                if (record.getResult() == 0) {
                    if (record.getTroubleId() != null && record.getTroubleId() > 0) {
                        upLoadedReports.add(record.getTroubleId());


                    }
                }
                new RepairRecordUploadTask(record).execute();
            }

            List<MalfunctionConfirmRelations> relations = MalfunctionManager
                    .getInstance().getAllConfirmRelations();
            Map<Long, List<MalfunctionConfirmRelations>> confrimRelations = new HashMap<Long, List<MalfunctionConfirmRelations>>();
            // Confirm relations are grouped by trouble id, leaving out the troubles collected
            // above; each group is created holding one relation, so no list is empty.
            for (MalfunctionConfirmRelations relation : relations) {
                if (!upLoadedReports.contains(relation.getTroubleId())) {
                    if (confrimRelations.get(relation.getTroubleId()) != null) {
                        confrimRelations.get(relation.getTroubleId()).add(relation);
                    } else {
                        List<MalfunctionConfirmRelations> list = new ArrayList<MalfunctionConfirmRelations>();
                        list.add(relation);
                        confrimRelations.put(relation.getTroubleId(), list);
                    }
                }
            }
            for (Map.Entry<Long, List<MalfunctionConfirmRelations>> entry : confrimRelations.entrySet()) {
                logger.debug(KeepWatchLogFormatter.buildRunLog(taskName, missionName, "begin to upload MalfunctionConfirmRelations ,size:" + entry.getValue().size()));
                StringBuilder sb = new StringBuilder();
                for (MalfunctionConfirmRelations relation : entry.getValue()) {
                    sb.append(relation.getConfirmorId()).append(",");
                }
                // Each group holds at least one relation, so the builder always ends in a comma to
                // drop: confirmors 3 and 7 become "3,7".
                sb.setLength(sb.length() - 1);
                new MalfunctionConfirmTask(entry.getKey(), sb
                        .toString(), null).execute();
            }

            //上传检测保养记录
            List<MaintenanceRecord> missionRecords = MissionManager
                    .getInstance().getUnpostedMaintenanceRecords();
            List<MaintenanceRecord> uploadingMissionRecords = new ArrayList<MaintenanceRecord>();
            Map<Long, List<MaintenanceRecord>> maintenanceRecords = new HashMap<Long, List<MaintenanceRecord>>();
            for (MaintenanceRecord record : missionRecords) {
                // Records for which LocationHelper.hasRequest reports a request under their unique
                // tag and 14 are left for a later run.
                if (LocationHelper.hasRequest(record.getUniqueTag(), 14)) {
                    continue;
                }
                // contains relies on the records' equals, so a record repeated in the pending list
                // is grouped only once; grouping by mission id gives each mission one
                // UploadMaintenanceTask carrying all its records.
                if (!uploadingMissionRecords.contains(record)) {
                    uploadingMissionRecords.add(record);
                    List<MaintenanceRecord> list = maintenanceRecords.get(record.getMissionId());
                    if (list != null) {
                        list.add(record);
                        maintenanceRecords.put(record.getMissionId(), list);

                    } else {
                        list = new ArrayList<MaintenanceRecord>();
                        list.add(record);
                        maintenanceRecords.put(record.getMissionId(), list);
                    }
                }
            }

            for (Map.Entry<Long, List<MaintenanceRecord>> entry : maintenanceRecords.entrySet()) {
                logger.debug(KeepWatchLogFormatter.buildRunLog(taskName, missionName, "begin to upload offline maintenance record,size:" + entry.getValue().size()));
                new UploadMaintenanceTask(entry.getValue(), entry.getKey()).execute();
            }

            //巡更
            logger.debug(KeepWatchLogFormatter.buildRunLog(taskName, missionName, "start post keep watch record task"));
            KeepWatchUploader.uploadKeepWatchRecords();


            //抄表记录
            List<MeterRecord> meterRecords = MeterRecordManager.getInstance()
                    .loadPendingRecords();
            logger.debug(KeepWatchLogFormatter.buildRunLog(taskName, missionName, "begin to upload offline meter record,size:" + meterRecords.size()));
            for (MeterRecord record : meterRecords) {
                // Meter records are passed through execute rather than the constructor, one task
                // per record.
                new MeterRecordUploadTask().execute(record);
            }

            //巡查
            logger.debug(KeepWatchLogFormatter.buildRunLog(taskName, missionName, "start post inspection equipment record task"));
            InspectionRecordUploader.uploadEquipmentRecords();

            logger.debug(KeepWatchLogFormatter.buildRunLog(taskName, missionName, "start post inspection location record task"));
            InspectionRecordUploader.uploadLocationRecords();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Tasks already started above keep running on their own; only the steps after the
            // failing one are skipped.
            MobclickAgent.reportError(EwinApplication.getInstance(), ex);
        }


    }

    protected Void runInBackground(Void... params) {
        return null;
    }

}
