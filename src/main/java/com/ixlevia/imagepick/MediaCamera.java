package com.ixlevia.imagepick;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixlevia.imagepick.utils.FileUtil;
import com.ixlevia.imagepick.utils.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * Camera stand-in: the machine has no camera. While the preview surface exists, the image file
 * named by the system property stub.camera.image (JPEG or PNG) is what the lens sees: every frame
 * interval its bytes, as stored, go to the preview callback with the image's width and height.
 * Without a readable image the camera fails to open and message 6 goes to the message handler.
 * The lens has fixed focus, so focusing ends at once.
 */
public class MediaCamera implements SurfaceHolder.Callback {
	private static final String TAG = "MediaCamera";
	/** 指定"镜头前"图片路径的系统属性 */
	public static final String IMAGE_PROPERTY = "stub.camera.image";
	/** 两帧之间的间隔,与相机的帧率相当 */
	private static final long FRAME_INTERVAL_MS = 100L;
	private static final int MSG_CAMERA_FAILED = 0x6;

	private static String defaultImagePath = "/sdcard/mp/";
	private static String defaultImageName = "";

	private final Handler frameHandler = new Handler(Looper.getMainLooper());
	private Handler msgHandler;
	private IPreviewCamera callbackPreview;
	private File imageFile;
	private boolean previewing;
	private boolean flashOn;

	private final Runnable frameTask = new Runnable() {
		@Override
		public void run() {
			if (!previewing) {
				return;
			}
			deliverFrame();
			frameHandler.postDelayed(this, FRAME_INTERVAL_MS);
		}
	};

	public MediaCamera(SurfaceView surfaceView) {
		surfaceView.getHolder().addCallback(this);
	}

	public static void setDefaultImageName(String name) {
		defaultImageName = name;
	}

	public static String getDefaultImageName() {
		return defaultImageName;
	}

	public static String getDefaultImagePath() {
		return defaultImagePath;
	}

	public void setMsgHandler(Handler handler) {
		msgHandler = handler;
	}

	public void setCallbackPreview(IPreviewCamera callback) {
		callbackPreview = callback;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		String path = System.getProperty(IMAGE_PROPERTY);
		if (path == null || !new File(path).canRead()) {
			LogUtil.e(TAG, "No camera: " + IMAGE_PROPERTY + " names no readable image");
			if (msgHandler != null) {
				msgHandler.sendEmptyMessage(MSG_CAMERA_FAILED);
			}
			return;
		}
		imageFile = new File(path);
		previewing = true;
		frameHandler.postDelayed(frameTask, FRAME_INTERVAL_MS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		previewing = false;
		frameHandler.removeCallbacks(frameTask);
		imageFile = null;
		flashOn = false;
	}

	private void deliverFrame() {
		if (callbackPreview == null) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getPath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return;
		}
		try {
			byte[] data = FileUtil.load(imageFile.getPath());
			callbackPreview.onPreviewFrame(data, options.outWidth, options.outHeight);
		} catch (IOException e) {
			LogUtil.e(TAG, "frame not read: " + e);
		}
	}

	/** Fixed focus: there is nothing to move, so the focus is done as soon as it is asked for. */
	public void takePhotoFocus() {
	}

	public boolean isAutoFocusing() {
		return false;
	}

	public String getFocusMode() {
		return "fixed";
	}

	/** Turns the flash on or off and returns the new state; without an open camera it stays off. */
	public boolean switchFlash() {
		flashOn = imageFile != null && !flashOn;
		return flashOn;
	}
}
