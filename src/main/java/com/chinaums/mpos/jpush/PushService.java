/*
 * Registers this device's JPush tags, taken from MyApplication.getJPushTag() with a null alias,
 * and retries until JPush reports success. Each intent the service handles posts MSG_SET_TAGS to
 * the handler, and the handler calls setAliasAndTags. The callback logs code 0 as success. Any
 * other code reposts the message after 500 ms if JPush is connected, or after 4000 ms (10 * 400)
 * if it is not.
 */
package com.chinaums.mpos.jpush;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.util.MyLog;

import java.util.Set;

public class PushService extends IntentService {
	
	private static final int MSG_SET_TAGS = 1002;

	public PushService() {
		super("PushService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS));
	}

	/**
	 * The callback reposts on every failure with no retry limit, so the loop runs until a code of
	 * 0 comes back.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
				case 0:
					logs = "[PushService]Set tag=" + tags.toString() + " success";
					MyLog.i(logs);
					break;
				default:
					if (JPushInterface.getConnectionState(PushService.this)) {
						logs = "[PushService]Failed to set tags due to timeout. Try again after 0.5s.";
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS), 500);
					} else {
						logs = "[PushService]Failed to set tags due to no connection. Try again after 4s.";
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS), 10 * 400);
					}
					MyLog.i(logs);
					break;
			}
		}
		
	};
	
	/**
	 * Built without a Looper argument, this Handler binds to the thread that constructs the
	 * service, Android's main thread, not the IntentService worker.
	 */
	private final Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TAGS:
				MyLog.d("[PushService]Set tags in handler.");
				//这里添加推送标签
				JPushInterface.setAliasAndTags(MyApplication.getAppContext(), null, MyApplication.getJPushTag(), mTagsCallback);
				break;

			default:
				MyLog.i("[PushService]Unhandled msg - " + msg.what);
			}
		}

	};


}
