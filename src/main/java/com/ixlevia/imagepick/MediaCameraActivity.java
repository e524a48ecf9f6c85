/*
 * Runs a camera preview screen that passes each preview frame to a native recognizer in one of
 * three modes (single, multi, multi right side) and shows the recognized codes. MediaCamera
 * delivers frames to onPreviewFrame. A result that passes the checks sets isRecord, which blocks
 * further frames, and posts MSG_GUANZI_RECOG_SUCCESS to mHandler. The handler either shows the
 * code or merges comma-separated codes into mData behind the list adapter, then posts
 * REJECT_MSG_RECORD_END to clear isRecord. A second gate, isRecording, is cleared by list edits
 * and mode switches and set again by message 7 two seconds later. The snapshot button hands the
 * codes to EngineGuanzi.setRecResult and finishes; the back button hands over an empty string.
 */
package com.ixlevia.imagepick;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevia.guanzi.EngineGuanzi;
import com.ixlevia.imagepick.utils.LogUtil;
import com.ixlevia.imagepick.view.DrawDashLineView;
import com.ixlevia.imagepick.view.DrawRectView2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.opencv.samples.facedetect.DetectionRMB;

public class MediaCameraActivity extends Activity implements IPreviewCamera {


	private static final String TAG = "MediaCameraActivity";
	public static final String FILE_DigitImg = "/sdcard/mp/gzh-digit-gz";
	private static final int HEIGHT_CLIP = 160;
	private static final int TYPE_GUANZI_SINGLE=0;
	private static final int TYPE_GUANZI_MUL=1;
	private static final int TYPE_GUANZI_MUL_RIGHTSIDE=2;
	private static int MAX_PHOTOS = 50;
	private static final String FILE_GUANZI = "clip_guanzi";
	private static final String FILE_GUANZI_ROTATE = "clip_guanzi_rotate.jpg";
	private static final int MSG_GUANZI_RECOG_SUCCESS = 0x4;
	
	private String mPackagename;//外部使用的包名
	private MediaCamera mCamera;
	private SurfaceView mSurfaceView;
	private DrawRectView2 drawrectView;
	private DrawDashLineView drawdash_view_left;
	private DrawDashLineView drawdash_view_right;
	private Button button_snapshot;
	private Button btnFlash;
	private TextView tv_gzh;
	private TextView tv_gzh_prompt;
	private TextView tv_zhangshu;
	/**
	 * On each successful recognition this is compared with EngineGuanzi.maxTimes; the delete
	 * helpers lower it or reset it to zero.
	 */
	public int totalDigit = 0;
	/**
	 * Incremented after every native recognition call so each call gets its own file name; the
	 * first call writes FILE_DigitImg + "0.jpg", then "1.jpg", and so on.
	 */
	public int totalNum = 0;
	private Button btnChongxin,btnSingle,btnMul,btnMulRightside;
	/**
	 * True from a posted result until REJECT_MSG_RECORD_END is handled; while it is true,
	 * onPreviewFrame runs no recognition.
	 */
	public boolean isRecord = false;
	/**
	 * Holds the single-mode result passed to EngineGuanzi and tested by onBackPressed; the delete
	 * helpers treat it as a ';' or '\n' separated list.
	 */
	private String resultAll = "";
	/**
	 * Set once by the snapshot button; after that, frames are no longer recognized and
	 * REJECT_MSG_RECORD_END returns early.
	 */
	private boolean hasSubmit = false;
	/**
	 * Set to one of the three TYPE_ constants, first from the intent extra "type" in onCreate and
	 * later by setDetectType.
	 */
	private int mTypeDetect = 0;
	/**
	 * Read only by clipImageRegion to number the clipped file in the multi modes.
	 */
	private int currentPic = 1;
	private BitmapRegionDecoder mDecoder;
	private int timesDetect = 0;
	private ImageView btnBack;
	private TextView tv_have_record;
	private ListView mLv_show_result;
	private ArrayAdapter<String> mAdapter;
	private ArrayList<String> mData;
	private View line_align;
	private View line_land;
	private int ScreenWidth;
	private int ScreenHeight;
	private static final int maxPic = 5;
	private int timesConfirm = 0;
	private int MaxTimesConfirm = 3;
	private int mFrameCount = 0;//第几帧
	/**
	 * Gate separate from isRecord: list edits clear it, and message 7 sets it again two seconds
	 * later, so the next frame cannot straight away add back a code the user just removed.
	 */
	private boolean isRecording = true;
	/**
	 * Previous recognizer output. Single mode compares the whole string with it, while the multi
	 * modes look for each code among its comma-separated parts.
	 */
	private String lastResult;
	/**亮屏广播接收者*/
	ScreenListener listenScreen;
	/**
	 * These nanoTime stamps feed timing logs only; start1 and start2 are set in onPreviewFrame,
	 * and the success handler logs the time elapsed since them.
	 */
	long start;
	long end;
	long start1;
	long end1;
	long start2;
	long end2;


	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity; all UI updates for results go through it.
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GUANZI_RECOG_SUCCESS:
				String result = msg.getData().getString("code");
				LogUtil.d("TAG", "handler recod success  result:" + result);
				stopTimeDetect();
				// When the limit is reached, the code is dropped and isRecord stays true until the
				// end message arrives one second later, so no frames are recognized in between.
				if (totalDigit >= EngineGuanzi.maxTimes) {
					mHandler.sendEmptyMessageDelayed(REJECT_MSG_RECORD_END, 1000);
					showMsg("扫描张数已达上限");
					return;
				}

				// Single mode replaces the shown code and resultAll each time, and the counter
				// always reads 1.
				if (mTypeDetect == TYPE_GUANZI_SINGLE) {//单张检测
					tv_gzh.setText(result);
					tv_zhangshu.setText("已拍" + 1 + "张");
					resultAll = result;
				} else {//多张检测
					LogUtil.d("TAG","result = " + result);
					start = System.nanoTime();
					// Multi modes merge the codes into mData through addNewGuanzi, which filters
					// them, and then refresh the list and counter from mData's size.
					addNewGuanzi(result);
					mAdapter.notifyDataSetChanged();
					end = System.nanoTime() - start;
					end2 = System.nanoTime() - start2;
					LogUtil.d("TAG1","多张检测,第" + mFrameCount + "帧,工程耗时:" + end / 1000000
							+ "ms,输出结果:" + mData.toString());
					end1 = System.nanoTime() - start1;
					LogUtil.d("TAG1","多张检测,检测至输出结果,共耗时:" + end1 / 1000000 + "ms");
					endTimeTick();
					tv_zhangshu.setText("已拍" + mData.size() + "张");
				}
				// Clears isRecord so the next frame can be recognized again.
				mHandler.sendEmptyMessage(REJECT_MSG_RECORD_END);
				break;
			case 2:// 绘制矩形框，数字框
				drawNumRect();
				// 画线延时发送拍照开始
				mHandler.sendEmptyMessageDelayed(MSG_TAKE_PHOTOFISTFOCUS, 1000);
				break;
			case MSG_TAKE_PHOTOFISTFOCUS:// 进行对焦
				mCamera.takePhotoFocus();
				break;
			case REJECT_MSG_RECORD_END:
				isRecord = false;
				// tv_have_record is hidden only while it is enabled.
				if (tv_have_record.isEnabled()) {
					tv_have_record.setVisibility(View.INVISIBLE);
				}
				if (hasSubmit) {
					return;
				}
				break;
			case REJECT_MSG_CAMERA_FAILED:
				Toast.makeText(MediaCameraActivity.this,
						"打开摄像头失败，请开启摄像头权限!", Toast.LENGTH_LONG).show();
				break;
			// Posted two seconds after a list edit or mode switch; it reopens the frame gate.
			case 7:
				isRecording = true;
				break;
			}
		}
	};
	/**
	 * These are compile-time constants, so they can serve as case labels even though they are
	 * declared after the handler.
	 */
	private static final int MSG_TAKE_PHOTOFISTFOCUS = 0x3;
	private static final int REJECT_MSG_CAMERA_FAILED = 0x6;
	private static final int REJECT_MSG_RECORD_END = 0x5;

	/**
	 * The screen size must be read before initView, because initView calls drawNumRect, which uses
	 * ScreenWidth and ScreenHeight. A missing or unknown "type" extra falls back to single mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setType(2004); // keyguard window type
		
		// Every MResource.getIdByName lookup uses this value, so it must be read before
		// setContentView and initView.
		mPackagename = getIntent().getStringExtra("packagename");
		setContentView(MResource.getIdByName(mPackagename, "layout", "wms_activity_camera_media"));
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		ScreenWidth = dm.widthPixels;  
		ScreenHeight = dm.heightPixels;  
        if("muti_rightside".equals(getIntent().getStringExtra("type"))) {		
            	mTypeDetect = TYPE_GUANZI_MUL_RIGHTSIDE;
        }
        else if("muti".equals(getIntent().getStringExtra("type"))){		// 多张
        	mTypeDetect = TYPE_GUANZI_MUL;
        } else {	//单张(默认)
        	mTypeDetect = TYPE_GUANZI_SINGLE;
        }
		initView();
		initScreenLisenter();
	}
    private void displayInfo(){
    	String info = "DEVICE:" + Build.DEVICE		//设备参数
                + "\nDISPLAY:" + Build.DISPLAY
                + "\nID:" + Build.ID
                + "\nPRODUCT:" + Build.PRODUCT
                + "\nVERSION:" + Build.VERSION.RELEASE
                + "\nFocusMode:" + mCamera.getFocusMode()
                + "\n";
    }
	
	/**
	 * ScreenListener 屏幕监听
	 */
	private void initScreenLisenter() {
		// Hides the preview surface while the screen is off and shows it again on screen-on or
		// unlock; the listener is unregistered in onDestroy.
		listenScreen = new ScreenListener(this);
		listenScreen.begin(new ScreenListener.ScreenStateListener() {

			@Override
			public void onUserPresent() {
				mSurfaceView.setVisibility(View.VISIBLE);
				
			}

			@Override
			public void onScreenOn() {
				LogUtil.e("onScreenOn", "#########onScreenOn");
				mSurfaceView.setVisibility(View.VISIBLE);
				
				
			}

			@Override
			public void onScreenOff() {
				LogUtil.e("onScreenOff", "#########onScreenOff");
				mSurfaceView.setVisibility(View.INVISIBLE);
			}
		});
	}

	protected void onStart() {
		super.onStart();
		
	}

	protected void onResume() {
		super.onResume();
		// Reopens the frame gate whenever the activity comes back to the foreground.
		isRecording = true;
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		listenScreen.unregisterListener();
	}
	
	private void initView() {
		tv_gzh = (TextView) findViewById(MResource.getIdByName(mPackagename, "id", "tv_gzh"));
		tv_zhangshu = (TextView) findViewById(MResource.getIdByName(mPackagename, "id","tv_zhangshu"));
		tv_gzh_prompt = (TextView) findViewById(MResource.getIdByName(mPackagename, "id", "tv_gzh_prompt"));
		line_align = findViewById(MResource.getIdByName(mPackagename, "id", "line_align"));
		line_land = findViewById(MResource.getIdByName(mPackagename, "id", "line_land"));
		tv_have_record = (TextView) findViewById(MResource.getIdByName(mPackagename, "id", "tv_have_record"));

		mSurfaceView = (SurfaceView) findViewById(MResource.getIdByName(mPackagename, "id", "camera_preview"));
		mLv_show_result = (ListView) findViewById(MResource.getIdByName(mPackagename, "id", "lv_show_result"));
		// The adapter keeps the list returned by getData, which is the same object as mData. Later
		// edits therefore change mData in place (add, remove, clear) and then call
		// notifyDataSetChanged.
		mAdapter = new ArrayAdapter<String>(MediaCameraActivity.this.getApplication(),MResource.getIdByName(mPackagename, "layout", "item"),getData());
		mLv_show_result.setAdapter(mAdapter);
		mLv_show_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Removing an entry pauses recognition for two seconds through message 7.
				if(!mData.isEmpty()){
					isRecording = false;
					start = System.nanoTime();
					mData.remove(position);
					mAdapter.notifyDataSetChanged();
					end = System.nanoTime() - start;
					LogUtil.d("MediaCameraActivity","删除条目耗时:" + end / 1000000 + "ms");
					tv_zhangshu.setText("已拍" + mData.size() + "张");
					mHandler.sendEmptyMessageDelayed(7,2000); //2秒后才允许采集
				}
				else{
					tv_zhangshu.setText("已拍" +0 + "张");
				}
			}
		});
		// The camera draws into mSurfaceView, posts its messages to mHandler and sends frames to
		// this activity's onPreviewFrame.
		mCamera = new MediaCamera(mSurfaceView);
		MediaCamera.setDefaultImageName("test_media_camera.jpg");
		mCamera.setMsgHandler(mHandler);

		mCamera.setCallbackPreview(this);

		button_snapshot = (Button) findViewById(MResource.getIdByName(mPackagename, "id", "button_snapshot"));
		button_snapshot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button and setting hasSubmit keep a second tap from submitting and
				// finishing twice.
				button_snapshot.setEnabled(false);
				hasSubmit = true; //屏蔽重复点击，避免多次finish

				if (mTypeDetect==TYPE_GUANZI_SINGLE) {//单张检测
					EngineGuanzi.setRecResult(resultAll);
				} else {//多张检测
					// mData.toString() gives "[A1, B2]", which becomes "A1\n B2"; the space that
					// followed each comma stays at the start of the next line.
					EngineGuanzi.setRecResult(mData.toString().replace("[", "").replace("]", "").replace(",", "\n"));
				}
				endStatic();
				MediaCameraActivity.this.setResult(RESULT_OK, null);
				MediaCameraActivity.this.finish();
			}
		});
		drawrectView = (DrawRectView2) this.findViewById(MResource.getIdByName(mPackagename, "id", "drawrect_view"));
		drawdash_view_left = (DrawDashLineView) this.findViewById(MResource.getIdByName(mPackagename, "id","drawdash_view_left"));
		drawdash_view_right = (DrawDashLineView) this.findViewById(MResource.getIdByName(mPackagename, "id","drawdash_view_right"));
		// The single-mode frame is drawn at start-up whatever mode the intent chose, because
		// setDetectType is not called here.
		drawNumRect();
		
		btnBack = (ImageView) findViewById(MResource.getIdByName(mPackagename, "id","btn_back"));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EngineGuanzi.setRecResult("");
				MediaCameraActivity.this.setResult(RESULT_OK, null);
				MediaCameraActivity.this.finish();
			}
		});
		btnChongxin = (Button) findViewById(MResource.getIdByName(mPackagename, "id","button_chongxin"));
		btnChongxin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_zhangshu.setText("已拍" + 0 + "张");
				if (mTypeDetect==TYPE_GUANZI_SINGLE) {
					tv_gzh.setText("");
				} else {
					// When there is nothing to clear, the frame gate stays open and no message 7
					// is scheduled.
					if(mData.size() == 0){
						return;
					}
					isRecording = false;
					mData.clear();
					mAdapter.notifyDataSetChanged();
					mHandler.sendEmptyMessageDelayed(7,2000); //2秒后才允许采集
				}
			}
		});
		btnSingle = (Button) findViewById(MResource.getIdByName(mPackagename, "id", "btn_danzhang"));
		btnSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawNumRect();//更新显示框提示
				setDetectType(TYPE_GUANZI_SINGLE);
				tv_zhangshu.setText("已拍" + 0 + "张");
				if(mData.size() == 0){
					return;
				}
				isRecording = false;
				mData.clear();
				mAdapter.notifyDataSetChanged();
				mHandler.sendEmptyMessageDelayed(7,2000); //2秒后才允许采集
			}
		});
		btnMul = (Button) findViewById(MResource.getIdByName(mPackagename, "id", "btn_duozhang"));
		btnMul.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the start time that endStatic later subtracts when the result is
				// submitted.
				startStatic();
				setDetectType(TYPE_GUANZI_MUL);
				drawMulTopNumRect();//更新显示框提示
				tv_gzh.setText("");  //清空编号
				tv_zhangshu.setText("已拍" + 0 + "张");
				if(mData.size() == 0){
					return;
				}

				isRecording = false;
				mData.clear();
				mAdapter.notifyDataSetChanged();
				mHandler.sendEmptyMessageDelayed(7,2000); //2秒后才允许采集
			}
		});
		btnMulRightside = (Button) findViewById(MResource.getIdByName(mPackagename, "id", "btn_duozhang_right"));
		btnMulRightside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startStatic();
				setDetectType(TYPE_GUANZI_MUL_RIGHTSIDE);
				drawMulTopNumRect();//更新显示框提示
				tv_gzh.setText("");  //清空编号
				tv_zhangshu.setText("已拍" + 0 + "张");
				if(mData.size() == 0){
					return;
				}
				isRecording = false;
				mData.clear();
				mAdapter.notifyDataSetChanged();
				mHandler.sendEmptyMessageDelayed(7,2000); //2秒后才允许采集
			}
		});
		
		btnFlash = (Button) findViewById(MResource.getIdByName(mPackagename, "id", "btn_flash"));
		btnFlash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCamera != null) {
					// switchFlash returns the new flash state, and the button icon is set to match
					// it.
					boolean state = mCamera.switchFlash();
					if (state) {
						btnFlash.setBackgroundResource(MResource.getIdByName(mPackagename, "drawable", "wms_icon_flash_state_open"));
					} else {
						btnFlash.setBackgroundResource(MResource.getIdByName(mPackagename, "drawable", "wms_icon_flash"));
					}
				}
			}
		});
	}

	/**
	 * 结束统计输出
	 */
	private void endStatic() {
		// If startStatic was never called, lastStartTime is 0 and the logged time is the full
		// epoch time in milliseconds.
		long now = System.currentTimeMillis();
		LogUtil.w("end..@@@@@", now+", result="+resultAll+",time(ms)="+(now-lastStartTime));
	}
	
	private long lastStartTime = 0;
	/**
	 * 开始统计输出
	 */
	private void startStatic() {
		lastStartTime = System.currentTimeMillis();
		LogUtil.w("start@@@@@", lastStartTime+"");
	}
	
	protected void showMsg(String string) {
		Toast toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Colours the chosen mode's button, shows the centre rectangle only in single mode, and shows
	 * the alignment lines only in the multi modes. Any value other than single or multi takes the
	 * right-side branch.
	 */
	protected void setDetectType(int type) {
		mTypeDetect = type;
		if(mTypeDetect==TYPE_GUANZI_SINGLE)	{
			btnSingle.setTextColor(getResources().getColor(MResource.getIdByName(mPackagename, "color", "wms_color_select")));
			btnMul.setTextColor(getResources().getColor(MResource.getIdByName(mPackagename, "color", "wms_white")));
			btnMulRightside.setTextColor(getResources().getColor(MResource.getIdByName(mPackagename, "color", "wms_white")));
			drawrectView.setVisibility(View.VISIBLE);
			tv_gzh_prompt.setText("请将冠字号对准中心框");
			line_align.setVisibility(View.INVISIBLE);
			line_land.setVisibility(View.INVISIBLE);
		}
		else if(mTypeDetect == TYPE_GUANZI_MUL)	{
			btnSingle.setTextColor(getResources().getColor(MResource.getIdByName(mPackagename, "color", "wms_white")));
			btnMulRightside.setTextColor(getResources().getColor(MResource.getIdByName(mPackagename, "color", "wms_white")));
			btnMul.setTextColor(getResources().getColor(MResource.getIdByName(mPackagename, "color", "wms_color_select")));
			drawrectView.setVisibility(View.INVISIBLE);
			tv_gzh_prompt.setText("请将第1张冠字号对准框的顶端，其他确保在框内");	//操作提示				
			line_align.setVisibility(View.VISIBLE);
			line_land.setVisibility(View.VISIBLE);
		}else {
			btnSingle.setTextColor(getResources().getColor(MResource.getIdByName(mPackagename, "color", "wms_white")));
			btnMul.setTextColor(getResources().getColor(MResource.getIdByName(mPackagename, "color", "wms_white")));
			btnMulRightside.setTextColor(getResources().getColor(MResource.getIdByName(mPackagename, "color", "wms_color_select")));
			drawrectView.setVisibility(View.INVISIBLE);
			tv_gzh_prompt.setText("请将第1张冠字号对准框的顶端，其他确保在框内");	//操作提示				
			line_align.setVisibility(View.VISIBLE);
			line_land.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Frames are skipped while isRecording is false or the camera is auto-focusing. Each frame
	 * that passes is counted in mFrameCount for the timing logs.
	 */
	public void onPreviewFrame(byte[] jpegData, int width, int height) {
		if (!isRecording) {
			LogUtil.d(TAG, "isRecording = " + isRecording);
			return;
		}
		if (mCamera == null || mCamera.isAutoFocusing()) {
			return;
		}
		mFrameCount++;
		LogUtil.d("TAG1","第" + mFrameCount + "帧");
		startTimeTick();
		int width_new = 0;
		int height_new = 0;
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;
		double scale = 0.152;
		// n is one sixth of the shorter frame side. For a 1280x720 frame, n = 120, and the
		// portrait branch gives left = 360 - 240 = 120, top = 640 - 120 = 520, right = 600 and
		// bottom = 640 + 80 = 720. Horizontal bounds come from height and vertical bounds from
		// width.
		if (height > width) {
			width_new = width / 6;
			height_new = width_new;
		} else {
			width_new = height / 6;
			height_new = width_new;
		}
		boolean isPortrait = EngineGuanzi.isScreenPortrait(MediaCameraActivity.this);
		if (isPortrait) {
			left = height / 2 - height_new * 2;
			top = width / 2 - height_new;
			right = height / 2 + height_new * 2;
			bottom = width / 2 + 80;
		} else {
			left = height / 2 - height_new;
			top = width / 2 - height_new * 2;
			right = height / 2 + 80;
			bottom = width / 2 + height_new * 2;
		}
		int detType = 2;
		
		// The recognizer fills this 128-byte buffer. String.trim then removes the trailing zero
		// bytes, because it strips every character at or below U+0020.
		byte[] result = new byte[128];
		if (!isRecord && !hasSubmit) {
			if (mTypeDetect==TYPE_GUANZI_SINGLE) {
				start = System.nanoTime();
				int iret = DetectionRMB.moneyRec(jpegData, jpegData.length, detType, isPortrait, width, height, left, top, right, bottom, FILE_DigitImg
						+ totalNum++ + ".jpg", result);
				// A nonzero return, or a result posted meanwhile, drops this frame.
				if (iret != 0|| isRecord) {
					return;
				}
				String result_code = new String(result).trim();
				end = System.nanoTime() - start;
				LogUtil.d("TAG1","单张检测,第" + mFrameCount + "帧,算法耗时:" + end / 1000000 + "ms,检测结果:" + result_code);
				// A code is posted only when two successful calls in a row return the same
				// non-empty string.
				if (checkResult(result_code)) {
					isRecord = true;
					Bundle bundle = new Bundle();
					bundle.putString("code", result_code);
					Message msg = new Message();
					msg.what = MSG_GUANZI_RECOG_SUCCESS;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				
			} else if(mTypeDetect == TYPE_GUANZI_MUL){		// 多张
				startTimeTick();
				start = System.nanoTime();
				start1 = System.nanoTime();
				String resultMuti = null;
				LogUtil.d("TAG", "scale = " + scale);
				LogUtil.d("TAG" , "isPortrait = " + isPortrait 
						+ "width = " + width + ",height = " + height + ",left = " + left + ",top = " + top + ",right = " + right +",bottom = " + bottom);
				// The multi modes search the whole frame minus a 10-pixel margin on each side, not
				// the centre rectangle computed above. A null or empty return means nothing was
				// found.
				resultMuti = DetectionRMB.moneyRecMuti(jpegData, jpegData.length,
						detType, isPortrait ,
						width, height, 10, 10, height - 10, width - 10,
						scale, FILE_DigitImg + totalNum++
						+ ".jpg",5);
				LogUtil.w("onPreviewFrame", "muti result=" + resultMuti);
				if(!TextUtils.isEmpty(resultMuti)){
					end = System.nanoTime() - start;
					LogUtil.d("TAG1","多张左侧检测,第" + mFrameCount + "帧,耗时:" + end / 1000000 + "ms,检测结果:" + resultMuti);
					startTimeTick();
					start2 = System.nanoTime();
					isRecord = true;
					Bundle bundle = new Bundle();
					bundle.putString("code", resultMuti);
					Message msg = new Message();
					msg.what = MediaCameraActivity.MSG_GUANZI_RECOG_SUCCESS;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					
				}
				
			}else { // 右侧检测
				start = System.nanoTime();
				start1 = System.nanoTime();
				startTimeTick();
				String resultMutiR = null;
				resultMutiR = DetectionRMB.MoneyRecMutiRightSide(jpegData, jpegData.length,
						detType, isPortrait , width,
						height, 10, 10, height - 10, width - 10, scale, FILE_DigitImg + totalNum++
						+ ".jpg",5);
				LogUtil.w("onPreviewFrame", "muti result=" + resultMutiR);
				if(!TextUtils.isEmpty(resultMutiR)){
					end = System.nanoTime() - start;
					LogUtil.d("TAG1","多张右侧检测,第" + mFrameCount + "帧,耗时:" + end / 1000000 + "ms,检测结果:" + resultMutiR);
					isRecord = true;
					Bundle bundle = new Bundle();
					bundle.putString("code", resultMutiR);
					Message msg = new Message();
					msg.what = MSG_GUANZI_RECOG_SUCCESS;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				
			}
		}
	}



	private ArrayList<String> getData() {
		mData = new ArrayList<String>();
		return mData;
	}

	/**
	 * Always stores the new result, then reports whether it matched the previous one; the sequence
	 * "A", "B", "B" gives false, false, true.
	 */
	private boolean checkResult(String result) {
		boolean isSameCode = false;
		if (!TextUtils.isEmpty(result) && result.equals(lastResult)) {
			isSameCode = true;
			lastResult = result;
		} else {
			isSameCode = false;
			lastResult = result;
		}
		return isSameCode;
		
	}

	/**
	 * Matching is against the whole codes of the previous comma-joined result. With lastResult
	 * "A1,B2", "B2" passes, but "A" does not.
	 */
	private boolean checkMulResult(String result) {
		// Only reads lastResult. addNewGuanzi replaces it after the whole batch, so every code in
		// one result is checked against the previous result rather than against its own batch.
		if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(lastResult)
				&& Arrays.asList(lastResult.split(",")).contains(result)) {
			return true;
		}
		return false;
	}
	private void startTimeTick(){
		LogUtil.w("########startTimeTick", "startTimeTick time="+getSystemTime());
	}
	private void endTimeTick(){
		LogUtil.w("########endTimeTick", "endTimeTick time="+getSystemTime() + "  ,timesDetect = " + (timesDetect++));
	}
	private void beginTimeDetect() {
	}
	private void stopTimeDetect() {
	}
	/**
	 * A new formatter is made on each call, so callers on different threads share no formatter
	 * state.
	 */
	public String getSystemTime() {  
	   SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);  
	   Date date = new Date(System.currentTimeMillis());  
	   return sDateFormat.format(date);
	} 
	
	/**
	 * Cuts the same centre rectangle as onPreviewFrame's portrait branch out of the saved rotated
	 * image. For a 720x1280 image, n = 120 and the rectangle is (120, 520, 600, 720). Single mode
	 * (type 0) writes clip_guanzi.jpg; the other modes append currentPic to the name. If the
	 * decoder cannot open the file, the method returns without writing anything.
	 */
	protected void clipImageRegion() {
		// clip guanzi image
		try {
			mDecoder = BitmapRegionDecoder.newInstance(MediaCamera.getDefaultImagePath() + FILE_GUANZI_ROTATE, true);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		int w = mDecoder.getWidth();
		int h = mDecoder.getHeight();
		Rect rect = new Rect();
		int width_new = 0;
		int height_new = 0;
		if (h > w) {
			width_new = w / 6;
			height_new = width_new;
		} else {
			width_new = h / 6;
			height_new = width_new;
		}
		rect.set(w / 2 - height_new * 2, h / 2 - height_new, w / 2 + height_new
				* 2, h / 2 + 80);
		Bitmap bm = mDecoder.decodeRegion(rect, null);
		if (mTypeDetect == 0) {
			saveBitmapToFile(MediaCamera.getDefaultImagePath() + FILE_GUANZI
					+ ".jpg", bm);
		} else {
			saveBitmapToFile(MediaCamera.getDefaultImagePath() + FILE_GUANZI
					+ currentPic + ".jpg", bm);
		}

	}

	/**
	 * Returns 0 when the JPEG is written at quality 100, or -1 if any exception occurs.
	 */
	private int saveBitmapToFile(String file, Bitmap mBitmap) {
		int iret = 0;
		try {
			FileOutputStream out = new FileOutputStream(new File(file));
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			iret = -1;
		}
		return iret;
	}

	/**
	 * Returns a new bitmap rotated 90 degrees; the input bitmap is left as it was.
	 */
	public Bitmap toturn(Bitmap img) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90); /*翻转90度*/
		int width = img.getWidth();
		int height = img.getHeight();
		img = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);

		return img;
	}

	/**
	 * Because degree is fixed at 90, the rotation branch always runs on the bitmap decoded from
	 * the default image path.
	 */
	public Bitmap rotate() {
		int degree = 90;
		Bitmap bmp = BitmapFactory
				.decodeFile(MediaCamera.getDefaultImagePath()
						+ MediaCamera.getDefaultImageName());
		if (degree != 0) {
			// 旋转照片角度
			Matrix m = new Matrix();
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			m.setRotate(degree); // 旋转angle度
			bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);// 从新生成图片
		}
		return bmp;
	}

	/**
	 * Reads mData directly, so getCount follows the list's current size. getView reuses the row
	 * and its holder when convertView is not null.
	 */
	public class MPAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData == null ? 0 :mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if(convertView==null){
				convertView = View.inflate(MediaCameraActivity.this, R.layout.listview_item	, null);
				holder = new ViewHolder();
				holder.tvHolder = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvHolder.setText(mData.get(position));
			return convertView;
		}
		private class ViewHolder{
			private TextView tvHolder;
		}
	}
	/**
	 * Adds each comma-separated code that mData does not hold yet, in arrival order, so "A,B,A"
	 * adds A and B once each.
	 */
	private void addMulGuanzi(String result) {
		if (result != null) {
			String[] arrRes = result.split(",");
			for(int i = 0; i < arrRes.length; i++){
				if(!mData.contains(arrRes[i])){
					mData.add(arrRes[i]);
				}
			}
		}
		else{
			LogUtil.d("TAG", "addMulGuanzi->result = " + result);
		}
	}
	/**
	 * In the multi modes, a code is added only if it also appears in the previous result, and only
	 * if it is not already in mData. Then lastResult becomes the whole new result. With lastResult
	 * "A1,B2" and result "B2,C3", B2 is added and C3 is skipped; if the next result contains C3,
	 * C3 is added. The returned idup stays 0.
	 */
	private int addNewGuanzi(String result) {
		int idup = 0;
		if (result != null) {
			String[] arrRes = result.split(",");
			for(int i = 0; i < arrRes.length; i++){
				if(mTypeDetect != TYPE_GUANZI_SINGLE){
					LogUtil.d("TAG", "arrRes[i] = " + arrRes[i] + ",mTypeDetect = " + mTypeDetect + "," );
					if(!checkMulResult(arrRes[i])){  //输出不连续的 重新组合
						LogUtil.d("TAG", "continue");
						continue;
					}
				}
				if(!mData.contains(arrRes[i])){  //避免重复
					LogUtil.d("TAG", "add(arrRes[i]) = " + arrRes[i]);
					mData.add(arrRes[i]);
				}
			}
			if(mTypeDetect != TYPE_GUANZI_SINGLE){
				lastResult = result;  //存储上次结果
			}
		}
		return idup;
	}

	private void deleteGuanzi() {
		if(TextUtils.isEmpty(resultAll)){
			return ;//result为空时不予删除
		}
		// Drops the last ';' segment: "A;B;C" becomes "A;B" and shows "B"; "A;B" becomes "A" and
		// shows "A". A separator at index 0, or no separator at all, clears everything.
		int posCut = resultAll.lastIndexOf(";");
		if(posCut>0){
			resultAll = resultAll.substring(0,posCut);
			totalDigit --;
			tv_zhangshu.setText("已拍" + totalDigit + "张");
			LogUtil.w("deleteGuanzi", "result="+resultAll);
			int posCut2 = resultAll.lastIndexOf(";");
			if(posCut2>0){
				tv_gzh.setText(resultAll.substring(posCut2+1,resultAll.length()));
			}
			else{
				tv_gzh.setText(resultAll.substring(0,resultAll.length()));
			}
		}
		else{
			resultAll = "";
			totalDigit = 0;
			tv_zhangshu.setText("已拍" + totalDigit + "张");
			tv_gzh.setText("");
		}
		
	}
	private void deleteGuanziMul() {
		if(TextUtils.isEmpty(resultAll)){
			return ;//result为空时不予删除
		}
		//多张冠字号
		int posCut;
		// The separator depends on the count: with at most 12 entries, '\n' is cut; above 12, ';'
		// is cut. The remaining text is shown whole.
		if(totalDigit <= 12){
			posCut = resultAll.lastIndexOf("\n");
		}
		else{
			posCut = resultAll.lastIndexOf(";");
		}
		if(posCut>0){
			resultAll = resultAll.substring(0,posCut);
			totalDigit --;
			tv_zhangshu.setText("已拍" + totalDigit + "张");
			LogUtil.w("deleteGuanzi", "result="+resultAll);
			tv_gzh.setText(resultAll);
		}
		else{
			resultAll = "";
			totalDigit = 0;
			tv_zhangshu.setText("已拍" + totalDigit + "张");
			// With nothing left, the view shows the string resource wms_text_guanzihao, found by
			// id.
			tv_gzh.setText(MResource.getIdByName(mPackagename, "string", "wms_text_guanzihao"));
		}
		
	}
	/**
	 * Uses n = one sixth of the shorter screen side. On a 1080x1920 screen, n = 180 and drawLine
	 * receives 180, 780, 720 and 180.
	 */
	private void drawNumRect() {
		int width = ScreenWidth;
		int height = ScreenHeight;
		drawrectView.setVisibility(View.VISIBLE);
		drawdash_view_left.setVisibility(View.GONE);
		drawdash_view_right.setVisibility(View.GONE);
		
		int width_new = 0;
		int height_new = 0;
		if (height > width) {
			width_new = width / 6;
			height_new = width_new;
		} else {
			width_new = height / 6;
			height_new = width_new;
		}
		drawrectView.drawLine(width / 2 - width_new * 2, height / 2
				- height_new, width_new * 4, height_new);
	}
	private void drawMulTopNumRect() {
		int width = ScreenWidth;
		int height = ScreenHeight;
		int width_new = 0;
		// Integer division truncates here. On a 1080x1920 screen, n = 10800 / 84 = 128 and the top
		// edge is 384 - 128 + 30 = 286. The rectangle gets 154, 286, 771 and 1152, and the dashed
		// lines sit at x = 282 and x = 797, running from y = 286 to y = 1438.
		if (height > width) {
			width_new = width * 10 / 84;
		} else {
			width_new = height * 10 / 84;
		}
		drawrectView.drawLine(width / 7, height / 5 - width_new + 30 
				, width * 5 / 7, width_new * 9);
		drawdash_view_left.drawDashLine(width * 11 / 42, height / 5 - width_new + 30  
				, width * 11 / 42, height / 5 - width_new + 30 + width_new * 9); // x y x1 y1
		drawdash_view_right.drawDashLine(width * 31 / 42, height / 5 - width_new + 30  
				, width * 31 / 42, height / 5 - width_new + 30 + width_new * 9); // x y x1 y1
		
		drawdash_view_left.setVisibility(View.VISIBLE);
		drawdash_view_right.setVisibility(View.VISIBLE);
		drawrectView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back finishes only while resultAll is empty; otherwise the key is ignored, because
		// super.onBackPressed is not called.
		if(TextUtils.isEmpty(resultAll)){
			finish();
		}
	}
}
