/*
 * Encrypts and decrypts with DES in CBC mode with PKCS5 padding, using a fixed key and IV taken
 * from two 8-character constants. encrypt returns Base64 text bytes, but decrypt expects raw
 * ciphertext, so callers must Base64-decode before decrypting.
 */
package com.dranonex.huoyuntong.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密工具类
 * 
 */
public class DESUtils {
	private static final String DES = "DES";

	private static final String Key = "20160421";
	
	private static final String IV = "97536841";

	@SuppressLint("TrulyRandom")
	public static byte[] encrypt(String src) {
		byte[] bs = null ;
		try {
			// DESKeySpec uses the first 8 bytes of the key bytes, and getBytes uses the platform
			// default charset.
			DESKeySpec desKey = new DESKeySpec(Key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
			SecretKey securekey = keyFactory.generateSecret(desKey);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// The IV must be 8 bytes, the DES block size.
			IvParameterSpec iv = new IvParameterSpec(IV.getBytes());  
			cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
			// Base64.DEFAULT output contains line breaks. If any step fails, the stack trace is
			// printed and null is returned.
			bs = Base64.encode(cipher.doFinal(src.getBytes("UTF-8")), Base64.DEFAULT);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bs;
	}

	/**
	 * Unlike encrypt, this method passes every failure to the caller.
	 */
	public static byte[] decrypt(byte[] src) throws Exception {
		DESKeySpec desKey = new DESKeySpec(Key.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		SecretKey securekey = keyFactory.generateSecret(desKey);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		IvParameterSpec iv = new IvParameterSpec(IV.getBytes());  
		cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
		return cipher.doFinal(src);  
	}
}
