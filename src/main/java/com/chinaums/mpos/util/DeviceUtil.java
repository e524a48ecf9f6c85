package com.chinaums.mpos.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

/**
 * Facts about the device: identifiers, addresses, GPS, root/hook traces and the UAPI terminal
 * service.
 */
public class DeviceUtil {

	/** Action under which the UAPI terminal service is bound (see xgdswipe UMSSwipeICCImpl). */
	private static final String UAPI_SERVICE_ACTION = "com.ums.upos.uservice";

	private static Boolean uapiInstalled;

	/**
	 * Whether an installed app offers the UAPI terminal service. useCache true answers from the last
	 * look-up when there was one; false always asks the PackageManager again.
	 */
	public static boolean isUapiInstalled(Context context, boolean useCache) {
		if (useCache && uapiInstalled != null) {
			return uapiInstalled;
		}
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(UAPI_SERVICE_ACTION), 0);
		uapiInstalled = services != null && !services.isEmpty();
		return uapiInstalled;
	}

	@SuppressWarnings("deprecation")
	public static boolean isOPen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/** Opens the system location settings; the result comes back under requestCode. */
	public static void openGPS(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
	}

	public static boolean isDeviceRooted() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
				"/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/** True when the Xposed hooking framework is loaded in this process. */
	public static boolean DeviceHookDetected() {
		try {
			Class.forName("de.robv.android.xposed.XposedBridge", false, ClassLoader.getSystemClassLoader());
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	/** The first IPv4 address that is not loopback, or "". */
	public static String getIp(Context context) {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			MyLog.e("", e);
		}
		return "";
	}

	@SuppressWarnings("deprecation")
	public static String getWifiMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A stable id for this install: ANDROID_ID when the system has one, otherwise a random UUID
	 * kept in the app's preferences.
	 */
	public static String getUdid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
		id = sp.getString("udid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("udid", id).commit();
		}
		return id;
	}
}
