/*
 * Shows a paged list of talk comments that follows the talk id emitted by the activity-scoped
 * TalkViewModel. onViewCreated wires up the progress view, the adapter and the layout manager,
 * then subscribes to talk ids; each id is stored in contentId and loads page 1, while later pages
 * come from onLoadMore. The fetch in flight is tracked in fetchDisposable and also held in
 * disposables; its result or error is handled on the main thread and then clears the field, which
 * is what isFetching checks. Tapping an attachment opens a viewer or starts a download, and every
 * subscription is cleared in onDestroyView.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.util.DownloadHelper;
import com.lanbelor.acropolis.mobile.util.MimeUtils;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;
import com.lanbelor.acropolis.mobile.view.mypage.MyPageNavigator;
import com.lanbelor.acropolis.mobile.view.talk.TalkViewModel;
import com.lanbelor.acropolis.mobile.view.talk.adapter.CommentAdapter;
import com.lanbelor.acropolis.mobile.view.talk.listener.CommentActionListener;
import com.lanbelor.acropolis.mobile.view.viewer.ContentViewActivity;

import io.reactivex.Observable;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class TalkFolderFragment extends Fragment implements CommentActionListener {

    public static final Companion Companion = new Companion(null);

    /**
     * The tag is the simple name of TalkCommentListFragment, so log lines from this fragment
     * appear under that name.
     */
    private static final String TAG = TalkCommentListFragment.class.getSimpleName();


    /**
     * Scoped to the host activity through ViewModelProviders, so other fragments of the same
     * activity share this TalkViewModel instance.
     */
    private final kotlin.Lazy talkViewModel = kotlin.LazyKt.lazy(new ViewModelInitializer());
    /**
     * Holds every fetch and download subscription, so they can all be cleared in one call in onDestroyView.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Subscription of the fetch in flight, or null when idle. Change it only through
     * updateFetchDisposable, which keeps it paired with its entry in disposables.
     */
    private io.reactivex.disposables.Disposable fetchDisposable;
    /**
     * The adapter outlives the view. This is why the observer registration in onViewCreated is
     * guarded by adapterObserverRegistered.
     */
    private final kotlin.Lazy commentAdapter = kotlin.LazyKt.lazy(new CommentAdapterInitializer());
    /**
     * Null until the first talk id arrives; fetchCommentPage throws
     * UninitializedPropertyAccessException if it is called before then.
     */
    private String contentId;
    /**
     * Without this flag, every recreation of the view would add one more change observer to the
     * same long-lived adapter.
     */
    private boolean adapterObserverRegistered;

    private HashMap viewCache;

    /**
     * Static forwarders that let the anonymous consumers and helper classes below reach this
     * fragment's private members.
     */
    public static final void access$fetchPage(TalkFolderFragment fragment, int pageNo) {
        fragment.fetchCommentPage(pageNo);
    }

    public static final String getTAG() {
        return TAG;
    }

    public static final void access$handleFetchError(TalkFolderFragment fragment, Throwable error, int pageNo) {
        fragment.onFetchError(error, pageNo);
    }

    public static final void access$handleFetchResult(TalkFolderFragment fragment, ListResult result, int pageNo) {
        fragment.onFetchResult(result, pageNo);
    }

    public static final void access$setContentId(TalkFolderFragment fragment, String contentId) {
        fragment.contentId = contentId;
    }

    public static final void access$updateFetchDisposable(TalkFolderFragment fragment, io.reactivex.disposables.Disposable disposable) {
        fragment.updateFetchDisposable(disposable);
    }

    /**
     * Each talk id arrives on the main thread, replaces contentId and refetches page 1. The
     * subscription goes into disposables, so onDestroyView ends it and the next onViewCreated
     * subscribes again.
     */
    private final void observeViewModel() {
        io.reactivex.disposables.Disposable disposable = getTalkViewModel().observeTalkIds().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<String>() {
            @Override
            public final void accept(String talkId) {
                TalkFolderFragment fragment = TalkFolderFragment.this;
                Intrinsics.checkNotNullExpressionValue(talkId, "it");
                TalkFolderFragment.access$setContentId(fragment, talkId);
                TalkFolderFragment.access$fetchPage(TalkFolderFragment.this, 1);
            }
        });
        Intrinsics.checkNotNullExpressionValue(disposable, "mTalkViewModel.getTalkId…_FIRST)\n                }");
        io.reactivex.rxkotlin.DisposableKt.addTo(disposable, this.disposables);
    }

    /**
     * Logs the request and releases any tracked fetch before starting a new one. Removing a
     * disposable from a CompositeDisposable disposes it, so a page still loading is cancelled. For
     * example, if a new talk id arrives while page 3 is loading, the page-3 subscription is
     * disposed, the progress view shows progress, and page 1 is requested for the new id.
     */
    private final void fetchCommentPage(int i) {
        DebugLog debugLog = DebugLog.instance;
        String TAG = TalkFolderFragment.TAG;
        Intrinsics.checkNotNullExpressionValue(TAG, "TAG");
        StringBuilder message = new StringBuilder().append("Fetch talk comment pageNo=").append(i)
                .append(", contentId=");
        String currentId = this.contentId;
        // contentId is read twice, and each read has its own uninitialized check.
        if (currentId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContentId");
        }
        debugLog.debug(TAG, message.append(currentId).toString());
        updateFetchDisposable(null);
        if (i == 1) {
            // Only the first page takes over the progress view; later pages load below the items
            // already shown.
            ProgressController.Defaults.setProgressMode$default((ProgressView) findCachedViewById(ViewIds.progressView), false, 1, (Object) null);
        }
        String str = this.contentId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContentId");
        }
        // Both callbacks handle the outcome first and then clear fetchDisposable, so isFetching
        // reports false after a result or an error.
        updateFetchDisposable(requestComments(str, i).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<ListResult<Talk.Comment>>() {
            @Override
            public final void accept(ListResult<Talk.Comment> result) {
                TalkFolderFragment fragment = TalkFolderFragment.this;
                Intrinsics.checkNotNullExpressionValue(result, "it");
                TalkFolderFragment.access$handleFetchResult(fragment, result, i);
                TalkFolderFragment.access$updateFetchDisposable(TalkFolderFragment.this, null);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                TalkFolderFragment fragment = TalkFolderFragment.this;
                Intrinsics.checkNotNullExpressionValue(error, "it");
                TalkFolderFragment.access$handleFetchError(fragment, error, i);
                TalkFolderFragment.access$updateFetchDisposable(TalkFolderFragment.this, null);
            }
        }));
    }

    /**
     * True from subscription until the result or error callback clears the field; onLoadMore uses
     * it to drop overlapping requests.
     */
    private final boolean isFetching() {
        return this.fetchDisposable != null;
    }

    private final CommentAdapter getAdapter() {
        return (CommentAdapter) this.commentAdapter.getValue();
    }

    private final Observable<ListResult<Talk.Comment>> requestComments(String contentId, int pageNo) {
        return getTalkViewModel().fetchTalkCommentList(contentId, pageNo);
    }

    /**
     * A failed page 1 puts the progress view into error mode, using the message id from
     * toErrorMsgId and a RetryAction that refetches page 1. A failure on any later page shows the
     * same message as a toast and leaves the list on screen, calling the adapter's
     * loadMoreWithDelay.
     */
    private final void onFetchError(Throwable th, int i) {

        DebugLog debugLog = DebugLog.instance;
        String TAG = TalkFolderFragment.TAG;
        Intrinsics.checkNotNullExpressionValue(TAG, "TAG");
        debugLog.errorWithThrowable(TAG, "Failed fetch comment pageNo=" + i, th);
        if (i == 1) {
            ProgressController.Defaults.setErrorMode$default((ProgressView) findCachedViewById(ViewIds.progressView), ErrorMapperKt.toErrorMsgId(th), false, 2, (Object) null).setActionBlock(new RetryAction());
        } else {
            FragmentUtilsKt.showToast(this, ErrorMapperKt.toErrorMsgId(th));
            getAdapter().loadMoreWithDelay();
        }
    }

    /**
     * Page 1 replaces the adapter's items and any other page appends to them. Both paths change
     * the adapter, which fires AdapterObserver and switches the progress view to content or to
     * empty.
     */
    private final void onFetchResult(ListResult<Talk.Comment> listResult, int i) {
        DebugLog debugLog = DebugLog.instance;
        String TAG = TalkFolderFragment.TAG;
        Intrinsics.checkNotNullExpressionValue(TAG, "TAG");
        debugLog.debug(TAG, "Fetched talk comment pageNo=" + i + ", items=" + listResult);
        LoadMoreAdapter adapter = getAdapter();
        if (i == 1) {
            adapter.setResult(listResult);
        } else {
            adapter.appendResult(listResult);
        }
        if (i == 1) {
            // Posted rather than called directly, so it runs on a later main-loop pass, after the
            // RecyclerView has handled the new first-page data.
            RecyclerView recyclerView = (RecyclerView) findCachedViewById(ViewIds.folderRecyclerView);
            recyclerView.post(new ScrollToTopRunnable(recyclerView));
        }
    }

    /**
     * Swaps the tracked fetch. The previous one is removed from disposables, which also disposes
     * it, and the new one is added. For example, with A tracked, passing B disposes A and tracks
     * B, while passing null disposes A and leaves nothing tracked.
     */
    private final void updateFetchDisposable(io.reactivex.disposables.Disposable disposable) {
        io.reactivex.disposables.Disposable previous = this.fetchDisposable;
        if (previous != null) {
            this.disposables.remove(previous);
        }
        if (disposable != null) {
            this.disposables.add(disposable);
        }
        this.fetchDisposable = disposable;
    }

    /**
     * Needed because cached views belong to one view hierarchy; onDestroyView calls this after the
     * views are gone.
     */
    public void clearFindViewByIdCache() {
        HashMap map = this.viewCache;
        if (map != null) {
            map.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        ((ProgressView) findCachedViewById(ViewIds.progressView)).attachView((RecyclerView) findCachedViewById(ViewIds.folderRecyclerView));
        if (!this.adapterObserverRegistered) {
            RecyclerViewUtilsKt.onChanged(getAdapter(), new AdapterObserver());
            this.adapterObserverRegistered = true;
        }
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(ViewIds.folderRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(getAdapter());
        observeViewModel();
    }


    /**
     * Checks the cache first, then the current root view, and stores the result. It returns null
     * without caching when there is no view. A null found by findViewById is cached but reads back
     * as null, so that id is looked up again next time.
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
    public void onResourceClick(Comment.Resource resource) {
        Intrinsics.checkNotNullParameter(resource, "item");
        if (resource.getFileUri() != null) {
            CharSequence fileName = resource.getFileName();
            if (!(fileName == null || fileName.length() == 0)) {
                ContentViewActivity.Companion launcher = ContentViewActivity.Companion;
                Context requireContext = requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                String fileMimeType = MimeUtils.INSTANCE.getMimeType(resource.getFileName());
                // An unknown MIME type is passed as an empty string, because createIntentForMime
                // receives a non-null value here.
                Intent intent = launcher.createIntentForMime(requireContext, resource.getFileName(), resource.getFileUri(), fileMimeType == null ? "" : fileMimeType, resource.getFileName());
                if (intent != null) {
                    startActivity(intent);
                    return;
                }
                Context requireContext2 = requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
                DownloadHelper downloadHelper = new DownloadHelper(requireContext2, this, new DownloadHelper.Listener() {
                    @Override
                    public void onDownloadReady(Uri uri, String mimeType) {
                        DebugLog debugLog = DebugLog.instance;
                        String TAG = TalkFolderFragment.getTAG();
                        Intrinsics.checkNotNullExpressionValue(TAG, "TAG");
                        debugLog.debug(TAG, "Downloaded attachment file name=" + resource.getFileName() + ", local=" + uri
                                + ", mimeType=" + mimeType);
                        // A null local URI is only logged; the completed toast appears only when a
                        // URI is delivered.
                        if (uri != null) {
                            Fragment fragment = TalkFolderFragment.this;
                            String message = fragment.getString(R.string.download_completed_format, resource.getFileName());
                            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.downl\u2026ed_format, item.fileName)");
                            FragmentUtilsKt.showToast(fragment, message);
                        }
                    }
                });
                DebugLog debugLog = DebugLog.instance;
                String TAG = TalkFolderFragment.TAG;
                Intrinsics.checkNotNullExpressionValue(TAG, "TAG");
                debugLog.debug(TAG, "Download attachment file " + resource.getDownloadUri());
                downloadHelper.enqueue(resource.getDownloadUri(), resource.getFileName(), true, true, new DownloadProgressAction());
                // Registered with the other subscriptions, so the download is released together
                // with them in onDestroyView.
                this.disposables.add(downloadHelper);
            }
        }
    }

    @Override
    public void onCommentSelected(Talk.Comment comment) {
        Intrinsics.checkNotNullParameter(comment, "item");
        MyPageNavigator.Companion navigator = MyPageNavigator.FACTORY;
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        navigator.show(childFragmentManager, comment.getWriter());
    }

    public final TalkViewModel getTalkViewModel() {
        return (TalkViewModel) this.talkViewModel.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_talk_folder, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.disposables.clear();
        clearFindViewByIdCache();
    }

    @Override
    public void onLoadMore(int pageNo) {
        if (isFetching()) {
            DebugLog debugLog = DebugLog.instance;
            String TAG = TalkFolderFragment.TAG;
            Intrinsics.checkNotNullExpressionValue(TAG, "TAG");
            debugLog.debug(TAG, "Prevent fetch more comment. pageNo=" + pageNo + ".");
            return;
        }
        fetchCommentPage(pageNo);
    }

    @Override
    public void onPageScrolled(int position) {
        CommentActionListener.DefaultImpls.onPageScrolled(this, position);
    }


    /**
     * Registered once on the adapter and run on every data change: a non-zero item count shows the
     * content, and zero items puts the progress view into empty mode. For example, a page 1 with
     * no comments ends in empty mode.
     */
    private final class AdapterObserver extends Lambda implements kotlin.jvm.functions.Function1 {
        AdapterObserver() {
            super(1);
        }

        public final void invoke(RecyclerView.Adapter<?> receiver) {
            Intrinsics.checkNotNullParameter(receiver, "$receiver");
            DebugLog debugLog = DebugLog.instance;
            String TAG = TalkFolderFragment.TAG;
            Intrinsics.checkNotNullExpressionValue(TAG, "TAG");
            debugLog.debug(TAG, "Changed comment data. count=" + receiver.getItemCount());
            if (receiver.getItemCount() != 0) {
                ((ProgressView) findCachedViewById(ViewIds.progressView)).showContent();
            } else {
                ProgressController.Defaults.setEmptyMode$default((ProgressView) findCachedViewById(ViewIds.progressView), false, 1, (Object) null);
            }
        }

        @Override
        public Object invoke(Object receiver) {
            invoke((RecyclerView.Adapter) receiver);
            return Unit.INSTANCE;
        }
    }


    /**
     * Action behind the error view's retry control; it always reloads page 1 for the current
     * contentId.
     */
    private final class RetryAction extends Lambda implements kotlin.jvm.functions.Function0 {
        RetryAction() {
            super(0);
        }

        public final void retry() {
            fetchCommentPage(1);
        }

        @Override
        public Object invoke() {
            retry();
            return Unit.INSTANCE;
        }
    }


    /**
     * Given to DownloadHelper.enqueue; each call shows the download-in-progress toast.
     */
    private final class DownloadProgressAction extends Lambda implements kotlin.jvm.functions.Function0 {
        DownloadProgressAction() {
            super(0);
        }

        public final void showProgress() {
            FragmentUtilsKt.showToast(TalkFolderFragment.this, R.string.download_in_progress);
        }

        @Override
        public Object invoke() {
            showProgress();
            return Unit.INSTANCE;
        }
    }


    /**
     * Runs on the first getTalkViewModel call, which needs the fragment to be attached, since
     * requireActivity throws otherwise.
     */
    private final class ViewModelInitializer extends Lambda<TalkViewModel> implements kotlin.jvm.functions.Function0<TalkViewModel> {
        ViewModelInitializer() {
            super(0);
        }

        @Override
        public final TalkViewModel invoke() {
            ViewModel viewModel = ViewModelProviders.of(TalkFolderFragment.this.requireActivity()).get(TalkViewModel.class);
            Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProviders.of(re\u2026alkViewModel::class.java)");
            return (TalkViewModel) viewModel;
        }
    }


    /**
     * Builds the adapter with this fragment as its CommentActionListener, so resource taps,
     * comment selection and load-more calls come back to this fragment.
     */
    private final class CommentAdapterInitializer extends Lambda<CommentAdapter> implements kotlin.jvm.functions.Function0<CommentAdapter> {
        CommentAdapterInitializer() {
            super(0);
        }

        @Override
        public final CommentAdapter invoke() {
            return new CommentAdapter(TalkFolderFragment.this);
        }
    }

    /**
     * Holds no members beyond its constructors; the public one takes a marker argument and
     * delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
