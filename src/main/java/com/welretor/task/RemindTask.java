/*
 * Fetches one page of reminders of a given type, stores them through ReminderManager and passes
 * the list to an optional ReminderListenerAdapter. The constructor fixes the query inputs.
 * setListener supplies the listener, which is read only when a response or failure arrives.
 * doInBackground builds the request and handles both HttpClient outcomes.
 */
package com.welretor.task;

import android.os.AsyncTask;

import com.welretor.callback.ReminderListenerAdapter;
import com.welretor.manager.ReminderManager;
import com.welretor.net.HttpClient;
import com.welretor.parser.ReminderParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * 获取提醒数据
 */
public class RemindTask extends AsyncTask<Void, Void, Void> {
    private int page;
    private int pageSize;//每页记录数
    /**
     * Zero or a negative value means no pullTime parameter is sent.
     */
    private long pullTime;
    private int remindType;
    /**
     * Optional; when null, non-empty results are still saved but nobody is told.
     */
    private ReminderListenerAdapter listener;
    private String className = RemindTask.class.getSimpleName();
    private Logger logger = Logger.getLogger(className);
    private String moduleName="Reminder";

    public RemindTask(long pullTime, int page, int pageSize, int remindType) {
        super();
        this.pullTime = pullTime;
        this.page = page;
        this.pageSize = pageSize;
        this.remindType = remindType;
    }

    public void setListener(ReminderListenerAdapter listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // Example: pullTime 0 leaves only page and pageSize in the query.
        if (pullTime > 0) {
            params.add("pullTime", String.valueOf(pullTime));
        }
        // page and pageSize are always sent, even when they are 0.
        params.add("page", String.valueOf(page));
        params.add("pageSize", String.valueOf(pageSize));

        // The remind type is placed in the path, for example 5 gives "api/mix/remind/5".
        // Locale.CHINA pins the digit format.
        String path = String.format(Locale.CHINA,
                "api/mix/remind/%1$d", remindType);
        String randomTag = "get remind,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, path, params, randomTag));
        HttpClient.getQuery(path,
                params, new HttpClient.Callback() {
                    @Override
                    public void onSuccess(int statusCode, okhttp3.Headers headers,
                                          String responseString) {
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, path, headers, params, responseString, randomTag));
                        // An empty body gives the listener a new empty list and saves nothing.
                        if (StringUtils.isEmpty(responseString)) {
                            if (listener != null) {
                                List reminderList = new ArrayList();
                                listener.onRemindersLoaded(reminderList);
                            }
                        } else {
                            List reminderList
                                    = new ReminderParser()
                                    .parseReminders(responseString, remindType);
                            // Parsed reminders are stored under the same remindType used in the path
                            // before the listener sees them.
                            ReminderManager.getInstance()
                                    .saveReminders(reminderList, remindType);
                            if (listener != null) {
                                listener.onRemindersLoaded(reminderList);
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, okhttp3.Headers headers,
                                          Exception exception, String responseString) {
                        // The status code and raw body are logged and then forwarded unchanged to
                        // the listener.
                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, path, headers, params, responseString, statusCode, randomTag));
                        if (listener != null) {
                            listener.onFailed(statusCode, responseString);
                        }
                    }
                });

        return null;
    }
}
