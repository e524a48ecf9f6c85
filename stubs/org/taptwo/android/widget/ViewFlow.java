// Stand-in for taptwo's ViewFlow: a horizontal pager over an Adapter's views (swipe, setSelection, a flow indicator,
// timed auto-flow). It keeps the selected view and up to sideBuffer views on each side; sideBuffer is also the number
// of circles the indicator shows (the selected circle is position % sideBuffer), which suits adapters that repeat
// sideBuffer real items.
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.chinaums.mpos.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewFlow extends ViewGroup {
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private float lastMotionX;
	private boolean dragging;

	private Adapter adapter;
	private int sideBuffer = 2;
	private int current;
	private int firstLoaded;
	private CircleFlowIndicator indicator;

	private long timeSpan = 3000;
	private boolean autoFlow;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			load(current, true);
		}

		@Override
		public void onInvalidated() {
			load(current, true);
		}
	};

	private final Runnable autoFlowTick = new Runnable() {
		@Override
		public void run() {
			if (adapter != null && adapter.getCount() > 1) {
				snapTo(current + 1 < adapter.getCount() ? current + 1 : 0);
			}
			postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
			sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, sideBuffer);
			a.recycle();
		}
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		load(0, true);
	}

	/** Views kept loaded on each side of the selected one, and the indicator's circle count. */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	int getSideBuffer() {
		return sideBuffer;
	}

	int getSelectedItemPosition() {
		return current;
	}

	public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	/** Shows the position at once, without scrolling. */
	public void setSelection(int position) {
		scroller.forceFinished(true);
		load(position, false);
	}

	/** Time each view stays before auto-flow moves on, in ms. */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		removeCallbacks(autoFlowTick);
		postDelayed(autoFlowTick, timeSpan);
	}

	public void stopAutoFlowTimer() {
		autoFlow = false;
		removeCallbacks(autoFlowTick);
	}

	/**
	 * Selects the position and loads the views around it. Views of positions still in range are kept unless
	 * rebind is set (the data changed).
	 */
	private void load(int position, boolean rebind) {
		int count = adapter == null ? 0 : adapter.getCount();
		position = Math.max(0, Math.min(position, count - 1));
		Map<Integer, View> old = new HashMap<Integer, View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.put(firstLoaded + i, getChildAt(i));
		}
		removeAllViewsInLayout();
		int first = Math.max(0, position - Math.max(sideBuffer, 1));
		int last = Math.min(count - 1, position + Math.max(sideBuffer, 1));
		List<View> spare = new ArrayList<View>();
		for (Map.Entry<Integer, View> e : old.entrySet()) {
			if (rebind || e.getKey() < first || e.getKey() > last) {
				spare.add(e.getValue());
			}
		}
		for (int pos = first; pos <= last; pos++) {
			View child = rebind ? null : old.get(pos);
			if (child == null) {
				child = adapter.getView(pos, spare.isEmpty() ? null : spare.remove(0), this);
			}
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		// Apart from invalidating the indicator, nothing is told of the new selection, whereas the
		// library's ViewFlow calls its ViewSwitchListener and the indicator's onSwitched on each
		// switch.
		firstLoaded = first;
		current = count == 0 ? 0 : position;
		requestLayout();
		invalidate();
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	/** Selects the position and scrolls there from where the view now stands. */
	private void snapTo(int position) {
		int width = getWidth();
		if (width == 0) {
			setSelection(position);
			return;
		}
		int absoluteX = firstLoaded * width + getScrollX();
		scroller.forceFinished(true);
		load(position, false);
		int from = absoluteX - firstLoaded * width;
		int to = (current - firstLoaded) * width;
		scrollTo(from, 0);
		scroller.startScroll(from, 0, to - from, 0, Math.min(600, Math.abs(to - from) + 100));
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}

	/** Moves the scroll one animation frame further until the snap ends. */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (changed) {
			scroller.forceFinished(true);
		}
		// During a snap the animated position stays; otherwise the selected page is shown.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
		} else {
			scrollTo((current - firstLoaded) * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			removeCallbacks(autoFlowTick);
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			int x = getScrollX() + (int) (lastMotionX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, maxX)), 0);
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getXVelocity();
			int target;
			if (velocity > SNAP_VELOCITY) {
				target = current - 1;
			} else if (velocity < -SNAP_VELOCITY) {
				target = current + 1;
			} else {
				int width = Math.max(getWidth(), 1);
				target = firstLoaded + (getScrollX() + width / 2) / width;
			}
			snapTo(target);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			if (autoFlow) {
				postDelayed(autoFlowTick, timeSpan);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			removeCallbacks(autoFlowTick);
			postDelayed(autoFlowTick, timeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(autoFlowTick);
		super.onDetachedFromWindow();
	}
}
