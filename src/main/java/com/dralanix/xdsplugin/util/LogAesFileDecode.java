/*
 * Decrypts log files that contain AES-encrypted segments and writes plaintext copies beside them.
 * decodeAllLog scans a directory for matching files and passes each one to decodeSingleLog. That
 * method builds the output name and calls decodeXdsPluginLog, which reads the whole file, replaces
 * each tagged segment through LogAesEncryptor.toDecLog, writes the result and returns a numeric
 * code. decodeSingleLine decrypts and prints one string. Failures are printed to standard output
 * and are not rethrown.
 */
package com.dralanix.xdsplugin.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * AES加密的日志文件解析代码示例
 */
public class LogAesFileDecode
{
	private static final String TAG = LogAesFileDecode.class.getSimpleName() + "_DEBUG";

	public static void main(String... args)
	{
	}

	/**
	 * 直接指定日志密文文件路径，解析密文日志
	 * @param path 日志文件路径
	 */
	public static void decodeAllLog(String path)
	{
		try
		{
			File file = new File(path);
			if (!file.exists() || !file.isDirectory())
			{
				System.out.println("not a dir or not exist.(" + path + ")");
				return;
			}

			// Outputs written earlier by decodeSingleLog keep the same prefix and the ".log"
			// suffix, so a later run matches and processes them as well.
			File[] logFiles = file.listFiles((dir, name) -> name.startsWith("xdsPlugin-") && name.endsWith(".log"));
			if (logFiles == null || logFiles.length <= 0)
			{
				System.out.println("cannot find matched encrypted log file.(xdsPlugin-【anything】.log)");
				return;
			}

			for(File f : logFiles)
			{
				decodeSingleLog(f.getAbsolutePath());
			}
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
	}

	/**
	 * 解析单个日志文件
	 * @param path 日志文件路径
	 */
	public static void decodeSingleLog(String path)
	{
		try
		{
			// Drops the last four characters, which are assumed to be ".log", so "xdsPlugin-a.log"
			// becomes "xdsPlugin-a_[解密].log". A path shorter than four characters throws, and the
			// exception is caught and printed below.
			String outPath = path.substring(0, path.length() - 4) + "_[解密].log";
			int result = decodeXdsPluginLog(path, outPath);
			System.out.println("single log file decode end.(" + result + ")");
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
	}

	/**
	 * 直接解析单条加密日志
	 * @param enc 加密日志内容
	 */
	public static void decodeSingleLine(String enc)
	{
		String dec = LogAesEncryptor.toDecLog(enc);
		System.out.println("---------------------------------------------------------------------");
		System.out.println(dec);
		System.out.println("---------------------------------------------------------------------");
	}

	/**
	 * 解密单个日志文件
	 * @param inPath 输入日志文件路径
	 * @param outPath 输出日志文件路径
	 * @return 结果码
	 * 0   解密成功
	 * -100   读取日志文件时出现异常
	 * -101   写入结果文件时出现异常
	 * -102   关闭文件流时出错
	 * -201   结果文件存在同名文件夹
	 * -202   结果文件删除失败
	 */
	private static int decodeXdsPluginLog(String inPath, String outPath)
	{
		FileInputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		FileOutputStream os = null;
		OutputStreamWriter osw = null;

		try
		{
			// The whole decoded text is built in memory first, so the output file is touched only
			// after the entire input has been read.
			StringBuilder stringBuilder = new StringBuilder();
			try
			{
				is = new FileInputStream(inPath);
				isr = new InputStreamReader(is, StandardCharsets.UTF_8);
				br = new BufferedReader(isr);
				String line = br.readLine();
				while (line != null)
				{
					int posHead = line.indexOf(LogAesEncryptor.TAG_HEAD);
					int posTail = line.indexOf(LogAesEncryptor.TAG_TAIL);
					// Only the first head tag and the first tail tag on each line count. The
					// segment that is decrypted includes both tags: with the head at 10, the tail
					// at 40 and a tail tag three characters long, it is substring(10, 43).
					if (posHead >= 0 && posTail >= 0 && posHead <= posTail)
					{
						posTail = posTail + LogAesEncryptor.TAG_TAIL.length();
						String logHead = line.substring(0, posHead);
						String log = LogAesEncryptor.toDecLog(line.substring(posHead, posTail));
						String logTail = line.substring(posTail);
						logHead = logHead + log + logTail;
						stringBuilder.append(logHead).append("\r\n");
					}
					else
					{
						// Lines without an ordered tag pair are copied unchanged. Every output
						// line ends in CRLF, whatever the input used.
						stringBuilder.append(line).append("\r\n");
					}
					line = br.readLine();
				}
			}
			catch (Exception e)
			{
				System.out.println(e.toString());
				return -100;
			}
			finally
			{
				// 关闭失败时由外层返回-102
				if (br != null)
				{
					br.close();
				}
				if (isr != null)
				{
					isr.close();
				}
				if (is != null)
				{
					is.close();
				}
			}

			try
			{
				File fileOut = new File(outPath);
				// A directory at the output path stops the run. An existing file there is deleted
				// first, so the output always replaces it.
				if (fileOut.exists() && fileOut.isDirectory())
				{
					// 输出文件有同名文件夹,需要人工处理
					System.out.println("exist dir with same name need manually delete.(" + outPath + ")");
					return -201;
				}
				else if (fileOut.exists())
				{
					if (!fileOut.delete())
					{
						// 删除原有同名文件失败
						System.out.println("delete exist file with same name failed.(" + outPath + ")");
						return -202;
					}
				}
				os = new FileOutputStream(fileOut);
				// No charset is given here, so the platform default is used, although the input
				// was read as UTF-8.
				osw = new OutputStreamWriter(os);
				osw.write(stringBuilder.toString());
			}
			catch (Exception e)
			{
				System.out.println(e.toString());
				return -101;
			}
			finally
			{
				if (osw != null)
				{
					osw.close();
				}
				if (os != null)
				{
					os.close();
				}
			}
			// Zero is returned only after the read, the write and all closes have succeeded.
			return 0;
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
			return -102;
		}
	}

}
