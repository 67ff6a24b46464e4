/*
 * Shows a searchable, paged list of Qna items in a RecyclerView, backed by a QnaViewModel scoped
 * to the activity. fetchPage is the single path for loading. Page 1 comes from view creation, a
 * search submit, a refresh signal or an error retry, and it replaces the adapter's contents; later
 * pages come from the adapter through onLoadMore and are appended. Only one fetch at a time is
 * tracked, in pendingFetch: starting a new one disposes the previous one, and load-more requests
 * are ignored while one is running. All subscriptions sit in one CompositeDisposable that is
 * cleared with the view.
 */
package com.lanbelor.acropolis.mobile.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Qna;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.ViewExtensionsKt;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;
import com.lanbelor.acropolis.mobile.view.common.SearchView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class QnaListFragment extends Fragment implements QnaListHandler {
    public static final QnaListCompanion Companion = new QnaListCompanion(null);
    /**
     * Subscription of the fetch in flight, or null when there is none; onLoadMore checks it so
     * that pages are not requested while another load is running.
     */
    private Disposable pendingFetch;
    private HashMap _$_findViewCache;
    /**
     * Holds the refresh subscription and the fetch subscriptions; clearing it in onDestroyView
     * disposes them all, so no result is delivered after the view is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The adapter lives as long as the fragment, not the view, so this flag keeps its change
     * callback from being registered again each time the view is recreated.
     */
    private boolean adapterObserved;
    /**
     * Created on first use and kept for the fragment's lifetime, with this fragment passed in as
     * its handler.
     */
    private final Lazy adapter$delegate = LazyKt.lazy(() -> new QnaListAdapter(this));
    /**
     * Empty means no search is active; besides feeding each fetch, it decides which empty-list
     * message is shown.
     */
    private String searchQuery = "";
    /**
     * Scoped to the host activity, so other fragments of that activity get the same instance; the
     * first access must happen while the fragment is attached, since requireActivity throws
     * otherwise.
     */
    private final Lazy viewModel$delegate = LazyKt.lazy(() -> ViewModelProviders.of(requireActivity()).get(QnaViewModel.class));

    public static final class QnaListCompanion {
        private QnaListCompanion() {
        }

        public QnaListCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Each refresh signal from the view model reloads page 1 with the current query, on the main
     * thread; the subscription goes into disposables and so ends with the view.
     */
    private final void observeRefresh() {
        Disposable disposable = getViewModel().getQnaListRefresh().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit unit) {
                QnaListFragment.access$fetchPage(QnaListFragment.this, 1);
            }
        });
        DisposableKt.addTo(disposable, this.disposables);
    }

    private final void fetchPage(int i) {
        DebugLog.INSTANCE.debug("QnaListFragment", "Fetch qna list query=" + this.searchQuery + ", pageNo=" + i);
        // Drops the tracking of any earlier fetch; CompositeDisposable.remove also disposes it, so
        // a late result from an older query or page is not delivered over this one.
        replacePendingFetch(null);
        // Only a first-page load puts the progress view into progress mode; later pages load while
        // the current list stays visible.
        if (i == 1) {
            ProgressController.Defaults.setProgressMode$default((ProgressView) _$_findCachedViewById(ViewIds.progressView), false, 1, null);
        }
        Disposable disposable = getViewModel().searchQnas(this.searchQuery, i).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ListResult<Qna>>() {
            @Override
            public void accept(ListResult<Qna> result) {
                QnaListFragment.access$onFetchSuccess(QnaListFragment.this, result, i);
                QnaListFragment.access$replacePendingFetch(QnaListFragment.this, null);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                QnaListFragment.access$handleFetchError(QnaListFragment.this, error, i);
                QnaListFragment.access$replacePendingFetch(QnaListFragment.this, null);
            }
        });
        // Records the new subscription as the pending fetch, so hasPendingFetch is true until a
        // callback or a newer fetch replaces it.
        replacePendingFetch(DisposableKt.addTo(disposable, this.disposables));
    }

    private final boolean hasPendingFetch() {
        return this.pendingFetch != null;
    }

    private final QnaListAdapter getAdapter() {
        return (QnaListAdapter) this.adapter$delegate.getValue();
    }

    private final QnaViewModel getViewModel() {
        return (QnaViewModel) this.viewModel$delegate.getValue();
    }

    /**
     * Static bridges that let the anonymous callbacks and the lambdas in this class reach the
     * fragment's private members.
     */
    public static final void access$fetchPage(QnaListFragment qnaListFragment, int i) {
        qnaListFragment.fetchPage(i);
    }

    public static final String access$getSearchQuery$p(QnaListFragment qnaListFragment) {
        return qnaListFragment.searchQuery;
    }

    public static final void access$handleFetchError(QnaListFragment qnaListFragment, Throwable th, int i) {
        qnaListFragment.handleFetchError(th, i);
    }

    public static final void access$onFetchSuccess(QnaListFragment qnaListFragment, ListResult listResult, int i) {
        qnaListFragment.onFetchSuccess(listResult, i);
    }

    public static final void access$onSearchSubmitted(QnaListFragment qnaListFragment, String str) {
        qnaListFragment.submitSearch(str);
    }

    /**
     * Errors are split by page: a later page keeps the list and shows a toast, while page 1
     * switches the progress view to an error screen with a retry action.
     */
    private final void handleFetchError(Throwable th, int i) {
        DebugLog.INSTANCE.errorWithThrowable("QnaListFragment", "Failed fetch qna list.", th);
        // For example, a failure on page 3 shows the mapped message as a toast and calls the
        // adapter's loadMoreWithDelay, leaving the items already shown untouched.
        if (i != 1) {
            FragmentUtilsKt.showToast(this, ErrorMapperKt.toErrorMsgId(th));
            getAdapter().loadMoreWithDelay();
            return;
        }
        ProgressController.Defaults.setErrorMode$default((ProgressView) _$_findCachedViewById(ViewIds.progressView), ErrorMapperKt.toErrorMsgId(th), false, 2, null)
                .setActionBlock(true, () -> {
                    QnaListFragment.access$fetchPage(this, i);
                    return Unit.INSTANCE;
                });
    }

    private final void onFetchSuccess(ListResult<Qna> listResult, int i) {
        DebugLog debugLog = DebugLog.INSTANCE;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Apply respect user list size=");
        stringBuilder.append(listResult.getItems().size());
        stringBuilder.append(", pageNo=");
        stringBuilder.append(i);
        stringBuilder.append(".");
        debugLog.debug("QnaListFragment", stringBuilder.toString());
        LoadMoreAdapter adapter = getAdapter();
        // Page 1 replaces everything the adapter holds, so a new search or a refresh drops the
        // pages loaded earlier; any other page number is appended.
        if (i == 1) {
            adapter.setResult(listResult);
        } else {
            adapter.appendResult(listResult);
        }
    }

    private final void submitSearch(String str) {
        // The query is stored before fetching because both fetchPage and the empty-list message
        // read this field; the page-1 fetch that follows also cancels any fetch still in flight.
        this.searchQuery = str;
        SearchView searchView = (SearchView) _$_findCachedViewById(ViewIds.searchView);
        // The view cache returns null while the fragment has no view, hence the check before
        // hiding the keyboard.
        if (searchView != null) {
            ViewExtensionsKt.hideKeyboard(searchView);
        }
        DebugLog.INSTANCE.debug("QnaListFragment", "Search qna list query=" + this.searchQuery);
        fetchPage(1);
    }

    /**
     * Swaps the tracked fetch: the previous one is removed from the composite, which also disposes
     * it, and a non-null new one is added and recorded; passing null just ends the tracking.
     */
    private final void replacePendingFetch(Disposable disposable) {
        Disposable previous = this.pendingFetch;
        if (previous != null) {
            this.disposables.remove(previous);
        }
        if (disposable != null) {
            this.disposables.add(disposable);
        }
        this.pendingFetch = disposable;
    }

    public static final void access$replacePendingFetch(QnaListFragment qnaListFragment, Disposable disposable) {
        qnaListFragment.replacePendingFetch(disposable);
    }

    /**
     * Called from onDestroyView because the cached views belong to the old view hierarchy and
     * would be stale once the view is recreated.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_qna_list, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_qna_list, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the refresh and fetch subscriptions of this view; onViewCreated creates fresh
        // ones for the next view.
        this.disposables.clear();
        _$_clearFindViewByIdCache();
    }

    @Override
    public void showErrorCode(int i) {
        QnaListHandler.Defaults.showErrorCode(this, i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the question action is handled here; it opens QnaDetailActivity in insert mode and
        // reports the event as consumed.
        if (menuItem.getItemId() != R.id.action_question) {
            return super.onOptionsItemSelected(menuItem);
        }
        QnaDetailActivity.QnaDetailIntents qnaDetailIntents = QnaDetailActivity.Companion;
        Context context = requireContext();
        startActivity(qnaDetailIntents.newInsertIntent(context));
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the keyboard when the fragment stops being visible to the user; the search view is
        // null while no view exists, so it is checked first.
        if (!isVisibleToUser) {
            SearchView searchView = (SearchView) _$_findCachedViewById(ViewIds.searchView);
            if (searchView != null) {
                ViewExtensionsKt.hideKeyboard(searchView);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((ProgressView) _$_findCachedViewById(ViewIds.progressView)).attachView((RecyclerView) _$_findCachedViewById(ViewIds.qnaRecyclerView));
        // Starts in empty mode; for page 1, fetchPage then switches the view to progress mode, and
        // the adapter callback below decides between empty and content.
        ProgressController.Defaults.setEmptyMode$default((ProgressView) _$_findCachedViewById(ViewIds.progressView), false, 1, null);
        ((SearchView) _$_findCachedViewById(ViewIds.searchView)).setOnSearchClickListener(new SearchView.OnSearchClickListener() {
            @Override
            public void onSearch(String str) {
                QnaListFragment.access$onSearchSubmitted(QnaListFragment.this, str);
            }
        });

        // Shows the empty message or the list whenever the adapter contents change
        final class AdapterChangeCallback extends Lambda implements Function1 {
            AdapterChangeCallback() {
                super(1);
            }

            public final void update(RecyclerView.Adapter<?> adapter) {
                // Worked case: with no items and searchQuery "", the title is no_content; after a
                // search for non-empty text that returns nothing, it is no_search_result.
                if (adapter.getItemCount() == 0) {
                    ProgressController.Defaults.setEmptyMode$default((ProgressView) _$_findCachedViewById(ViewIds.progressView), false, 1, null)
                            .setTitleRes(QnaListFragment.access$getSearchQuery$p(QnaListFragment.this).length() == 0
                                    ? R.string.no_content
                                    : R.string.no_search_result);
                } else {
                    ((ProgressView) _$_findCachedViewById(ViewIds.progressView)).showContent();
                }
            }

            @Override
            public Object invoke(Object obj) {
                update((RecyclerView.Adapter<?>) obj);
                return Unit.INSTANCE;
            }
        }
        // The callback is registered on the first view creation only; later views reuse the same
        // adapter, which keeps that earlier registration.
        if (!this.adapterObserved) {
            this.adapterObserved = true;
            RecyclerViewUtilsKt.onChanged(getAdapter(), new AdapterChangeCallback());
        }
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.qnaRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(getAdapter());
        observeRefresh();
        // The adapter is in place before the first fetch; each new view reloads page 1 with the
        // stored query, so an active search carries over when the view is recreated.
        fetchPage(1);
    }

    @Override
    public void openQna(Qna qna) {
        DebugLog.INSTANCE.debug("QnaListFragment", "Go to qna detail. " + qna.getQnaId());
        QnaDetailActivity.QnaDetailIntents qnaDetailIntents = QnaDetailActivity.Companion;
        Context context = requireContext();
        Intent newViewIntent = qnaDetailIntents.newViewIntent(context, qna.getQnaId());
        // With FLAG_ACTIVITY_SINGLE_TOP, a QnaDetailActivity already at the top of the task
        // receives this intent instead of a new instance being stacked on it.
        newViewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(newViewIntent);
    }

    @Override
    public void onLoadMore(int i) {
        // Any fetch in flight blocks load-more, including a page-1 reload; for example, a request
        // for page 2 made while page 1 is loading is dropped and only logged.
        if (hasPendingFetch()) {
            DebugLog.INSTANCE.debug("QnaListFragment", "Prevent fetch more qna list. pageNo=" + i + '.');
            return;
        }
        fetchPage(i);
    }

    /**
     * Returns null without caching while the fragment has no view; otherwise looks the id up under
     * the root view and keeps the result in the map until the cache is cleared.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
