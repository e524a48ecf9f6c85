/*
 * Logs each uncaught exception, appends its time, thread name and stack trace to crash.log in the
 * app's files directory, then passes it to the handler installed before. init must run first,
 * since uncaughtException writes through the Context that init stores.
 */
package com.chinaums.mpos.app;

import android.content.Context;

import com.chinaums.mpos.util.MyLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常堆栈追加写入应用目录下的 crash.log，再交给系统默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public synchronized static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 注册为默认处理器；重复调用不会把自己当作默认处理器保存
	 */
	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Keeps a second init from saving this handler as its own successor, which would make
		// uncaughtException call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MyLog.e("未捕获异常", ex);
		try {
			// FileWriter in append mode keeps the earlier crashes in the file.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true));
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			// 写日志失败不影响后续处理
		}
		// The previous handler, if there was one, receives the exception after the log is written,
		// so its own handling still runs.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
