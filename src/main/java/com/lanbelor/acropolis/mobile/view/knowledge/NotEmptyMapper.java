/*
 * Maps a login user id to true when it has at least one character and to false when it is empty.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import io.reactivex.functions.Function;

final class NotEmptyMapper<T, R> implements Function<String, Boolean> {
  public static final NotEmptyMapper instance = new NotEmptyMapper<>();

  @Override
  public final Boolean apply(String it) {
    return it.length() > 0;
  }
}
