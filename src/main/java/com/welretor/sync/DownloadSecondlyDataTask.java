/*
 * Runs the building, equipment, equipment rule, FAQ and equipment usage updates one after another
 * on an AsyncTask background thread, one task at a time through the static instance and running
 * flag. start creates and executes a task only when no run is marked active. doInBackground posts
 * a start event, reports progress to the listener and counts failed modules. onFinished or
 * onCancelled then posts the end event and clears the static state.
 */
package com.welretor.sync;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.event.IndexEvent;
import com.welretor.util.SharedPreferencesUtil;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class DownloadSecondlyDataTask extends AsyncTask<Void, String, Void> {
	public interface TaskListener {
		void onSuccess();

		void onFailure(int error);

		void onProgress(String message);
	}

	static final String TAG = "DownloadSecondlyData";

	/**
	 * Static so start and isRunning see one task across callers; set true in doInBackground after
	 * the login check and reset in onFinished and onCancelled.
	 */
	private static boolean running;
	private static DownloadSecondlyDataTask instance;
	private TaskListener listener;
	private Context context;
	private boolean forceUpdate = false;
	private Logger logger = Logger.getLogger("DownloadSecondlyDataTask");
	private long startTime = 0;
	private long endTime = 0;
	private int failCount = 0;// 失败计数器，每有一个模块更新失败加1

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private DownloadSecondlyDataTask() {
		context = EwinApplication.getInstance();
	}

	/**
	 * Returns false and does nothing while a run is marked active; forceUpdate reaches each
	 * updater as its full-update flag.
	 */
	public static boolean start(TaskListener listener, boolean forceUpdate, boolean parallel) {
		if (!isRunning()) {
			instance = new DownloadSecondlyDataTask();
			instance.setListener(listener);
			instance.setForceUpdate(forceUpdate);
			if (parallel)
				instance.execute();
			else
				instance.execute();
			return true;
		} else {
			Log.d(TAG, "try to start task,but task is running!");
			return false;
		}
	}

	private void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public static boolean isRunning() {
		return running;
	}

	/**
	 * cancel(true) lets AsyncTask interrupt the worker thread; the checks between modules end the
	 * run at the next step, and AsyncTask then calls onCancelled instead of onPostExecute.
	 */
	public static void cancel() {
		Log.d(TAG, "cancel task called");
		if (instance != null && !instance.isCancelled()) {
			instance.cancel(true);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {

		// Without a login nothing runs and running stays false, but onPostExecute still follows,
		// so the listener gets onSuccess and the timestamp is saved.
		if (!EwinApplication.isLoggedIn()) {
			return null;
		}
		startTime = System.currentTimeMillis();
		Log.d("**task**", "--------设备数据，楼盘数据-----[开始]----");

		Log.d("EventBus", "发送开始下载基础数据的消息,接收人:IndexActivity");
		EventBus.getDefault().post(new IndexEvent(IndexEvent.DOWNLOAD_DATA_START));
		running = true;
		if (listener != null) {
			listener.onProgress(String.format(EwinApplication.getInstance().getString(R.string.downing_format), EwinApplication.getInstance().getString(R.string.building_data)));
		}
		// Cancellation is checked only between modules; an update already in progress runs to its
		// end.
		if (isCancelled()) {
			return null;
		}
		// Each updater returns false on any failure; failCount adds one per failed module, from 0
		// to 4, and the usage updater's outcome is not counted.
		boolean update = new BuildingUpdater().update(forceUpdate);
		if (!update) {
			failCount++;
		}
		if (listener != null) {
			// These listener callbacks run on the background thread, not the main thread.
			listener.onProgress(String.format(EwinApplication.getInstance().getString(R.string.download_result_format), context.getString(R.string.building_data), update ? context.getString(R.string.success) : context.getString(R.string.failed)));
			listener.onProgress(String.format(EwinApplication.getInstance().getString(R.string.downing_format), EwinApplication.getInstance().getString(R.string.equipment_data)));
		}
		if (isCancelled()) {
			return null;
		}
		update = new EquipmentUpdater().update(forceUpdate);
		if (!update) {
			failCount++;
		}
		if (listener != null) {
			listener.onProgress(String.format(EwinApplication.getInstance().getString(R.string.download_result_format), context.getString(R.string.equipment_data), update ? context.getString(R.string.success) : context.getString(R.string.failed)));
			listener.onProgress(String.format(EwinApplication.getInstance().getString(R.string.downing_format), EwinApplication.getInstance().getString(R.string.equipment_rule_data)));
		}
		if (isCancelled()) {
			return null;
		}
		update = new EquipmentRuleUpdater().update(forceUpdate);
		if (!update) {
			failCount++;
		}
		if (listener != null) {
			listener.onProgress(String.format(EwinApplication.getInstance().getString(R.string.download_result_format), context.getString(R.string.equipment_rule_data), update ? context.getString(R.string.success) : context.getString(R.string.failed)));
			listener.onProgress(String.format(EwinApplication.getInstance().getString(R.string.downing_format), EwinApplication.getInstance().getString(R.string.common_troubles)));
		}
		if (isCancelled()) {
			return null;
		}
		update = new EquipmentFaqUpdater().update(forceUpdate);
		if (!update) {
			failCount++;
		}
		if (listener != null) {
			listener.onProgress(String.format(EwinApplication.getInstance().getString(R.string.download_result_format), context.getString(R.string.common_troubles), update ? context.getString(R.string.success) : context.getString(R.string.failed)));
		}

		if (isCancelled()) {
			return null;
		}
		new EquipmentUsageUpdater().update();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		onFinished(result);
	}

	protected void onFinished(Void result) {
		Log.d("EventBus", "发送下载基础数据完成的消息,接收人:IndexActivity");
		EventBus.getDefault().post(new IndexEvent(IndexEvent.DOWNLOAD_DATA_END));
		if (listener != null) {
			// Any failed module makes the whole run report onFailure(-1), with no detail on which
			// one.
			if (failCount > 0) {
				listener.onFailure(-1);
			} else {
				listener.onSuccess();
			}
		}
		// The finish time is stored per account and company under a key ending in _building,
		// whether or not a module failed.
		SharedPreferencesUtil.putLong(EwinApplication.getInstance(), EwinApplication.getUserAccount() + "_" + EwinApplication.getCompanyCode() + "_building", System.currentTimeMillis(), EwinApplication.getAccountCompanyKey());
		endTime = System.currentTimeMillis();
		Log.d("**task**", "--------设备数据，楼盘数据-----[结束]----消耗时间：" + (endTime - startTime));
		logger.debug("--------设备数据，楼盘数据-----[结束]----消耗时间：" + (endTime - startTime));
		running = false;
		instance = null;
		context = null;
	}

	/**
	 * Called in place of onPostExecute after cancel, so the listener hears nothing, no timestamp
	 * is stored and context keeps its value.
	 */
	@Override
	protected void onCancelled() {
		instance = null;
		running = false;
		EventBus.getDefault().post(new IndexEvent(IndexEvent.DOWNLOAD_DATA_END));
		Log.d(TAG, "download secondly data task canceled");
	}

}
