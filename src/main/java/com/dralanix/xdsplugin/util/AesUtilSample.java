/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, using a key made from the UTF-8 bytes
 * of a constant and a fixed 16-byte IV, and carries the ciphertext as upper-case hex. encode runs
 * UTF-8 bytes, then the cipher, then byte2Hex; decode reverses it with hex2Byte, then the cipher,
 * then a UTF-8 string. Each call builds its own Cipher, so the methods share no mutable state.
 */
package com.dralanix.xdsplugin.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtilSample {

    private final static String TAG = AesUtilSample.class.getSimpleName() + "_DEBUG";
    /**
     * AES accepts only 16-, 24- or 32-byte keys; a constant of any other UTF-8 length makes
     * Cipher.init throw InvalidKeyException in both methods.
     */
    private static final String password = "YOUR_AES_KEY_PLACEHOLDER_32CHARS";
    public static final String customCharset = StandardCharsets.UTF_8.toString();
    private static final String transformation = "AES/CBC/PKCS5Padding";
    /**
     * CBC requires exactly 16 IV bytes, and decode must use the same IV as encode.
     */
    private static final byte[] ivParam = new byte[] {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
    };

    /**
     * 加密字符串
     * @param data 需要进行加密的原始数据
     * @return 加密后的字符串
     */
    public static String encode(String data) throws Exception {
        IvParameterSpec iv = new IvParameterSpec(ivParam);
        SecretKeySpec key_spec = new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher_encoder = Cipher.getInstance(transformation);
        cipher_encoder.init(Cipher.ENCRYPT_MODE, key_spec, iv);
        // A null data argument throws NullPointerException to the caller; there is no guard.
        byte[] encrypted = cipher_encoder.doFinal(data.getBytes(customCharset));
        return byte2Hex(encrypted);
    }

    /**
     * 解密字符串
     * @param encryptedData 加密的原始数据
     * @return 解密结果，显示出原始字符串
     * @throws Exception 解密异常
     */
    public static String decode(String encryptedData) throws Exception {
        byte[] bytesrc = hex2Byte(encryptedData);
        IvParameterSpec iv = new IvParameterSpec(ivParam);
        SecretKeySpec key_spec = new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher_decrypter = Cipher.getInstance(transformation);
        cipher_decrypter.init(Cipher.DECRYPT_MODE, key_spec, iv);
        byte[] decrypted = cipher_decrypter.doFinal(bytesrc);
        return new String(decrypted, customCharset);
    }

    /**
     * Each byte is masked to 0..255 and left-padded to two digits. Example: {10, -1} gives "a"
     * padded to "0a", then "ff", and after upper-casing "0AFF". A null buf gives "".
     */
    private static String byte2Hex(byte[] buf) {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; buf != null && i < buf.length; i++) {
                String hex = Integer.toHexString(buf[i] & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static byte[] hex2Byte(String strIn) {
        try {
            // An odd-length string cannot be whole bytes, so it returns an empty array. Non-hex
            // characters throw NumberFormatException in the loop, which is caught and also yields
            // an empty array.
            if ((strIn.length() % 2) != 0) {
                return new byte[0];
            }
            byte[] arrOut = new byte[strIn.length() / 2];
            for (int i = 0; i < strIn.length(); i += 2) {
                String strTmp = strIn.substring(i, i + 2);
                // Example: "7F" gives 127; "FF" gives 255, and the cast below stores it as -1.
                int byteIntTmp = Integer.valueOf(strTmp, 16);
                arrOut[i / 2] = (byte) byteIntTmp;
            }
            return arrOut;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }
}
