/*
 * Handles taps on a whole history row. It resolves the tapped item from the holder's current
 * adapter position and passes it to the adapter's listener through onItemClick, which
 * SearchHistoryFragment turns into a new search.
 */
package com.lanbelor.acropolis.mobile.view.search;

import android.view.View;
import android.view.View.OnClickListener;

import com.lanbelor.acropolis.mobile.model.data.SearchHistory;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

final class HistoryItemClickListener implements OnClickListener {

    HistoryItemClickListener(BaseViewHolder holder, SearchHistoryAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    final BaseViewHolder holder;
    final SearchHistoryAdapter adapter;

    @Override
    public final void onClick(View it) {
        SearchHistoryListener listener = this.adapter.getListener();
        List<SearchHistory> items = this.adapter.getItems();

        Intrinsics.checkNotNull(items);
      // 어떤 위치 (어떤 홀더) 에서 눌려졌는가로 항목을 찾음
      int position = this.holder.getAdapterPosition();
      // A negative position means the holder is not bound to a row, so the tap is ignored.
      if (position < 0) {
          return;
      }
      listener.onItemClick(items.get(position));
    }
    
}
