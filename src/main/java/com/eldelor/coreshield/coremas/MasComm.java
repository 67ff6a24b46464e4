package com.eldelor.coreshield.coremas;

/**
 * 보안모듈 공통 정보 (싱글톤)
 * Holds what the steps of one run hand on to one another: the server url (from MasAuth.start),
 * the app auth token (from the auth reply) and the bypass policy (from the policy reply).
 */
public class MasComm {

	private static MasComm mInst = null;

	private String mUrl = "";
	private String mAuthToken = "";
	private String mBypass = "";							// 정책 미수신 시 "": B(우회), E(종료) 외에는 결과만 전달

	private MasComm() {}

	public static synchronized MasComm
	getInst() {
		if (mInst == null)
			mInst = new MasComm();

		return mInst;
	}

	public String getUrl() { return mUrl; }

	public void setUrl(String url) { mUrl = url; }

	public String getAuthToken() { return mAuthToken; }

	public void setAuthToken(String token) { mAuthToken = token; }

	public String getBypass() { return mBypass; }

	public void setBypass(String bypass) { mBypass = bypass; }
}
