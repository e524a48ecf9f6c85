/*
 * Draws a vertical wheel of whole numbers and lets the user drag it to pick one. The selection is
 * held as an index counted from minValue. onDraw paints the selected value in black at the center
 * and its neighbours in gray above and below, all shifted by the part of a drag not yet worth a
 * whole row. onTouchEvent turns drag distance into index steps. Listeners hear when a drag starts
 * and when it ends, and owners read the index back.
 */
package com.unionpay.mysends.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字滚轮：在[min, max]中上下拖动选择一个数，选中项显示在中间。
 * 拖动开始和结束时通知OnWheelScrollListener
 */
public class WheelView extends View {

	/**
	 * This is the number of rows the measured height holds. onDraw also paints one extra row at
	 * each edge, so rows sliding in are drawn too.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private int minValue = 0;
	private int maxValue = 0;
	private int currentItem = 0;// 选中项的下标，值为minValue + currentItem
	private String format = "%02d";
	private int textSize = 40;
	private float offset;// 未满一格的拖动距离
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param format 显示格式，如"%02d"
	 */
	public void setRange(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		// This re-clamps the current index to the new range, so an index past the new end moves to
		// the last value.
		setCurrentItem(currentItem);
	}

	public int getMinValue() {
		return minValue;
	}

	public void setCurrentItem(int index) {
		// The index is clamped to 0 through maxValue - minValue. With a range of 1 to 12, index 15
		// becomes 11 and -3 becomes 0.
		currentItem = Math.max(0, Math.min(index, maxValue - minValue));
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		// Text size changes the measured width and height, so a layout pass is needed, not just a
		// redraw.
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemHeight() {
		// Each row is twice the text size, so size 40 gives 80 px rows and a view 400 px tall.
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		// The width comes from maxValue in the display format, plus one text size of padding on
		// each side.
		int width = (int) paint.measureText(String.format(format, maxValue)) + textSize * 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), itemHeight() * VISIBLE_ITEMS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		int h = itemHeight();
		// centerY moves with the drag offset, so the rows slide under the finger.
		float centerY = getHeight() / 2f + offset;
		// With 5 visible rows, i runs from -3 to 3: the five shown rows plus one partly shown row
		// at each edge.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index > maxValue - minValue) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Adding a third of the text size lowers the baseline so the glyphs sit near the row's
			// middle.
			float y = centerY + i * h + textSize / 3f;
			canvas.drawText(String.format(format, minValue + index), getWidth() / 2f, y, paint);
		}
		// 选中框
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, getHeight() / 2f - h / 2f, getWidth(), getHeight() / 2f - h / 2f, paint);
		canvas.drawLine(0, getHeight() / 2f + h / 2f, getWidth(), getHeight() / 2f + h / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// This stops parents such as a scroll view from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = event.getY();
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			int h = itemHeight();
			// 向下拖动一格，选中上一项；到头后不再移动
			while (offset > h / 2f && currentItem > 0) {
				currentItem--;
				offset -= h;
			}
			while (offset < -h / 2f && currentItem < maxValue - minValue) {
				currentItem++;
				offset += h;
			}
			// At either end the loops stop stepping, so the offset is capped at half a row and the
			// wheel slides at most half a row past its first or last value.
			offset = Math.max(-h / 2f, Math.min(h / 2f, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing drops the leftover offset, so the wheel snaps back onto the selected row.
			offset = 0;
			invalidate();
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
			break;
		}
		// Every event is consumed, so the wheel keeps the whole gesture once it gets the down.
		return true;
	}
}
