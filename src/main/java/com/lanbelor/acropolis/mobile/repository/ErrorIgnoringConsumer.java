/*
 * Error consumer with an empty body, so any Throwable passed to it is dropped with no logging and
 * no rethrow.
 */
package com.lanbelor.acropolis.mobile.repository;

import io.reactivex.functions.Consumer;

final class ErrorIgnoringConsumer<T> implements Consumer<Throwable> {
  public static final ErrorIgnoringConsumer INSTANCE = new ErrorIgnoringConsumer<>();

  ErrorIgnoringConsumer() { }

  @Override
  public final void accept(Throwable throwable) { }
}
