package com.eldelor.coreshield.coremas.core.network.protocol;

import android.content.Context;

import com.eldelor.coreshield.coremas.MasComm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 정책 요청 (AMM0410 성공, AMM0419 실패)
 * POST {url}svrpolicy; the reply carries data.bypass, data.detectPattern, data.blackApp and
 * data.blackDevice.
 */
public class SvrpolicyProtocol {

	private Context mContext = null;

	public SvrpolicyProtocol(Context context) {
		mContext = context;
	}

	public String getReqHeader() {
		return "Content-Type: application/json; charset=UTF-8";
	}

	public String getReqMethod() {
		return "svrpolicy";
	}

	public String getReqPayload(int siteCode) {
		JSONObject json = new JSONObject();

		try {
			json.put("siteCode", siteCode);
			json.put("packageName", mContext.getPackageName());
			json.put("appAuthToken", MasComm.getInst().getAuthToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}
}
