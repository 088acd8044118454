/*
 * Sends four REST calls, each addressed by an id in the path: delete or fetch one work notice, and
 * fetch or delete one work task. Fetches parse the response body, save the result through
 * NoticeManager or WorkTaskManager, and then pass it to the listener. Deletes change nothing
 * locally and pass back the object the caller gave. Every call logs its run and its success or
 * failure under the "Notice" label with a random tag. On failure, status 0 goes to
 * listener.onStart and any other status goes to onFailed with the body.
 */
package com.welretor.util;

import com.welretor.dao.Notice;
import com.welretor.dao.WorkTask;
import com.welretor.callback.NoticeListener;
import com.welretor.callback.WorkTaskListener;
import com.welretor.manager.NoticeManager;
import com.welretor.manager.WorkTaskManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.NoticeParser;
import com.welretor.parser.WorkTaskParser;

import java.util.Locale;

import org.apache.log4j.Logger;

public class WorkNoticeApi {

    private static String tag = "bd";
    /**
     * This label is used for all four calls, including the work-task requests.
     */
    private static String noticeTag = "Notice";

    private static Logger logger = Logger.getLogger(tag);

    public static void deleteNotice(final Notice notice, final NoticeListener listener) {
        // Locale.CHINA fixes how %d prints the id, so id 42 gives "api/mix/workNotice/42".
        final String path = String.format(Locale.CHINA, "api/mix/workNotice/%1$d", notice.getId());
        final String requestTag = "delete Notice" + ",RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(noticeTag, path, requestTag));

        // No parameters are sent; the id travels only in the path.
        HttpClient.deleteWithParams(path, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(noticeTag, path, headers, responseString, requestTag));
                if (listener != null) {
                    // Success hands back the Notice that was passed in, through the same
                    // onNoticeLoaded that queryNotice uses, so a listener shared by both calls
                    // gets the same callback for each.
                    listener.onNoticeLoaded(notice);
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(noticeTag, path, headers, responseString, statusCode, requestTag));
                if (listener != null) {
                    if (statusCode == 0) {
                        listener.onStart();
                    } else {
                        listener.onFailed(statusCode, responseString);
                    }
                }
            }
        });
    }

    public static void queryNotice(final long id, final int readStatus, final NoticeListener listener) {
        // This is the same path as deleteNotice; only the HTTP method differs, a GET here.
        final String path = String.format(Locale.CHINA, "api/mix/workNotice/%1$d", id);
        final String requestTag = "query Notice" + ",RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(noticeTag, path, requestTag));

        HttpClient.getQuery(path, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(noticeTag, path, headers, responseString, requestTag));
                // The caller's readStatus replaces the parsed one before saving, so both the
                // stored and the returned notice carry it.
                Notice notice = new NoticeParser().parseNotice(responseString);
                notice.setReadStatus(readStatus);
                NoticeManager.getInstance().saveNotice(notice);
                if (listener != null) {

                    listener.onNoticeLoaded(notice);
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(noticeTag, path, headers, responseString, statusCode, requestTag));
                if (listener != null) {
                    if (statusCode == 0) {
                        listener.onStart();
                    } else {
                        listener.onFailed(statusCode, responseString);
                    }
                }
            }
        });
    }

    public static void queryWorkTask(final long id, final int status, final WorkTaskListener listener) {
        // Unlike the other three paths, this one is formatted with the default locale; for id 7
        // the path is "api/mix/workTask/7".
        final String path = String.format("api/mix/workTask/%1$d", id);
        final String requestTag = "query workTask" + ",RandomTag:" + StringUtils.randomString(6);

        logger.debug(KeepWatchLogFormatter.buildRunLog(noticeTag, path, requestTag));

        HttpClient.getQuery(path, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(noticeTag, path, headers, responseString, requestTag));
                WorkTask workTask = new WorkTaskParser().parseTask(responseString);
                // The task is stored through WorkTaskManager before the listener gets the parsed
                // task.
                WorkTaskManager.getInstance().saveWorkTask(workTask);
                if (listener != null) {
                    listener.onWorkTaskLoaded(workTask);
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String responseString) {
                // A failure saves nothing and passes the raw status and body on.
                logger.debug(KeepWatchLogFormatter.buildFailureLog(noticeTag, path, headers, responseString, statusCode, requestTag));
                if (listener != null) {
                    if (statusCode == 0) {
                        listener.onStart();
                    } else {
                        listener.onFailed(statusCode, responseString);
                    }
                }
            }
        });
    }

    public static void deleteWorkTask(final WorkTask workTask, final WorkTaskListener listener) {
        // workTask must not be null, since its id is read to build the path.
        final String path = String.format(Locale.CHINA, "api/mix/workTask/%1$d", workTask.getId());
        final String requestTag = "delete workTask" + ",RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRunLog(noticeTag, path, requestTag));

        HttpClient.deleteWithParams(path, null, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, okhttp3.Headers headers, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLogNoParams(noticeTag, path, headers, responseString, requestTag));
                if (listener != null) {
                    // As with deleteNotice, success returns the caller's WorkTask through
                    // onWorkTaskLoaded and leaves WorkTaskManager untouched.
                    listener.onWorkTaskLoaded(workTask);
                }
            }

            @Override
            public void onFailure(int statusCode, okhttp3.Headers headers, Exception error, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLog(noticeTag, path, headers, responseString, statusCode, requestTag));
                if (listener != null) {
                    if (statusCode == 0) {
                        listener.onStart();
                    } else {
                        listener.onFailed(statusCode, responseString);
                    }
                }
            }
        });
    }
}
