/*
 * Hashes the UTF-8 bytes of a string with MD5 into lowercase hex, or returns null if that fails.
 */
package com.taldario.framework.util;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Util {

	/**
	 * 字符串(UTF-8)的 MD5,32位小写十六进制
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two digits per byte, high nibble first; masking drops sign extension, so 16
				// bytes give 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
