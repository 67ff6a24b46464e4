package com.eldelor.coreshield.coremas.core.network.site;

import android.content.Context;

/**
 * 사이트 코드(project.properties 의 siteCode)별 통신 설정
 * Every site here talks REST, with the payload as plain JSON (CryptMND needs no key or IV).
 * The pins of the auth server are not part of this source, so the secure channel is empty and
 * SyncManager trusts no https peer: the site must ship its server's pins here to use https.
 */
public class SiteManager implements ISiteManager {

	private static final String SECURE_CHANNEL = "";
	private static final String CRYPTO_COMM = "CryptMND";

	private Context mContext = null;
	private int mSiteCode;

	public SiteManager(Context context, int siteCode) {
		mContext = context;
		mSiteCode = siteCode;
	}

	@Override
	public boolean isUseEldeLor() {
		return false;
	}

	@Override
	public String getSecureChannel() {
		return SECURE_CHANNEL;
	}

	@Override
	public String getCryptoComm() {
		return CRYPTO_COMM;
	}

	@Override
	public String getCryptKey() {
		return "";
	}

	@Override
	public String getCryptIV() {
		return "";
	}
}
