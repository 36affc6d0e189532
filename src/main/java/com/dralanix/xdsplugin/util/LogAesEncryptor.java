/*
 * Encrypts single log records with AES in CBC mode with PKCS5 padding, using a fixed key and IV,
 * and renders the ciphertext as uppercase hex wrapped between TAG_HEAD and TAG_TAIL. toEncLog runs
 * encryptStr and then byte2Hex. toDecLog strips the markers and runs hex2Byte and then decryptStr,
 * so the two reverse each other as long as both use the same key, IV and charset. Every failure is
 * caught and becomes an empty payload instead of an exception.
 */
package com.dralanix.xdsplugin.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 日志文件AES加解密器（单条记录加解密）
 */
public class LogAesEncryptor
{
	private static final String TAG = LogAesEncryptor.class.getSimpleName() + "_DEBUG";

	// 加密后密文头部分隔标识
	public static final String TAG_HEAD = "[#AesHead_]";
	// 加密后密文尾部分隔标识
	public static final String TAG_TAIL = "[_AesTail#]";
	// 加密时指定的解密密码
	private static final String password = "AES_KEY_16_BYTES";
	// 加密时指定的向量参数
	private static final byte[] ivParam = new byte[] {0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07};

	private static final String transformation = "AES/CBC/PKCS5Padding";
	public static final String customCharset = StandardCharsets.UTF_8.toString();

	/**
	 * 将日志转换为密文，指定到日志加解密工具处理即可还原为明文
	 * @param log 待加密日志内容
	 * @return 密文
	 */
	public static String toEncLog(String log)
	{
		String tmp = encryptStr(log);
		// A null log or a cipher failure still yields the two markers with nothing between them,
		// which toDecLog turns back into "".
		return (TAG_HEAD + (tmp == null ? "" : tmp) + TAG_TAIL);
	}

	/**
	 * 将密文转换为明文日志
	 * @param enc 密文
	 * @return 明文日志内容
	 */
	public static String toDecLog(String enc)
	{
		// The input must start and end exactly with the markers, so a leading timestamp or
		// trailing text makes this return "". LogAesFileDecode cuts out the marked span first for
		// that reason.
		if (enc != null && enc.startsWith(TAG_HEAD) && enc.endsWith(TAG_TAIL))
		{
			String log = decryptStr(enc.substring(TAG_HEAD.length(), enc.length() - TAG_TAIL.length()));
			return (log == null ? "" : log);
		}
		return "";
	}

	/**
	 * 加密1条日志
	 * @param log 待加密日志
	 * @return 加密后密文字符串
	 */
	private static String encryptStr(String log)
	{
		if (log != null)
		{
			try
			{
				IvParameterSpec iv = new IvParameterSpec(ivParam);
				// The key is the UTF-8 bytes of password; a length AES rejects makes init throw,
				// which is caught below and gives null.
				SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "AES");
				Cipher cipher = Cipher.getInstance(transformation);
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
				byte[] encrypted = cipher.doFinal(log.getBytes(customCharset));
				return byte2Hex(encrypted);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 1条加密内容解密
	 * @param enc 己加密后的密文字符串
	 * @return 明文
	 */
	private static String decryptStr(String enc)
	{
		if (enc != null)
		{
			try
			{
				// Odd-length or non-hex input gives an empty array; doFinal then fails on it and
				// the method returns null.
				byte[] encrypted = hex2Byte(enc);
				IvParameterSpec iv = new IvParameterSpec(ivParam);
				SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "AES");
				Cipher cipher = Cipher.getInstance(transformation);
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
				byte[] original = cipher.doFinal(encrypted);
				// A mismatched key or IV, or truncated text, makes doFinal throw a padding error,
				// which is caught below.
				return new String(original, customCharset);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * byte转hex
	 * @param src 字节数组
	 * @return hex字符串
	 */
	private static String byte2Hex(byte[] src)
	{
		try
		{
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; src != null && i < src.length; i++)
			{
				// The mask maps a negative byte into 0..255, e.g. (byte)0xF3 becomes 243 → "f3"
				// instead of a sign-extended "fffffff3".
				int v = src[i] & 0xFF;
				String hv = Integer.toHexString(v);
				// Single-digit values get a leading zero so every byte is exactly two chars, e.g.
				// 10 → "0a", which the fixed pairs in hex2Byte rely on.
				if (hv.length() == 1)
				{
					stringBuilder.append('0');
				}
				stringBuilder.append(hv);
			}
			return stringBuilder.toString().toUpperCase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * hex转byte
	 * @param str hex字符串
	 * @return 字节数组
	 */
	private static byte[] hex2Byte(String str)
	{
		try
		{
			// Each byte takes two hex chars, so an odd length cannot be decoded.
			if ((str.length() % 2) != 0)
			{
				return new byte[0];
			}
			byte[] resultBytes = new byte[str.length() / 2];
			for (int i = 0; i < str.length(); i=i+2)
			{
				// Parses each pair in base 16 and narrows it to a signed byte, e.g. "F3" → 243 →
				// -13, undoing byte2Hex. A null str throws here and is caught below.
				int intTmp = Integer.valueOf(str.substring(i,i+2), 16).intValue();
				resultBytes[i/2] = (byte)intTmp;
			}
			return resultBytes;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return new byte[0];
	}

}
