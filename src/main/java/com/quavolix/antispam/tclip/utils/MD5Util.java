/*
 * Gives the MD5 of a string's UTF-8 bytes as 32 lowercase hex digits; the tests use it to predict
 * OSS keys built from an image URL.
 */
package com.quavolix.antispam.tclip.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class MD5Util {

	/**
	 * 字符串UTF-8字节的MD5值,32位小写16进制
	 */
	public static String encode2hex(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x prints a negative byte unsigned and pads small ones, so (byte) -1 gives ff
				// and 0x0a gives 0a, two digits for each of the 16 bytes.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
