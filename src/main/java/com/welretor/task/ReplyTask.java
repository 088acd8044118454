/*
 * Downloads the replies attached to one item, identified by a relation id and a relation type, and
 * stores them through ReplyManager. doInBackground sends both values to api/mix/reply through
 * HttpClient.getSync. Each parsed reply is stamped with the same id and type before the list is
 * saved. The optional ReplyCallback is then told of success or failure.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.Reply;
import com.welretor.manager.ReplyManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.ReplyParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.log4j.Logger;

public class ReplyTask extends AsyncTask<Void, Object, Void> {
    private int relationType;
    private long relationId;
    /**
     * Optional; each call to it is null-checked.
     */
    private ReplyCallback callback;
    private String className = ReplyTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(className);
    private String moduleName="Reply";

    public ReplyTask(long relationId, int relationType,
                     ReplyCallback callback) {
        super();
        this.callback = callback;
        this.relationId = relationId;
        this.relationType = relationType;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // Both values are always sent, and relationType goes out under the name type.
        params.add("type", String.valueOf(relationType));
        params.add("relationId", String.valueOf(relationId));
        String url = "api/mix/reply";
        String randomTag = "get Reply,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, params, randomTag));
        HttpClient.getSync(url, params,
                new HttpClient.Callback() {
                    @Override
                    public void onSuccess(int statusCode, okhttp3.Headers headers,
                                          String responseString) {
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, url, headers, params, responseString, randomTag));
                        // A blank body returns without saving anything and without calling either
                        // callback method.
                        if (StringUtils.isBlank(responseString)) {
                            return;
                        }
                        try {
                            List<Reply> replyList = ReplyParser.parseReplies(responseString);
                            // Each reply gets the task's relationId as a string and its
                            // relationType, so every saved reply carries the item this task was
                            // built for.
                            for(Reply reply:replyList){
                                reply.setRelationId(String.valueOf(relationId));
                                reply.setRelationType(relationType);
                            }
                            // Saving comes before onSuccess; an exception here or during parsing
                            // is printed and turned into onFailure instead.
                            ReplyManager.getInstance().saveReplies(replyList);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, okhttp3.Headers headers,
                                          Exception exception, String responseString) {

                        Log.d(className,
                                "Get Reply Failure!status code:" + statusCode + ",message:"
                                        + exception + ",response:" + responseString
                                        + ",headers:" + headers);
                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, url, headers, params, responseString, statusCode, randomTag));
                        // Status code 0 is logged but not sent to analytics.
                        if (statusCode != 0) {
                            MobclickAgent.reportError(EwinApplication.getInstance(), exception);
                        }
                        if (callback != null) {
                            callback.onFailure();
                        }

                    }
                });

        return null;
    }



    /**
     * Neither method carries data; the replies themselves go only to ReplyManager.
     */
    public interface ReplyCallback {
        public void onSuccess();

        public void onFailure();
    }

}
