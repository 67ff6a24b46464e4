/*
 * Handles a click on one respect row by finding the holder's current position and passing the
 * matching RespectUser to the adapter's handler. It reads the adapter's private fields through its
 * static accessors.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.view.View;

import com.lanbelor.acropolis.mobile.model.data.RespectUser;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final class RespectClickListener implements View.OnClickListener {
    final /* synthetic */ BaseViewHolder $holder;
    final /* synthetic */ RespectAdapter this$0;

    RespectClickListener(BaseViewHolder baseViewHolder, RespectAdapter respectAdapter) {
        this.$holder = baseViewHolder;
        this.this$0 = respectAdapter;
    }

    @Override
    public final void onClick(View view) {
        RespectHandler access$getHandler$p = RespectAdapter.access$getHandler$p(this.this$0);
        List access$getItems$p = RespectAdapter.access$getItems$p(this.this$0);
        if (access$getItems$p != null) {
            int position = this.$holder.getAdapterPosition();
            // A position of -1 means the holder no longer maps to an item, for example while a
            // change is pending, so the click is ignored.
            if (position != -1) {
                access$getHandler$p.onRespectClick((RespectUser) access$getItems$p.get(position));
            }
        } else {
            // A click with no items list set throws a NullPointerException.
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
