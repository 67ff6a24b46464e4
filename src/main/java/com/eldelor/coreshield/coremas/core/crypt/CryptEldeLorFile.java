package com.eldelor.coreshield.coremas.core.crypt;

import android.content.Context;

import com.eldelor.wizsign.sdk.FileEncryption;

import java.io.File;

/**
 * Does not implement ICryptManager, because encryption writes to an output file and decryption
 * returns raw bytes.
 */
public class CryptEldeLorFile {
	
	
	public final static int TYPE_FILE = 0;
	public final static int TYPE_TEXT = 1;
	
	
	
	/**
	 * 파일를 암호화한다.
	 * @param context : Context
	 * @param path : 암호화 파일
	 * @param password : 비밀번호
	 * @param output : 암호화 파일
	 * @param type : 0 : 입력 파일, 1 : 입력 문자열
	 * @return 성공 여부
	 */
	public boolean encrypt(Context context, String path, String password, String output, int type) {
		if (context == null) {
			return false;
		}
		
		boolean ret = false;
		// All three strings must be non-empty; otherwise nothing is encrypted and false is
		// returned.
		if (path != null && path.length() > 0 && password != null && password.length() > 0 && output != null && output.length() > 0) {
			FileEncryption fileEncryption = new FileEncryption();
			try {
				// Only file input is checked for existence and non-zero length; for TYPE_TEXT,
				// path is passed through unchecked.
				if (type == TYPE_FILE) {
					File file = new File(path);
					boolean exists = file.exists();
					if (!exists) {
						return false;
					}
					
					if (exists) {
						if (file.length() <= 0) {
							return false;
						}
					}
				}
				
				fileEncryption.doEncrypt(context, path, password, output, type);
				// True only means doEncrypt returned without throwing.
				ret = true;
			} catch (Exception e) {
				ret = false;
			} 
		}
		
		return ret;
	}

	/**
	 * 파일을 복호화한다.
	 * @param context : Context
	 * @param password : 비밀번호
	 * @param path : 암호화 파일
	 * @return 복호화된 데이터, 실패 시 null
	 */
	public byte[] decrypt(Context context, String password, String path) {
		if (context == null) {
			return null;
		}
		
		byte[] arrBytePlain = null;
		if (password != null && password.length() > 0 && path != null && path.length() > 0) {
			// Exceptions from doDecrypt are not caught here and reach the caller.
			arrBytePlain = new FileEncryption().doDecrypt(context, path, password);
		}
		
		return arrBytePlain;
	}

    
}
