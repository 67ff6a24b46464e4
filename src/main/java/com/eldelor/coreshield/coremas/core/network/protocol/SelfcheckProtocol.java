package com.eldelor.coreshield.coremas.core.network.protocol;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 자체 점검 결과 보고 (AMM0319 루팅, AMM0329 탐지 패턴, AMM0349 블랙앱, AMM0359 블랙단말)
 * POST {url}selfcheck; the reply is not read.
 */
public class SelfcheckProtocol {

	private Context mContext = null;
	private String mCmd = null;
	private String mValue = null;

	public SelfcheckProtocol(Context context, String cmd, String value) {
		mContext = context;
		mCmd = cmd;
		mValue = value;
	}

	public String getReqHeader() {
		return "Content-Type: application/json; charset=UTF-8";
	}

	public String getReqMethod() {
		return "selfcheck";
	}

	public String getReqPayload(int siteCode) {
		JSONObject json = new JSONObject();

		try {
			json.put("siteCode", siteCode);
			json.put("packageName", mContext.getPackageName());
			json.put("cmd", mCmd);
			json.put("value", mValue);
			json.put("model", Build.MODEL);
			json.put("osVersion", Build.VERSION.RELEASE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}
}
