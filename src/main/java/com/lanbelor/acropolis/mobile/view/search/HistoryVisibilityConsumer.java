package com.lanbelor.acropolis.mobile.view.search;

import android.view.View;

import io.reactivex.functions.Consumer;

final class HistoryVisibilityConsumer<T> implements Consumer<Integer> {
    // 검색 모드가 1 일 때만 검색 초기 화면을 보이고 그 외에는 숨김

    HistoryVisibilityConsumer(View view) {
        this.view = view;
    }

    final View view;

    @Override
    public final void accept(Integer it) {
        // A null mode is treated as "not 1", so the view is hidden.
        boolean visible = it != null && it == 1;
        int flag = visible ? View.VISIBLE : View.GONE;
        // GONE rather than INVISIBLE, so the hidden screen takes no layout space.
        view.setVisibility(flag);
    }
    
}
