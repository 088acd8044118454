/*
 * Shows short messages through one shared Toast that is created once and then relabeled. A
 * main-looper Handler cancels it after a caller-chosen number of milliseconds instead of the
 * platform's fixed lengths. Each call removes the pending cancel task and posts a new one, so
 * rapid calls extend the visible time rather than stacking toasts. showToastAtTop works
 * differently: it builds a separate toast each time and leaves the timing to Toast.
 */
package com.welretor.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.welretor.util.DensityUtil;

public class ToastHelper {

	/**
	 * Shared by showToast and showCenteredToast; created on first use and afterwards only given
	 * new text.
	 */
	private static Toast toast = null;
	/**
	 * Milliseconds before the shared toast is cancelled; for example, 1000 hides it one second
	 * after the latest call.
	 */
	public static int DEFAULT_DURATION = 1000;
	private static Handler handler;

	private static Runnable hideToastRunnable = new Runnable() {
		@Override
		public void run() {
			toast.cancel();
		}
	};

	/**
	 * Any exception is printed and swallowed, so a failure here never reaches the caller.
	 */
	public static void showToast(Context context, String text, int duration) {
		try {
			// 复用同一个 Handler，才能移除之前提交的隐藏任务
			if (handler == null) {
				handler = new Handler(context.getMainLooper());
			}
			handler.removeCallbacks(hideToastRunnable);
			if (null != toast) {
				toast.setText(text);
			} else {
				toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			}
			// duration is only the cancel delay in milliseconds; the toast itself is created with
			// LENGTH_SHORT.
			handler.postDelayed(hideToastRunnable, duration);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null context shows nothing; resource must be a string resource ID.
	 */
	public static void showResourceToast(Context context, int resource, int duration){
		if (null != context) {
			showToast(context,
					context.getResources().getString(resource), duration);
		}
	}

	public static void showResourceToastDefault(Context context, int resource){
		showResourceToast(context, resource, DEFAULT_DURATION);
	}

	public static void showToastDefault(Context context, String text){
		if(context == null){
			return;
		}
		showToast(context, text, DEFAULT_DURATION);
	}

	/**
	 * Placed 60 dp below the top edge, converted to pixels for the current device.
	 */
	public static void showToastAtTop(Context context, String text, int duration){
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.TOP, 0, DensityUtil.dpToPx(context, 60.0F));
		toast.show();
	}


	public static void showCenteredToast(Context context, String text, int duration) {
		if (handler == null) {
			handler = new Handler(context.getMainLooper());
		}
		handler.removeCallbacks(hideToastRunnable);
		if (null != toast) {
			toast.setText(text);
		} else {
			toast = Toast.makeText(context, text, duration);
			// Gravity is applied only when this method creates the shared toast; if showToast
			// created it first, it is reused in its existing position.
			toast.setGravity(Gravity.CENTER, 0, DensityUtil.dpToPx(context, 60.0F));
		}
		handler.postDelayed(hideToastRunnable, duration);
		toast.show();
	}

}
