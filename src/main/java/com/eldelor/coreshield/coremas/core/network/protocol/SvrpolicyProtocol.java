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
public class SvrpolicyProtocol extends MasProtocol {

	public SvrpolicyProtocol(Context context) {
		super(context, "svrpolicy");
	}

	@Override
	protected void putFields(JSONObject json) throws JSONException {
		json.put("appAuthToken", MasComm.getInst().getAuthToken());
	}
}
