/*
 * Hashes a byte array with SHA-1 and renders the 20-byte digest as uppercase hex, or returns an
 * empty string if the algorithm is unavailable.
 */
package com.lorvotec.android.huban.utility;

import java.security.MessageDigest;

/**
 * SHA-1摘要, 输出40位大写十六进制
 */
public class EncryptWithSHA1 {

	public String getDigestOfString(byte[] in) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(in);
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			return "";
		}
	}
}
