/*
 * Runs in the background and does nothing unless a user is logged in. It collects equipment in
 * status 13 and groups it by the QR code looked up for each item's equipment id. It then makes
 * sure each distinct code has one stored repeat reminder. Any exception stops the pass and is
 * printed and reported through MobclickAgent; reminders saved before the exception stay saved.
 * onPostExecute logs the elapsed time using the startTime set on the background thread.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.Equipment;
import com.welretor.dao.QrcodeRepeatReminder;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.ReminderManager;
import com.welretor.util.ReminderSync;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 扫码重复,检查数据
 *
 */
public class CheckRepeatQrcodeTask extends AsyncTask<Void, Void, Void> {
	private final String TAG = "CheckRepeatQrcodeTask";
	Logger logger = Logger.getLogger(CheckRepeatQrcodeTask.class);
	private long startTime = 0;
	private long endTime = 0;

	@Override
	protected Void doInBackground(Void... params) {
		return checkRepeatQrcode(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		logElapsedTime(result);
	}

	protected Void checkRepeatQrcode(Void... params) {
		try {
			if (!EwinApplication.isLoggedIn()) {
				return null;
			}
			startTime = System.currentTimeMillis();
			Log.d("**task**", "--------检查本地设备数据是否有等待上传或重复二维码记录-----[开始]----");
			List<Equipment> equipmentList = EquipmentManager.getInstance().listByStatus(13);
			Log.d(TAG, "Upload equipments size:" + equipmentList.size());
			logger.debug("Upload equipments size:" + equipmentList.size());
			// Keys are QR codes. HashMap permits one null key, so items whose code lookup returns
			// null are grouped together under it.
			Map<String, List<Equipment>> qrcodeMap = new HashMap<>();
			for (Equipment equipment : equipmentList) {
				String qrcode = EquipmentManager.getInstance().getQrcodeId(equipment.getEquipmentId());
				if (qrcodeMap.get(qrcode) != null) {
					qrcodeMap.get(qrcode).add(equipment);
				} else {
					List<Equipment> list = new ArrayList<>();
					list.add(equipment);
					qrcodeMap.put(qrcode, list);
				}
			}
			// Only the distinct codes are used from here on, so three items sharing one code still
			// lead to at most one reminder.
			for (String qrcode : qrcodeMap.keySet()) {
				Log.d(TAG, "upload qrcode equipment,qrcode:" + qrcode);
				logger.debug("upload qrcode equipment,qrcode:" + qrcode);
				// 一条重复二维码只需要提醒一次
				QrcodeRepeatReminder qrcodeReminder = ReminderManager.getInstance().findQrcodeReminder(qrcode);
				if (qrcodeReminder == null) {
					// ReminderSync builds the reminder with the application context. It is
					// persisted right away, so a lookup in a later run finds it and skips
					// creation.
					qrcodeReminder = ReminderSync.createRepeatReminder(EwinApplication.getInstance(), qrcode);
					ReminderManager.getInstance().saveQrcodeReminder(qrcodeReminder);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(EwinApplication.getInstance(), e);
		}
		return null;
	}

	protected void logElapsedTime(Void result) {
		endTime = System.currentTimeMillis();
		Log.d("**task**", "--------检查本地设备数据是否有等待上传或重复二维码记录-----[结束]----消耗时间：" + (endTime - startTime));
		logger.debug("--------检查本地设备数据是否有等待上传或重复二维码记录-----[结束]----消耗时间：" + (endTime - startTime));
	}

}
