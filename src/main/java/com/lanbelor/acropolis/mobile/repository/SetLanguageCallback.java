/*
 * Retrofit callback for the language update that logs success or failure and has no other effect
 * on the app.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.util.DebugLog;

import kotlin.Unit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SetLanguageCallback implements Callback<DefaultResponse<Unit>> {
  SetLanguageCallback() { }

  @Override
  public void onResponse(Call<DefaultResponse<Unit>> call, Response<DefaultResponse<Unit>> response) {
    DebugLog.instance.debug("UserRepository", "lomeo> setLanguage> success");
  }

  @Override
  public void onFailure(Call<DefaultResponse<Unit>> call, Throwable t) {
    DebugLog.instance.debug("UserRepository", "lomeo> setLanguage> fail");
  }
}
