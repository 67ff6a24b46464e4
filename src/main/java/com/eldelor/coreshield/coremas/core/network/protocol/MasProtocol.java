package com.eldelor.coreshield.coremas.core.network.protocol;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the four requests share: a JSON POST to {url}{method} whose payload starts with the site
 * code and the app's package; each request adds its own fields.
 */
abstract class MasProtocol {

	protected final Context mContext;
	private final String mMethod;

	MasProtocol(Context context, String method) {
		mContext = context;
		mMethod = method;
	}

	public String getReqHeader() {
		return "Content-Type: application/json; charset=UTF-8";
	}

	public String getReqMethod() {
		return mMethod;
	}

	public String getReqPayload(int siteCode) {
		JSONObject json = new JSONObject();

		try {
			json.put("siteCode", siteCode);
			json.put("packageName", mContext.getPackageName());
			putFields(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	protected abstract void putFields(JSONObject json) throws JSONException;
}
