/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding under one fixed key, and
 * carries the ciphertext as Base64 text without line breaks. Each call builds a fresh Cipher
 * through cipher(mode). Neither direction throws: on any failure both print the stack trace and
 * return an empty string.
 */
package com.lormetra.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 手机号与服务器之间的 DES 加解密（DES/ECB/PKCS5Padding，Base64 NO_WRAP）
 */
public class DESUtil {

	private static final String KEY = "lmtr2017";
	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// DESKeySpec reads only the first 8 bytes of the key array as the DES key.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return cipher;
	}

	/** 加密 */
	public static String encrypt(String text) {
		// null encrypts to "", and decrypt returns "" for blank input and for any failure, so a
		// caller cannot tell an empty result from an error.
		if (text == null) {
			return "";
		}
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 解密 */
	public static String decrypt(String text) {
		if (StringUtils.isEmpty(text)) {
			return "";
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
