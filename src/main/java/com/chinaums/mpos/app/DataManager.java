/*
 * Persists app settings, device identifiers, the card-reader choice and login data in the default
 * SharedPreferences, mostly through static accessors on a lazily created singleton. getInstance()
 * and then init(context) must run before any static accessor, because each one dereferences
 * instance.prefs. Every write uses commit(), so it finishes synchronously before the call returns.
 * The device IMEI/IMSI and the UUID are generated once and then reused from storage. The
 * card-reader record is aged out by resetDriverInfo and read back by DeviceManager, and login JSON
 * is kept under separate cashier and shop-manager keys chosen by the last-login flag.
 */
package com.chinaums.mpos.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.mpos.model.UserLoginInfo;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DeviceUtil;
import com.google.gson.Gson;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 保存到SharedPreferences中的可持久化数据管理器
 *
 */
public class DataManager implements IManager {
	private static DataManager instance;
	private static final String UUID_STORE = "UUID";
	private static final String SERIAL_STORE = "serial";
	/**
	 * Null until init() runs; every static accessor reaches it through instance.
	 */
	private SharedPreferences prefs;
	/**
	 * Holds the UUID from the last saveUUID call, while getUUID reads the stored preference
	 * instead.
	 */
	private static String uuid_String;

	private DataManager() {
	}

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public synchronized static DataManager getInstance() {
		if (instance == null)
			instance = new DataManager();
		return instance;
	}

	@Override
	public void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void destroy() {
	}

	public static int getScreen_width() {
		// Returns 0 until saveScreen_width has stored a value.
		return instance.prefs.getInt(SCREEN_WIDTH, 0);
	}

	public static void saveScreen_width(int width) {
		 instance.prefs.edit().putInt(SCREEN_WIDTH, width).commit();
	}
	
	/**
	 * Generates a random UUID only when none is stored, so the identifier survives restarts;
	 * getUUID returns "" until this has run once.
	 */
	public static void saveUUID() {
		uuid_String = instance.prefs.getString(UUID_STORE, "");
		if ("".equals(uuid_String)) {
			uuid_String = UUID.randomUUID().toString();
			instance.prefs.edit().putString(UUID_STORE, uuid_String).commit();
		}
	}

	public static String getUUID() {
		return instance.prefs.getString(UUID_STORE, "");
	}
	
	public static void saveSerial(String serial){
		instance.prefs.edit().putString(SERIAL_STORE, serial).commit();
	}
	
	public static String getSerial(){
		return instance.prefs.getString(SERIAL_STORE, "");
	}

	public static void putBool(String key, boolean bool) {
		instance.prefs.edit().putBoolean(key, bool).commit();
	}
	
	public static boolean getBool(String key,boolean defaultValue) {
		return instance.prefs.getBoolean(key, defaultValue);
	}

	public static int getScreen_height() {
		return instance.prefs.getInt(SCREEN_HEIGHT, 0);
	}

	public static void saveScreen_height(int height) {
		instance.prefs.edit().putInt(SCREEN_HEIGHT, height).commit();
	}

	public static final int DEVICEIMEILENGTH = 15; // IMEI号的有效长度为15位
	/**
	 * Length of the random digit string used when no IMSI can be read from the device.
	 */
	public static final int DEVICEIMSILENGTH = 15;

	/**
	 * These strings are the keys of saved data; changing one leaves values already saved under the
	 * old key unreachable.
	 */
	private static String DRIVER_ID = "DriverId";
	private static String DRIVER_NAME = "DriverName";
	private static String DRIVER_IDENT = "DriverIdentifier";
	private static String DRIVER_SUPPORT_PRINTER = "DriverSupportPrinter";
	private static String DRIVER_SAVE_TIME = "DriverSaveTime";
	private static String APP_VERSION_NAMW = "AppVersionName";
	private static String DEVICE_IMEI = "DeviceImei";
	private static String DEVICE_IMSI = "DeviceImsi";
	private static String USER_LOGIN = "userLogin";
	private static String CASHERER_LOGIN = "casherLogin";
	private static String SHOPMANAGER_LOGIN = "shop_manager_login";
	private static String AUTO_LOGIN = "autoLogin";
	private static String SCREEN_WIDTH = "screen_whidth";
	private static String SCREEN_HEIGHT = "screen_height";
	private static String CASHER_ID_NO = "CASHER_ID_NO";
	private static String IS_LAST_LOGIN_CASHER = "is_last_login_casher";
	private static String MERCHANT_LOGO_PATH = "merchant_logo_path";
	private static String START_BG_FILE_NAME = "start_bg_file_name";
	private static String FIRMWARE = "FIRMWARE_REMIND"; // 固件升级
	private static String NEED_UPDATE_AGAIN = "needUpdataAgain"; // 是否需要需要再次更新，
																	// 再次获取信息进行强/可选
																	// 升级判断

	/**
	 * 取上一次保存的刷卡器信息
	 * 
	 * @return
	 */
	public static DriverInfo getDriverInfo() {
		DriverInfo driverInfo = new DriverInfo();
		// -1 marks that no reader is saved; resetDriverInfo writes the same value to invalidate
		// the record.
		driverInfo.driverId = instance.prefs.getInt(DRIVER_ID, -1);
		driverInfo.driverName = instance.prefs.getString(DRIVER_NAME, "");
		driverInfo.driverIdentifier = instance.prefs.getString(DRIVER_IDENT, "");
		// Stored as a string; Boolean.valueOf yields true only for "true" in any letter case, so
		// other stored text or the missing default gives false.
		driverInfo.driverSupportPrinter = Boolean.valueOf(instance.prefs.getString(DRIVER_SUPPORT_PRINTER, "false"));
		return driverInfo;
	}

	/**
	 * 保存刷卡器信息
	 * 
	 * @param driveId
	 * @param driverName
	 * @param driverIdentifier
	 */
	public static void saveDriverInfo(int driveId, String driverName, String driverIdentifier,
			String driverSupportPrinter) {
		// This overload leaves DRIVER_SAVE_TIME and APP_VERSION_NAMW untouched, so resetDriverInfo
		// still judges age and version by the last five-argument save.
		instance.prefs.edit().putInt(DRIVER_ID, driveId).putString(DRIVER_NAME, driverName)
				.putString(DRIVER_IDENT, driverIdentifier).putString(DRIVER_SUPPORT_PRINTER, driverSupportPrinter)
				.commit();
	}

	/**
	 * 当 app的版本号变化 或者 刷卡器配置信息超过一个月则清空之前保存的刷卡器信息
	 * 
	 * @param versionName
	 */
	public static void resetDriverInfo(String versionName) {
		try {
			// now to get the old data info
			long nowtime = new java.util.Date().getTime();
			// A missing timestamp defaults to now, so it counts as 0 days old.
			long saveTime = instance.prefs.getLong(DRIVER_SAVE_TIME, nowtime);
			// Whole days by integer division: a save 31.5 days ago gives 2,721,600,000 /
			// 86,400,000 = 31, which passes the > 30 test below.
			int num_day = (int) ((nowtime - saveTime) / (1000 * 3600 * 24));
			int oldDriverID = instance.prefs.getInt(DRIVER_ID, -1);

			// Age counts only when a reader id above 0 is stored, but a stored version differing
			// from versionName resets on its own; only the id is cleared, so getDriverInfo then
			// reports id -1 while name and identifier remain.
			if ((oldDriverID > 0 && num_day > 30) || !(instance.prefs.getString(APP_VERSION_NAMW, "").equals(versionName))) {
				instance.prefs.edit().putInt(DRIVER_ID, -1).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存刷卡器信息
	 * 
	 * @param driveId
	 * @param driverName
	 * @param driverIdentifier
	 */
	public static void saveDriverInfo(int driveId, String driverName, String driverIdentifier,String driverSupportPrinter,
			String versionName) {
		// Only this overload stamps the save time and app version that resetDriverInfo compares
		// against.
		instance.prefs.edit().putInt(DRIVER_ID, driveId).putString(DRIVER_NAME, driverName)
				.putString(DRIVER_IDENT, driverIdentifier).putString(DRIVER_SUPPORT_PRINTER, driverSupportPrinter).putLong(DRIVER_SAVE_TIME, new java.util.Date().getTime())
				.putString(APP_VERSION_NAMW, versionName).commit();
	}

	/**
	 * 获取设备的IMEI号（串号），SharedPreferences有持久保存
	 * 
	 * @return
	 */
	public static String getDeviceIMEI() {
		String imei = instance.prefs.getString(DEVICE_IMEI, "");
		// The hardware is queried only while nothing is stored; once a value is saved, later calls
		// return it directly.
		if (StringUtils.isEmpty(imei)) {
			imei = DeviceUtil.getImei(MyApplication.getAppContext());
			// 未读到，有可能是模拟器，则随便生成一个数据
			if (StringUtils.isEmpty(imei)) {
				// The random digits are persisted below, so the same generated value is reported
				// on every later call.
				imei = RandomStringUtils.randomNumeric(DEVICEIMEILENGTH);
			}
			instance.prefs.edit().putString(DEVICE_IMEI, imei).commit();
		}
		return imei;
	}

	/**
	 * 获取设备的IMSI号，SharedPreferences有持久保存
	 * 
	 * @return
	 */
	public static String getDeviceIMSI() {
		String imsi = instance.prefs.getString(DEVICE_IMSI, "");
		if (StringUtils.isEmpty(imsi)) {
			imsi = DeviceUtil.getImsi(MyApplication.getAppContext());
			// 未读到，有可能是模拟器，则随便生成一个数据
			if (StringUtils.isEmpty(imsi)) {
				imsi = RandomStringUtils.randomNumeric(DEVICEIMSILENGTH);
			}
			instance.prefs.edit().putString(DEVICE_IMSI, imsi).commit();
		}
		return imsi;
	}

	/**
	 * 获取设备IP地址，由WIFI或手机网络获取
	 * 
	 * @return
	 */
	public static String getDeviceIp() {
		// Not cached; each call asks DeviceUtil again.
		return DeviceUtil.getIp(MyApplication.getAppContext());
	}

	public static String getWifiMac() {

		return DeviceUtil.getWifiMac(MyApplication.getAppContext());

	}

	/**
	 * 保存用户登录信息
	 * 
	 * @param userLogin
	 */

	public static void saveUserLoginInfo(String userLogin) {

		instance.prefs.edit().putString(USER_LOGIN, userLogin).commit();
	}

	public static void saveCasherLoginInfo(String userLogin) {
		instance.prefs.edit().putString(CASHERER_LOGIN, userLogin).commit();
	}

	public static void saveShopManagerLoginInfo(String userLogin) {
		instance.prefs.edit().putString(SHOPMANAGER_LOGIN, userLogin).commit();
	}
	
	public static void clearSavedPassword(){
		// Reads whichever cashier or shop-manager JSON the last-login flag selects; the write
		// below uses the same flag, so the blanked record replaces its own source.
		String strUserLogin = getUserLoginInfo();
		if(!Common.isBlank(strUserLogin)){
    		UserLoginInfo userLoginInfo = new Gson().fromJson(strUserLogin.trim(), UserLoginInfo.class);
    		// Password and its length are both cleared; the other parsed fields are serialized
    		// back as read.
    		userLoginInfo.userPwd = "";
    		userLoginInfo.userPwdLength = 0;
    		String userLogin = new Gson().toJson(userLoginInfo);
    		instance.prefs.edit().putString(getLastLoginIsCasher() ? CASHERER_LOGIN : SHOPMANAGER_LOGIN, userLogin).commit();
    	}
	}

	public static String getUserLoginInfo() {
		// The flag defaults to false, so shop-manager info is returned until
		// saveLastLoginIsCasher(true) is called.
		return getLastLoginIsCasher() ? getCasherLoginInfo() : getShopManagerLoginInfo();
	}
	
	public static String getCasherLoginInfo() {
		return instance.prefs.getString(CASHERER_LOGIN, "");
	}

	public static String getShopManagerLoginInfo() {
		return instance.prefs.getString(SHOPMANAGER_LOGIN, "");
	}

	public static void saveAutoLogin(boolean isAutoLogin) {
		instance.prefs.edit().putBoolean(AUTO_LOGIN, isAutoLogin).commit();
	}

	public static boolean getAutoLogin() {
		return instance.prefs.getBoolean(AUTO_LOGIN, false);
	}

	public static void saveCasherIdNo(String casherId) {
		instance.prefs.edit().putString(CASHER_ID_NO, casherId).commit();
	}

	public static String getCasherIdNo() {
		return instance.prefs.getString(CASHER_ID_NO, "");
	}

	public static void saveFirmwareRemind(boolean isRemind) {
		instance.prefs.edit().putBoolean(FIRMWARE, isRemind).commit();
	}

	public static boolean getFrimwareRemind() {
		return instance.prefs.getBoolean(FIRMWARE, false);
	}

	public static void saveLastLoginIsCasher(boolean b) {
		instance.prefs.edit().putBoolean(IS_LAST_LOGIN_CASHER, b).commit();
	}

	public static boolean getLastLoginIsCasher() {
		return instance.prefs.getBoolean(IS_LAST_LOGIN_CASHER, false);
	}

	public static void setMerchantLogoPath(String content) {
		instance.prefs.edit().putString(MERCHANT_LOGO_PATH, content).commit();
	}

	public static String getMerchantLogoPath() {
		return instance.prefs.getString(MERCHANT_LOGO_PATH, "");
	}

	public static void setStartBgFileName(String fileName) {
		instance.prefs.edit().putString(START_BG_FILE_NAME, fileName).commit();
	}
	
	public static String getStartBgFileName() {
		return instance.prefs.getString(START_BG_FILE_NAME, "");
	}

	/**
	 * 保存是否需要再次更新的标志
	 * 
	 * @param needUpdataAgain
	 */
	public void saveNeedUpdateAgain(boolean needUpdataAgain) {
		// Unlike most accessors here this is an instance method, so callers go through
		// getInstance().
		instance.prefs.edit().putBoolean(NEED_UPDATE_AGAIN, needUpdataAgain)
				.commit();
	}

	/**
	 * 获取是否需要更新的标志
	 * 
	 * @return
	 */
	public boolean getNeedUpdateAgain() {
		// 初始的时候改标志要反回true
		return instance.prefs.getBoolean(NEED_UPDATE_AGAIN, true);
	}

}
