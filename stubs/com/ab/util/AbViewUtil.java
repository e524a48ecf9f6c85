// Stand-in for AndBase's AbViewUtil: measures a view before it is laid out.
package com.ab.util;

import android.view.View;
import android.view.ViewGroup;

public class AbViewUtil {

	/** Measures the view with its own layout params (width as the parent would give it, height unbounded unless fixed). */
	public static void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec = p.height > 0
				? View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
	}
}
