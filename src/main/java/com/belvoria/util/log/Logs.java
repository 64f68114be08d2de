/*
 * Static logging helper with two independent paths. The log*, logE and logPrint methods write to
 * the Android log or standard output only while LogManager.printAble is set, and when LogManager's
 * state equals 2 they also queue a LogBean in LogManager. The v method instead appends timestamped
 * lines, on a background thread, to one file under the external storage log directory, and it does
 * so only when DEBUG is true. The file stream opened by wirte is shared by all later writes and
 * guarded by mLock. Every write first prunes old files.
 */
package com.belvoria.util.log;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.belvoria.util.log.bean.LogBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Logs {
	/**
	 * logE tags its queued entry with LOG_TYPE_EXCEPTION, while the other methods here use the
	 * two-argument LogBean constructor.
	 */
	public static final int LOG_TYPE_COMMON = 0x0101;
	public static final int LOG_TYPE_EXCEPTION = 0x0202;
	public static final int LOG_TYPE_CRASH = 0x0303;
	private static boolean DEBUG = false;
	/**
	 * Opened lazily by wirte on the first write and then reused for every later line, so one
	 * process run appends to a single file.
	 */
	private static FileOutputStream mLogFos = null;
	/**
	 * Recomputed from the external storage state each time getLogPath() is called.
	 */
	private static String mLogPath = getSdcardPath() + "/belvoria/IMLog/";
	private static String mLogFileName = null;
	/**
	 * Serializes wirte across the threads that v starts, and covers both the cleanup and the
	 * stream creation.
	 */
	private static Lock mLock = new ReentrantLock();
	private static String strMsg = "";


	public static void logE(Exception e) {
		if (e != null && LogManager.printAble) {
			e.printStackTrace();

			if (LogManager.getInstance().getState() == 2) {
				Throwable ex = e;
				// The trace text is built in memory only when it will be queued; the Android-side
				// printStackTrace above runs regardless.
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = null;
				printWriter = new PrintWriter(stringWriter);
				ex.printStackTrace(printWriter);
				Throwable cause = ex.getCause();
				while (cause != null) {
					cause.printStackTrace(printWriter);
					cause = cause.getCause();
				}
				printWriter.close();
				String result = stringWriter.toString();
				LogManager.getInstance().pushLog(
						new LogBean("ERROR", result, LOG_TYPE_EXCEPTION));
			}
		}
	}

	public static void logError(String tag, String message) {
		// A null message becomes the literal "null" so that neither Log.e nor LogBean receives
		// null; the sibling methods below do the same.
		message = message == null ? "null" : message;
		if (LogManager.printAble) {
			Log.e(tag, message);
			if (LogManager.getInstance().getState() == 2) {
				LogManager.getInstance()
						.pushLog(new LogBean(tag, message));
			}
		}
	}

	public static void logI(String tag, String message) {
		message = message == null ? "null" : message;
		if (LogManager.printAble) {
			Log.i(tag, message);
			if (LogManager.getInstance().getState() == 2) {
				LogManager.getInstance()
						.pushLog(new LogBean(tag, message));
			}
		}

	}

	public static void logV(String tag, String message) {
		message = message == null ? "null" : message;
		if (LogManager.printAble) {
			Log.v(tag, message);
			if (LogManager.getInstance().getState() == 2) {
				LogManager.getInstance()
						.pushLog(new LogBean(tag, message));
			}
		}
	}

	public static void logW(String tag, String message) {
		message = message == null ? "null" : message;
		if (LogManager.printAble) {
			Log.w(tag, message);
			if (LogManager.getInstance().getState() == 2) {
				LogManager.getInstance()
						.pushLog(new LogBean(tag, message));
			}
		}
	}

	public static void logD(String tag, String message) {
		message = message == null ? "null" : message;
		if (LogManager.printAble) {

			Log.d(tag, message);
			if (LogManager.getInstance().getState() == 2) {
				LogManager.getInstance()
						.pushLog(new LogBean(tag, message));
			}
		}
	}

	/**
	 * Each argument is followed by a newline, so ("a", "b") logs "a\nb\n". A null array reaches
	 * logD as null and is logged as "null".
	 */
	public static void logStrArry(String tag, String... args) {
		if (args != null) {
			StringBuffer sb = new StringBuffer();
			for (String string : args) {
				sb.append(string + "\n");
			}
			logD(tag, sb.toString());
		}else {
			logD(tag,null);
		}
	}


	public static void logPrint(String tag, String message) {
		message = message == null ? "null" : message;
		if (LogManager.printAble) {
			Log.v(tag, message);
			if (LogManager.getInstance().getState() == 2) {
				LogManager.getInstance()
						.pushLog(new LogBean(tag, message));
			}
		}
	}

	public static void logPrint(String tag, Object message) {
		// The message is printed through string concatenation, and toString is called only when an
		// entry is queued.
		message = message == null ? "null" : message;
		if (LogManager.printAble) {
			System.out.println(tag+"  "+message);
			if (LogManager.getInstance().getState() == 2) {
				LogManager.getInstance()
						.pushLog(new LogBean(tag, message.toString()));
			}
		}
	}

	public static void logPrint(Object message) {
		message = message == null ? "null" : message;
		if (LogManager.printAble) {
			System.out.println(message);
			if (LogManager.getInstance().getState() == 2) {
				LogManager.getInstance()
						.pushLog(new LogBean("",message.toString()));
			}
		}
	}

	public static void clearLogFiles() {
		LogManager.getInstance().clearLog();
	}

	/**
	 * DEBUG开启时，在后台线程中打印日志并写入日志文件
	 * @param tag
	 * @param msg
     */
	public static void v(final String tag, final String msg) {
		// Null or empty messages are dropped. Each call starts its own thread, so lines reach the
		// file in the order the threads take mLock, not in call order.
		if (DEBUG && !TextUtils.isEmpty(msg)) {
			new Thread(){
				@Override
				public void run() {
					super.run();
					String strMsg = getCurrentDateTime(null) + ": " +
							tag + ": " + msg;
					Log.v(tag, msg);
					wirte(strMsg);
				}
			}.start();
			System.gc();
		}
	}

	private static void wirte(String strMsg) {
		mLock.lock();

		// Cleanup runs before every write, so old or oversized logs are pruned continuously rather
		// than only at startup.
		cleanLog(getLogPath());
		if (mLogFos == null) {
			if (!createDirectory(getLogPath())) {
				// There is no try/finally, so each early return must release the lock itself.
				mLock.unlock();
				return;
			}
			try {
				String tempFileName = Logs.getCurrentDateTime("yyyy_MM_dd__HH_mm_ss");
				// The file is named after the current time to the second plus "_log.txt", and that
				// name stays fixed while mLogFos is open.
				mLogFileName = tempFileName + "_log.txt";
				String logFilePath = getLogPath() + mLogFileName;
				mLogFos = new FileOutputStream(logFilePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mLock.unlock();
				return;
			}
		}
		write(mLogFos, strMsg + "\n");
		mLock.unlock();
	}

	public static String getLogPath() {
		// When no external storage is mounted, getSdcardPath returns null, and the concatenation
		// yields a path that begins with "null".
		mLogPath = getSdcardPath() + "/belvoria/IMLog/";
		return mLogPath;
	}

	public static boolean hasSdcard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取SD卡目录
	 *
	 * @return
	 */
	public static String getSdcardPath() {
		String strPath = null;
		if (hasSdcard()) {
			strPath = android.os.Environment.getExternalStorageDirectory()
					.getPath();
		}
		return strPath;
	}

	/**
	 * 得到当前的日期时间。
	 *
	 * @param pattern
	 *            Simpledateformat样式
	 * @return 日期时间字符串
	 */
	public static String getCurrentDateTime(String pattern) {
		if (pattern == null) {
			pattern = "yyyy-MM-dd HH:mm:ss";
		}

		// A fixed locale keeps the digits and format independent of the device settings.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINA);

		Date currentTime = new Date(System.currentTimeMillis());
		return formatter.format(currentTime);
	}

	public static boolean createDirectory(String path) {
		File imgFile = new File(path);
		if (!imgFile.exists()) {
			// Returns mkdirs' result only when the path is missing; an existing path counts as
			// success.
			return imgFile.mkdirs();
		} else {
			return true;
		}
	}

	public static void write(FileOutputStream outputStream, String str) {
		if (null != outputStream) {
			try {
				// Uses the platform default charset, and write failures are only printed, never
				// thrown.
				outputStream.write(str.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除log:先删除7天前的log，再检查剩余的log文件，如果大于500M，就删除最久的一条
	 *
	 * @param logPath
	 */
	public static void cleanLog(String logPath) {
		// Age pruning runs first, so the size check counts only the files that survive it.
		del7DayLog(logPath);
		// The limit is 500 * 1024 * 1024 = 524,288,000 bytes, which fits in an int. Only one file
		// is removed per call, even if the total is still over the limit.
		if (getFileLength(logPath) > (500 * 1024 * 1024)) {
			DeleteFile(logPath);
		}
	}

	/**
	 * 7天前的日志文件删除
	 *
	 * @param logPath
	 */
	public static void del7DayLog(String logPath) {
		final File f = new File(logPath);
		if (f.exists()) {
			File[] files = f.listFiles();

			if ((files != null) && (files.length > 0)) {
				for (File file : files) {
					if (!file.exists()) {
						continue;
					}
					if (isOverDate(file.lastModified())) {
						file.delete();
					}
				}
			}
		} else {
			// A missing log directory is created here rather than reported.
			f.mkdirs();
		}
	}

	/**
	 * 比较文件时间是否大于7天
	 *
	 * @param date
	 *            文件的最后修改时间
	 * @return
	 */
	private static boolean isOverDate(long date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		// The window is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in int arithmetic. A
		// file modified more than 604,800,000 ms before now counts as expired.
		long todayDate = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000);
		return date < todayDate;
	}

	/**
	 * 获取指定目录内所有文件大小
	 * 
	 * @param dir
	 *            文件目录，不存在时会被创建
	 * @return 文件大小
	 */
	private static long getFileLength(String dir) {
		// Sums only the direct entries of the directory, without descending into subdirectories.
		long result = 0;
		File f = new File(dir);

		if (!f.exists()) {
			f.mkdirs();
		} else {

			// 遍历目录下的各个文件，累加大小
			File[] files = f.listFiles();
			if ((files != null) && (files.length > 0)) {
				for (File file : files) {
					if (file.exists()) {
						result += file.length();
					}
				}
			}

		}
		return result;
	}

	/**
	 * 删除一条最久的文件
	 * 
	 * @param filePath
	 */
	private static void DeleteFile(String filePath) {
		File f = new File(filePath);
		if (f.exists()) {
			File[] files = f.listFiles();
			// With zero or one entry nothing is deleted, so a single remaining log is always kept.
			if (files.length <= 1) {
				// DELTE ZERO FILE
			} else {
				File first = null;
				// Index 0 seeds the candidate, and each later entry replaces it when its
				// lastModified is smaller. The result is the oldest entry.
				for (int fi = 0; fi < files.length; fi++) {
					if (files[fi].exists()) {
						long fialModTime = files[fi].lastModified();
						if (fi == 0) {
							first = files[fi];
							continue;
						}
						if (fialModTime < first.lastModified()) {
							first = files[fi];
						}
					}
				}
				if (first.exists()) {
					// The delete result is reported through v, which does nothing unless DEBUG is
					// set. Its thread waits for mLock if wirte still holds it.
					Logs.v("delete_file","删除日志:" + first.delete());
				}
			}
		} else {
			f.mkdirs();
		}
	}
}
