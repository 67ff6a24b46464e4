/*
 * Shared contract: string and byte-array encrypt and decrypt, each taking a key and IV and
 * returning a String.
 */
package com.eldelor.coreshield.coremas.core.crypt;

public interface ICryptManager {
	public String encrypt(String source, byte[] KEY, byte[] IV);
	public String encrypt(byte[] source, byte[] KEY, byte[] IV);
	
	public String decrypt(String source, byte[] KEY, byte[] IV);
	public String decrypt(byte[] source, byte[] KEY, byte[] IV);
}
