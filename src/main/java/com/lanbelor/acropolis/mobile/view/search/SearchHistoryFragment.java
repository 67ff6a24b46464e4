/*
 * Shows the search start screen: a list of past queries with per-row delete and a clear-all
 * button, plus a tag layout of popular keywords. All of it is driven by the activity-scoped
 * SearchViewModel. onViewCreated wires click handlers, binds the history adapter and subscribes on
 * the main thread to the popular keyword, history and search mode streams, then starts a keyword
 * fetch. Each subscription goes into one CompositeDisposable, which onDestroyView clears along
 * with the view lookup cache, so every new view gets fresh subscriptions. Row taps come back
 * through SearchHistoryListener and become view model calls.
 */
package com.lanbelor.acropolis.mobile.view.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.SearchHistory;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SearchHistoryFragment extends Fragment implements SearchHistoryListener {

    /**
     * Resolved on first use from the hosting activity, so this fragment shares one SearchViewModel
     * with SearchResultFragment in the same activity. It must not be read before the fragment is
     * attached, because requireActivity throws then.
     */
    private final Lazy mSearchViewModel$delegate = LazyKt.lazy(new SearchViewModelInitializer());

    /**
     * Created once on first use and kept across view recreation, so its items and the count
     * handler registered on it persist between views.
     */
    private final Lazy historyAdapter$delegate = LazyKt.lazy(new HistoryAdapterInitializer());
    /**
     * Ensures the item-count handler is registered on the long-lived adapter only once; without
     * it, every view recreation would register it again.
     */
    private boolean adapterObserverRegistered;
    /**
     * Maps view IDs to views found under the current root; emptied in onDestroyView so views of a
     * destroyed layout are not returned.
     */
    private HashMap _$_findViewCache;
    /**
     * Holds every subscription made for the current view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Requests popular keywords once. The result is only logged here; the keywords themselves are
     * displayed by the getPopularKeywords subscription made in onViewCreated before this is
     * called.
     */
    private void fetchPopularKeywords() {
        DebugLog.INSTANCE.debug("SearchHistoryFragment", "Fetch popular keywords.");

        Disposable popularKeywords = this.getSearchViewModel().fetchPopularKeywords()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer)PopularKeywordsLogger.INSTANCE,
                        (Consumer)PopularKeywordsErrorLogger.INSTANCE);

        Intrinsics.checkNotNullExpressionValue(popularKeywords, "mSearchViewModel.fetchPo…로 표출 함\n                })");
        
        // 화면 파괴 시 dispose 되도록 디스포져블 객체를 disposables 에 추가.
        DisposableKt.addTo(popularKeywords, this.disposables);
        
    }

    @NotNull
    private final SearchHistoryAdapter getHistoryAdapter() {
        return (SearchHistoryAdapter)this.historyAdapter$delegate.getValue();
    }

    @NotNull
    private final SearchViewModel getSearchViewModel() {
        return (SearchViewModel)this.mSearchViewModel$delegate.getValue();
    }

    /**
     * Shows the popular keyword group only for a non-empty list, then hands the list to the tag
     * layout. For example, an empty list gives GONE, and two keywords give VISIBLE with two tags.
     */
    private final void showPopularKeywords(List<String> keywords) {
        DebugLog.INSTANCE.debug("SearchHistoryFragment", "Changed popular search keywords. " + keywords);

        Group popularKeywordGroup = (Group)this.findCachedView(ViewIds.popularKeywordGroup);
        Intrinsics.checkNotNullExpressionValue(popularKeywordGroup, "popularKeywordGroup");
        
        // XOR with true is a plain negation: true only when the list has at least one keyword.
        boolean visible = keywords.isEmpty() ^ true;
        int flag = visible ? View.VISIBLE : View.GONE;
        popularKeywordGroup.setVisibility(flag);
        
        ((HashTagLayout)this.findCachedView(ViewIds.popularKeywordLayout)).setHashTags(keywords);
    }

    /**
     * Empties the map but keeps it, so findCachedView refills it from the next root view.
     */
    public void clearViewCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        super.onViewCreated(view, savedInstanceState);

        // A tap on the screen background asks the view model to reset the search mode; whether
        // that changes anything is decided by resetModeIfEmpty.
        view.setOnClickListener((OnClickListener)(new OnClickListener() {

            @Override
            public final void onClick(View view) {
                SearchHistoryFragment.this.getSearchViewModel().resetModeIfEmpty();
            }
            
        }));

        // Adapts the tag layout's two-argument callback of position and tag text. The position is
        // ignored, and the tag text is submitted as a search with mode 2.
        final
        class HashTagClickHandler extends Lambda implements Function2 { // 2 : 파라미터가 두개

            HashTagClickHandler() {
                super(2);
            }

            public final void onHashTagClick(int position, @NotNull String hashTag) {
                
                Intrinsics.checkNotNullParameter(hashTag, "hashTag");
                
                SearchHistoryFragment.this.getSearchViewModel().submitSearch(hashTag, 2);
            }

            @Override
            public Object invoke(Object p1, Object p2) {
                // Unboxes the untyped Function2 arguments for the typed handler and returns Unit,
                // as the Kotlin function type requires.
                this.onHashTagClick(((Number)p1).intValue(), (String)p2);
                return Unit.INSTANCE;
            }

            
        }
        ((HashTagLayout)this.findCachedView(ViewIds.popularKeywordLayout)).setOnHashTagClickListener((Function2)(new HashTagClickHandler()));

        // 히스토리 항목 수에 따라 히스토리 영역 표시 여부 변경
        final
        class HistoryCountHandler extends Lambda implements Function1 {

            HistoryCountHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object adapter) {
                this.update((RecyclerView.Adapter)adapter);
                return Unit.INSTANCE;
            }
            
            /**
             * Shows the history group only while the adapter has at least one row; a count of 0
             * gives GONE.
             */
            public final void update(RecyclerView.Adapter $this$onChanged) {
                Intrinsics.checkNotNullParameter($this$onChanged, "$receiver");
                Group historyGroup = (Group)SearchHistoryFragment.this.findCachedView(ViewIds.historyGroup);
                Intrinsics.checkNotNullExpressionValue(historyGroup, "historyGroup");
                boolean visible = $this$onChanged.getItemCount() != 0;
                int flag = visible ? View.VISIBLE : View.GONE;
                historyGroup.setVisibility(flag);
            }
        }
        // The handler reads views through findCachedView when it is called, so registering it only
        // on the first view still reaches whichever view currently exists.
        if (!this.adapterObserverRegistered) {
            RecyclerViewUtilsKt.onChanged((RecyclerView.Adapter)this.getHistoryAdapter(), (Function1)(new HistoryCountHandler()));
            this.adapterObserverRegistered = true;
        }
        
        RecyclerView historyList = (RecyclerView)this.findCachedView(ViewIds.historyRecyclerView);
        // Each view gets a new vertical LinearLayoutManager, because a layout manager can belong
        // to only one RecyclerView at a time.
        LinearLayoutManager layoutManager = new LinearLayoutManager(historyList.getContext());
        historyList.setLayoutManager((RecyclerView.LayoutManager)layoutManager);
        // The same adapter is reattached, so rows from the previous view show at once, before the
        // history stream emits again.
        historyList.setAdapter((RecyclerView.Adapter)this.getHistoryAdapter());
        
        ((Button)this.findCachedView(ViewIds.clearHistoryButton)).setOnClickListener((OnClickListener)(new OnClickListener() { // 삭제 버튼 눌렀을 때
            @Override
            public final void onClick(View view) {
                SearchHistoryFragment.this.clearSearchHistory();
            }
        }));

        // observeOn(mainThread) makes the callback touch views on the UI thread, whatever thread
        // the stream emits on.
        Disposable popularKeywords = this.getSearchViewModel().getPopularKeywords().observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer)(new Consumer<List<String>>() {
            @Override
            public final void accept(List<String> it) {
                SearchHistoryFragment fragment = SearchHistoryFragment.this;
                Intrinsics.checkNotNullExpressionValue(it, "it");
                fragment.showPopularKeywords(it);
            }
        })); // 인기 검색어 업데이트 시
        Intrinsics.checkNotNullExpressionValue(popularKeywords, "mSearchViewModel.getPopu…archKeywordsChanged(it) }");
        DisposableKt.addTo(popularKeywords, this.disposables);
        
        // Each emitted history list replaces the adapter's items, which is the only place the
        // shown history changes.
        Disposable searchHistory = this.getSearchViewModel().getSearchHistory().observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer)(new Consumer<ArrayList<SearchHistory>>() { // 검색 히스토리
            
            @Override
            public final void accept(ArrayList<SearchHistory> items) {
                SearchHistoryFragment.this.getHistoryAdapter().setItems((List)items);
            }
        }));
        Intrinsics.checkNotNullExpressionValue(searchHistory, "mSearchViewModel.getSear…storyAdapter.items = it }");
        
        DisposableKt.addTo(searchHistory, this.disposables);
        // The target is the fragment's root view, so the whole start screen is shown or hidden.
        Disposable searchMode = this.getSearchViewModel().getSearchMode().observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer)(new HistoryVisibilityConsumer(view))); // 검색 모드가 1 일 때만 이 화면을 보이도록 함.
        
        Intrinsics.checkNotNullExpressionValue(searchMode, "mSearchViewModel.getSear…E_QUERY\n                }");
        DisposableKt.addTo(searchMode, this.disposables);
        // Started last, after all subscriptions for this view are in place.
        this.fetchPopularKeywords();
    }

    /**
     * Looks up a view by ID under the current root and caches the result. A cached null is looked
     * up again on the next call. It returns null when no view exists, and the callers here use the
     * result directly, so they must run only while the view is alive.
     */
    public View findCachedView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onItemClick(@NotNull SearchHistory item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // 검색 히스토리 항목으로 검색 시작
        this.getSearchViewModel().submitSearch(item.getQuery(), 1);
    }

    /**
     * Only asks the view model to clear history; the list on screen changes once the history
     * stream emits.
     */
    public void clearSearchHistory() {
        this.getSearchViewModel().clearHistory();
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_search_history, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear, unlike dispose, keeps the CompositeDisposable usable, so subscriptions added in
        // the next onViewCreated stay active.
        this.disposables.clear();
        // Also drops cached views so no lookup points into the destroyed layout.
        this.clearViewCache();
    }

    @Override
    public void onItemRemove(@NotNull SearchHistory item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Removal is requested by the item's query string, not by the item object or its position.
        this.getSearchViewModel().deleteHistory(item.getQuery());
    }

    /**
     * Lazy initializer for the view model field; runs once, on the first getSearchViewModel call.
     */
    private final class SearchViewModelInitializer extends Lambda<SearchViewModel> implements Function0<SearchViewModel> {

        SearchViewModelInitializer() {
            super(0);
        }

        @Override
        public final SearchViewModel invoke() {
            return ViewModelProviders.of(SearchHistoryFragment.this.requireActivity()).get(SearchViewModel.class);
        }
    }

    /**
     * Passes this fragment as the adapter's listener, so row taps come back to onItemClick and
     * onItemRemove.
     */
    private final class HistoryAdapterInitializer extends Lambda<SearchHistoryAdapter> implements Function0<SearchHistoryAdapter> {

        HistoryAdapterInitializer() {
            super(0);
        }

        @Override
        public final SearchHistoryAdapter invoke() {
            return new SearchHistoryAdapter(SearchHistoryFragment.this);
        }
    }
    
}
