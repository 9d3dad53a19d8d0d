/*
 * Checked exception that this package raises for bad modes, blank input and wrapped failures.
 */
package com.cynevik.encrypt;

public class EncryptException extends Exception {
	public EncryptException() {
	}

	public EncryptException(String s) {
		super(s);
	}
}
