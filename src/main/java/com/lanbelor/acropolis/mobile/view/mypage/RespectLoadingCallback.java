/*
 * Switches the respect area of a MyPageNavigator between loading and idle by showing exactly one
 * of the respect button and its progress bar, both looked up through the navigator's view cache.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.view.View;

import com.lanbelor.acropolis.mobile.ViewIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RespectLoadingCallback extends Lambda implements Function1 {
    final MyPageNavigator navigator;

    @Override
    public Object invoke(Object isLoading) {
      this.setRespectLoading((Boolean) isLoading);
      return Unit.INSTANCE;
    }

    // 로딩 중에는 버튼 대신 진행 표시를 보여준다.
    public final void setRespectLoading(boolean isLoading) {
      View respectButton = this.navigator.getChildView(ViewIds.respectButton);
      respectButton.setVisibility(isLoading ? View.GONE : View.VISIBLE);
      View respectProgressBar = this.navigator.getChildView(ViewIds.respectProgressBar);
      respectProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

   RespectLoadingCallback(MyPageNavigator navigator) {
      super(1);
      this.navigator = navigator;
    }
  }
