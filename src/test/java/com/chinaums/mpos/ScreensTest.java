package com.chinaums.mpos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.chinaums.mpos.activity.management.HomeActivity;
import com.chinaums.mpos.activity.user.LoginActivity;
import com.chinaums.mpos.view.ResideMenuItem;

/**
 * The screens on a phone of 360 by 740 dp, walked by touch from the start: each control that shows has a size, lies on
 * the screen and takes the touch at its centre.
 */
@Config(qualifiers = "w360dp-h740dp")
public class ScreensTest extends AppTestBase {
	private final List<String> faults = new ArrayList<>();

	/**
	 * Sign-in and every screen that its controls open, the side menu and each of its pages, and every screen and dialog
	 * that a control of a page opens.
	 */
	@Test
	public void everyControlWithinThreeTouchesOfTheStartShowsAndTakesItsTouch() throws Exception {
		// the feedback screen resizes its photo slots before every frame: frames run only as the clock moves
		ShadowChoreographer.setPaused(true);
		try {
			LoginActivity login = StartPathTest.startToLogin();
			View form = login.getWindow().getDecorView();
			check("login", form);
			// from the foot up, so that the merchant's tab, at the top, is the last one chosen
			List<View> controls = views(form, View.class, new ArrayList<View>());
			java.util.Collections.reverse(controls);
			for (View control : controls) {
				if (control.hasOnClickListeners() && control.isShown() && control.getId() != R.id.login_ok) {
					touch(login, control);
					opened(login, "login > " + name(control));
				}
			}
			((EditText) view(login, R.id.etOldPassword)).setText("13800000001");
			((EditText) view(login, R.id.login_password)).setText("test1234");
			touch(login, view(login, R.id.login_ok));
			HomeActivity home = next(login, HomeActivity.class);
			View decor = home.getWindow().getDecorView();
			for (int i = 0;; i++) {
				touch(home, view(home, R.id.title_bar_left_menu));
				List<ResideMenuItem> items = views(decor, ResideMenuItem.class, new ArrayList<ResideMenuItem>());
				View menu = items.get(0);
				while (!(menu instanceof ScrollView)) {
					menu = (View) menu.getParent();
				}
				// the screen has moved aside
				check("side menu", menu);
				if (i == items.size()) {
					break;
				}
				touch(home, items.get(i));
				String page = home.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getClass().getSimpleName();
				check(page, decor);
				for (View control : views(view(home, R.id.main_fragment), View.class, new ArrayList<View>())) {
					if (control.hasOnClickListeners() && control.isShown()) {
						touch(home, control);
						opened(home, page + " > " + name(control));
					}
				}
			}
		} finally {
			ShadowChoreographer.setPaused(false);
		}
		assertTrue(String.join("\n", faults), faults.isEmpty());
	}

	/** Checks the dialog and the screen that the touch opened, and closes them. */
	private void opened(Activity from, String path) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			keepOnScreen(dialog);
			check(path + " (dialog)", dialog.getWindow().getDecorView());
			dialog.dismiss();
		}
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				continue;
			}
			try {
				Activity screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				check(path + " > " + screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
				screen.finish();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/**
	 * A device keeps a window on its screen: the bottom sheets ask for a place below it (y as high as the screen), and
	 * come to lie at its foot. Robolectric lets them lie off the screen, so the test puts them there.
	 */
	private static void keepOnScreen(Dialog dialog) {
		View window = dialog.getWindow().getDecorView();
		int[] at = new int[2];
		window.getLocationOnScreen(at);
		int over = at[1] + window.getHeight() - window.getResources().getDisplayMetrics().heightPixels;
		if (over > 0) {
			android.view.WindowManager.LayoutParams place = dialog.getWindow().getAttributes();
			place.y -= over;
			dialog.getWindow().setAttributes(place);
		}
	}

	/** Taps the view at its centre, as a finger does, once it has passed the checks. */
	private void touch(Activity activity, View view) {
		settle();
		if (!reachable("", view)) {
			return;
		}
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, r.exactCenterX(), r.exactCenterY(), 0);
			activity.dispatchTouchEvent(e);
			e.recycle();
		}
		settle();
	}

	/** Runs a second of frames, so that what was set moving or answered comes to rest and is laid out. */
	private static void settle() {
		for (int frame = 0; frame < 20; frame++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Each control and text that shows under root: it has a size, lies on the screen and takes its touch. */
	private void check(String where, View root) {
		settle();
		for (View v : views(root, View.class, new ArrayList<View>())) {
			// a list's collapsed pull-to-refresh header is no fault
			boolean text = v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0
					&& !scrolls(v);
			// the platform's own parts of an action bar are left to it
			boolean platform = v.getId() == View.NO_ID && v.getParent() != null
					&& v.getParent().getClass().getName().startsWith("com.android.internal");
			if (v.isShown() && !platform && (v.hasOnClickListeners() || v instanceof EditText || text)) {
				reachable(where, v);
			}
		}
	}

	private boolean reachable(String where, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View root = v.getRootView();
		String fault = null;
		Rect shown = new Rect();
		if (v.getWidth() <= 0 || v.getHeight() <= 0) {
			fault = "is 0 px";
		} else if (!scrolls(v) && (at[0] < 0 || at[1] < 0 || at[0] + v.getWidth() > root.getWidth()
				|| at[1] + v.getHeight() > root.getHeight())) {
			fault = "lies off the screen at " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight();
		} else if (!v.getGlobalVisibleRect(shown)) {
			fault = scrolls(v) ? null : "is hidden by its parent";
		} else if (v.hasOnClickListeners()) {
			View hit = hit(root, shown.centerX(), shown.centerY());
			if (hit != v) {
				fault = "is covered by " + (hit == null ? "nothing that takes a touch" : name(hit));
			}
		}
		if (fault != null) {
			faults.add(where + ": " + name(v) + " " + fault);
		}
		return fault == null;
	}

	/** Whether the view lies in a list, a scrolling or a paging view, which shows it when moved there. */
	private static boolean scrolls(View v) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AdapterView
					|| p instanceof android.webkit.WebView || p instanceof org.taptwo.android.widget.ViewFlow) {
				return true;
			}
		}
		return false;
	}

	/** The view that a touch at x,y goes to, as the window hands it down. */
	private static View hit(View v, int x, int y) {
		Rect r = new Rect();
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r) || !r.contains(x, y)) {
			return null;
		}
		if (v instanceof ViewGroup) {
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View h = hit(((ViewGroup) v).getChildAt(i), x, y);
				if (h != null) {
					return h;
				}
			}
		}
		return v.isClickable() || v.isLongClickable() ? v : null;
	}

	private static String name(View v) {
		String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
		return v.getClass().getSimpleName() + (v.getId() > 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "") + text;
	}
}
