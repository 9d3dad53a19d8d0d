/*
 * Turns strings into reversible encoded text and back, choosing per instance between a salted XOR
 * scheme with Base64 output and DESede (3DES) encryption. The mode comes from encryptType, which
 * is set by a constructor or by setEncryptType. encrypt and decrypt dispatch on that mode. Only
 * the 3DES path uses the key string, and getKey builds a DESede key from its bytes. Decrypting
 * needs the same mode, and for 3DES the same key, as was used to encrypt.
 */
package com.cynevik.encrypt;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
	
	/**
	 * Mode codes accepted by encrypt and decrypt; any other value makes them throw
	 * EncryptException.
	 */
	public static final int ENCRYPT_TYPE_BASE64 = 1;
	public static final int ENCRYPT_TYPE_3DES = 2;
	
	/**
	 * Key text for the 3DES mode; its default-charset bytes become the DESede key, so it must be
	 * set before any 3DES call.
	 */
	private String key   = null;
	/**
	 * Defaults to the Base64 mode, so the no-argument constructor needs no key.
	 */
	private int encryptType = ENCRYPT_TYPE_BASE64;
	
	public Encrypt() {
		
	}
	
	public Encrypt(int type) {
		encryptType = type;
	}
	
	public Encrypt(int type, String sKey) {
		encryptType = type;
		key = sKey;
	}
	
	public void setEncryptType(int type) {
		encryptType = type;
	}
	
	public void setKey(String sKey) {
		key = sKey;
	}
	
	/**
	 * Only the 3DES mode yields a key; for any other mode this throws.
	 */
	private Key getKey() throws Exception{
		Key retKey = null;
		switch(this.encryptType) {
			case Encrypt.ENCRYPT_TYPE_3DES:
				retKey = new SecretKeySpec(key.getBytes(), "DESede");
				break;
			default:
				throw new EncryptException("Encrypt Type is invalid");
		}
		
		return retKey;
	}
	 
	/**
	 * Encrypts the default-charset bytes of pwd with the default DESede transformation and returns
	 * the ciphertext passed through Base64.encodeBytes; decrypt3DES undoes these steps in reverse
	 * order.
	 */
	public String encrypt3DES(String pwd) throws Exception{
		byte[] encryptByte = pwd.getBytes();
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.ENCRYPT_MODE,this.getKey());
		byte[] retB = cipher.doFinal(encryptByte);
		return	Base64.encodeBytes(retB);	
	}

	public String decrypt3DES(String encoded) throws Exception {
		byte[] decryptByte = Base64.decode(encoded);
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.DECRYPT_MODE,this.getKey());
		byte[] retB = cipher.doFinal(decryptByte);
		// Decoded with the platform default charset, matching pwd.getBytes() in encrypt3DES.
		return new String( retB );
	}
	
	/**
	 * Any exception from the chosen path, including an invalid type, is rethrown as a new
	 * EncryptException that keeps only the message, not the original as cause.
	 */
	public String encrypt(String pwd) throws EncryptException {
		String result = null;
		try {
			switch(this.encryptType) {
				case Encrypt.ENCRYPT_TYPE_BASE64:
					result = this.encryptBase64(pwd);
					break;
				case Encrypt.ENCRYPT_TYPE_3DES:
					result = this.encrypt3DES(pwd);
					break;
				default:
					throw new EncryptException("Encrypt Type is invalid");
			}
		}
		catch(Exception e) {
			throw new EncryptException(e.getMessage());
		}
		return result;
	}

	public String decrypt(String pwd) throws EncryptException {
		String result = null;
		
		try {
			switch(this.encryptType) {
				case Encrypt.ENCRYPT_TYPE_BASE64:
					result = this.decryptBase64(pwd);
					break;
				case Encrypt.ENCRYPT_TYPE_3DES:
					result = this.decrypt3DES(pwd);
					break;
				default:
					throw new EncryptException("Encrypt Type is invalid");
			}
		}
		catch(Exception e) {
			throw new EncryptException(e.getMessage());
		}
		return result;
	}

	private String encryptBase64(String pwd) throws EncryptException {
		// Blank or whitespace-only input is rejected before any encoding.
		if (pwd == null || pwd.trim().length() <= 0) {
			throw new EncryptException("Password is null");
		}
		Base64Encoder encoder = null;
		BufferedInputStream in = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String salt;
		try {
			// Builds a five-digit salt from the clock: seconds*1000+milliseconds gives 0..59999,
			// values under 10000 are scaled by ten and then floored at 10000, and the milliseconds
			// are added again. For example, at second 3 and 250 ms, 3250 becomes 32500, and adding
			// 250 gives the salt "32750"; six-digit sums are cut to their first five digits.
			Calendar cal = Calendar.getInstance();
			int millis = cal.get(Calendar.SECOND) * 1000 +
										cal.get(Calendar.MILLISECOND);
			if (millis < 10000) {
				millis *= 10;
			}
			if (millis < 10000) {
				millis = 10000;
			}
			salt = String.valueOf(cal.get(Calendar.MILLISECOND) + millis).substring(0, 5);
			byte [] bpwd = pwd.getBytes();
			byte [] saltBytes = salt.getBytes();
			// XORs each password byte with the salt digits in turn, cycling every five bytes; the
			// same loop in decryptBase64 reverses it because XOR is its own inverse.
			for (int i = 0, j = 0; i < bpwd.length; i++) {
				bpwd[i] = (byte) (bpwd[i] ^ saltBytes[j]);
				j++;
				if (j >= 5) j = 0;
			}
			// ISO-8859-1 maps each byte to one char and back unchanged, so the XORed bytes survive
			// the string round trip; the salt is prepended in clear as the first five chars.
			String spwd = salt + new String(bpwd, "ISO-8859-1");
			encoder = new Base64Encoder(out);
			in = new BufferedInputStream(new ByteArrayInputStream(spwd.getBytes("ISO-8859-1")));
			byte[] buf = new byte[4096];
			int bytesRead;
			while ( (bytesRead = in.read(buf)) != -1) {
				encoder.write(buf, 0, bytesRead);
			}
			String strPwd = null;
			if (encoder != null) {
				encoder.close();
			}
			if (in != null) {
				in.close();
			}
			strPwd = out.toString();

			if (out != null) {
				out.close();
			}

			return strPwd;
		}
		catch (Exception e) {
			// Closes whatever was opened and ignores close errors, so the thrown message is the
			// original one.
			try {
				if (encoder != null) {
					encoder.close();
				}
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
			catch (Exception ignored) {}
			throw new EncryptException(e.getMessage());
		}
	}

	/**
	 * Reverses encryptBase64: decodes the text, takes the first five chars as the salt and XORs
	 * the rest with it.
	 */
	private String decryptBase64(String pwd) throws EncryptException {
		if (pwd == null || pwd.trim().length() <= 0) {
			throw new EncryptException("Password is null");
		}
		Base64Decoder decoder = null;
		try {
			decoder = new Base64Decoder(new BufferedInputStream(new
					ByteArrayInputStream(pwd.getBytes())));
			byte[] buf = new byte[4096];
			int bytesRead;
			String strPwd = "";
			while ( (bytesRead = decoder.read(buf)) != -1) {
				// Chunks are joined as ISO-8859-1 so each decoded byte becomes exactly one char
				// and the substring offsets below count bytes.
				strPwd += new String(buf, 0, bytesRead, "ISO-8859-1");
			}
			if (decoder != null) {
				decoder.close();
			}
			// Decoded data shorter than five chars makes substring throw, which is reported as an
			// EncryptException.
			String salt = strPwd.substring(0,5);
			byte [] bpwd = strPwd.substring(5,strPwd.length()).getBytes("ISO-8859-1");
			byte [] saltBytes = salt.getBytes();
			for (int i = 0, j = 0; i < bpwd.length; i++) {
				bpwd[i] = (byte) (bpwd[i] ^ saltBytes[j]);
				j++; 
				if (j >= 5) j = 0;
			}

			return new String(bpwd);
		}
		catch (Exception e) {
			if (decoder != null) {
				try {
					decoder.close();
				}
				catch (Exception ignored) {}
			}
			throw new EncryptException(e.getMessage());
		}
	}
	
	/**
	 * Decodes the text with no salt handling and returns it in the default charset.
	 */
	private String decryptBase64Old(String pwd) throws EncryptException{
		if (pwd == null || pwd.trim().length() <= 0) {
			throw new EncryptException("Password is null");
		}
		Base64Decoder decoder = null;
		try {
			decoder = new Base64Decoder(new BufferedInputStream(new
					ByteArrayInputStream(pwd.getBytes())));
			byte[] buf = new byte[4096];
			int bytesRead;
			String strPwd = "";
			while ( (bytesRead = decoder.read(buf)) != -1) {
				strPwd += new String(buf, 0, bytesRead);
			}
			if (decoder != null) {
				decoder.close();
			}

			return strPwd;
		}
		catch (Exception e) {
			if (decoder != null) {
				try {
					decoder.close();
				}
				catch (Exception ignored) {}
			}
			throw new EncryptException(e.getMessage());
		}
	}
}
