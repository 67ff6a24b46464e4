/*
 * Picks an implementation at construction by simple class name, looked up in this same package,
 * and forwards all four calls to it. If the class is missing or cannot be created, the delegate
 * stays null and every call returns null.
 */
package com.eldelor.coreshield.coremas.core.crypt;

public class CryptManager implements ICryptManager {
	
	/**
	 * Set only by the constructor; null means lookup or creation failed.
	 */
	private ICryptManager mInterface = null;
	
	public CryptManager(String cryptName) {
		initCrypt(cryptName);
	}
	
	// 같은 패키지의 구현 클래스를 이름으로 찾아 생성한다.
	@SuppressWarnings("rawtypes")
	private void initCrypt(String cryptName) {
		
		Class classObj = null;
		try {
			// For example "CryptAES256" resolves to
			// com.eldelor.coreshield.coremas.core.crypt.CryptAES256; newInstance then needs a
			// public no-argument constructor.
			classObj = Class.forName(this.getClass().getPackage().getName() + "." + cryptName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (classObj != null) {
			try {
                // A class that exists but does not implement the interface throws
                // ClassCastException here, caught below, leaving the delegate null.
                mInterface = (ICryptManager) classObj.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            } 
		}
	}

	@Override
	public String decrypt(String text, byte[] key, byte[] IV) {
		if (mInterface == null) {
			return null;
		}
		return mInterface.decrypt(text, key, IV);
	}
	
	@Override
    public String decrypt(byte[] text, byte[] key, byte[] IV) {
	    if (mInterface == null) {
            return null;
        }
	    return mInterface.decrypt(text, key, IV);
    }

	@Override
	public String encrypt(String text, byte[] key, byte[] IV) {
		if (mInterface == null) {
			return null;
		}
		return mInterface.encrypt(text, key, IV);
	}
	
	@Override
    public String encrypt(byte[] text, byte[] key, byte[] IV) {
        if (mInterface == null) {
            return null;
        }
        return mInterface.encrypt(text, key, IV);
    }
	
	
}
