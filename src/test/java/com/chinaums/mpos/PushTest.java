package com.chinaums.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.chinaums.mpos.app.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** I1, I2: pushed notifications and messages, the badge and the spoken text. */
public class PushTest extends AppTestBase {

	@Test
	public void notificationRaisesTheBadgeAndIsSpoken() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int before = MyApplication.getBadgeCount();
		JPushInterface.deliverNotification(app, 7, "收款到账100元", null);
		idle();
		assertEquals(before + 1, MyApplication.getBadgeCount());

		Intent speak = shadowOf(app).getNextStartedService();
		while (!SpeecherService.class.getName().equals(speak.getComponent().getClassName())) {
			speak = shadowOf(app).getNextStartedService();
		}
		SpeechSynthesizer.spoken.clear();
		Robolectric.buildService(SpeecherService.class, speak).create().startCommand(0, 1);
		waitUntil("the text to be spoken", () -> SpeechSynthesizer.spoken.contains("收款到账100元"));
	}

	@Test
	public void notificationWithoutIdIsNeitherCountedNorSpoken() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int before = MyApplication.getBadgeCount();
		JPushInterface.deliverNotification(app, 0, "无编号", null);
		idle();
		assertEquals(before, MyApplication.getBadgeCount());
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			assertTrue(!SpeecherService.class.getName().equals(i.getComponent().getClassName()));
		}
	}

	@Test
	public void billStatusMessageIsBroadcastToTheApp() throws Exception {
		// custom messages are acted on once a login has registered the push tags
		StartPathTest.logIn(StartPathTest.startToLogin(), "13800000001", "test1234", null);
		Application app = RuntimeEnvironment.getApplication();
		JPushInterface.deliverMessage(app, "101", "账单", "已支付",
				"{\"type\":\"2\",\"result\":\"S\",\"billNo\":\"B001\",\"billDate\":\"20261215\"}");
		idle();
		Intent bill = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("ACTION_BILL_STATUS_PUSH".equals(i.getAction())) {
				bill = i;
			}
		}
		assertTrue(bill != null);
		assertEquals("B001", bill.getStringExtra("billNo"));
		assertEquals("S", bill.getStringExtra("result"));
		// and the message is shown as a local notification
		assertEquals("已支付", JPushInterface.getLocalNotifications().get(JPushInterface.getLocalNotifications().size() - 1)
				.getContent());
	}
}
