/*
 * Static helpers that encode bytes to standard Base64 text and decode using the MIME decoder,
 * which skips line breaks.
 */
package com.cynevik.encrypt;

/**
 * Base64 编解码，交给 java.util.Base64 完成
 */
public class Base64 {
	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
