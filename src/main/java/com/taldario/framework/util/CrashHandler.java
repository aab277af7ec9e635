/*
 * init installs the singleton as the process's default uncaught exception handler and keeps the
 * handler that was there before. On a crash, uncaughtException writes the time, thread, app
 * version, device model and stack trace to the log and to a new file. It then hands the exception
 * to the earlier handler, if there was one.
 */
package com.taldario.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理: 记录日志并把异常信息保存到 files/crash/ 下,再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	/**
	 * The handler installed before init, or null if there was none. When it is null, nothing runs
	 * after the report is written.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// Must be set before any crash, because uncaughtException uses it for the package info and
		// the files directory.
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复注册时不把自己当作默认处理
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is built as one string, so the log entry and the file carry the same text.
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			pw.println("time=" + time);
			pw.println("thread=" + thread.getName());
			// A failed version lookup is ignored so the rest of the report is still written.
			try {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				pw.println("versionName=" + pi.versionName + " versionCode=" + pi.versionCode);
			} catch (Exception e) {
			}
			pw.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(pw);
			pw.close();
			Log.e(TAG, sw.toString());
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			// The file name uses the current milliseconds, so successive crashes write separate
			// files.
			FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
			fos.write(sw.toString().getBytes("UTF-8"));
			fos.close();
		} catch (Throwable e) {
			Log.e(TAG, "save crash log failed", e);
		}
		// Runs even when building or saving the report threw, because that failure is caught as
		// Throwable above.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
