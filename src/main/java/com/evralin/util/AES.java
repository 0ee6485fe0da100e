package com.evralin.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a fixed key in the code, used to keep the saved password out of plain sight in the
 * preferences. The text form is Base64 of a random 16-byte IV followed by the cipher text.
 */
public class AES {
	private static final byte[] KEY = "evralin-shop-key".getBytes(StandardCharsets.UTF_8);
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String plainText) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * Throws for text that encrypt did not make, "" included.
	 */
	public static String decrypt(String encryptedText) throws Exception {
		byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
		if (in.length <= IV_LENGTH) {
			throw new IllegalArgumentException("not an encrypted text");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
				new IvParameterSpec(in, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(plain, StandardCharsets.UTF_8);
	}
}
