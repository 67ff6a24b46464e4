/*
 * Shows the ideas list in a pull-to-refresh RecyclerView, loading pages through the IdeasViewModel
 * scoped to the activity and keeping at most one page request open at a time. onActivityCreated
 * connects the progress view, adapter, divider and refresh listener, and then subscribeViewModel
 * starts listening for login changes and join-count events. A login loads page 1, and a logout
 * cancels any load and empties the adapter. fetchIdeasComment stores its subscription in
 * fetchDisposable, which loadPage checks so that load-more requests are dropped while a request is
 * open. All subscriptions sit in one CompositeDisposable that onDestroyView clears, together with
 * the view cache.
 */
package com.lanbelor.acropolis.mobile.view.ideas;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.BaseFragment;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

/**
 * 아이디어 게시글 목록 페이지.
 * 로그인 완료시에 게시글 1페이지를 호출한다.
 * @todo 초기 로그인전엔 목록이 보이지 않음.
 */
public final class IdeasListFragment extends BaseFragment implements IdeasView2 {
    /**
     * Holds the create() factory; the null argument only selects the public constructor.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Resolved on first use through requireActivity, so the ViewModel is shared by everything in
     * the same activity. It must not be read before the fragment is attached.
     */
    private final Lazy ideasViewModel$delegate = LazyKt.lazy(new IdeasViewModelInitializer());
    /**
     * Created on first use with this fragment as its handler. The field belongs to the fragment,
     * so the same adapter is reattached when the view is rebuilt.
     */
    private final Lazy adapter$delegate = LazyKt.lazy(new AdapterInitializer());
    /**
     * Cleared, not disposed, in onDestroyView; a cleared CompositeDisposable still accepts the
     * subscriptions made when the view is created again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Non-null from the start of a page request until it succeeds, fails or is replaced.
     */
    private Disposable fetchDisposable;
    /**
     * Maps view ids to views and is filled lazily by findCachedView.
     */
    private HashMap _$_findViewCache;

    /**
     * Makes three subscriptions, each observed on the main thread and added to disposables. Login
     * state drives onLoginChanged, each id from fetchIdeaIds adds one to that idea's join count,
     * and each pair from fetchIdPair subtracts one from the count of the idea named by its first
     * element. It runs last in onActivityCreated, after the adapter is attached to the
     * RecyclerView.
     */
    private void subscribeViewModel(){
        Disposable disposable = this.getIdeasViewModel().isLoggedIn().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public final void accept(Boolean it) {
                Intrinsics.checkNotNullExpressionValue(it, "it");
                onLoginChanged(it);
            }
        });
        Intrinsics.checkNotNullExpressionValue(disposable, "mIdeasViewModel.getLogin\u2026be { onLoginChanged(it) }");
        DisposableKt.addTo(disposable, this.disposables);
        disposable = IdeasViewModel.fetchIdeaIds$default(this.getIdeasViewModel(), null, 1, null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public final void accept(String it) {
                IdeasAdapter2 adapter = getAdapter();
                Intrinsics.checkNotNullExpressionValue(it, "it");
                adapter.addJoinCount(it, 1);
            }
        });
        Intrinsics.checkNotNullExpressionValue(disposable, "mIdeasViewModel.getIdeas\u2026r.plusEntryCount(it, 1) }");
        DisposableKt.addTo(disposable, this.disposables);
        disposable = this.getIdeasViewModel().fetchIdPair().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Pair<String, String>>() {
            @Override
            public final void accept(Pair<String, String> pair) {
                // Only the first element of the pair is used to find the row; the second is
                // ignored.
                getAdapter().addJoinCount(pair.getFirst(), -1);
            }
        });
        Intrinsics.checkNotNullExpressionValue(disposable, "mIdeasViewModel.getIdeas\u2026irst /* ideasId */, -1) }");
        DisposableKt.addTo(disposable, this.disposables);
    }

    /**
     * Results for page 1 replace the adapter contents and later pages are appended; on failure
     * onFetchError receives the same page number. For page 1 only, setEmptyMode is called on the
     * activity's progress view, when there is one, before the request starts.
     */
    private void fetchIdeasComment(final int pageNo) {
        DebugLog.Companion.debug("IdeasListFragment", "Fetch ideas comment pageNo=" + pageNo);
        // CompositeDisposable.remove also disposes what it removes, so this cancels an earlier
        // request. For example, a pull-to-refresh during a page 3 load stops page 3 from being
        // appended after the new page 1.
        this.replaceFetchDisposable(null);
        if (pageNo == 1) {
            ProgressController progress = this.getProgressView();
            if (progress != null) {
                ProgressController.Defaults.setEmptyMode$default(progress, false, 1, null);
            }
        }

        // doOnEvent clears the handle before the result or the error is handed on, so loadPage
        // accepts the next page as soon as this one has landed or failed.
        this.replaceFetchDisposable(this.getIdeasViewModel().fetchIdeas(pageNo).observeOn(AndroidSchedulers.mainThread()).doOnEvent(new BiConsumer<ListResult<Ideas>, Throwable>() {
            @Override
            public final void accept(ListResult<Ideas> it, Throwable error) {
                IdeasListFragment.this.replaceFetchDisposable(null);
            }
        }).subscribe(new Consumer<ListResult<Ideas>>() {
            @Override
            public final void accept(ListResult<Ideas> it) {
                IdeasListFragment fragment = IdeasListFragment.this;
                Intrinsics.checkNotNullExpressionValue(it, "it");
                fragment.onFetchResult(it, pageNo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                IdeasListFragment fragment = IdeasListFragment.this;
                Intrinsics.checkNotNullExpressionValue(it, "it");
                fragment.onFetchError(it, pageNo);
            }
        }));
    }

    /**
     * True between the start of fetchIdeasComment and the end (success or error) of that fetch.
     */
    private boolean isFetching() {
        return this.fetchDisposable != null;
    }

    private IdeasAdapter2 getAdapter() {
        return (IdeasAdapter2)this.adapter$delegate.getValue();
    }

    private IdeasViewModel getIdeasViewModel() {
        return (IdeasViewModel)this.ideasViewModel$delegate.getValue();
    }

    /**
     * Looks the progress view up in the hosting activity, not in this fragment's view. It returns
     * null when the fragment has no activity, which is why every caller checks for null.
     */
    private ProgressController getProgressView() {
        Activity activity = this.getActivity();
        return activity != null ? (ProgressController)((ProgressView)activity.findViewById(R.id.contentProgressView)) : null;
    }

    /**
     * A failure on page 1 puts the progress view into error mode, with a message id mapped from
     * the throwable and an action that requests page 1 again. A failure on any later page shows a
     * toast and calls loadMoreWithDelay, leaving the loaded rows in place.
     */
    private void onFetchError(Throwable e, final int pageNo) {
        DebugLog.Companion.errorWithThrowable("IdeasListFragment", "Failed fetch ideas list pageNo=" + pageNo, e);
        if (pageNo == 1) {
            ProgressController progress = this.getProgressView();
            if (progress != null) {
                ProgressView.ButtonBinder errorState = ProgressController.Defaults.setErrorMode$default(progress, ErrorMapperKt.toErrorMsgId(e), false, 2, null);
                // The retry action is attached only when setErrorMode returns a binder.
                if (errorState != null) {
                    errorState.setActionBlock(false, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            this.retry();
                            return Unit.INSTANCE;
                        }

                        public final void retry() {
                            IdeasListFragment.this.fetchIdeasComment(1);
                        }
                    });
                }
            }
        } else {
            FragmentUtilsKt.showToast(this, ErrorMapperKt.toErrorMsgId(e));
            IdeasAdapter2 adapter = this.getAdapter();
            adapter.loadMoreWithDelay();
        }

    }

    private void onFetchResult(ListResult<Ideas> result, int pageNo) {
        DebugLog.Companion.debug("IdeasListFragment", "Fetched ideas list pageNo=" + pageNo + ", items=" + result.getItems().size());
        IdeasAdapter2 adapter = this.getAdapter();
        if (pageNo == 1) {
            // Page 1 goes to setResult and any other page to appendResult, so a refresh starts the
            // list again instead of adding to it.
            adapter.setResult(result);
        } else {
            adapter.appendResult(result);
        }

    }

    /**
     * Keeps fetchDisposable and the composite in step: the old handle goes to disposables.remove and
     * the new one to disposables.add. Passing null only releases the old handle.
     */
    private void replaceFetchDisposable(Disposable disposable) {
        Disposable old = this.fetchDisposable;
        if (old != null) {
            this.disposables.remove(old);
        }

        if (disposable != null) {
            this.disposables.add(disposable);
        }

        this.fetchDisposable = disposable;
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * On a cache miss it calls findViewById on the fragment's root view and stores the result.
     * Before onCreateView or after the view is gone, getView() is null and it returns null without
     * caching anything. Cached views belong to one view hierarchy, so the cache has to be cleared
     * when that hierarchy is destroyed.
     */
    public View findCachedView(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * A login starts again from page 1. A logout first cancels any open request, so that a late
     * result cannot refill the list, and then empties the adapter.
     */
    public void onLoginChanged(boolean isLogin) {
        DebugLog.Companion.debug("IdeasListFragment", "Changed login status isLogin=" + isLogin);
        if (isLogin) {
            this.fetchIdeasComment(1);
        } else {
            this.replaceFetchDisposable(null);
            this.getAdapter().clear();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ProgressController progress = this.getProgressView();
        if (progress != null) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)this.findCachedView(ViewIds.ideasSwipeRefreshLayout);
            Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "ideasSwipeRefreshLayout");
            progress.attachView(swipeRefreshLayout);
        }

        progress = this.getProgressView();
        if (progress != null) {
            progress.setEmptyMode(true);
        }

        // Switch between the empty view and the list whenever the adapter data changes.
        RecyclerViewUtilsKt.onChanged(this.getAdapter(), new Function1() {
            @Override
            public Object invoke(Object receiver) {
                RecyclerView.Adapter<?> adapter = (RecyclerView.Adapter<?>)receiver;
                ProgressController progressView;
                // An empty adapter, e.g. after a logout clears it, shows the empty state; any rows
                // show the content.
                if (adapter.getItemCount() == 0) {
                    progressView = IdeasListFragment.this.getProgressView();
                    if (progressView != null) {
                        progressView.setEmptyMode(true);
                    }
                } else {
                    progressView = IdeasListFragment.this.getProgressView();
                    if (progressView != null) {
                        progressView.showContent();
                    }
                }

                return Unit.INSTANCE;
            }
        });

        // The view exists at this point because onActivityCreated runs after onCreateView, so the
        // cache lookup finds the RecyclerView.
        RecyclerView it = (RecyclerView)this.findCachedView(ViewIds.ideasRecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(it.getContext());
        it.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = this.getAdapter();
        it.setAdapter(adapter);
        RecyclerViewUtilsKt.addVerticalDivider(it, R.drawable.divider_line1);
        ((SwipeRefreshLayout)this.findCachedView(ViewIds.ideasSwipeRefreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                IdeasListFragment.this.fetchIdeasComment(1);
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)IdeasListFragment.this.findCachedView(ViewIds.ideasSwipeRefreshLayout);
                Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "ideasSwipeRefreshLayout");
                // The pull-to-refresh spinner is turned off right after the page 1 request starts,
                // not when it finishes.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        this.subscribeViewModel();
    }

    @Override
    public void loadPage(int pageNo){
        // A request made while another is open is only logged. For example, a load-more for page 2
        // that arrives while page 1 is loading is dropped. Login and refresh call
        // fetchIdeasComment directly and are not blocked by this check.
        if (this.isFetching()) {
            DebugLog.Companion.debug("IdeasListFragment", "Prevent fetch more ideas list. pageNo=" + pageNo + '.');
        } else {
            this.fetchIdeasComment(pageNo);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_ideas_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing disposes every subscription, including an open page request, so no callback
        // reaches the destroyed views; clearing the cache keeps a rebuilt view from being given
        // old views.
        this.disposables.clear();
        this.clearViewCache();
    }


    @Override
    public void onIdeasClicked(Ideas itemResult) {
        Intrinsics.checkNotNullParameter(itemResult, "item");
        // The view count goes up in the row straight away, without a new request, before the
        // detail screen opens for this idea's id.
        this.getAdapter().incrementViewCount(itemResult.getIdeasId());
        IdeasDetailActivity.Companion companion = IdeasDetailActivity.Companion;
        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        this.startActivity(companion.newIntent(context, itemResult.getIdeasId()));
    }

    @Override
    public void onLoadMore(int pageNo) {
        // Goes through DefaultImpls, which turns the load-more request into loadPage, so the same
        // open-request check applies.
        IdeasView2.DefaultImpls.onLoadMore(this, pageNo);
    }

    private final class AdapterInitializer extends Lambda<IdeasAdapter2> implements Function0<IdeasAdapter2> {

        AdapterInitializer() {
            super(0);
        }

        @Override
        public final IdeasAdapter2 invoke() {
            return new IdeasAdapter2(IdeasListFragment.this);
        }
    }

    private final class IdeasViewModelInitializer extends Lambda<IdeasViewModel> implements Function0<IdeasViewModel> {

        IdeasViewModelInitializer() {
            super(0);
        }

        @Override
        public final IdeasViewModel invoke() {
            // ViewModelProviders.of(activity) returns the same IdeasViewModel for the whole
            // lifetime of the activity, and requireActivity throws if the fragment is not
            // attached.
            ViewModel viewModel = ViewModelProviders.of(IdeasListFragment.this.requireActivity()).get(IdeasViewModel.class);
            Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProviders.of(re\u2026easViewModel::class.java)");
            return (IdeasViewModel)viewModel;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Takes no arguments and sets no bundle; the list depends only on login state and the
         * ViewModel.
         */
        public final IdeasListFragment create() {
            return new IdeasListFragment();
        }
    }
}
