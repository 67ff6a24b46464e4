/*
 * Handles taps on a history row's delete button. It finds the row's item by the holder's current
 * adapter position and passes it to the adapter's listener through onItemRemove.
 */
package com.lanbelor.acropolis.mobile.view.search;

import android.view.View;
import android.view.View.OnClickListener;

import com.lanbelor.acropolis.mobile.model.data.SearchHistory;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

final class HistoryDeleteClickListener implements OnClickListener {

    HistoryDeleteClickListener(BaseViewHolder holder, SearchHistoryAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }
    // 어떤 위치 (어떤 홀더) 에서 눌려졌는가 파악하기 위함.
    final BaseViewHolder holder;
    final SearchHistoryAdapter adapter;

    @Override
    public final void onClick(View it) {
        // 리스너는 SearchHistoryFragment 인스턴스 (인터페이스 타입)
        SearchHistoryListener listener = this.adapter.getListener();
        List<SearchHistory> items = this.adapter.getItems();
        Intrinsics.checkNotNull(items);
        int position = this.holder.getAdapterPosition();
        // getAdapterPosition is negative while the holder has no bound position, so the tap is
        // dropped instead of indexing the list with -1.
        if (position < 0) {
            return;
        }
        listener.onItemRemove(items.get(position));
       
    }
    
}
