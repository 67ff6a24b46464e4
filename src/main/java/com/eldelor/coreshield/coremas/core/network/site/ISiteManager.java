package com.eldelor.coreshield.coremas.core.network.site;

/**
 * 사이트별 통신 설정
 */
public interface ISiteManager {

	/** true: SyncEldeLor 전용 통신, false: REST (SyncHttp / SyncHttps) */
	boolean isUseEldeLor();

	/** TLS 핀: "sha256/<Base64 of the SHA-256 of the server key>" 를 ',' 로 구분 */
	String getSecureChannel();

	/** CryptManager 구현 클래스 이름 */
	String getCryptoComm();

	String getCryptKey();

	String getCryptIV();
}
