/*
 * Runnable that sends the given map to the auth service's device UUID call asynchronously, and
 * SetDeviceUuidCallback only logs the outcome.
 */
package com.lanbelor.acropolis.mobile.repository;

import java.util.Map;

final class DeviceUuidUpdater implements Runnable {
  final Map map;

  DeviceUuidUpdater(Map map) {
    this.map = map;
  }

  @Override
  public final void run() {
    UserRepository.getAuthServiceOf(UserRepository.INSTANCE).setDeviceUuid (this.map).enqueue(new SetDeviceUuidCallback());
  }
}
