/*
 * Draws the scan overlay from CameraManager.getFramingRect. Four dimming rectangles cover the area
 * around the frame, and each corner gets two green bars forming an L. Nothing is drawn until
 * setCameraManager supplies a manager; drawViewfinder only invalidates, which makes the view call
 * onDraw again.
 */
package com.google.zxing.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.camera.CameraManager;

/**
 * 取景框:取景区域以外加半透明遮罩,区域四角画边框。
 */
public final class ViewfinderView extends View {

	/**
	 * ARGB black with alpha 0x60, which is 96 of 255, about 38% opaque.
	 */
	private static final int MASK_COLOR = 0x60000000;
	/**
	 * Opaque green.
	 */
	private static final int FRAME_COLOR = 0xff00ff00;
	/**
	 * Each corner bar is 40 px long and 8 px thick.
	 */
	private static final int CORNER_LENGTH = 40;
	private static final int CORNER_WIDTH = 8;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		// The rect is in screen pixels from display metrics, so it lines up with the canvas only
		// when the view fills the screen.
		Rect frame = cameraManager.getFramingRect();
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		paint.setColor(MASK_COLOR);
		// Top strip across the full width, left and right strips at frame height, bottom strip
		// across the full width; together they cover everything outside the frame without overlap.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(FRAME_COLOR);
		// Bars sit inside the frame; with left 135 and top 555, the top-left horizontal bar spans
		// x 135-175, y 555-563, and the vertical bar spans x 135-143, y 555-595.
		canvas.drawRect(frame.left, frame.top, frame.left + CORNER_LENGTH, frame.top + CORNER_WIDTH, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + CORNER_LENGTH, paint);
		canvas.drawRect(frame.right - CORNER_LENGTH, frame.top, frame.right, frame.top + CORNER_WIDTH, paint);
		canvas.drawRect(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top + CORNER_LENGTH, paint);
		canvas.drawRect(frame.left, frame.bottom - CORNER_WIDTH, frame.left + CORNER_LENGTH, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - CORNER_LENGTH, frame.left + CORNER_WIDTH, frame.bottom, paint);
		canvas.drawRect(frame.right - CORNER_LENGTH, frame.bottom - CORNER_WIDTH, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - CORNER_WIDTH, frame.bottom - CORNER_LENGTH, frame.right, frame.bottom, paint);
	}

	/** 请求重绘取景框 */
	public void drawViewfinder() {
		invalidate();
	}
}
