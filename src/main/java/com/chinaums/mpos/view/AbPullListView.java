/*
 * Tracks one vertical drag in onTouchEvent: the raw-Y change since the last move is scaled down
 * and applied to the header's visible height at the top of the list, or to a footer pull count at
 * the bottom. Each pull switches its view between normal and ready against a height threshold. On
 * lift, a ready pull turns to refreshing or loading and calls the listener, and any other lift
 * collapses it. The refreshing and loading flags block new pulls until stopRefresh or stopLoadMore
 * clears them.
 */
package com.chinaums.mpos.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and pull-up load-more. Pulling the top of the list down past the
 * header's height and letting go calls AbOnListViewListener.onRefresh; pulling the bottom up past
 * the footer's height and letting go calls onLoadMore. The owner ends each with stopRefresh or
 * stopLoadMore. Both are off until enabled.
 */
public class AbPullListView extends ListView {

	/** Finger travel is divided by this, so the header follows at a slower pace. */
	private static final float OFFSET_RADIO = 1.8f;

	private HeaderView headerView;
	private AbListViewFooter footerView;
	private AbOnListViewListener listener;

	private boolean pullRefreshEnable = false;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;

	/**
	 * -1 means no gesture in progress; a MOVE seen while it is still negative starts from its own
	 * Y, so that first step is 0.
	 */
	private float lastY = -1;
	/**
	 * Scaled upward pull at the bottom in pixels; the footer only shows or hides, so the amount is
	 * tracked here.
	 */
	private int footerPull = 0;

	public AbPullListView(Context context) {
		super(context);
		init(context);
	}

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerView = new HeaderView(context);
		// Added with no data and not selectable; it becomes list position 0, which atTop and
		// setSelection(0) rely on.
		addHeaderView(headerView, null, false);
		footerView = new AbListViewFooter(context);
		addFooterView(footerView, null, false);
	}

	public HeaderView getHeaderView() {
		return headerView;
	}

	public AbListViewFooter getFooterView() {
		return footerView;
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void stopRefresh() {
		refreshing = false;
		headerView.setState(HeaderView.STATE_NORMAL);
		headerView.setVisiableHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerPull = 0;
		footerView.setState(AbListViewFooter.STATE_NORMAL);
		hideFooter();
	}

	private void hideFooter() {
		// Negative top padding as tall as the footer pushes its content out of sight; showFooter
		// puts it back to zero.
		footerView.getHeaderView().setPadding(0, -footerView.getFooterHeight(), 0, 0);
	}

	private void showFooter() {
		footerView.getHeaderView().setPadding(0, 0, 0, 0);
	}

	private boolean atTop() {
		// At the top when position 0 (the header) is first visible and its top edge is not
		// scrolled above the list; an empty list also counts.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private boolean atBottom() {
		// The footer counts as a position, so a list shorter than the screen is always at the
		// bottom.
		return getLastVisiblePosition() >= getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				lastY = ev.getRawY();
			}
			// Positive dy is a downward move; going from 300 to 354 gives dy 54 and adds 54 / 1.8
			// = 30 px to the header.
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Upward moves also reach the header while it is partly open, so the user can push it
			// shut before lifting.
			if (pullRefreshEnable && !refreshing && atTop() && (dy > 0 || headerView.getVisiableHeight() > 0)) {
				int height = Math.max(0, headerView.getVisiableHeight() + (int) (dy / OFFSET_RADIO));
				headerView.setVisiableHeight(height);
				headerView.setState(height > headerView.getContentHeight() ? HeaderView.STATE_READY
						: HeaderView.STATE_NORMAL);
				// Pins the list to its top while the header grows; returning true keeps ListView
				// from scrolling on the same move.
				setSelection(0);
				return true;
			}
			if (pullLoadEnable && !loading && !refreshing && atBottom() && (dy < 0 || footerPull > 0)) {
				// dy is negative when pulling up, so subtracting it grows the pull: dy -36 adds
				// 20. The move still reaches ListView below.
				footerPull = Math.max(0, footerPull - (int) (dy / OFFSET_RADIO));
				showFooter();
				footerView.setState(footerPull > footerView.getFooterHeight() ? AbListViewFooter.STATE_READY
						: AbListViewFooter.STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && headerView.getVisiableHeight() > 0) {
				// CANCEL never starts a refresh; it collapses the header like a short pull.
				if (headerView.getState() == HeaderView.STATE_READY && ev.getAction() == MotionEvent.ACTION_UP) {
					refreshing = true;
					headerView.setState(HeaderView.STATE_REFRESHING);
					// The header stays open at its threshold height until stopRefresh closes it.
					headerView.setVisiableHeight(headerView.getContentHeight());
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					headerView.setVisiableHeight(0);
				}
			}
			if (pullLoadEnable && !loading && footerPull > 0) {
				// A release past the footer's height starts loading; the footer stays shown until
				// stopLoadMore hides it and resets footerPull.
				if (footerPull > footerView.getFooterHeight() && ev.getAction() == MotionEvent.ACTION_UP) {
					loading = true;
					footerView.setState(AbListViewFooter.STATE_REFRESHING);
					if (listener != null) {
						listener.onLoadMore();
					}
				} else {
					footerPull = 0;
					hideFooter();
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Pull-down header: an arrow or a spinner beside a tip text, shown as tall as it is pulled.
	 */
	public static class HeaderView extends LinearLayout {

		public static final int STATE_NORMAL = 0;
		public static final int STATE_READY = 1;
		public static final int STATE_REFRESHING = 2;

		private final LinearLayout container;
		private final ProgressBar progressBar;
		private final TextView tipsText;
		/**
		 * -1 matches no state, so the constructor's setState(STATE_NORMAL) passes the equality
		 * check.
		 */
		private int state = -1;
		private final int contentHeight;

		public HeaderView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			container = new LinearLayout(context);
			container.setOrientation(HORIZONTAL);
			container.setGravity(Gravity.CENTER);
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			container.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tipsText = new TextView(context);
			tipsText.setTextColor(Color.rgb(107, 107, 107));
			tipsText.setTextSize(15);
			tipsText.setPadding(12, 0, 0, 0);
			container.addView(tipsText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// 60 dp in pixels, such as 180 px at density 3.0.
			contentHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
			// The container starts 0 px tall, so the header is hidden until pulled; its layout
			// height is the visible height.
			addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			setState(STATE_NORMAL);
		}

		public void setState(int newState) {
			// Repeated MOVE events with the same state leave the views untouched.
			if (newState == state) {
				return;
			}
			state = newState;
			progressBar.setVisibility(newState == STATE_REFRESHING ? VISIBLE : GONE);
			if (newState == STATE_READY) {
				tipsText.setText("松开立即刷新");
			} else if (newState == STATE_REFRESHING) {
				tipsText.setText("正在刷新...");
			} else {
				tipsText.setText("下拉刷新");
			}
		}

		public int getState() {
			return state;
		}

		/** Height at which a release starts a refresh. */
		public int getContentHeight() {
			return contentHeight;
		}

		public void setVisiableHeight(int height) {
			LayoutParams lp = (LayoutParams) container.getLayoutParams();
			lp.height = Math.max(0, height);
			container.setLayoutParams(lp);
		}

		public int getVisiableHeight() {
			return container.getLayoutParams().height;
		}

		public void setHeaderProgressBarDrawable(Drawable drawable) {
			progressBar.setIndeterminateDrawable(drawable);
		}

		@Override
		public void setBackgroundColor(int color) {
			// Only the container is colored, so the background grows and shrinks with the pulled
			// height.
			container.setBackgroundColor(color);
		}
	}
}
