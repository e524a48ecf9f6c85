/*
 * Serves preview frames read from an image file in place of a camera. init creates one shared
 * instance and get returns it. openDriver must succeed before startPreview turns previewing on.
 * Each requestPreviewFrame then schedules exactly one delayed frame on the caller's handler
 * thread, so the consumer must ask again for every further frame. stopPreview cancels the frame
 * still waiting, and closeDriver also forgets the file.
 */
package com.google.zxing.client.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * 相机管理(替身):本机没有相机,预览帧取自系统属性 stub.camera.image 指定的图片文件(PNG/JPEG),
 * 每次取帧时读入并转为亮度数据(每像素一字节),交给解码线程,与相机预览帧的 Y 分量同一格式。
 * 没有指定图片时,打开相机失败。
 */
public final class CameraManager {

	/** 指定"镜头前"图片路径的系统属性 */
	public static final String IMAGE_PROPERTY = "stub.camera.image";
	/** 两帧之间的间隔,与相机的帧率相当 */
	private static final long FRAME_INTERVAL_MS = 100L;

	/**
	 * One instance per process; later init calls keep the first Context.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private File imageFile;
	private boolean previewing;
	private boolean flashlightOn;
	private Handler previewHandler;
	private Runnable pendingFrame;
	private Rect framingRect;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/** 打开"相机":检查图片文件是否可读 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		String path = System.getProperty(IMAGE_PROPERTY);
		// canRead is false for a missing file too, so both cases fail the same way.
		if (path == null || !new File(path).canRead()) {
			throw new IOException("No camera: " + IMAGE_PROPERTY + " names no readable image");
		}
		imageFile = new File(path);
	}

	public void closeDriver() {
		stopPreview();
		imageFile = null;
		flashlightOn = false;
	}

	public void startPreview() {
		// Without a successful openDriver, preview stays off and requestPreviewFrame returns at
		// once.
		if (imageFile != null) {
			previewing = true;
		}
	}

	public void stopPreview() {
		// Cancels a frame that has not run yet; a message that frame already sent stays in the
		// queue.
		if (previewHandler != null && pendingFrame != null) {
			previewHandler.removeCallbacks(pendingFrame);
		}
		previewHandler = null;
		pendingFrame = null;
		previewing = false;
	}

	/**
	 * 请求一帧预览数据:一个帧间隔后,在 handler 所在线程读图,以消息 what 送出,
	 * obj 为亮度数据,arg1 为宽,arg2 为高。图片读不出时不送帧。
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (!previewing) {
			return;
		}
		// Copied now, so the runnable still has the file even if closeDriver clears the field
		// before the delay ends.
		final File file = imageFile;
		previewHandler = handler;
		// Only the latest request is tracked; a second request made before the first runs replaces
		// it here, and stopPreview can then cancel only the newer one.
		pendingFrame = new Runnable() {
			@Override
			public void run() {
				// The file is decoded again for every frame on the handler's thread, so edits to
				// the image show up in the next frame.
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap == null) {
					return;
				}
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int[] pixels = new int[width * height];
				bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				byte[] luminance = new byte[width * height];
				for (int i = 0; i < pixels.length; i++) {
					int p = pixels[i];
					int r = (p >> 16) & 0xff;
					int g = (p >> 8) & 0xff;
					int b = p & 0xff;
					// Weights red, green and blue 1:2:1 and ignores alpha; for example, pure red
					// (255,0,0) gives 255/4 = 63, and white gives 1020/4 = 255.
					luminance[i] = (byte) ((r + 2 * g + b) / 4);
				}
				handler.obtainMessage(what, width, height, luminance).sendToTarget();
			}
		};
		handler.postDelayed(pendingFrame, FRAME_INTERVAL_MS);
	}

	/** 取景框:屏幕中央,宽为屏宽的四分之三的正方形 */
	public Rect getFramingRect() {
		// Computed once and cached, so later changes to the display metrics are not picked up.
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// The side is three quarters of the shorter screen edge; on 1080x1920 it is 810, with
			// left (1080-810)/2 = 135 and top (1920-810)/2 = 555.
			int size = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 4;
			int left = (dm.widthPixels - size) / 2;
			int top = (dm.heightPixels - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	public void enableFlashlight() {
		// Stays off unless openDriver has succeeded.
		flashlightOn = imageFile != null;
	}

	public void disableFlashlight() {
		flashlightOn = false;
	}
}
