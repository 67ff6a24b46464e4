/*
 * Runnable that enqueues the auth service's FCM token call with the given map, and
 * SetFcmTokenCallback logs the result.
 */
package com.lanbelor.acropolis.mobile.repository;

import java.util.Map;

final class FcmTokenUpdater implements Runnable {
  final Map map;

  FcmTokenUpdater(Map map) {
    this.map = map;
  }

  @Override
  public final void run() {
    UserRepository.getAuthServiceOf(UserRepository.INSTANCE).setFcmToken (this.map).enqueue(new SetFcmTokenCallback());
  }
}
