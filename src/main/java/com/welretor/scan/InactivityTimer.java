/*
 * Finishes an activity after 300 seconds (5*60) unless restartTimer() is called first; that call
 * cancels the pending task and schedules a fresh one. The countdown starts in the constructor.
 * shutdown() cancels it and stops the executor, after which restartTimer() would be rejected.
 */
package com.welretor.scan;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class InactivityTimer {

	private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

	private final Activity activity;
	private final ScheduledExecutorService executor;
	private ScheduledFuture<?> inactivityTask = null;

	public InactivityTimer(final Activity activity) {
		this.activity = activity;
		executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
		restartTimer();
	}

	public void restartTimer() {
		cancelTimer();
		inactivityTask = executor.schedule(new FinishListener(activity), INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
	}

	private void cancelTimer() {
		if (null != inactivityTask) {
			inactivityTask.cancel(true);
			inactivityTask = null;
		}
	}

	public void shutdown() {
		cancelTimer();
		executor.shutdown();
	}

	private static final class DaemonThreadFactory implements ThreadFactory {

		@Override
		public Thread newThread(final Runnable runnable) {
			final Thread newThread = new Thread(runnable);
			// Daemon threads let the process exit without waiting on a pending timer.
			newThread.setDaemon(true);
			return newThread;
		}

	}
}
