/*
 * Shows a talk's comment ranking as a vertical list by filling in the hooks of
 * TalkCommentListFragment: the adapter, a LinearLayoutManager, and the request that loads comments
 * for a content id. The adapter is built lazily on the first getAdapter call. Each fetch result is
 * logged through CommentRankingLogger. Views found by id are cached for the current view
 * hierarchy, and the cache is dropped in onDestroyView.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.view.talk.adapter.TalkCommentAdapter;

import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

/**
 * 토크 댓글 랭킹 목록을 표시하는 Fragment.
 */
public final class TalkCommentRankingFragment extends TalkCommentListFragment {

    public static final Companion Companion = new Companion(null);

    private static final String TAG = TalkCommentRankingFragment.class.getSimpleName();

    /**
     * Created on first access by AdapterInitializer and then kept for the life of the fragment, so
     * the same adapter survives when the view is destroyed and recreated.
     */
    private final kotlin.Lazy adapter$delegate = kotlin.LazyKt.lazy(new AdapterInitializer());

    private HashMap viewCache;

    public static final String getTAG() {
        return TAG;
    }

    public void clearFindViewByIdCache() {
        HashMap map = this.viewCache;
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Checks the cache first, then the current root view, and stores what it finds. It returns
     * null without caching when the fragment has no view yet. A null result from findViewById is
     * stored, but get then returns null, so that id is looked up again on the next call.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    protected TalkCommentAdapter getAdapter() {
        return (TalkCommentAdapter) this.adapter$delegate.getValue();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected Observable<ListResult<Talk.Comment>> requestComments(String contentId, int pageNo) {
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        Observable<ListResult<Talk.Comment>> observable = getViewModel().fetchComments(contentId).doOnNext(new CommentRankingLogger<>(contentId));
        Intrinsics.checkNotNull(observable);
        return observable;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView so that cached views from the destroyed hierarchy are not
        // returned once a new view is created.
        clearFindViewByIdCache();
    }

    private final class AdapterInitializer extends Lambda<TalkCommentAdapter> implements kotlin.jvm.functions.Function0<TalkCommentAdapter> {

        AdapterInitializer() {
            super(0);
        }

        @Override
        public final TalkCommentAdapter invoke() {
            // The third argument is true for this ranking list; item events go to the listener
            // supplied by TalkCommentListFragment.
            return new TalkCommentAdapter(TalkCommentRankingFragment.this, getItemListener(), true);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

}
