package com.chinaums.mpos.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.mpos.util.DisplayUtil;

/**
 * One row of the side menu: an icon and a title.
 */
public class ResideMenuItem extends LinearLayout {

	private ImageView iconView;
	private TextView titleView;

	public ResideMenuItem(Context context) {
		super(context);
		init(context);
	}

	public ResideMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		init(context);
		iconView.setImageResource(icon);
		titleView.setText(title);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = DisplayUtil.dip2px(context, 12);
		setPadding(pad, pad, pad, pad);
		setClickable(true);

		iconView = new ImageView(context);
		int size = DisplayUtil.dip2px(context, 24);
		addView(iconView, new LayoutParams(size, size));

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = pad;
		addView(titleView, lp);
	}
}
