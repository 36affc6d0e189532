/*
 * Appends AES-wrapped log records to hourly files in a fixed directory on external storage.
 * writeLog trims the tag and message and encrypts the message through LogAesEncryptor.toEncLog. It
 * then makes sure the directory exists and, under a class-wide lock, formats a timestamped line
 * and appends it to the file named for the current hour. Failures go to logcat and are never
 * thrown to callers.
 */
package com.dralanix.xdsplugin.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志类，日志内容加密后写入文件
 */
public class LogUtil
{
	private static final String TAG = LogUtil.class.getSimpleName() + "_DEBUG";

	// 日志文件名前缀与后缀
	private static final String LOG_FILE_HEAD = "xdsPlugin-";
	private static final String LOG_FILE_TAIL = ".log";

	// 限制最大日志长度
	private static final int MAX_TAG_LENGTH = 128;
	private static final int MAX_SINGLE_LOG_LENGTH = 1024 * 5;

	// 路径生成变量
	private static final String SDCARD_ROOT_DIR = Environment.getExternalStorageDirectory().getPath();
	private static final String LOG_PATH = SDCARD_ROOT_DIR + "/Android/data/com.huawei.smarthome/files/Log";
	/**
	 * The pattern puts year, month-day and hour in the name, so all records written within one
	 * hour share one file.
	 */
	private static final SimpleDateFormat FMT_FILE_NAME = new SimpleDateFormat("yyyy-MMdd-HH", Locale.ENGLISH);
	/**
	 * SimpleDateFormat is not thread-safe; both formatters are used only inside the synchronized
	 * block below.
	 */
	private static final SimpleDateFormat FMT_RECORD_HEAD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

	/**
	 * 日志该写入单文件并加密
	 * @param tag 记录TAG
	 * @param msg 待写入日志
	 */
	public static void writeLog(String tag, String msg)
	{
		// Defaults to truncating long messages.
		writeLog(tag, msg, true);
	}

	/**
	 * 日志加密后写入单文件
	 * @param tag 待写入TAG
	 * @param msg 需要写入的明文日志
	 * @param needLimit 是否限制日志长度
	 */
	public static void writeLog(String tag, String msg, boolean needLimit)
	{
		try
		{
			String realTag = tag;
			String realMsg = msg;
			if (realTag == null)
			{
				realTag = "";
			}
			else if (realTag.length() > MAX_TAG_LENGTH)
			{
				realTag = realTag.substring(0, MAX_TAG_LENGTH);
			}
			if (realMsg == null)
			{
				realMsg = "";
			}
			else if (needLimit && realMsg.length() > MAX_SINGLE_LOG_LENGTH)
			{
				// With needLimit set, the message is cut to 5120 chars and "......" is appended
				// before encryption, so at most 5126 chars are encrypted. The tag is always capped
				// at 128 chars regardless of needLimit.
				realMsg = realMsg.substring(0, MAX_SINGLE_LOG_LENGTH) + "......";
			}
			// Only the message is encrypted; the tag and timestamp stay plaintext on the line.
			realMsg = LogAesEncryptor.toEncLog(realMsg);

			File logPathFile = new File(LOG_PATH);// 创建目录
			if (!logPathFile.exists() && !logPathFile.mkdirs())
			{
				// 创建存储路径失败
				Log.e(TAG, "create log dirs failed.(" + LOG_PATH + ")");
				return;
			}

			// Serializes formatting and appending across threads, so lines from different callers
			// don't interleave and the shared formatters are never used at the same time.
			synchronized (LogUtil.class)
			{
				Date date = new Date();

				String logStr = realTag + ":" + realMsg;
				// The line layout is timestamp, tab, tag, colon and then the marked ciphertext,
				// which LogAesFileDecode finds by its markers.
				String strBody = FMT_RECORD_HEAD.format(date) + "\t" + logStr + "\n";
				String strFileName = LOG_PATH + File.separator + LOG_FILE_HEAD + FMT_FILE_NAME.format(date)
					+ LOG_FILE_TAIL;
				// Opens in append mode on every call, creating the file for that hour when it is
				// absent.
				FileOutputStream out = new FileOutputStream(strFileName, true);
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
				writer.write(strBody);
				writer.close();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}
	}

}
