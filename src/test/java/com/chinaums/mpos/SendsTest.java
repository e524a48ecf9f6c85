/*
 * Drives the shipments module end to end under Robolectric, starting from a cashier's login
 * through StartPathTest. Each test opens the list screen, then follows the screens it launches by
 * catching each started intent and building the next activity from it. When a child screen
 * finishes, its result is handed back by hand with back(). List rows are read by rendering adapter
 * views and joining their TextViews, and waitUntil covers the asynchronous answers. After the
 * flows, the telemetry and delivery requests recorded by SendsHttp are checked; pausing and
 * resuming the list's controller makes it reload.
 */
package com.chinaums.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.thirdbiz.quickpay.service.PayCenterService;
import com.google.gson.JsonObject;
import com.unionpay.mysends.activity.AddAddressActivity;
import com.unionpay.mysends.activity.AddressActivity;
import com.unionpay.mysends.activity.ChoiceAddressActivity;
import com.unionpay.mysends.activity.LogisticsCompanyActivity;
import com.unionpay.mysends.activity.PurchaseOrderActivity;
import com.unionpay.mysends.activity.SendActivity;
import com.unionpay.mysends.activity.SendDetailsActivity;
import com.unionpay.mysends.activity.SendsMainActivity;
import com.unionpay.mysends.activity.SubmitOrder;
import com.unionpay.mysends.model.AddressInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.http.SendsHttp;

/** The logistics module, reached from the cashier's home tile, against the FrontService stand-in. */
public class SendsTest extends AppTestBase {

	/** The cashier logs in and taps the home tile: the shipments screen (its controller, to bring it back later). */
	private static ActivityController<SendsMainActivity> openSends() throws Exception {
		// Passing cashier id "001" makes this a cashier session, which is the account whose
		// shipments the later assertions expect; the tile is then found by its label text, not by
		// id.
		HomeActivity home = StartPathTest.logIn(StartPathTest.startToLogin(), "13800000001", "cash1234", "001");
		click(home, home.getString(R.string.home_ic_mysends));
		// Under Robolectric the tap only records an intent, so the screen is built from that
		// intent to keep the extras the tile put on it.
		Intent i = started(home, SendsMainActivity.class);
		// setup() runs create, start and resume; the controller is returned so tests can pause and
		// resume the list to make it reload.
		ActivityController<SendsMainActivity> c = Robolectric.buildActivity(SendsMainActivity.class, i).setup();
		ListView list = view(c.get(), R.id.listView_main);
		// The adapter is set only once the first page has arrived, so callers never see an empty
		// or missing adapter.
		waitUntil("the shipments", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return c;
	}

	/**
	 * Drains the activity's queue of started intents until one targets the wanted class; intents
	 * for other screens are consumed and dropped on the way. The one-element array carries the
	 * match out of the lambda, which cannot assign a local.
	 */
	private static Intent started(Activity from, Class<?> screen) throws Exception {
		final Intent[] found = new Intent[1];
		waitUntil(screen.getSimpleName() + " to start", () -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			while (i != null && !screen.getName().equals(i.getComponent().getClassName())) {
				i = shadowOf(from).getNextStartedActivity();
			}
			found[0] = i;
			return i != null;
		});
		return found[0];
	}

	/** Hands the result of the finished {@code child} to the screen that opened it. */
	private static void back(final Activity child, Activity parent) throws Exception {
		// The result code and data are read from the child only after it is finishing, since they
		// are set just before finish().
		waitUntil(child.getClass().getSimpleName() + " to finish", () -> child.isFinishing());
		// The child's own intent is the one the parent started, which lets Robolectric find the
		// request code and call the parent's onActivityResult with it.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void click(Activity a, String text) {
		clickIn(a.getWindow().getDecorView(), text);
	}

	/**
	 * Labels usually sit in a TextView inside a clickable layout, so the search climbs parents
	 * until one has a click listener; if none has one, the topmost view is clicked and nothing
	 * reacts.
	 */
	private static void clickIn(View root, String text) {
		View v = shownText(root, text);
		assertTrue("no '" + text + "' shown", v != null);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The text of row {@code i} of a list. */
	private static String row(ListView list, int i) {
		// A fresh view is rendered (no convertView), so the text comes from the adapter's data
		// rather than a recycled on-screen row; each text ends in a newline, e.g. a row showing
		// "安徽省" gives "安徽省\n".
		StringBuilder sb = new StringBuilder();
		collect(list.getAdapter().getView(i, null, list), sb);
		return sb.toString();
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(row(list, i));
		}
		return sb.toString();
	}

	/**
	 * Depth-first in child order; EditText and Button are TextViews too, so their text is
	 * included.
	 */
	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Taps the first row that shows the text. */
	private static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).contains(text)) {
				// Both position and id are given as i, so an item listener that reads the id sees
				// the position, not getItemId().
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row '" + text + "'");
	}

	private static void longTapRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).contains(text)) {
				// The registered long-click listener is called directly rather than simulating a
				// long press on the list.
				list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row '" + text + "'");
	}

	/** Scrolls to the end of the list and drags upwards, as a person asks for more. */
	private static void pullUp(View layout, ListView list) {
		// The list must sit at its last row for the refresh layout to treat an upward drag as a
		// request for more, and idle() lets that scroll be laid out first.
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		long t = SystemClock.uptimeMillis();
		// A press at y=400 released at y=100 200 ms later: a 300-pixel drag upwards, with no move
		// events in between.
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 100, 0);
		layout.dispatchTouchEvent(down);
		layout.dispatchTouchEvent(up);
	}

	/**
	 * setText fires the field's TextWatchers, so screens that react while typing (the
	 * discount-code check) run as if a person typed.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	/**
	 * This is the most recent dialog of the whole app, so it must be read right after the action
	 * that opens it.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void shipmentsAreListedAndPagedAndTheVisitIsReported() throws Exception {
		SendsMainActivity main = openSends().get();
		ListView list = view(main, R.id.listView_main);
		// A first page holds 10 shipments.
		assertEquals(10, list.getAdapter().getCount());
		// newest first: the accepted shipment, with its receiver and status
		assertTrue(row(list, 0), row(list, 0).contains("王五") && row(list, 0).contains("已接单"));
		waitUntil("the prompt", () -> screenText(main).contains("寄件满三单可享受上门取件优惠"));

		pullUp(view(main, R.id.referch_view), list);
		// The second page adds 2 (12 in all); the pull after it is answered with the no-more-data
		// toast instead of rows.
		waitUntil("the second page", () -> list.getAdapter().getCount() == 12);
		pullUp(view(main, R.id.referch_view), list);
		waitUntil("the end of the list", () -> toastText().contains("没有更多数据"));

		// opening the module reported model 0 for this cashier
		waitUntil("the report", () -> !SendsHttp.reports().isEmpty());
		// The first recorded report is the one sent when the module opened.
		JsonObject r = SendsHttp.reports().get(0);
		assertEquals("0", r.get("modelID").getAsString());
		assertEquals("100000000001001", r.get("customerID").getAsString());
		// Only the length of the message id is checked: 32 characters.
		assertEquals(32, r.get("messageID").getAsString().length());
	}
	@Test
	public void shipmentsReloadFromTheFirstPageAfterACancellationFurtherDown() throws Exception {
		ActivityController<SendsMainActivity> c = openSends();
		SendsMainActivity main = c.get();
		ListView list = view(main, R.id.listView_main);
		pullUp(view(main, R.id.referch_view), list);
		waitUntil("the second page", () -> list.getAdapter().getCount() > 10);
		// The total after two pages, to compare against once paging restarts.
		int all = list.getAdapter().getCount();
		int i = 0;
		// Index of the first not-yet-accepted row, to check the same row after the reload; this
		// expects such a row on the loaded pages.
		while (!row(list, i).contains("已下单")) {
			i++;
		}
		tapRow(list, "已下单");
		SendDetailsActivity cancelled = next(main, SendDetailsActivity.class);
		// The action bar's right-hand text is the cancel action; its confirmation dialog follows.
		view(cancelled, R.id.tv_right_conten_actionbar_right_text).performClick();
		dialog().findViewById(R.id.btn_sure_dialog).performClick();
		waitUntil("the cancellation", () -> "已取消".contentEquals(((TextView) view(cancelled, R.id.tv_status_send_details)).getText()));
		// back on the list it is read again from its first page, once, and can be paged again
		c.pause().resume();
		waitUntil("the first page", () -> list.getAdapter().getCount() == 10);
		// The cancelled shipment keeps its place in the list, only its status changes.
		assertTrue(row(list, i), row(list, i).contains("已取消"));
		pullUp(view(main, R.id.referch_view), list);
		// Paging works again from page one, reaching the same total as before the cancellation.
		waitUntil("the second page again", () -> list.getAdapter().getCount() == all);
	}
	@Test
	public void parcelIsSentToANewOrderThatThenLists() throws Exception {
		ActivityController<SendsMainActivity> c = openSends();
		SendsMainActivity main = c.get();
		// This entry opens the parcel form.
		view(main, R.id.rl_send_main).performClick();
		SendActivity send = next(main, SendActivity.class);
		// the default address is the sender
		waitUntil("the default sender", () -> "李四".contentEquals(((TextView) view(send, R.id.tv_senderName)).getText()));

		// the receiver is picked from the address book
		view(send, R.id.rl_addAddresseeInfo).performClick();
		AddressActivity book = next(send, AddressActivity.class);
		ListView addresses = view(book, R.id.listView_address);
		// The address book holds two entries.
		waitUntil("the addresses", () -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 2);
		tapRow(addresses, "王五");
		// back() delivers the picked address to the form, which fills the receiver fields from it.
		back(book, send);
		assertEquals("北京市北京市海淀区中关村大街27号", ((TextView) view(send, R.id.tv_addresseeAddress)).getText().toString());

		// 2 kg out of the province: each carrier's first kilogram, one more and its surcharge
		// the weight is parsed as a whole number, so only digits can be typed
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, ((EditText) view(send, R.id.et_weight)).getInputType());
		type(send, R.id.et_weight, "2");
		// Submitting a weighed parcel opens the carrier list with each carrier's price.
		view(send, R.id.btn_submit_send_syt).performClick();
		LogisticsCompanyActivity carriers = next(send, LogisticsCompanyActivity.class);
		ListView companies = view(carriers, R.id.listView_ogistics_company);
		assertEquals(2, companies.getAdapter().getCount());
		assertTrue(row(companies, 0), row(companies, 0).contains("圆通速递") && row(companies, 0).contains("19"));
		assertTrue(row(companies, 1), row(companies, 1).contains("申通快递") && row(companies, 1).contains("18"));
		tapRow(companies, "圆通速递");

		// Picking a carrier opens the order form with that carrier's estimate, 19 here.
		SubmitOrder submit = next(carriers, SubmitOrder.class);
		assertTrue(screenText(submit).contains("预估运费19元"));
		// An unknown code is typed first, then a valid one, so both answers of the coupon check
		// are seen.
		type(submit, R.id.et_discountCode, "YH202699");
		waitUntil("the unknown code", () -> screenText(submit).contains("优惠码错误"));
		type(submit, R.id.et_discountCode, "YH202601");
		waitUntil("the coupon check", () -> screenText(submit).contains("优惠码正确"));
		view(submit, R.id.btn_subimt_submitOrder_syt).performClick();
		waitUntil("the order", () -> dialogText().contains("提交订单成功"));
		String orderId = ((TextView) dialog().findViewById(R.id.tv_order_dialog_orderSubmit)).getText().toString();
		// Only the order number's "XGB" prefix is fixed.
		assertTrue(orderId, orderId.startsWith("XGB"));
		dialog().findViewById(R.id.btn_sure_dialog_orderSubmit).performClick();
		// Confirming the success dialog finishes the order form.
		assertTrue(submit.isFinishing());
		// the order is reported under the id made when the cashier tapped "send" (model 3)
		waitUntil("the order report", () -> report("7") != null);
		assertEquals(orderId, report("7").get("orderNo").getAsString());
		// Models 3, 6 and 7 must all carry the same message id.
		assertEquals(report("3").get("messageID"), report("7").get("messageID"));
		assertEquals(report("3").get("messageID"), report("6").get("messageID"));

		// back on the list the new order comes first, not yet accepted
		c.pause().resume();
		ListView list = view(main, R.id.listView_main);
		waitUntil("the new order listed", () -> row(list, 0).contains("已下单"));
		assertTrue(row(list, 0), row(list, 0).contains("王五") && row(list, 0).contains("北京市北京市海淀区"));
		// Only the first page is read again, so the count stays 10 even with the new order on top.
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void addressesAreAddedEditedAndDeleted() throws Exception {
		ActivityController<SendsMainActivity> c = openSends();
		SendsMainActivity main = c.get();
		view(main, R.id.rl_address_main).performClick();
		AddressActivity book = next(main, AddressActivity.class);
		ListView list = view(book, R.id.listView_address);
		// At least two addresses; the count is kept to check the add and the delete against it.
		waitUntil("the addresses", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		int before = list.getAdapter().getCount();

		// add: the area and street come from locating, here outside Beijing and Guangdong
		view(book, R.id.iv_right_image_actionbar).performClick();
		AddAddressActivity add = next(book, AddAddressActivity.class);
		type(add, R.id.tv_name_add_address, "陈七");
		type(add, R.id.tv_phone_add_address, "13600000001");
		// The location is supplied through the stub.location system property; system properties
		// last for the whole JVM, so it is cleared right after locating to keep later tests
		// unaffected.
		System.setProperty("stub.location", "30.27,120.13,10,中国,浙江省,杭州市,西湖区,文三路,90号");
		// On the add form the same action bar image starts locating.
		view(add, R.id.iv_right_image_actionbar).performClick();
		// The area field shows province, city and district joined without separators.
		waitUntil("the located area", () -> "浙江省杭州市西湖区".contentEquals(((TextView) view(add, R.id.tv_area_add_address)).getText()));
		System.clearProperty("stub.location");
		view(add, R.id.btn_address_save_syt).performClick();
		waitUntil("the saved address", () -> add.isFinishing());
		back(add, book);
		waitUntil("the new address listed", () -> list.getAdapter().getCount() == before + 1);
		// The listed address appends street and number to the area: "浙江省杭州市西湖区" + "文三路" + "90号".
		tapRowText(list, "陈七", "浙江省杭州市西湖区文三路90号");

		// edit it: the area comes from the area lists, province -> city -> county
		longTapRow(list, "陈七");
		// A long tap opens a dialog with update and delete; update opens the add form for that
		// address.
		dialog().findViewById(R.id.tv_update_dialog).performClick();
		AddAddressActivity edit = next(book, AddAddressActivity.class);
		// The edit form receives the saved address under the "data" extra; its codes are those
		// stored when the address was located.
		AddressInfo saved = (AddressInfo) edit.getIntent().getSerializableExtra("data");
		assertEquals("330 330100 3301000106", saved.getProvCode() + " " + saved.getCityCode() + " " + saved.getAreaCode());
		assertEquals("13600000001", ((TextView) view(edit, R.id.tv_phone_add_address)).getText().toString());
		type(edit, R.id.tv_details_address, "南山大道200号");
		view(edit, R.id.tv_area_add_address).performClick();
		ChoiceAddressActivity area = next(edit, ChoiceAddressActivity.class);
		ListView areas = view(area, R.id.listViewCity);
		// The area list starts with provinces, one name per row.
		assertEquals("安徽省\n北京市\n", row(areas, 0) + row(areas, 1));
		tapRow(areas, "广东省");
		// The same list is reused: after a province is picked it shows that province's 21 cities.
		assertEquals(21, areas.getAdapter().getCount());
		tapRow(areas, "深圳市");
		tapRow(areas, "南山区");
		// back() hands the chosen area to the edit form.
		back(area, edit);
		assertEquals("广东省深圳市南山区", ((TextView) view(edit, R.id.tv_area_add_address)).getText().toString());
		view(edit, R.id.btn_address_save_syt).performClick();
		waitUntil("the edit", () -> edit.isFinishing());
		back(edit, book);
		tapRowText(list, "陈七", "广东省深圳市南山区南山大道200号");

		// and delete it
		longTapRow(list, "陈七");
		dialog().findViewById(R.id.tv_delete_dialog).performClick();
		// Delete asks again; the second dialog's button is found by its text.
		clickIn(dialog().getWindow().getDecorView(), "删除");
		waitUntil("the deletion", () -> toastText().contains("删除成功"));
		assertEquals(before, list.getAdapter().getCount());

		// The book is finished so that resuming brings back the list screen.
		book.finish();
		c.pause().resume();
	}

	/** The latest telemetry report of this model. */
	private static JsonObject report(String model) {
		// Every report is scanned and the last match kept, so the latest report of a model wins;
		// null when none matches.
		JsonObject found = null;
		for (JsonObject r : SendsHttp.reports()) {
			if (model.equals(r.get("modelID").getAsString())) {
				found = r;
			}
		}
		return found;
	}

	/** Asserts that the row showing {@code name} also shows {@code text}. */
	private static void tapRowText(ListView list, String name, String text) {
		// Only the first row showing the name is checked; nothing is tapped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).contains(name)) {
				assertTrue(row(list, i), row(list, i).contains(text));
				return;
			}
		}
		throw new AssertionError("no row '" + name + "'");
	}

	@Test
	public void shipmentIsPaidAnotherCancelledAndTrackingShown() throws Exception {
		// bindService for this component is answered with the PayCenterService binder, so the
		// details screen's pay center connects inside the test.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.sinonet.chinaums", PayCenterService.class.getName()),
				Robolectric.setupService(PayCenterService.class).onBind(null));
		ActivityController<SendsMainActivity> c = openSends();
		SendsMainActivity main = c.get();
		ListView list = view(main, R.id.listView_main);

		// the accepted shipment is paid through the pay center for the amount the carrier asks
		tapRow(list, "已接单");
		SendDetailsActivity paid = next(main, SendDetailsActivity.class);
		// The service field is set once the binding connects; paying before that has no pay center
		// to call.
		waitUntil("the pay center", () -> paid.mUmsPayCenterService != null);
		// The amount field is filled in advance with what the carrier asks, 14 here.
		assertEquals("14", ((EditText) view(paid, R.id.et_money_send_details)).getText().toString());
		view(paid, R.id.btn_pay_syt_send_details).performClick();
		waitUntil("the payment", () -> toastText().contains("支付成功"));
		assertEquals("已支付", ((TextView) view(paid, R.id.tv_status_send_details)).getText().toString());
		c.pause().resume();
		waitUntil("the paid shipment listed", () -> rows(list).contains("已支付"));

		// the one not yet accepted is cancelled
		tapRow(list, "已下单");
		SendDetailsActivity cancelled = next(main, SendDetailsActivity.class);
		view(cancelled, R.id.tv_right_conten_actionbar_right_text).performClick();
		dialog().findViewById(R.id.btn_sure_dialog).performClick();
		waitUntil("the cancellation", () -> "已取消".contentEquals(((TextView) view(cancelled, R.id.tv_status_send_details)).getText()));
		// showedToast checks every toast shown so far, not just the latest.
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("订单已取消"));
		c.pause().resume();
		waitUntil("the cancelled shipment listed", () -> rows(list).contains("已取消"));

		// a shipment on its way shows where it has been
		tapRow(list, "派件中");
		SendDetailsActivity onTheWay = next(main, SendDetailsActivity.class);
		ListView track = view(onTheWay, R.id.listView_send_details);
		waitUntil("the tracking", () -> track.getAdapter() != null);
		// Four tracking steps are listed for this shipment.
		assertEquals(4, track.getAdapter().getCount());
		// the latest step first
		assertTrue(row(track, 0), row(track, 0).contains("北京海淀网点 派件中"));
	}

	@Test
	public void emptyAmountLeavesThePayButtonTappable() throws Exception {
		SendsMainActivity main = openSends().get();
		tapRow(view(main, R.id.listView_main), "已接单");
		SendDetailsActivity details = next(main, SendDetailsActivity.class);
		View pay = view(details, R.id.btn_pay_syt_send_details);
		// The prefilled amount is cleared so the pay tap finds it empty.
		type(details, R.id.et_money_send_details, "");
		pay.performClick();
		assertEquals("请输入金额", toastText());
		// once the amount is typed the shipment can still be paid
		assertTrue(pay.isEnabled());
	}

	@Test
	public void salesSlipDeliveryIsOrdered() throws Exception {
		SendsMainActivity main = openSends().get();
		// the stand-in grants this cashier the delivery of sales slips
		waitUntil("the delivery entry", () -> view(main, R.id.rl_purchase_order_layout).getVisibility() == View.VISIBLE);
		view(main, R.id.rl_purchase_order_main).performClick();
		PurchaseOrderActivity order = next(main, PurchaseOrderActivity.class);
		type(order, R.id.et_merchantNo_purchase, "898310000000001");
		type(order, R.id.et_merchant_name_purchase, "测试商户");
		// The plus icon opens the address book to choose the delivery address.
		view(order, R.id.iv_add_purchase).performClick();
		AddressActivity book = next(order, AddressActivity.class);
		ListView list = view(book, R.id.listView_address);
		waitUntil("the addresses", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		tapRow(list, "李四");
		back(book, order);
		type(order, R.id.et_remake_purchase, "两卷签购单");
		view(order, R.id.btn_submit_syt_purchase).performClick();
		// The confirmation dialog repeats the chosen address before anything is sent.
		assertTrue(dialogText(), dialogText().contains("地址：广东省广州市天河区体育西路1号"));
		dialog().findViewById(R.id.btn_sure).performClick();
		waitUntil("the delivery order", () -> order.isFinishing());
		// The first recorded delivery request; its area code and phone come from the chosen
		// address.
		JsonObject d = SendsHttp.deliveries().get(0);
		assertEquals("898310000000001", d.get("shopid").getAsString());
		assertEquals("4401000106", d.get("areacode").getAsString());
		assertEquals("13900000001", d.get("phone1").getAsString());
	}

	@Test
	public void missingFieldsAreRefused() throws Exception {
		ActivityController<SendsMainActivity> c = openSends();
		SendsMainActivity main = c.get();

		// a parcel without its weight is not priced
		view(main, R.id.rl_send_main).performClick();
		SendActivity send = next(main, SendActivity.class);
		waitUntil("the default sender", () -> "李四".contentEquals(((TextView) view(send, R.id.tv_senderName)).getText()));
		view(send, R.id.rl_addAddresseeInfo).performClick();
		AddressActivity book = next(send, AddressActivity.class);
		ListView addresses = view(book, R.id.listView_address);
		waitUntil("the addresses", () -> addresses.getAdapter() != null && addresses.getAdapter().getCount() > 0);
		tapRow(addresses, "王五");
		back(book, send);
		// Submitting with the weight left empty.
		view(send, R.id.btn_submit_send_syt).performClick();
		assertEquals("请输入重量", toastText());
		// idle() runs pending work first, so a start that was about to happen would be seen.
		idle();
		assertEquals(null, shadowOf(send).getNextStartedActivity());

		// an address without its phone is not saved
		view(send, R.id.rl_addAddresseeInfo).performClick();
		AddressActivity book2 = next(send, AddressActivity.class);
		view(book2, R.id.iv_right_image_actionbar).performClick();
		AddAddressActivity add = next(book2, AddAddressActivity.class);
		type(add, R.id.tv_name_add_address, "周八");
		type(add, R.id.tv_phone_add_address, "13600000002");
		type(add, R.id.tv_details_address, "长安街1号");
		((TextView) view(add, R.id.tv_area_add_address)).setText("北京市北京市东城区");
		// The phone is cleared after the other fields are filled, so it is the only field missing.
		type(add, R.id.tv_phone_add_address, "");
		view(add, R.id.btn_address_save_syt).performClick();
		assertEquals("请输入联系方式1", toastText());
		assertFalse(add.isFinishing());

		// a sales-slip delivery without a full merchant number is not ordered
		c.pause().resume();
		waitUntil("the delivery entry", () -> view(main, R.id.rl_purchase_order_layout).getVisibility() == View.VISIBLE);
		view(main, R.id.rl_purchase_order_main).performClick();
		PurchaseOrderActivity order = next(main, PurchaseOrderActivity.class);
		// Six digits, one short of the seven the form requires.
		type(order, R.id.et_merchantNo_purchase, "898310");
		type(order, R.id.et_contacs_purchase, "李四");
		type(order, R.id.et_details_address_purchase, "体育西路1号");
		view(order, R.id.btn_submit_syt_purchase).performClick();
		assertEquals("商户号不能少于7位", toastText());
		// The latest dialog lacks the contact line, so the confirmation dialog never opened.
		assertFalse(dialogText().contains("联系人：李四"));
	}
	@Test
	public void shopManagerReachesTheModuleFromTheServicesPage() throws Exception {
		// A null cashier id logs in the merchant without a cashier, here the shop manager.
		HomeActivity home = StartPathTest.logIn(StartPathTest.startToLogin(), "13800000001", "test1234", null);
		menuItem(home.getWindow().getDecorView(), home.getString(R.string.servers)).performClick();
		idle();
		ListView servers = view(home, R.id.servers_listview);
		String title = home.getString(R.string.home_ic_mysends);
		// Every row showing the module's title is tapped, each at its first clickable view.
		for (int i = 0; i < servers.getAdapter().getCount(); i++) {
			if (row(servers, i).contains(title)) {
				clickable(servers.getAdapter().getView(i, null, servers)).performClick();
			}
		}
		Intent i = started(home, SendsMainActivity.class);
		// Without a cashier the screen is started with an empty cashierId, not a missing one.
		assertEquals("", i.getStringExtra("cashierId"));
		Robolectric.buildActivity(SendsMainActivity.class, i).setup();
		// the shop manager's own account has sent nothing yet
		waitUntil("the empty list", () -> toastText().contains("您没有物流订单"));
	}

	/** The first view in the row that reacts to a tap. */
	private static View clickable(View v) {
		// Depth-first: the row itself when it has a listener, otherwise the first descendant with
		// one; null when none has.
		if (v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = clickable(((ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static View menuItem(View v, String text) {
		// The search stops at a menu item and does not look inside it for nested items; the item
		// is returned only when its joined texts contain the label.
		if (v instanceof com.chinaums.mpos.view.ResideMenuItem) {
			StringBuilder sb = new StringBuilder();
			collect(v, sb);
			return sb.toString().contains(text) ? v : null;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = menuItem(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
