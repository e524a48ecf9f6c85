/*
 * SessionManager keeps the app's login session in one lazily created object: session id, logged-in
 * user, cashier, merchant info, device list, receipt remarks and phone details, all reached
 * through static accessors. Many of these accessors read the static instance field directly rather
 * than calling getInstance(), so getInstance() must have run at least once before they are used.
 * When a request needs a new login, relogin clears the session, tries an automatic login with the
 * stored serial, then calls getMerchantInfo to reload merchant data and resend the original
 * request. Any failure along that chain clears the session through clearSessionKey and opens
 * LoginActivity.
 */
package com.chinaums.mpos.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.model.Casher;
import com.chinaums.mpos.model.DeviceInfo;
import com.chinaums.mpos.model.MerchantInfo;
import com.chinaums.mpos.model.MerchantOpenInfo;
import com.chinaums.mpos.model.SignRemarkInfo;
import com.chinaums.mpos.model.UserInfo;
import com.chinaums.mpos.model.UserLoginInfo;
import com.chinaums.mpos.net.DefaultRequestCallback;
import com.chinaums.mpos.net.RequestCallback;
import com.chinaums.mpos.net.action.AutoLoginAction;
import com.chinaums.mpos.net.action.GetMerchantInfoAction;
import com.chinaums.mpos.net.base.BaseRequest;
import com.chinaums.mpos.net.base.BaseResponse;
import com.chinaums.mpos.util.AppIconBadgeUtil;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SessionManager implements IManager {

	/**
	 * Created only by getInstance(); static members that dereference this field directly depend on
	 * that call having happened first.
	 */
	private static SessionManager instance = null;

	private String loginName;

	private String newVersionUrl = "";
	private MerchantOpenInfo openInfo = new MerchantOpenInfo(); // 商户开通信息

	// 每次请求会话信息
	private String curSessionId = "";
	private UserInfo userInfo;
	/**
	 * Set only by the cashier branch of relogin or by setCasher; getCheckCardIdentifier appends
	 * its id when it is non-null.
	 */
	private Casher casher;

	private String thirdPartyToken = "";

	private String umsSsoId = "";

	private SessionManager() {
	}

	/**
	 * Synchronized, so two threads making the first call concurrently still end up sharing a
	 * single object.
	 */
	public static synchronized SessionManager getInstance() {
		if (null == instance) {
			instance = new SessionManager();
		}
		return instance;
	}

	public static void setNewVersionUrl(String s) {
		getInstance().newVersionUrl = s;
	}

	public static String getNewVersionUrl() {
		return getInstance().newVersionUrl;
	}

	private List<SignRemarkInfo> signRemarkList;

	@Override
	public void init(Context context) {

	}

	@Override
	public void destroy() {

	}

	/**
	 * Copies the elements into a list the session owns instead of keeping the caller's list. If
	 * the caller passes back the stored list itself, it is copied first, because clear() would
	 * otherwise empty the source before addAll. Example: stored [a,b] passed back becomes a copy
	 * [a,b], the stored list is cleared, then refilled to [a,b]. A null or empty argument leaves
	 * an empty list.
	 */
	public static void setSignRemarkList(List<SignRemarkInfo> remark) {
		if (null == instance.signRemarkList) {
			instance.signRemarkList = new ArrayList<SignRemarkInfo>();
		} else {
			if (remark == instance.signRemarkList) {
				remark = new ArrayList<SignRemarkInfo>(remark);
			}
			instance.signRemarkList.clear();
		}
		if (null != remark && remark.size() != 0) {
			instance.signRemarkList.addAll(remark);
		}
	}

	/* 小票备注列表 */
	public static List<SignRemarkInfo> getSignRemarkList() {
		// Returns the live stored list, so a caller who edits it changes session state. When
		// nothing is stored, a fresh empty list is returned and not kept.
		return null == instance.signRemarkList ? new ArrayList<SignRemarkInfo>()
				: instance.signRemarkList;
	}

	// 手机型号（机型）
	private String model;

	// 手机厂商
	private String manufacturer; // 手机厂商

	// 设备ID
	private String deviceId;

	// 手机设备ip
	private String deviceIp;

	/* 获取手机型号 */
	public static String getModel() {
		return getInstance().model;
	}

	/* 设置手机型号 */
	public static void setModel(String s) {
		getInstance().model = s;
	}

	/* 获取手机厂商 */
	public static String getManufacturer() {
		return getInstance().manufacturer;
	}

	/* 设置手机厂商 */
	public static void setManufacturer(String s) {
		getInstance().manufacturer = s;
	}

	/* 获取手机设备IP地址 */
	public static String getDeviceIp() {
		return getInstance().deviceIp;
	}

	/* 设置当前手机设备IP地址 */
	public static void setDeviceIp(String s) {
		getInstance().deviceIp = s;
	}

	public static String getSessionId() {
		return getInstance().curSessionId;
	}

	public static void updateSessionId(String curSessionId) {
		getInstance().curSessionId = curSessionId;
	}

	public static void setUmsSsoId(String value) {
		getInstance().umsSsoId = value;
	}

	public static String getUmsSsoid() {
		return getInstance().umsSsoId;
	}

	public static UserInfo getUserInfo() {
		// While logged out, each call builds a new UserInfo, so changes made to the returned
		// object are not kept.
		return null == instance.userInfo ? new UserInfo() : getInstance().userInfo;
	}

	public static void setUserInfo(UserInfo userInfo, String loginName) {
		instance.userInfo = userInfo;
		instance.loginName = loginName;
	}

	public static Casher getCasher() {
		return getInstance().casher;
	}

	public static void setCasher(Casher casher) {
		instance.casher = casher;
	}

	/**
	 * 重新登录
	 */
	public static void relogin(final Context context,
			final BaseRequest request, final NetManager.TIMEOUT rc,
			final Class<? extends BaseResponse> respClassT,
			final boolean canCancel, final RequestCallback callback) {
		// Clearing these first makes hasLogin false while the automatic login is still running.
		instance.curSessionId = "";
		instance.userInfo = null;
		instance.loginName = "";
		instance.casher = null;

		// With no stored serial, automatic login is impossible. The user goes to the login screen
		// and the failed request is not resent.
		if ("".equals(DataManager.getSerial())) {
			loginNormally(context);
			return;
		} else {
			// The stored flag picks which saved credentials and which request type are used for
			// the automatic login.
			if (DataManager.getLastLoginIsCasher()) {
				String userName = "";
				String strCasherLogin = DataManager.getCasherLoginInfo();
				Gson gson = new Gson();
				// Gson returns null for an empty string, in which case userName stays empty and
				// the request goes out without a name.
				UserLoginInfo casherLoginInfo = gson.fromJson(
						strCasherLogin.trim(), UserLoginInfo.class);
				if (null != casherLoginInfo) {
					userName = casherLoginInfo.userName;
				}
				final AutoLoginAction.RequestCasher autoLoginCasherRequest = new AutoLoginAction.RequestCasher();
				autoLoginCasherRequest.serial = DataManager.getSerial();
				autoLoginCasherRequest.userName = userName;
				autoLoginCasherRequest.casherIdNo = DataManager.getCasherIdNo();

				// 异步
				NetManager.requestServer(context, autoLoginCasherRequest,
						NetManager.TIMEOUT.SLOW,
						AutoLoginAction.ResponseCasher.class, true,
						new DefaultRequestCallback() {
							@Override
							public void onSuccess(Context context,
									BaseResponse resp) {
								// 重新设置登录信息
								AutoLoginAction.ResponseCasher respData = (AutoLoginAction.ResponseCasher) resp;
								// On success the session is rebuilt, the name is saved for the
								// next automatic login, the fresh serial replaces the old one, and
								// control passes to getMerchantInfo.
								setUserInfo(respData.userInfo,
										autoLoginCasherRequest.userName);
								setCasher(respData.casherInfo);

								Log.d("LoginActivity", " ----- "
										+ respData.userInfo.accountNo);

								// 为了下次自登陆
								UserLoginInfo userLoginInfo = new UserLoginInfo();
								userLoginInfo.userName = autoLoginCasherRequest.userName;
								// Only the user name is kept; the password and its length are
								// stored blank.
								userLoginInfo.userPwd = "";
								userLoginInfo.userPwdLength = 0;

								Gson gson = new Gson();
								DataManager.saveCasherLoginInfo(gson
										.toJson(userLoginInfo));
								DataManager.saveLastLoginIsCasher(true);
								DataManager
										.saveCasherIdNo(autoLoginCasherRequest.casherIdNo);
								DataManager.saveSerial(respData.serial);
								DataManager.getInstance().saveNeedUpdateAgain(
										true);

								getMerchantInfo(context, request, rc,
										respClassT, canCancel, callback);
							}

							@Override
							public void onError(Context context,
									String errorCode, String errorMsg,
									BaseResponse resp) {
								// Errors wipe the serial so the next relogin goes straight to the
								// login screen. Timeouts below keep it, so a later retry can still
								// log in automatically.
								DialogUtil.showHint(context, errorMsg);
								DialogUtil.cancelLoading();
								DataManager.saveSerial("");
								clearSessionKey();
								loginNormally(context);
							}

							@Override
							public void onTimeout(Context context) {
								DialogUtil.showHint(context, MyApplication
										.getResString(R.string.connect_timeout));
								DialogUtil.cancelLoading();
								clearSessionKey();
								loginNormally(context);
							}
						});
			} else {
				String userName = "";
				String strShopManagerLogin = DataManager
						.getShopManagerLoginInfo();
				Gson gson = new Gson();
				UserLoginInfo shopManagerLoginInfo = gson.fromJson(
						strShopManagerLogin.trim(), UserLoginInfo.class);
				if (null != shopManagerLoginInfo) {
					userName = shopManagerLoginInfo.userName;
				}
				// The shop-manager request carries no cashier id, and casher stays null after the
				// reset above.
				final AutoLoginAction.Request autoLoginAction = new AutoLoginAction.Request();
				autoLoginAction.serial = DataManager.getSerial();
				autoLoginAction.userName = userName;

				// 异步
				NetManager.requestServer(context, autoLoginAction,
						NetManager.TIMEOUT.SLOW,
						AutoLoginAction.Response.class, true,
						new DefaultRequestCallback() {
							@Override
							public void onSuccess(Context context,
									BaseResponse resp) {
								// 重新设置登录信息
								AutoLoginAction.Response respData = (AutoLoginAction.Response) resp;
								setUserInfo(respData.userInfo,
										autoLoginAction.userName);
								// Recording false sends the next relogin down this same branch.
								DataManager.saveLastLoginIsCasher(false);

								// 为了下次自登陆
								UserLoginInfo userLoginInfo = new UserLoginInfo();
								userLoginInfo.userName = autoLoginAction.userName;
								userLoginInfo.userPwd = "";
								userLoginInfo.userPwdLength = 0;

								Gson gson = new Gson();
								DataManager
										.saveShopManagerLoginInfo(gson
												.toJson(userLoginInfo));
								DataManager.saveSerial(respData.serial);
								DataManager.getInstance().saveNeedUpdateAgain(
										true);

								getMerchantInfo(context, request, rc,
										respClassT, canCancel, callback);
							}

							@Override
							public void onError(Context context,
									String errorCode, String errorMsg,
									BaseResponse resp) {
								DialogUtil.showHint(context, errorMsg);
								DialogUtil.cancelLoading();
								DataManager.saveSerial("");
								clearSessionKey();
								loginNormally(context);
							}

							@Override
							public void onTimeout(Context context) {
								DialogUtil.showHint(context, MyApplication
										.getResString(R.string.connect_timeout));
								DialogUtil.cancelLoading();
								clearSessionKey();
								loginNormally(context);
							}
						});
			}
		}
	}

	/**
	 * 获取商户信息后重新提交失败的请求
	 */
	private static void getMerchantInfo(final Context context,
			final BaseRequest request, final NetManager.TIMEOUT rc,
			final Class<? extends BaseResponse> respClassT,
			final boolean canCancel, final RequestCallback callback) {
		// Second step of relogin. It is sent with canCancel false, so the user cannot abandon the
		// chain halfway through.
		GetMerchantInfoAction.Request deviceInfoRequest = new GetMerchantInfoAction.Request();

		// 异步
		NetManager.requestServer(context, deviceInfoRequest,
				NetManager.TIMEOUT.NORMAL,
				GetMerchantInfoAction.Response.class, false,
				new DefaultRequestCallback() {
					@Override
					public void onSuccess(Context context, BaseResponse resp) {
						GetMerchantInfoAction.Response respData = (GetMerchantInfoAction.Response) resp;

						setDeviceList(respData.deviceList);
						MerchantInfo merchantInfo = new MerchantInfo();
						merchantInfo.merchantId = respData.merchantId;
						merchantInfo.merchantName = respData.merchantName;
						merchantInfo.childMchntName = respData.childMchntName;
						merchantInfo.termId = respData.termId;
						merchantInfo.protocolId = respData.protocolId;

						merchantInfo.subInst = respData.subInst;
						merchantInfo.merchantState = respData.merchantState;
						merchantInfo.merchantType = respData.merchantType;
						merchantInfo.merchantLevel = respData.merchantLevel;

						merchantInfo.merAuditStatus = respData.merAuditStatus;
						merchantInfo.merAuditResult = respData.merAuditResult;
						merchantInfo.deviceCount = respData.deviceCount;

						merchantInfo.isSupportSignatureLess = respData.isSupportSignatureLess;
						merchantInfo.umsSsoId = respData.umsSsoId;
						merchantInfo.avsMerchantList = respData.avsMerchantList;
						merchantInfo.limitAmountList = respData.limitAmountList;
						merchantInfo.logoServerPath = respData.logo;
						merchantInfo.accountName = respData.accountName;
						merchantInfo.accountNo = respData.accountNo;
						merchantInfo.bankName = respData.bankName;
						merchantInfo.bankNo = respData.bankNo;
						merchantInfo.supportSignatureLessAmount = respData.supportSignatureLessAmount;

						// The object is stored before the qPass flags are filled in. Because the
						// same reference is stored, the assignments below are still visible
						// through getMerchantInfo().
						setMerchantInfo(merchantInfo);

						// qPassPayParam配置
						HashMap<String, Object> qpassPayParam = respData.qPassPayParams;
						// If the map is null, the first lookup throws and is caught here. The
						// remaining flags then keep their MerchantInfo defaults, and the original
						// request is still resent.
						try {
							merchantInfo.isNeedPIN = getBoolFromMap(qpassPayParam,
									"isNeedPIN", true);
							merchantInfo.isUseCDCVM = getBoolFromMap(qpassPayParam,
									"isUseCDCVM", false);
							merchantInfo.isUseBINA = getBoolFromMap(qpassPayParam,
									"isUseBINA", false);
							merchantInfo.isUseBINB = getBoolFromMap(qpassPayParam,
									"isUseBINB", false);
							merchantInfo.qpsLimit = getIntFromMap(qpassPayParam,
									"qpsLimit", 0);
						} catch (Exception e) {
							// Do nothing.
						}

						// 登陆成功，刷新设备信息
						DataManager.resetDriverInfo(Common.getAppVersionName(context));

						// Resends the request that triggered relogin, with its original timeout,
						// cancel flag, response class and callback, so the caller gets a normal
						// answer.
						NetManager.requestServer(context, request, rc, canCancel, respClassT, callback);
					}

					@Override
					public void onError(Context context, String errorCode,
							String errorMsg, BaseResponse resp) {
						// Same recovery as the auto-login errors: show the message, clear the
						// serial and session, then open the login screen.
						DialogUtil.showHint(context, errorMsg);
						DialogUtil.cancelLoading();
						DataManager.saveSerial("");
						clearSessionKey();
						loginNormally(context);
					}

					@Override
					public void onTimeout(Context context) {
						DialogUtil.showHint(context, MyApplication
								.getResString(R.string.connect_timeout));
						DialogUtil.cancelLoading();
						clearSessionKey();
						loginNormally(context);
					}
				});
	}

	/**
	 * A missing key keeps the default, an Integer is used as is, and a String is parsed. Example:
	 * "12" gives 12, while "abc" throws, is logged and gives the default. Any other value type
	 * also keeps the default.
	 */
	private static int getIntFromMap(HashMap<String, Object> map,
			String key, int defaultValue) {
		int result = defaultValue;
		if (map.containsKey(key)) {
			try {
				if (map.get(key) instanceof Integer)
					result = (Integer) map.get(key);
				else if (map.get(key) instanceof String)
					result = Integer.valueOf((String) map.get(key));
			} catch (Exception e) {
				result = defaultValue;
				MyLog.e(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Strings must be exactly "true" or "false", so "TRUE" or "1" falls back to the default.
	 * Boolean values are used as is, and a missing key or other type keeps the default.
	 */
	private static boolean getBoolFromMap(HashMap<String, Object> map,
			String key, boolean defaultValue) {
		boolean result = defaultValue;
		if (map.containsKey(key)) {
			try {
				if (map.get(key) instanceof Boolean)
					result = (Boolean) map.get(key);
				else if (map.get(key) instanceof String) {
					if ("true".equals((String) map.get(key))) {
						result = true;
					} else if ("false".equals((String) map.get(key))) {
						result = false;
					} else {
						result = defaultValue;
					}
				}
			} catch (Exception e) {
				result = defaultValue;
				MyLog.e(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * These are instance methods, so callers reach them through getInstance().
	 */
	public final MerchantOpenInfo getOpenInfo() {
		return openInfo;
	}

	/**
	 * 设置商户开通标志
	 * 
	 * @param openInfo
	 */
	public final void setOpenInfo(MerchantOpenInfo openInfo) {
		this.openInfo = openInfo;
	}

	/**
	 * 注销账户
	 * 
	 * @param context
	 */
	public static void logoff(Context context) {

		// 清除当前通知
		NotificationManager notificationManager = (NotificationManager) MyApplication
				.getAppContext().getSystemService(
						Context.NOTIFICATION_SERVICE);
		// Posted notifications and the launcher badge count are cleared before the push tag is
		// dropped, so nothing from the old account stays visible.
		notificationManager.cancelAll();

		AppIconBadgeUtil.updateCount(context, 0); // 清除应用图标上消息数量

		MyApplication.setIsLogout(true);
		MyApplication.removeJPushTag(Common.getCustomIDForJPush());
		MyLog.d("[JpushReceiver] logoff tag="
				+ MyApplication.getJPushTag());
		Common.updatePushTags(context);

		clearSessionKey();

		// Clearing the serial stops relogin from logging back in automatically, and
		// SecurityManager drops its own session key as well.
		DataManager.saveSerial("");
		SecurityManager.cleanSessionKey();

		// Stops Bluetooth only if both the driver info and its driver exist.
		if (DataManager.getDriverInfo() != null
				&& DataManager.getDriverInfo().driver != null) {
			DataManager.getDriverInfo().driver.stopBluetooth();
		}
		// Starts LoginActivity with the supplied context after all state has been cleared.
		Intent i = new Intent(context, LoginActivity.class);
		context.startActivity(i);
	}

	/**
	 * Does the notification, badge, push-tag and session cleanup of logoff, but keeps the serial,
	 * security session key and Bluetooth connection, and opens no screen. A later relogin can
	 * therefore still log in automatically.
	 */
	public static void logoffSimple(Context context) {
		// 清除当前通知
		NotificationManager notificationManager = (NotificationManager) MyApplication
				.getAppContext().getSystemService(
						Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		AppIconBadgeUtil.updateCount(context, 0); // 清除应用图标上消息数量

		MyApplication.setIsLogout(true);
		MyApplication.removeJPushTag(Common.getCustomIDForJPush());
		Common.updatePushTags(context);

		clearSessionKey();
	}

	public static boolean hasLogin() {
		return null != instance.userInfo;
	}

	public static String getCustomerId() {
		// Returns an empty string while logged out; getCheckCardIdentifier builds on this value.
		return null == instance.userInfo ? "" : instance.userInfo.usrsysid;
	}

	private List<DeviceInfo> deviceList; // 商户设备列表

	/**
	 * 设置商户设备列表
	 * 
	 * @param deviceList
	 */
	public static void setDeviceList(List<DeviceInfo> deviceList) {
		instance.deviceList = deviceList;
	}

	/**
	 * 获取商户设备列表
	 */
	public static List<DeviceInfo> getDeviceList() {
		return null == instance.deviceList ? new ArrayList<DeviceInfo>()
				: instance.deviceList;
	}

	/**
	 * 是否有设备
	 */
	public static boolean hasDevice(String deviceId) {

		boolean flag = false;
		// A null or empty device list means no match, whatever id is asked about.
		if (null == instance.deviceList || instance.deviceList.size() == 0) {
			return false;
		}

		for (DeviceInfo d : instance.deviceList) {
			// Matches by suffix, and only entries whose state is "1" count. Example: deviceId
			// "AB12345" matches an entry "12345" in state "1". A null deviceId throws once the
			// list is non-empty.
			if (deviceId.endsWith(d.deviceId) && d.state.equals("1")) {
				flag = true;
				break;
			}
		}

		return flag;
	}

	// 商户信息
	private MerchantInfo merchantInfo;

	public static void setMerchantInfo(MerchantInfo merchantInfo) {
		instance.merchantInfo = merchantInfo;
	}

	public static MerchantInfo getMerchantInfo() {
		// Returns a fresh empty MerchantInfo while none is stored; hasMerchantInfo tells the two
		// cases apart.
		return null == instance.merchantInfo ? new MerchantInfo()
				: instance.merchantInfo;
	}

	public static boolean hasMerchantInfo() {
		return null != instance.merchantInfo;
	}

	/**
	 * 获取用户名
	 */
	public static String getLoginName() {
		// Null until setUserInfo first runs, and an empty string after relogin or clearSessionKey.
		return instance.loginName;
	}

	public static String getDeviceId() {
		return instance.deviceId;
	}

	public static void setDeviceId(String deviceId) {
		instance.deviceId = deviceId;
	}

	/**
	 * openInfo can be set to null through setOpenInfo, hence the check.
	 */
	public void resetSelect() {
		if (null != openInfo)
			openInfo.resetSelect();
	}

	/**
	 * Built as prefix plus customer id, with the cashier id appended when a cashier is set.
	 * Example: a shop manager with id "U1" gets prefix+"U1".
	 */
	public static String getCheckCardIdentifier() {// 检测卡片的识别符
		if (null != getCasher()) {
			return Common.MPOS_CHECK_CARD_IDENTIFIER_HEAD + getCustomerId()
					+ getCasher().getCasherIdNo();
		} else {
			return Common.MPOS_CHECK_CARD_IDENTIFIER_HEAD + getCustomerId();
		}
	}

	public static void setThirdPartyToken(String token) {
		getInstance().thirdPartyToken = token;
	}

	public static String getThirhPartyToken() {
		return getInstance().thirdPartyToken;
	}

	// 退出登录
	public static void loginNormally(Context context) {
		// Used as the fallback of every failed step in relogin, so the user always ends up on the
		// login screen with an empty session.
		clearSessionKey();

		Intent i = new Intent(context, LoginActivity.class);
		context.startActivity(i);
	}

	/**
	 * 清除状态
	 */
	private static void clearSessionKey() {
		// Resets only the per-login fields. Serial, phone details, third-party token, SSO id,
		// openInfo and the version URL all survive.
		instance.curSessionId = "";
		instance.userInfo = null;
		instance.loginName = "";
		instance.deviceList = null;
		instance.signRemarkList = null;
		instance.merchantInfo = null;
		instance.casher = null;
	}
}
