/*
 * Ends the respect loading state by calling setRespectLoading(false) on its callback;
 * fetchRespectStatus passes it to doFinally.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import io.reactivex.functions.Action;

final class RespectCompleteAction implements Action {
    final RespectLoadingCallback loadingCallback;

    @Override
    public final void run() {
      this.loadingCallback.setRespectLoading(false);
    }

    RespectCompleteAction( RespectLoadingCallback loadingCallback) {
      this.loadingCallback = loadingCallback;
    }
  }
