/*
 * Shows a dialog that cannot be dismissed, asking to confirm the card number pan. Its confirm and
 * cancel listeners get this task, and through it the owning EmvProcessListener.
 */
package com.chinaums.xgdswipe.apiimpl;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 请持卡人确认卡号，确认或取消的结果交回PBOC流程
 */
class SwitchDialogTask implements Runnable {

	final EmvProcessListener owner;
	final String pan;

	SwitchDialogTask(EmvProcessListener owner, String pan) {
		this.owner = owner;
		this.pan = pan;
	}

	@Override
	public void run() {
		// The delegate is cast to Context, so a delegate that is not one throws ClassCastException
		// here.
		new AlertDialog.Builder((Context) UMSSwipeICCImpl.delegate)
				.setMessage("请确认卡号：" + pan)
				.setCancelable(false)
				.setPositiveButton("确认", new SwitchOnClickListener(this))
				.setNegativeButton("取消", new SwitchOffClickListener(this))
				.show();
	}
}
