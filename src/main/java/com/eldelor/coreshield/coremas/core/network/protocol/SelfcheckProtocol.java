package com.eldelor.coreshield.coremas.core.network.protocol;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 자체 점검 결과 보고 (AMM0319 루팅, AMM0329 탐지 패턴, AMM0349 블랙앱, AMM0359 블랙단말)
 * POST {url}selfcheck; the reply is not read.
 */
public class SelfcheckProtocol extends MasProtocol {

	private final String mCmd;
	private final String mValue;

	public SelfcheckProtocol(Context context, String cmd, String value) {
		super(context, "selfcheck");
		mCmd = cmd;
		mValue = value;
	}

	@Override
	protected void putFields(JSONObject json) throws JSONException {
		json.put("cmd", mCmd);
		json.put("value", mValue);
		json.put("model", Build.MODEL);
		json.put("osVersion", Build.VERSION.RELEASE);
	}
}
