/*
 * Retrofit callback for the FCM token update. Both outcomes only produce a debug log line, with no
 * retry and no state change.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.util.DebugLog;

import kotlin.Unit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SetFcmTokenCallback implements Callback<DefaultResponse<Unit>> {
  SetFcmTokenCallback() { }

  @Override
  public void onResponse(Call<DefaultResponse<Unit>> call, Response<DefaultResponse<Unit>> response) {
    DebugLog.instance.debug("UserRepository", "lomeo> setFcmToken> success");
  }

  @Override
  public void onFailure(Call<DefaultResponse<Unit>> call, Throwable t) {
    DebugLog.instance.debug("UserRepository", "lomeo> setFcmToken> fail");
  }
}
