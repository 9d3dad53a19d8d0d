/*
 * An input filter whose reads return the bytes decoded from the Base64 text in the wrapped stream.
 */
package com.cynevik.encrypt;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * 从下层流读入 Base64 文本，读出解码后的字节
 */
public class Base64Decoder extends FilterInputStream {
	public Base64Decoder(InputStream in) {
		super(java.util.Base64.getMimeDecoder().wrap(in));
	}
}
