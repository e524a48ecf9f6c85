/*
 * Handles JPush broadcasts and picks a branch by the intent's action: registration, custom
 * message, received notification, opened notification, rich push callback, connection change or
 * anything else. A custom message whose extras carry type "2" is rebroadcast inside the app as
 * ACTION_BILL_STATUS_PUSH. Each custom message is then re-posted as a local notification one
 * second later. A received notification with a non-zero id bumps the icon badge and starts
 * SpeecherService to speak the alert. Opening a notification sends the user to a page chosen by
 * the extras' type, passing the logout flag and the app's background status.
 */
package com.chinaums.mpos.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.chinaums.mpos.SpeecherService;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.util.AppIconBadgeUtil;
import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.MyLog;
import com.chinaums.mpos.util.PageJumpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The connection-change branch reads its flag from the intent itself; every other branch
		// except the final else reads from this bundle.
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			MyLog.d("[JpushReceiver] 接收Registration Id : " + regId + " bundle="
					+ bundle.toString());
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			MyLog.d("[JpushReceiver] 接收到推送下来的自定义消息 msgId="
					+ bundle.getString(JPushInterface.EXTRA_MSG_ID));
			MyLog.d("[JpushReceiver] 接收到推送下来的自定义消息 notiId="
					+ bundle.getString(JPushInterface.EXTRA_NOTIFICATION_ID));
			MyLog.d("[JpRushReceiver] 接收到推送下来的自定义消息 msg="
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// A custom message is acted on only when Common.isFirstPush returns false; otherwise
			// it is just logged.
			if(!Common.isFirstPush(context)){
				receiveUserdefinedMessage(bundle);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
			MyLog.d("[JpushReceiver] 接收到推送下来的通知的alert: "+alert);
			MyLog.d("[JpushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			// Bundle.getInt returns 0 when the key is absent, so a notification without an id gets
			// no badge update and no speech.
			if(notifactionId != 0){
				AppIconBadgeUtil.updateCount(context, 1);
				
				Intent intent1 = new Intent(context, SpeecherService.class);
				intent1.putExtra("words", alert);
				context.startService(intent1);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			MyLog.d("[JpushReceiver] 用户点击打开了通知" + " message="+message + " extras="+extras);
			
			// An opened notification without extras is only logged, because clickNotification
			// needs the extras' type to choose a page.
			if(null != extras){
				
				int appStatus = Common.isBackground(MyApplication.getAppContext());
				MyLog.d("JpushReceiver::appStatus::"+appStatus);
				clickNotification(context, bundle,
						MyApplication.getIsLogout(), appStatus);
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			MyLog.d("[JpushReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			MyLog.d("[JpushReceiver]" + intent.getAction() + " connected state change to "+connected);
		} else {
			MyLog.d("[JpushReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	//收到用户自定义消息
	private void receiveUserdefinedMessage(Bundle bundle){
		
        //获取扩展字段 
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA); 
		// If parsing fails, a key is missing or the type is not "2", no broadcast is sent, but the
		// local notification below is still posted.
		try {
			JSONObject extraJson = new JSONObject(extras);
			String type = extraJson.getString("type");
			
			MyLog.d("[JpushReceiver] receiveUserdefinedMessage::type::"+type );

			if("2".equals(type)){
				String result =extraJson.getString("result");
				String billNo = extraJson.getString("billNo");
				String billDate = extraJson.getString("billDate");
				
				MyLog.d("[JpushReceiver] receiveUserdefinedMessage:extras:" + extras );
				MyLog.d("[JpushReceiver] receiveUserdefinedMessage:result:" + result + ";billNo:"+billNo+";billDate:"+billDate );
				
				//发送订单状态广播
				Intent intent = new Intent("ACTION_BILL_STATUS_PUSH");
				intent.putExtra("billNo", billNo);
				intent.putExtra("billDate", billDate);
				intent.putExtra("result", result);
				// setPackage limits delivery to receivers in this app's own package.
				intent.setPackage(MyApplication.getAppContext().getPackageName());
				
				MyApplication.getAppContext().sendBroadcast(intent);
			}

		} catch (Exception e) {
		}
	
        // Title, id and text come from the pushed message itself, while the extras JSON is
        // attached unchanged.
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
        String message	= bundle.getString(JPushInterface.EXTRA_MESSAGE);
        
    	JPushLocalNotification ln = new JPushLocalNotification();
    	ln.setBuilderId(2);
    	// The push message id is reused as the local notification id, so the id string must parse
    	// as a long.
    	ln.setNotificationId(Long.parseLong(msgId));
    	ln.setContent(message);
    	ln.setTitle(title);
    	ln.setExtras(extras);
    	// Posting is scheduled for one second after now, not for immediate display.
    	ln.setBroadcastTime(System.currentTimeMillis() + 1000);
    	JPushInterface.addLocalNotification(MyApplication.getAppContext(), ln);
	}

	private void clickNotification(Context context, Bundle bundle,
			boolean isLogout,int appStatus) {
		try {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// A JSON error ends the method silently with no navigation; types other than "0", "1"
			// and "2" also do nothing.
			JSONObject obj = new JSONObject(extras);
			String type = obj.getString("type");
			if ("0".equals(type)) {
				
				PageJumpUtil.merchantPayChkJump(context, extras, isLogout);
			} else if ("1".equals(type)) {
				
				PageJumpUtil.agriMaterialPayChkJump(context, extras, isLogout);
			} else if ("2".equals(type)) {
				MyLog.d("clickNotification::extras::"+extras);
				// Only type "2" also takes appStatus, so the jump can depend on whether the app is
				// in the background.
				if (!"".equals(extras)) {
					PageJumpUtil.ScanCOdeChkJump(context, extras, isLogout,appStatus);
				}
			} 
		} catch (JSONException e) {
		}

	}
	
	
}
