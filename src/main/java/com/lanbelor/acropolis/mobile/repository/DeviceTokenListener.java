/*
 * Completion listener for the installation token request. It turns the task outcome into exactly
 * one string emission followed by completion, and it stores the token in the user repository on
 * success.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;
import com.lanbelor.acropolis.mobile.util.DebugLog;

import io.reactivex.ObservableEmitter;

final class DeviceTokenListener<TResult> implements OnCompleteListener<InstallationTokenResult> {
  final ObservableEmitter emitter;

  DeviceTokenListener(ObservableEmitter emitter) {
    this.emitter = emitter;
  }

  @Override
  public final void onComplete(Task<InstallationTokenResult> task) {
    boolean bool = task.isSuccessful();
    // The empty string is the fallback, so a failed task or a missing token still emits "" rather
    // than null.
    String str = "";
    if (bool) {
      InstallationTokenResult result = task.getResult();
      if (result != null) {
          String token = result.getToken();
          if (token != null) {
              str = token;
          }
      }

      // 토큰 값은 로그에 남기지 않음
      DebugLog.instance.debug("UserRepository", "getDeviceToken = " + (str.isEmpty() ? "(empty)" : "(received)"));
      // Only a successful task saves, so a failure leaves the stored value alone; a success with
      // no token saves "".
      UserRepository.saveSloPinOf(UserRepository.INSTANCE, str);
    }
    this.emitter.onNext(str);
    this.emitter.onComplete();
  }
}
