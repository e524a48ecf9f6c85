/*
 * Dialog button handler that dismisses the dialog, then calls deviceEngine.j().a(false) on the
 * impl reached through SwitchDialogTask's owner. A RemoteException goes to impl.handleException.
 */
package com.chinaums.xgdswipe.apiimpl;

import android.content.DialogInterface;
import android.os.RemoteException;

/**
 * 关闭对话框并以false调用切换
 */
class SwitchOffClickListener implements DialogInterface.OnClickListener {

	final SwitchDialogTask outer;

	SwitchOffClickListener(SwitchDialogTask outer){
		this.outer = outer;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			this.outer.owner.impl.deviceEngine.j().a(false);
		} catch (RemoteException e) {
			this.outer.owner.impl.handleException(e);
		}
		
	}

}
