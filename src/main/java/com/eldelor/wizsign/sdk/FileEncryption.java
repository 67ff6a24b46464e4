/*
 * Encrypts bytes with a password into one self-contained file and decrypts it back; both
 * directions derive the AES key through deriveKey from the salt stored in the file. No state is
 * kept between calls, so any instance can decrypt what another wrote.
 */
package com.eldelor.wizsign.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 비밀번호 기반 파일 암호화
 * The key is PBKDF2 (HMAC-SHA1) of the password over a random salt; the data is AES/CBC/PKCS5.
 * The output file holds salt (16) + IV (16) + ciphertext.
 */
public class FileEncryption {

	private static final int TYPE_TEXT = 1;
	private static final int SALT_LEN = 16;
	private static final int IV_LEN = 16;
	private static final int ITERATIONS = 10000;
	private static final int KEY_BITS = 256;

	/**
	 * @param path   type 0: 입력 파일 경로, type 1: 암호화할 문자열
	 * @param output 암호화 파일 경로
	 */
	public void doEncrypt(Context context, String path, String password, String output, int type) throws Exception {
		// Type 1 encrypts the UTF-8 bytes of the path argument itself; any other type reads that
		// file whole into memory.
		byte[] plain = (type == TYPE_TEXT) ? path.getBytes("UTF-8") : readAll(new FileInputStream(path));

		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[SALT_LEN];
		byte[] iv = new byte[IV_LEN];
		// A fresh salt and IV on each call make two encryptions of the same data differ; both are
		// stored in clear so decryption can rebuild the key.
		random.nextBytes(salt);
		random.nextBytes(iv);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), new IvParameterSpec(iv));
		// Padding rounds up to whole 16-byte blocks: 20 plain bytes give 32, making a 64-byte
		// file.
		byte[] encrypted = cipher.doFinal(plain);

		FileOutputStream out = new FileOutputStream(output);
		try {
			out.write(salt);
			out.write(iv);
			out.write(encrypted);
		} finally {
			out.close();
		}
	}

	/**
	 * @return 복호화된 데이터. 파일이나 비밀번호가 맞지 않으면 IllegalStateException.
	 */
	public byte[] doDecrypt(Context context, String path, String password) {
		try {
			byte[] data = readAll(new FileInputStream(path));
			// A file of 32 bytes or less holds no ciphertext and is rejected before key
			// derivation.
			if (data.length <= SALT_LEN + IV_LEN)
				throw new IllegalStateException("invalid encrypted file: " + path);

			byte[] salt = new byte[SALT_LEN];
			byte[] iv = new byte[IV_LEN];
			System.arraycopy(data, 0, salt, 0, SALT_LEN);
			System.arraycopy(data, SALT_LEN, iv, 0, IV_LEN);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt), new IvParameterSpec(iv));
			// A wrong password normally fails the padding check here and surfaces as a wrapped
			// exception.
			return cipher.doFinal(data, SALT_LEN + IV_LEN, data.length - SALT_LEN - IV_LEN);
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			// Every other failure, a missing file included, becomes an IllegalStateException
			// carrying the cause.
			throw new IllegalStateException(e);
		}
	}

	private SecretKeySpec deriveKey(String password, byte[] salt) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BITS)).getEncoded();
		return new SecretKeySpec(key, "AES");
	}

	private byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
