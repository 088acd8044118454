/*
 * Maps a dialog button click, a dialog cancel and a plain Runnable run to one action, finishing
 * the given activity; InactivityTimer schedules it as a Runnable.
 */
package com.welretor.scan;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
		Runnable {

	private final Activity activity;

	public FinishListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(final DialogInterface dialogInterface) {
		run();
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int i) {
		run();
	}

	@Override
	public void run() {
		activity.finish();
	}

}
