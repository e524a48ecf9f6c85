/*
 * Static entry point for a recognition engine built on DetectionRMB. init copies five raw
 * resources into the app's private files directory, checks the two license files there and, if
 * both pass, initialises DetectionRMB. start opens MediaCameraActivity for a result, and
 * setRecResult stores the recognised string and passes it to the listener given to start. All
 * state is static and shared, so init must run before start, and start before setRecResult; free
 * releases DetectionRMB.
 */
package com.ixlevia.guanzi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ixlevia.imagepick.MResource;
import com.ixlevia.imagepick.MediaCameraActivity;
import com.ixlevia.imagepick.utils.FileUtil;
import com.ixlevia.imagepick.utils.LogUtil;
import com.ixlevia.imagepick.utils.LicenseChecker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.samples.facedetect.DetectionRMB;

public class EngineGuanzi {
	/**
	 * Saved by init and used for the resource copies; null until init runs.
	 */
	public static Context globalContext;
	private static int MAX_IMG_PHOTOS = 50;
	/**
	 * Starts at MAX_IMG_PHOTOS (50); setMaxTimes replaces it with any value, with no range check.
	 */
	public static int maxTimes = MAX_IMG_PHOTOS;

	/**
	 * Last value given to setRecResult; null until the first call.
	 */
	private static String recResult;
	public static final int CODE_GUANZI_REQ = 1;
	/**
	 * Set only by start, and setRecResult calls it without a null check, so a result delivered
	 * before start throws NullPointerException.
	 */
	private static IMPRMBDetectFinishListener mListener;
	/**package: 使用方的包名*/
	private static String packagename;

	/**
	 * The copies must finish before authority runs: openFileOutput writes into getFilesDir(), the
	 * same directory tmpPath points at, and the license checks read their files from there.
	 */
	public static void init(Context cxt, String packageName) {
		globalContext = cxt;
		packagename = packageName;
		LogUtil.d("TAG", "init copy start");
		// 拷贝res/raw中的文件到应用私有目录
		copyResToPrivateDirectory(globalContext, "NumEngSvmModel.txt",
				MResource.getIdByName(packageName, "raw", "numengsvmmodel"));
		copyResToPrivateDirectory(globalContext, "cascade_LBP_4.xml",
				MResource.getIdByName(packageName, "raw", "cascade_lbp_4"));
		copyResToPrivateDirectory(globalContext, "cascade_Right.xml",
				MResource.getIdByName(packageName, "raw", "cascade_right"));
		copyResToPrivateDirectory(globalContext, "wms_license.lic",
				MResource.getIdByName(packageName, "raw", "wms_license"));
		copyResToPrivateDirectory(globalContext, "wms_license_so.lic",
				MResource.getIdByName(packageName, "raw", "wms_license_so"));
		LogUtil.d("TAG", "init copy end");
		
		String tmpPath = cxt.getFilesDir() + "/";
		authority(cxt, tmpPath);

	}
	
	/**
	 * Runs two stages. LicenseChecker first validates wms_license.lic; then wms_license_so.lic is
	 * decrypted, written as text to a temp file and passed to DetectionRMB.authority, where 0
	 * means accepted. Any failure shows a long toast and posts System.exit(0) for 5000 ms later;
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one, such as the main thread.
	 */
	private static void authority(final Context mContext, String tmpPath) {
		// 鉴权
		boolean authority = LicenseChecker.checkLicense(mContext,
				tmpPath + "wms_license.lic");
		if (!authority) {
			Toast.makeText(mContext, "非法授权，请联系示例科技解决",
					Toast.LENGTH_LONG).show();
			LogUtil.e("EngineGuanzi", " 11111111");
			new Handler().postDelayed(new Runnable() {
				public void run() {
					System.exit(0);
				}
			}, 5000);

		} else {
			// 解密
			String dec = LicenseChecker.decryLisence(tmpPath
					+ "wms_license_so.lic");

			Log.d("TAG", "DEC = " + (dec != null ? "[decrypted]" : "null"));

			if (dec != null) {
				LogUtil.e("EngineGuanzi", " 2222222222222222");
				FileUtil.writeFile(tmpPath + "wms_license_so_tmp.lic", dec);
				int mAut = DetectionRMB.authority(
						tmpPath + "wms_license_so_tmp.lic", mContext);
				LogUtil.d("TAG", "mAut = " + mAut);
				if (mAut != 0) {
					Toast.makeText(mContext, "冠字号识别算法非法授权，请联系示例科技解决",
							Toast.LENGTH_LONG).show();

					new Handler().postDelayed(new Runnable() {
						public void run() {
							System.exit(0);
						}
					}, 5000);

				} else {
					// The temp file is removed only on this success path, and DetectionRMB.init
					// runs only after authority returned 0.
					FileUtil.deleteDirectory(tmpPath
							+ "wms_license_so_tmp.lic");

					// 还要再次初始 化OpenCV的照片数字识别
					DetectionRMB.init(mContext);
				}
			} else {
				LogUtil.e("EngineGuanzi", "444444444444");
				Toast.makeText(mContext, "非法授权，请联系示例科技解决",
						Toast.LENGTH_LONG).show();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						System.exit(0);
					}
				}, 5000);
			}
		}

	}

	public static void free() {
		DetectionRMB.free();
	}

	public static void setDebug(boolean openFlag) {
		LogUtil.setDebug(openFlag);
	}
	
	/**
	 * Must follow init, or the packagename extra is null; the caller's onActivityResult gets
	 * request code CODE_GUANZI_REQ (1).
	 */
	public static void start(Activity cxt,IMPRMBDetectFinishListener listener) {
		mListener = listener;
		Intent intent = new Intent(cxt, MediaCameraActivity.class);
		intent.putExtra("packagename", packagename);
		cxt.startActivityForResult(intent, CODE_GUANZI_REQ);
	}

	public static String getRecResult() {
		return recResult;
	}

	/**
	 * Stores the value first, then calls the listener synchronously on the caller's thread; each
	 * call overwrites the previous result.
	 */
	public static void setRecResult(String recResult) {
		EngineGuanzi.recResult = recResult;
		mListener.onRMBDetectFinish(recResult);

	}

	public static void setMaxTimes(int times) {
		maxTimes = times;
	}

	// 拷贝res/raw中的文件到应用私有目录
	private static boolean copyResToPrivateDirectory(Context context,
			String filename, int resId) {
		// Returns true only after the whole resource is written; an IOException prints a stack
		// trace and yields false.
		boolean result = false;
		try {
			InputStream input = context.getResources()
					.openRawResource(resId);

			if (input != null) {
				// available() only sizes the buffer, and the loop reads until read returns 0 or
				// -1, so a low estimate still copies everything: an estimate of 4000 gives a
				// 4100-byte buffer, and a 6000-byte resource is then written over at least two
				// reads.
				int size = input.available();
				FileOutputStream output = context.openFileOutput(filename,
						Context.MODE_PRIVATE);

				if (output != null) {
					byte[] buffer = new byte[size + 100];
					int count = 0;

					while ((count = input.read(buffer)) > 0) {
						output.write(buffer, 0, count);
					}

					output.close();
					input.close();

					result = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Same steps as copyResToPrivateDirectory, and it also writes through openFileOutput into the
	 * private files directory.
	 */
	private static boolean copyResToSdcard(Context context, String filename,
			int resId) {
		boolean result = false;

		try {
			InputStream input = context.getResources()
					.openRawResource(resId);

			if (input != null) {
				int size = input.available();
				FileOutputStream output = context.openFileOutput(filename,
						Context.MODE_PRIVATE);

				if (output != null) {
					byte[] buffer = new byte[size + 100];
					int count = 0;

					while ((count = input.read(buffer)) > 0) {
						output.write(buffer, 0, count);
					}

					output.close();
					input.close();

					result = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}
	
	/**
	  * 是否竖屏
	  * @param cxt
	  * @return
	  */
	 public static boolean isScreenPortrait(Context cxt){
		 Configuration mConfiguration = cxt.getResources().getConfiguration(); //获取设置的配置信息
		 int ori = mConfiguration.orientation; //获取屏幕方向
		 // Anything but landscape counts as portrait, so ORIENTATION_UNDEFINED also returns true.
		 return ori != Configuration.ORIENTATION_LANDSCAPE;
	 }

}
