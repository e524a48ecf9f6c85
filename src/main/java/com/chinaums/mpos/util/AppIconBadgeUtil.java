package com.chinaums.mpos.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.chinaums.mpos.app.MyApplication;

/**
 * Keeps the unread count on the launcher icon. The total lives in MyApplication and is announced
 * with the launcher badge broadcast (action android.intent.action.BADGE_COUNT_UPDATE).
 */
public class AppIconBadgeUtil {

	private static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

	/** count 0 clears the badge; any other count is added to the current total. */
	public static void updateCount(Context context, int count) {
		int total;
		if (count == 0) {
			total = MyApplication.addBadgeCount(-MyApplication.getBadgeCount());
		} else {
			total = MyApplication.addBadgeCount(count);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName launcher = launch == null ? null : launch.getComponent();
		Intent intent = new Intent(ACTION_BADGE);
		intent.putExtra("badge_count", total);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcher == null ? "" : launcher.getClassName());
		context.sendBroadcast(intent);
	}
}
