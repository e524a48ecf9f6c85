package com.chinaums.mpos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.chinaums.dynamic.download.service.ResourceMonitorService;
import com.chinaums.mpos.app.MyApplication;

import standin.front.FrontServer;
import standin.http.HttpStandIn;

/** Starts the stand-ins for each test class and drives the app's screens the way a person would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestBase.App.class, shadows = ShadowFileImageDecoder.class)
public abstract class AppTestBase {
	protected static FrontServer front;
	protected static HttpStandIn http;

	@BeforeClass
	public static void startStandIns() throws Exception {
		// the app's log goes to surefire-reports/*-output.txt
		org.robolectric.shadows.ShadowLog.stream = System.out;
		// each test class gets freshly seeded stand-ins; the running ones are kept JVM-wide, since test classes may
		// run in different Robolectric sandboxes (class loaders)
		Object[] running = (Object[]) System.getProperties().get("standin.servers");
		if (running != null) {
			for (Object server : running) {
				server.getClass().getMethod("stop").invoke(server);
			}
		}
		front = bind(() -> FrontServer.start(18600));
		http = bind(() -> HttpStandIn.start(18680));
		System.getProperties().put("standin.servers", new Object[] { front, http });
	}

	/** Starts a stand-in on its port; a port just closed may take a moment to be free again. */
	private static <T> T bind(Callable<T> start) throws Exception {
		for (int attempt = 0;; attempt++) {
			try {
				return start.call();
			} catch (java.net.BindException e) {
				if (attempt == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/**
	 * The app itself: before its onCreate binds its own service, Robolectric is told which binder the system hands
	 * over.
	 */
	public static class App extends MyApplication {
		@Override
		public void onCreate() {
			shadowOf(this).setComponentNameAndServiceForBindService(
					new ComponentName(this, ResourceMonitorService.class),
					Robolectric.setupService(ResourceMonitorService.class).onBind(null));
			// every start is checked against the manifest, as on a device, whose own apps take the implicit ones
			shadowOf(this).checkActivities(true);
			phoneApps(this);
			// after the looper ran what an earlier test left on it
			freshProcess();
			super.onCreate();
		}
	}

	/**
	 * The phone's own apps (launcher, browser and installer, camera, gallery, contacts, dialer, settings) take the
	 * implicit intents that the app starts: without data, with a scheme, or with a type.
	 */
	private static void phoneApps(android.content.Context context) {
		ComponentName phone = new ComponentName("android", "android.PhoneApps");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(phone);
		for (int kind = 0; kind < 3; kind++) {
			android.content.IntentFilter filter = new android.content.IntentFilter();
			for (String action : new String[] { Intent.ACTION_MAIN, Intent.ACTION_VIEW, Intent.ACTION_PICK,
					Intent.ACTION_GET_CONTENT, Intent.ACTION_DIAL, Intent.ACTION_CALL, Intent.ACTION_CHOOSER,
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE, android.provider.Settings.ACTION_NFC_SETTINGS,
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS }) {
				filter.addAction(action);
			}
			for (String category : new String[] { Intent.CATEGORY_DEFAULT, Intent.CATEGORY_HOME,
					Intent.CATEGORY_BROWSABLE, Intent.CATEGORY_OPENABLE }) {
				filter.addCategory(category);
			}
			if (kind == 1) {
				for (String scheme : new String[] { "http", "https", "tel", "content", "file" }) {
					filter.addDataScheme(scheme);
				}
			} else if (kind == 2) {
				try {
					filter.addDataType("*/*");
				} catch (android.content.IntentFilter.MalformedMimeTypeException e) {
					throw new AssertionError(e);
				}
			}
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(phone, filter);
		}
	}

	/**
	 * Each test starts the app as a new process would: the singletons and the active context that an earlier test left
	 * in the JVM are dropped (final singletons are created once and kept).
	 */
	static void freshProcess() {
		for (String name : new String[] { "ConfigManager", "DataManager", "DeviceManager", "DynamicBizManager",
				"LocationManager", "NetManager", "SecurityManager", "SessionManager" }) {
			try {
				Class<?> c = Class.forName("com.chinaums.mpos.app." + name);
				java.lang.reflect.Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		MyApplication.active_context = null;
		com.chinaums.mpos.app.DeviceManager.setCurDriverInfo(null);
		try {
			java.lang.reflect.Field f = com.chinaums.mpos.util.DeviceUtil.class.getDeclaredField("uapiInstalled");
			f.setAccessible(true);
			f.set(null, null);
			// the dynamic framework sets itself up again, with this app's folders
			f = com.chinaums.dynamic.manager.MyManager.class.getDeclaredField("isInitApp");
			f.setAccessible(true);
			f.set(com.chinaums.dynamic.manager.MyManager.getInstance(), false);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper (and its clock) until the condition holds. */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; toast: " + toastText() + "; dialog: " + dialogText());
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
	}

	/** Starts the activity that {@code from} asked for (waiting for it) and returns it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(expected.getSimpleName() + " to start", () -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			while (i != null && !expected.getName().equals(i.getComponent().getClassName())) {
				i = shadowOf(from).getNextStartedActivity();
			}
			started[0] = i;
			return i != null;
		});
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** All text the window shows, as a person reads it. */
	protected static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	protected static String dialogText() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** The text of the latest toast (DialogUtil.showHint shows the server's messages this way). */
	protected static String toastText() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (t == null) {
			return "";
		}
		if (t.getView() == null) {
			return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		StringBuilder sb = new StringBuilder();
		collect(t.getView(), sb);
		return sb.toString();
	}

	/** The shown TextView under root that reads text, or null. */
	protected static View shownText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shownText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the view that shows the text (or the nearest parent that takes taps). */
	protected static void tap(View root, String text) {
		View v = shownText(root, text);
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		assertTrue("nothing to tap shows " + text, v != null);
		v.performClick();
		idle();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0) {
				sb.append(t.getText()).append('\n');
			} else if (t.getHint() != null && t.getHint().length() > 0) {
				sb.append('[').append(t.getHint()).append("]\n");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The views of the given type under v, v included, in the order they are drawn. */
	protected static <V extends View> java.util.List<V> views(View v, Class<V> type, java.util.List<V> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
		return out;
	}

	protected static <V extends View> V view(Activity a, int id) {
		V v = a.findViewById(id);
		assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
		return v;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
