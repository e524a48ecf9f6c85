package com.chinaums.mpos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.chinaums.mpos.R;
import com.chinaums.mpos.util.MyLog;

/**
 * Pad for a handwritten signature. Strokes are drawn into a bitmap; a fast pen draws a thinner
 * line than a slow one, between minWidth and maxWidth (pixels), with the speed smoothed by
 * velocityFilterWeight (0 to 1, the weight of the newest sample). Attributes come from
 * R.styleable.SignaturePad.
 */
public class SignaturePad extends View {

	/** Tells the owner when something is drawn and when the pad is cleared. */
	public interface OnSignedListener {
		void onSigned();

		void onClear();
	}

	private float minWidth;
	private float maxWidth;
	private float velocityFilterWeight;
	private final Paint paint = new Paint();

	private Bitmap signatureBitmap;
	private Canvas signatureCanvas;
	private OnSignedListener listener;
	private boolean empty = true;

	private float lastX;
	private float lastY;
	private long lastTime;
	private float lastVelocity;
	private float lastWidth;

	public SignaturePad(Context context) {
		this(context, null);
	}

	public SignaturePad(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignaturePad);
		try {
			minWidth = a.getDimension(R.styleable.SignaturePad_minWidth, 3 * density);
			maxWidth = a.getDimension(R.styleable.SignaturePad_maxWidth, 7 * density);
			paint.setColor(a.getColor(R.styleable.SignaturePad_penColor, Color.BLACK));
			velocityFilterWeight = a.getFloat(R.styleable.SignaturePad_velocityFilterWeight, 0.9f);
		} finally {
			a.recycle();
		}
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnSignedListener(OnSignedListener listener) {
		this.listener = listener;
	}

	/** Empties the pad; reason only goes to the log. */
	public void clear(String reason) {
		MyLog.d("SignaturePad cleared: " + reason);
		signatureBitmap = null;
		signatureCanvas = null;
		empty = true;
		invalidate();
		if (listener != null) {
			listener.onClear();
		}
	}

	/** The signature on a white background, the size of the pad. */
	public Bitmap getSignatureBitmap() {
		Bitmap result = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.WHITE);
		if (signatureBitmap != null) {
			canvas.drawBitmap(signatureBitmap, 0, 0, null);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			lastX = x;
			lastY = y;
			lastTime = event.getEventTime();
			lastVelocity = 0;
			lastWidth = (minWidth + maxWidth) / 2;
			drawSegment(x, y, x, y, lastWidth);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				addPoint(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i));
			}
			addPoint(x, y, event.getEventTime());
			break;
		case MotionEvent.ACTION_UP:
			addPoint(x, y, event.getEventTime());
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			return false;
		}
		if (empty) {
			empty = false;
			if (listener != null) {
				listener.onSigned();
			}
		}
		invalidate();
		return true;
	}

	private void addPoint(float x, float y, long time) {
		float dist = (float) Math.hypot(x - lastX, y - lastY);
		long dt = Math.max(1, time - lastTime);
		float velocity = velocityFilterWeight * (dist / dt) + (1 - velocityFilterWeight) * lastVelocity;
		// Pixels per millisecond: about 3 is a fast stroke.
		float width = Math.max(minWidth, maxWidth - velocity * (maxWidth - minWidth) / 3f);
		drawSegment(lastX, lastY, x, y, (lastWidth + width) / 2);
		lastX = x;
		lastY = y;
		lastTime = time;
		lastVelocity = velocity;
		lastWidth = width;
	}

	private void drawSegment(float x0, float y0, float x1, float y1, float width) {
		if (signatureBitmap == null) {
			if (getWidth() <= 0 || getHeight() <= 0) {
				return;
			}
			signatureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			signatureCanvas = new Canvas(signatureBitmap);
		}
		paint.setStrokeWidth(width);
		signatureCanvas.drawLine(x0, y0, x1, y1, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (signatureBitmap != null) {
			canvas.drawBitmap(signatureBitmap, 0, 0, null);
		}
	}
}
