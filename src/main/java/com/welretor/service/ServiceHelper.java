/*
 * Static helpers that report whether a service class name is among the running services the system
 * lists, and start services either by an action string scoped to this app's package or by an
 * explicit class.
 */
package com.welretor.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ServiceHelper {
	static String monitorTag = "Service Monitor";

	public static boolean isServiceRunning(Context context,
			String serviceClassName) {

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// At most 40 entries are returned, so a service beyond them is reported as not running.
		List<ActivityManager.RunningServiceInfo> services = manager
				.getRunningServices(40);

		if (services.size() <= 0) {
			return false;// 查询无果，将服务视为非运行状态
		}

		for (int i = 0; i < services.size(); i++) {
			ActivityManager.RunningServiceInfo si = services.get(i);
			if (si.service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}

		return false;
	}

	public static void startServiceByAction(Context context, String serviceName) {
		Intent i = new Intent();
		i.setAction(serviceName);
		i.setPackage(context.getPackageName());

		context.startService(i);
	}

	public static void startServiceByClass(Context context, Class startClass) {

		Intent intent = new Intent(context, startClass);
		context.startService(intent);
	}
}
