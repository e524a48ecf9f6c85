/*
 * Runnable that calls finish on the given activity, so closing it can be posted as a task, as
 * InactivityTimer does on the UI thread.
 */
package com.google.zxing.client.decoding;

import android.app.Activity;

/**
 * 结束扫描界面:作为对话框确认动作或无操作超时后执行。
 */
public final class FinishListener implements Runnable {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void run() {
		activityToFinish.finish();
	}
}
