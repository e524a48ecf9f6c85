// Stand-in for the JPush SDK's JPushInterface: keeps the init flag and local notifications in memory; deliverMessage / deliverNotification / openNotification let a test push a broadcast to the app's receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	/** Error code given to the tag callback when init has not run. */
	private static final int ERROR_NOT_INITED = 6001;

	private static boolean inited;
	private static final List<JPushLocalNotification> localNotifications = new ArrayList<JPushLocalNotification>();

	public static void init(Context context) {
		inited = true;
	}

	/** The SDK's own logging and notification styles: nothing here logs or draws notifications. */
	public static void setDebugMode(boolean debug) {
	}

	public static void setPushNotificationBuilder(Integer builderId, CustomPushNotificationBuilder builder) {
	}

	/** Connected once init has run: there is no push server to lose. */
	public static boolean getConnectionState(Context context) {
		return inited;
	}

	/** Takes alias and tags (once init has run) and reports the result to the callback on the main thread. */
	public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
			final TagAliasCallback callback) {
		final int code = inited ? 0 : ERROR_NOT_INITED;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(code, newAlias, newTags);
				}
			});
		}
	}

	/**
	 * Keeps the notification and, at its broadcast time, sends it to the app as a received
	 * notification (alert = its content).
	 */
	public static void addLocalNotification(final Context context, final JPushLocalNotification ln) {
		localNotifications.add(ln);
		long delay = Math.max(0, ln.getBroadcastTime() - System.currentTimeMillis());
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
				intent.putExtra(EXTRA_NOTIFICATION_ID, (int) ln.getNotificationId());
				intent.putExtra(EXTRA_MSG_ID, String.valueOf(ln.getNotificationId()));
				intent.putExtra(EXTRA_NOTIFICATION_TITLE, ln.getTitle());
				intent.putExtra(EXTRA_ALERT, ln.getContent());
				intent.putExtra(EXTRA_EXTRA, ln.getExtras());
				send(context, intent);
			}
		}, delay);
	}

	public static List<JPushLocalNotification> getLocalNotifications() {
		return localNotifications;
	}

	/** Test hook: a custom message as the push server would hand it to the app. */
	public static void deliverMessage(Context context, String msgId, String title, String message, String extras) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.putExtra(EXTRA_MSG_ID, msgId);
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras);
		send(context, intent);
	}

	/** Test hook: a notification shown in the status bar. */
	public static void deliverNotification(Context context, int notificationId, String alert, String extras) {
		Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
		intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_EXTRA, extras);
		send(context, intent);
	}

	/** Test hook: the user taps a notification. */
	public static void openNotification(Context context, int notificationId, String message, String extras) {
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras);
		send(context, intent);
	}

	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
