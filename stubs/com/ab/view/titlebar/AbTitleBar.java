// Stand-in for AndBase's AbTitleBar: a horizontal bar with a logo on the left, a title text and a right-hand area.
package com.ab.view.titlebar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbTitleBar extends LinearLayout {
	private final ImageView logoView;
	private final LinearLayout titleLayout;
	private final TextView titleTextView;
	private final LinearLayout rightLayout;

	public AbTitleBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		logoView = new ImageView(context);
		addView(logoView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		titleLayout = new LinearLayout(context);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleTextView = new TextView(context);
		titleTextView.setSingleLine(true);
		titleLayout.addView(titleTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(titleLayout, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

		rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(rightLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setLogo(int resId) {
		logoView.setImageResource(resId);
	}

	public ImageView getLogoView() {
		return logoView;
	}

	public void setLogoOnClickListener(View.OnClickListener listener) {
		logoView.setOnClickListener(listener);
	}

	public void setTitleText(int resId) {
		titleTextView.setText(resId);
	}

	public void setTitleText(String text) {
		titleTextView.setText(text);
	}

	public void setTitleTextSize(int sizePx) {
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
	}

	/** gravity1 places the title inside the space between logo and right area; gravity2 aligns its text. */
	public void setTitleBarGravity(int gravity1, int gravity2) {
		titleLayout.setGravity(gravity1);
		titleTextView.setGravity(gravity2);
	}

	public void setTitleBarBackground(int resId) {
		setBackgroundResource(resId);
	}

	public LinearLayout getRightLayout() {
		return rightLayout;
	}

	public void addRightView(View view) {
		rightLayout.addView(view);
	}
}
