/*
 * Watches touches on their way to its first child. When the finger lifts, it compares vertical
 * travel with a density-scaled threshold, and if the child cannot scroll further that way it calls
 * onLoadMore or onRefresh. A footer text view, appended after inflation, shows during load-more,
 * and isLoading blocks both gestures until loadmoreFinish clears it. Events are always passed on
 * to normal dispatch, so the child still scrolls.
 */
package com.unionpay.mysends.view.listView.rerefsh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住一个列表的布局：列表在顶部时下拉触发onRefresh，在底部时上拉显示“正在加载...”并触发onLoadMore，
 * 加载结束后由调用方调用loadmoreFinish
 */
public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener listener;
	private TextView loadMoreView;
	private boolean isLoading;
	private float downY;
	private final int distance;// 触发的最小拖动距离

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels: at density 2.0 this is 120 px, and the footer padding, a quarter of it,
		// is 30 px.
		distance = (int) (60 * context.getResources().getDisplayMetrics().density);
		loadMoreView = new TextView(context);
		loadMoreView.setText("正在加载...");
		loadMoreView.setGravity(Gravity.CENTER);
		loadMoreView.setPadding(0, distance / 4, 0, distance / 4);
		loadMoreView.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added in onFinishInflate so the footer comes after the inflated child and getChildAt(0)
		// stays the content. A layout built in code without inflation never gets the footer.
		addView(loadMoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A negative dy means the finger moved up. With a 120 px threshold, dy of -150 with
			// the content at its bottom triggers load-more.
			float dy = ev.getY() - downY;
			View content = getChildAt(0);
			if (listener != null && content != null && !isLoading) {
				// canScrollVertically(1) being false means the content is already at its bottom.
				if (dy < -distance && !content.canScrollVertically(1)) {
					isLoading = true;
					loadMoreView.setVisibility(View.VISIBLE);
					listener.onLoadMore(this);
				} else if (dy > distance && !content.canScrollVertically(-1)) {
					// Refresh does not set isLoading, so every qualifying pull calls onRefresh
					// again.
					listener.onRefresh(this);
				}
			}
			break;
		}
		// The result of normal dispatch is returned unchanged, so this layout never consumes the
		// gesture itself.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 加载更多结束
	 * @param refreshResult 加载结果（0成功），只收起加载提示
	 */
	public void loadmoreFinish(int refreshResult) {
		// This must be called after each onLoadMore. While isLoading stays true, both pull
		// gestures are ignored. refreshResult is not read.
		isLoading = false;
		loadMoreView.setVisibility(View.GONE);
	}
}
