/*
 * Robolectric tests that drive merchant onboarding through the app's own screens. They log in from
 * the start screen, tap the card-payment home tile and read the dialog it shows. They then fill
 * the open-account form through picker screens, popup lists and a camera faked on disk, read a
 * card on a simulated reader, and go on through the licence and agreement screens. Each helper
 * that answers a screen started for a result must run right after the click that starts that
 * screen, because it builds the screen from that pending intent and hands the screen's result back
 * to the form through callOnActivityResult.
 */
package com.chinaums.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinaums.mpos.activity.acquire.AuditBankInquiryActivity;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.activity.acquire.BusinessLicenseActivity;
import com.chinaums.mpos.activity.acquire.MerchantAgreeActivity;
import com.chinaums.mpos.activity.acquire.MerchantOpenActivity;
import com.chinaums.mpos.activity.acquire.SelectLocationActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.management.StartActivity;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.SessionManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Opening a merchant account, and the merchant-state gates on the home tiles. */
public class OnboardingTest extends AppTestBase {

	/**
	 * Runs before each test, so that code reading the external storage state sees a mounted card
	 * while the photos are written and uploaded.
	 */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Each test logs in with the number whose account is in the merchant state it needs, always
	 * with the password test1234. The HomeActivity returned is the one that the login screen
	 * itself started.
	 */
	private HomeActivity logIn(String user) throws Exception {
		LoginActivity login = next(launch(StartActivity.class, new Intent(Intent.ACTION_MAIN)), LoginActivity.class);
		((EditText) view(login, R.id.etOldPassword)).setText(user);
		((EditText) view(login, R.id.login_password)).setText("test1234");
		view(login, R.id.login_ok).performClick();
		return next(login, HomeActivity.class);
	}

	/** Taps the card-payment tile and returns the dialog it shows. */
	private String tapTile(HomeActivity home) throws Exception {
		// Without this reset, dialogText would still hold the previous tile's dialog, and the wait
		// below would pass at once on stale text.
		ShadowDialog.reset();
		view(home, R.id.ll_home_bankcard).performClick();
		waitUntil("a dialog", () -> dialogText().length() > 0);
		return dialogText();
	}

	/**
	 * Flattens a row into text: a TextView gives its text, and a group gives each child's text
	 * followed by '|'. A row holding TextViews "A" and "B" gives "A|B|", and one nested group more
	 * gives "A|B||". Any other view gives "".
	 */
	private static String rowText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(rowText(((ViewGroup) v).getChildAt(i))).append('|');
			}
		}
		return sb.toString();
	}

	/** Taps the row whose text holds the given text. */
	private static void tapRow(ListView lv, String text) throws Exception {
		// Lists may be filled after a server reply, so the test waits for at least one row before
		// it scans.
		waitUntil("a row " + text, () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// With a null convertView the adapter builds a fresh row, and that row is the view
			// passed to the click.
			View row = lv.getAdapter().getView(i, null, lv);
			// A substring match is used, so the first row in adapter order that contains the text
			// is the one tapped.
			if (rowText(row).contains(text)) {
				lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The screen the activity started for a result, and its request code. */
	private static ShadowActivity.IntentForResult startedForResult(Activity from) throws Exception {
		// A one-element array lets the lambda hand its result out.
		final ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
		waitUntil("a screen started for a result", () -> {
			// plain startActivity calls are listed here too, with request code -1
			do {
				r[0] = shadowOf(from).getNextStartedActivityForResult();
			} while (r[0] != null && r[0].requestCode < 0);
			return r[0] != null;
		});
		return r[0];
	}

	/** Runs a picker screen the form opened for a result, taps its row, and hands the answer back. */
	private static <T extends Activity> T pick(Activity form, Class<T> cls, String row) throws Exception {
		ShadowActivity.IntentForResult r = startedForResult(form);
		T picker = Robolectric.buildActivity(cls, r.intent).setup().get();
		tapRow((ListView) picker.findViewById(cls == SelectLocationActivity.class ? R.id.location_listView : R.id.audit_bank_listView), row);
		// Tapping a row must finish the picker, or it has set no result to hand back.
		assertTrue(picker.isFinishing());
		// The form's own request code is passed back, so its onActivityResult takes the same
		// branch it would take on a device.
		shadowOf(form).callOnActivityResult(r.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return picker;
	}

	/** Acts as the camera: writes a photo made here where the app asked for it. */
	private static void takePhoto(Activity a, View button) throws Exception {
		// The app must start ACTION_IMAGE_CAPTURE for a result with EXTRA_OUTPUT set, and the
		// photo goes to that URI's path. The upload check later needs each file to be non-empty,
		// which this 160x100 JPEG is.
		button.performClick();
		ShadowActivity.IntentForResult r = startedForResult(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(10, 10, 140, 80);
		g.dispose();
		ImageIO.write(img, "jpg", new File(out.getPath()));
		// The result carries no data intent, so the app has to read the photo from the output
		// location it chose itself.
		shadowOf(a).callOnActivityResult(r.requestCode, Activity.RESULT_OK, null);
		// the camera intent names no screen: drop it from the started list that next() reads
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	/**
	 * Opens a choice field's popup, waits until the latest PopupWindow is showing, and taps the
	 * matching row in its listView.
	 */
	private static void choose(View field, String item) throws Exception {
		field.performClick();
		waitUntil("the choices", () -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		// The popup is read again after the wait, because the one inside the lambda is not visible
		// here.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tapRow((ListView) p.getContentView().findViewById(R.id.listView), item);
	}

	/**
	 * Cast to TextView, so EditText fields and plain text fields are both filled.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) view(a, id)).setText(text);
	}

	/** Reads the account number off an IC card on the simulated reader (the number is then looked up on the server). */
	private static void swipeCard(MerchantOpenActivity open, String pan) throws Exception {
		// Reader settings are stored before the swipe button is tapped.
		DataManager.saveDriverInfo(1, "SIM", "00:11:22:33:44:55", "true", ConfigManager.getAppVersion());
		// The stub reader reads these properties. They are cleared in the finally block so that no
		// later test sees a card in the reader.
		System.setProperty("stub.card.pan", pan);
		System.setProperty("stub.card.type", "ic");
		// the reader takes cards only where the phone has a location fix
		System.setProperty("stub.location", "31.230416,121.473701");
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		try {
			view(open, R.id.btn_swipe).performClick();
			ShadowActivity.IntentForResult r = startedForResult(open);
			BoxSwipeActivity box = Robolectric.buildActivity(BoxSwipeActivity.class, r.intent).setup().get();
			// BoxSwipeActivity finishes once the card is read, and its result carries the account
			// number back to the form.
			waitUntil("the card to be read", () -> box.isFinishing());
			shadowOf(open).callOnActivityResult(r.requestCode, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
			waitUntil("the account number", () -> ((TextView) view(open, R.id.et_bank_account)).length() > 0);
		} finally {
			System.clearProperty("stub.card.pan");
			System.clearProperty("stub.card.type");
			System.clearProperty("stub.location");
		}
	}

	/** Fills the form as the merchant does, all but the bank account number. */
	private static void fillForm(MerchantOpenActivity open, String name, String idNo, String phone) throws Exception {
		// The steps follow the form's order. A province comes before its city and a bank before
		// its branch; the second test shows that the form refuses them the other way round.
		type(open, R.id.et_certification_identification_name, name);
		type(open, R.id.et_certificate_identification_no, idNo);
		choose(view(open, R.id.relative_main_business), "超市便利店");
		choose(view(open, R.id.relative_payment_method), "固定场所收款");
		type(open, R.id.et_shop_name, name + "的小店");
		view(open, R.id.province_envent).performClick();
		pick(open, SelectLocationActivity.class, "上海市");
		view(open, R.id.city_envent).performClick();
		pick(open, SelectLocationActivity.class, "上海市");
		type(open, R.id.et_shop_addr_road, "南京西路1号");
		type(open, R.id.et_shopkeeper_phoneno, phone);
		type(open, R.id.et_account_name, name);
		view(open, R.id.et_deposit_bank).performClick();
		pick(open, AuditBankInquiryActivity.class, "中国工商银行");
		// Branch search is done here rather than through pick, because a search term has to be
		// typed and sent before the list holds "静安支行".
		view(open, R.id.btn_subbranch_info_search).performClick();
		ShadowActivity.IntentForResult r = startedForResult(open);
		AuditBankInquiryActivity branches = Robolectric.buildActivity(AuditBankInquiryActivity.class, r.intent).setup().get();
		type(branches, R.id.search_audit_bank, "静安");
		view(branches, R.id.search_btn).performClick();
		tapRow((ListView) branches.findViewById(R.id.audit_bank_listView), "静安支行");
		shadowOf(open).callOnActivityResult(r.requestCode, shadowOf(branches).getResultCode(), shadowOf(branches).getResultIntent());
		takePhoto(open, view(open, R.id.iv_takephoto_front));
		takePhoto(open, view(open, R.id.iv_takephoto_back));
		takePhoto(open, view(open, R.id.iv_takephoto_positive));
	}

	/** A merchant whose application was refused re-applies from the home tile; afterwards it is in audit. */
	@Test
	public void merchantFillsTheFormUploadsAndIsThenPending() throws Exception {
		// This account's application was refused, so the tile offers to reapply, and the no button
		// of that dialog opens the form.
		HomeActivity home = logIn("13800000003");
		assertTrue(tapTile(home).contains(home.getString(R.string.merchant_open_notby)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt_two_no).performClick();
		MerchantOpenActivity open = next(home, MerchantOpenActivity.class);

		fillForm(open, "赵六", "310101198503120014", "13800000003");
		swipeCard(open, "6222021001000000014");
		// The 19 digits come back in groups of four: 6222 0210 0100 0000 and then 014.
		assertEquals("6222 0210 0100 0000 014", ((TextView) view(open, R.id.et_bank_account)).getText().toString());
		// The branch field joins the bank, the city and the branch picked in fillForm.
		assertEquals("中国工商银行上海市静安支行", ((TextView) view(open, R.id.et_subbranch_info)).getText().toString());
		view(open, R.id.btn_merchant_open_next).performClick();

		BusinessLicenseActivity licence = next(open, BusinessLicenseActivity.class);
		takePhoto(licence, view(licence, R.id.liner_click_carmea));
		view(licence, R.id.agree_limits_increase).performClick();

		MerchantAgreeActivity agree = next(licence, MerchantAgreeActivity.class);
		// The agree button stays disabled until the agreement item has been tapped.
		assertTrue(!view(agree, R.id.btn_agree_open).isEnabled());
		view(agree, R.id.merchant_agreement).performClick();
		// Only uploads made after this count belong to this submission.
		int uploadsBefore = http.uploads().size();
		view(agree, R.id.btn_agree_open).performClick();
		waitUntil("the open screens to close", () -> agree.isFinishing() && open.isFinishing() && licence.isFinishing());

		List<String> sent = new ArrayList<>();
		for (File f : http.uploads().subList(uploadsBefore, http.uploads().size())) {
			assertTrue(f.length() > 0);
			sent.add(f.getName());
		}
		// The three ID photos are sent in the reverse of the order they were taken, and the
		// licence photo comes last.
		assertEquals("[photo_positive.jpg, photo_back.jpg, photo_front.jpg, photo_business_license.jpg]", sent.toString());
		// After the submission the session's merchant is in audit state "1" and carries the shop
		// name typed into the form, and the tile then shows the audit notice.
		assertEquals("1", SessionManager.getMerchantInfo().merAuditStatus);
		assertEquals("赵六的小店", SessionManager.getMerchantInfo().merchantName);
		assertTrue(tapTile(home).contains(home.getString(R.string.home_merinfo_audit_text)));
	}

	/** The form refuses a bad ID number and an account in another name itself; the server's three-factor check refuses someone else's account. */
	@Test
	public void badIdNumberAndFailedThreeFactorCheckAreRefused() throws Exception {
		HomeActivity home = logIn("13800000005");
		tapTile(home);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt_two_no).performClick();
		MerchantOpenActivity open = next(home, MerchantOpenActivity.class);

		// a city before its province, a branch before its bank
		view(open, R.id.city_envent).performClick();
		// The form refuses a city before any province, and a branch search before any bank, each
		// with a toast.
		assertTrue(toastText().contains(open.getString(R.string.province_prompt)));
		view(open, R.id.btn_subbranch_info_search).performClick();
		assertTrue(toastText().contains(open.getString(R.string.bank_prompt)));

		// the last digit is not the check digit of the first 17
		fillForm(open, "孙七", "310101199001010021", "13800000005");
		type(open, R.id.et_bank_account, "6222021001000000014");
		view(open, R.id.btn_merchant_open_next).performClick();
		waitUntil("the ID refusal", () -> toastText().contains(open.getString(R.string.merchant_open_cardno_text)));

		// the account must be in the name on the ID card
		type(open, R.id.et_certificate_identification_no, "310101199001010020");
		// The account name differs from the name on the ID card, so the form refuses it.
		type(open, R.id.et_account_name, "孙八");
		view(open, R.id.btn_merchant_open_next).performClick();
		waitUntil("the name refusal", () -> toastText().contains(open.getString(R.string.check_accountname_is_cardname)));
		// With both names the same, the form sends the data, and the refusal that follows is the
		// server's.
		type(open, R.id.et_account_name, "孙七");

		// a valid ID number, but the account is another person's
		view(open, R.id.btn_merchant_open_next).performClick();
		waitUntil("the three-factor refusal", () -> toastText().contains("三要素校验失败"));
		// Every screen started so far is drained, and none may be the licence screen. Intents
		// without a component are skipped.
		for (Intent i; (i = shadowOf(open).getNextStartedActivity()) != null;) {
			assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(BusinessLicenseActivity.class.getName()));
		}
	}

	/** Not opened: a notice; frozen: the freeze dialog with the hotline. */
	@Test
	public void homeTilesGateByMerchantState() throws Exception {
		HomeActivity home = logIn("13800000002");
		assertTrue(tapTile(home).contains(home.getString(R.string.you_have_not_opened_the_collection_business_yet)));
		// Dismissing this dialog lets the logout confirmation be read as the latest dialog.
		ShadowDialog.getLatestDialog().dismiss();

		view(home, R.id.logout_ll).performClick();
		idle();
		// The confirmation's yes button completes the logout, which leads back to LoginActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt_two_yes).performClick();
		next(home, LoginActivity.class);

		home = logIn("13800000004");
		String frozen = tapTile(home);
		// Passing the dialog text as the message shows it in the failure report if the freeze text
		// is missing.
		assertTrue(frozen, frozen.contains(home.getString(R.string.home_merinfo_freeze_text)));
		assertTrue(frozen.contains(home.getString(R.string.account_dial_phone1)));
	}
}
