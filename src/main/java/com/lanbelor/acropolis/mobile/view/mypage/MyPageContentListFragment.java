/*
 * Runs a paged, two-column grid of a signed-in or anonymous user's content, and leaves the data
 * source and the tracking page to subclasses through fetchContentList and getSplunkPage. fetchPage
 * drives every load: it cancels any running request, shows the full-screen progress only for page
 * 1, and sends the result to showFetchResult or showFetchError, which replace or append adapter
 * data. An adapter observer then switches the ProgressView between its empty and content states.
 * Tapping a talk item goes through a TalkPasswordController whose listener shows a progress dialog
 * and opens the talk screen. The single disposable field is shared state: it marks a fetch in
 * flight and gates onLoadMore.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.home.ContentListener;
import com.lanbelor.acropolis.mobile.home.HomeContentAdapter;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeDetailActivity;
import com.lanbelor.acropolis.mobile.view.openclass.OpenClassDetailActivity;
import com.lanbelor.acropolis.mobile.view.talk.TalkDetailActivity;
import com.lanbelor.acropolis.mobile.view.talk.TalkPasswordController;
import com.lanbelor.acropolis.mobile.view.talk.TalkViewModel;
import com.lanbelor.acropolis.mobile.view.talk.dialog.PasswordConfirmDialogFragment;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class MyPageContentListFragment extends Fragment implements ContentListener, PasswordConfirmDialogFragment.Listener {
    /**
     * Resolves to null when the fragment has no arguments or no "extra.USER_ID" entry, and
     * isAnonymousUser treats that null as anonymous.
     */
    private final Lazy userIdLazy = LazyKt.lazy(new Function0<String>() {
        public final String invoke() {
            Bundle arguments = MyPageContentListFragment.this.getArguments();
            if (arguments != null) {
                return arguments.getString("extra.USER_ID", null);
            }
            return null;
        }
    });
    /**
     * Set when refresh is requested while the fragment is not resumed, so that onResume can replay
     * it; only a successful fetch clears it.
     */
    private boolean needsRefresh;
    private final int spanCount = 2;
    /**
     * Built once per fragment, so it and the adapter outlive any single view; onViewCreated
     * reattaches the same instances to each new RecyclerView.
     */
    private final Lazy layoutManagerLazy = LazyKt.lazy(new Function0<GridLayoutManager>() {
        public final GridLayoutManager invoke() {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
            // View type 100 fills the whole row, every other item takes one column.
            RecyclerViewUtilsKt.setViewTypeSpanSize(gridLayoutManager, getAdapter(), new Function1<Integer, Integer>() {
                public final Integer invoke(Integer viewType) {
                    return viewType != 100 ? 1 : spanCount;
                }
            });
            return gridLayoutManager;
        }
    });
    private final Lazy adapterLazy = LazyKt.lazy(new Function0<HomeContentAdapter>() {
        public final HomeContentAdapter invoke() {
            return new HomeContentAdapter(MyPageContentListFragment.this, spanCount);
        }
    });
    /**
     * Taken from the activity scope, so every fragment in the same activity shares one
     * TalkViewModel.
     */
    private final Lazy talkViewModelLazy = LazyKt.lazy(new Function0<TalkViewModel>() {
        public final TalkViewModel invoke() {
            ViewModel viewModel = ViewModelProviders.of(requireActivity()).get(TalkViewModel.class);
            Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(re\u2026alkViewModel::class.java)");
            return (TalkViewModel) viewModel;
        }
    });
    private final Lazy progressDialogLazy = LazyKt.lazy(new Function0<AlertDialog>() {
        public final AlertDialog invoke() {
            Context context = requireContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
            return ProgressDialogHelper.INSTANCE.createDialogFromId(context, R.string.check_in_progress);
        }
    });
    /**
     * Bridges the password flow to this fragment: the progress dialog is shown and dismissed
     * around processing, and a successful entry opens the talk detail screen.
     */
    private final TalkPasswordController.EnterListener talkListener = new TalkPasswordController.EnterListener() {
        @Override
        public void onStartProcessing() {
            getProgressDialog().show();
        }

        @Override
        public void onStopProcessing() {
            getProgressDialog().dismiss();
        }

        @Override
        public void onEnter(String contentId, SplunkParams splunkParams) {
            Intrinsics.checkParameterIsNotNull(contentId, "contentId");
            Context context = getContext();
            // Needs the fragment to be attached; a detached fragment has a null context and this
            // check throws.
            Intrinsics.checkNotNull(context);
            Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
            Intent intent = TalkDetailActivity.Companion.createIntent(context, contentId, splunkParams);
            startActivity(intent);
        }

        @Override
        public void showMessage(int messageId) {
            FragmentUtilsKt.showToast(MyPageContentListFragment.this, messageId);
        }
    };
    /**
     * Holds at most one live password flow; showContentId disposes the old one before replacing
     * it, and onPasswordConfirmed routes input to whichever is current.
     */
    private TalkPasswordController talkDialog;
    /**
     * Non-null means a page request is in flight; isFetching and onLoadMore depend on this.
     */
    private Disposable disposable;
    /**
     * The adapter lives longer than the view, so without this guard every recreated view would add
     * another change observer to it.
     */
    private boolean adapterObserverRegistered;
    private HashMap viewCache;

    public abstract Observable<ListResult<AcroContent>> fetchContentList(String userId, int pageNo);

    protected abstract SplunkParams getSplunkPage();

    private final HomeContentAdapter getAdapter() {
        return (HomeContentAdapter) this.adapterLazy.getValue();
    }

    private final GridLayoutManager getLayoutManager() {
        return (GridLayoutManager) this.layoutManagerLazy.getValue();
    }

    private final AlertDialog getProgressDialog() {
        return (AlertDialog) this.progressDialogLazy.getValue();
    }

    private final TalkViewModel getTalkViewModel() {
        return (TalkViewModel) this.talkViewModelLazy.getValue();
    }

    private final String getUserId() {
        return (String) this.userIdLazy.getValue();
    }

    protected final boolean isAnonymousUser() {
        return getUserId() == null;
    }

    /**
     * Loads page 1 at once if resumed; otherwise it only flags the reload, so no request starts
     * for a fragment that is off screen.
     */
    public final void refresh() {
        if (isResumed()) {
            fetchPage(1);
        } else {
            this.needsRefresh = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.fragment_my_page_content_list, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // Cached lookups go through findCachedView, which returns null once the view is gone.
        ProgressView progressView = (ProgressView) findCachedView(ViewIds.progressView);
        RecyclerView contentRecyclerView = (RecyclerView) findCachedView(ViewIds.contentRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(contentRecyclerView, "contentRecyclerView");
        progressView.attachView(contentRecyclerView);
        ProgressController.Defaults.setProgressMode$default((ProgressView) findCachedView(ViewIds.progressView), false, 1, null);
        // Registered once per fragment. After each adapter change an empty list shows the empty
        // state and a non-empty list shows the content.
        if (!this.adapterObserverRegistered) {
            RecyclerViewUtilsKt.onChanged(getAdapter(), new Function1<RecyclerView.Adapter<?>, Unit>() {
                public final Unit invoke(RecyclerView.Adapter<?> adapter) {
                    Intrinsics.checkParameterIsNotNull(adapter, "$receiver");
                    if (adapter.getItemCount() == 0) {
                        ProgressView.MessageBinder builder = ProgressController.Defaults.setEmptyMode$default((ProgressView) findCachedView(ViewIds.progressView), false, 1, null);
                        String message = emptyMessage();
                        if (message != null) {
                            builder.setTitle(message);
                        }
                        builder.setDescription(emptyText());
                        // The title row is hidden when emptyMessage returns null, the default, so
                        // only subclasses that override it show a title.
                        builder.setTitleVisible(message != null);
                    } else {
                        ((ProgressView) findCachedView(ViewIds.progressView)).showContent();
                    }
                    return Unit.INSTANCE;
                }
            });
            this.adapterObserverRegistered = true;
        }
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.contentRecyclerView);
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(getAdapter());
        RecyclerViewUtilsKt.addGridMiddleDivider(recyclerView, R.dimen.grid_content_margin, this.spanCount);
        // Subclasses can return false from isLoadOnStartEnabled to skip this first load and call
        // refresh or fetchPage themselves.
        if (isLoadOnStartEnabled()) {
            fetchPage(1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here stops a pending result from reaching a destroyed view; the field itself
        // is not set to null.
        Disposable disposable2 = this.disposable;
        if (disposable2 != null) {
            disposable2.dispose();
        }
        clearViewCache();
    }

    protected String emptyMessage() {
        return null;
    }

    protected String emptyText() {
        return "";
    }

    public boolean isLoadOnStartEnabled() {
        return true;
    }

    private final boolean isFetching() {
        return this.disposable != null;
    }

    /**
     * Page 1 fails into the full-screen error state because there is no list to keep. Any later
     * page keeps the loaded items, shows a toast and calls loadMoreWithDelay on the adapter.
     */
    private final void showFetchError(Throwable th, int i) {
        String str = "Failed fetch my content list. pageNo=" + i;
        DebugLog.instance.errorWithThrowable("MyPageContentListFragment", str, th);
        if (i != 1) {
            FragmentUtilsKt.showToast(this, ErrorMapperKt.toErrorMsgId(th), 0);
            getAdapter().loadMoreWithDelay();
            return;
        }
        ProgressController.Defaults.setErrorMode$default((ProgressView) findCachedView(ViewIds.progressView), ErrorMapperKt.toErrorMsgId(th), false, 2, null);
    }

    private final void showFetchResult(ListResult<AcroContent> listResult, int i) {
        StringBuilder sb = new StringBuilder();
        sb.append("Fetched my content list. pageNo=");
        sb.append(i);
        sb.append(", items=");
        sb.append(listResult);
        DebugLog.instance.debug("MyPageContentListFragment", sb.toString());
        LoadMoreAdapter adapter = getAdapter();
        // Page 1 replaces the whole list; for example, after pages 1 and 2, a refresh fetches page
        // 1 again and drops the page-2 items instead of adding duplicates.
        if (i == 1) {
            adapter.setResult(listResult);
        } else {
            adapter.appendResult(listResult);
        }
    }

    /**
     * Any earlier request is cancelled first, so a refresh to page 1 overrides a load-more that is
     * still running. Both callbacks clear the stored disposable to end the in-flight state.
     */
    protected final void fetchPage(int i) {
        DebugLog.instance.debug("MyPageContentListFragment", "Fetch my content list. pageNo=" + i);
        replaceDisposableInternal(null);
        if (i == 1) {
            // Only the first page covers the list with the progress view; later pages load while
            // the current items stay on screen.
            ProgressController.Defaults.setProgressMode$default((ProgressView) findCachedView(ViewIds.progressView), false, 1, null);
        }
        replaceDisposableInternal(fetchContentList(getUserId(), i).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // Cleared only on success, so a failed refresh stays pending and onResume tries again.
            this.needsRefresh = false;
            showFetchResult(result, i);
            replaceDisposableInternal(null);
        }, error -> {
            showFetchError(error, i);
            replaceDisposableInternal(null);
        }));
    }

    /**
     * Disposes the previous subscription before storing the new one, so at most one request is
     * active and a stale result cannot arrive after a newer one.
     */
    private final void replaceDisposableInternal(Disposable disposable2) {
        Disposable disposable3 = this.disposable;
        if (disposable3 != null) {
            disposable3.dispose();
        }
        this.disposable = disposable2;
    }

    @Override
    public void showKnowledge(Knowledge knowledge) {
        Intrinsics.checkParameterIsNotNull(knowledge, "knowledge");
        Intent intent = new Intent(getContext(), KnowledgeDetailActivity.class);
        intent.putExtra("knowledge", knowledge);
        intent.putExtra("splunk", getSplunkPage());
        startActivity(intent);
    }

    @Override
    public void showContentId(String str) {
        Intrinsics.checkParameterIsNotNull(str, "contentId");
        TalkPasswordController talkPasswordController = this.talkDialog;
        if (talkPasswordController != null) {
            talkPasswordController.dispose();
        }
        TalkViewModel talkViewModel = getTalkViewModel();
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
        TalkPasswordController talkPasswordController2 = new TalkPasswordController(talkViewModel, childFragmentManager, str, this.talkListener, getSplunkPage(), false, 32, null);
        talkPasswordController2.checkPasswordSaved();
        Unit unit = Unit.INSTANCE;
        this.talkDialog = talkPasswordController2;
    }

    @Override
    public void showOpenClass(OpenClassPreview openClassPreview) {
        Intrinsics.checkParameterIsNotNull(openClassPreview, "openClassPreview");
        Intent intent = new Intent(getContext(), OpenClassDetailActivity.class);
        intent.putExtra("open_class_preview", openClassPreview);
        intent.putExtra("splunk", getSplunkPage());
        startActivity(intent);
    }

    @Override
    public void onPasswordConfirmed(String str, Dialog dialog) {
        Intrinsics.checkParameterIsNotNull(str, "pwd");
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        TalkPasswordController talkPasswordController = this.talkDialog;
        if (talkPasswordController != null) {
            talkPasswordController.confirmPassword(str, dialog);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.needsRefresh) {
            refresh();
        }
    }

    @Override
    public void onLoadMore(int i) {
        if (isFetching()) {
            DebugLog.instance.debug("MyPageContentListFragment", "Prevent fetch more content. pageNo=" + i + ".");
            return;
        }
        fetchPage(i);
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Caches view lookups by id. Before the view exists it returns null and caches nothing, so a
     * later call can still find the view.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
