package com.eldelor.coreshield.coremas.core.network.protocol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 앱 인증 요청 (AMM0100 성공, AMM0109 인증 실패, AMM0209 요청 오류)
 * POST {url}appAuth with the site, the app's package and version and the device.
 */
public class AppAuthProtocol extends MasProtocol {

	public AppAuthProtocol(Context context) {
		super(context, "appAuth");
	}

	@Override
	protected void putFields(JSONObject json) throws JSONException {
		json.put("appVersion", getVersionName());
		json.put("osVersion", Build.VERSION.RELEASE);
		json.put("model", Build.MODEL);
	}

	private String getVersionName() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
