package com.chinaums.mpos.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that one finger drags and two fingers zoom, by moving its own bounds. The image keeps
 * its width/height ratio (setImageTemp) and always covers the drag limit rectangle (the crop
 * square), so the crop never reaches outside the picture. It grows to at most three screen widths and three
 * screen heights.
 */
public class DragImageView extends ImageView {

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	private int screenW;
	private int screenH;
	private double imageTemp = 1;
	private int limitLeft;
	private int limitRight;
	private int limitTop;
	private int limitBottom;
	private Activity mActivity;

	private int mode = MODE_NONE;
	private float lastX;
	private float lastY;
	private float startDistance;
	private int startLeft;
	private int startTop;
	private int startRight;
	private int startBottom;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int w) {
		screenW = w;
	}

	public void setScreen_H(int h) {
		screenH = h;
	}

	/** Width divided by height of the image. */
	public void setImageTemp(double temp) {
		if (temp > 0) {
			imageTemp = temp;
		}
	}

	/** The rectangle (in the parent's coordinates) that the image must keep covering. */
	public void setDragLimit(int left, int right, int top, int bottom) {
		limitLeft = left;
		limitRight = right;
		limitTop = top;
		limitBottom = bottom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = MODE_DRAG;
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mode = MODE_ZOOM;
				startDistance = distance(event);
				startLeft = getLeft();
				startTop = getTop();
				startRight = getRight();
				startBottom = getBottom();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				lastX = event.getRawX();
				lastY = event.getRawY();
				place(getLeft() + dx, getTop() + dy, getWidth(), getHeight());
			} else if (mode == MODE_ZOOM && event.getPointerCount() >= 2 && startDistance > 10f) {
				float scale = distance(event) / startDistance;
				int w = (int) ((startRight - startLeft) * scale);
				int max = screenW > 0 ? screenW * 3 : Integer.MAX_VALUE;
				w = Math.min(w, max);
				int h = (int) (w / imageTemp);
				if (screenH > 0 && h > screenH * 3) {
					h = screenH * 3;
					w = (int) (h * imageTemp);
				}
				// Never smaller than the limit rectangle in either direction.
				if (w < limitRight - limitLeft) {
					w = limitRight - limitLeft;
					h = (int) (w / imageTemp);
				}
				if (h < limitBottom - limitTop) {
					h = limitBottom - limitTop;
					w = (int) (h * imageTemp);
				}
				int cx = (startLeft + startRight) / 2;
				int cy = (startTop + startBottom) / 2;
				place(cx - w / 2, cy - h / 2, w, h);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = MODE_NONE;
			break;
		default:
			break;
		}
		return true;
	}

	/** Lays the view out at left/top with the size, moved back so it covers the limit rectangle. */
	private void place(int left, int top, int w, int h) {
		if (limitRight > limitLeft) {
			left = Math.min(left, limitLeft);
			left = Math.max(left, limitRight - w);
		}
		if (limitBottom > limitTop) {
			top = Math.min(top, limitTop);
			top = Math.max(top, limitBottom - h);
		}
		layout(left, top, left + w, top + h);
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
