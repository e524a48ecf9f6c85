/*
 * Handles dynamic request type 5103 by posting a task to the model's handler. That task broadcasts
 * the statuschange action with PLAY_STATUS 3 from the model's activity. A null model becomes an
 * exception handed to apiRunExceptionCallBack, and onCallback does nothing.
 */
package com.chinaums.mpos.dynamic.thridpartyh5.process;

import android.content.Intent;

import com.chinaums.dynamic.load.model.data.DynamicWebModel;
import com.chinaums.dynamic.load.process.AbsStdDynamicProcessor;
import com.chinaums.mpos.util.MyLog;

public class NetVideoPlayEndProcessor extends AbsStdDynamicProcessor {

	@Override
	public int getType() {
		return 5103;
	}

	@Override
	protected void execute(final DynamicWebModel model) throws Exception {
		try {
			if (model == null) {
				throw new Exception("数据上下文出现异常");
			}

			model.getHandler().post(new Runnable() {
				@Override
				public void run() {
					MyLog.d("NetVideoPlayEndProcessor execute()");
					Intent intent = new Intent("com.chinaums.mpos.activity.services.statuschange");
					// This differs from the 1 and 2 that the ready and start processors send on
					// the same action.
					intent.putExtra("PLAY_STATUS", 3);
					model.getActivity().sendBroadcast(intent);
				}
			});
		} catch (Exception e) {
			apiRunExceptionCallBack(model, e);
		}
	}

	@Override
	public void onCallback(DynamicWebModel model, int resultCode, Intent data) throws Exception {
	}
}
