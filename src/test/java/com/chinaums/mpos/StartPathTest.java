/*
 * Takes the app from launch through login to the home screen and out again, and offers the
 * startToLogin and logIn steps that SendsTest reuses. startToLogin launches StartActivity from a
 * MAIN intent and follows it to LoginActivity; logIn fills the login form and follows it to
 * HomeActivity, so the two are called in that order.
 */
package com.chinaums.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.management.StartActivity;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.view.ResideMenuItem;

import org.junit.Test;

/** From the launcher to the home screen and back. */
public class StartPathTest extends AppTestBase {

	static LoginActivity startToLogin() throws Exception {
		StartActivity start = launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		return next(start, LoginActivity.class);
	}

	static HomeActivity logIn(LoginActivity login, String user, String password, String casherId) throws Exception {
		// A null casherId logs in as the merchant; otherwise the cashier field is first revealed
		// with llCasher, which must come before typing the id.
		if (casherId != null) {
			view(login, R.id.llCasher).performClick();
			((EditText) view(login, R.id.etCasherId)).setText(casherId);
		}
		((EditText) view(login, R.id.etOldPassword)).setText(user);
		((EditText) view(login, R.id.login_password)).setText(password);
		// The login answer arrives asynchronously, so next() waits for HomeActivity to start.
		view(login, R.id.login_ok).performClick();
		return next(login, HomeActivity.class);
	}

	@Test
	public void merchantStartsLogsInAndLogsOut() throws Exception {
		LoginActivity login = startToLogin();
		HomeActivity home = logIn(login, "13800000001", "test1234", null);
		assertEquals("13800000001", SessionManager.getUserInfo().mobile);
		// the merchant's logo, under the name that Home and Mine read
		waitUntil("the logo", () -> com.chinaums.mpos.util.FileUtil.getFaceImage(SessionManager.getMerchantInfo().merchantId) != null);

		view(home, R.id.logout_ll).performClick();
		idle();
		// the confirmation dialog's confirm button logs off
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The logout confirmation's yes button ends the session and returns to login.
		d.findViewById(R.id.btn_prompt_two_yes).performClick();
		next(home, LoginActivity.class);
		// Logging out leaves the stored serial as an empty string.
		assertEquals("", DataManager.getSerial());
	}

	@Test
	public void cashierLogsIn() throws Exception {
		HomeActivity home = logIn(startToLogin(), "13800000001", "cash1234", "001");
		assertTrue(SessionManager.getCasher() != null);
		assertTrue(screenText(home).length() > 0);
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		LoginActivity login = startToLogin();
		((EditText) view(login, R.id.etOldPassword)).setText("13800000001");
		((EditText) view(login, R.id.login_password)).setText("wrong999");
		view(login, R.id.login_ok).performClick();
		waitUntil("the error", () -> toastText().contains("密码错误"));
	}

	@Test
	public void homeMenuShowsEachPageAndBackTwiceLeaves() throws Exception {
		HomeActivity home = logIn(startToLogin(), "13800000001", "test1234", null);
		java.util.Set<String> shown = new java.util.HashSet<>();
		// Each menu item is tapped in turn, recording which fragment fills main_fragment after it.
		for (ResideMenuItem item : views(home.getWindow().getDecorView(), ResideMenuItem.class,
				new java.util.ArrayList<ResideMenuItem>())) {
			item.performClick();
			idle();
			shown.add(home.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getClass().getSimpleName());
		}
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("HomeFragment2", "MineFragment",
				"TransactionFragment", "DeviceManagerFragment", "ServersFragment", "RecommendFragment")));

		// from another page, back returns to the home page
		home.onBackPressed();
		// Back from another page starts HomeActivity again, showing HomeFragment2.
		HomeActivity again = next(home, HomeActivity.class);
		assertEquals("HomeFragment2",
				again.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getClass().getSimpleName());
		// on the home page the first back only warns, the second goes to the launcher
		again.onBackPressed();
		assertTrue(toastText().length() > 0);
		// The first back on the home page starts nothing.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		again.onBackPressed();
		assertTrue(shadowOf(again).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
