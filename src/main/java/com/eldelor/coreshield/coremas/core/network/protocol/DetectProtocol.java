package com.eldelor.coreshield.coremas.core.network.protocol;

import android.content.Context;

import com.eldelor.coreshield.coremas.MasComm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 앱 위변조 탐지 요청 (AMM0300 성공, AMM0309 검증 실패, AMM0337 토큰 없음, AMM0338 토큰 만료,
 * AMM0339 위변조)
 * POST {url}detect with the app auth token and the dex hash.
 */
public class DetectProtocol extends MasProtocol {

	private final String mApkHash;

	public DetectProtocol(Context context, String apkHash) {
		super(context, "detect");
		mApkHash = apkHash;
	}

	@Override
	protected void putFields(JSONObject json) throws JSONException {
		json.put("appAuthToken", MasComm.getInst().getAuthToken());
		json.put("apkHash", mApkHash);
	}
}
