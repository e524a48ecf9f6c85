/*
 * Picks the screen orientation once, when the activity is created, and has the subclass build its
 * layout only once. A phone started in portrait builds its layout at once. A pad is always asked
 * for landscape: if it is already landscape it builds at once, otherwise it waits. A phone started
 * in landscape is asked for portrait and builds its layout when onConfigurationChanged reports the
 * new orientation. setOrientation is the single entry point, and isRotationSet makes every call
 * after the first do nothing.
 */
package com.chinaums.mpos.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.util.MyLog;

/**
 * 本Activity基于Rotation/Orientation属性支持两种尺寸界面的切换显示
 * 
 */
public abstract class AutoOrientationActivity extends BaseActivity {
	/**
	 * Guard shared by onCreate and onConfigurationChanged so the layout and title bar are built
	 * once per instance, not on every rotation.
	 */
	private boolean isRotationSet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.d(getClass().getName() + "启动");

		Configuration configuration = getResources().getConfiguration();
		int rotation = configuration.orientation;
		if (rotation == Configuration.ORIENTATION_PORTRAIT) {
			if (Env.isPadVersion) {
				// PAD版在图片上没有竖版尺寸，始终为横屏尺寸，故确保PAD版始终为横屏
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else {
				setOrientation(configuration.orientation);
			}
		}
		else {
			if (Env.isPadVersion) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setOrientation(Configuration.ORIENTATION_LANDSCAPE);
			}
			else {
				// No layout is built here. initActivity runs only after the rotation to portrait
				// arrives through onConfigurationChanged.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// 在onConfigurationChanged()中处理Rotation/Orientation的切换
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setOrientation(newConfig.orientation);
	}

	/**
	 * @param type
	 *            参见{@link Configuration#ORIENTATION_PORTRAIT}和
	 *            {@link Configuration#ORIENTATION_LANDSCAPE}。
	 */
	private void setOrientation(int type) {
		// Example: a phone started in landscape requests portrait, then
		// onConfigurationChanged(PORTRAIT) builds the layout. Rotating back to landscape later
		// calls setOrientation again, but the flag skips the rebuild.
		if (!isRotationSet) {
			initActivity(type);
			// Runs after initActivity because subclasses set their content view there, and the
			// title bar is styled only once that layout is in place.
			initAbTitleBar(getTitleBar());
			isRotationSet = true;
		}
	}

	/**
	 * Subclasses set their content view and wire their views here. type is the Configuration
	 * orientation constant in force when the layout is built.
	 */
	protected abstract void initActivity(int type);

	/**
	 * 自定义标题栏
	 * 
	 * @param abTitleBar
	 */
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		// 创建字体大小
		int titleTextSizePX = getResources().getDimensionPixelSize(R.dimen.large_text_size);

		// 设置titlebar高度
		int titleBarHeightPX = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
		// The existing layout params are reused and only their height is changed, then set back so
		// the new height takes effect.
		ViewGroup.LayoutParams lp = abTitleBar.getLayoutParams();
		lp.height = titleBarHeightPX;
		abTitleBar.setLayoutParams(lp);
		
		int paddingLR = getResources().getDimensionPixelSize(R.dimen.activity_padding_for_lr);
		abTitleBar.setPadding(paddingLR, 0, paddingLR, 0);
		abTitleBar.setLogo(R.drawable.brush_break_background);
		abTitleBar.setTitleBarBackground(R.color.login_bg);
		abTitleBar.setTitleTextSize(titleTextSizePX);
	}
}
