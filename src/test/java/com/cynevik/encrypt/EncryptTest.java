/*
 * Unit tests for Encrypt: round trips through Base64 and triple DES, decoding a known Base64
 * reply, and the "Password is null" error for null or blank input.
 */
package com.cynevik.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EncryptTest {
	@Test
	public void base64RoundTripAndKnownReply() throws Exception {
		Encrypt e = new Encrypt(Encrypt.ENCRYPT_TYPE_BASE64);
		assertEquals("pass:word1", e.decrypt(e.encrypt("pass:word1")));
		assertEquals("密码pw", e.decrypt(e.encrypt("密码pw")));
		// "10000" header, then "abc" XOR "100": a^'1'='P', b^'0'='R', c^'0'='S' -> base64("10000PRS")
		assertEquals("abc", e.decrypt("MTAwMDBQUlM="));
	}

	@Test
	public void tripleDesRoundTrip() throws Exception {
		// The key has 24 characters, the length of a triple-DES key in bytes.
		Encrypt e = new Encrypt(Encrypt.ENCRYPT_TYPE_3DES, "123456789012345678901234");
		String enc = e.encrypt("13912345678");
		// Checks only that the output differs from the input, not that it equals a particular
		// ciphertext.
		assertNotEquals("13912345678", enc);
		assertEquals("13912345678", e.decrypt(enc));
	}

	@Test
	public void blankPasswordIsRefused() {
		Encrypt e = new Encrypt();
		try {
			e.encrypt(null);
			fail();
		} catch (EncryptException ex) {
			assertEquals("Password is null", ex.getMessage());
		}
		try {
			// Blank text is refused in the same way as null.
			e.decrypt("  ");
			fail();
		} catch (EncryptException ex) {
			assertEquals("Password is null", ex.getMessage());
		}
	}
}
