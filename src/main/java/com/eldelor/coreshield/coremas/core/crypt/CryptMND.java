/*
 * Implements the contract with plain Base64 without line breaks, so encrypt and decrypt are exact
 * inverses for text in the platform default charset.
 */
package com.eldelor.coreshield.coremas.core.crypt;

import android.util.Base64;

// Base64 인코딩/디코딩만 수행하며 key와 IV는 사용하지 않는다.
public class CryptMND implements ICryptManager {
	

	/**
	 * Nothing is caught: null text throws NullPointerException, and malformed Base64 throws
	 * IllegalArgumentException to the caller.
	 */
	public String decrypt(String text, byte[] key, byte[] IV) {
		byte[] urlDecoded = Base64.decode(text.getBytes(), Base64.NO_WRAP);
    	
    	return new String(urlDecoded);
	}


	public String decrypt(byte[] text, byte[] key, byte[] IV) {
        byte[] urlDecoded = Base64.decode(text, Base64.NO_WRAP);
        
        return new String(urlDecoded);
    }
	

	public String encrypt(String text, byte[] key, byte[] IV) {
		byte[] b64 = Base64.encode(text.getBytes(), Base64.NO_WRAP);
    	
    	return new String(b64);
	}
	
	
	public String encrypt(byte[] text, byte[] key, byte[] IV) {
        byte[] b64 = Base64.encode(text, Base64.NO_WRAP);
        
        return new String(b64);
    }

}
