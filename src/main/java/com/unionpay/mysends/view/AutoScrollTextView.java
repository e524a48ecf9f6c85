/*
 * Draws its own text and moves it one pixel left per frame, redrawing continuously once scrolling
 * starts. init captures the text, width and baseline. Until init runs, onDraw falls back to normal
 * TextView drawing.
 */
package com.unionpay.mysends.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 从右向左循环滚动一行文字的提示条。先setText，再init测量，再startScroll
 */
public class AutoScrollTextView extends TextView {

	private float textLength;// 文字宽度
	private float viewWidth;// 控件宽度
	private float step;// 已滚动的距离
	private float y;// 文字基线
	private boolean isStarting = false;
	private Paint paint;
	private String text = "";

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 按当前文字和字号测量；控件还没有宽度时以屏幕宽度为准
	 */
	@SuppressWarnings("deprecation")
	public void init(WindowManager windowManager) {
		paint = getPaint();
		// The text is copied here, so text set after init is not drawn until init runs again.
		text = getText().toString();
		textLength = paint.measureText(text);
		viewWidth = getWidth();
		if (viewWidth == 0 && windowManager != null) {
			viewWidth = windowManager.getDefaultDisplay().getWidth();
		}
		step = 0;
		// The baseline is approximated as text size plus top padding. For 14 px text with 4 px
		// padding, it draws at y = 18.
		y = getTextSize() + getPaddingTop();
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			super.onDraw(canvas);
			return;
		}
		paint.setColor(getCurrentTextColor());
		// When step is 0, x equals viewWidth, so the text starts just past the right edge.
		canvas.drawText(text, viewWidth - step, y, paint);
		if (!isStarting) {
			return;
		}
		step += 1;
		// 整段文字移出左边后从右边重新进入
		if (step > viewWidth + textLength) {
			step = 0;
		}
		// invalidate schedules the next draw, which forms the animation loop without any timer.
		invalidate();
	}
}
