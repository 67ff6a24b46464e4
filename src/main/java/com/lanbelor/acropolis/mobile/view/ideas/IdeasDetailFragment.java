/*
 * Shows one ideas item's detail and a paged list of its entries, backed by an IdeasViewModel
 * shared through the hosting activity. onViewCreated wires the progress view and recycler,
 * subscribes to three view-model streams that trigger reloads, and then requests the detail and
 * page 1 of the entries. Results come back on the main thread through the static call* helpers
 * into the private show and error methods. Every subscription and download helper is held in
 * mDisposables, which onDestroyView clears. mEntryListDisposable tracks the single entry-list
 * request that is in flight, and loadPage uses it to drop load-more requests while one is pending.
 */
package com.lanbelor.acropolis.mobile.view.ideas;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.util.DownloadHelper;
import com.lanbelor.acropolis.mobile.util.MimeUtils;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;
import com.lanbelor.acropolis.mobile.view.viewer.ContentViewActivity;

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
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Shows detail of ideas including entry items.
 * <p>
 * If you want to create a fragment, refer to the function below.
 * @see Companion#newInstance
 */
public final class IdeasDetailFragment
        extends Fragment
        implements IdeasView {

    /**
     * Lazy delegates resolved on first access through the nested Function0 classes, so the
     * arguments, activity and adapter are only touched once the fragment actually needs them.
     */
    private final Lazy mIdeasId$delegate;
    private final Lazy mIdeasViewModel$delegate;
    private final Lazy mEntryAdapter$delegate;
    /**
     * Holds every view-bound subscription plus any download helpers so one clear in onDestroyView
     * tears them all down.
     */
    private final CompositeDisposable mDisposables;

    /**
     * Non-null exactly while an entry-list request is pending; set and reset only through
     * setEntriesSubscription.
     */
    private Disposable mEntryListDisposable;
    /**
     * Last successfully fetched detail; null until the first success, and read by the click and
     * attachment handlers for the status code, title and result files.
     */
    private Ideas.Detail mDetail;
    /**
     * View lookup cache used by _$_findCachedViewById, emptied in onDestroyView because its views
     * belong to the destroyed hierarchy.
     */
    private HashMap _$_findViewCache;

    /**
     * Only builds the lazy delegates and the composite, so nothing here depends on arguments or an
     * attached activity.
     */
    public IdeasDetailFragment() {
        mIdeasId$delegate = LazyKt.lazy(new IdeasIdArgument());
        mIdeasViewModel$delegate =
                LazyKt.lazy(new IdeasViewModelProvider());
        mEntryAdapter$delegate =
                LazyKt.lazy(new EntryAdapterFactory());

        mDisposables = new CompositeDisposable();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Empty view settings
        ProgressView progress_view = (ProgressView) _$_findCachedViewById(ViewIds.progress_view);
        RecyclerView entryRecyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.entryRecyclerView);
        // The progress view is linked to the recycler it covers, so its empty, error and content
        // modes apply to the entry list.
        progress_view.attachView(entryRecyclerView);
        ProgressController.Defaults.setProgressMode$default(progress_view, false, 1, null);

        // Recycler settings
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.entryRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // getEntryAdapter creates the adapter on first use, and it is reused across view
        // recreations because the lazy delegate lives with the fragment.
        recyclerView.setAdapter(getEntryAdapter());

        // The streams are subscribed before the initial fetches, so emissions that arrive while
        // those requests run still trigger a reload.
        bindViewModel();

        // Detail and page 1 are requested independently and may finish in either order; showDetail
        // and showEntries update separate parts of the adapter.
        fetchIdeasDetail();
        fetchEntries(1);
    }

    @Override
    public void onDestroyView() {
        // Clearing disposes the pending entry request and any download helper, so no callback
        // touches the view after it is gone.
        super.onDestroyView();
        // mDisposables is created only in the constructor and is never replaced, so it is
        // cleared here and stays usable for the next view.
        mDisposables.clear();

        // Without this, lookups on a recreated view would return views from the old hierarchy.
        clearViewCache();
    }

    @NonNull
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ideas_detail, container, false);
    }

    /**
     * Subscribes to three view-model streams; each one reloads data through the same fetch methods
     * the initial load uses.
     */
    private void bindViewModel() {
        // Each emitted ideas id disables joining on the adapter and reloads the entries from page
        // 1.
        DisposableKt.addTo(
                getViewModel().fetchIdeaIds(getIdeasId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {

                            @Override
                            public final void accept(@NonNull String ideasId) {
                                // Set before the reload so the adapter stops offering joining
                                // while the fresh list arrives.
                                getEntryAdapter().setCanJoin(false);

                                // Fetch again
                                callFetchEntries(IdeasDetailFragment.this, 1);
                            }
                        }),
                mDisposables);

        // Observes ideas id and entry id pairs.
        DisposableKt.addTo(
                IdeasViewModel.fetchIdPairWithDefaults(
                        getViewModel(), getIdeasId(), null, 2, null
        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Pair<String, String>>() {
                            // The pair's contents are ignored; any emission reloads from page 1,
                            // which replaces the list in showEntries.
                            @Override
                            public final void accept(Pair<String, String> pair) {
                                // Fetch again.
                                callFetchEntries(IdeasDetailFragment.this, 1);
                            }
                        }),
                mDisposables);

        // Receives when ideas entry was deleted.
        DisposableKt.addTo(
                getViewModel().fetchIdPair()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Pair<String, String>>() {
                            // The second element of the pair is the deleted entry's id; the detail
                            // is refetched while the row is removed locally at once, without
                            // waiting for a reload.
                            @Override
                            public final void accept(Pair<String, String> pair) {
                                // Fetch detail again.
                                callFetchDetail(IdeasDetailFragment.this);
                                // Goes through the static accessor because an anonymous class
                                // cannot call the private getEntryAdapter directly.
                                getAdapterFromFragment(IdeasDetailFragment.this)
                                        .removeEntry(pair.getSecond());
                            }
                        }),
                mDisposables);
    }

    /**
     * Repeated calls are not tracked individually, so two detail requests can overlap; whichever
     * finishes last sets mDetail.
     */
    private void fetchIdeasDetail() {
        DebugLog.instance.debug(
                "IdeasDetailFragment",
                "Fetch ideas detail. ideasId=" + getIdeasId());

        // The loading state is shown only before the first success, so a refetch after a deletion
        // keeps the current detail visible instead of blanking the screen.
        if (mDetail == null) {
            ProgressController.Defaults.setEmptyMode$default(
                    (ProgressView) _$_findCachedViewById(ViewIds.progress_view), false, 1, null);
        }

        // Success goes to showDetail and failure to showDetailError, both on the main thread
        // because they touch views.
        DisposableKt.addTo(
                getViewModel().fetchDetail(this.getIdeasId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<Ideas.Detail>() {
                                    @Override
                                    public final void accept(@NonNull Ideas.Detail it) {
                                        callShowDetail(IdeasDetailFragment.this, it);
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public final void accept(@NonNull Throwable it) {
                                        callShowDetailError(IdeasDetailFragment.this, it);
                                    }
                                }
                        ),
                mDisposables);
    }
    
    /**
     * This is called when ideas detail was fetched successfully.
     * @param it fetched ideas detail.
     */
    private void showDetail(@NonNull Ideas.Detail it) {
        DebugLog.instance.debug(
                "IdeasDetailFragment",
                "Fetched ideas detail " + it);
        
        // Stored before the adapter update so that clicks arriving after this point see the new
        // status code and title.
        this.mDetail = it;

        getEntryAdapter().setDetail(mDetail);
        ((ProgressView) _$_findCachedViewById(ViewIds.progress_view)).showContent();
    }

    /**
     * Requests one page of entries, cancelling any earlier entry request first, and routes the
     * outcome to showEntries or showEntriesError with the same pageNo.
     */
    private void fetchEntries(int pageNo) {
        DebugLog.instance.debug(
                "IdeasDetailFragment",
                "Fetch ideas entry list. "
                        + ("ideasId=" + getIdeasId() + ", pageNo=" + pageNo));

        // Removing the previous request from the composite disposes it, so a slower older page
        // cannot land after this one and overwrite or duplicate rows.
        setEntriesSubscription(null);
        // The returned disposable is stored as the in-flight marker; because observeOn posts the
        // callbacks to the main thread, the doOnEvent reset runs only after this assignment.
        setEntriesSubscription(
                getViewModel()
                        .fetchEntries(this.getIdeasId(), pageNo)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnEvent(new BiConsumer<ListResult<Ideas.Entry>, Throwable>() {
                                    // doOnEvent fires for both success and error before the
                                    // subscriber callbacks, so the marker is already null when
                                    // showEntries or showEntriesError runs.
                                    @Override
                                    public final void accept(ListResult<Ideas.Entry> it, Throwable error) {
                                        // A received result or error resets the entry subscription
                                        // to null. isEntriesLoading reads that field, and while it
                                        // is non-null, loadPage skips new page requests.
                                        callSetEntriesSubscription(IdeasDetailFragment.this,
                                                null);
                                    }
                                })
                                .subscribe(
                                        new Consumer<ListResult<Ideas.Entry>>() {
                                            @Override
                                            public final void accept(
                                                    @NonNull ListResult<Ideas.Entry> it) {

                                                // pageNo is captured from the request, so the result
                                                // is applied as the page that was actually asked
                                                // for.
                                                callShowEntries(IdeasDetailFragment.this, it,
                                                        pageNo);
                                            }
                                        },
                                        new Consumer<Throwable>() {
                                            @Override
                                            public final void accept(@NonNull Throwable it) {
                                                callShowEntriesError(IdeasDetailFragment.this, it,
                                                        pageNo);
                                            }
                                        }
                                )
        );
    }

    /**
     * This is called when fetched ideas entry items successfully.
     * @param it fetched ideas entry items.
     * @param pageNo requested page no to fetch ideas entry items.
     */
    private void showEntries(@NonNull ListResult<Ideas.Entry> it, int pageNo) {
        // Page 1 replaces the list and any later page appends to it; for example a view-model
        // refresh calls fetchEntries(1) and resets the list, while an adapter request for page 3
        // adds rows below page 2.
        DebugLog.instance.debug(
                "IdeasDetailFragment",
                "Fetched ideas entry list size="
                        + (it.getItems().size() + ",  pageNo=" + pageNo));

        LoadMoreAdapter adapter = getEntryAdapter();
        if (pageNo == 1) {
            adapter.setResult(it);
        } else {
            adapter.appendResult(it);
        }
    }

    /**
     * This function will replace entry subscription.
     * @param value new subscription to put into this fragment as entry subscription.
     */
    private void setEntriesSubscription(Disposable value) {
        // Keeps the composite and the marker field in step: the old request leaves the composite
        // (and is disposed there), the new one joins it, and a null value means nothing is
        // loading.
        Disposable prev = mEntryListDisposable;
        if (prev != null) {
            mDisposables.remove(prev);
        }
        if (value != null) {
            mDisposables.add(value);
        }
        mEntryListDisposable = value;
    }

    /**
     * Puts the progress view into error mode with a mapped message and a retry action that fetches
     * the detail again.
     */
    private void showDetailError(@NonNull Throwable error) {
        DebugLog.instance.errorWithThrowable(
                "IdeasDetailFragment",
                "Failed ideas detail",
                error);

        // Adapts the retry call to the Function0 shape that setActionBlock expects, returning Unit
        // because the callback is a Kotlin function.
        class RetryDetailAction implements Function0<Unit> {
            public final void retry() {
                callFetchDetail(IdeasDetailFragment.this);
            }

            @Override
            public Unit invoke() {
                retry();
                return Unit.INSTANCE;
            }
        }

        ProgressView progress_view = (ProgressView) _$_findCachedViewById(ViewIds.progress_view);
        // Maps the throwable to a string resource id shown in the error view.
        int errorMsgId = ErrorMapperKt.toErrorMsgId(error);

        ProgressController.Defaults.setErrorMode$default(progress_view, errorMsgId, false, 2, null)
                .setActionBlock(new RetryDetailAction());
    }

    /**
     * Reports an entry-list failure as a toast rather than replacing the screen, so rows already
     * shown stay visible.
     */
    private void showEntriesError(@NonNull Throwable error, int pageNo) {
        DebugLog.instance.errorWithThrowable(
                "IdeasDetailFragment", "Failed fetch ideas entry list" +
                        " pageNo=" + pageNo + ".", error);

        FragmentUtilsKt.showToast(
                this, ErrorMapperKt.toErrorMsgId(error));

        // By now doOnEvent has cleared the marker, so a retry request from the adapter passes the
        // loadPage guard.
        getEntryAdapter().loadMoreWithDelay();
    }

    /**
     * When entry item was clicked from adapter.
     *
     * @param item entry item which was clicked.
     */
    @Override
    public void onEntryClicked(@NonNull Ideas.Entry item) {
        // Opens the entry's detail screen; the status code falls back to an empty string when the
        // detail, its info or the code is missing, so the intent factory never gets null.
        Context context = requireContext();
        IdeasEntryDetailActivity.IntentFactory intentFactory = IdeasEntryDetailActivity.Companion;
        String entryId = item.getEntryId();
        String statusCode;
        if (mDetail != null) {
            Ideas info = mDetail.getInfo();
            statusCode = info != null ? info.getStatusCode() : null;
            if (statusCode == null) {
                statusCode = "";
            }
        } else {
            statusCode = "";
        }
        Intent intent = intentFactory
                .newViewIntent(context, entryId, statusCode);

        startActivity(intent);
    }

    /**
     * Opens the screen for adding an entry to these ideas.
     */
    @Override
    public void onOpenIdeasDetail() {
        // SINGLE_TOP reuses the entry activity if it is already at the top of the task, delivering
        // the intent to it instead of stacking a second copy.
        Context context = requireContext();
        IdeasEntryDetailActivity.IntentFactory intentFactory = IdeasEntryDetailActivity.Companion;
        String ideasId = getIdeasId();
        Intent intent = intentFactory
                .newInsertIntent(context, ideasId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Opens an attachment taken from the result files.
     */
    @Override
    public void onOpenFirstAttachment() {
        // Reads mDetail into a local once; a missing detail, a null result list or an empty one
        // all end with no action.
        Ideas.Detail detail = mDetail;
        if (detail != null) {
            List<Ideas.Attachment> resultFiles = detail.getResultFiles();
            if (resultFiles != null) {
                Ideas.Attachment first =
                        CollectionsKt.firstOrNull(resultFiles);
                
                if (first != null) {
                    this.openAttachment(first);
                }
            }
        }
    }
    
    /**
     * Opens the attachment in a viewer when an intent exists for its mime type; otherwise
     * downloads it, showing a toast when the download is in progress and another when it is done.
     */
    public void openAttachment(@NonNull Ideas.Attachment attachment) {
        ContentViewActivity.Companion launcher =
                ContentViewActivity.Companion;
        Context context = requireContext();
        String title;
        // The viewer title falls back to an empty string, following the same null chain as the
        // status code in onEntryClicked.
        if (mDetail != null) {
            Ideas info = mDetail.getInfo();
            title = info != null ? info.getTitle() : null;
            if (title == null) {
                title = "";
            }
        } else {
            title = "";
        }
        Uri fileUri = attachment.getFileUri();
        String mimeType = MimeUtils.INSTANCE.getMimeType(attachment.getFileName());
        // An unknown file extension gives an empty mime string, which is passed on to
        // createIntentForMime.
        String mime = mimeType != null ? mimeType : "";
        Intent intent = launcher
                .createIntentForMime(context, title, fileUri, mime, attachment.getFileName());

        // A null intent from createIntentForMime selects the download path below.
        if (intent != null) {
            startActivity(intent);
        } else {
            Context context1 = requireContext();
            DownloadHelper downloadHelper =
                    new DownloadHelper(context1, this, new DownloadHelper.Listener() {
                        @Override
                        public void onDownloadReady(Uri local, String mimeType) {
                            DebugLog.instance.debug(
                                    "IdeasDetailFragment",
                                    "Downloaded attachment file"
                                            + " name=" + attachment.getFileName()
                                            + ", local=" + local + ", mimeType=" + mimeType);

                            // The completion toast is shown only when a local file uri was
                            // delivered.
                            if (local != null) {
                                String message =
                                        getString(
                                                R.string.download_completed_format,
                                                attachment.getFileName()
                                        );
                                FragmentUtilsKt.showToast(IdeasDetailFragment.this, message);
                            }
                        }
                    });

            DebugLog.instance.debug(
                    "IdeasDetailFragment",
                    "Download attachment file " + attachment.getDownloadUri());
            // The Function0 passed last is the helper's callback for showing the in-progress
            // toast.
            downloadHelper.enqueue(
                    attachment.getDownloadUri(),
                    attachment.getFileName(),
                    true,
                    true,
                    new Function0<Unit>() {
                        public final void showMessage() {
                            FragmentUtilsKt.showToast(IdeasDetailFragment.this,
                                    R.string.download_in_progress);
                        }

                        @Override
                        public Unit invoke() {
                            showMessage();
                            return Unit.INSTANCE;
                        }
                    }
            );
            // The helper is passed to mDisposables, which onDestroyView disposes.
            mDisposables.add(downloadHelper);
        }
    }

    /**
     * Entry point used by the adapter's load-more listener.
     */
    @Override
    public void onLoadMore(int pageNo) {
        // This is routed through IdeasView.DefaultImpls to loadPage, which holds the
        // duplicate-request guard.
        IdeasView.DefaultImpls.onLoadMore(this, pageNo);
    }

    /**
     * Example: the adapter asks for page 2 while page 2 is still loading, so the call is logged
     * and dropped; once doOnEvent clears the marker, the next request goes through. Refreshes from
     * the view-model streams call fetchEntries directly, skip this guard and cancel the pending
     * page instead.
     */
    @Override
    public void loadPage(int pageNo) {
        if (isEntriesLoading()) {
            DebugLog.instance.debug("IdeasDetailFragment",
                    "Prevent fetch more ideas entry. pageNo=" + pageNo + ".");
            return;
        }
        fetchEntries(pageNo);
    }

    /**
     * Looks up a view by id in the current root and caches it; returns null when there is no view
     * yet or any more, and the callers here cast and dereference the result, so they must run
     * between onCreateView and onDestroyView.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            // A miss from findViewById stores null, which the next call treats as uncached and
            // looks up again.
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    public void clearViewCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    /**
     * These static helpers let the anonymous Rx callbacks and local classes reach the private
     * instance methods; each one only forwards to its receiver.
     */
    public static final void callFetchDetail(
            IdeasDetailFragment receiver
    ) {
        receiver.fetchIdeasDetail();
    }

    public static final IdeasAdapter getAdapterFromFragment(IdeasDetailFragment receiver) {
        return receiver.getEntryAdapter();
    }

    public static final void callFetchEntries(
            IdeasDetailFragment receiver,
            int pageNo
    ) {
        receiver.fetchEntries(pageNo);
    }

    public static final void callShowDetail(
            IdeasDetailFragment receiver,
            Ideas.Detail it
    ) {
        receiver.showDetail(it);
    }

    public static final void callShowDetailError(
            IdeasDetailFragment receiver,
            Throwable error
    ) {
        receiver.showDetailError(error);
    }

    public static final void callShowEntries(
            IdeasDetailFragment receiver,
            ListResult<Ideas.Entry> it,
            int pageNo
    ) {
        receiver.showEntries(it, pageNo);
    }

    /**
     * Used from the doOnEvent callback to reset the in-flight marker to null.
     */
    public final static void callSetEntriesSubscription(
            IdeasDetailFragment receiver,
            Disposable value
    ) {
        receiver.setEntriesSubscription(value);
    }

    public static final void callShowEntriesError(
            IdeasDetailFragment receiver,
            Throwable error,
            int pageNo
    ) {
        receiver.showEntriesError(error, pageNo);
    }

    /**
     * True between fetchEntries storing its disposable and doOnEvent resetting it.
     */
    private boolean isEntriesLoading() {
        return mEntryListDisposable != null;
    }

    private IdeasAdapter getEntryAdapter() {
        return (IdeasAdapter) mEntryAdapter$delegate.getValue();
    }

    private String getIdeasId() {
        return (String) mIdeasId$delegate.getValue();
    }

    /**
     * Resolved lazily because requireActivity throws if the fragment is not yet attached.
     */
    private IdeasViewModel getViewModel() {
        return (IdeasViewModel) mIdeasViewModel$delegate.getValue();
    }

    /**
     * Companion for creating IdeasDetailFragment.
     */
    public static final class Companion {
        /**
         * Stores the id under the key that IdeasIdArgument reads; a fragment built without this
         * has no arguments, and the first getIdeasId call then throws.
         */
        public final IdeasDetailFragment newInstance(@NonNull String ideasId) {
            IdeasDetailFragment result = new IdeasDetailFragment();

            Bundle bundle = new Bundle();
            bundle.putString("arg.IDEAS_ID", ideasId);

            result.setArguments(bundle);

            return result;
        }

        /**
         * Private so that the static Companion field below is the only instance.
         */
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    /**
     * Provides ideas id from argument of this fragment.
     */
    private final class IdeasIdArgument extends Lambda<String> implements Function0<String> {
        public IdeasIdArgument() {
            // The argument is the arity Lambda expects, zero for these no-argument factories.
            super(0);
        }

        @NonNull
        @Override
        public final String invoke() {
            // requireArguments throws when no arguments were set, and requireNonNull throws when
            // the id key is missing, so getIdeasId never returns null.
            Bundle bundle = IdeasDetailFragment.this.requireArguments();
            String ideasId = bundle.getString("arg.IDEAS_ID");
            Objects.requireNonNull(ideasId);
            return ideasId;
        }
    }

    private final class IdeasViewModelProvider extends Lambda<IdeasViewModel>
            implements Function0<IdeasViewModel> {
        public IdeasViewModelProvider() {
            super(0);
        }

        @Override
        public IdeasViewModel invoke() {
            // The view model is keyed on the owner returned by requireActivity(), so callers with the same
            // owner get the same instance.
            ViewModel viewModel = ViewModelProviders.of(IdeasDetailFragment.this.requireActivity()).get(IdeasViewModel.class);

            return (IdeasViewModel) viewModel;
        }
    }

    private final class EntryAdapterFactory extends Lambda<IdeasAdapter> implements Function0<IdeasAdapter> {
        public EntryAdapterFactory() {
            super(0);
        }

        @Override
        public IdeasAdapter invoke() {
            // The fragment is passed as the adapter's IdeasView, which receives its click and
            // load-more callbacks.
            return new IdeasAdapter(IdeasDetailFragment.this);
        }
    }
}
