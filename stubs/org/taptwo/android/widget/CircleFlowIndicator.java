// Stand-in for taptwo's CircleFlowIndicator: a row of circles under a ViewFlow, one per real item, the selected one
// drawn with the active colour. Reads the CircleFlowIndicator attrs except fadeOut (it never fades).
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.chinaums.mpos.R;

public class CircleFlowIndicator extends View {
	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float activeRadius;
	private float separation;
	private boolean centered;
	private ViewFlow viewFlow;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		int activeColor = Color.WHITE;
		int inactiveColor = 0x44FFFFFF;
		int activeType = STYLE_FILL;
		int inactiveType = STYLE_STROKE;
		radius = 4 * density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
			activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, activeColor);
			inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, inactiveColor);
			activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, activeType);
			inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, inactiveType);
			radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, radius);
			activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, radius);
			separation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 2 * radius + radius);
			centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
			a.recycle();
		} else {
			activeRadius = radius;
			separation = 3 * radius;
		}
		setPaint(activePaint, activeColor, activeType);
		setPaint(inactivePaint, inactiveColor, inactiveType);
	}

	private static void setPaint(Paint paint, int color, int type) {
		paint.setColor(color);
		paint.setStyle(type == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	void setViewFlow(ViewFlow flow) {
		viewFlow = flow;
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return viewFlow == null ? 0 : Math.max(viewFlow.getSideBuffer(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float r = Math.max(radius, activeRadius);
		int count = getCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + (count > 0 ? (count - 1) * separation + 2 * r : 0)) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * r) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float r = Math.max(radius, activeRadius);
		float left = getPaddingLeft() + r;
		if (centered) {
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - ((count - 1) * separation + 2 * r)) / 2;
		}
		float cy = getPaddingTop() + r;
		// The active circle only moves when ViewFlow reloads and invalidates this view, whereas
		// the library's indicator slides it between circles as the pager scrolls.
		int active = viewFlow.getSelectedItemPosition() % count;
		for (int i = 0; i < count; i++) {
			if (i == active) {
				canvas.drawCircle(left + i * separation, cy, activeRadius, activePaint);
			} else {
				canvas.drawCircle(left + i * separation, cy, radius, inactivePaint);
			}
		}
	}
}
