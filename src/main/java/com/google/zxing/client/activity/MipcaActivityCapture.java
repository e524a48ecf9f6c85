/*
 * Runs the camera barcode scan screen for a payment flow. The camera opens once a preview surface
 * exists, either from surfaceCreated or from onResume when the surface survived a pause, and the
 * CaptureActivityHandler created then runs decoding while handleDecode takes a decoded Result. For
 * transaction type 6 a digits-only code goes to SerialPayHelper to pay, and a bad code or a failed
 * payment restarts preview and decoding. For other types the text is returned to the caller and
 * the screen closes. One button toggles the flash, another opens manual code entry, whose result
 * onActivityResult passes on.
 */
package com.google.zxing.client.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.chinaums.mpos.R;
import com.chinaums.mpos.activity.AutoOrientationActivity;
import com.chinaums.mpos.activity.acquire.MerchantAuthorizationCodeActivity;
import com.chinaums.mpos.model.TransactionInfo;
import com.chinaums.mpos.util.DialogUtil;
import com.chinaums.mpos.util.MyLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.camera.CameraManager;
import com.google.zxing.client.decoding.CaptureActivityHandler;
import com.google.zxing.client.decoding.FinishListener;
import com.google.zxing.client.decoding.InactivityTimer;
import com.google.zxing.client.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * 扫描界面，也可以处理一些业务逻辑如：闪光灯打开和关闭、界面跳转等。
 */
public class MipcaActivityCapture extends AutoOrientationActivity implements SurfaceHolder.Callback {
	public static final int GETERWEIMA = 999;
	@AbIocView(click = "btnClick", id = R.id.ll_flash)
	private View llFlash;// 闪光灯打开和关闭按钮

	@AbIocView(id = R.id.ll_top)
	private LinearLayout topLayout;// 摄像区域四周布局
	@AbIocView(id = R.id.ll_buttom)
	private LinearLayout buttomLayout;// 摄像区域四周布局
	@AbIocView(id = R.id.btn_flash)
	private ImageButton btnFlash;
	@AbIocView(id = R.id.tv_flash)
	private TextView tvFlash;
	/**
	 * True while the flash is on; openLight and closeLight keep it in step with the button image
	 * and text.
	 */
	private boolean flashFlag = false;

	private CaptureActivityHandler handler;
	@AbIocView(id = R.id.viewfinder_view)
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;// 扫描成功后震动时间
	private CameraManager cameraManage;// 摄像头管理器

	private TransactionInfo ti;
	/**
	 * Top of the visible window frame, read once the window has focus; 0 means not yet measured.
	 */
	private int statuBarHeight;

	@AbIocView(id = R.id.preview_view)
	private SurfaceView surfaceView;

	/** 进入手动输入码界面的请求码 */
	public static final int INPUT_CODE = 0x11;
	@AbIocView(id = R.id.head_back, click = "btnClick")
	private View headBack;
	@AbIocView(id = R.id.head_title)
	private TextView headTitle;
	@AbIocView(id = R.id.head_button, click = "btnClick")
	private Button headRightBtn;

	@Override
	protected void initActivity(int orietation) {
		// The layout is set first because initCameraManager and initView use the annotated view
		// fields.
		setContentView(R.layout.activity_capture);
		initCameraManager();
		initView();
		initData();
	}

	private void initData() {
		// The launching intent must carry a TransactionInfo under this key, as ti is dereferenced
		// at once.
		ti = getIntent().getParcelableExtra("TransactionInfo");
		getRegex(ti.transactionType);
		payHelper = new MerchantAuthorizationCodeActivity.SerialPayHelper(this, ti);
		payHelper.callBack = new MerchantAuthorizationCodeActivity.SerialPayHelper.CallBack() {

			@Override
			public void onSuccess() {

			}

			// A failed payment goes back to scanning instead of closing the screen.
			@Override
			public void onFailed() {
				rePrepare();
			}
		};
	}

	private void initView() {
		headTitle.setText(R.string.camera_scan);
		headRightBtn.setVisibility(View.VISIBLE);
		headRightBtn.setText(R.string.input_code);
	}

	/** 放置于窗口构造完成后,获取窗口的各个属性,从而设置好摄像区域四周布局的显示 */
	private void initViewParams() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// t is three quarters of the screen width and m the rest of the height, and the margins
		// split m around t. For 1080x1920 with a 60-pixel status bar, t = 810 and m = 1110, so the
		// top strip's bottom margin is (int)(810 + 693.75 - 60) = 1443 and the bottom strip's top
		// margin is (int)(810 + 416.25) = 1226.
		float t = w * 3 / 4.0F;
		float m = h - t;
		int ww = (int) (t + m * 5 / 8 - statuBarHeight);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
		rlp.bottomMargin = ww;
		topLayout.setLayoutParams(rlp);
		int aa = (int) (t + m * 3 / 8);
		RelativeLayout.LayoutParams rlpBuButton = (RelativeLayout.LayoutParams) buttomLayout.getLayoutParams();
		rlpBuButton.topMargin = aa;
		buttomLayout.setLayoutParams(rlpBuButton);
	}

	/** 初始化相机管理工具 */
	private void initCameraManager() {
		CameraManager.init(getApplicationContext());
		cameraManage = CameraManager.get();
		viewfinderView.setCameraManager(cameraManage);
		surfaceHolder = surfaceView.getHolder();
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	private SurfaceHolder surfaceHolder;// 图像流显示控制器

	public void btnClick(View v) {
		if (v == llFlash) {
			if (flashFlag) {
				// 如果开启闪关灯就关上
				closeLight();
			} else {
				// 如果关闭闪关灯就打开
				openLight();
			}
		} else if (v == headBack) {
			finish();
		} else if (v == headRightBtn) {
			// 进入输入验证码界面
			Intent intent = new Intent(MipcaActivityCapture.this, MerchantAuthorizationCodeActivity.class);
			intent.putExtra("TransactionInfo", ti);
			// Opened for a result so onActivityResult can close this screen when manual entry is
			// cancelled or pass its result through.
			startActivityForResult(intent, INPUT_CODE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Window metrics are only known once the window is laid out, so the margins are set on the
		// first focus change; if frame.top stays 0 the measurement repeats on later focus changes.
		if (statuBarHeight == 0) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			statuBarHeight = frame.top;
			initViewParams();
		}
	}

	/** 关闭闪光灯 */
	private void closeLight() {
		flashFlag = false;
		btnFlash.setImageResource(R.drawable.camera_flash_on);// 切换图片
		tvFlash.setText(R.string.camera_flash_turn_on);// 切换文字
		cameraManage.disableFlashlight();// 执行关闭操作
	}

	/** 打开闪光灯 */
	private void openLight() {
		flashFlag = true;
		btnFlash.setImageResource(R.drawable.camera_flash_off);// 切换图片
		tvFlash.setText(R.string.camera_flash_turn_off);// 切换文字
		cameraManage.enableFlashlight();// 执行开启操作
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			if (surfaceHolder == null)
				initCameraManager();
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is skipped in silent or vibrate ringer modes; vibration stays on regardless.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Decoding is stopped and the handler dropped before the camera driver closes, so
		// initCamera builds a fresh handler on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		cameraManage.closeDriver();

		// Resets the flag and the button to flash-off, matching the closed camera.
		closeLight();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/** 条形码解析 */
	public void handleDecode(Result obj, Bitmap barcode) {

		// Concatenation turns a null text into the string "null", so only a truly empty text
		// reaches the final rePrepare below.
		String resultString = "" + obj.getText();
		if (!resultString.equals("")) {
			if (ti.transactionType == 6) {
				MyLog.e("resultString.matches(regex) = " + resultString.matches(regex));
				// Type 6 accepts 1 to 30 digits only: 1234567890 goes to payment, 12AB restarts
				// scanning.
				if (resultString.matches(regex)) {
					playBeepSoundAndVibrate();
					payHelper.mobilePay(resultString);
				} else {
					rePrepare();
				}
			} else {
				playBeepSoundAndVibrate();
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", resultString);
				resultIntent.putExtras(bundle);
				// The caller may choose the result code through the resultCode extra; RESULT_OK is
				// used when it is absent.
				this.setResult(getIntent().getIntExtra("resultCode", RESULT_OK), resultIntent);
				finish();
			}
		} else {
			rePrepare();
		}
	}

	private void rePrepare() {
		inactivityTimer.onActivity();
		// Needs the handler from initCamera; it is null before the camera opens and after onPause.
		handler.restartPreviewAndDecode();
	}

	public CameraManager getCameraManager() {
		return cameraManage;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// Any IOException or RuntimeException from opening the camera shows an error dialog
			// with a FinishListener, and no handler is made.
			cameraManage.openDriver(surfaceHolder);
		} catch (IOException ioe) {
			displayFrameworkBugMessageAndExit();
			return;
		} catch (RuntimeException e) {
			displayFrameworkBugMessageAndExit();
			return;
		}
		// Only one handler exists at a time; a surviving handler is reused.
		if (handler == null) {
			handler = new CaptureActivityHandler(MipcaActivityCapture.this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second callback opening the camera again while the surface exists.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void initBeepSound() {
		// Built at most once, and only when the beep is allowed; later resumes reuse it.
		if (playBeep && mediaPlayer == null) {
			// 在音乐流上播放提示音
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a failed load the player is dropped, so playBeepSoundAndVibrate plays no
				// sound.
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/** 解析成功后播放声音和震动 */

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/** 无相机出错时,提示并可以退出 */
	private void displayFrameworkBugMessageAndExit() {
		DialogUtil.showDialog(this, getString(R.string.msg_camera_framework_bug), new FinishListener(this));
	}

	private String regex;

	/**
	 * Only transaction type 6 sets a pattern; for other types regex stays null, and handleDecode
	 * reads it only for type 6.
	 */
	private void getRegex(int transactionType) {
		switch (transactionType) {
		case 6:
			regex = "[0-9]{1,30}";
			break;

		default:
			break;
		}
	}

	private MerchantAuthorizationCodeActivity.SerialPayHelper payHelper;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling manual entry closes the scanner as well; result code 10 or RESULT_OK from any
		// request is handed to this screen's caller with its data.
		if (requestCode == INPUT_CODE && resultCode == RESULT_CANCELED) {
			finish();
		} else if (10 == resultCode || RESULT_OK == resultCode) {
			setResult(resultCode, data);
			finish();
		}
	}
}
