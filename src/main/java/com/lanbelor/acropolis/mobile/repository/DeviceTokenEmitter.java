/*
 * Observable source that asks Firebase Installations for a token and hands the emitter to a
 * DeviceTokenListener, which emits the token and completes.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.google.firebase.installations.FirebaseInstallations;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class DeviceTokenEmitter<T> implements ObservableOnSubscribe<String> {
  public static final DeviceTokenEmitter INSTANCE = new DeviceTokenEmitter<>();

  DeviceTokenEmitter() { }

  @Override
  public final void subscribe(ObservableEmitter<String> it) {
    // Passing false reuses a still-valid cached token rather than forcing a refresh.
    FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener(new DeviceTokenListener<Object>(it));
  }
}
