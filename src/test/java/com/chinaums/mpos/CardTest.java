/*
 * Card transactions are driven end to end through the app's screens, using the inherited helpers
 * (launch, next, waitUntil, tap, screenText, toastText) to press buttons and wait on the main
 * looper. The stub.card.* system properties pick what the simulated card presents, and each test
 * resets them in clearCard. The private helpers chain in a fixed order: loggedIn or home reaches
 * the home screen, payByCard opens the swipe screen and records the acquire screen, and signedSlip
 * carries that payment on to the signature. A child's result reaches its parent only through
 * returnResult, so each hop is waited for and handed over by the test.
 */
package com.chinaums.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinaums.mpos.activity.acquire.BalanceQueryActivity;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.activity.acquire.DayTransactionActivity;
import com.chinaums.mpos.activity.acquire.EcashBalanceActivity;
import com.chinaums.mpos.activity.acquire.EcashDetailActivity;
import com.chinaums.mpos.activity.acquire.EcashElectricSignatureMsgActivity;
import com.chinaums.mpos.activity.acquire.EcashElectricVoucherActivity;
import com.chinaums.mpos.activity.acquire.QuancunActivity;
import com.chinaums.mpos.business.presenter.IcServiceActivity;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.chinaums.mpos.activity.acquire.ElectricSignatureActivity;
import com.chinaums.mpos.activity.acquire.ElectricSignatureMsgActivity;
import com.chinaums.mpos.activity.acquire.ElectricVoucherActivity;
import com.chinaums.mpos.activity.acquire.MerchantAcquireActivity;
import com.chinaums.mpos.activity.management.DayTransactionManageActivity;
import com.chinaums.mpos.activity.management.DeviceManagerFragmentActivity;
import com.chinaums.mpos.activity.management.EcashNotyetUploadTransactionActivity;
import com.chinaums.mpos.activity.management.EcashUploadedTransactionActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.management.StartActivity;
import com.chinaums.mpos.activity.qmf.CreditRefundActivity;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.DeviceManager;
import com.chinaums.mpos.util.DeviceUtil;
import com.ums.upos.uapi.engine.SimulatedEngine;
import com.chinaums.umsswipe.drivers.TestCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.front.CardHandlers;

/** Card payments through the simulated reader against the front-server stand-in. */
public class CardTest extends AppTestBase {

	@Before
	public void cardAndPlace() {
		// a fresh process: the reader and the UAPI answer are looked up again
		DeviceManager.setCurDriverInfo(null);
		DeviceUtil.isUapiInstalled(org.robolectric.RuntimeEnvironment.getApplication(), false);
		// A fixed position is read through the stub.location property, and the GPS provider is
		// switched on so the app's location lookup has an enabled source.
		System.setProperty("stub.location", "31.230416,121.473701");
		shadowOf((android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Only builtInTerminalPaysOverTheUapiService registers this service; clearCard removes it
	 * again.
	 */
	private static final ComponentName UAPI = new ComponentName("com.ums.upos.uservice", "com.ums.upos.uservice.EngineService");

	@After
	public void clearCard() {
		// the next tests (of any class) run on a phone again
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// The service is removed before the lookup at the next call, so the recomputed answer no
		// longer sees the service this class may have added.
		shadowOf(app.getPackageManager()).removeService(UAPI);
		DeviceManager.setCurDriverInfo(null);
		DeviceUtil.isUapiInstalled(app, false);
		// Back to the card presented when none of these properties is set.
		for (String p : new String[] { "stub.card.type", "stub.card.pan", "stub.card.track2", "stub.card.pin" }) {
			System.clearProperty(p);
		}
	}

	private HomeActivity home() throws Exception {
		// Logged in as the merchant (not the cashier), with the reader saved.
		return home(false);
	}

	/** Logged in (as the shop's cashier: the home grid then has the IC card services) with a reader picked. */
	private HomeActivity home(boolean cashier) throws Exception {
		// The saved address matches the bonded device that aPaymentWithNoReaderPicksAndBindsOne
		// sets up, which skips this save by calling loggedIn directly.
		HomeActivity home = loggedIn(cashier);
		// the reader picked earlier in the device manager (a payment with no reader picks one itself)
		DataManager.saveDriverInfo(1, "SIM", "00:11:22:33:44:55", "true", ConfigManager.getAppVersion());
		return home;
	}

	private HomeActivity loggedIn(boolean cashier) throws Exception {
		// StartActivity moves on to the login screen by itself; next waits for that start and
		// builds it.
		LoginActivity login = next(launch(StartActivity.class, new Intent(Intent.ACTION_MAIN)), LoginActivity.class);
		if (cashier) {
			// The cashier entry has to be chosen first so the cashier id field is the one that
			// takes "001".
			view(login, R.id.llCasher).performClick();
			((EditText) view(login, R.id.etCasherId)).setText("001");
		}
		((EditText) view(login, R.id.etOldPassword)).setText("13800000001");
		((EditText) view(login, R.id.login_password)).setText(cashier ? "cash1234" : "test1234");
		view(login, R.id.login_ok).performClick();
		// next reads only the login screen's started intents, so the home screen must be started
		// by the login itself.
		return next(login, HomeActivity.class);
	}

	/**
	 * Set by payByCard and read afterwards as the parent of the swipe screen; it holds the last
	 * payment's acquire screen, so any use must come after payByCard.
	 */
	private MerchantAcquireActivity acquire;

	/** Types an amount on the keypad of the bank-card tile and pays: the swipe screen that opens. */
	private BoxSwipeActivity payByCard(HomeActivity home, int... keys) throws Exception {
		view(home, R.id.ll_home_bankcard).performClick();
		acquire = next(home, MerchantAcquireActivity.class);
		// Keys are pressed in the order given, so five then double zero types 500, which the slip
		// later shows as RMB 500.00.
		for (int k : keys) {
			view(acquire, k).performClick();
		}
		view(acquire, R.id.btn_merchant_acquire_pay).performClick();
		return next(acquire, BoxSwipeActivity.class);
	}

	/** Waits until child finishes and hands its result to parent, as the system does. */
	private static void returnResult(final Activity child, Activity parent) throws Exception {
		waitUntil(child.getClass().getSimpleName() + " to finish", () -> child.isFinishing());
		// The child's own starting intent is passed as the request, together with whatever result
		// code and data it set before finishing.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Taps the entry (a home tile, a menu row) that shows the text resId. */
	private static void tap(Activity a, int resId) {
		// The string is resolved in the activity's resources, then the inherited tap finds the
		// shown text and climbs to the nearest parent with a click listener.
		tap(a.getWindow().getDecorView(), a.getString(resId));
	}

	private static void sign(Activity a) {
		View pad = view(a, R.id.signature_pad);
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one down time and step 10 ms apart in event time, giving the pad
		// a single stroke from (10,10) to (90,60).
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 60, 0));
	}

	/** From the paid swipe screen to the slip, signed: the screen that sends or prints it. */
	private ElectricSignatureMsgActivity signedSlip(BoxSwipeActivity box) throws Exception {
		returnResult(box, acquire);
		ElectricVoucherActivity voucher = next(acquire, ElectricVoucherActivity.class);
		// Keys five and double zero make the 500.00 the slip must show before its signature button
		// is used.
		waitUntil("the slip", () -> screenText(voucher).contains("RMB 500.00"));
		assertEquals("电子签名", ((TextView) view(voucher, R.id.btn_singnature)).getText().toString());
		view(voucher, R.id.btn_singnature).performClick();
		ElectricSignatureActivity signature = next(voucher, ElectricSignatureActivity.class);
		sign(signature);
		view(signature, R.id.dzqm_signature_ok).performClick();
		return next(signature, ElectricSignatureMsgActivity.class);
	}

	@Test
	public void magneticCardPaymentToTheSignedSlipSentBySms() throws Exception {
		HomeActivity home = home();
		ElectricSignatureMsgActivity msg = signedSlip(payByCard(home, R.id.btn_num_five, R.id.btn_num_double_zero));
		view(msg, R.id.btn_sign_send).performClick();
		((EditText) view(msg, R.id.dzqgd_msg)).setText("13900000001");
		view(msg, R.id.dzqgd_btn_ok).performClick();
		next(msg, HomeActivity.class);
		// The last recorded SMS must begin with the typed phone number followed by a bar.
		assertTrue(CardHandlers.SMS.toString(), CardHandlers.SMS.get(CardHandlers.SMS.size() - 1).startsWith("13900000001|"));
	}

	@Test
	public void icCardPaymentToTheSignedSlipPrinted() throws Exception {
		System.setProperty("stub.card.type", "ic");
		HomeActivity home = home();
		// Cleared so that entry 0 is this payment's slip and not one an earlier test printed.
		TestCard.PRINTED.clear();
		ElectricSignatureMsgActivity msg = signedSlip(payByCard(home, R.id.btn_num_five, R.id.btn_num_double_zero));
		view(msg, R.id.btn_sign_print).performClick();
		next(msg, HomeActivity.class);
		String paper = TestCard.PRINTED.get(0);
		// The card number is checked masked, with only its first six and last four digits shown.
		assertTrue(paper, paper.contains("卡号: 621234******1234") && paper.contains("金额: RMB 500.00"));
	}

	@Test
	public void aPaymentWithNoReaderPicksAndBindsOne() throws Exception {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(reader).setName("SIM-READER");
		// The phone reports one paired device, at the address home() saves, for the device manager
		// to list.
		shadowOf(bt).setBondedDevices(new java.util.HashSet<BluetoothDevice>(java.util.Collections.singleton(reader)));
		// loggedIn skips saving a reader, so the swipe screen has none and has to offer the setup
		// dialog awaited next.
		BoxSwipeActivity box = payByCard(loggedIn(false), R.id.btn_num_five, R.id.btn_num_double_zero);
		waitUntil("the setup offer", () -> dialogText().length() > 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt_two_yes).performClick();
		DeviceManagerFragmentActivity manager = next(box, DeviceManagerFragmentActivity.class);
		ListView list = view(manager, R.id.lv_device_item);
		// The first row is the one paired device added above.
		shadowOf(list).performItemClick(0);
		view(manager, R.id.connect_mpos).performClick();
		waitUntil("the bound reader", () -> screenText(manager).contains("SIM SIM-READER\nID: 1234567890123456"));
		// The device manager's result goes to the swipe screen first, and the swipe screen's then
		// goes to the acquire screen, so the payment resumes with the new reader.
		returnResult(manager, box);
		// the payment goes on with the reader just bound
		returnResult(box, acquire);
		assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
		assertEquals("SIM-READER", DataManager.getDriverInfo().driverName);
	}

	@Test
	public void voidOfTodaysCardPayment() throws Exception {
		HomeActivity home = home();
		BoxSwipeActivity box = payByCard(home, R.id.btn_num_two, R.id.btn_num_double_zero);
		returnResult(box, acquire);
		// Menu index 2 is switched in and the looper idled so the today's-payments entry is laid
		// out and shown before tap searches for it.
		home.selectMenu(2);
		idle();
		tap(home, R.string.todayGatheringTrade);
		DayTransactionActivity day = next(home, DayTransactionActivity.class);
		// The void button exists only once today's payment has been loaded into the screen.
		waitUntil("today's payment", () -> day.findViewById(R.id.btn_right) != null);
		// only the card that paid can void it
		System.setProperty("stub.card.pan", "6222000000000000051");
		day.findViewById(R.id.btn_right).performClick();
		returnResult(next(day, BoxSwipeActivity.class), day);
		waitUntil("the refusal", () -> toastText().contains("卡号与原交易不符(25)"));
		System.clearProperty("stub.card.pan");
		// With the property cleared the paying card is presented again and the void goes through
		// to its slip.
		day.findViewById(R.id.btn_right).performClick();
		BoxSwipeActivity cancel = next(day, BoxSwipeActivity.class);
		returnResult(cancel, day);
		ElectricVoucherActivity voucher = next(day, ElectricVoucherActivity.class);
		waitUntil("the void slip", () -> screenText(voucher).contains("消费撤销"));
	}

	@Test
	public void balanceInquiry() throws Exception {
		HomeActivity home = home();
		tap(home, R.string.home_balance_inquiry);
		BoxSwipeActivity box = next(home, BoxSwipeActivity.class);
		returnResult(box, home);
		BalanceQueryActivity balance = next(home, BalanceQueryActivity.class);
		// (?s) lets dots span lines; collect ends every text with a newline, so the masked card
		// number must be a line of its own and the screen must end with an amount that has two
		// decimals.
		assertTrue(screenText(balance), screenText(balance).matches("(?s).*\n6212 34\\*\\* \\*\\*\\*\\* 1234\n.*\n\\d+\\.\\d\\d\n"));
	}

	@Test
	public void declinedCards() throws Exception {
		HomeActivity home = home();
		// a wrong PIN on the magnetic stripe: the issuer's answer is shown
		System.setProperty("stub.card.pin", "999999");
		returnResult(payByCard(home, R.id.btn_num_one), acquire);
		waitUntil("the refusal", () -> toastText().contains("密码错误(55)"));
		// an IC card without the money: the card takes the refusal and ends the payment
		System.clearProperty("stub.card.pin");
		// Only the type and number change for the second payment; the PIN property was cleared so
		// it cannot cause the refusal.
		System.setProperty("stub.card.type", "ic");
		System.setProperty("stub.card.pan", "6222000000000000051");
		returnResult(payByCard(home, R.id.btn_num_five, R.id.btn_num_double_zero), acquire);
		waitUntil("the refusal", () -> toastText().contains("余额不足(51)"));
	}

	@Test
	public void smallPaymentIsSpokenWithoutASlip() throws Exception {
		HomeActivity home = home();
		BoxSwipeActivity box = payByCard(home, R.id.btn_num_one);
		returnResult(box, acquire);
		// A 1.00 payment returns NO_ELECTRIC set, so no slip screen follows; the amount is spoken
		// and the acquire screen finishes instead.
		assertTrue(shadowOf(box).getResultIntent().getBooleanExtra("NO_ELECTRIC", false));
		assertTrue(SpeechSynthesizer.spoken.toString(), SpeechSynthesizer.spoken.contains("收款成功，1.00元"));
		assertTrue(acquire.isFinishing());
	}

	/** From the cashier's home to the swipe screen of an e-cash load of 50.00. */
	private BoxSwipeActivity load(IcServiceActivity ic) throws Exception {
		view(ic, R.id.liner_ic_service_quancun).performClick();
		// Stored in the field so the caller can hand the swipe screen's result back to this load
		// screen.
		load = next(ic, QuancunActivity.class);
		((EditText) view(load, R.id.quancun_amount)).setText("50");
		view(load, R.id.btn_quancun_next).performClick();
		return next(load, BoxSwipeActivity.class);
	}

	private QuancunActivity load;

	@Test
	public void eCashLoadThenBalanceAndLogReadOffline() throws Exception {
		System.setProperty("stub.card.type", "ic");
		HomeActivity home = home(true);
		// The balance is counted in hundredths: before = 12345 becomes 17345 after the load, shown
		// as "173.45" by the format below.
		long before = TestCard.balance();
		tap(home, R.string.home_ic_service);
		IcServiceActivity ic = next(home, IcServiceActivity.class);
		returnResult(load(ic), load);
		next(load, ElectricVoucherActivity.class);
		assertEquals(before + 5000, TestCard.balance());

		// Each later query goes from the same IC service screen, which stays open under the
		// screens started from it.
		view(ic, R.id.liner_ic_service_balance).performClick();
		returnResult(next(ic, BoxSwipeActivity.class), ic);
		EcashBalanceActivity balance = next(ic, EcashBalanceActivity.class);
		assertTrue(screenText(balance), screenText(balance).contains(String.format("%d.%02d", (before + 5000) / 100, (before + 5000) % 100)));

		view(ic, R.id.liner_ic_service_detail).performClick();
		returnResult(next(ic, BoxSwipeActivity.class), ic);
		// the card's own log shows the load, made on this reader
		String log = screenText(next(ic, EcashDetailActivity.class));
		// The card's log line must carry the amount, this reader's device id and the load label.
		assertTrue(log, log.contains("50.00") && log.contains(TestCard.deviceId()) && log.contains("圈存"));
	}

	@Test
	public void builtInTerminalPaysOverTheUapiService() throws Exception {
		System.setProperty("stub.card.type", "ic");
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// The package manager gets the service with an intent filter on the action name, and
		// binding to it hands over a SimulatedEngine, as an installed terminal service would.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(UAPI);
		shadowOf(app.getPackageManager()).addIntentFilterForService(UAPI, new IntentFilter("com.ums.upos.uservice"));
		shadowOf(app).setComponentNameAndServiceForBindService(UAPI, new SimulatedEngine());
		// A sticky battery broadcast of 80 out of 100 is in place for anything that reads the
		// battery level.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		// as MyApplication.onCreate does on a terminal with the service installed
		assertTrue(DeviceUtil.isUapiInstalled(app, false));
		// With the service found, the current driver id reads 11.
		assertEquals(11, DeviceManager.getDriver().driverId);
		// No reader is saved here; the payment runs through the driver the UAPI lookup picked.
		HomeActivity home = loggedIn(false);
		BoxSwipeActivity box = payByCard(home, R.id.btn_num_five, R.id.btn_num_double_zero);
		returnResult(box, acquire);
		assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
	}

	@Test
	public void eCashLoadWhoseAnswerIsLostIsReversed() throws Exception {
		System.setProperty("stub.card.type", "ic");
		// the issuer of this card answers after the terminal's 90 s
		System.setProperty("stub.card.pan", "6222000000000000091");
		HomeActivity home = home(true);
		long before = TestCard.balance();
		tap(home, R.string.home_ic_service);
		BoxSwipeActivity box = load(next(home, IcServiceActivity.class));
		// waitUntil gives up after 20 s, too short for an answer later than 90 s, so this loop
		// allows 150 s and advances the looper's clock 100 ms per round.
		long end = System.currentTimeMillis() + 150000;
		while (!box.isFinishing() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		returnResult(box, load);
		waitUntil("the reversal", () -> toastText().contains(load.getString(R.string.reverseOk)));
		// After the reversal the balance equals its value before the load, so the 50.00 did not
		// stay on the card.
		assertEquals(before, TestCard.balance());
	}

	@Test
	public void aTransactionLeftOnTheReaderIsHandledBeforeTheNextPayment() throws Exception {
		System.setProperty("stub.card.type", "ic");
		// this card's issuer takes 3 s: the cashier leaves while the card waits for the answer
		System.setProperty("stub.card.pan", "6222000000000000003");
		HomeActivity home = home();
		BoxSwipeActivity left = payByCard(home, R.id.btn_num_five, R.id.btn_num_double_zero);
		// The back press waits until the processing dialog is shown, so the card is left waiting
		// for the issuer's answer.
		waitUntil("the online step", () -> dialogText().contains(left.getString(R.string.mpos_handing)));
		left.onBackPressed();
		// Yes in the confirmation dialog leaves the swipe screen with the transaction unfinished
		// on the reader.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt_two_yes).performClick();
		returnResult(left, acquire);
		// The acquire screen is finished so payByCard opens a new one for the next payment.
		acquire.finish();
		System.clearProperty("stub.card.pan");
		BoxSwipeActivity box = payByCard(home, R.id.btn_num_two, R.id.btn_num_double_zero);
		// The next payment first reports the unfinished business, then still ends with RESULT_OK.
		waitUntil("the hint", () -> toastText().contains(box.getString(R.string.unfinishedBusiness)));
		returnResult(box, acquire);
		assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
	}

	@Test
	public void cardNumberReadForTheCreditCardRepayment() throws Exception {
		System.setProperty("stub.card.type", "ic");
		System.setProperty("stub.card.pan", "6258001234567890");
		HomeActivity home = home();
		tap(home, R.string.creditcard_pay);
		CreditRefundActivity refund = next(home, CreditRefundActivity.class);
		view(refund, R.id.btn_credit_card).performClick();
		BoxSwipeActivity box = next(refund, BoxSwipeActivity.class);
		returnResult(box, refund);
		assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
		// The form shows the issuing bank's name once the read card number has been looked up.
		waitUntil("the card number in the form", () -> "招商银行".equals(((TextView) view(refund, R.id.textView3)).getText().toString()));
		// Spaces are removed because the field shows the number in groups.
		assertEquals("6258001234567890", ((TextView) view(refund, R.id.creditcardno)).getText().toString().replace(" ", ""));
	}

	@Test
	public void offlineECashPurchaseUploadedFromTheNotYetUploadedList() throws Exception {
		// a shop whose day menu lists the e-cash transactions; its IC card pays 5.00 offline, and the
		// receipt is left open, so nothing has uploaded the purchase yet
		HomeActivity home = StartPathTest.logIn(StartPathTest.startToLogin(), "13800000041", "ecash1234", null);
		DataManager.saveDriverInfo(1, "SIM", "00:11:22:33:44:55", "true", ConfigManager.getAppVersion());
		System.setProperty("stub.card.type", "ic");
		// A single key five makes a 5.00 purchase, which the card approves offline into its log.
		returnResult(payByCard(home, R.id.btn_num_five), acquire);
		next(acquire, EcashElectricVoucherActivity.class);
		assertEquals(1, TestCard.OFFLINE_LOG.size());
		home.selectMenu(2);
		idle();
		tap(home, R.string.todayGatheringTrade);
		DayTransactionManageActivity manage = next(home, DayTransactionManageActivity.class);
		tap(manage, R.string.today_acquire_query_ecash_notupload);
		EcashNotyetUploadTransactionActivity notYet = next(manage, EcashNotyetUploadTransactionActivity.class);
		waitUntil("the offline purchase", () -> screenText(notYet).contains("5.00"));
		// The title bar's right button uploads the listed offline purchases.
		notYet.getTitleBar().getRightLayout().performClick();
		// The expected text is the finish message formatted with 1 and 0, checked against the
		// latest toast.
		waitUntil("the upload", () -> toastText().contains(notYet.getString(R.string.ecash_transaction_uploading_finish, 1, 0)));
		assertTrue(TestCard.OFFLINE_LOG.isEmpty());
		waitUntil("the emptied list", () -> !screenText(notYet).contains("5.00"));
		// The list is closed so the management screen is the one shown when its next entry is
		// tapped.
		notYet.finish();

		tap(manage, R.string.today_acquire_query_ecash_uploaded);
		EcashUploadedTransactionActivity uploaded = next(manage, EcashUploadedTransactionActivity.class);
		// The uploaded list must count one purchase and show its 5.00.
		waitUntil("the uploaded purchase", () -> "1".equals(((TextView) view(uploaded, R.id.same_num)).getText().toString())
				&& screenText(uploaded).contains("5.00"));
	}

	@Test
	public void offlineECashPurchaseToItsPrintedReceiptThenUploadedAtHome() throws Exception {
		System.setProperty("stub.card.type", "ic");
		HomeActivity home = home();
		TestCard.PRINTED.clear();
		// The purchase is 5.00, 500 in hundredths, so a balance of 2000 leaves 1500, printed as
		// "RMB 15.00".
		long left = TestCard.balance() - 500;
		// within the card's e-cash balance: the card approves it offline
		returnResult(payByCard(home, R.id.btn_num_five), acquire);
		EcashElectricVoucherActivity voucher = next(acquire, EcashElectricVoucherActivity.class);
		waitUntil("the receipt", () -> screenText(voucher).contains("RMB 5.00"));
		view(voucher, R.id.btn_singnature).performClick();
		EcashElectricSignatureMsgActivity msg = next(voucher, EcashElectricSignatureMsgActivity.class);
		view(msg, R.id.btn_sign_print).performClick();
		HomeActivity back = next(msg, HomeActivity.class);
		String paper = TestCard.PRINTED.get(0);
		// The amount line carries two spaces after the colon.
		assertTrue(paper, paper.contains("金额:  RMB 5.00") && paper.contains(String.format("电子现金余额:RMB %d.%02d", left / 100, left % 100)));
		// the card's TC of this purchase, over its amount, ATC and unpredictable number
		java.util.regex.Matcher card = java.util.regex.Pattern.compile("(?s) TC:([0-9A-F]+).*?UnprNo:([0-9A-F]+)\\s+ATC:([0-9A-F]+)").matcher(paper);
		// The TC is recomputed from the amount as twelve digits (500 hundredths), then the ATC and
		// the unpredictable number, which come in the reverse of their printed order.
		assertTrue(paper, card.find() && card.group(1).equals(TestCard.cryptogram("000000000500", card.group(3), card.group(2))));
		assertTrue(paper, paper.contains("TVR:0000000000") && paper.contains("AIP:7C00"));
		// home uploads the purchase the reader kept
		waitUntil("the upload", () -> toastText().contains(back.getString(R.string.ecash_transaction_uploading_finish, 1, 0)));
		// Back at home the purchase kept on the reader is uploaded without any tap, leaving the
		// card's offline log empty.
		assertTrue(TestCard.OFFLINE_LOG.isEmpty());
	}
}
