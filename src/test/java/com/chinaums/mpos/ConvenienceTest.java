/*
 * Tests the convenience-payment and agent-pay screens, starting from login. Each test opens a home
 * tile, fills its fields, and checks either a refusal toast or dialog, or the TransactionInfo
 * handed to the voucher screen, whose amounts are in fen. payByCard handles card payments: it
 * waits for BoxSwipeActivity to finish, passes its result back to the calling screen by hand, then
 * finds the intent that screen started for ElectricVoucherActivity. A ProvisionsActivity balance
 * read before and after a payment shows what the payment took.
 */
package com.chinaums.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chinaums.mpos.activity.acquire.AgentPayActivity;
import com.chinaums.mpos.activity.acquire.AgriculturalPaymentActivity;
import com.chinaums.mpos.activity.acquire.AgriculturalPurchaseActivity;
import com.chinaums.mpos.activity.acquire.AmountRechargeActivity;
import com.chinaums.mpos.activity.acquire.BankLogoActivity;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.activity.acquire.ElectricVoucherActivity;
import com.chinaums.mpos.activity.acquire.ProvisionsActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.management.StartActivity;
import com.chinaums.mpos.activity.qmf.CreditRefundActivity;
import com.chinaums.mpos.activity.qmf.CreditRefundConfirmActivity;
import com.chinaums.mpos.activity.qmf.MobileRechargeActivity;
import com.chinaums.mpos.activity.qmf.OrderConfirmActivity;
import com.chinaums.mpos.activity.qmf.RealTimeTransferActivity;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.model.TransactionInfo;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Convenience payments and agent pay from the launcher on (merchant 13800000001, cashier 001; cards and
 * balances of stubs/standin/front/convenience-seed.json). Card payments run on the simulated reader (its default card).
 */
public class ConvenienceTest extends AppTestBase {
	private static final String CREDIT_CARD = "6258001234567890";
	private static final String DEBIT_CARD = "6212345678901234";

	@Before
	public void place() {
		// Set before each test, so the property is present before any screen starts.
		System.setProperty("stub.location", "31.230416,121.473701");
	}

	private static HomeActivity logIn(String casherId) throws Exception {
		LoginActivity login = next(launch(StartActivity.class, new Intent(Intent.ACTION_MAIN)), LoginActivity.class);
		// A null cashier logs in as the merchant with its password. A cashier id switches the form
		// to cashier login and uses the cashier password.
		if (casherId != null) {
			view(login, R.id.llCasher).performClick();
			((EditText) view(login, R.id.etCasherId)).setText(casherId);
		}
		((EditText) view(login, R.id.etOldPassword)).setText("13800000001");
		((EditText) view(login, R.id.login_password)).setText(casherId == null ? "test1234" : "cash1234");
		view(login, R.id.login_ok).performClick();
		HomeActivity home = next(login, HomeActivity.class);
		// the reader picked earlier in the device manager
		DataManager.saveDriverInfo(1, "SIM", "00:11:22:33:44:55", "true", ConfigManager.getAppVersion());
		return home;
	}

	/**
	 * Pays on the reader the order that {@code from} handed to BoxSwipeActivity (checking its msgType) and returns
	 * what the payment handed on to the voucher screen.
	 */
	private static TransactionInfo payByCard(Activity from, String msgType) throws Exception {
		BoxSwipeActivity box = next(from, BoxSwipeActivity.class);
		assertEquals(msgType, ((TransactionInfo) box.getIntent().getParcelableExtra("TransactionInfo")).msgType);
		// The card screen finishes on its own once the reader payment ends.
		waitUntil("the card payment", () -> box.isFinishing());
		// Robolectric does not deliver activity results by itself, so the box's result code and
		// intent are passed back to from by hand. That is what makes from go on to the voucher
		// screen.
		shadowOf(from).receiveResult(box.getIntent(), shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
		return handedTo(from, ElectricVoucherActivity.class);
	}

	/** Taps the home grid tile with this title. */
	private static <T extends Activity> T tile(HomeActivity home, int title, Class<T> screen) throws Exception {
		click(home, home.getString(title));
		return next(home, screen);
	}

	/** Clicks the nearest clickable view around the text shown on the screen. */
	private static void click(Activity a, String text) {
		View v = shownText(a.getWindow().getDecorView(), text);
		assertTrue("no '" + text + "' on the screen", v != null);
		// Shown text is often a child of the tile that owns the listener, so the search climbs
		// parents until it finds one with a listener or runs out of View parents.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	/** The TransactionInfo that {@code from} handed to a screen it started (not started here). */
	private static TransactionInfo handedTo(final Activity from, final Class<?> screen) throws Exception {
		// A one-slot array lets the polling lambda hand the found intent out, since a lambda
		// cannot assign a local.
		final Intent[] started = new Intent[1];
		waitUntil(screen.getSimpleName() + " to be started", () -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			// getNextStartedActivity removes each intent it returns, so intents for other screens
			// are dropped. A null means none are left yet, and waitUntil polls again.
			while (i != null && !screen.getName().equals(i.getComponent().getClassName())) {
				i = shadowOf(from).getNextStartedActivity();
			}
			started[0] = i;
			return i != null;
		});
		return started[0].getParcelableExtra("TransactionInfo");
	}

	/** The balance a ProvisionsActivity shows, in yuan. */
	private static BigDecimal balance(Activity from, int button) throws Exception {
		view(from, button).performClick();
		ProvisionsActivity p = next(from, ProvisionsActivity.class);
		// BigDecimal equality counts scale, so later comparisons with literals such as "203.00"
		// hold only when the shown balance has two decimals.
		return new BigDecimal(((TextView) view(p, R.id.provisions_balance)).getText().toString());
	}

	@Test
	public void mobileRechargeIsPaidByCard() throws Exception {
		MobileRechargeActivity recharge = tile(logIn(null), R.string.phone_charge, MobileRechargeActivity.class);
		type(recharge, R.id.phone_number, "13912345678");
		// Typing the number is enough to make the screen show its carrier.
		assertTrue(screenText(recharge).contains("中国移动"));
		view(recharge, R.id.aHundred_Yuan).performClick();
		view(recharge, R.id.phone_next).performClick();

		OrderConfirmActivity confirm = next(recharge, OrderConfirmActivity.class);
		String shown = screenText(confirm);
		assertTrue(shown, shown.contains("13912345678") && shown.contains("100.00"));
		view(confirm, R.id.determine_next).performClick();
		TransactionInfo ti = payByCard(confirm, "21000200");
		assertTrue(shown, shown.contains(ti.orderId));
		// 10000 fen is the 100.00 yuan shown on the confirm screen.
		assertEquals("10000", ti.payResponse.totalAmount);
	}

	@Test
	public void creditCardRepaymentTakesItsFeeAndRefusesADebitCard() throws Exception {
		CreditRefundActivity refund = tile(logIn(null), R.string.creditcard_pay, CreditRefundActivity.class);
		type(refund, R.id.creditcardno, DEBIT_CARD);
		type(refund, R.id.billamount, "5000");
		view(refund, R.id.btn_card_next).performClick();
		// A debit card number is refused with a toast, and no confirm screen opens.
		waitUntil("the debit card refused", () -> toastText().contains(refund.getString(R.string.discreditcard)));

		type(refund, R.id.creditcardno, CREDIT_CARD);
		view(refund, R.id.btn_card_next).performClick();
		CreditRefundConfirmActivity confirm = next(refund, CreditRefundConfirmActivity.class);
		// 0.1% of 5000.00 = 5.00
		assertEquals("5000.00", ((TextView) view(confirm, R.id.ordercom_payment)).getText().toString());
		assertEquals("5.00", ((TextView) view(confirm, R.id.ordercom_fee)).getText().toString());
		view(confirm, R.id.btn_order_next).performClick();
		TransactionInfo ti = payByCard(confirm, "21000302");
		assertEquals(((TextView) view(confirm, R.id.ordercom_no)).getText().toString(), ti.orderId);
		// 500500 fen is 5000.00 plus the 5.00 fee, or 5005.00 yuan charged to the card.
		assertEquals("500500", ti.payResponse.totalAmount);
	}

	@Test
	public void transferRefusesAnAmountOverTheLimitThenOrdersWithItsFee() throws Exception {
		RealTimeTransferActivity transfer = tile(logIn(null), R.string.real_time_title, RealTimeTransferActivity.class);
		type(transfer, R.id.real_time_cardno, DEBIT_CARD);
		type(transfer, R.id.real_time_username, "张三");
		type(transfer, R.id.real_time_amount, "5000.01");
		view(transfer, R.id.real_time_next).performClick();
		// 5000.01 is refused with the limit toast, so a 1000 transfer is tried next.
		waitUntil("the limit", () -> toastText().contains(transfer.getString(R.string.real_time_check_text_amount2)));

		type(transfer, R.id.real_time_amount, "1000");
		view(transfer, R.id.real_time_next).performClick();
		OrderConfirmActivity confirm = next(transfer, OrderConfirmActivity.class);
		String shown = screenText(confirm);
		// 0.3% of 1000.00 = 3.00
		assertTrue(shown, shown.contains("1000.00") && shown.contains("3.00") && shown.contains("张三"));
		view(confirm, R.id.determine_next).performClick();
		// 100300 fen is 1000.00 plus the 3.00 fee, or 1003.00 yuan.
		assertEquals("100300", payByCard(confirm, "21000525").payResponse.totalAmount);
	}

	@Test
	public void merchantPaysAnAgentPaymentFromItsProvisions() throws Exception {
		HomeActivity home = logIn(null);
		AgentPayActivity pay = tile(home, R.string.negotiation_merchantPay, AgentPayActivity.class);
		view(pay, R.id.negotiation_cards).performClick();
		assertTrue(screenText(next(pay, BankLogoActivity.class)).contains("工商银行"));
		BigDecimal before = balance(pay, R.id.negotiation_balance);

		type(pay, R.id.negotiation_cardno, DEBIT_CARD);
		type(pay, R.id.negotiation_receiver, "李四");
		type(pay, R.id.negotiation_amount, "200");
		// Payment password 000000 is refused. 135790 is then accepted.
		type(pay, R.id.negotiation_merchant_id, "000000");
		view(pay, R.id.negotiation_confirm).performClick();
		waitUntil("the wrong password", () -> toastText().contains("支付密码错误"));

		type(pay, R.id.negotiation_merchant_id, "135790");
		view(pay, R.id.negotiation_confirm).performClick();
		TransactionInfo ti = handedTo(pay, ElectricVoucherActivity.class);
		// amount carries only the 200.00 paid out (20000 fen), without the fee.
		assertEquals("20000", ti.payResponse.amount);
		// 200.00 paid out plus the 3.00 fee
		AgentPayActivity again = tile(home, R.string.negotiation_merchantPay, AgentPayActivity.class);
		assertEquals(before.subtract(new BigDecimal("203.00")), balance(again, R.id.negotiation_balance));
	}

	@Test
	public void clerkAgentPaymentWaitsForReview() throws Exception {
		AgentPayActivity pay = tile(logIn("001"), R.string.negotiation_merchantPay, AgentPayActivity.class);
		// For a cashier, the confirm button carries the clerk label instead of paying at once.
		assertEquals(pay.getString(R.string.agentPay_clerk), ((TextView) view(pay, R.id.negotiation_confirm)).getText().toString());
		BigDecimal before = balance(pay, R.id.negotiation_balance);
		type(pay, R.id.negotiation_cardno, DEBIT_CARD);
		type(pay, R.id.negotiation_receiver, "李四");
		type(pay, R.id.negotiation_amount, "150");
		view(pay, R.id.negotiation_confirm).performClick();
		waitUntil("the review notice", () -> dialogText().contains(pay.getString(R.string.agentPay_dialog_title)));
		// The review notice is closed before the balance is read. The balance must not change
		// while the payment waits for review.
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(before, balance(pay, R.id.negotiation_balance));
	}

	@Test
	public void agriculturalPaymentSpendsTheQuota() throws Exception {
		AgriculturalPurchaseActivity hub = tile(logIn(null), R.string.home_rural_area, AgriculturalPurchaseActivity.class);
		view(hub, R.id.layout_agricultural_payment).performClick();
		AgriculturalPaymentActivity pay = next(hub, AgriculturalPaymentActivity.class);
		BigDecimal before = balance(pay, R.id.agriculturalPayment_currentAmount);

		type(pay, R.id.agriculturalPayment_cardno, DEBIT_CARD);
		type(pay, R.id.agriculturalPayment_receiver, "王五");
		type(pay, R.id.agriculturalPayment_amount, "100");
		type(pay, R.id.agriculturalPayment_merchant_id, "135790");
		view(pay, R.id.agriculturalPayment_confirm).performClick();
		// 100.00 is paid out (10000 fen). The quota then drops by 103.00, which includes the fee.
		assertEquals("10000", handedTo(pay, ElectricVoucherActivity.class).payResponse.amount);
		assertEquals(before.subtract(new BigDecimal("103.00")), balance(pay, R.id.agriculturalPayment_currentAmount));
	}

	@Test
	public void quotaRechargeRefusesLessThanTenYuanThenRaisesTheQuotaByCard() throws Exception {
		AgriculturalPurchaseActivity hub = tile(logIn(null), R.string.home_rural_area, AgriculturalPurchaseActivity.class);
		view(hub, R.id.layout_amount_recharge).performClick();
		AmountRechargeActivity recharge = next(hub, AmountRechargeActivity.class);
		BigDecimal before = balance(recharge, R.id.current_amount);
		type(recharge, R.id.amount_recharge_amount, "5");
		view(recharge, R.id.next_step).performClick();
		// 5 is below the ten-yuan minimum, so a toast refuses it before any card screen opens.
		waitUntil("the minimum", () -> toastText().contains(recharge.getString(R.string.agricultural_amount_limit)));

		type(recharge, R.id.amount_recharge_amount, "500");
		view(recharge, R.id.next_step).performClick();
		// The returned TransactionInfo is not used. The recharge screen is opened again afterwards
		// to read a quota raised by 500.00.
		payByCard(recharge, "21000537");
		view(hub, R.id.layout_amount_recharge).performClick();
		AmountRechargeActivity again = next(hub, AmountRechargeActivity.class);
		assertEquals(before.add(new BigDecimal("500.00")), balance(again, R.id.current_amount));
	}
}
