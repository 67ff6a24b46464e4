package com.eldelor.coreshield.coremas;

import org.json.JSONObject;

/**
 * 보안모듈 결과 Listener
 * MasAuth 가 각 단계의 결과를 {"resultCode", "resultMsg"} 로 전달한다.
 * Called on the SDK's background thread.
 */
public interface ICoreMasListener {

	void onCoreMasResult(JSONObject jsonObject);
}
