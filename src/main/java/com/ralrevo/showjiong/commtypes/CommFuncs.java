/*
 * Holds static helpers; MD5 hashes the text's UTF-8 bytes into 32 lowercase hex digits.
 */
package com.ralrevo.showjiong.commtypes;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommFuncs {
	public static class MD5 {
		/**
		 * 文本UTF-8字节的MD5, 32位小写十六进制
		 */
		public static String getMD5(String strText) throws NoSuchAlgorithmException, UnsupportedEncodingException {
			byte[] digest = MessageDigest.getInstance("MD5").digest(strText.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns the signed byte into 0..255, so each byte gives exactly two
				// digits, e.g. byte -1 becomes 255 and prints "ff".
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		}
	}
}
