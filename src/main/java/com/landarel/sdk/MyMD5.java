/*
 * Hashes the text's UTF-8 bytes with MD5. Masking with 0xff makes a byte of -1 print as ff, so
 * every byte gives exactly two digits.
 */
package com.landarel.sdk;

import java.security.MessageDigest;

public class MyMD5 {
	// 返回 32位小写十六进制的 MD5 值
	public String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
