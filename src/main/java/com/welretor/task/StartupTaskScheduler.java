/*
 * Runs one delayed startup pass on a new Timer thread that creates five tasks and calls execute()
 * on each in a fixed order, with the disk-space check first.
 */
package com.welretor.task;

import java.util.Timer;
import java.util.TimerTask;

public class StartupTaskScheduler {
    public void scheduleTasks() {
        // The delay is in milliseconds, so 10 * 1000 waits ten seconds, and the task runs only
        // once.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                UpdateMissionStatusTask updateMissionStatusTask = new UpdateMissionStatusTask();
                UploadFailedMissionTask uploadFailedMissionTask = new UploadFailedMissionTask();
                UploadFloorTask uploadFloorTask = new UploadFloorTask();
                CheckRepeatQrcodeTask checkRepeatQrcodeTask = new CheckRepeatQrcodeTask();

                new CheckDiskSpaceTask().execute();
                checkRepeatQrcodeTask.execute();
                uploadFloorTask.execute();
                updateMissionStatusTask.execute();
                uploadFailedMissionTask.execute();
            }
        }, 10 * 1000);
    }
}
