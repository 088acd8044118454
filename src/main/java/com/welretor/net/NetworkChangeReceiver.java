/*
 * Receives connectivity-change broadcasts and fans them out to two static listener lists: when
 * there is no active network every listener gets onDisconnected, and when there is one a
 * failed-mission upload task is started and every listener gets onConnected. One-shot listeners,
 * registered through addOneShotListener, are cleared after being told of a connection, while
 * persistent ones stay. Any exception inside onReceive is printed and swallowed.
 */
package com.welretor.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.task.UploadFailedMissionTask;
import com.welretor.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {

	final static String LOG_TAG = "NETWORK_CHANGE";

	static List<ConnectivityListener> oneShotListeners = new ArrayList<ConnectivityListener>();
	static List<ConnectivityListener> persistentListeners = new ArrayList<ConnectivityListener>();

	@Override
	public void onReceive(Context ctx, Intent intent) {
		try{
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// When the wifi-only setting is off and NetworkUtil reports no network, the
				// broadcast is dropped here before any listener is called.
				if (!EwinApplication.getSettings().isWifiOnly() && !NetworkUtil.isNetworkAvailable(ctx)) {
					return;
				}

				ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = conn.getActiveNetworkInfo();

				if (networkInfo == null){
					// Device is not connected
					Log.d(LOG_TAG, "unconnected");
					for (ConnectivityListener listener : oneShotListeners) {
						listener.onDisconnected();
					}
					for (ConnectivityListener listener : persistentListeners) {
						listener.onDisconnected();
					}

				} else {
					UploadFailedMissionTask missionTask = new UploadFailedMissionTask();
					missionTask.execute();

					Log.d(LOG_TAG, "type:" + networkInfo.getType() + "---name:" + networkInfo.getTypeName());
					for (ConnectivityListener listener : oneShotListeners) {
						listener.onConnected(networkInfo);
					}
					// Cleared only after a connection, so one-shot listeners still receive every
					// disconnect until then.
					oneShotListeners.clear();
					for (ConnectivityListener listener : persistentListeners) {
						listener.onConnected(networkInfo);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 添加一个监听器，将在下一次网络可用时收到通知。 监听针对此回调将仅收到一个回调，因为在它被调用后它被“一次性”监听器消除。
	 * 
	 * @param listener
	 */
	public static void addOneShotListener(ConnectivityListener listener) {
		oneShotListeners.add(listener);
	}

	public interface ConnectivityListener {
		void onConnected(NetworkInfo activeNetwork);

		void onDisconnected();
	}
}
