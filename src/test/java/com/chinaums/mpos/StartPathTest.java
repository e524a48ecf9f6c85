package com.chinaums.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.management.StartActivity;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.SessionManager;

import org.junit.Test;

/** A1, A3, A4, A13, A14: from the launcher to the home screen and back. */
public class StartPathTest extends AppTestBase {

	private LoginActivity startToLogin() throws Exception {
		StartActivity start = launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		return next(start, LoginActivity.class);
	}

	private HomeActivity logIn(LoginActivity login, String user, String password, String casherId) throws Exception {
		if (casherId != null) {
			view(login, R.id.llCasher).performClick();
			((EditText) view(login, R.id.etCasherId)).setText(casherId);
		}
		((EditText) view(login, R.id.etOldPassword)).setText(user);
		((EditText) view(login, R.id.login_password)).setText(password);
		view(login, R.id.login_ok).performClick();
		return next(login, HomeActivity.class);
	}

	@Test
	public void merchantStartsLogsInAndLogsOut() throws Exception {
		LoginActivity login = startToLogin();
		HomeActivity home = logIn(login, "13800000001", "test1234", null);
		assertEquals("13800000001", SessionManager.getUserInfo().mobile);

		view(home, R.id.logout_ll).performClick();
		idle();
		// the confirmation dialog's confirm button logs off
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_prompt_two_yes).performClick();
		next(home, LoginActivity.class);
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
}
