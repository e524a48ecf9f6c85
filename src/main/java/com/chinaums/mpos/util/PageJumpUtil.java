/*
 * Routes push-notification extras, given as JSON text, to app screens by building Intents and
 * starting them from the application context. Because that context is not an activity, each first
 * Intent carries FLAG_ACTIVITY_NEW_TASK. Payment-check jumps read a status letter, pick a review
 * tab, and then either go to the start or login screen or rebuild a Home-to-review back stack.
 * Scan-code jumps either open the trade detail screen filled from the extras or route to start or
 * login, depending on state values passed by the caller.
 */
package com.chinaums.mpos.util;

import android.content.Context;
import android.content.Intent;

import com.chinaums.mpos.activity.acquire.DayTransactionActivity;
import com.chinaums.mpos.activity.acquire.ScanCodeTradeDetailActivity;
import com.chinaums.mpos.activity.management.DayTransactionManageActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.management.ReviewFragmentActivity;
import com.chinaums.mpos.activity.management.StartActivity;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.DeviceManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.model.DriverInfo;
import com.chinaums.umsswipe.api.UMSSwipeICC;
import com.chinaums.umsswipe.drivers.UMSSwipeDelegateAdaptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面跳转
 */
public class PageJumpUtil {

	/**
	 * 从支付检查页跳首页页
	 */
	public static void merchantPayChkJump(Context context,String extras,
			boolean isLogout) {
		// Differs from agriMaterialPayChkJump only in the OPER_TYPE code handed to the review
		// screen.
		payChkJump(context,extras, isLogout,"63");
	}
	
	/**
	 * 跳首页页
	 */
	public static void agriMaterialPayChkJump(Context context,String extras,
			boolean isLogout) {
		payChkJump(context,extras, isLogout,"67");
	}

	/**
	 * 从支付检查页跳首页页
	 */
	private static void payChkJump(Context context,String extras,
			boolean isLogout,String operType) {

		// Stays -1 for any result letter other than S, P, R or C, and then nothing is started.
		// Example: result "R" selects tab 2.
		int position = -1;
		try {
			JSONObject extraJStr = new JSONObject(extras);
			// getString throws JSONException when the key is absent; that exception, like a parse
			// failure, is swallowed below, so no screen opens.
			String commandId = extraJStr.getString("result");
			MyLog.d("commandId------>" + commandId);
			// 现在处理中(S)，计算找零(P)，退款处理中(R)
			if ("S".equals(commandId)) {
				// 处理中
				position = 0;
			} else if ("P".equals(commandId)) {
				// 计算找零
				position = 0;
			} else if ("R".equals(commandId)) {
				// 退款处理中
				position = 2;
			} else if ("C".equals(commandId)) {
				// 预冲正
				position = 1;
			}

			// With the logout flag set, the whole extras string goes to loginJump with
			// isNeedContinue true.
			if (position != -1 && isLogout) {
				loginJump(context,extras, true);
			} else  if (position != -1) {
				// startActivities puts index 0 at the bottom of the stack, so the review screen
				// opens above Home and Back returns to Home.
				Intent[] intents = new Intent[2];
				intents[1] = new Intent(context, ReviewFragmentActivity.class);
				intents[1].putExtra("OPER_TYPE", operType);
				intents[1].putExtra("CURRENT_ITEM_POSITION", position);

				intents[0] = new Intent(context, HomeActivity.class);
				intents[0].putExtra("SELECTED_MENU_NO", 2);
				intents[0].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// The card reader driver, when present, is reset and given a new default delegate
				// before the screens open.
				DriverInfo driverInfo = DeviceManager.getDriver();
				UMSSwipeICC driver = driverInfo.driver;
				if (null != driver) {
					driver.resetUMSSwipe();
					driver.setUMSSwipeDelegate(new UMSSwipeDelegateAdaptor());
				}
				MyApplication.getAppContext().startActivities(intents);
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * 从各类详情跳启动页/登录页
	 */
	public static void loginJump(Context context,String extras,
			boolean isNeedContinue) {
		// 未启动程序
		if (!Common.isActivityShowing(context, LoginActivity.class.getName())) {
			// LoginActivity is not showing, so the flow restarts from StartActivity, with
			// IS_FROM_JPUSH taken from isNeedContinue; SINGLE_TOP reuses an instance already on
			// top.
			Intent intent = new Intent();
			intent = new Intent(context, StartActivity.class);
			intent.putExtra("IS_FROM_JPUSH", isNeedContinue);
			intent.putExtra("JPUSH_EXTRA", extras);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getAppContext().startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent = new Intent(context, LoginActivity.class);
			// In this branch IS_FROM_JPUSH is always true, whatever isNeedContinue is.
			intent.putExtra("IS_FROM_JPUSH", true);
			intent.putExtra("JPUSH_EXTRA", extras);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getAppContext().startActivity(intent);
		}
	}
	
	/**
	 * 跳首页页
	 */
	public static void cancelTodayTransJump(Context context,String orderId) {
		// Builds a three-level stack: Home at the bottom, the day transaction manager above it,
		// and the day transaction screen with the orderId on top.
		Intent[] intents = new Intent[3];
		intents[2] = new Intent(context, DayTransactionActivity.class);
		intents[2].putExtra("orderId", orderId);
		intents[1] = new Intent(context, DayTransactionManageActivity.class);
		intents[0] = new Intent(context, HomeActivity.class);
		intents[0].putExtra("SELECTED_MENU_NO", 2);
		intents[0].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);

		MyApplication.getAppContext().startActivities(intents);
	}

	/**
	 * 扫码明细页跳转启动页
	 */
	public static void ScanCOdeChkJump(Context context,String extras,
			boolean isLogout,int appStatus) {

		// Status values other than 2 and 3 start nothing.
		switch (appStatus) {
		// 登录状态
		case 2:
			MyLog.d("ScanCOdeChkJump::Serial::" + DataManager.getSerial());
			// The detail jump happens only when the serial is not an empty string; isLogout is
			// passed through unchanged.
			if (!"".equals(DataManager.getSerial())) {
				scanCodeTradeDetailJump(context,extras, isLogout);
			}
			break;
		// 已启动需登录
		case 3:
			// Unlike loginJump, this always goes to StartActivity without checking whether
			// LoginActivity is showing.
			Intent intent = new Intent();
			intent = new Intent(context, StartActivity.class);
			intent.putExtra("IS_FROM_JPUSH", true);
			intent.putExtra("JPUSH_EXTRA", extras);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getAppContext().startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * 扫码明细页跳转启动页
	 */
	public static void scanCodeTradeDetailJump(Context context,String extras,
			boolean isLogout) {

		// 已启动不需要登录
		if (!isLogout) {
			try {
				Intent ajfIntent = new Intent(context,
						ScanCodeTradeDetailActivity.class);
				// optString yields an empty string for missing keys, so only malformed JSON
				// reaches the catch. Some keys are renamed on the way: billStatus to payStatus,
				// targetSys to payChannel and cno to clerkNo.
				JSONObject extraJStr = new JSONObject(extras);
				ajfIntent.putExtra("merOrderId",
						extraJStr.optString("merOrderId"));
				ajfIntent
						.putExtra("payTime", extraJStr.optString("payTime"));
				ajfIntent
						.putExtra("payStatus", extraJStr.optString("billStatus"));
				ajfIntent
						.putExtra("paySeqId", extraJStr.optString("paySeqId"));
				ajfIntent
						.putExtra("payChannel", extraJStr.optString("targetSys"));
				ajfIntent
						.putExtra("counterNo", extraJStr.optString("counterNo"));
				ajfIntent
						.putExtra("memo", extraJStr.optString("memo"));
				ajfIntent
						.putExtra("totalAmount", extraJStr.optString("totalAmount"));
				ajfIntent
						.putExtra("refundAmount", extraJStr.optString("refundAmount"));
				ajfIntent
						.putExtra("refundDesc", extraJStr.optString("refundDesc"));
				ajfIntent
						.putExtra("clerkNo", extraJStr.optString("cno"));
				
				ajfIntent
						.putExtra("IS_FROM_JPUSH", true);
				ajfIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.getAppContext().startActivity(ajfIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 未启动需要登录
		} else {
			// 未启动程序
			if (!Common.isActivityShowing(context, LoginActivity.class.getName())) {
				// This branch builds the same Intents as loginJump with isNeedContinue true.
				Intent intent = new Intent();
				intent = new Intent(context, StartActivity.class);
				intent.putExtra("IS_FROM_JPUSH", true);
				intent.putExtra("JPUSH_EXTRA", extras);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.getAppContext().startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent = new Intent(context, LoginActivity.class);
				intent.putExtra("IS_FROM_JPUSH", true);
				intent.putExtra("JPUSH_EXTRA", extras);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.getAppContext().startActivity(intent);
			}
		}
	}

}
