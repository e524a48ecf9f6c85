package com.chinaums.mpos.util.downloadprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chinaums.mpos.util.Common;
import com.chinaums.mpos.util.FileUtil;
import com.chinaums.mpos.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update apk over HTTP on a worker thread and reports progress on the main thread.
 * The caller installs the finished file (its path is passed with the last report, when current
 * equals total).
 */
public class UtilDownloadUpdate {

	/** Progress of a download; called on the main thread, never with a total of 0. */
	public interface IReportDownloadProgress {
		void onUpdate(String pathFile, long byteTotal, long byteCurrent);
	}

	private static final int BUFFER_SIZE = 8 * 1024;
	/** Reports are sent at most once per this many bytes, plus the final one. */
	private static final long REPORT_STEP = 32 * 1024;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean paused = false;
	private Thread worker;
	/** The worker of the latest download; an older worker stops once it is replaced. */
	private volatile Thread active;

	public UtilDownloadUpdate(Context context) {
		this.context = context;
	}

	/**
	 * Starts downloading url into dir/name.apk. A blank dir means the app's tmp dir. An earlier
	 * partial file of that name is replaced.
	 */
	public void download(final IReportDownloadProgress callback, final String url, String dir, String name) {
		String folder = Common.hasValue(dir) ? dir : FileUtil.getTmpDir();
		new File(folder).mkdirs();
		final File target = new File(folder, name + ".apk");
		paused = false;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				fetch(callback, url, target);
			}
		}, "apk-download");
		active = worker;
		worker.start();
	}

	private void fetch(final IReportDownloadProgress callback, String url, final File target) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				MyLog.e("Update download failed, HTTP " + conn.getResponseCode() + " for " + url);
				return;
			}
			final long total = conn.getContentLength();
			is = conn.getInputStream();
			fos = new FileOutputStream(target);
			byte[] buffer = new byte[BUFFER_SIZE];
			long current = 0;
			long lastReport = 0;
			int n;
			while (!paused && (n = is.read(buffer)) != -1 && active == Thread.currentThread()) {
				fos.write(buffer, 0, n);
				current += n;
				if (total > 0 && current < total && current - lastReport >= REPORT_STEP) {
					lastReport = current;
					report(callback, target.getAbsolutePath(), total, current);
				}
			}
			fos.flush();
			if (paused || active != Thread.currentThread()) {
				MyLog.d("Update download stopped at " + current + " bytes");
				return;
			}
			// With no Content-Length the size is known only now.
			report(callback, target.getAbsolutePath(), total > 0 ? total : current, current);
		} catch (Exception e) {
			MyLog.e("Update download failed: " + url, e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				MyLog.e("", e);
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void report(final IReportDownloadProgress callback, final String path, final long total,
			final long current) {
		if (total <= 0) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!paused) {
					callback.onUpdate(path, total, current);
				}
			}
		});
	}

	/** Stops the running download; nothing more is reported. */
	public void pauseDownload() {
		paused = true;
	}

	/** Forgets the finished download task; the downloaded file stays for installing. */
	public void deleteDownload() {
		worker = null;
	}
}
