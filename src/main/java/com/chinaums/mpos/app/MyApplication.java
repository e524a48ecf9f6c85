/*
 * Sets up the whole app when its process starts. It reads manifest meta-data to choose the
 * environment, debug flags and device type, then initializes a fixed list of eight managers. After
 * that it configures JPush push, its custom notification style and share platforms, and registers
 * activity lifecycle callbacks. Static fields hold state shared across the app: the application
 * context, tracked activities, JPush tags, the logout flag and a badge count. exit finishes
 * tracked activities, destroys the managers in their init order and, unless the status is 99,
 * kills the process.
 */
package com.chinaums.mpos.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.chinaums.mpos.Const;
import com.chinaums.mpos.Env;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DeviceUtil;
import com.chinaums.mpos.util.MyLog;
import com.newland.umsswipe.log.RunningModel;
import com.umeng.socialize.PlatformConfig;
import com.unionpay.mysends.application.Constans;
import com.ixlevia.guanzi.EngineGuanzi;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class MyApplication extends Application {
	/**
	 * Filled only through addActivity and removeActivity; the set itself is created in initApp.
	 */
	public static Set<Activity> activities;
	/**
	 * Set only to the first activity added while it is null, and separate from activeContext.
	 */
	public static Context active_context;
	private static Set<String> jpushTagSet;
	private static IManager[] managers;
	private static Context appContext;
	private static Context activeContext;
	private static boolean isLogout = true;
	private static boolean isInitedByStartActivity = false;// 是否在StartActivity初始化过
	/**
	 * Kept as a decimal string and parsed on each read or update.
	 */
	private static String badgeCount = "0";

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so that the environment read from meta-data is in place before setDebugMode
		// checks it.
		initApp();
		
		// 显示日志
		JPushInterface.setDebugMode(Const.Environment.TEST.equals(Env.currentEnvironment));
		// Adds the version tag before JPush is initialized.
		addJPushTag(Common.getVersionForJPush());
		// 初始化极光推送
		JPushInterface.init(this);

		// init 自定义style
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
				this.getApplicationContext(),

				R.layout.push_custom_layout, R.id.icon, R.id.title, R.id.text);
		builder.statusBarDrawable = R.drawable.ic_launcher;
		builder.layoutIconDrawable = R.drawable.ic_launcher;
		// Registers the custom layout builder under builder id 2.
		JPushInterface.setPushNotificationBuilder(2, builder);

		// umeng share
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");

		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {
				MyLog.d(activity.toString() + "-->onActivityStopped");

			}

			@Override
			public void onActivityStarted(Activity activity) {

				MyLog.i(activity.toString() + "-->onActivityStarted");

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				MyLog.d(activity.toString() + "-->onActivitySaveInstanceState");

			}

			@Override
			public void onActivityResumed(Activity activity) {
				MyLog.d(activity.toString() + "-->onActivityResumed");

				// 关闭其他任务栈中的刷卡界面
				for (Activity iactivity : activities) {
					if (iactivity instanceof BoxSwipeActivity) {
						if (activity.getTaskId() != iactivity.getTaskId()) {
							((BoxSwipeActivity) iactivity).finishAndCancelDialog();
						}
					}
				}
			}

			@Override
			public void onActivityPaused(Activity activity) {
				MyLog.d(activity.toString() + "-->onActivityPaused");

			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				MyLog.d(activity.toString() + "-->onActivityDestroyed");

			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				MyLog.d(activity.toString() + "-->onActivityCreated");

			}
		});
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Called whatever the environment, although EngineGuanzi.init runs only outside TEST and
		// UAT.
		EngineGuanzi.free();
	}

	public static Context getActiveContext() {
		return activeContext;
	}

	public static void setActiveContext(Context context) {
		activeContext = context;
	}

	private void initApp() {
		try {
			// Any exception here is swallowed. If metaData is null, for example, the remaining
			// keys are skipped and Env keeps its defaults.
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(),
					PackageManager.GET_META_DATA);

			String versionConfig = appInfo.metaData.getString("CurrentEnvironment");
			if (Common.hasValue(versionConfig)) {
				Env.currentEnvironment = versionConfig;
			}
			// TEST and UAT turn debugging on; every other environment initializes EngineGuanzi
			// with the package name and turns debugging off.
			if (Const.Environment.TEST.equals(Env.currentEnvironment) || Const.Environment.UAT.equals(Env.currentEnvironment)) {
				Constans.isDebug = true;
				RunningModel.isDebugEnabled = true;
			} else {
				EngineGuanzi.init(this, "com.chinaums.mpos");
				Constans.isDebug = false;
				EngineGuanzi.setDebug(false);
				RunningModel.isDebugEnabled = false;
			}

			String deviceType = appInfo.metaData.getString("DeviceType");
			if (Common.hasValue(deviceType)) {
				// Only a case-insensitive "Pad" makes this true; without the key the previous
				// value stays.
				Env.isPadVersion = "Pad".equalsIgnoreCase(deviceType);
			}

			String dynbizEnv = appInfo.metaData.getString("CurrentDynBizEnvironment");
			if (Common.hasValue(dynbizEnv)) {
				Env.isDynBizTest = "TEST".equalsIgnoreCase(dynbizEnv);
			}
		} catch (Exception e) {
		}

		appContext = this.getApplicationContext();
		// Created here, so addActivity before onCreate throws NullPointerException.
		activities = new HashSet<Activity>();
		// The order here is the init order, and exit destroys the managers in the same order.
		managers = new IManager[] { ConfigManager.getInstance(), DataManager.getInstance(), DeviceManager.getInstance(),
				NetManager.getInstance(), SecurityManager.getInstance(), SessionManager.getInstance(),
				LocationManager.getInstance(), DynamicBizManager.getInstance() };
		for (IManager manager : managers) {
			MyLog.i("Initializing {}", manager.getClass().getName());
			manager.init(appContext);
		}
		// Fetches the driver right away when the check passes.
		if (DeviceUtil.isUapiInstalled(this, false)) {
			DeviceManager.getDriver();
		}
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
		if (active_context == null) {
			active_context = activity;
		}

	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);

	}

	public static void exit(int status) {
		// Marks the logout flag true before tearing anything down.
		setIsLogout(true);
		for (Activity activity : activities)
			activity.finish();
		for (IManager manager : managers) {
			MyLog.i("Destroying {}", manager.getClass().getName());
			manager.destroy();
		}
		// Status 99 finishes activities and destroys managers but leaves the process alive; any
		// other status kills the process, then calls System.exit with that status.
		if (status != 99) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(status);
		}
		
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static String getResString(int resId) {
		return appContext.getResources().getString(resId);
	}

	public static void initByStartActivity(Activity activity) {
		isInitedByStartActivity = true;
	}

	public static boolean isInitedByStartActivity() {
		return isInitedByStartActivity;
	}

	public static void setIsLogout(boolean islogout) {
		isLogout = islogout;
	}

	public static boolean getIsLogout() {
		return isLogout;
	}

	public static void addJPushTag(String tag) {
		if (jpushTagSet == null) {
			// LinkedHashSet keeps insertion order and ignores duplicate tags.
			jpushTagSet = new LinkedHashSet<String>();
		}
		jpushTagSet.add(tag);
	}

	public static void removeJPushTag(String tag) {
		// A null set is replaced by an empty one even on removal, so getJPushTag stops returning
		// null.
		if (jpushTagSet == null) {
			jpushTagSet = new LinkedHashSet<String>();
		} else if (jpushTagSet.contains(tag)) {
			jpushTagSet.remove(tag);
		}
	}

	public static Set<String> getJPushTag() {
		return jpushTagSet;
	}

	public static int addBadgeCount(int count) {

		// Adds to the parsed value and stores the sum as a string, e.g. "3" plus 2 gives "5";
		// negative counts lower it, and the int sum wraps on overflow.
		badgeCount = (Integer.valueOf(badgeCount) + count) + "";
		return Integer.valueOf(badgeCount);
	}

	public static int getBadgeCount() {
		return Integer.valueOf(badgeCount);
	}

	public static String getFirstLineOfStr(String str) {
		String rltStr = str;
		try {
			if (str != null) {
				if (str.contains("\n")) {
					// Keeps the text before the first newline, e.g. "a\nb" gives "a"; null or
					// single-line input comes back unchanged.
					rltStr = str.substring(0, str.indexOf("\n"));
				}
			}
		} catch (Exception e) {

		}
		return rltStr;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext, before onCreate, so classes in secondary dex files load
		// for the rest of startup.
		MultiDex.install(base);
	}

}
