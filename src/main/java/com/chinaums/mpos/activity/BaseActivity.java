/*
 * Base for the app's screens. Each activity is checked on create and on resume that the app was
 * started from its start screen; if not, the activity is finished and the app exits. Between
 * create and destroy each activity is registered in MyApplication's list, and it is the active
 * context only while it is resumed. Pause and resume are also reported to the analytics agent. The
 * dialog and toast helpers all delegate to DialogUtil with this activity as the context.
 */
package com.chinaums.mpos.activity;

import android.os.Bundle;

import com.ab.activity.AbActivity;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

// 所有继承此类的ACTIVITY,不要继承AbActivity
public abstract class BaseActivity extends AbActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 先进行工程挂掉的检测
		doCrashDetection();

		// Dismisses any loading indicator left over from the previous screen before this one is
		// created.
		DialogUtil.cancelLoading();
		super.onCreate(savedInstanceState);

		// Registered here and removed again in onDestroy, so the list holds only activities that
		// have been created and not yet destroyed.
		MyApplication.addActivity(this);
	}

	/**
	 * Called from both onCreate and onResume. When the check fails, finish is followed by
	 * MyApplication.exit(0).
	 */
	protected void doCrashDetection() {
		// 如果不是从启动页面初始化的应用，finish改窗口页面
		if (!MyApplication.isInitedByStartActivity()) {
			finish();
			MyApplication.exit(0);
		}
	}

	@Override
	protected void onResume() {
		// Set before the check and cleared in onPause, so the active context points only at the
		// resumed activity.
		MyApplication.setActiveContext(this);
		// 再进行工程挂掉的检测
		doCrashDetection();

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MyApplication.setActiveContext(null);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 显示返回默认值的弹出框，如文件不存在等，关闭后activity不退出
	 * 
	 * @param content
	 */
	public void showDialog(String content, Runnable onCloseListener) {
		DialogUtil.showDialog(this, content, onCloseListener);
	}

	public void showDialog(int resId, Runnable onCloseListener) {
		DialogUtil.showDialog(this, resId, onCloseListener);
	}

	/**
	 * 显示消息框
	 * 
	 * @param resId
	 *            消息框资源ID
	 */
	@Override
	public void showToast(int resId) {
		DialogUtil.showHint(this, resId);
	}
 
	/**
	 * 显示消息文本
	 * 
	 * @param text
	 */
	@Override
	public void showToast(String text) {
		DialogUtil.showHint(this, text);
	}

	/**
	 * 显示错误信息&结束界面
	 * 
	 * @param errorMsg
	 */
	public void showMsgAndFinish(String errorMsg) {
		// Closing the dialog runs the Runnable, which finishes this activity.
		DialogUtil.showDialog(this, errorMsg, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	public void showMsgAndFinish(int resId) {
		// Resolves the resource to text and reuses the String version.
		showMsgAndFinish(getResources().getString(resId));
	}

	// 默认不显示帮助图片
	public void setHelpImage(int resImage) {
	}

}
