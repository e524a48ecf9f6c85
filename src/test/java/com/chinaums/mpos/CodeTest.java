/*
 * Drives the code-payment screens end to end under Robolectric. Each test logs in from the
 * launcher screen, moves through the home tiles and the amount keypad to the scanner, the
 * typed-code screen or the merchant QR screen, then waits on the text of the screen that follows.
 * The scanner's camera frame is a PNG written by qrImage, whose path goes in the
 * CameraManager.IMAGE_PROPERTY system property. The property must be set before a test opens the
 * scanner, and noCamera clears it after every test. An empty code gives a blank frame, so only a
 * typed code can pay.
 */
package com.chinaums.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinaums.mpos.activity.acquire.CouponCheckActivity;
import com.chinaums.mpos.activity.acquire.DayTransactionActivity;
import com.chinaums.mpos.activity.acquire.ElectricSignatureMsgActivity;
import com.chinaums.mpos.activity.acquire.ElectricVoucherActivity;
import com.chinaums.mpos.activity.acquire.MerchantAcquireActivity;
import com.chinaums.mpos.activity.acquire.MerchantAuthorizationCodeActivity;
import com.chinaums.mpos.activity.acquire.MobilePayCancleActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.management.StartActivity;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.business.presenter.QRCodeActivity;
import com.chinaums.mpos.business.presenter.QRCodePayResultActivity;
import com.chinaums.mpos.model.TransactionInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.client.activity.MipcaActivityCapture;
import com.google.zxing.client.camera.CameraManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.front.CardHandlers;
import standin.front.CodeHandlers;

/** Code payments (scanned or typed), the merchant's QR bill, the void of a code payment, coupon checks. */
public class CodeTest extends AppTestBase {
	/** A customer's payment code (18 digits, "13": a WeChat wallet in the stand-in's seed). */
	private static final String PAY_CODE = "134567890123456789";

	/**
	 * The terminal is on vibrate, so the scanner only vibrates (closing its beep's AssetFileDescriptor needs
	 * --add-opens java.base/java.io on this JVM).
	 */
	@Before
	public void onVibrate() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	}

	@After
	public void noCamera() {
		// System properties outlive a single test, so the image path is cleared here; otherwise a
		// later test would get the previous test's frame.
		System.clearProperty(CameraManager.IMAGE_PROPERTY);
	}

	@Test
	public void paymentCodeScannedFromTheCameraIsPaid() throws Exception {
		// The path must be in place before scanner() opens the capture screen, because that is
		// when the camera starts reading frames.
		System.setProperty(CameraManager.IMAGE_PROPERTY, qrImage(PAY_CODE).getPath());
		MipcaActivityCapture capture = scanner("12.5");
		// the decoding threads take a frame on each tick of the camera's clock
		waitUntil("the code decoded and paid", () -> {
			// Each poll idles every live looper whose thread is named "decode", so the frame
			// decodes queued there can run. Polling stops once the capture screen has started its
			// next activity, which is the result screen.
			for (Looper l : ShadowLooper.getAllLoopers()) {
				if ("decode".equals(l.getThread().getName()) && l.getThread().isAlive()) {
					shadowOf(l).idle();
				}
			}
			return shadowOf(capture).peekNextStartedActivity() != null;
		});
		QRCodePayResultActivity result = next(capture, QRCodePayResultActivity.class);
		waitUntil("the paid slip", () -> screenText(result).contains("支付成功"));
		// The typed "12.5" is shown with two decimals on the slip.
		assertTrue(screenText(result).contains("12.50"));
		assertTrue(screenText(result).contains("Test Store One"));
	}

	@Test
	public void paymentCodeTypedByHandIsPaidAndAnUnknownOneRefused() throws Exception {
		// A blank frame never yields a code, so the only way to pay here is the typed-code path.
		System.setProperty(CameraManager.IMAGE_PROPERTY, qrImage("").getPath());
		MipcaActivityCapture capture = scanner("3");
		// An 18-digit code that the back end refuses, unlike PAY_CODE.
		QRCodePayResultActivity refused = typeCode(capture, "990000000000000000");
		waitUntil("the refusal", () -> screenText(refused).contains("付款码无效"));

		// the customer shows another code: the same order is paid with it
		view(refused, R.id.scan_again).performClick();
		// The same capture screen is used again: after scan_again, the order of 3 is paid with
		// PAY_CODE and shown as 3.00.
		QRCodePayResultActivity paid = typeCode(capture, PAY_CODE);
		waitUntil("the paid slip", () -> screenText(paid).contains("支付成功"));
		assertTrue(screenText(paid).contains("3.00"));
	}

	@Test
	public void pastedCodeLongerThanThirtyDigitsIsCutAndCanBeConfirmed() throws Exception {
		System.setProperty(CameraManager.IMAGE_PROPERTY, qrImage("").getPath());
		MipcaActivityCapture capture = scanner("3");
		view(capture, R.id.head_button).performClick();
		MerchantAuthorizationCodeActivity typed = next(capture, MerchantAuthorizationCodeActivity.class);
		((EditText) view(typed, R.id.cet_authority_code)).setText(PAY_CODE + "12345678901234");
		// PAY_CODE has 18 digits and 14 more are appended, giving 32 characters. The field keeps
		// the first 30, and the cut code still enables confirm.
		assertEquals(30, ((EditText) view(typed, R.id.cet_authority_code)).getText().length());
		assertTrue(view(typed, R.id.btn_confirm).isEnabled());
	}

	@Test
	public void merchantQrCodeIsShownAndItsBillSeenPaid() throws Exception {
		HomeActivity home = logIn();
		view(home, R.id.ll_home_cscanb).performClick();
		MerchantAcquireActivity acquire = next(home, MerchantAcquireActivity.class);
		typeAmount(acquire, "20");
		QRCodeActivity qr = next(acquire, QRCodeActivity.class);
		assertTrue(screenText(qr).contains("￥20.00"));
		String payUrl = qr.getIntent().getStringExtra("payUrl");
		// The drawable is not there when the screen opens, so the test polls until it is set.
		waitUntil("the QR code", () -> ((ImageView) view(qr, R.id.qr_code_iv)).getDrawable() != null);
		assertEquals(payUrl, decode(((BitmapDrawable) ((ImageView) view(qr, R.id.qr_code_iv)).getDrawable()).getBitmap()));

		// The bill is paid on the server side by the billNo extra, so the screen can only learn of
		// it by asking.
		CodeHandlers.customerPays(front, qr.getIntent().getStringExtra("billNo"), "WXPay");
		// no push arrives here: the screen asks for the bill's state after its wait
		ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
		QRCodePayResultActivity result = next(qr, QRCodePayResultActivity.class);
		assertTrue(screenText(result).contains("20.00"));
		assertTrue(screenText(result).contains("Test Store One"));
	}

	@Test
	public void merchantQrCodeAsksForTheTypedAmountToTheCent() throws Exception {
		HomeActivity home = logIn();
		view(home, R.id.ll_home_cscanb).performClick();
		MerchantAcquireActivity acquire = next(home, MerchantAcquireActivity.class);
		// a stray "00" after the leading 0 is ignored, and 0.29 is asked for as 29 fen
		view(acquire, R.id.btn_num_zero).performClick();
		view(acquire, R.id.btn_num_double_zero).performClick();
		typeAmount(acquire, ".29");
		QRCodeActivity qr = next(acquire, QRCodeActivity.class);
		assertTrue(screenText(qr).contains("￥0.29"));
	}

	@Test
	public void codePaymentIsVoidedOnceWithItsVoucherNumber() throws Exception {
		System.setProperty(CameraManager.IMAGE_PROPERTY, qrImage("").getPath());
		HomeActivity home = logIn();
		QRCodePayResultActivity slip = typeCode(scanner(home, "5"), PAY_CODE);
		waitUntil("the paid slip", () -> screenText(slip).contains("支付成功"));
		// The voucher number is read while the slip is still shown, because the void screen needs
		// it later.
		String voucherNo = rowValue(slip, "凭证号");
		view(slip, R.id.confirm).performClick();

		// side menu -> transactions -> today's collections: the newest row is this payment; its void button
		openMenu(home, R.string.transaction);
		tap(home.getWindow().getDecorView(), home.getString(R.string.todayGatheringTrade));
		DayTransactionActivity day = next(home, DayTransactionActivity.class);
		ListView list = view(day, R.id.example_lv_list);
		// Rows only appear after the list loads, so the test waits until there is at least one
		// child past the headers. The first such child is taken as the newest payment.
		waitUntil("today's list", () -> list.getChildCount() > list.getHeaderViewsCount());
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.btn_right).performClick();
		MobilePayCancleActivity cancel = next(day, MobilePayCancleActivity.class);

		((EditText) view(cancel, R.id.coupon_number_et)).setText(voucherNo.equals("000000") ? "111111" : "000000");
		view(cancel, R.id.negotiation_confirm).performClick();
		QRCodePayResultActivity wrong = next(cancel, QRCodePayResultActivity.class);
		waitUntil("the refusal", () -> screenText(wrong).contains("撤销码错误"));

		((EditText) view(cancel, R.id.coupon_number_et)).setText(voucherNo);
		view(cancel, R.id.negotiation_confirm).performClick();
		QRCodePayResultActivity voided = next(cancel, QRCodePayResultActivity.class);
		waitUntil("the void slip", () -> screenText(voided).contains("撤销成功"));
		assertTrue(screenText(voided).contains("5.00"));

		// Confirming again with the correct number after a successful void must be refused as
		// already voided, so a payment can be voided only once.
		view(cancel, R.id.negotiation_confirm).performClick();
		QRCodePayResultActivity again = next(cancel, QRCodePayResultActivity.class);
		waitUntil("the refusal", () -> screenText(again).contains("交易已撤销"));
	}

	@Test
	public void validCouponIsCheckedAndUnknownOrUsedOnesRefused() throws Exception {
		HomeActivity home = logIn();
		openMenu(home, R.string.servers);
		tap(home.getWindow().getDecorView(), home.getString(R.string.home_icon_title_coupon));
		CouponCheckActivity check = next(home, CouponCheckActivity.class);

		// Each pair is a coupon number and the toast text it must raise. The field is overwritten
		// and confirm pressed once per pair.
		for (String[] refused : new String[][] { { "9999999999", "券号不存在" }, { "5555000011", "券已使用" } }) {
			((EditText) view(check, R.id.coupon_number_et)).setText(refused[0]);
			view(check, R.id.negotiation_confirm).performClick();
			waitUntil("the refusal", () -> toastText().contains(refused[1]));
		}
		((EditText) view(check, R.id.coupon_number_et)).setText("1234567890");
		view(check, R.id.negotiation_confirm).performClick();
		ElectricVoucherActivity voucher = next(check, ElectricVoucherActivity.class);
		// The test waits on the activity's loadingState field rather than on text, then checks the
		// success string.
		waitUntil("the coupon slip", () -> voucher.loadingState == ElectricVoucherActivity.STATE.SUCCESS);
		assertTrue(screenText(voucher).contains(voucher.getString(R.string.coupon_check_success)));

		// its slip sent to the customer's phone
		view(voucher, R.id.btn_singnature).performClick();
		ElectricSignatureMsgActivity msg = next(voucher, ElectricSignatureMsgActivity.class);
		view(msg, R.id.btn_sign_send).performClick();
		((EditText) view(msg, R.id.dzqgd_msg)).setText("13900000002");
		view(msg, R.id.dzqgd_btn_ok).performClick();
		next(msg, HomeActivity.class);
		String orderId = ((TransactionInfo) voucher.getIntent().getParcelableExtra("TransactionInfo")).orderId;
		// The SMS record is "phone|orderId". The last entry must carry the typed number and the
		// order of the checked coupon.
		assertEquals("13900000002|" + orderId, CardHandlers.SMS.get(CardHandlers.SMS.size() - 1));
	}

	// ------------------------------------------------------------ steps

	private HomeActivity logIn() throws Exception {
		// StartActivity is launched as from the launcher, and the test takes the login screen it
		// opens next.
		LoginActivity login = next(launch(StartActivity.class, new Intent(Intent.ACTION_MAIN)), LoginActivity.class);
		((EditText) view(login, R.id.etOldPassword)).setText("13800000001");
		((EditText) view(login, R.id.login_password)).setText("test1234");
		view(login, R.id.login_ok).performClick();
		return next(login, HomeActivity.class);
	}

	/** Home -> "scan the customer's code" -> amount -> the scanner, its camera surface ready. */
	private MipcaActivityCapture scanner(String amount) throws Exception {
		return scanner(logIn(), amount);
	}

	private MipcaActivityCapture scanner(HomeActivity home, String amount) throws Exception {
		// The bscanc tile leads to the amount screen and then to the scanner, whereas the cscanb
		// tile used elsewhere leads to the merchant QR screen.
		view(home, R.id.ll_home_bscanc).performClick();
		MerchantAcquireActivity acquire = next(home, MerchantAcquireActivity.class);
		typeAmount(acquire, amount);
		MipcaActivityCapture capture = next(acquire, MipcaActivityCapture.class);
		SurfaceView surface = view(capture, R.id.preview_view);
		// The fake holder only records callbacks. Calling surfaceCreated on each one by hand is
		// what lets the scanner open its camera.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		return capture;
	}

	/**
	 * Buttons are indexed by c - '0', so the amount may hold only digits and '.'. For example,
	 * "12.5" presses 1, 2, dot and 5, then pay.
	 */
	private static void typeAmount(MerchantAcquireActivity acquire, String amount) {
		int[] digits = { R.id.btn_num_zero, R.id.btn_num_one, R.id.btn_num_two, R.id.btn_num_three, R.id.btn_num_four,
				R.id.btn_num_five, R.id.btn_num_six, R.id.btn_num_seven, R.id.btn_num_eight, R.id.btn_num_nine };
		for (char c : amount.toCharArray()) {
			view(acquire, c == '.' ? R.id.btn_num_dot : digits[c - '0']).performClick();
		}
		view(acquire, R.id.btn_merchant_acquire_pay).performClick();
	}

	private static QRCodePayResultActivity typeCode(MipcaActivityCapture capture, String code) throws Exception {
		// head_button switches from the camera to the typed-code screen.
		view(capture, R.id.head_button).performClick();
		MerchantAuthorizationCodeActivity typed = next(capture, MerchantAuthorizationCodeActivity.class);
		((EditText) view(typed, R.id.cet_authority_code)).setText(code);
		view(typed, R.id.btn_confirm).performClick();
		return next(typed, QRCodePayResultActivity.class);
	}

	/** The value of a slip row on the result screen. */
	private static String rowValue(Activity a, String key) {
		// Each child of container that has a key view is one slip row. Rows without a key are
		// skipped, and a missing key fails the test with the whole screen text.
		ViewGroup rows = view(a, R.id.container);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (row.findViewById(R.id.key) != null && key.equals(((TextView) row.findViewById(R.id.key)).getText().toString())) {
				return ((TextView) row.findViewById(R.id.value)).getText().toString();
			}
		}
		throw new AssertionError("no row " + key + " in " + screenText(a));
	}

	/** The side menu's entry. */
	private static void openMenu(HomeActivity home, int entry) {
		view(home, R.id.title_bar_left_menu).performClick();
		// The menu needs a looper pass to lay out its entries before tap can find the entry's
		// text.
		idle();
		tap(home.getWindow().getDecorView(), home.getString(entry));
	}

	/** A PNG of the QR code of text ("" gives a blank image, as a camera pointed at nothing sees). */
	private static File qrImage(String text) throws Exception {
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		// A fresh BitMatrix(300) has no bits set, so every pixel becomes white. Otherwise QR
		// modules are black (0x000000) on white.
		BitMatrix m = text.isEmpty() ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
			}
		}
		File f = File.createTempFile("paycode", ".png");
		// The temp file is removed when the JVM exits, so each test may write a new one.
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		return f;
	}

	private static String decode(Bitmap b) throws Exception {
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// Pixels are copied row by row (stride = width) into a luminance source, binarized and
		// decoded. If no QR code is found, ZXing throws.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}
}
