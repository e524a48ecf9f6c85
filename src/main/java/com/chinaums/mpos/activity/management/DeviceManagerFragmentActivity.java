/*
 * Hosts the device-management screen: on setup it loads the activity layout, records the caller's
 * CLASS_NAME extra, and swaps a new DeviceManagerFragment into the container view. The title bar
 * is sized to a share of the screen height and centred.
 */
package com.chinaums.mpos.activity.management;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.ViewGroup;

import com.ab.view.titlebar.AbTitleBar;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.util.MyLog;

/**
 * @desction 设备管理activity
 */
public class DeviceManagerFragmentActivity extends AutoOrientationActivity {

	public String parentClass = "";

	@Override
	protected void initActivity(int orietation) {
		setAbContentView(R.layout.activity_device_manager);

		Intent intent = getIntent();
		// Overwrites the empty default; getStringExtra yields null when the caller passed no
		// CLASS_NAME extra.
		parentClass = intent.getStringExtra("CLASS_NAME");

		MyLog.d("=parentClass=" + parentClass);

		Fragment device_manager = new DeviceManagerFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		ft.replace(R.id.container, device_manager);

		ft.commit();

	}

	@Override
	protected void initAbTitleBar(AbTitleBar abTitleBar) {
		super.initAbTitleBar(abTitleBar);

		int height = DataManager.getScreen_height();
		// Compound assignment truncates back to int: a 1920-pixel screen gives 1920 * 0.088 =
		// 168.96, so 168.
		height *= 0.088;

		ViewGroup.LayoutParams lp = abTitleBar.getLayoutParams();
		lp.height = height;
		abTitleBar.setLayoutParams(lp);

		abTitleBar.setTitleText(R.string.Mpos);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);

	}

}
