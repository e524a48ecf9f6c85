/*
 * Draws the letters from letters() in equal slots down the bar, highlights the one being touched
 * and maps a touch's y position to a slot. Subclasses choose the list by overriding letters(). The
 * static field is shared by every instance of this class.
 */
package com.chinaums.mpos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar of letters (the static letters, set by the screen before the bar is shown). Touching
 * or sliding over it reports the letter under the finger.
 */
public class LetterList extends View {

	/** Letters shown, top to bottom. */
	public static String[] letters = {};

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	/**
	 * -1 means no letter is highlighted; it is set on down or move and reset on up or cancel.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();

	public LetterList(Context context) {
		super(context);
	}

	public LetterList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The letters this bar shows. */
	protected String[] letters() {
		return letters;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String[] letters = letters();
		if (letters == null || letters.length == 0) {
			return;
		}
		int height = getHeight();
		int width = getWidth();
		float single = (float) height / letters.length;
		paint.setAntiAlias(true);
		// Text takes 80% of a slot but at most 14 sp; with height 520 and 26 letters a slot is 20
		// px, so text is at most 16 px.
		paint.setTextSize(Math.min(single * 0.8f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xff) : Color.rgb(0x66, 0x66, 0x66));
			float x = width / 2f - paint.measureText(letters[i]) / 2f;
			// The baseline sits half the text size below the slot's middle.
			float y = single * i + single / 2f + paint.getTextSize() / 2f;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		String[] letters = letters();
		if (letters == null || letters.length == 0) {
			return false;
		}
		// Example: height 520, 26 letters, y = 105 gives 105 / 520 * 26 = 5.25, so index 5;
		// indexes outside the list are ignored below.
		int index = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener hears only when the slot changes, so sliding within one letter does not
			// repeat it.
			if (index != choose && index >= 0 && index < letters.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(letters[index]);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
