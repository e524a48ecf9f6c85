/*
 * Drives the scan loop across two threads. The main-thread handler tracks state, and a decode
 * HandlerThread runs MultiFormatReader. CameraManager posts each frame onto decodeHandler as a
 * DECODE message, and decode posts DECODE_SUCCEEDED or DECODE_FAILED back to the main handler. A
 * failure requests the next frame. A success hands the result to the activity and waits for
 * restartPreviewAndDecode. quitSynchronously sets DONE so that late results are ignored.
 */
package com.google.zxing.client.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.activity.MipcaActivityCapture;
import com.google.zxing.client.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描界面的消息处理:在解码线程中用 MultiFormatReader 解析预览帧,
 * 解析成功后把结果交给 MipcaActivityCapture.handleDecode,失败则继续取下一帧。
 */
public final class CaptureActivityHandler extends Handler {

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final MipcaActivityCapture activity;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader multiFormatReader;
	private State state;

	public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		// Bound to the main looper, so handleMessage and handleDecode run on the UI thread
		// whichever thread builds this.
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = activity.getCameraManager();

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// A null or empty list leaves POSSIBLE_FORMATS unset, and the reader tries every format it
		// supports.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};

		// Starting in SUCCESS is what lets the restartPreviewAndDecode call below request the
		// first frame, since it acts only from SUCCESS.
		state = State.SUCCESS;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	/** 在解码线程中解析一帧亮度数据 */
	private void decode(byte[] data, int width, int height) {
		// Uses the whole frame as the crop, not the framing rect, and expects one luminance byte
		// per pixel as CameraManager produces.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
				height, false);
		Result rawResult = null;
		try {
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// 本帧没有可识别的条码
		} finally {
			// Resetting in finally clears the reader between frames, whether the decode succeeded
			// or not.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			// Sent to this main-thread handler, not to decodeHandler, so the result crosses back
			// to the UI thread.
			obtainMessage(DECODE_SUCCEEDED, new Object[] { rawResult, barcode }).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message message) {
		// Results that arrive after quitSynchronously are dropped.
		if (state == State.DONE) {
			return;
		}
		switch (message.what) {
		case DECODE_SUCCEEDED:
			state = State.SUCCESS;
			Object[] decoded = (Object[]) message.obj;
			// No new frame is requested here; scanning resumes only through
			// restartPreviewAndDecode.
			activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
			break;
		case DECODE_FAILED:
			state = State.PREVIEW;
			// Keeps the loop going about once per frame interval until a code is found or the
			// handler quits.
			cameraManager.requestPreviewFrame(decodeHandler, DECODE);
			break;
		default:
			break;
		}
	}

	/** 停止预览与解码线程 */
	public void quitSynchronously() {
		// DONE is set before the thread stops, so messages posted in the meantime are ignored and
		// then removed below.
		state = State.DONE;
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			// The wait is capped at 500 ms, so a decode still running may post later; the DONE
			// check covers that case.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// 继续退出
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	/** 重新开始取帧解析(上次解析成功后调用) */
	public void restartPreviewAndDecode() {
		// The guard stops repeated calls from starting a second frame loop while one is already in
		// PREVIEW.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, DECODE);
			activity.drawViewfinder();
		}
	}
}
