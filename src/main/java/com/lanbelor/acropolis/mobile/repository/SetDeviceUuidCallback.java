/*
 * Retrofit callback for the device UUID update that only writes a debug line. It does not retry,
 * notify callers or change repository state.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.util.DebugLog;

import kotlin.Unit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SetDeviceUuidCallback implements Callback<DefaultResponse<Unit>> {
  SetDeviceUuidCallback() { }

  @Override
  public void onResponse(Call<DefaultResponse<Unit>> call, Response<DefaultResponse<Unit>> response) {
    DebugLog.instance.debug("UserRepository", "lomeo> setDeviceUuid> success");
  }

  @Override
  public void onFailure(Call<DefaultResponse<Unit>> call, Throwable t) {
    DebugLog.instance.debug("UserRepository", "lomeo> setDeviceUuid> fail");
  }
}
