/*
 * Shows search results in the paged content list inherited from MyPageContentListFragment. It
 * subscribes in onViewCreated to the shared SearchViewModel's query and category stream. Each
 * emitted pair is stored and the list reloads from page 1. The base class requests pages through
 * fetchContentList, which searches with the stored query and category. Loading on start is turned
 * off, so nothing is fetched before a query arrives. The subscription and the view lookup cache
 * are both cleared in onDestroyView.
 */
package com.lanbelor.acropolis.mobile.view.search;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;
import com.lanbelor.acropolis.mobile.view.mypage.MyPageContentListFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

public final class SearchResultFragment extends MyPageContentListFragment {

    public static final SearchResultFragment.Companion Companion = new SearchResultFragment.Companion((DefaultConstructorMarker)null);

    /**
     * Activity-scoped, so this is the same SearchViewModel instance that SearchHistoryFragment
     * gets from the same activity.
     */
    private final Lazy getViewModel$delegate = LazyKt.lazy(new SearchResultFragment.SearchViewModelInitializer());

    /**
     * Caches views by ID for findCachedView; emptied in onDestroyView.
     */
    private HashMap viewCache;
    /**
     * Holds the query subscription of the current view.
     */
    private CompositeDisposable disposables;

    /**
     * Set by each emission of observeQueryAndCategory and read by fetchContentList and
     * emptyMessage.
     */
    private String query;
    private String category;

    private void observeSearchResult() {
        // 검색어와 카테고리가 바뀌면 첫 페이지부터 다시 불러옴
        Disposable disposable = this.getViewModel().observeQueryAndCategory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer)(new Consumer<Pair<String, String>>() {
            @Override
            public final void accept(Pair<String, String> it) {
                // Both fields are set before fetchPage, so the page request searches with the new
                // pair.
                SearchResultFragment.this.query = it.getFirst();
                SearchResultFragment.this.category = it.getSecond();
                SearchResultFragment.this.fetchPage(1);
            }
        }));
        Intrinsics.checkNotNullExpressionValue(disposable, "mSearchViewModel.getSear…_FIRST)\n                }");
        DisposableKt.addTo(disposable, this.disposables);
    }

    @NotNull
    private final SearchViewModel getViewModel() {
        return (SearchViewModel)this.getViewModel$delegate.getValue();
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        super.onViewCreated(view, savedInstanceState);
        // Clears the title of the progress view's empty state; the empty texts come from emptyText
        // and emptyMessage.
        ProgressController.Defaults.setEmptyMode$default((ProgressView)this.findCachedView(ViewIds.progressView), false, 1, null).setTitle("");
        // Runs on every view creation, and onDestroyView clears the previous subscription, so only
        // one is active at a time.
        this.observeSearchResult();
    }

    /**
     * Same caching lookup as in SearchHistoryFragment: it returns null without a root view, and a
     * cached null is looked up again.
     */
    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @NotNull
    @Override
    public Observable<ListResult<AcroContent>> fetchContentList(String key, int nextPage) {
        return this.getViewModel().search(this.query, this.category, nextPage);
    }

    @NotNull
    @Override
    protected String emptyText() {
        String text = this.getString(R.string.search_result_empty_desc);
        Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.search_result_empty_desc)");
        return text;
    }

    @NotNull
    @Override
    protected String emptyMessage() {
        String message;
        // An empty query yields an empty message. Otherwise the query fills the placeholder of
        // search_result_empty; for example, query "abc" puts abc into that string.
        if (this.query.length() == 0) {
            message = "";
        } else {
            message = this.getString(R.string.search_result_empty, query);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.search_result_empty, mQuery)");
        }

        return message;
    }

    @Nullable
    @Override
    protected SplunkParams getSplunkPage() {
        // Chooses page parameters from the view model's current page. Pages 1 and 2 each map to
        // their own fixed code, and any other page or null gives null; for example, page 3 returns
        // null.
        Integer page = this.getViewModel().getPage();
        // Null is checked before comparing, so unboxing a null page never throws here.
        if(page == null || page != 1) {
            if(page == null || page != 2) return null;
            else return new SplunkParams("12");
        }
        else return new SplunkParams("13");
    }

    @Override
    public boolean isLoadOnStartEnabled() { // 첫 페이지는 observeSearchResult 에서 검색어가 정해진 뒤 불러옴
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the query subscription of the destroyed view, while the composite stays usable for
        // the next view.
        this.disposables.clear();
        this.clearViewCache();
    }

    /**
     * Fields start as empty strings, so emptyMessage and fetchContentList never see null before
     * the first query arrives.
     */
    public SearchResultFragment() {
        super();
        this.disposables = new CompositeDisposable();
        this.query = "";
        this.category = "";
    }

    /**
     * Lazy initializer for the view model field; runs once, on the first getViewModel call, and
     * needs the fragment to be attached.
     */
    private final class SearchViewModelInitializer extends Lambda<SearchViewModel> implements Function0<SearchViewModel> {

        SearchViewModelInitializer() {
            super(0);
        }

        @Override
        public final SearchViewModel invoke() {
            return ViewModelProviders.of(SearchResultFragment.this.requireActivity()).get(SearchViewModel.class);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
