/*
 * Closes the activity after five minutes with no onActivity call. Each call cancels the pending
 * task and schedules a new one on a single background thread, and that task posts FinishListener
 * to the UI thread. shutdown cancels the task and stops the executor; after that, onActivity
 * throws RejectedExecutionException.
 */
package com.google.zxing.client.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 一段时间内无操作则关闭扫描界面,以免相机一直开着耗电。
 */
public final class InactivityTimer {

	/**
	 * 300 seconds.
	 */
	private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

	private final ScheduledExecutorService inactivityTimer = Executors.newSingleThreadScheduledExecutor();
	private final Activity activity;
	private ScheduledFuture<?> inactivityFuture = null;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		cancel();
		inactivityFuture = inactivityTimer.schedule(new Runnable() {
			@Override
			public void run() {
				activity.runOnUiThread(new FinishListener(activity));
			}
		}, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
	}

	private void cancel() {
		if (inactivityFuture != null) {
			// Passing true also interrupts the task if it has already started.
			inactivityFuture.cancel(true);
			inactivityFuture = null;
		}
	}

	public void shutdown() {
		cancel();
		inactivityTimer.shutdown();
	}
}
