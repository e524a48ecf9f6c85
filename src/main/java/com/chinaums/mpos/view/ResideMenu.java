package com.chinaums.mpos.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chinaums.mpos.R;
import com.chinaums.mpos.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu placed behind an activity's screen. attachToActivity moves the activity's content into
 * this view; opening the menu slides and shrinks the content to the right and shows the merchant
 * logo and name, the menu items and the logout row on the left. While open, a tap on the content
 * closes the menu. A swipe to the right on the content opens it and a swipe to the left closes it,
 * unless the swipe starts on an ignored view.
 *
 * Clicks on the logo (R.id.merchant_logo / R.id.merchant_logo_default) and the logout row
 * (R.id.logout_ll) go to the listener returned by setLogoutListener.
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;

	private static final float CONTENT_SCALE = 0.75f;
	private static final int ANIMATION_TIME = 250;

	private ImageView backgroundView;
	private ImageView shadowView;
	private ScrollView menuScroll;
	private LinearLayout menuLayout;
	private LinearLayout itemsLayout;
	private ImageView logoDefaultView;
	private ImageView logoView;
	private TextView merchantNameView;
	private LinearLayout logoutLayout;

	private View contentView;
	private boolean opened = false;
	private Runnable initMenuIcon;
	private final List<View> ignoredViews = new ArrayList<View>();

	private float downX;
	private float downY;
	private boolean swipeAllowed;
	private final int swipeDistance;

	public ResideMenu(Context context) {
		this(context, null);
	}

	public ResideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		swipeDistance = DisplayUtil.dip2px(context, 60);
		initViews(context);
	}

	private void initViews(Context context) {
		backgroundView = new ImageView(context);
		backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		shadowView = new ImageView(context);
		shadowView.setBackgroundColor(0x44000000);
		shadowView.setVisibility(View.GONE);
		addView(shadowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		menuScroll = new ScrollView(context);
		menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		int pad = DisplayUtil.dip2px(context, 20);
		menuLayout.setPadding(pad, pad * 2, pad, pad);

		FrameLayout logoFrame = new FrameLayout(context);
		int logoSize = DisplayUtil.dip2px(context, 64);
		logoDefaultView = new ImageView(context);
		logoDefaultView.setId(R.id.merchant_logo_default);
		logoDefaultView.setImageResource(R.drawable.merchant_logo);
		logoFrame.addView(logoDefaultView, new LayoutParams(logoSize, logoSize));
		logoView = new ImageView(context);
		logoView.setId(R.id.merchant_logo);
		logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		logoView.setVisibility(View.GONE);
		logoFrame.addView(logoView, new LayoutParams(logoSize, logoSize));
		menuLayout.addView(logoFrame, new LinearLayout.LayoutParams(logoSize, logoSize));

		merchantNameView = new TextView(context);
		merchantNameView.setTextColor(Color.WHITE);
		merchantNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		merchantNameView.setPadding(0, pad / 2, 0, pad);
		menuLayout.addView(merchantNameView);

		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		menuLayout.addView(itemsLayout);

		logoutLayout = new LinearLayout(context);
		logoutLayout.setId(R.id.logout_ll);
		logoutLayout.setClickable(true);
		logoutLayout.setPadding(DisplayUtil.dip2px(context, 12), pad, 0, pad);
		TextView logoutText = new TextView(context);
		logoutText.setText("退出登录");
		logoutText.setTextColor(Color.WHITE);
		logoutText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		logoutLayout.addView(logoutText);
		menuLayout.addView(logoutLayout);

		menuScroll.addView(menuLayout);
		// as wide as the strip that the moved screen leaves free
		LayoutParams menuParams = new LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 3 / 5,
				LayoutParams.MATCH_PARENT);
		menuParams.gravity = Gravity.LEFT;
		addView(menuScroll, menuParams);
		menuScroll.setVisibility(View.INVISIBLE);
	}

	/**
	 * Listener for the logo and logout views. Subclasses return their own; the default has none.
	 */
	public View.OnClickListener setLogoutListener() {
		return null;
	}

	/** Run each time the menu opens. */
	public void setInitMenuIcon(Runnable runnable) {
		initMenuIcon = runnable;
	}

	/** Moves the activity's screen into this view and puts this view in its place. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		contentView = decor.getChildAt(0);
		decor.removeViewAt(0);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		View.OnClickListener listener = setLogoutListener();
		logoDefaultView.setOnClickListener(listener);
		logoView.setOnClickListener(listener);
		logoutLayout.setOnClickListener(listener);
	}

	public void setShadowVisible(boolean visible) {
		shadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Picture drawn behind the menu. */
	public void setBackground(int resId) {
		backgroundView.setImageResource(resId);
	}

	public void setMerchantName(String name) {
		merchantNameView.setText(name);
	}

	/** Shows the merchant's own logo instead of the default one. */
	public void setMerchantLogo(Bitmap bitmap) {
		logoView.setImageBitmap(bitmap);
		logoView.setVisibility(View.VISIBLE);
		logoDefaultView.setVisibility(View.GONE);
	}

	/** Adds an item below those added before; the menu has only a left side. */
	public void addMenuItem(ResideMenuItem item, int direction) {
		itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/** Swipes that start on this view are left to the view and do not open or close the menu. */
	public void addIgnoredView(View v) {
		ignoredViews.add(v);
	}

	public void clearIgnoredViewList() {
		ignoredViews.clear();
	}

	public boolean isOpened() {
		return opened;
	}

	public void openMenu(int direction) {
		if (contentView == null) {
			return;
		}
		opened = true;
		menuScroll.setVisibility(View.VISIBLE);
		contentView.setPivotX(0);
		contentView.setPivotY(contentView.getHeight() / 2f);
		contentView.animate().translationX(getWidth() * 0.6f).scaleX(CONTENT_SCALE).scaleY(CONTENT_SCALE)
				.setDuration(ANIMATION_TIME).start();
		if (initMenuIcon != null) {
			initMenuIcon.run();
		}
	}

	public void closeMenu() {
		if (contentView == null) {
			return;
		}
		opened = false;
		contentView.animate().translationX(0).scaleX(1f).scaleY(1f).setDuration(ANIMATION_TIME).start();
		menuScroll.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swipeAllowed = !isOnIgnoredView(ev);
			if (opened && isOnContent(ev)) {
				// The tap that closes the menu is not passed on to the shrunken screen.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			boolean horizontal = Math.abs(dx) > swipeDistance && Math.abs(dx) > Math.abs(dy) * 2;
			if (opened && isOnContent(ev) && !horizontal) {
				closeMenu();
				return true;
			}
			if (swipeAllowed && horizontal && (dx > 0) != opened) {
				// The screen under the finger gets a cancel instead of a click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				if (dx > 0) {
					openMenu(DIRECTION_LEFT);
				} else {
					closeMenu();
				}
				return true;
			}
			break;
		default:
			break;
		}
		if (opened && isOnContent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isOnContent(MotionEvent ev) {
		return contentView != null && ev.getX() >= contentView.getX();
	}

	private boolean isOnIgnoredView(MotionEvent ev) {
		int[] loc = new int[2];
		for (View v : ignoredViews) {
			v.getLocationOnScreen(loc);
			if (ev.getRawX() >= loc[0] && ev.getRawX() < loc[0] + v.getWidth() && ev.getRawY() >= loc[1]
					&& ev.getRawY() < loc[1] + v.getHeight()) {
				return true;
			}
		}
		return false;
	}
}
