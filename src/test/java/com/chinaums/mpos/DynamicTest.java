package com.chinaums.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import com.chinaums.dynamic.cons.DynamicBizShowState;
import com.chinaums.dynamic.download.model.IconPack;
import com.chinaums.dynamic.download.process.ResourceManager;
import com.chinaums.dynamic.manager.DynamicFileManager;
import com.chinaums.mpos.activity.acquire.BoxSwipeActivity;
import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.management.StartActivity;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.DataManager;
import com.chinaums.mpos.app.DeviceManager;
import com.chinaums.mpos.app.DynamicBizManager;
import com.chinaums.mpos.dynamic.load.activity.DynamicBizActivity;
import com.chinaums.mpos.dynamic.load.activity.DynamicLauncherActivity;
import com.chinaums.mpos.dynamic.load.activity.DynamicSpecialLauncherActivity;
import com.chinaums.mpos.util.DeviceUtil;
import com.chinaums.umsswipe.drivers.TestCard;

import standin.http.DynamicHttp;

/** The dynamic business packs, from the start of the app to a page and its calls to the client. */
public class DynamicTest extends AppTestBase {
	/** The request id of the latest call of each type: its answer is the one the page waits for. */
	private static final java.util.Map<Integer, String> latestCall = new java.util.HashMap<>();
	private static int calls;

	@After
	public void untamper() {
		DynamicHttp.tamper(null);
		System.clearProperty("stub.location");
		System.clearProperty("stub.card.type");
	}

	private static Object framedApp;

	/**
	 * The framework is set up once per process (MyManager keeps it, with the files folder and the packs of the test
	 * that came first); each test's application is a new process, so the framework is set up again for it.
	 */
	private static void startFramework() {
		if (framedApp != RuntimeEnvironment.getApplication()) {
			framedApp = RuntimeEnvironment.getApplication();
			DynamicBizManager.getInstance().destroy();
			DynamicBizManager.getInstance().init(RuntimeEnvironment.getApplication());
		}
	}

	private static List<String> shownCodes() throws Exception {
		List<String> codes = new ArrayList<String>();
		List<IconPack> packs = ResourceManager.getInstance().getShowIconPacks();
		if (packs != null) {
			for (IconPack p : packs) {
				codes.add(p.getBizCode());
			}
		}
		return codes;
	}

	private HomeActivity logIn() throws Exception {
		StartActivity start = launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		startFramework();
		LoginActivity login = next(start, LoginActivity.class);
		((EditText) view(login, R.id.etOldPassword)).setText("13800000001");
		((EditText) view(login, R.id.login_password)).setText("test1234");
		view(login, R.id.login_ok).performClick();
		return next(login, HomeActivity.class);
	}

	private static DynamicLauncherActivity openGrid(HomeActivity home) throws Exception {
		tap(home.getWindow().getDecorView(), home.getString(R.string.home_mechant_exc));
		return next(home, DynamicLauncherActivity.class);
	}

	/** Side menu -> Services -> the row with this title. */
	private static <T extends Activity> T fromServices(final HomeActivity home, int title, Class<T> screen) throws Exception {
		view(home, R.id.title_bar_left_menu).performClick();
		tap(home.getWindow().getDecorView(), home.getString(R.string.servers));
		waitUntil("the menu to close", () -> !home.resideMenu.isOpened());
		idle();
		tap(home.getWindow().getDecorView(), home.getString(title));
		return next(home, screen);
	}

	/** Taps the grid's item of the pack as a person would. */
	private static void tapPack(DynamicLauncherActivity grid, String code) throws Exception {
		waitUntil("the grid", () -> ((GridView) grid.findViewById(R.id.gridview_resourcekit)).getAdapter() != null);
		GridView g = view(grid, R.id.gridview_resourcekit);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			if (code.equals(((IconPack) g.getAdapter().getItem(i)).getBizCode())) {
				g.performItemClick(g.getAdapter().getView(i, null, g), i, 0);
				return;
			}
		}
		throw new AssertionError(code + " not in the grid");
	}

	private static WebView find(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/** The page of a pack opened from the grid after the update. */
	private DynamicBizActivity openPack(String code) throws Exception {
		DynamicLauncherActivity grid = openGrid(logIn());
		tapPack(grid, code);
		return next(grid, DynamicBizActivity.class);
	}

	/** Makes the call a page's UmsApi.call makes, and returns the answer given to the page's callback. */
	private static JSONObject call(DynamicBizActivity page, int type, JSONObject data) throws Exception {
		return call(page, type, data, true);
	}

	/** With answered false only makes the call (its answer comes later, see {@link #answer}). */
	private static JSONObject call(DynamicBizActivity page, int type, JSONObject data, boolean answered) throws Exception {
		WebView w = find(page.getWindow().getDecorView());
		JSONObject req = new JSONObject();
		latestCall.put(type, "r" + type + "." + (++calls));
		req.put("requestId", latestCall.get(type));
		req.put("info", new JSONObject().put("type", type));
		req.put("data", data);
		String before = shadowOf(w).getLastLoadedUrl();
		String url = (w instanceof com.chinaums.dynamic.load.view.LocalBizView ? "biz.local.plugin:param=" : "biz.remote.plugin:param=")
				+ Base64.encodeToString(req.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
		return answered ? answer(page, type, before) : null;
	}

	/** Waits for the page's callback after the one it had before, and returns the answer to the call of this type. */
	private static JSONObject answer(DynamicBizActivity page, int type, final String before) throws Exception {
		final WebView w = find(page.getWindow().getDecorView());
		waitUntil("the page's callback", () -> {
			String js = shadowOf(w).getLastLoadedUrl();
			return js != null && js != before && js.startsWith("javascript:UmsApi.onCallback(");
		});
		String js = shadowOf(w).getLastLoadedUrl();
		String[] args = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')).split(",");
		assertEquals(latestCall.get(type), new String(Base64.decode(args[0].replace("'", ""), Base64.DEFAULT), "UTF-8"));
		return new JSONObject(new String(Base64.decode(args[1].replace("'", ""), Base64.DEFAULT), "UTF-8"));
	}

	/** At the first start the packs are restored from the preload assets. */
	@Test
	public void packsAreRestoredFromPreload() throws Exception {
		launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		startFramework();
		waitUntil("the preloaded pack", () -> ResourceManager.getInstance().getBizPackByCode("MEMBERS") != null
				&& ResourceManager.getInstance().getBizPackByCode("MEMBERS").getShowState() == DynamicBizShowState.NORMAL);
		assertEquals("[MEMBERS, LOANWEB]", shownCodes().toString());
		assertTrue(new File(DynamicFileManager.getDataFilePathPrefix() + "/biz/process/res/MEMBERS/index.op").isFile());
	}

	/** The grid updates the list from the host, then opening a pack downloads, checks and unzips its new version. */
	@Test
	public void gridUpdatesTheListAndOpensTheNewPack() throws Exception {
		DynamicBizActivity page = openPack("MEMBERS");
		assertFalse(toastText(), toastText().contains(page.getString(R.string.biz_error)));
		assertEquals("[MEMBERS, SALES, BIZ-NATIONAL-RENBAO, LOANWEB]", shownCodes().toString());
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(find(page.getWindow().getDecorView())).getLastLoadDataWithBaseURL();
		assertTrue(loaded.baseUrl, loaded.baseUrl.endsWith("/biz/process/res/MEMBERS/"));
		assertTrue(loaded.data, loaded.data.contains("pack 2"));
	}

	/** A list or pack changed after signing is refused. */
	@Test
	public void tamperedListAndPackAreRefused() throws Exception {
		DynamicHttp.tamper("MonitorBizList.zip");
		HomeActivity home = logIn();
		DynamicLauncherActivity first = openGrid(home);
		waitUntil("the refusal", () -> toastText().contains("原始文件校验失败") && first.isFinishing());

		DynamicHttp.tamper("MEMBERS.dl");
		DynamicLauncherActivity grid = openGrid(home);
		tapPack(grid, "MEMBERS");
		waitUntil("the refusal", () -> toastText().contains("进入资源包时出错了"));
		assertTrue(shadowOf(grid).getNextStartedActivity() == null);
	}

	/** A pack that fails to open leaves the other packs of the grid openable. */
	@Test
	public void packThatFailsToOpenLeavesTheOthersOpenable() throws Exception {
		DynamicHttp.tamper("MEMBERS.dl");
		DynamicLauncherActivity grid = openGrid(logIn());
		tapPack(grid, "MEMBERS");
		waitUntil("the refusal", () -> toastText().contains("进入资源包时出错了"));
		tapPack(grid, "SALES");
		next(grid, DynamicBizActivity.class);
	}

	/** A pack's page asks for the client, the user and the login. */
	@Test
	public void packPageReadsClientUserAndLogin() throws Exception {
		DynamicBizActivity page = openPack("MEMBERS");
		JSONObject user = call(page, 4221, new JSONObject());
		assertEquals(user.toString(), "0000", user.getString("errCode"));
		assertTrue(user.toString(), user.toString().contains("13800000001"));
		JSONObject client = call(page, 4211, new JSONObject());
		assertEquals(client.toString(), "0000", client.getString("errCode"));
		JSONObject login = call(page, 4222, new JSONObject());
		assertEquals(login.toString(), "0000", login.getString("errCode"));
		assertEquals(login.toString(), 1, login.getInt("logon"));
	}

	/** A pack's page keeps records on the client and on the server, and deletes them. */
	@Test
	public void packPageKeepsLocalAndRemoteHistory() throws Exception {
		DynamicBizActivity page = openPack("MEMBERS");
		call(page, 4242, new JSONObject().put("key", "points").put("subKey", "13800000009").put("subValue", "120"));
		JSONObject fetched = call(page, 4241, new JSONObject().put("key", "points"));
		assertTrue(fetched.toString(), fetched.getJSONArray("values").toString().contains("13800000009"));
		call(page, 4243, new JSONObject().put("key", "points").put("subKey", "13800000009"));
		fetched = call(page, 4241, new JSONObject().put("key", "points"));
		assertEquals(fetched.toString(), 0, fetched.optJSONArray("values") == null ? 0 : fetched.getJSONArray("values").length());

		JSONObject kept = call(page, 4245, new JSONObject().put("dataType", "members").put("dataNo", "")
				.put("dataDetail", "{\"name\":\"Li\"}").put("insertModel", "1"));
		String dataNo = kept.getString("dataNo");
		JSONObject listed = call(page, 4244, new JSONObject().put("dataType", "members"));
		assertTrue(listed.toString(), listed.getJSONArray("dataList").toString().contains(dataNo));
		JSONObject removed = call(page, 4246, new JSONObject().put("dataType", "members").put("dataNo", dataNo));
		assertEquals(removed.toString(), "success", removed.getString("callResultStatus"));
		JSONObject again = call(page, 4246, new JSONObject().put("dataType", "members").put("dataNo", dataNo));
		assertEquals(again.toString(), "error", again.getString("callResultStatus"));
	}

	/** A pack's page calls the server through the client (transmission and the general call). */
	@Test
	public void packPageCallsTheServer() throws Exception {
		DynamicBizActivity page = openPack("MEMBERS");
		JSONObject info = call(page, 3011, new JSONObject().put("type", "info").put("msgType", "71000510"));
		assertEquals(info.toString(), "0000", info.getString("errCode"));
		assertEquals(com.chinaums.mpos.app.SessionManager.getMerchantInfo().merchantId, info.getString("merchantId"));
		// the general call runs the server function the page names, with the page's fields
		JSONObject fee = call(page, 3011, new JSONObject().put("type", "query").put("msgType", "11000526")
				.put("busiType", "agentPay").put("amount", "100000"));
		assertEquals(fee.toString(), "300", fee.getString("fee"));
		JSONObject refused = call(page, 3011, new JSONObject().put("type", "query").put("msgType", "11000526")
				.put("busiType", "none").put("amount", "100000"));
		assertEquals(refused.toString(), "error", refused.getString("callResultStatus"));
	}

	/** The reader and the place, as a fresh process finds them (see CardTest); the reader is picked after the login. */
	private static void simulatedReader() {
		DeviceManager.setCurDriverInfo(null);
		DeviceUtil.isUapiInstalled(RuntimeEnvironment.getApplication(), false);
		System.setProperty("stub.location", "31.230416,121.473701");
		shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.LOCATION_SERVICE)).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
	}

	/** A pack's page pays by card after ordering through the server, reads a card and asks which it is, prints and sends APDUs. */
	@Test
	public void packPageUsesTheReader() throws Exception {
		simulatedReader();
		DynamicBizActivity page = openPack("SALES");
		DataManager.saveDriverInfo(1, "SIM", "00:11:22:33:44:55", "true", ConfigManager.getAppVersion());
		JSONObject order = call(page, 3011, new JSONObject().put("type", "order").put("msgType", "61000500").put("amount", "880"));
		assertEquals(order.toString(), "0000", order.getString("errCode"));
		String before = shadowOf(find(page.getWindow().getDecorView())).getLastLoadedUrl();
		call(page, 1012, new JSONObject().put("msgType", "21000500").put("orderId", order.getString("orderId"))
				.put("title", "销售收款").put("transactionType", 1), false);
		final BoxSwipeActivity box = next(page, BoxSwipeActivity.class);
		waitUntil("the payment", () -> box.isFinishing());
		shadowOf(page).receiveResult(box.getIntent(), shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
		JSONObject paid = answer(page, 1012, before);
		assertEquals(paid.toString(), "success", paid.getJSONObject("payResult").getString("callResultStatus"));
		assertTrue(paid.toString(), paid.toString().contains(order.getString("orderId")));

		// reading a card, then asking the server which card it is
		before = lastJs(page);
		call(page, 4013, new JSONObject(), false);
		final BoxSwipeActivity read = next(page, BoxSwipeActivity.class);
		waitUntil("the card", () -> read.isFinishing());
		shadowOf(page).receiveResult(read.getIntent(), shadowOf(read).getResultCode(), shadowOf(read).getResultIntent());
		JSONObject card = answer(page, 4013, before);
		assertEquals(card.toString(), "success", card.getString("callResultStatus"));
		card.remove("errCode");
		card.remove("errInfo");
		card.remove("callResultStatus");
		JSONObject info = call(page, 4231, card);
		assertEquals(info.toString(), "success", info.getString("callResultStatus"));
		assertTrue(info.toString(), info.getString("bankName").length() > 0);

		// printing on the reader, and commands to an IC card
		TestCard.PRINTED.clear();
		JSONObject printed = call(page, 4014, new JSONObject().put("context", "<p>会员 13800000009 积分 120</p>").put("pageCount", "1"));
		assertEquals(printed.toString(), "success", printed.getString("callResultStatus"));
		assertTrue(TestCard.PRINTED.toString(), TestCard.PRINTED.get(0).contains("积分 120"));
		System.setProperty("stub.card.type", "ic");
		JSONObject on = call(page, 4015, new JSONObject().put("action", "poweron").put("iccardtype", "cpucard"));
		assertTrue(on.toString(), on.getString("atr").length() > 0);
		JSONObject apdu = call(page, 4015, new JSONObject().put("action", "sendApdu").put("apdu", "80CA9F7900"));
		assertTrue(apdu.toString(), apdu.getString("apdu").endsWith("9000"));
	}

	/** A pack's page that sends the reader no known action is answered with an error. */
	@Test
	public void packPageIsToldOfAnUnknownReaderAction() throws Exception {
		DynamicBizActivity page = openPack("SALES");
		JSONObject none = call(page, 4015, new JSONObject().put("apdu", "80CA9F7900"));
		assertEquals(none.toString(), "error", none.getString("callResultStatus"));
	}

	private static String lastJs(DynamicBizActivity page) {
		return shadowOf(find(page.getWindow().getDecorView())).getLastLoadedUrl();
	}

	/** A pack's page scans a code, opens a web page, reads the place, and leaves a result for the page before it. */
	@Test
	public void packPageScansOpensLocatesAndSetsItsResult() throws Exception {
		DynamicBizActivity page = openPack("MEMBERS");
		String before = lastJs(page);
		for (int i = 0; i < 8; i++) {
			// calls of the same type left unanswered before the latest one
			call(page, 4011, new JSONObject(), false);
		}
		org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(com.google.zxing.client.activity.MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		// silent: the scanner only vibrates
		((android.media.AudioManager) page.getSystemService(android.content.Context.AUDIO_SERVICE)).setRingerMode(android.media.AudioManager.RINGER_MODE_VIBRATE);
		com.google.zxing.client.activity.MipcaActivityCapture capture = launch(com.google.zxing.client.activity.MipcaActivityCapture.class, scan.intent);
		capture.handleDecode(new com.google.zxing.Result("6901234567892", null, null, com.google.zxing.BarcodeFormat.EAN_13), null);
		shadowOf(page).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("6901234567892", answer(page, 4011, before).getString("barCode"));

		call(page, 4121, new JSONObject().put("url", "http://127.0.0.1:18680/web/faq.html").put("openBySelf", 0), false);
		final Intent[] view = new Intent[1];
		waitUntil("the web page", () -> {
			org.robolectric.shadows.ShadowActivity.IntentForResult i = shadowOf(page).getNextStartedActivityForResult();
			view[0] = i == null ? view[0] : i.intent;
			return view[0] != null && Intent.ACTION_VIEW.equals(view[0].getAction());
		});
		assertEquals("http://127.0.0.1:18680/web/faq.html", view[0].getDataString());

		JSONObject place = call(page, 4012, new JSONObject());
		assertEquals(place.toString(), "0000", place.getString("errCode"));

		JSONObject set = call(page, 6011, new JSONObject().put("points", 120));
		assertEquals(set.toString(), "0000", set.getString("errCode"));
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertEquals(120, new JSONObject(shadowOf(page).getResultIntent().getStringExtra("result")).getInt("points"));
	}

	/** Another app's link opens its pack at the partner entrance with the link's parameters. */
	@Test
	public void deepLinkOpensItsPack() throws Exception {
		logIn();
		String param = Base64.encodeToString("{\"policyNo\":\"P2026001\"}".getBytes("UTF-8"), Base64.NO_WRAP);
		assertTrue(param.indexOf('+') < 0);
		Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mposbiz://biz?code=rb01&param=" + param
				+ "&signature=abc123&returnurl=" + android.net.Uri.encode("http://127.0.0.1:18680/web/faq.html")));
		DynamicSpecialLauncherActivity launcher = launch(DynamicSpecialLauncherActivity.class, link);
		DynamicBizActivity page = next(launcher, DynamicBizActivity.class);
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(find(page.getWindow().getDecorView())).getLastLoadDataWithBaseURL();
		assertTrue(loaded.baseUrl, loaded.baseUrl.endsWith("/biz/process/res/BIZ-NATIONAL-RENBAO/"));
		assertTrue(loaded.data, loaded.data.contains("合作方入口"));
		String to = page.getIntent().getStringExtra("to");
		JSONObject given = new JSONObject(new String(Base64.decode(android.net.Uri.parse(to).getQueryParameter("param"), Base64.DEFAULT), "UTF-8"));
		assertEquals(given.toString(), "P2026001", given.getString("policyNo"));
		assertEquals("rb01", given.getString("rbCode"));
		assertEquals("abc123", given.getString("signature"));
	}

	/** The service menu's pages, the data reports and the coupons center open in the dynamic page with their configured addresses. */
	@Test
	public void serviceMenuOpensTheConfiguredPages() throws Exception {
		HomeActivity home = logIn();
		// the coupons center is opened with the server's sign of the merchant's identity
		tap(home.getWindow().getDecorView(), home.getString(R.string.mposHomePageMarketTool));
		String coupons = lastJs(next(home, DynamicBizActivity.class));
		android.net.Uri u = android.net.Uri.parse(coupons);
		assertTrue(coupons, coupons.startsWith(ConfigManager.getProperty("coupons.center").substring(0, 30)));
		assertEquals("898310000000001", u.getQueryParameter("mchnt_no"));
		assertEquals(merchantSign(new JSONObject().put("mchnt_no", "898310000000001").put("term_no", "10000001").put("term_kind", "68")
				.put("sp_chnl_no", "06").put("user_id", u.getQueryParameter("user_id")).put("role_id", "1").toString(),
				"standin-key-10000001"), u.getQueryParameter("sign"));
		// the data reports: a home tile, then a report opened with the merchant's sign-on id
		tap(home.getWindow().getDecorView(), home.getString(R.string.dataReport_title));
		com.chinaums.mpos.activity.acquire.DataReportServiceActivity reports = next(home,
				com.chinaums.mpos.activity.acquire.DataReportServiceActivity.class);
		tap(reports.getWindow().getDecorView(), reports.getString(R.string.dataReport_bankCardUsed));
		assertEquals(ConfigManager.getProperty("bank.card").replace("(ssoid)", "SSO100000000001").replace("(token)", "UMS_OPEN_TOKEN_PLACEHOLDER"),
				lastJs(next(reports, DynamicBizActivity.class)));
		DynamicBizActivity faq = fromServices(home, R.string.questions, DynamicBizActivity.class);
		assertEquals(ConfigManager.getProperty("common.questions.services"), lastJs(faq));
		DynamicBizActivity net = fromServices(home, R.string.pocket_network_services, DynamicBizActivity.class);
		assertEquals(ConfigManager.getProperty("net.services").replace("(usercode)", "100000000001")
				.replace("(sessionId)", com.chinaums.mpos.app.SessionManager.getSessionId()), lastJs(net));
	}

	/** A web page's calls reach the web processors: the user, a print on the reader, a share. */
	@Test
	public void webPageReadsTheUserPrintsAndShares() throws Exception {
		simulatedReader();
		DynamicBizActivity page = fromServices(logIn(), R.string.questions, DynamicBizActivity.class);
		DataManager.saveDriverInfo(1, "SIM", "00:11:22:33:44:55", "true", ConfigManager.getAppVersion());
		JSONObject user = call(page, 4221, new JSONObject());
		assertEquals(user.toString(), "0000", user.getString("errCode"));
		JSONObject who = call(page, 1006, new JSONObject());
		assertEquals(who.toString(), "success", who.getString("callResultStatus"));
		assertTrue(who.toString(), who.toString().contains("13800000001"));
		TestCard.PRINTED.clear();
		JSONObject printed = call(page, 4015, new JSONObject().put("content", "<p>取餐号 A015</p>"));
		assertEquals(printed.toString(), "success", printed.getString("callResultStatus"));
		assertTrue(TestCard.PRINTED.toString(), TestCard.PRINTED.get(0).contains("取餐号 A015"));

		JSONObject share = new JSONObject().put("action", "share").put("shareTitle", "新店开业").put("shareText", "全场八折")
				.put("shareUrl", "http://127.0.0.1:18680/web/faq.html").put("shareIcon", "");
		JSONObject bySms = call(page, 3008, new JSONObject(share.toString()).put("shareType", "SMS"));
		assertEquals(bySms.toString(), "success", bySms.getString("callResultStatus"));
		// a platform the app has no key for fails
		JSONObject byQq = call(page, 3008, new JSONObject(share.toString()).put("shareType", "QQ"));
		assertEquals(byQq.toString(), "error", byQq.getString("callResultStatus"));
	}

	/** The sign a third-party merchant puts on its request: uppercase hex SHA-256 of the value and its key. */
	private static String merchantSign(String value, String key) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest((value + key).getBytes("UTF-8"))) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** The advertising page, opened from the home screen, with the simulated reader as the bound reader. */
	private DynamicBizActivity adPage() throws Exception {
		HomeActivity home = logIn();
		tap(home.getWindow().getDecorView(), home.getString(R.string.ADPublish));
		DynamicBizActivity page = next(home, DynamicBizActivity.class);
		DataManager.saveDriverInfo(1, "SIM", "00:11:22:33:44:55", "true", ConfigManager.getAppVersion());
		return page;
	}

	/** The fields a third-party page signs for a new 12.50 order of merchant 898310060000001, with the page's token. */
	private static JSONObject signedOrder(DynamicBizActivity page) throws Exception {
		String token = android.net.Uri.parse(shadowOf(find(page.getWindow().getDecorView())).getLastLoadedUrl()).getQueryParameter("token");
		return new JSONObject().put("token", token).put("merOrderId", "M" + System.nanoTime()).put("billsMID", "898310060000001")
				.put("billsTID", "60000001").put("notifyUrl", "http://127.0.0.1:18680/notify").put("amount", "1250");
	}

	/** A third-party page's pay call is refused with a wrong sign; with its merchant's sign the order goes to the card payment. */
	@Test
	public void thirdPartyPayChecksTheSignThenOrders() throws Exception {
		simulatedReader();
		DynamicBizActivity page = adPage();
		JSONObject signed = signedOrder(page);
		assertTrue(signed.getString("token").length() > 0);
		JSONObject pay = new JSONObject(signed.toString()).put("amount", 1250).put("merOrderDesc", "广告位一周");

		JSONObject refused = call(page, 1012, new JSONObject(pay.toString()).put("sign", "00"));
		assertEquals(refused.toString(), "fail", refused.getString("payStatus"));
		assertTrue(refused.getString("resultInfo").startsWith("签名验证失败"));
		// the answer carries the host's sign of it
		String sign = refused.getString("sign");
		refused.remove("sign");
		assertEquals(merchantSign(refused.toString(), "standin-key-60000001"), sign);

		pay.put("sign", merchantSign(signed.toString(), "standin-key-60000001"));
		call(page, 1012, pay, false);
		BoxSwipeActivity swipe = next(page, BoxSwipeActivity.class);
		com.chinaums.mpos.model.TransactionInfo ti = swipe.getIntent().getParcelableExtra("TransactionInfo");
		assertEquals(1250, ti.amount);
		assertEquals("898310060000001", ti.billsMID);
		assertTrue(ti.orderId.length() > 0);
		// the card pays the order booked for that merchant, and the page gets the answer
		String before = lastJs(page);
		waitUntil("the payment", () -> swipe.isFinishing());
		shadowOf(page).receiveResult(swipe.getIntent(), shadowOf(swipe).getResultCode(), shadowOf(swipe).getResultIntent());
		JSONObject paid = answer(page, 1012, before);
		assertEquals(paid.toString(), "success", paid.getString("payStatus"));
	}

	/** A third-party page whose card payment the user leaves is told it was cancelled. */
	@Test
	public void thirdPartyPayTellsThePageOfACancel() throws Exception {
		simulatedReader();
		// this card's issuer takes 3 s: the user leaves while the card waits for the answer
		System.setProperty("stub.card.pan", "6222000000000000003");
		DynamicBizActivity page = adPage();
		JSONObject signed = signedOrder(page);
		JSONObject pay = new JSONObject(signed.toString()).put("amount", 1250).put("merOrderDesc", "广告位一周")
				.put("sign", merchantSign(signed.toString(), "standin-key-60000001"));
		call(page, 1012, pay, false);
		BoxSwipeActivity swipe = next(page, BoxSwipeActivity.class);
		String before = lastJs(page);
		waitUntil("the online step", () -> dialogText().contains(swipe.getString(R.string.mpos_handing)));
		swipe.onBackPressed();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt_two_yes).performClick();
		System.clearProperty("stub.card.pan");
		assertTrue(swipe.isFinishing());
		shadowOf(page).receiveResult(swipe.getIntent(), shadowOf(swipe).getResultCode(), shadowOf(swipe).getResultIntent());
		JSONObject left = answer(page, 1012, before);
		assertEquals(left.toString(), "cancel", left.getString("payStatus"));
	}

	/** Sets the active network and sends the system's broadcast of the change. */
	private static void network(int type, int subtype) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo ni = type < 0 ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, type, subtype, true, android.net.NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(ni);
		Intent change = new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		if (ni != null) {
			change.putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, ni);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(change);
		idle();
	}

	/** The video page pauses a playing video (reported by its command URL or a web page's plugin call) and warns when the network turns to mobile data or goes, and drops the warning on WiFi. */
	@Test
	public void videoPageFollowsTheNetwork() throws Exception {
		network(android.net.ConnectivityManager.TYPE_WIFI, 0);
		HomeActivity home = logIn();
		com.chinaums.mpos.activity.services.AdVideoServiceActivity video = fromServices(home, R.string.animation,
				com.chinaums.mpos.activity.services.AdVideoServiceActivity.class);
		WebView w = find(video.getWindow().getDecorView());
		assertEquals(ConfigManager.getProperty("video.services"), shadowOf(w).getLastLoadedUrl());
		// the page reports that the video plays; on WiFi nothing is asked
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://127.0.0.1:18680/video/PlayStart()"));
		assertEquals("", dialogText());

		network(android.net.ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("javascript:pauseVideo()", shadowOf(w).getLastLoadedUrl());
		assertTrue(dialogText(), dialogText().contains(video.getString(R.string.wifi_not_available)));
		network(android.net.ConnectivityManager.TYPE_WIFI, 0);
		assertEquals("", dialogText());
		network(-1, 0);
		assertTrue(dialogText(), dialogText().contains(video.getString(R.string.network_not_available)));

		// once the video has ended, a change of network asks nothing
		network(android.net.ConnectivityManager.TYPE_WIFI, 0);
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://127.0.0.1:18680/video/PlayEnd()"));
		network(android.net.ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("", dialogText());
		// a web page that reports a video playing through its plugin call is followed too
		network(android.net.ConnectivityManager.TYPE_WIFI, 0);
		call(fromServices(home, R.string.questions, DynamicBizActivity.class), 5102, new JSONObject(), false);
		idle();
		network(android.net.ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE);
		assertTrue(dialogText(), dialogText().contains(video.getString(R.string.wifi_not_available)));
		// leaving the page takes it off the receivers' lists, as its onDestroy does
		com.chinaums.mpos.activity.services.NetChangeReceiver.ehList.remove(video);
		com.chinaums.mpos.activity.services.VideoPlayStatusChangeReceiver.ehList.remove(video);
	}

	/** Shows a page's confirm and taps a button of its dialog: what the page gets. */
	private static android.webkit.JsResult confirm(WebView w, int button) {
		android.webkit.JsResult result = new android.webkit.JsResult(r -> { });
		shadowOf(w).getWebChromeClient().onJsConfirm(w, w.getUrl(), "删除?", result);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return result;
	}

	/** A web page's and the video page's confirm get the user's choice: the first button confirms, the second cancels. */
	@Test
	public void pageConfirmGetsTheTappedButton() throws Exception {
		HomeActivity home = logIn();
		com.chinaums.mpos.activity.services.AdVideoServiceActivity video = fromServices(home, R.string.animation,
				com.chinaums.mpos.activity.services.AdVideoServiceActivity.class);
		for (Activity page : new Activity[] { fromServices(home, R.string.questions, DynamicBizActivity.class), video }) {
			WebView w = find(page.getWindow().getDecorView());
			assertTrue(confirm(w, R.id.btn_prompt_first).getResult());
			assertTrue(shadowOf(confirm(w, R.id.btn_prompt_second)).wasCancelled());
		}
		com.chinaums.mpos.activity.services.NetChangeReceiver.ehList.remove(video);
		com.chinaums.mpos.activity.services.VideoPlayStatusChangeReceiver.ehList.remove(video);
	}

	/** The phone's contacts: 7 has one number, 8 none. */
	public static class ContactsStandIn extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.getPath().startsWith("/contacts/")) {
				android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {
						android.provider.ContactsContract.Contacts._ID, android.provider.ContactsContract.Contacts.DISPLAY_NAME });
				c.addRow(new Object[] { uri.getLastPathSegment(), "7".equals(uri.getLastPathSegment()) ? "王芳" : "李强" });
				return c;
			}
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {
					android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER });
			if ("7".equals(args[0])) {
				c.addRow(new Object[] { "13900000007" });
			}
			return c;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Makes a call that opens another screen for a result, and returns that screen's request. */
	private static org.robolectric.shadows.ShadowActivity.IntentForResult ask(DynamicBizActivity page, int type, JSONObject data) throws Exception {
		call(page, type, data, false);
		final org.robolectric.shadows.ShadowActivity.IntentForResult[] asked = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
		waitUntil("the screen asked for", () -> {
			asked[0] = shadowOf(page).getNextStartedActivityForResult();
			while (asked[0] != null && asked[0].requestCode != type) {
				asked[0] = shadowOf(page).getNextStartedActivityForResult();
			}
			return asked[0] != null;
		});
		return asked[0];
	}

	/** Makes a call that opens another screen, answers it with the result, and returns the page's answer. */
	private static JSONObject pickAndAnswer(DynamicBizActivity page, int type, JSONObject data, int resultCode, Intent result) throws Exception {
		String before = lastJs(page);
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = ask(page, type, data);
		shadowOf(page).receiveResult(asked.intent, resultCode, result);
		return answer(page, type, before);
	}

	/** A pack's page takes a contact's name and phone from the phone's contacts. */
	@Test
	public void packPagePicksAContactsPhone() throws Exception {
		org.robolectric.Robolectric.setupContentProvider(ContactsStandIn.class, android.provider.ContactsContract.AUTHORITY);
		DynamicBizActivity page = openPack("MEMBERS");
		JSONObject one = pickAndAnswer(page, 4111, new JSONObject(), Activity.RESULT_OK, new Intent().setData(android.content.ContentUris
				.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, 7)));
		assertEquals(one.toString(), "success", one.getString("callResultStatus"));
		assertEquals("王芳", one.getString("userName"));
		assertEquals("13900000007", one.getString("phoneNumber"));
		// a contact without a number is still an answer, with the name only
		JSONObject none = pickAndAnswer(page, 4111, new JSONObject(), Activity.RESULT_OK, new Intent().setData(android.content.ContentUris
				.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, 8)));
		assertEquals(none.toString(), "李强", none.getString("userName"));
		assertTrue(none.toString(), !none.has("phoneNumber"));
	}

	/** A web page uploads a file of the phone to its server, and is told when nothing came. */
	@Test
	public void webPageUploadsAFile() throws Exception {
		DynamicBizActivity page = fromServices(logIn(), R.string.questions, DynamicBizActivity.class);
		File photo = new File(com.chinaums.mpos.util.FileUtil.getTmpDir(), "receipt.jpg");
		java.nio.file.Files.write(photo.toPath(), "12345".getBytes("UTF-8"));
		JSONObject sent = call(page, 8003, new JSONObject().put("fileUri", photo.getPath())
				.put("serverUri", "http://127.0.0.1:18680/bcs/upload").put("options", new JSONObject().put("fileKey", "photo")));
		assertEquals(sent.toString(), "success", sent.getString("callResultStatus"));
		assertEquals("receipt.jpg 5", sent.getString("errInfo"));
		java.nio.file.Files.write(photo.toPath(), new byte[0]);
		JSONObject empty = call(page, 8003, new JSONObject().put("fileUri", photo.getPath())
				.put("serverUri", "http://127.0.0.1:18680/bcs/upload"));
		assertEquals(empty.toString(), "error", empty.getString("callResultStatus"));
	}

	/** A web page takes a photo with the camera (scaled and saved as PNG), and is told when the picker is left. */
	@Test
	public void webPageTakesAPhoto() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		DynamicBizActivity page = fromServices(logIn(), R.string.questions, DynamicBizActivity.class);
		JSONObject options = new JSONObject().put("quality", 100).put("destinationType", "1").put("sourceType", "1")
				.put("allowEdit", "0").put("encodingType", 1).put("targetWidth", "40").put("targetHeight", "30").put("mediaType", "0");
		String before = lastJs(page);
		org.robolectric.shadows.ShadowActivity.IntentForResult camera = ask(page, 7004, new JSONObject().put("options", options));
		android.net.Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		new File(out.getPath()).getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(80, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
		JSONObject shot = answer(page, 7004, before);
		assertEquals(shot.toString(), "success", shot.getString("callResultStatus"));
		assertTrue(shot.toString(), shot.getString("imgUri").endsWith("/PhotoGraph.png") && new File(shot.getString("imgUri")).length() > 0);

		JSONObject left = pickAndAnswer(page, 7004, new JSONObject().put("options", options.put("sourceType", "2")),
				Activity.RESULT_CANCELED, null);
		assertEquals(left.toString(), "cancel", left.getString("callResultStatus"));
	}
}
