// Stand-in for the JPush SDK's JPushLocalNotification: a notification the app schedules itself.
package cn.jpush.android.data;

public class JPushLocalNotification {
	private long notificationId;
	private String content;
	private String title;
	private String extras;
	private long broadcastTime;

	/** The notification style; nothing here draws notifications. */
	public void setBuilderId(long builderId) {
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public String getExtras() {
		return extras;
	}

	/** Wall-clock time in ms at which the notification fires. */
	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}
}
