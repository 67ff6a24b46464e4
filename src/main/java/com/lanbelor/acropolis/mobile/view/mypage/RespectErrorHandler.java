/*
 * Handles a failed respect-status fetch by logging it only, so the sheet keeps its current
 * binding; being stateless, one shared INSTANCE serves every fetch.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import com.lanbelor.acropolis.mobile.util.DebugLog;

import io.reactivex.functions.Consumer;

final class RespectErrorHandler implements Consumer<Throwable> {
    public static final RespectErrorHandler INSTANCE = new RespectErrorHandler();

    @Override
    public final void accept(Throwable e) {
      DebugLog.instance.errorWithThrowable("ProfileMenuDialogFragment", "Failed fetch respect status.", e);
    }

    RespectErrorHandler() {
    }
  }
