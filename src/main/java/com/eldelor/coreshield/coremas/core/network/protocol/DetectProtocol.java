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
public class DetectProtocol {

	private Context mContext = null;
	private String mApkHash = null;

	public DetectProtocol(Context context, String apkHash) {
		mContext = context;
		mApkHash = apkHash;
	}

	public String getReqHeader() {
		return "Content-Type: application/json; charset=UTF-8";
	}

	public String getReqMethod() {
		return "detect";
	}

	public String getReqPayload(int siteCode) {
		JSONObject json = new JSONObject();

		try {
			json.put("siteCode", siteCode);
			json.put("packageName", mContext.getPackageName());
			json.put("appAuthToken", MasComm.getInst().getAuthToken());
			json.put("apkHash", mApkHash);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}
}
