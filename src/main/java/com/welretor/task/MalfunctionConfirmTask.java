/*
 * Posts a malfunction report's troubleId and the comma-joined unique ids of the users who must
 * confirm it to api/trouble/confirm. It skips the post when getRecordsByReport returns any record,
 * or when SelectedIdTracker already holds the troubleId. The id is added before posting and
 * removed in both response callbacks. On success the confirm status becomes 0 and each listed user
 * who is not yet a participant gets an observer; on failure it becomes -1.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.User;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.UserManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.ObserverRegistrar;
import com.welretor.util.SelectedIdTracker;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 报告所需接收人员的异步任务
 *
 */
public class MalfunctionConfirmTask extends AsyncTask<Void, Void, Void> {

    private String tag = MalfunctionConfirmTask.class.getSimpleName();

    private long troubleId;
    /**
     * A comma-separated list such as "12,40". Each part is parsed with Long.valueOf in onSuccess,
     * so every part must be numeric.
     */
    private String uniqueIds;
    private ConfirmCallback callback ;

    private Logger logger = Logger.getLogger(tag);
    private String moduleName = "MalfunctionConfirm";


    public MalfunctionConfirmTask(long troubleId, String uniqueIds, ConfirmCallback callback) {
        this.troubleId = troubleId;
        this.uniqueIds = uniqueIds;
        this.callback = callback;
    }


    @Override
    protected Void doInBackground(Void... params) {

        List<?> pendingRecords = MalfunctionManager.getInstance().getRecordsByReport(troubleId);
        // Any record still returned for this report blocks the post. onPostExecute still calls the
        // callback.
        boolean hasPendingRecords = pendingRecords.size()>0;
        if(hasPendingRecords)
            return null;
        // The tracker marks this troubleId as in flight, so a second task for the same report
        // returns here until a callback removes the id.
        if(SelectedIdTracker.containsId(troubleId)){
            return null;
        }
        SelectedIdTracker.addId(troubleId);

        Log.d(tag, "post malfunction record confirm user" );
        logger.debug("post malfunction record confirm user");

        final RequestParams confirmParams = new RequestParams();
        confirmParams.add("troubleId",String.valueOf(troubleId));
        confirmParams.add("uniqueIds",uniqueIds);

        final String randomTag = "post malfunction record confirm user,RandomTag:"+ StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, "api/trouble/confirm", confirmParams, randomTag));

        HttpClient.postFormSync("api/trouble/confirm", confirmParams, new Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String response) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, "api/trouble/confirm", headers, confirmParams, response, randomTag));


                // The status is written before the tracker entry is released.
                MalfunctionManager.getInstance().updateConfirmStatus(troubleId, 0);

                SelectedIdTracker.removeId(troubleId);
                //为尚未参与的接收人员添加观察者
                String[] strIds = uniqueIds.split(",");
                for (String strId : strIds) {
                    // Participants are re-read on each iteration. contains compares against a
                    // MissionParticipant that holds only the user, so a match depends on
                    // MissionParticipant.equals.
                    List<MissionParticipant> currentParticipants = MalfunctionManager.getInstance().getParticipants(troubleId);
                    // Long.valueOf throws on a non-numeric part. Users who are not found locally
                    // are skipped without an observer.
                    User u = UserManager.getInstance().findUser(Long.valueOf(strId));
                    if (u != null) {
                        MissionParticipant mp = new MissionParticipant();
                        mp.setUser(u);
                        //如果之前没有注册过,观察是否已经有回复
                        if (currentParticipants == null || !currentParticipants.contains(mp)) {
                            // Registers for this troubleId with type 7. Both callbacks are empty,
                            // so whether registration succeeds is ignored.
                            ObserverRegistrar.addObserver(u, troubleId, 7,
                                    new ObserverRegistrar.ObserverCallback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    });

                        }
                    }

                }

            }


            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception ex, String response) {
                Log.d(tag, "post malfunction record confirm user failed");
                SelectedIdTracker.removeId(troubleId);
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, "api/trouble/confirm", headers, confirmParams, response, statusCode, randomTag));

                // -1 records the failed post, in contrast to 0 on success.
                MalfunctionManager.getInstance().updateConfirmStatus(troubleId, -1);


                // A status code of 0 is not reported to analytics.
                if (statusCode != 0) {
                    MobclickAgent.reportError(EwinApplication.getInstance(), ex);
                }
            }
        });
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The callback is optional. It runs on the main thread whether the post was made, skipped
        // or is still awaiting its response.
        if (callback != null) {
            callback.onFinished();
        }
    }

    public static interface ConfirmCallback {

        public void onFinished();
    }

}
