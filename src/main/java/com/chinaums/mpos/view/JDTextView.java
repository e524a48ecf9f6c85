/*
 * Draws the text itself from the TextView's Layout instead of calling the super draw. Lines that
 * end a paragraph are drawn left-aligned. Every other line is drawn one character at a time, with
 * equal extra space after each, so it fills the content width.
 */
package com.chinaums.mpos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose lines are justified: every line but the last of a paragraph is spread to the full
 * width, which keeps long Chinese paragraphs flush on both sides.
 */
public class JDTextView extends TextView {

	public JDTextView(Context context) {
		super(context);
	}

	public JDTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		CharSequence text = getText();
		float width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		for (int i = 0; i < layout.getLineCount(); i++) {
			int start = layout.getLineStart(i);
			int end = layout.getLineEnd(i);
			String line = text.subSequence(start, end).toString();
			float y = getCompoundPaddingTop() + layout.getLineBaseline(i);
			// A line ending in a newline, or the last line, closes a paragraph; one with fewer
			// than two characters has no gap to widen.
			boolean paragraphEnd = line.endsWith("\n") || i == layout.getLineCount() - 1;
			line = line.replace("\n", "");
			if (paragraphEnd || line.length() < 2) {
				canvas.drawText(line, getCompoundPaddingLeft(), y, paint);
				continue;
			}
			// Example: width 300, line measures 270 with 7 characters, so the gap is 30 / 6 = 5
			// px.
			float gap = (width - paint.measureText(line)) / (line.length() - 1);
			float x = getCompoundPaddingLeft();
			for (int c = 0; c < line.length(); c++) {
				String ch = String.valueOf(line.charAt(c));
				canvas.drawText(ch, x, y, paint);
				x += paint.measureText(ch) + gap;
			}
		}
	}
}
