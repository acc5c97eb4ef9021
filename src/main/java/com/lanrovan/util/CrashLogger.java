/*
 * Uncaught-exception handler that writes a diagnostic log file to external storage and then passes
 * the crash on to the handler that was set before. install must run first: it stores the context
 * used for package info and captures the previous default handler. createLogFile writes, in order,
 * the app version, every static field of Build, and a dump of recent system log lines at warning
 * level and above. Because logStackTrace has just logged the current thread's stack, that dump
 * includes it.
 */
package com.lanrovan.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class CrashLogger implements Thread.UncaughtExceptionHandler {

    /**
     * Evaluated once, when the class loads.
     */
    private static final String LOG_DIR=Environment.getExternalStorageDirectory().getAbsolutePath() +"/lanrovan/log/";
    private static CrashLogger instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashLogger(){

    }
    /**
	 *
	 * Returns the Singleton instance of this class.
	 *
	 * @return the Singleton instance.
	 */
	public static CrashLogger getInstance() {
		if (instance == null) {
			instance = new CrashLogger();
		}

		return instance;
	}

	/**
	 * Writes to the system log, not to a file: the exception's message and trace when one is
	 * given, then the calling thread's own stack between start and end markers.
	 */
	public static void logStackTrace(Exception e) {
		if (e != null) {
			if (e.getMessage() != null) {
				Log.e("exception:", e.getMessage());
			}

			e.printStackTrace();
		}

		Log.e("lanrovan", "call-stack-start");
		// getAllStackTraces captures every thread, but only the current thread's entry is used.
		StackTraceElement[] stacks = Thread.getAllStackTraces().get(
				Thread.currentThread());
		for (StackTraceElement stack : stacks) {
			Log.e("lanrovan-stack", stack.toString());
		}
		Log.e("lanrovan", "call-stack-end");
	}

	/**
	 *
	 * 将版本信息、设备信息和系统日志写入日志文件，外部存储不可用或日志文件无法打开时返回null
	 *
	 * 路径: {外部存储路径}/lanrovan/log/lanrovan-{日期}-{时间戳}.log
	 *
	 * @param context
	 *            : 当前应用上下文对象
	 *
	 * @return File : 日志文件
	 */

	private static File createLogFile(Context context) {

		File log = null;

		// 外部存储可用?
		boolean mounted = Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED);

		// Without mounted external storage no file is attempted and null is returned.
		if (!mounted) {
			return null;
		}

		// 如果没有log目录则创建此目录
		File logDir = new File(LOG_DIR);
		if (!logDir.exists())
			logDir.mkdirs();

		// 删除同名的旧日志文件
		long time = System.currentTimeMillis();
		// The name holds the date key and the full millisecond time, so two calls collide only
		// within the same millisecond, and then the older file is deleted.
		String fileName = String.format("lanrovan-%d-%d.log",
				CalendarDate.toDateKey(time),
				time);

		log = new File(logDir.getAbsolutePath(), fileName);
		if (log.exists()) {
			log.delete();
		}

		// 打开日志文件
		log = new File(logDir.getAbsolutePath(), fileName);

		OutputStream os = null;
		try {
			os = new FileOutputStream(log);
		} catch (FileNotFoundException e) {
			// If the file cannot be opened, null is returned and nothing is written.
			return null;
		}

		BufferedOutputStream bos = new BufferedOutputStream(os);
		PackageInfo packageInfo = null;

		// The version header is skipped without notice if the package lookup or the write fails.
		try {
			// 获取当前包的信息
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);

			// 将包的版本信息写入文件头部
			if (packageInfo != null) {

				String record = "versionName:" + packageInfo.versionName
						+ "\n" + "versionCode:" + packageInfo.versionCode
						+ "\n\n";

				bos.write(record.getBytes());
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (IOException e) {
		}

		// Get all device hardware and software information
		Field[] fields = Build.class.getDeclaredFields();
		StringBuilder device = new StringBuilder();

		// Each static Build field is read with get(null). Any failure drops the whole device
		// block, because the block is written only after the loop completes.
		try {
			for (Field field : fields) {
				field.setAccessible(true);
				String name = field.getName();
				Object value = field.get(null);

				device.append(name);
				device.append(':');
				device.append(value);
				device.append('\n');
			}

			device.append("#device info end --- \r\n\r\n");

			bos.write(device.toString().getBytes());
		} catch (Exception e) {

		}

		// 记录当前线程的调用栈
		logStackTrace(null);

		// 记录系统Log信息
		Process logcat = null;
		// Runs after logStackTrace, so the stack lines are already in the system log and appear in
		// the dump. -d makes logcat print its buffer and exit, so readLine reaches the end.
		try {

			List<String> array = new ArrayList<String>();

			array.add("logcat");
			array.add("-d");
			array.add("-n");
			array.add("1000");
			array.add("-v");
			array.add("time");
			array.add("*:w");			// 仅记录警告及以上级别的信息

			logcat = Runtime.getRuntime().exec(
					array.toArray(new String[array.size()]));

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(logcat.getInputStream()));

			String line = reader.readLine();

			long catsize = 0;
			// catsize counts characters, not bytes, and the cap is checked before each line, so
			// the output can run one line past 131072 characters.
			long maxsize = 1024 * 128;		// 最大不超过128kb日志记录
			while (line != null && catsize < maxsize)
			{

				String record = line + '\n';

				bos.write(record.getBytes());

				catsize += record.length();
				line = reader.readLine();
			}
		} catch (IOException e) {
		} finally {
			// Destroying logcat also closes the stream its reader reads.
			if (logcat != null) {
				logcat.destroy();
			}
			try {
				// Closing the buffered stream flushes it and closes the file stream beneath it.
				bos.close();
			} catch (IOException e) {
			}
		}

		// Returns the file even when some sections failed and were skipped.
		return log;
	}

	/**
	 *
	 * 捕捉程序运行异常信息并写入到日志，再交给原有的处理器
	 *
	 * @param thread
	 *            : 异常发生时运行的线程
	 *
	 * @param exception
	 *            : 引发异常实例
	 */

	@Override
	public final void uncaughtException(Thread thread, Throwable exception) {

		// A null throwable is ignored entirely. Otherwise the log file is written first, so it is
		// complete before the previous handler runs.
		boolean handled;
		if (exception == null) {	// 如果异常为空则忽略进行的错误处理
			handled = true;
		} else {
			createLogFile(context);
			handled = false;
		}


		// With no previous handler, nothing more happens after logging.
		if (!handled && defaultHandler != null) {

			defaultHandler.uncaughtException(thread, exception);
		}

	}

	/**
	 *
	 * 将CrashLogger实例绑定到线程未捕获异常中
	 *
	 * @param context
	 *            : 当前应用上下文实例
	 */

	public final void install(Context context) {

		// Must be set before any crash, because createLogFile reads package info through this
		// context.
		this.context = context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(this);
	}
}
