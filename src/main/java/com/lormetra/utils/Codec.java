/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as 32 lowercase hex
 * characters, two per byte.
 */
package com.lormetra.utils;

import java.security.MessageDigest;

public class Codec {

	/** 小写十六进制的 MD5 */
	public static String hexMD5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff gives an unsigned 0..255 value, so a byte of -1 prints as "ff"
				// and not as a sign-extended int.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
