/*
 * An output filter that Base64-encodes the bytes written to it onto the wrapped stream; closing it
 * writes the final padded group.
 */
package com.cynevik.encrypt;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 把写入的字节以 Base64 文本写到下层流，close 时写出结尾
 */
public class Base64Encoder extends FilterOutputStream {
	public Base64Encoder(OutputStream out) {
		super(java.util.Base64.getEncoder().wrap(out));
	}

	/**
	 * Passes the whole range to the encoder at once, because FilterOutputStream's default would
	 * write it one byte at a time.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}
}
