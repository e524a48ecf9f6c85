/*
 * Drives the app's account tasks under Robolectric the way a person would. It clicks views, types
 * into fields and then waits with waitUntil for the screen, toast or dialog that should follow.
 * The server's side is reached through AccountHandlers with the base class's front, which gives
 * the tests SMS codes, tokens, expired sessions and version offers. Most tests start at the
 * launcher screen, log in through the form and walk to a page through the side menu. fromMine and
 * clickText find rows and buttons by their visible text. Tests that change system properties, the
 * frame clock or the security manager restore them in a finally block.
 */
package com.chinaums.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinaums.mpos.activity.management.CashierManagerActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.management.StartActivity;
import com.chinaums.mpos.activity.user.AddCasherActivity;
import com.chinaums.mpos.activity.user.CashierModifyPwdActivity;
import com.chinaums.mpos.activity.user.ForgotPasswordActivity;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.activity.user.ModifyPasswordActivity;
import com.chinaums.mpos.activity.user.RegisterActivity;
import com.chinaums.mpos.activity.user.RegisterHelpActivity;
import com.chinaums.mpos.activity.user.MyInformationActivity;
import com.chinaums.mpos.business.presenter.AboutUsActivity;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.business.presenter.QRCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.front.AccountHandlers;

/** The account jobs: register, passwords, cashiers, re-login, profile, update. */
@Config(qualifiers = "w400dp-h1200dp")
public class AccountTest extends AppTestBase {

	// ------------------------------------------------------------ a person's hands

	private static LoginActivity startToLogin() throws Exception {
		// Launches the app as the launcher would and follows it to the login screen. Every test
		// that logs in therefore passes through the start screen first.
		return next(launch(StartActivity.class, new Intent(Intent.ACTION_MAIN)), LoginActivity.class);
	}

	/**
	 * Replaces the field's whole text at once instead of typing keys, so any earlier text is
	 * discarded.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	/** Fills the login form and presses login (merchant when casherId is null). */
	private static void tryLogIn(LoginActivity login, String user, String password, String casherId) {
		// Picking the cashier or merchant tab comes first. The cashier number is filled only after
		// the cashier tab has been chosen.
		view(login, casherId != null ? R.id.llCasher : R.id.llShopManager).performClick();
		if (casherId != null) {
			type(login, R.id.etCasherId, casherId);
		}
		type(login, R.id.etOldPassword, user);
		type(login, R.id.login_password, password);
		view(login, R.id.login_ok).performClick();
	}

	/**
	 * Like tryLogIn, but the login must succeed, shown by the home screen opening. Tests that
	 * expect a refusal call tryLogIn and wait for a toast instead.
	 */
	private static HomeActivity logIn(LoginActivity login, String user, String password, String casherId) throws Exception {
		tryLogIn(login, user, password, casherId);
		return next(login, HomeActivity.class);
	}

	/**
	 * Searches depth-first for a visible TextView whose text equals the string exactly. A hidden
	 * view hides its whole subtree, and the first match in child order wins. The result is null
	 * when nothing matches.
	 */
	private static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a view showing this text under root and clicks it (or the row it is in). */
	private static void clickText(final View root, final String text) throws Exception {
		final View[] found = new View[1];
		// The one-element array carries the match out of the lambda, which can capture only
		// effectively final locals.
		waitUntil("'" + text + "' on screen", () -> (found[0] = findText(root, text)) != null);
		View v = found[0];
		// Climbs to the nearest clickable ancestor, so text inside a list row or a composite
		// button clicks that row or button. If none is clickable, it clicks the topmost view
		// reached.
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static void clickInDialog(String text) throws Exception {
		// Only the most recently shown dialog is searched, so text in an older dialog still open
		// is not found.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** Side menu -> Mine -> the row with this title (scrolling the list to it). */
	private static <T extends Activity> T fromMine(final HomeActivity home, int title, Class<T> screen) throws Exception {
		// Opens the side menu and picks Mine. Waiting for the menu to close makes sure the Mine
		// page is in front before its list is searched.
		view(home, R.id.title_bar_left_menu).performClick();
		clickText(home.getWindow().getDecorView(), home.getString(R.string.mine));
		waitUntil("the menu to close", () -> !home.resideMenu.isOpened());
		final ListView[] list = new ListView[1];
		// The list must exist and have rows laid out, or the search below would poll an empty
		// list.
		waitUntil("the Mine page", () -> (list[0] = home.findViewById(R.id.mine_listview)) != null && list[0].getChildCount() > 0);
		final String text = home.getString(title);
		final View[] row = new View[1];
		final int[] pos = { 0 };
		// Each poll checks the rows on screen and then moves the selection one position further,
		// so a row below the visible part comes into view within a few polls. With 12 items the
		// selection goes 0, 1, 2 up to 11 and then stays there.
		waitUntil("'" + text + "' in the list", () -> {
			row[0] = findText(list[0], text);
			list[0].setSelection(Math.min(pos[0]++, list[0].getCount() - 1));
			return row[0] != null;
		});
		// Searching from the row itself keeps the click on that row, not on another view showing
		// the same text.
		clickText(row[0], text);
		return next(home, screen);
	}

	private static void waitForToast(final String text) throws Exception {
		// contains rather than equals, so a toast with more words around the text still passes.
		waitUntil("toast " + text, () -> toastText().contains(text));
	}

	// ------------------------------------------------------------ register -> login

	@Test
	public void newMerchantRegistersWithTheSmsCodeAndLogsIn() throws Exception {
		String phone = "13900000077";
		LoginActivity login = startToLogin();
		view(login, R.id.tvRegister).performClick();
		final RegisterActivity reg = next(login, RegisterActivity.class);
		// the agreement link opens the page named by the setting
		TextView agreement = view(reg, R.id.register_protocol);
		android.text.style.ClickableSpan[] links = ((android.text.Spanned) agreement.getText()).getSpans(0, agreement.length(),
				android.text.style.ClickableSpan.class);
		// The agreement text holds three links. Only the first is followed here, and it must open
		// the help page with its title and the URL from the register.protocol1.url setting.
		assertEquals(3, links.length);
		links[0].onClick(agreement);
		RegisterHelpActivity help = next(reg, RegisterHelpActivity.class);
		assertEquals("用户服务协议", ((TextView) view(help, R.id.head_title)).getText().toString());
		assertEquals(ConfigManager.getProperty("register.protocol1.url", ""),
				org.robolectric.Shadows.shadowOf((android.webkit.WebView) view(help, R.id.help_text)).getLastLoadedUrl());
		// Finishing the help page returns to the register form for the rest of the test.
		help.finish();

		type(reg, R.id.register_sjhm, phone);
		view(reg, R.id.btn_getsms).performClick();
		// The code is read from the server's record of the last SMS sent to the number, since no
		// phone receives it.
		waitUntil("the SMS", () -> AccountHandlers.smsInbox(front, phone) != null);
		String code = AccountHandlers.smsInbox(front, phone);
		type(reg, R.id.register_password, "shop1234");
		type(reg, R.id.register_qrmm, "shop1234");
		view(reg, R.id.register_agreement).performClick();

		// a wrong code is refused
		type(reg, R.id.register_dxyzm, code.equals("123456") ? "654321" : "123456");
		view(reg, R.id.btn_register).performClick();
		waitForToast("短信验证码错误");

		// an expired code is refused
		System.setProperty("front.sms.ttl", "-1");
		try {
			type(reg, R.id.register_dxyzm, code);
			view(reg, R.id.btn_register).performClick();
			waitForToast("短信验证码已过期");
		} finally {
			System.clearProperty("front.sms.ttl");
		}

		// a fresh code registers the merchant, who can then log in
		view(reg, R.id.btn_getsms).performClick();
		// Waiting for a code different from the first keeps the form from being filled before the
		// new SMS exists.
		waitUntil("a new SMS", () -> AccountHandlers.smsInbox(front, phone) != null && !code.equals(AccountHandlers.smsInbox(front, phone)));
		type(reg, R.id.register_dxyzm, AccountHandlers.smsInbox(front, phone));
		view(reg, R.id.btn_register).performClick();
		// The register screen finishing is taken as success, and the login screen under it is then
		// reused.
		waitUntil("the register screen to close", reg::isFinishing);

		logIn(login, phone, "shop1234", null);
		// The session's user must be the number just registered.
		assertEquals(phone, SessionManager.getUserInfo().mobile);
	}

	// ------------------------------------------------------------ forgotten password

	@Test
	public void forgottenPasswordIsResetWithSmsCodeAndAnswer() throws Exception {
		String phone = "13800000012";
		LoginActivity login = startToLogin();
		view(login, R.id.login_forget_psd).performClick();
		final ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
		type(forgot, R.id.forgotpwd_phonenumber, phone);
		// The question appears only after the typed number has been looked up, so the test waits
		// for it before asking for the SMS.
		waitUntil("the secret question", () -> "宠物的名字".equals(((TextView) view(forgot, R.id.forgotpwd_question)).getText().toString()));
		view(forgot, R.id.btn_getsms).performClick();
		waitUntil("the SMS", () -> AccountHandlers.smsInbox(front, phone) != null);
		type(forgot, R.id.forgotpwd_dxyzm, AccountHandlers.smsInbox(front, phone));
		type(forgot, R.id.forgotpwd_newpwd, "reset1234");
		type(forgot, R.id.forgotpwd_confirmpwd, "reset1234");

		// Every other field is correct, so the wrong answer alone must cause this refusal.
		type(forgot, R.id.forgotpwd_answer, "tom");
		view(forgot, R.id.forgotpwd_btnconfirm).performClick();
		waitForToast("密保答案错误");

		type(forgot, R.id.forgotpwd_answer, "wangcai");
		view(forgot, R.id.forgotpwd_btnconfirm).performClick();
		waitUntil("the screen to close", forgot::isFinishing);

		// Only the new password is tried, and logIn fails the test unless the home screen opens.
		logIn(login, phone, "reset1234", null);
	}

	@Test
	public void smsButtonComesBackWhenTheUserLeavesAndReturnsDuringTheCountdown() throws Exception {
		String phone = "13800000014";
		final LoginActivity login = startToLogin();
		view(login, R.id.login_forget_psd).performClick();
		waitUntil("the forgotten password screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		// The activity is built through a controller instead of next, so the test can pause and
		// resume it below.
		ActivityController<ForgotPasswordActivity> c = Robolectric.buildActivity(ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		final ForgotPasswordActivity forgot = c.get();
		type(forgot, R.id.forgotpwd_phonenumber, phone);
		final TextView sms = view(forgot, R.id.btn_getsms);
		sms.performClick();
		// The button's text ending with the seconds string shows the countdown is running.
		waitUntil("the countdown", () -> sms.getText().toString().endsWith(forgot.getString(R.string.sencond)));

		// the user leaves the page and comes back while the countdown runs
		c.pause().resume();
		waitUntil("the SMS button to come back", () -> sms.isClickable()
				&& sms.getText().toString().equals(forgot.getString(R.string.user_aquire)));
	}

	// ------------------------------------------------------------ weak password changed at login

	@Test
	public void weakPasswordIsChangedAndOnlyTheNewOneLogsIn() throws Exception {
		String phone = "13800000013";
		LoginActivity login = startToLogin();
		tryLogIn(login, phone, "weak1234", null);
		// A weak password is accepted, but it is answered with a dialog asking the user to change
		// it.
		waitUntil("the weak password prompt", () -> dialogText().contains(login.getString(R.string.weakPasswordPrompt)));
		clickInDialog(login.getString(R.string.modifyPSW));
		ModifyPasswordActivity modify = next(login, ModifyPasswordActivity.class);

		type(modify, R.id.etOldPassword, "wrong1234");
		type(modify, R.id.etNewPassword, "strong5678");
		type(modify, R.id.etNewPasswordConfirm, "strong5678");
		view(modify, R.id.btnConfirm).performClick();
		waitForToast("原密码错误");

		type(modify, R.id.etOldPassword, "weak1234");
		view(modify, R.id.btnConfirm).performClick();
		// A successful change sends the user to a new login screen.
		LoginActivity again = next(modify, LoginActivity.class);

		// On that screen the old password must now be refused and the new one accepted.
		tryLogIn(again, phone, "weak1234", null);
		waitForToast("密码错误");
		logIn(again, phone, "strong5678", null);
	}

	// ------------------------------------------------------------ cashiers, cashier password

	@Test
	public void merchantAddsEditsAndFreezesACashier() throws Exception {
		HomeActivity home = logIn(startToLogin(), "13800000011", "acct1234", null);
		final CashierManagerActivity list = fromMine(home, R.string.myCashier, CashierManagerActivity.class);
		// Waiting for an existing cashier's name makes sure the list has loaded before one is
		// added.
		clickText(list.getWindow().getDecorView(), "Qian Qi");

		String id = addCashier(list, "SunBa", "sunb1234");
		// The new cashier must show in the list before it is edited.
		clickText(list.getWindow().getDecorView(), "SunBa");

		// edit: rename and freeze, keeping the password
		View row = findText(list.getWindow().getDecorView(), "SunBa");
		((View) row.getParent()).findViewById(R.id.ivCasherEdit).performClick();
		final AddCasherActivity edit = next(list, AddCasherActivity.class);
		type(edit, R.id.etClerkName, "SunJiu");
		// A single tap on the state switch turns the active cashier to frozen. The password field
		// is left alone.
		view(edit, R.id.ivCasherStateTurn).performClick();
		view(edit, R.id.btnAddCasher).performClick();
		waitUntil("the edit screen to close", edit::isFinishing);
		// The list is handed the edit screen's result directly and must then show the new name.
		list.onActivityResult(0, Activity.RESULT_OK, shadowOfResult(edit));
		clickText(list.getWindow().getDecorView(), "SunJiu");

		// after logging out, the frozen cashier can't log in
		list.finish();
		view(home, R.id.logout_ll).performClick();
		// Pending work runs so the logout confirm dialog is on screen before its yes button is
		// looked up.
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt_two_yes).performClick();
		// The frozen cashier tries the number the add screen gave it and its original password,
		// and must be refused.
		tryLogIn(next(home, LoginActivity.class), "13800000011", "sunb1234", id);
		waitForToast("收银员已停用");
	}

	@Test
	public void merchantWithoutCashiersSeesTheFirstOneAdded() throws Exception {
		HomeActivity home = logIn(startToLogin(), "13800000014", "acct1234", null);
		final CashierManagerActivity list = fromMine(home, R.string.myCashier, CashierManagerActivity.class);
		// This merchant starts with no cashiers, so the empty view shows. After the first add the
		// name must appear in the list.
		waitUntil("the no-cashier view", () -> view(list, R.id.noClerk_view).getVisibility() == View.VISIBLE);

		addCashier(list, "ZhouShi", "zhou1234");
		clickText(list.getWindow().getDecorView(), "ZhouShi");
	}

	/** Adds a cashier through the list's add button and returns the number the add screen gave it. */
	private static String addCashier(CashierManagerActivity list, String name, String password) throws Exception {
		view(list, R.id.head_ivRight).performClick();
		final AddCasherActivity add = next(list, AddCasherActivity.class);
		// The number is read only once the add screen has filled it in, so an empty string is
		// never returned.
		waitUntil("the new cashier number", () -> ((TextView) view(add, R.id.tvCasherSerialNum)).getText().length() > 0);
		String id = ((TextView) view(add, R.id.tvCasherSerialNum)).getText().toString();
		type(add, R.id.etClerkName, name);
		type(add, R.id.etPassword, password);
		view(add, R.id.btnAddCasher).performClick();
		waitUntil("the add screen to close", add::isFinishing);
		// The list refreshes from the result handed to it here. shadowOfResult fails the test
		// first if the add screen did not report success.
		list.onActivityResult(0, Activity.RESULT_OK, shadowOfResult(add));
		return id;
	}

	/**
	 * Fails the test unless the screen finished with RESULT_OK and a result intent, then returns
	 * that intent for onActivityResult.
	 */
	private static Intent shadowOfResult(Activity a) {
		Intent result = org.robolectric.Shadows.shadowOf(a).getResultIntent();
		assertNotNull(result);
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(a).getResultCode());
		return result;
	}

	@Test
	public void cashierChangesPasswordAndLogsInWithTheNewOne() throws Exception {
		// Logs in as cashier 001 of the merchant, with the cashier's own password.
		HomeActivity home = logIn(startToLogin(), "13800000011", "cash1234", "001");
		CashierModifyPwdActivity modify = fromMine(home, R.string.modifyPSW, CashierModifyPwdActivity.class);
		type(modify, R.id.cashier_old_pwd, "cash1234");
		type(modify, R.id.cashier_new_pwd, "cash5678");
		type(modify, R.id.cashier_new_pwd_confirm, "cash5678");
		view(modify, R.id.btnCashierConfirm).performClick();
		waitUntil("the screen to close", modify::isFinishing);

		// After the change, a fresh login screen must refuse the old password and accept the new
		// one.
		LoginActivity login = startToLogin();
		tryLogIn(login, "13800000011", "cash1234", "001");
		waitForToast("密码错误");
		logIn(login, "13800000011", "cash5678", "001");
	}

	// ------------------------------------------------------------ silent re-login, my QR code

	@Test
	public void expiredSessionIsReloggedSilentlyAndTheQrCodeRequestResent() throws Exception {
		HomeActivity home = logIn(startToLogin(), "13800000011", "acct1234", null);
		// Sessions are expired on the server after login, so opening the QR page must log in again
		// without the user.
		AccountHandlers.expireSessions(front);
		QRCodeActivity qr = fromMine(home, R.string.mposQRCodePageMyCode, QRCodeActivity.class);
		// A pay URL ending with this merchant's numbers shows the QR request was resent and
		// answered.
		assertTrue(qr.getIntent().getStringExtra("payUrl").endsWith("898310000000011/20000011"));
		// The session still belongs to the same user after the silent login.
		assertEquals("13800000011", SessionManager.getUserInfo().mobile);

		// a long press saves the code as a JPEG on the (mounted) storage
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		view(qr, R.id.qr_code_iv).performLongClick();
		idle();
		// The first button of the bottom dialog saves the image.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_list_btn1).performClick();
		waitForToast("MyQRCode_100000000011.jpg");
		// The toast ends with the saved path. It is cut from the first slash, and that file must
		// exist and not be empty.
		String saved = toastText().substring(toastText().indexOf('/')).trim();
		assertTrue(saved, new java.io.File(saved).length() > 0);
	}

	// ------------------------------------------------------------ login handed over by another app

	@Test
	public void anotherAppHandsOverItsTokenAndGetsTheResultBack() throws Exception {
		startToLogin(); // the app is running
		// A token the server never issued must be rejected with a toast.
		Intent bad = new Intent().putExtra("sourceAppToken", "NOT-A-TOKEN").putExtra("mobile", "13800000011");
		launch(LoginActivity.class, bad);
		waitForToast("令牌无效");

		// A real token for this number logs in without the form. The screen then finishes with
		// RESULT_OK, returning code and param unchanged.
		Intent handOver = new Intent().putExtra("sourceAppToken", AccountHandlers.tokenFor(front, "13800000011"))
				.putExtra("mobile", "13800000011").putExtra("code", "PAY01").putExtra("param", "order=7");
		final LoginActivity login = launch(LoginActivity.class, handOver);
		waitUntil("the result for the caller", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		Intent result = shadowOf(login).getResultIntent();
		assertEquals("PAY01", result.getStringExtra("code"));
		assertEquals("order=7", result.getStringExtra("param"));
		assertEquals("13800000011", SessionManager.getUserInfo().mobile);
	}

	// ------------------------------------------------------------ my information, about us / hotline

	@Test
	public void mineShowsTheMerchantsInformationAndTheHotline() throws Exception {
		HomeActivity home = logIn(startToLogin(), "13800000011", "acct1234", null);
		MyInformationActivity info = fromMine(home, R.string.myInfomation, MyInformationActivity.class);
		// The info screen must show the merchant's name and merchant number as the server holds
		// them.
		assertTrue(screenText(info).contains("Account Shop 11"));
		assertTrue(screenText(info).contains("898310000000011"));
		info.finish();

		// the privacy-policy row opens the privacy policy
		RegisterHelpActivity privacy = fromMine(home, R.string.privacy_policy, RegisterHelpActivity.class);
		assertEquals("隐私政策", ((TextView) view(privacy, R.id.head_title)).getText().toString());
		privacy.finish();

		AboutUsActivity about = fromMine(home, R.string.aboutUMS, AboutUsActivity.class);
		assertTrue(screenText(about).contains(about.getString(R.string.about_us_context3)));
		// The hotline row asks for confirmation first. The dial intent is only recorded, so no
		// call is placed.
		view(about, R.id.linear_buy).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		Intent dial = org.robolectric.Shadows.shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + about.getString(R.string.about_us_text_call_number), dial.getDataString());
		about.finish();

		// a merchant of an ordinary level asks for a higher limit by phone
		com.chinaums.mpos.activity.user.AccountManagementActivity quota = fromMine(home, R.string.myQuota,
				com.chinaums.mpos.activity.user.AccountManagementActivity.class);
		// For a merchant of an ordinary level the apply button leads to a screen that dials the
		// same hotline.
		view(quota, R.id.account_limits_apply).performClick();
		com.chinaums.mpos.activity.user.DialLimitsIncreaseActivity limits = next(quota,
				com.chinaums.mpos.activity.user.DialLimitsIncreaseActivity.class);
		view(limits, R.id.dial_agree_limits_increase).performClick();
		assertEquals("tel:" + about.getString(R.string.about_us_text_call_number),
				org.robolectric.Shadows.shadowOf(limits).getNextStartedActivity().getDataString());
	}

	// ------------------------------------------------------------ publish ad and marketing tool pages

	/** The intent the activity started for this screen (the screen itself belongs to the dynamic pages). */
	private static Intent started(final Activity from, final Class<?> screen) throws Exception {
		// Takes intents off the activity's started queue on every poll and keeps the last one
		// whose class matches. Other screens started meanwhile are skipped, and only the intent is
		// checked, so the screen is never created.
		final Intent[] found = new Intent[1];
		waitUntil(screen.getSimpleName() + " to start", () -> {
			Intent i;
			while ((i = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity()) != null) {
				// Only the component's class name is compared, so extras and flags do not affect
				// the match.
				if (screen.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void homeTilesOpenThePublishAdAndMarketingPagesWithTheServersTokenAndSign() throws Exception {
		HomeActivity home = logIn(startToLogin(), "13800000001", "test1234", null); // the merchant the dynamic pages know
		clickText(home.getWindow().getDecorView(), home.getString(R.string.ADPublish));
		String ad = started(home, com.chinaums.mpos.dynamic.load.activity.DynamicBizActivity.class).getStringExtra("to");
		// The ad address must start with the configured ad.pinyou address up to its query part. It
		// must also carry this user's id and end with a 32-digit uppercase hex token.
		assertTrue(ad, ad.startsWith(ConfigManager.getProperty("ad.pinyou").substring(0, ConfigManager.getProperty("ad.pinyou").indexOf('?'))));
		assertTrue(ad, ad.contains("umsUserId=100000000001") && ad.matches(".*token=[0-9A-F]{32}$"));

		clickText(home.getWindow().getDecorView(), home.getString(R.string.mposHomePageMarketTool));
		String coupons = started(home, com.chinaums.mpos.dynamic.load.activity.DynamicBizActivity.class).getStringExtra("to");
		// The coupon address must carry the merchant number and a real sign value. Neither the
		// placeholder nor an empty sign= may be left.
		assertTrue(coupons, coupons.contains("mchnt_no=898310000000001") && !coupons.contains("(sign)") && !coupons.endsWith("sign="));
	}

	// ------------------------------------------------------------ limit increase with a photo of the licence

	@Test
	public void merchantAsksForHigherLimitsWithAPhotoOfTheLicence() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		HomeActivity home = logIn(startToLogin(), "13800000014", "acct1234", null);
		com.chinaums.mpos.activity.user.AccountManagementActivity quota = fromMine(home, R.string.myQuota,
				com.chinaums.mpos.activity.user.AccountManagementActivity.class);
		// The current limits come from the server's data for this merchant.
		assertEquals("5000", ((TextView) view(quota, R.id.debit_card_single)).getText().toString());
		assertEquals("50000", ((TextView) view(quota, R.id.credit_card_monty)).getText().toString());
		assertTrue(view(quota, R.id.account_limits_apply).isEnabled());
		view(quota, R.id.account_limits_apply).performClick();
		final com.chinaums.mpos.activity.user.LimitsIncreaseActivity limits = next(quota,
				com.chinaums.mpos.activity.user.LimitsIncreaseActivity.class);
		// Submit stays disabled until a photo of the licence is attached.
		assertTrue(!view(limits, R.id.agree_limits_increase).isEnabled());

		view(limits, R.id.image_business_license).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult camera = org.robolectric.Shadows.shadowOf(limits)
				.getNextStartedActivityForResult();
		// The camera intent names its output file. The test writes a 640x480 JPEG there itself and
		// then reports RESULT_OK as the camera would.
		java.io.File out = new java.io.File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(100, 100, 300, 200);
		javax.imageio.ImageIO.write(img, "jpg", out);
		org.robolectric.Shadows.shadowOf(limits).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(view(limits, R.id.agree_limits_increase).isEnabled());

		// Counting uploads before and after proves that exactly one file was sent.
		int uploads = http.uploads().size();
		view(limits, R.id.agree_limits_increase).performClick();
		waitUntil("the application to be sent", limits::isFinishing);
		assertEquals(uploads + 1, http.uploads().size());
		assertEquals(limits.getString(R.string.merchant_limits_increase_submit), toastText().trim());
		// in audit now: back on the quota screen, no second application
		quota.setLayoutParameter();
		assertTrue(!view(quota, R.id.account_limits_apply).isEnabled());
	}

	// ------------------------------------------------------------ help page

	@Test
	public void creditCardRepaymentsHelpOpensTheConfiguredPage() throws Exception {
		HomeActivity home = logIn(startToLogin(), "13800000011", "acct1234", null);
		clickText(home.getWindow().getDecorView(), home.getString(R.string.creditcard_pay));
		com.chinaums.mpos.activity.qmf.CreditRefundActivity refund = next(home, com.chinaums.mpos.activity.qmf.CreditRefundActivity.class);
		view(refund, R.id.tv_descripton).performClick();
		com.chinaums.mpos.business.presenter.HelpActivity help = next(refund, com.chinaums.mpos.business.presenter.HelpActivity.class);
		// The help page shows its title in the action bar's custom view and loads the URL from the
		// creditrefund.help.url setting.
		assertEquals(help.getString(R.string.businessExplain),
				((TextView) help.getActionBar().getCustomView().findViewById(R.id.head_title)).getText().toString());
		assertEquals(ConfigManager.getProperty("creditrefund.help.url", ""),
				org.robolectric.Shadows.shadowOf((android.webkit.WebView) view(help, R.id.help_text)).getLastLoadedUrl());
	}

	// ------------------------------------------------------------ banner ads, recruitment and loan pages

	@Test
	public void homeBannerShowsTheServersAdsAndTheRecruitmentAndLoanEntriesOpenTheirPages() throws Exception {
		final HomeActivity home = logIn(startToLogin(), "13800000011", "acct1234", null);
		// the banner's built-in picture, shown when there are no ads
		assertNotNull(com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("drawable://2130837756"));
		// The ads have arrived once the saved nav list mentions nav1. idle then lets the banner
		// rebuild from them.
		waitUntil("the ads", () -> home.getSharedPreferences("MPOS_AD_SP", 0).getString("adNavList", "").contains("nav1"));
		idle();
		ViewGroup banner = view(home, R.id.viewflow);
		// Tapping the first banner item must open the page of the first nav entry.
		banner.getChildAt(0).performClick();
		String ad = started(home, com.chinaums.mpos.activity.services.AdVideoServiceActivity.class).getStringExtra("to");
		assertTrue(ad, ad.startsWith("http://127.0.0.1:18680/web/ad/nav1.html"));
		// the splash ad it fetched shows at the next start, and a tap opens its page
		waitUntil("the splash ad", () -> !DataManager.getStartBgFileName().isEmpty()
				&& new java.io.File(com.chinaums.mpos.util.FileUtil.getTmpDir(), DataManager.getStartBgFileName()).isFile());
		// A second start screen is launched only after the splash image is on disk, so it has a
		// picture to show and tap.
		StartActivity start = launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		view(start, R.id.start_reset_bg).performClick();
		String splash = started(start, com.chinaums.mpos.activity.services.AdVideoServiceActivity.class).getStringExtra("to");
		assertTrue(splash, splash.endsWith("/web/ad/welcome1.html"));

		// Recommend in the side menu leads to the recruitment entries, and each one must open its
		// configured page.
		view(home, R.id.title_bar_left_menu).performClick();
		clickText(home.getWindow().getDecorView(), home.getString(R.string.recommend));
		waitUntil("the menu to close", () -> !home.resideMenu.isOpened());
		clickText(home.getWindow().getDecorView(), home.getString(R.string.employPublish));
		assertEquals(ConfigManager.getProperty("free.zhaopin"),
				started(home, com.chinaums.mpos.dynamic.load.activity.DynamicBizActivity.class).getStringExtra("to"));
		clickText(home.getWindow().getDecorView(), home.getString(R.string.myEmploy));
		assertEquals(ConfigManager.getProperty("my.zhaopin"),
				started(home, com.chinaums.mpos.dynamic.load.activity.DynamicBizActivity.class).getStringExtra("to"));

		// The loan and financial pages must start with their configured base address. The loan
		// page must also carry the user's details and a non-empty token.
		view(home, R.id.title_bar_left_menu).performClick();
		clickText(home.getWindow().getDecorView(), home.getString(R.string.loanAndFinancial));
		waitUntil("the menu to close", () -> !home.resideMenu.isOpened());
		// The loan entries are searched on the same home activity once the menu has closed.
		HomeActivity loans = home;
		clickText(loans.getWindow().getDecorView(), loans.getString(R.string.loan));
		String loan = started(loans, com.chinaums.mpos.dynamic.load.activity.DynamicBizActivity.class).getStringExtra("to");
		assertTrue(loan, loan.startsWith(ConfigManager.getProperty("wanna.loan").substring(0, ConfigManager.getProperty("wanna.loan").indexOf('?')))
				&& loan.contains("mobile=13800000011&userSysId=100000000011&appsysid=mpos&merchantId=898310000000011&exitMsg=1&token=")
				&& !loan.endsWith("token="));
		clickText(loans.getWindow().getDecorView(), loans.getString(R.string.financial));
		String financial = started(loans, com.chinaums.mpos.dynamic.load.activity.DynamicBizActivity.class).getStringExtra("to");
		assertTrue(financial, financial.startsWith(ConfigManager.getProperty("wanna.financial").substring(0, ConfigManager.getProperty("wanna.financial").indexOf('?'))));
	}

	// ------------------------------------------------------------ new avatar from the camera

	@Test
	public void merchantTakesANewAvatarThatIsUploadedAndSet() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		final HomeActivity home = logIn(startToLogin(), "13800000011", "acct1234", null);
		view(home, R.id.title_bar_left_menu).performClick();
		clickText(home.getWindow().getDecorView(), home.getString(R.string.mine));
		// The photo view exists only once the Mine page is showing.
		waitUntil("the Mine page", () -> home.findViewById(R.id.cover_user_photo_default) != null);
		view(home, R.id.cover_user_photo_default).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_camera).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult camera = org.robolectric.Shadows.shadowOf(home)
				.getNextStartedActivityForResult();
		// As with the licence photo, the test writes the camera's output file itself and reports
		// success.
		java.io.File out = new java.io.File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(100, 100, 300, 200);
		javax.imageio.ImageIO.write(img, "jpg", out);
		org.robolectric.Shadows.shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// The photo leads to the crop screen. Saving there must upload exactly one file and close
		// the screen.
		final com.chinaums.mpos.activity.user.HeadPortraitActivity crop = next(home, com.chinaums.mpos.activity.user.HeadPortraitActivity.class);
		int uploads = http.uploads().size();
		view(crop, R.id.head_portrait_save).performClick();
		waitUntil("the avatar to be set", crop::isFinishing);
		assertEquals(uploads + 1, http.uploads().size());
	}

	// ------------------------------------------------------------ feedback with a photo

	@Test
	public void feedbackWithAPhotoIsUploadedAndSent() throws Exception {
		final HomeActivity home = logIn(startToLogin(), "13800000011", "acct1234", null);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// the screen resizes its photo slots before every frame: frames run only as the clock moves
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		try {
			final com.chinaums.mpos.activity.user.MyAdviceActivity advice = fromMine(home, R.string.my_advice_title,
					com.chinaums.mpos.activity.user.MyAdviceActivity.class);
			type(advice, R.id.et_advice_content, "打印机纸张不够");
			view(advice, R.id.iv_image1).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.photo_camera).performClick();
			org.robolectric.shadows.ShadowActivity.IntentForResult camera = org.robolectric.Shadows.shadowOf(advice)
					.getNextStartedActivityForResult();
			java.io.File out = new java.io.File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
			// A small 64x48 JPEG is enough as the camera result here.
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
			img.getGraphics().fillRect(8, 8, 32, 24);
			javax.imageio.ImageIO.write(img, "jpg", out);
			org.robolectric.Shadows.shadowOf(advice).receiveResult(camera.intent, Activity.RESULT_OK, null);
			// A tag on the photo slot shows the picture was attached to the feedback.
			assertNotNull(view(advice, R.id.iv_image1).getTag());

			int uploads = http.uploads().size();
			view(advice, R.id.btn_advice_submit).performClick();
			waitUntil("the feedback to be sent", advice::isFinishing);
			assertEquals(advice.getString(R.string.my_advice_success), toastText().trim());
			assertEquals(uploads + 1, http.uploads().size());
		} finally {
			// Frames resume in finally, so later tests do not start with a paused clock.
			org.robolectric.shadows.ShadowChoreographer.setPaused(false);
		}
	}

	// ------------------------------------------------------------ update

	/** What System.exit would have done. */
	private static class AppExit extends SecurityException {
		/**
		 * The status passed to System.exit. Being a SecurityException, the exception unwinds out
		 * of the exit call up to exitStatus.
		 */
		final int status;

		AppExit(int status) {
			this.status = status;
		}
	}

	/**
	 * Runs the action and then waits on a condition that is never true, so only an exit ends the
	 * wait. The AppExit from the security manager carries back the status. If the wait returns
	 * without an exit, the test fails.
	 */
	private static int exitStatus(Runnable action) throws Exception {
		try {
			action.run();
			waitUntil("the app to exit", () -> false);
		} catch (AppExit e) {
			return e.status;
		}
		throw new AssertionError("no exit");
	}

	@Test
	public void updateIsDownloadedAndInstalledAndCancellingAForcedOneExits() throws Exception {
		// The security manager is process-wide, so the old one is saved here and put back in
		// finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every permission is allowed, so only exits are intercepted.
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				// Replaces the exit with an exception carrying its status.
				throw new AppExit(status);
			}
		});
		try {
			// A non-forced offer, whose dialog must show the version and a cancel button.
			AccountHandlers.offerVersion(front, "9.9.9", false, "http://127.0.0.1:18680/download/mpos.apk");
			final StartActivity start = launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
			waitUntil("the update offer", () -> dialogText().contains("9.9.9"));
			assertTrue(dialogText().contains(start.getString(R.string.cancel)));
			clickInDialog(start.getString(R.string.upGrade));
			// The empty action just waits: after upgrade is chosen, the app must exit with status
			// 0.
			assertEquals(0, exitStatus(() -> { }));
			Intent install = org.robolectric.Shadows.shadowOf(start).getNextStartedActivity();
			// Other started intents are skipped until the install view intent. The package file it
			// points at must not be empty.
			while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
				install = org.robolectric.Shadows.shadowOf(start).getNextStartedActivity();
			}
			assertNotNull(install);
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new java.io.File(install.getData().getPath()).length() > 0);

			// a forced update has no cancel; stopping its download leaves the app
			AccountHandlers.offerVersion(front, "9.9.9", true, "http://127.0.0.1:18680/download/mpos.apk");
			final StartActivity forced = launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
			waitUntil("the forced update", () -> dialogText().contains("9.9.9"));
			assertTrue(!dialogText().contains(forced.getString(R.string.cancel)));
			clickInDialog(forced.getString(R.string.upGrade));
			// Stopping a forced download must also end the app with status 0.
			assertEquals(0, exitStatus(() -> ShadowDialog.getLatestDialog().findViewById(R.id.stopUpGrade).performClick()));
		} finally {
			System.setSecurityManager(before);
			// The offer is reset so later tests see no update.
			AccountHandlers.offerVersion(front, "0.0.0", false, "");
		}
	}
}
