/*
 * Runnable that enqueues the auth service's language update with the given map, and
 * SetLanguageCallback logs success or failure.
 */
package com.lanbelor.acropolis.mobile.repository;

import java.util.Map;

final class LanguageUpdater implements Runnable {
  final Map map;

  LanguageUpdater(Map map) {
    this.map = map;
  }

  @Override
  public final void run() {
    UserRepository.getAuthServiceOf(UserRepository.INSTANCE).setLanguage (this.map).enqueue(new SetLanguageCallback());
  }
}
