package com.lanbelor.acropolis.mobile.view.ranking;

import android.view.View;

import com.lanbelor.acropolis.mobile.model.data.Ranking;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

// 어댑터의 onCreateViewHolder 에서 항목 뷰에 등록하는 클릭 리스너
// holder 가 현재 클릭된 View 의 뷰홀더 (위치의 이벤트를 발생시키기 위해)
final class ItemClickListener implements View.OnClickListener {
    
    /**
     * Keeps the holder instead of a fixed position, because the row a holder shows changes as it
     * is recycled.
     */
    ItemClickListener(final BaseViewHolder holder, final RankingUserAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }
    
    final BaseViewHolder holder;
    final RankingUserAdapter adapter;
    
    @Override
    public final void onClick(View it) {
        RankingEventListener listener = RankingUserAdapter.getListener(adapter);
        
        // 뷰홀더의 어댑터 위치로 클릭된 User 를 찾음
        List users = RankingUserAdapter.getUsers(adapter);
        Intrinsics.checkNotNull(users);
        
        // The position is read at click time and indexes the adapter's current list. The list and
        // the displayed rows must match.
        listener.onUserClick((Ranking.User)users.get(holder.getAdapterPosition()));
        
    }
    
}
