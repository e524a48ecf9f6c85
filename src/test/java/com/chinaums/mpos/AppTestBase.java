package com.chinaums.mpos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.front.FrontServer;
import standin.http.HttpStandIn;

/** Starts the stand-ins once and drives the app's screens the way a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static FrontServer front;
	protected static HttpStandIn http;

	@BeforeClass
	public static void startStandIns() throws Exception {
		if (front == null) {
			front = FrontServer.start(18600);
			http = HttpStandIn.start(18680);
		}
	}

	/** Runs the main looper (and its clock) until the condition holds. */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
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

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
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
