/*
 * Loads one page of work notices, stores them through NoticeManager and announces the result on
 * the default EventBus instead of through a callback. Tasks are created only by start, which uses
 * the static running flag and instance field so that one task runs at a time. A start call while a
 * task is running is ignored. A successful load posts a NoticeListEvent whose code depends on the
 * pull direction, and a failure posts a single code. running is cleared by finish, called from
 * onPostExecute, or by cancel.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welretor.EwinApplication;
import com.welretor.dao.Notice;
import com.welretor.event.NoticeListEvent;
import com.welretor.manager.NoticeManager;
import com.welretor.net.HttpClient;
import com.welretor.net.HttpClient.Callback;
import com.welretor.net.HttpClient.RequestParams;
import com.welretor.parser.NoticeParser;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Headers;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class NoticeListTask extends AsyncTask<Void, Void, Void> {

	/**
	 * This flag is static and shared by all instances; it is cleared in onPostExecute and in cancel.
	 */
	private static boolean running;
	/**
	 * A negative page leaves the parameter out; 0 and above are sent as given.
	 */
	private int page = 1;
	/**
	 * Decides which event code a successful load posts.
	 */
	private PullToRefreshBase.Mode mode;

	private String tag = NoticeListTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);
	private String category = "Notice";

	/**
	 * Private, so every task goes through start and its running guard.
	 */
	private NoticeListTask(int page, PullToRefreshBase.Mode mode) {
		this.page = page;
		this.mode = mode;
	}

	/**
	 * Holds the most recently started task so that cancel can reach it.
	 */
	private static NoticeListTask instance;

	public static boolean isRunning() {
		return running;
	}

	/**
	 * For example, calling start(2, mode) while a page-1 load is running does nothing: the page-2
	 * request is dropped, not queued.
	 */
	public static void start(int page, PullToRefreshBase.Mode mode) {
		if (!isRunning()) {
			running = true;
			instance = new NoticeListTask(page, mode);
			instance.execute();
		}
	}

	/**
	 * Cancelling skips onPostExecute, so running is cleared here to let later calls to start run.
	 */
	public static void cancel() {
		// Does nothing when no task is running or the current one was already cancelled.
		if (isRunning() && instance != null && !instance.isCancelled()) {
			instance.cancel(true);
			instance = null;
			running = false;
		}
	}

	protected Void requestNotices(Void... params) {

		RequestParams requestParams = new RequestParams();
		if (this.page >= 0) {
			requestParams.add("page", String.valueOf(this.page));
		}
		// The page size is a fixed 10 and is not taken from the caller.
		requestParams.add("pageSize", String.valueOf(10));

		final String requestTag = "get notice,RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRequestLog(category, "api/mix/workNotice", requestParams, requestTag));

		HttpClient.getSync("api/mix/workNotice", requestParams, new Callback() {

			@Override
			public void onSuccess(int statusCode, Headers headers, String response) {
				logger.debug(KeepWatchLogFormatter.buildSuccessLog(category, "api/mix/workNotice", headers, requestParams, response, requestTag));

				// An empty body keeps this empty list and saves nothing, but the success event
				// below is still posted.
				List<Notice> notices = new ArrayList<Notice>();

				if (!StringUtils.isEmpty(response)) {
					NoticeParser parser = new NoticeParser();
					notices = parser.parseNotices(response);
					NoticeManager mgr = NoticeManager.getInstance();
					mgr.saveNotices(notices);
				}

				// PULL_FROM_START posts 9121; any other mode, including null, posts 9122.
				if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
					EventBus.getDefault().post(new NoticeListEvent(9121));
				} else {
					EventBus.getDefault().post(new NoticeListEvent(9122));
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers, Exception exception, String response) {
				Log.d(tag, "Get Notice Failure!status code:" + statusCode + ",message:" + exception + ",response:" + response + ",headers:" + headers);

				logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(category, "api/mix/workNotice", headers, requestParams, response, statusCode, requestTag));
				// status code 0 means no network; not reported
				if(statusCode!=0){
				  MobclickAgent.reportError(EwinApplication.getInstance(), exception);
				}

				// A failure in either direction posts 9923: a load-more's page step is undone and the
				// pull ends, and no refresh is recorded.
				EventBus.getDefault().post(new NoticeListEvent(9923));
			}

		});

		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return requestNotices(params);
	}

	protected void finish(Void result) {
		super.onPostExecute(result);
		// Cleared on the main thread after doInBackground returns, so the next start call can
		// create a new task.
		running = false;
	}

	@Override
	protected void onPostExecute(Void result) {
		this.finish(result);
	}

}
