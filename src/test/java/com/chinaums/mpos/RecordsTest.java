/*
 * Drives the app under Robolectric from the launcher through sign-in to each records screen, and
 * checks list rows, totals, details, slips and toasts against seeded data. Each test signs in with
 * logIn, which returns the HomeActivity, then reaches a screen with openFromTransactionMenu, which
 * opens the side menu, finds the titled entry and returns the screen it starts. Results load
 * asynchronously, so each check polls with waitUntil rather than asserting at once. The row
 * helpers work in data indexes and add the list's header count whenever they touch adapter
 * positions or child views.
 */
package com.chinaums.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinaums.mpos.activity.acquire.AgriculturalPaymentTransactionsActivity;
import com.chinaums.mpos.activity.acquire.AmountRechargeTransactionsActivity;
import com.chinaums.mpos.activity.acquire.DayScanCodeTradeActivity;
import com.chinaums.mpos.activity.acquire.DayTransactionActivity;
import com.chinaums.mpos.activity.acquire.ElectricVoucherActivity;
import com.chinaums.mpos.activity.acquire.PastScanCodeTradeActivity;
import com.chinaums.mpos.activity.acquire.PastTransactionsActivity;
import com.chinaums.mpos.activity.acquire.RealPaymentTransactionActivity;
import com.chinaums.mpos.activity.acquire.ScanCodePastTradeDetailActivity;
import com.chinaums.mpos.activity.acquire.ScanCodeTradeDetailActivity;
import com.chinaums.mpos.activity.acquire.TransactionDetailActivity;
import com.chinaums.mpos.activity.acquire.WithdrawingTransactionsActivity;
import com.chinaums.mpos.activity.management.DayTransactionManageActivity;
import com.chinaums.mpos.activity.management.EcashUploadedTransactionActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.management.ReviewFragmentActivity;
import com.chinaums.mpos.activity.management.StartActivity;
import com.chinaums.mpos.activity.qmf.QmfTransactionsActivity;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.model.CommonTransactionInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Transaction records and the agent-pay review, from the launcher on (merchant 13800000060 of records-seed.json). */
public class RecordsTest extends AppTestBase {

	/**
	 * Starts cold: StartActivity is launched with a MAIN intent, and the LoginActivity it starts
	 * is handed to the form-filling overload.
	 */
	private static HomeActivity logIn(String user, String password, String casherId) throws Exception {
		return logIn(next(launch(StartActivity.class, new Intent(Intent.ACTION_MAIN)), LoginActivity.class), user,
				password, casherId);
	}

	private static HomeActivity logIn(LoginActivity login, String user, String password, String casherId)
			throws Exception {
		// A null casherId signs in as the merchant. Otherwise llCasher is clicked before
		// etCasherId is filled, so the cashier entry is open when the id is typed.
		if (casherId != null) {
			view(login, R.id.llCasher).performClick();
			((EditText) view(login, R.id.etCasherId)).setText(casherId);
		}
		((EditText) view(login, R.id.etOldPassword)).setText(user);
		((EditText) view(login, R.id.login_password)).setText(password);
		// The HomeActivity returned is the one that the login screen starts once this click is
		// answered.
		view(login, R.id.login_ok).performClick();
		return next(login, HomeActivity.class);
	}

	/** Home -> side menu "交易" -> the transaction menu entry with this title. */
	private static <T extends Activity> T openFromTransactionMenu(HomeActivity home, int title, Class<T> screen)
			throws Exception {
		// Each idle lets the previous click take effect (the menu opening, then the transaction
		// page showing) before the next view is looked up.
		view(home, R.id.title_bar_left_menu).performClick();
		idle();
		click(home.getWindow().getDecorView(), home.getString(R.string.transaction));
		idle();
		ListView menu = view(home, R.id.transaction_listview);
		String entry = home.getString(title);
		// The entry may lie below the visible rows. Selecting positions 0, 1, 2… scrolls it into
		// view until shownText finds it; if it never shows, the assertion in click fails.
		for (int i = 0; shownText(menu, entry) == null && i < menu.getCount(); i++) {
			menu.setSelection(i);
			idle();
		}
		// The screen's class is given by the caller because the same title can open different
		// screens; the merchant in menuFollowsTheMerchantState gets DayTransactionManageActivity
		// for todayGatheringTrade.
		click(menu, entry);
		return next(home, screen);
	}

	/** Clicks the nearest clickable view around the text shown under root. */
	private static void click(View root, String text) {
		// The text is usually a TextView inside a row or button whose click listener sits on a
		// container.
		View v = shownText(root, text);
		assertTrue("no '" + text + "' on the screen", v != null);
		// Walks up to the first ancestor with a listener. If none has one, it stops at the top
		// view and its performClick does nothing.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Scrolls to the end of the list and pulls it up as a finger would (load more). */
	private static void pullUp(ListView list) {
		// Selecting the second-to-last position brings the list's end into view. The measure and
		// layout at the current size apply that position before the touch arrives.
		list.setSelection(list.getCount() - 2);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// All events share down time t, as one gesture needs.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// The drag starts 1000 px down, moves up 150 px every 20 ms to 400, and lifts at t+100.
		// That is a 600 px upward pull.
		float y = 1000;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 150, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/** The list of the review tab shown now. */
	private static ListView reviewList(ReviewFragmentActivity review) {
		// Idling first lets a tab switch finish, so the fragment tagged "fragment" is the tab now
		// shown.
		idle();
		return (ListView) review.getSupportFragmentManager().findFragmentByTag("fragment").getView()
				.findViewById(R.id.transaction_listView);
	}

	/** Index in the list's data of the order (-1: not listed). */
	private static int indexOf(ListView list, String orderId) {
		// Data index i sits at adapter position i plus the header count, so a pull-to-refresh
		// header does not shift results.
		for (int i = 0; i < rows(list); i++) {
			if (orderId.equals(((CommonTransactionInfo) list.getItemAtPosition(i + list.getHeaderViewsCount())).orderId)) {
				return i;
			}
		}
		return -1;
	}

	/** The shopkeeper ticks one order, opens the review dialog, types his pay password and approves or refuses. */
	private static void review(ReviewFragmentActivity review, String orderId, String password, boolean approve)
			throws Exception {
		// Read once here; later calls to reviewList may return a different list if the tab is
		// replaced.
		final ListView list = reviewList(review);
		// listed and not yet ticked (the list is reloaded after each review)
		waitUntil(orderId + " waiting for review", () -> indexOf(list, orderId) >= 0
				&& !((CommonTransactionInfo) list.getItemAtPosition(indexOf(list, orderId) + list.getHeaderViewsCount())).checkBoxState);
		// The index is taken again after the wait because rows can have moved while the list
		// reloaded.
		int i = indexOf(list, orderId);
		// Ticks the row as a tap would, passing the shown row view, its adapter position and i as
		// the id. row needs the row to be on screen.
		list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), i);
		review.findViewById(R.id.waittingForReview_review).performClick();
		// The latest dialog is the password dialog that the review button has just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialogInputContent)).setText(password);
		d.findViewById(approve ? R.id.dialog_confirm : R.id.dialog_refuse).performClick();
	}

	/** The shown view of data row i. */
	private static View row(ListView list, int i) {
		// Child views exist only for visible rows, so the index is taken relative to the first
		// visible position; for a row off screen getChildAt returns null.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	private static int rows(ListView list) {
		// Example: 12 adapter items with one header and one footer give 10 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Today's list with its totals and paging, a detail, and a slip reprinted. */
	@Test
	public void todaysTransactionsPageOpenAndReprint() throws Exception {
		HomeActivity home = logIn("13800000060", "test1234", null);
		final DayTransactionActivity day = openFromTransactionMenu(home, R.string.todayGatheringTrade,
				DayTransactionActivity.class);
		final ListView list = view(day, R.id.example_lv_list);
		// The first page holds 10 of the 13 rows; the rest arrive with pullUp.
		waitUntil("the first page", () -> rows(list) == 10);
		// 13 collections today; the voided ones (25.00, 6.00) are not in the total
		assertEquals("13", text(day, R.id.same_num));
		assertEquals("470.00", text(day, R.id.same_money));

		// the newest row is the 90.00 card payment: its detail, then its slip
		row(list, 0).findViewById(R.id.liner_day_listview).performClick();
		TransactionDetailActivity detail = next(day, TransactionDetailActivity.class);
		// Waits on the reference number because the detail fills in after its query answers.
		waitUntil("the detail", () -> screenText(detail).contains("R0012"));
		String text = screenText(detail);
		assertTrue(text, text.contains("90.00") && text.contains("100000000012") && text.contains("table 12"));

		// The same row's left button opens the reprint slip, not the detail.
		row(list, 0).findViewById(R.id.btn_left).performClick();
		ElectricVoucherActivity slip = next(day, ElectricVoucherActivity.class);
		waitUntil("the slip", () -> screenText(slip).contains("Records Store"));
		assertTrue(screenText(slip).contains(slip.getString(R.string.electric_confirm_reissue)));

		// A second pull, with all 13 rows loaded, yields the last-item toast and no further rows.
		pullUp(list);
		waitUntil("the second page", () -> rows(list) == 13);
		pullUp(list);
		waitUntil("the end of the list", () -> toastText().contains(day.getString(R.string.transactionLastItem)));
	}

	/** A cashier's list and totals hold only the collections he took. */
	@Test
	public void cashierSeesOnlyHisOwnCollections() throws Exception {
		// The cashier password with casherId 001 signs in as that cashier.
		HomeActivity home = logIn("13800000060", "cash1234", "001");
		final DayTransactionActivity day = openFromTransactionMenu(home, R.string.todayGatheringTrade,
				DayTransactionActivity.class);
		final ListView list = view(day, R.id.example_lv_list);
		// 2 rows rather than the merchant's 13, with a total of 130.00 instead of 470.00.
		waitUntil("his two collections", () -> rows(list) == 2);
		assertEquals("2", text(day, R.id.same_num));
		assertEquals("130.00", text(day, R.id.same_money));
	}

	/** Yesterday's settled collections with their totals, then another day picked in the calendar. */
	@Test
	public void pastTransactionsByDate() throws Exception {
		HomeActivity home = logIn("13800000060", "test1234", null);
		final PastTransactionsActivity past = openFromTransactionMenu(home, R.string.historyGatheringTrade,
				PastTransactionsActivity.class);
		// Polls the count because the totals arrive after the query. The figures agree: settlement
		// 149.43 plus fee 0.57 makes the 150.00 total.
		waitUntil("yesterday's records", () -> "2".equals(text(past, R.id.history_num)));
		assertEquals("150.00", text(past, R.id.history_money));
		assertEquals("149.43", text(past, R.id.history_settlement_money));
		assertEquals("0.57", text(past, R.id.history_total_fee));

		view(past, R.id.history_pull_down).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Three days before the device's today. Calendar.MONTH is zero-based, which is the form
		// updateDate takes.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -3);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Confirming the dialog triggers the new query. The wait is on the amount, because
		// yesterday's count might not change.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("that day's record", () -> "200.00".equals(text(past, R.id.history_money)));
		assertEquals("1", text(past, R.id.history_num));
	}

	/**
	 * The shopkeeper's pay password is checked; he approves one of the cashier's agent payments and refuses
	 * the other; the cashier then pays the approved one and finds the refused one under "refused".
	 */
	@Test
	public void agentPayReviewedThenPaidByTheCashier() throws Exception {
		HomeActivity home = logIn("13800000060", "test1234", null);
		final ReviewFragmentActivity shopkeeper = openFromTransactionMenu(home, R.string.agent_pay_review,
				ReviewFragmentActivity.class);
		// The wrong password comes first. The order is left unticked and still listed, so the next
		// review call can select it again.
		review(shopkeeper, "770000000000000001", "654321", true);
		// The expected toast is the agree message formatted with counts 0 and 1; the correct
		// password below gives 1 and 0.
		waitUntil("the wrong password", () -> toastText().trim().equals(shopkeeper.getString(R.string.review_success_agree, 0, 1)));
		review(shopkeeper, "770000000000000001", "123456", true);
		waitUntil("the approval", () -> toastText().trim().equals(shopkeeper.getString(R.string.review_success_agree, 1, 0)));
		review(shopkeeper, "770000000000000002", "123456", false);
		waitUntil("the refusal", () -> toastText().trim().equals(shopkeeper.getString(R.string.review_success_refused, 1, 0)));
		final ListView waiting = reviewList(shopkeeper);
		// Both orders have been reviewed, so the waiting list empties.
		waitUntil("no order left to review", () -> rows(waiting) == 0);

		// Signing out needs the confirm prompt. LoginActivity is then started from home, and the
		// cashier signs in there without a relaunch.
		view(home, R.id.logout_ll).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt_two_yes).performClick();
		HomeActivity cashierHome = logIn(next(home, LoginActivity.class), "13800000060", "cash1234", "001");
		final ReviewFragmentActivity cashier = openFromTransactionMenu(cashierHome, R.string.agent_pay_review,
				ReviewFragmentActivity.class);
		// the cashier's first tab lists the approved orders still to pay
		final ListView approved = reviewList(cashier);
		waitUntil("the approved order", () -> indexOf(approved, "770000000000000001") >= 0);
		// The row's left button pays the order and opens its slip, which shows the 300.00 amount.
		row(approved, indexOf(approved, "770000000000000001")).findViewById(R.id.btn_left).performClick();
		final ElectricVoucherActivity slip = next(cashier, ElectricVoucherActivity.class);
		waitUntil("the payment's slip", () -> screenText(slip).contains("300.00"));

		// icon2 switches to the refused tab. reviewList then reads that tab's new fragment, so the
		// earlier list reference is not reused.
		view(cashier, R.id.icon2).performClick();
		final ListView refused = reviewList(cashier);
		waitUntil("the refused order", () -> indexOf(refused, "770000000000000002") >= 0);
	}

	/**
	 * The cashier cancels an approved agent payment; paying another approved one (6000.00) is refused
	 * while the provisions balance (5000.00 seeded, less the agent payments made) is short of it, and it stays to pay.
	 */
	@Test
	public void cashierCancelsOneApprovedOrderAndCannotPayBeyondTheProvisions() throws Exception {
		HomeActivity home = logIn("13800000060", "cash1234", "001");
		final ReviewFragmentActivity cashier = openFromTransactionMenu(home, R.string.agent_pay_review,
				ReviewFragmentActivity.class);
		final ListView approved = reviewList(cashier);
		// Both approved orders must be listed before one is cancelled, so the later check that 4
		// remains is meaningful.
		waitUntil("the approved orders", () -> indexOf(approved, "770000000000000003") >= 0
				&& indexOf(approved, "770000000000000004") >= 0);
		// The right button cancels and asks for confirmation on a prompt.
		row(approved, indexOf(approved, "770000000000000003")).findViewById(R.id.btn_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt_two_yes).performClick();
		// reviewList is re-read on each poll because the list reloads after the cancel.
		waitUntil("the cancelled order gone", () -> toastText().contains(cashier.getString(R.string.cancelTransactionSuccess))
				&& indexOf(reviewList(cashier), "770000000000000003") < 0 && indexOf(reviewList(cashier), "770000000000000004") >= 0);

		final ListView list = reviewList(cashier);
		// The left button tries to pay 6000.00.
		row(list, indexOf(list, "770000000000000004")).findViewById(R.id.btn_left).performClick();
		// Waits for the insufficient-balance toast.
		waitUntil("the refusal", () -> toastText().contains("备付金余额不足"));
		assertTrue(indexOf(reviewList(cashier), "770000000000000004") >= 0);
		// No started activity means no slip opened: the payment did not go through, and the order
		// stays listed.
		assertTrue(org.robolectric.Shadows.shadowOf(cashier).getNextStartedActivity() == null);
	}

	/** The agricultural payments and the quota recharges, each in its own list. */
	@Test
	public void agriculturalPaymentAndQuotaRechargeRecords() throws Exception {
		HomeActivity home = logIn("13800000060", "test1234", null);
		final AgriculturalPaymentTransactionsActivity agricultural = openFromTransactionMenu(home,
				R.string.agricultural_payment_transaction, AgriculturalPaymentTransactionsActivity.class);
		waitUntil("the agricultural payment", () -> screenText(agricultural).contains("43.00"));
		// Neither list shows the other's amount, so the two records are kept apart.
		assertTrue(!screenText(agricultural).contains("77.00"));

		final AmountRechargeTransactionsActivity recharge = openFromTransactionMenu(home,
				R.string.agricultural_purchase_transaction, AmountRechargeTransactionsActivity.class);
		waitUntil("the quota recharge", () -> screenText(recharge).contains("77.00"));
		assertTrue(!screenText(recharge).contains("43.00"));
	}

	/** Today's and yesterday's code collections, the paid agent payments and the convenience payments, from the menu. */
	@Test
	public void codeAgentPayAndConvenienceRecords() throws Exception {
		HomeActivity home = logIn("13800000060", "test1234", null);
		final DayScanCodeTradeActivity code = openFromTransactionMenu(home, R.string.today_scan_code_trade,
				DayScanCodeTradeActivity.class);
		// the customer's code scanned (12.00), the QR bill paid by a wallet (8.00) and a refunded code payment (6.00)
		waitUntil("today's code collections", () -> "3".equals(text(code, R.id.same_num)));
		assertEquals("20.00", text(code, R.id.same_money));
		// Clicks the first shown text of 12.00, which opens that collection's detail.
		click(code.getWindow().getDecorView(), "12.00");
		assertTrue(screenText(next(code, ScanCodeTradeDetailActivity.class)).contains("MR0009"));
		click(code.getWindow().getDecorView(), "6.00");
		String refunded = screenText(next(code, ScanCodeTradeDetailActivity.class));
		// The refunded payment's detail carries the voucher number of its cancellation.
		assertTrue(refunded, refunded.contains("撤销凭证号 000015"));

		final PastScanCodeTradeActivity pastCode = openFromTransactionMenu(home, R.string.history_scan_code_trade,
				PastScanCodeTradeActivity.class);
		// Polls the count until yesterday's query answers.
		waitUntil("yesterday's code collection", () -> "1".equals(text(pastCode, R.id.scan_code_history_num)));
		assertEquals("15.00", text(pastCode, R.id.scan_code_history_money));
		// a sale, with its voucher number in the detail
		click(pastCode.getWindow().getDecorView(), pastCode.getString(R.string.consumption));
		String sale = screenText(next(pastCode, ScanCodePastTradeDetailActivity.class));
		assertTrue(sale, sale.contains("000103"));

		final RealPaymentTransactionActivity agentPay = openFromTransactionMenu(home,
				R.string.real_payment_transaction_times, RealPaymentTransactionActivity.class);
		// The paid agent payment shows here.
		waitUntil("the paid agent payment", () -> screenText(agentPay).contains("250.00"));

		final QmfTransactionsActivity convenience = openFromTransactionMenu(home, R.string.transactionConvenieceTrade,
				QmfTransactionsActivity.class);
		waitUntil("the mobile top-up", () -> screenText(convenience).contains("50.00"));
		// with the phone topped up
		assertTrue(screenText(convenience).contains("139****0013"));
		// The 250.00 agent payment is not among the convenience records.
		assertTrue(!screenText(convenience).contains("250.00"));
	}

	/**
	 * A merchant not yet open has no collection entries; a merchant in another state with the withdrawal
	 * business sees its withdrawals and gets the collections hub, whose uploaded e-cash list shows its e-cash payment.
	 */
	@Test
	public void menuFollowsTheMerchantState() throws Exception {
		// A merchant that is not yet open.
		HomeActivity notOpen = logIn("13800000002", "test1234", null);
		view(notOpen, R.id.title_bar_left_menu).performClick();
		idle();
		click(notOpen.getWindow().getDecorView(), notOpen.getString(R.string.transaction));
		idle();
		String menu = screenText(notOpen);
		// The code collection entry stays, while the card collection entries for today and for
		// past days are absent.
		assertTrue(menu, menu.contains(notOpen.getString(R.string.today_scan_code_trade)));
		assertTrue(menu, !menu.contains(notOpen.getString(R.string.todayGatheringTrade))
				&& !menu.contains(notOpen.getString(R.string.historyGatheringTrade)));

		view(notOpen, R.id.logout_ll).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt_two_yes).performClick();
		// Same sign-out path as in the review test, then a merchant in another state.
		HomeActivity other = logIn(next(notOpen, LoginActivity.class), "13800000061", "test1234", null);
		final WithdrawingTransactionsActivity withdrawals = openFromTransactionMenu(other,
				R.string.znqk_takemoney_transaction, WithdrawingTransactionsActivity.class);
		waitUntil("the withdrawal", () -> screenText(withdrawals).contains("600.00"));
		// For this merchant the todayGatheringTrade entry opens the hub rather than today's list.
		DayTransactionManageActivity hub = openFromTransactionMenu(other, R.string.todayGatheringTrade,
				DayTransactionManageActivity.class);
		click(hub.getWindow().getDecorView(), hub.getString(R.string.today_acquire_query_ecash_uploaded));
		final EcashUploadedTransactionActivity ecash = next(hub, EcashUploadedTransactionActivity.class);
		// The e-cash payment appears only after the uploaded list loads.
		waitUntil("the uploaded e-cash payment", () -> screenText(ecash).contains("18.00"));
	}
}
