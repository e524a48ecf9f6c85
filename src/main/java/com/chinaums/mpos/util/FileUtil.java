package com.chinaums.mpos.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.chinaums.mpos.app.MyApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Files of the app: the tmp dir for photos, signatures, logos and downloads, and the bitmaps kept
 * in it. Names given to saveBmp/readBmp/deleteBmp are relative to the tmp dir (a leading "/" is
 * allowed).
 */
public class FileUtil {

	private static FileUtil instance;

	public static synchronized FileUtil getInstance() {
		if (instance == null) {
			instance = new FileUtil();
		}
		return instance;
	}

	/** App-owned folder "tmp" on external storage when there is one, else in internal storage. */
	public static String getTmpDir() {
		Context context = MyApplication.getAppContext();
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, "tmp");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** True when the path names a picture file by its extension. */
	public static boolean isPitrue(String path) {
		if (path == null) {
			return false;
		}
		String p = path.toLowerCase(Locale.US);
		return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".bmp")
				|| p.endsWith(".gif") || p.endsWith(".webp");
	}

	/** Writes a JPEG to file, lowering the quality until it is at most 200 KB (quality not below 10). */
	public static void compressBmpToFile(Bitmap bmp, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > 200 * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (IOException e) {
			MyLog.e("", e);
		} finally {
			close(fos);
		}
	}

	/** The merchant's logo saved as merchantId + ".jpg" in the tmp dir, or null. */
	public static Bitmap getFaceImage(String merchantId) {
		File file = new File(getTmpDir(), merchantId + ".jpg");
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	public static Bitmap getImageBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Deletes every file in the folder (and its sub-folders), keeping the folder itself. */
	public static void delAllFile(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delAllFile(f.getAbsolutePath());
			}
			f.delete();
		}
	}

	/**
	 * A width x height QR code of content (black on white); logo, when not null, is drawn in the
	 * middle at a fifth of the width. High error correction keeps the code readable under it.
	 */
	public static Bitmap getQRCodeBitmap(String content, int width, int height, Bitmap logo) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (logo != null && logo.getWidth() > 0) {
				int size = width / 5;
				Bitmap scaled = Bitmap.createScaledBitmap(logo, size, size * logo.getHeight() / logo.getWidth(), true);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawBitmap(scaled, (width - scaled.getWidth()) / 2f, (height - scaled.getHeight()) / 2f, null);
			}
			return bitmap;
		} catch (Exception e) {
			MyLog.e("", e);
			return null;
		}
	}

	public void createFolder(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/** Size of the file in KB (0 when it does not exist). */
	public double getFileSizes(String path) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		return file.exists() ? file.length() / 1024.0 : 0;
	}

	/**
	 * True when the merchant's logo file (merchantId + ".jpg" in the tmp dir) is missing, so the
	 * logo has to be fetched again.
	 */
	public boolean isMerchantImage(String merchantId) {
		return !new File(getTmpDir(), merchantId + ".jpg").exists();
	}

	/** Saves a bitmap at a full path, as PNG when the name ends in ".png", else as JPEG. */
	public void saveBitmap(Bitmap bmp, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			boolean png = path.toLowerCase(Locale.US).endsWith(".png");
			bmp.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, fos);
			fos.flush();
		} catch (IOException e) {
			MyLog.e("", e);
		} finally {
			close(fos);
		}
	}

	/** Saves a bitmap under a name in the tmp dir. */
	public void saveBmp(Bitmap bmp, String name) {
		saveBitmap(bmp, new File(getTmpDir(), name).getAbsolutePath());
	}

	/** Reads a bitmap saved under a name in the tmp dir, or null. */
	public Bitmap readBmp(String name) {
		if (name == null) {
			return null;
		}
		return BitmapFactory.decodeFile(new File(getTmpDir(), name).getAbsolutePath());
	}

	public void deleteBmp(String name) {
		if (name == null) {
			return;
		}
		File file = new File(getTmpDir(), name);
		if (file.exists()) {
			file.delete();
		}
	}

	private static void close(FileOutputStream fos) {
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				MyLog.e("", e);
			}
		}
	}
}
