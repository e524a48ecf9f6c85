package com.chinaums.mpos.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;

import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.jpush.PushService;
import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.mpos.model.TransactionDetailResultInfo;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers: text checks, money and card-number formatting, push tags, network and app state.
 */
public class Common {

	/** Prefix of the identifier the card reader stores with offline transactions. */
	public static final String MPOS_CHECK_CARD_IDENTIFIER_HEAD = "MPOS";

	private static final String PUSH_PREFS = "jpush_state";
	private static final String KEY_FIRST_PUSH = "isFirstPush";

	/**
	 * Mobile operators. The label starts with the 8-character caption "号码归属运营商：" that
	 * MobileNumSelectActivity cuts off to show the operator name alone.
	 */
	public enum CONMUNICATION_TYPE {
		CHINA_MOBILE("号码归属运营商：中国移动", "1"),
		CHINA_UNICOM("号码归属运营商：中国联通", "2"),
		CHINA_TELECOM("号码归属运营商：中国电信", "3"),
		UNKNOWN("号码归属运营商：未知", "");

		private final String value;
		private final String operatorId;

		CONMUNICATION_TYPE(String value, String operatorId) {
			this.value = value;
			this.operatorId = operatorId;
		}

		public String getValue() {
			return value;
		}

		public String getOperatorId() {
			return operatorId;
		}
	}

	private static final String[] MOBILE_PREFIX = { "134", "135", "136", "137", "138", "139", "147", "150", "151",
			"152", "157", "158", "159", "172", "178", "182", "183", "184", "187", "188", "195", "197", "198" };
	private static final String[] UNICOM_PREFIX = { "130", "131", "132", "145", "155", "156", "166", "167", "171",
			"175", "176", "185", "186", "196" };
	private static final String[] TELECOM_PREFIX = { "133", "149", "153", "173", "174", "177", "180", "181", "189",
			"190", "191", "193", "199" };

	/** True for null, "" and text made only of whitespace. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** True when the text is not null, not empty and not the word "null". */
	public static boolean hasValue(String str) {
		return str != null && str.length() > 0 && !"null".equalsIgnoreCase(str);
	}

	/** True when the text holds any whitespace character. */
	public static boolean hasBlank(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (Character.isWhitespace(str.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** An 11-digit number starting with 1 whose prefix belongs to a known operator. */
	public static boolean checkMobilePhone(String phone) {
		return getMobileType(phone) != CONMUNICATION_TYPE.UNKNOWN;
	}

	public static CONMUNICATION_TYPE getMobileType(String phone) {
		if (phone == null) {
			return CONMUNICATION_TYPE.UNKNOWN;
		}
		phone = phone.replace(" ", "");
		if (!phone.matches("1\\d{10}")) {
			return CONMUNICATION_TYPE.UNKNOWN;
		}
		String head = phone.substring(0, 3);
		if (contains(MOBILE_PREFIX, head)) {
			return CONMUNICATION_TYPE.CHINA_MOBILE;
		}
		if (contains(UNICOM_PREFIX, head)) {
			return CONMUNICATION_TYPE.CHINA_UNICOM;
		}
		if (contains(TELECOM_PREFIX, head)) {
			return CONMUNICATION_TYPE.CHINA_TELECOM;
		}
		return CONMUNICATION_TYPE.UNKNOWN;
	}

	private static boolean contains(String[] list, String s) {
		for (String item : list) {
			if (item.equals(s)) {
				return true;
			}
		}
		return false;
	}

	/** Letters and digits only, with at least one of each. */
	public static boolean checkPassWord(String pwd) {
		return pwd != null && pwd.matches("[A-Za-z0-9]+") && pwd.matches(".*[A-Za-z].*") && pwd.matches(".*\\d.*");
	}

	/** A positive amount in yuan with at most two decimals, e.g. "12", "0.5", "3.25". */
	public static boolean checkMoney(String money) {
		if (money == null || !money.matches("\\d+(\\.\\d{1,2})?")) {
			return false;
		}
		return new BigDecimal(money).compareTo(BigDecimal.ZERO) > 0;
	}

	/** A name of 2 to 20 characters without digits or whitespace. */
	public static boolean checkName(String name) {
		return name != null && name.length() >= 2 && name.length() <= 20 && !name.matches(".*[\\d\\s].*");
	}

	/** Chinese characters only, optionally joined by the middle dot used in transcribed names. */
	public static boolean checkNameChese(String name) {
		return name != null && name.matches("[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*");
	}

	/**
	 * Converts an amount. type 1: fen to yuan with two decimals ("10000" gives "100.00"). type 0:
	 * yuan to fen as a whole number ("100" or "100.00" gives "10000"). Blank or unreadable input
	 * gives "0.00" or "0".
	 */
	public static String moneyTran(String money, int type) {
		BigDecimal amount;
		try {
			amount = new BigDecimal(money.trim());
		} catch (Exception e) {
			amount = BigDecimal.ZERO;
		}
		if (type == 1) {
			return amount.movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		}
		return amount.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * Keeps an amount field to at most intLength integer digits and two decimals by dropping the
	 * character just typed; a leading "." becomes "0.".
	 */
	public static void checkMoneyFormat(EditText et, Editable s, int intLength) {
		String text = s.toString();
		if (text.startsWith(".")) {
			s.insert(0, "0");
			return;
		}
		int dot = text.indexOf('.');
		String intPart = dot >= 0 ? text.substring(0, dot) : text;
		boolean tooLong = intPart.length() > intLength;
		boolean tooManyDecimals = dot >= 0 && text.length() - dot - 1 > 2;
		boolean twoDots = dot >= 0 && text.indexOf('.', dot + 1) >= 0;
		if ((tooLong || tooManyDecimals || twoDots) && s.length() > 0) {
			int end = et.getSelectionEnd();
			if (end <= 0 || end > s.length()) {
				end = s.length();
			}
			s.delete(end - 1, end);
		}
	}

	/** Groups a card number in fours as it is typed; deletions are left alone. */
	public static void fillBankcardSpace(CharSequence s, EditText et, int count) {
		fillSpace(s, et, count);
	}

	/** Groups a coupon number in fours as it is typed; deletions are left alone. */
	public static void fillCouponNumberSpace(CharSequence s, EditText et, int count) {
		fillSpace(s, et, count);
	}

	private static void fillSpace(CharSequence s, EditText et, int count) {
		if (count == 0) {
			return;
		}
		String formatted = cardNoFormat(s.toString().replace(" ", ""));
		if (!formatted.equals(s.toString())) {
			et.setText(formatted);
			et.setSelection(formatted.length());
		}
	}

	/** Inserts a space after every fourth character: "6225881234567890" gives "6225 8812 3456 7890". */
	public static String cardNoFormat(String cardNo) {
		if (cardNo == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cardNo.length(); i++) {
			if (i != 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(cardNo.charAt(i));
		}
		return sb.toString();
	}

	/** Masks all but the first 6 and last 4 digits: "6225881234567890" gives "622588******7890". */
	public static String getAsteriskCardNo(String cardNo) {
		if (cardNo == null || cardNo.length() <= 10) {
			return cardNo == null ? "" : cardNo;
		}
		StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
		for (int i = 10; i < cardNo.length(); i++) {
			sb.append('*');
		}
		return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
	}

	/** The masked card number grouped in fours; numbers already masked are only grouped. */
	public static String getFormatCardNo(String cardNo) {
		if (!hasValue(cardNo)) {
			return "";
		}
		return cardNoFormat(getAsteriskCardNo(cardNo.replace(" ", "")));
	}

	public static String getFormatCardNoWithoutAsterisk(String cardNo) {
		if (!hasValue(cardNo)) {
			return "";
		}
		return cardNoFormat(cardNo.replace(" ", ""));
	}

	/** "13812345678" gives "138****5678"; shorter numbers come back unchanged. */
	public static String getAsteriskMobileNo(String mobile) {
		if (mobile == null || mobile.length() < 7) {
			return mobile == null ? "" : mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	/** Keeps the last character of a name and masks the rest: "张三丰" gives "**丰". */
	public static String getAsteriskUserName(String name) {
		if (name == null || name.length() < 2) {
			return name == null ? "" : name;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length() - 1; i++) {
			sb.append('*');
		}
		return sb.append(name.charAt(name.length() - 1)).toString();
	}

	/** The value of the first entry whose key matches, or "" when there is none. */
	public static String getString(String key, List<TransactionDetailResultInfo> info) {
		if (info == null || key == null) {
			return "";
		}
		for (TransactionDetailResultInfo item : info) {
			if (key.equals(item.key)) {
				return item.value == null ? "" : item.value;
			}
		}
		return "";
	}

	/**
	 * Reformats a "yyyyMMddHHmmss" time (a shorter value is read as far as it goes, e.g.
	 * "yyyyMMdd") into the given pattern. Unreadable input comes back unchanged.
	 */
	public static String getStringByFormat(String time, String format) {
		if (!hasValue(time)) {
			return "";
		}
		String pattern = "yyyyMMddHHmmss";
		if (time.length() < pattern.length()) {
			pattern = pattern.substring(0, time.length());
		}
		try {
			SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.CHINA);
			in.setLenient(false);
			return new SimpleDateFormat(format, Locale.CHINA).format(in.parse(time));
		} catch (ParseException e) {
			return time;
		} catch (IllegalArgumentException e) {
			return time;
		}
	}

	/** Rotates a bitmap decoded from path by the EXIF orientation of that file. */
	public static Bitmap rotaingImageView(String path, Bitmap bitmap) {
		if (bitmap == null || path == null) {
			return bitmap;
		}
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			MyLog.e("", e);
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Opens the dialler with the number filled in. */
	public static void giveACall(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static String getAppVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isAnyNetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** True when the top activity of the running task has the given class name. */
	@SuppressWarnings("deprecation")
	public static boolean isActivityShowing(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName top = tasks.get(0).topActivity;
		return top != null && className.equals(top.getClassName());
	}

	/**
	 * State of the app for a push that is opened: 1 no screen is open (not started), 2 started and
	 * logged in, 3 started but logged out (a login is needed first).
	 */
	public static int isBackground(Context context) {
		if (MyApplication.activities == null || MyApplication.activities.isEmpty()) {
			return 1;
		}
		return MyApplication.getIsLogout() ? 3 : 2;
	}

	/** Push tag naming the logged-in customer; "" before login. */
	public static String getCustomIDForJPush() {
		return SessionManager.getCustomerId();
	}

	/** Push tag naming the app version, e.g. "V2_1_0" for 2.1.0 (push tags allow no dots). */
	public static String getVersionForJPush() {
		return "V" + getAppVersionName(MyApplication.getAppContext()).replace('.', '_');
	}

	/** Sends the current tag set (MyApplication.getJPushTag) through PushService. */
	public static void updatePushTags(Context context) {
		context.startService(new Intent(context, PushService.class));
	}

	/** True until the first login after install has registered the push tags. */
	public static boolean isFirstPush(Context context) {
		return context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE).getBoolean(KEY_FIRST_PUSH, true);
	}

	public static void completeFirstPush(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE).edit();
		editor.putBoolean(KEY_FIRST_PUSH, false);
		editor.commit();
	}

	/** Detaches the screen that is leaving from the reader's callbacks. */
	public static void clearUMSSwipeDelegate(DriverInfo driverInfo) {
		if (driverInfo != null && driverInfo.driver != null) {
			driverInfo.driver.setUMSSwipeDelegate(null);
		}
	}

	/** "key=value" per line, for the log. */
	public static String printBundle(Bundle bundle) {
		if (bundle == null) {
			return "Bundle[null]";
		}
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			sb.append(key).append('=').append(bundle.get(key)).append('\n');
		}
		return sb.toString();
	}
}
