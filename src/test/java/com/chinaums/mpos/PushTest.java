package com.chinaums.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.chinaums.mpos.activity.acquire.MerchantAcquireActivity;
import com.chinaums.mpos.activity.acquire.ScanCodeTradeDetailActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.management.RefusedFragment;
import com.chinaums.mpos.activity.management.ReviewFragmentActivity;
import com.chinaums.mpos.activity.management.StartActivity;
import com.chinaums.mpos.activity.management.WaittingForReviewFragment;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.activity.znqk.MoneyIDListActivity;
import com.chinaums.mpos.activity.znqk.TakeMoneyOrderAcitvity;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.business.presenter.QRCodeActivity;
import com.chinaums.mpos.business.presenter.QRCodePayResultActivity;
import com.ixlevia.guanzi.EngineGuanzi;
import com.ixlevia.imagepick.MediaCamera;
import com.ixlevia.imagepick.MediaCameraActivity;
import com.ixlevia.imagepick.utils.LicenseChecker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.opencv.samples.facedetect.DetectionRMB;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import standin.front.CodeHandlers;

/** I1-I4: pushed notifications and messages (badge, speech, the screen each opens, the QR screen's bill status),
 * the rural cash withdrawal up to the banknote serials, and the recognition engine's refused licence. */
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
	public void notificationWithoutTextDoesNotSilenceTheNext() throws Exception {
		// the speech queue starts empty, as in a new process
		Field queue = SpeecherService.class.getDeclaredField("wordsList");
		queue.setAccessible(true);
		((List<?>) queue.get(null)).clear();
		Application app = RuntimeEnvironment.getApplication();
		JPushInterface.deliverNotification(app, 8, "", null);
		JPushInterface.deliverNotification(app, 9, "收款到账200元", null);
		idle();
		SpeechSynthesizer.spoken.clear();
		int started = 0;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (SpeecherService.class.getName().equals(i.getComponent().getClassName())) {
				Robolectric.buildService(SpeecherService.class, i).create().startCommand(0, ++started);
			}
		}
		assertEquals(2, started);
		waitUntil("the second text to be spoken", () -> SpeechSynthesizer.spoken.contains("收款到账200元"));
		waitUntil("the speech queue to empty", () -> ((List<?>) queue.get(null)).isEmpty());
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

	@Test
	public void openedNotificationOpensTheScreenOfItsType() throws Exception {
		HomeActivity home = StartPathTest.logIn(StartPathTest.startToLogin(), "13800000001", "test1234", null);
		Application app = RuntimeEnvironment.getApplication();

		// type 0 (a clerk's payment), refund in progress: the home page under the review list on its "refused" tab
		JPushInterface.openNotification(app, 11, "退款处理中", "{\"type\":\"0\",\"result\":\"R\"}");
		assertEquals(2, started(HomeActivity.class).getIntExtra("SELECTED_MENU_NO", 0));
		Intent review = started(ReviewFragmentActivity.class);
		ReviewFragmentActivity list = launch(ReviewFragmentActivity.class, review);
		assertTrue(screenText(list).contains(list.getString(R.string.review_clerk)));
		assertTrue(list.getSupportFragmentManager().findFragmentByTag("fragment") instanceof RefusedFragment);

		// type 1 (agricultural materials), paid: the list of its own kind on the "waiting" tab
		JPushInterface.openNotification(app, 12, "已支付", "{\"type\":\"1\",\"result\":\"S\"}");
		started(HomeActivity.class);
		review = started(ReviewFragmentActivity.class);
		assertEquals("67", review.getStringExtra("OPER_TYPE"));
		assertEquals(0, review.getIntExtra("CURRENT_ITEM_POSITION", -1));

		// type 2: the scan-code trade's detail
		JPushInterface.openNotification(app, 13, "收款成功", SCAN_TRADE);
		ScanCodeTradeDetailActivity detail = launch(ScanCodeTradeDetailActivity.class,
				started(ScanCodeTradeDetailActivity.class));
		assertTrue(screenText(detail).contains("M20261215001"));
		assertTrue(screenText(detail).contains("20.00"));
	}

	@Test
	public void notificationOpenedWhileLoggedOutAsksForTheLoginFirst() throws Exception {
		LoginActivity login = StartPathTest.startToLogin();
		Application app = RuntimeEnvironment.getApplication();
		JPushInterface.openNotification(app, 14, "已支付",
				"{\"type\":\"0\",\"result\":\"S\",\"cid\":\"100000000001\",\"cno\":\"\"}");
		Intent start = started(StartActivity.class);
		assertTrue(start.getBooleanExtra("IS_FROM_JPUSH", false));
		LoginActivity again = next(launch(StartActivity.class, start), LoginActivity.class);
		assertTrue(again.getIntent().getBooleanExtra("IS_FROM_JPUSH", false));

		// after the login the pushed screen opens instead of the plain home page
		((EditText) view(again, R.id.etOldPassword)).setText("13800000001");
		((EditText) view(again, R.id.login_password)).setText("test1234");
		view(again, R.id.login_ok).performClick();
		assertEquals(2, started(HomeActivity.class).getIntExtra("SELECTED_MENU_NO", 0));
		ReviewFragmentActivity list = launch(ReviewFragmentActivity.class, started(ReviewFragmentActivity.class));
		assertTrue(list.getSupportFragmentManager().findFragmentByTag("fragment") instanceof WaittingForReviewFragment);
	}

	@Test
	public void cashWithdrawalFindsNoSerialsSoNoOrderCanBeSubmitted() throws Exception {
		HomeActivity home = StartPathTest.logIn(StartPathTest.startToLogin(), "13800000070", "test1234", null);
		tap(home.getWindow().getDecorView(), home.getString(R.string.znqk_agricultural_cash_withdrawal));
		TakeMoneyOrderAcitvity amount = next(home, TakeMoneyOrderAcitvity.class);

		// whole hundreds up to 2000 only: one banknote per hundred
		EditText et = view(amount, R.id.et_account);
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, et.getInputType());
		et.setText("250");
		view(amount, R.id.bt_nextStep).performClick();
		assertTrue(toastText().contains(amount.getString(R.string.notAMultiple)));
		et.setText("2100");
		view(amount, R.id.bt_nextStep).performClick();
		assertTrue(toastText().contains(amount.getString(R.string.greaterThan2000)));
		et.setText("500");
		view(amount, R.id.bt_nextStep).performClick();

		// the camera looks at a banknote-sized picture; the engine reads no serial from any frame
		File picture = File.createTempFile("banknote", ".png");
		ImageIO.write(new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB), "png", picture);
		System.setProperty(MediaCamera.IMAGE_PROPERTY, picture.getPath());
		try {
			MediaCameraActivity camera = next(amount, MediaCameraActivity.class);
			SurfaceView surface = camera.findViewById(camera.getResources().getIdentifier("camera_preview", "id",
					camera.getPackageName()));
			for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
				c.surfaceCreated(surface.getHolder());
			}
			waitUntil("frames to be read", () -> camera.totalNum >= 3);
			assertTrue(screenText(camera).contains("已拍0张"));
			tap(camera.getWindow().getDecorView(), camera.getString(R.string.wms_text_submit));
			assertTrue(camera.isFinishing());
			assertEquals("", EngineGuanzi.getRecResult());

			// back on the amount screen with no serials: the serial list (and its order) never opens
			shadowOf(amount).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(),
					shadowOf(camera).getResultIntent());
			idle();
			for (Intent i; (i = shadowOf(amount).getNextStartedActivity()) != null;) {
				assertTrue(!MoneyIDListActivity.class.getName().equals(i.getComponent().getClassName()));
			}
			assertTrue(!amount.isFinishing());
		} finally {
			System.clearProperty(MediaCamera.IMAGE_PROPERTY);
		}
	}

	@Test
	public void recognitionEngineLicenceIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String dir = app.getFilesDir() + "/";
		// no licence is installed: the licence check, its decryption and the engine's own check all refuse
		assertTrue(!LicenseChecker.checkLicense(app, dir + "wms_license.lic"));
		assertTrue(!LicenseChecker.isValid());
		assertEquals(null, LicenseChecker.decryLisence(dir + "wms_license_so.lic"));
		assertTrue(DetectionRMB.authority(dir + "wms_license_so_tmp.lic", app) != 0);

		// what the engine's start-up (outside TEST and UAT) shows on the refusal, after copying its files (the
		// exit it posts 5 s later is never reached: the test's clock does not move)
		EngineGuanzi.init(app, app.getPackageName());
		assertEquals("非法授权，请联系示例科技解决", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void billStatusPushReachesTheOpenQrScreen() throws Exception {
		HomeActivity home = StartPathTest.logIn(StartPathTest.startToLogin(), "13800000001", "test1234", null);
		view(home, R.id.ll_home_cscanb).performClick();
		MerchantAcquireActivity acquire = next(home, MerchantAcquireActivity.class);
		view(acquire, R.id.btn_num_two).performClick();
		view(acquire, R.id.btn_num_zero).performClick();
		view(acquire, R.id.btn_merchant_acquire_pay).performClick();
		QRCodeActivity qr = next(acquire, QRCodeActivity.class);
		String billNo = qr.getIntent().getStringExtra("billNo");
		String billDate = qr.getIntent().getStringExtra("billDate");

		// the customer pays and the push tells so: the screen asks for the bill's state at once, long before its 90 s wait
		CodeHandlers.customerPays(front, billNo, "WXPay");
		JPushInterface.deliverMessage(RuntimeEnvironment.getApplication(), "102", "账单", "已支付",
				"{\"type\":\"2\",\"result\":\"S\",\"billNo\":\"" + billNo + "\",\"billDate\":\"" + billDate + "\"}");
		QRCodePayResultActivity result = next(qr, QRCodePayResultActivity.class);
		assertTrue(screenText(result).contains("20.00"));
	}

	private static final String SCAN_TRADE = "{\"type\":\"2\",\"cid\":\"100000000001\",\"cno\":\"\","
			+ "\"merOrderId\":\"M20261215001\",\"billStatus\":\"PAID\",\"payTime\":\"2026-12-15 10:00:00\","
			+ "\"totalAmount\":\"2000\",\"targetSys\":\"WXPay\",\"paySeqId\":\"P0001\"}";

	/** Screens the app asked for and a test has not looked at yet. */
	private final java.util.List<Intent> asked = new java.util.ArrayList<>();

	/** The screen of that class the app asked for (waiting for it); the others stay for later looks. */
	private Intent started(Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitUntil(cls.getSimpleName() + " to start", () -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				asked.add(i);
			}
			for (Intent i : asked) {
				if (cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return asked.remove(found[0]);
		});
		return found[0];
	}
}
