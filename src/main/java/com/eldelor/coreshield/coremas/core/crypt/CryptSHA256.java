package com.eldelor.coreshield.coremas.core.crypt;

import com.eldelor.coreshield.coremas.core.util.DUtil;

import java.security.MessageDigest;

/**
 * A one-way hash outside ICryptManager: no key, IV or decrypt.
 */
public class CryptSHA256 {

	/**
	 * 문자열의 SHA-256 해시를 16진수 문자열로 반환한다. 실패 시 빈 문자열.
	 */
	public String encrypt(String text) {

		String result = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.reset();
			// Text is hashed as default-charset bytes, so non-ASCII input can hash differently
			// across platforms.
			messageDigest.update(text.getBytes());

			// The 32-byte digest becomes 64 hex characters.
			result = DUtil.bytesToHexString(messageDigest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
     * 바이트 배열의 SHA-256 해시를 16진수 문자열로 반환한다. 실패 시 빈 문자열.
     */
    public String encrypt(byte[] text) {

        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.reset();
            messageDigest.update(text);

            result = DUtil.bytesToHexString(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
