/*
 * Binds talks into a paged list. Each row is a TalkItemViewHolder created for view type 1, and the
 * holder binds itself. The holder gets a callback that takes a position, looks up the talk at that
 * position in the adapter's items and passes it to the TalkListener given at construction.
 * updateCommentCount lets callers change one talk's comment count by content id and redraw just
 * that row.
 */
package com.lanbelor.acropolis.mobile.view.talk.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.talk.listener.TalkListener;
import com.lanbelor.acropolis.mobile.view.talk.holder.TalkItemViewHolder;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;
import java.util.List;

public final class TalkAdapter extends LoadMoreAdapter<Talk> implements TalkImageBinder {

    private final TalkListener handler;

    public TalkAdapter(TalkListener talkListener) {
        super(talkListener);
        Intrinsics.checkNotNullParameter(talkListener, "mHandler");
        this.handler = talkListener;
    }

    @Override
    public int getBaseItemViewType(int i) {
        return 1;
    }

    @Override
    public void onBindItem(BaseViewHolder<Talk> baseViewHolder, int i) {
        Intrinsics.checkNotNullParameter(baseViewHolder, "holder");
        if (baseViewHolder.getLayoutId() == 1) {
            baseViewHolder.bind(getItems().get(i), i);
        }
    }

    @Override
    public BaseViewHolder<Talk> onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Only type 1 is supported; any other type fails at once.
        if (viewType != 1) {
            throw new IllegalStateException("Must be implement view type holder. actual=" + viewType);
        }
        // Callback handed to the holder; the talk is looked up in the current item list when the
        // callback runs, not when it is created.
        final class TalkSelectAction extends Lambda implements Function1 {

            TalkSelectAction() {
                super(1);
            }

            public final void select(int i) {
                TalkAdapter.getHandler(TalkAdapter.this).onTalkSelected((Talk) TalkAdapter.access$getItems$p(TalkAdapter.this).get(i));
            }

            @Override
            public Object invoke(Object obj) {
                // The holder's argument arrives as a boxed Number and is unboxed to an int
                // position.
                select(((Number) obj).intValue());
                return Unit.INSTANCE;
            }
        }
        return TalkItemViewHolder.companion.createItem(viewGroup, viewType, new TalkSelectAction());
    }

    public final void updateCommentCount(String contentId, int commentCount) {
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        // Scans for the first talk whose content id equals contentId; withIndex keeps its position
        // for the notify call.
        Iterator it = CollectionsKt.withIndex(getItems()).iterator();

        final Object obj;
        while (true) {
            if (!it.hasNext()) {
                // When no talk matches, obj stays null and the method changes nothing.
                obj = null;
                break;
            }
            Object next = it.next();
            // areEqual is null-safe, so a talk with a null content id simply does not match.
            if (Intrinsics.areEqual(((Talk) ((IndexedValue) next).getValue()).getContentId(), contentId)) {
                obj = next;
                break;
            }
        }

        IndexedValue indexedValue = (IndexedValue) obj;

        if (indexedValue != null) {
            ((Talk) indexedValue.getValue()).setCommentCnt(commentCount);
            this.notifyItemChanged(indexedValue.getIndex());
        }
    }

    public static final List access$getItems$p(TalkAdapter talkAdapter) {
        return talkAdapter.getItems();
    }

    /**
     * Static accessor that TalkSelectAction uses to reach the private handler.
     */
    public static final TalkListener getHandler(TalkAdapter talkAdapter) {
        return talkAdapter.handler;
    }

    @Override // com.lanbelor.acropolis.mobile.view.talk.adapter.TalkImageBinder
    public void setTalkPhotoUrl(ImageView imageView, String url, boolean overlay, boolean placeholder, boolean empty) {
        Intrinsics.checkNotNullParameter(imageView, "$this$setTalkPhotoUrl");
        TalkImageBinder.DefaultImpls.setTalkPhotoUrl(this, imageView, url, overlay, placeholder, empty);
    }
}
