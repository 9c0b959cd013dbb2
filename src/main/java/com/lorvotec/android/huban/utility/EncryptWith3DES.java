/*
 * Encrypts and decrypts strings with Triple DES using the in-class key, UTF-8 text and Base64
 * without line breaks. A new Cipher is built on every call, so no cipher state is shared between
 * threads.
 */
package com.lorvotec.android.huban.utility;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存密码用的3DES加解密, 密文为Base64
 */
public class EncryptWith3DES {
	//--本工程自设的24字节密钥
	private static final String KEY = "hubanLocalPswKey3DES2024";

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "DESede"));
		return c;
	}

	public static String encode(String plain) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decode(String cipherText) throws Exception {
		// Throws on malformed Base64, bad padding or any text that encode did not produce.
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
	}
}
