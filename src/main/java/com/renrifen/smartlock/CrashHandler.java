/*
 * Installs itself as the process-wide handler for uncaught exceptions. It logs each stack trace
 * and appends it to a log file on external storage, then passes the exception on to the handler
 * that was installed before it. Call init once with a context: it records the previous default
 * handler and replaces it. Each log entry is a dated header followed by the stack trace text.
 */
package com.renrifen.smartlock;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 使用了单例,保证全局的我只会有一个UncaughtExceptionhandler实例
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final String TAG = CrashHandler.class.getSimpleName();
	/** CrashHandler实例 */
	private static CrashHandler crashHandler = new CrashHandler();
	/** 系统默认的UncaughtException处理类 */
	Thread.UncaughtExceptionHandler defaultExceptionHandler;
	private Context context;

	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstanceMyCrashHandler() {
		return crashHandler;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
		// 获取系统默认的UncaughtException处理器
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 这个是最关键的函数，当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
	 * thread为出现未捕获异常的线程，ex为未捕获的异常，有了ex我们就可以得到异常信息。
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("捕获异常：：", " uncaughtException");
		// handleException always returns true, so this branch never runs; the earlier handler is
		// called from inside handleException instead.
		if (!handleException(thread, ex) && defaultExceptionHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			defaultExceptionHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息并保存日志.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Thread thread, Throwable ex) {
		StringBuilder stringBuilder = new StringBuilder();
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		// Renders the full stack trace, causes included, into a string.
		ex.printStackTrace(pw);
		String errorresult = writer.toString();
		Log.e("捕获异常：：", errorresult);
		saveLogs(errorresult);
		// Runs only after saveLogs, so the entry is written before control passes to the previous
		// handler.
		defaultExceptionHandler.uncaughtException(thread, ex);
		return true;
	}

	private String getDate() {
		Date date = new Date();
		// HH gives 24-hour time; the date part uses Chinese unit characters between year, month
		// and day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * 保存错误日志
	 * 
	 * @param errorText
	 */
	public void saveLogs(String errorText) {
		// 获取文件夹路径
		File mDirectory = new File(
				Environment.getExternalStorageDirectory() + "/com.renrifen.smartlock/");
		StringBuffer mStringBuffer = new StringBuffer();
		mStringBuffer.append("\r\n\r\n----时间：" + getDate() + "的日志-----\r\n\r\n");
		mStringBuffer.append(errorText);
		try {
			String mFileName = "LockAPP.log";
			// A missing directory means this is the first entry, so the directory is created and
			// the file is written from scratch. mkdir creates only the last level of the path.
			if (!mDirectory.exists()) {
				mDirectory.mkdir();

				FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory + "/" + mFileName);
				try {
					mFileOutputStream.write(mStringBuffer.toString().getBytes());
				} finally {
					mFileOutputStream.close(); // 关闭输出流，释放资源
				}
				// The entry is written; appending it below would log it twice.
				return;
			}

			try {
				// Opens the file read-write, creating it if it does not exist, and seeks to the
				// end so each entry follows the earlier ones.
				RandomAccessFile randomFile = new RandomAccessFile(mDirectory + "/" + mFileName, "rw");
				try {
					long fileLength = randomFile.length();
					randomFile.seek(fileLength);// files index point to the end/last of file
					// getBytes encodes with the platform default charset.
					randomFile.write(mStringBuffer.toString().getBytes());
				} finally {
					randomFile.close();
				}
			} catch (IOException e) {
				// Append failures are only logged; the crash still goes on to the previous
				// handler.
				Log.e(TAG,"saveLogs文件写入失败--------");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace(); 
		}
	}
}
