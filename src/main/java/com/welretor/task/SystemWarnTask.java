/*
 * Downloads equipment warnings and reports the outcome to an optional SystemWarnCallback. Each
 * warning's equipment field is saved through EquipmentTypeManager, and the warnings themselves
 * through SystemWarnManager. The two constructors choose paging either by page number or by
 * pullTime; the value a constructor does not set stays 0 and is not sent.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.dao.SystemWarn;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.SystemWarnManager;
import com.welretor.net.HttpClient;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class SystemWarnTask extends AsyncTask<Void, Object, Void> {
	/**
	 * Both fields use 0 to mean not set.
	 */
	private long page = 0;
	private long pullTime = 0;
	private SystemWarnCallback callback;
	private String className = SystemWarnTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(className);
    private String moduleName="SystemWarm";

	public SystemWarnTask(int page, SystemWarnCallback callback) {
		super();
		this.page = page;
		this.callback = callback;
	}

	/**
	 * The overload follows the argument type: an int such as 2 picks the page constructor, and a
	 * long such as 2L picks this one.
	 */
	public SystemWarnTask(long pullTime, SystemWarnCallback callback) {
		super();
		this.pullTime = pullTime;
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		if (pullTime != 0) {
			params.add("pullTime", String.valueOf(pullTime));
		}
		if (page != 0) {
			params.add("page", String.valueOf(page));
		}
        String url = "api/equipment/warn";
        String randomTag = "get system warn,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName, url, params, randomTag));
		HttpClient.getSync(url, params,
				new HttpClient.Callback() {
					@Override
					public void onSuccess(int statusCode, okhttp3.Headers headers,
							String responseString) {
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName, url, headers, params, responseString, randomTag));
						List<SystemWarn> systemWarns = new ArrayList<>();
						// A blank body returns before any callback call and before any save.
						if (StringUtils.isBlank(responseString)) {
							return;
						}
						try {
							// The body must be a JSON array; each element is turned back into text
							// and mapped to SystemWarn by fastjson.
							JSONArray infos = new JSONArray(responseString);
							for (int i = 0; i < infos.length(); i++) {
								JSONObject json = infos.getJSONObject(i);
								SystemWarn warn = JSON.parseObject(
										json.toString(), SystemWarn.class);
								if (warn == null || warn.getField() == null) {
									// 跳过没有设备字段的告警
								} else {
									EquipmentTypeManager.getInstance()
											.saveEquipmentField(
													warn.getField());
									systemWarns.add(warn);
								}

							}
							// onSuccess is called before the warnings are saved below.
							if (callback != null) {
								callback.onSuccess();
							}
						} catch (Exception e) {
							if (callback != null) {
								// -1 signals a parse error here, unlike the status code that
								// onFailure passes on for a failed request.
								callback.onFailure(-1);
							}
							e.printStackTrace();
							logger.debug("download systemWarns,error:"+e.getMessage());
						}
						// Runs after both success and a caught error, so warnings parsed before an
						// error are still stored.
						SystemWarnManager.getInstance().saveSystemWarns(
								systemWarns);
					}

					@Override
					public void onFailure(int statusCode, okhttp3.Headers headers,
							Exception exception, String responseString) {

						Log.d(className,
								"Get systemWarns Failure!status code:" + statusCode + ",message:"
										+ exception + ",response:" + responseString
										+ ",headers:" + headers);
                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName, url, headers, params, responseString, statusCode, randomTag));
						// Every failure is reported to analytics, including status code 0.
						MobclickAgent.reportError(EwinApplication.getInstance(), exception);
						if (callback != null) {
							callback.onFailure(statusCode);
						}

					}
				});

		return null;
	}

	public interface SystemWarnCallback {
		public void onSuccess();

		public void onFailure(int statusCode);
	}

}
