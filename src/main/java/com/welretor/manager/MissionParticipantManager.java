/*
 * Chooses the manager that loads participants for a mission by its type number, and returns that
 * manager's list unchanged.
 */
package com.welretor.manager;

import com.welretor.bean.MissionParticipant;

import java.util.List;

public class MissionParticipantManager {
    private static MissionParticipantManager instance;

    private MissionParticipantManager() {

    }

    public static MissionParticipantManager getInstance() {
        if (instance == null) {
            instance = new MissionParticipantManager();
        }

        return instance;
    }

    public List<MissionParticipant> loadParticipants(long missionId, int missionType) {
        List<MissionParticipant> participants;
        // Unknown types fall back to MissionManager, the same as type 8. Type 6 ignores missionId.
        // Type 14 passes missionId to MaterialManager.loadParticipants as a material relation id,
        // the same type number MaterialManager uses for replies and observers.
        switch (missionType) {
            case 8:       //普通维修任务
                participants = MissionManager.getInstance().getMissionParticipants(missionId);
                break;
            case 2:     //普通执行任务
                participants = WorkTaskManager.getInstance().getMissionParticipants(missionId);
                break;
            case 9:    //巡检任务
                participants = InspectionManager.getInstance().getMissionParticipants(missionId);
                break;
            case 7:   //维修工单
                participants = MalfunctionManager.getInstance().getParticipants(missionId);
                break;
            case 6:         //抽检任务
                participants = CheckRecordManager.getInstance().getMissionParticipants();
                break;
            case 1:        //公告
                participants = NoticeManager.getInstance().listParticipants(missionId);
                break;
            case 14:         //物料流转
                participants = MaterialManager.getInstance().loadParticipants(missionId);
                break;
            case 10:              //防盗防火
                participants = KeepWatchService.getInstance().getParticipantsById(missionId);
                break;
            case 13:        //考勤
                participants = AttendanceManager.getInstance().getParticipantsById(missionId);
                break;
            default:            //默认为任务
                participants = MissionManager.getInstance().getMissionParticipants(missionId);
                break;
        }

        return participants;
    }
}
