/*
 * Shows the company content list in a RecyclerView that is filled page by page from
 * CompanyViewModel, and sends item taps to the talk, open-class and knowledge screens. Login state
 * drives the list: a logged-in emission reloads page 1, and a logged-out one empties the adapter
 * and the main view's tag and content areas. loadPage is the one loading path, used by
 * swipe-to-refresh, the adapter's load-more callback, the error retry button and the login stream.
 * Page 1 replaces or clears the adapter, while later pages are appended. A TalkPasswordController
 * is replaced on each talk tap and receives password dialog results through onPasswordConfirmed.
 */
package com.lanbelor.acropolis.mobile.company;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.KnowledgeViewState;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.view.common.BaseFragment;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;
import com.lanbelor.acropolis.mobile.view.common.TopSpacingItemDecoration;
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeLoadListener;
import com.lanbelor.acropolis.mobile.view.main.MainContentView;
import com.lanbelor.acropolis.mobile.view.openclass.OpenClassDetailActivity;
import com.lanbelor.acropolis.mobile.view.talk.TalkDetailActivity;
import com.lanbelor.acropolis.mobile.view.talk.TalkPasswordController;
import com.lanbelor.acropolis.mobile.view.talk.TalkViewModel;
import com.lanbelor.acropolis.mobile.view.talk.dialog.PasswordConfirmDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 사내 콘텐츠 화면.
 */
public final class CompanyListFragment extends BaseFragment implements CompanyItemListener, PasswordConfirmDialogFragment.Listener {

    /**
     * Holds the newInstance entry point, which is reached through the static Companion field.
     */
    public static final class CompanyListFragmentFactory {

        private CompanyListFragmentFactory() {
        }

        /**
         * Delegates to the private constructor and ignores the marker, which is why Companion
         * passes null.
         */
        public CompanyListFragmentFactory(DefaultConstructorMarker marker) {
            this();
        }

        public final CompanyListFragment newInstance() {
            return new CompanyListFragment();
        }
    }

    public static final CompanyListFragmentFactory Companion = new CompanyListFragmentFactory(null);

    /**
     * Built on first use, so requireContext() only runs once a talk check starts, when the
     * fragment is attached. talkListener shows this dialog while a password check is processing
     * and dismisses it afterwards.
     */
    @NotNull private final Lazy loadingDialog = LazyKt.lazy(new Function0<AlertDialog>() {

        @Override
        public final AlertDialog invoke() {
            ProgressDialogHelper helper = ProgressDialogHelper.INSTANCE;
            Context context = CompanyListFragment.this.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            return helper.createDialogFromId(context, R.string.check_in_progress, null);
        }
    });

    /**
     * Set in onAttach only when the host implements KnowledgeLoadListener. While it is null,
     * openKnowledge does nothing.
     */
    private KnowledgeLoadListener knowledgeListener;
    /**
     * Set in onAttach only when the host is a MainContentView and not a KnowledgeLoadListener, and
     * cleared in onDetach. Every call through it is guarded by a null check.
     */
    private MainContentView mainListener;
    /**
     * The controller for the most recent talk tap. openTalk disposes the previous one before
     * replacing it, and onDestroy disposes the last one.
     */
    private TalkPasswordController talkPresenter;
    /**
     * clear() in onDestroyView leaves this container usable for the next view. dispose() in
     * onDestroy makes any later add dispose the new subscription at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Scoped to the activity, so other fragments of the same activity get the same TalkViewModel.
     * It is resolved on the first openTalk.
     */
    @NotNull private final Lazy talkViewModel = LazyKt.lazy(new Function0<TalkViewModel>() {

        @Override
        public final TalkViewModel invoke() {
            ViewModel viewModel = ViewModelProviders.of(CompanyListFragment.this.requireActivity()).get(TalkViewModel.class);
            Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProviders.of(re\u2026alkViewModel::class.java)");
            return (TalkViewModel)viewModel;
        }
    });
    /**
     * Built once, on first use, by CompanyTypeFactory, and then passed to the talk, open-class and
     * knowledge screens.
     */
    @NotNull private final Lazy splunkTracker = LazyKt.lazy(CompanyTypeFactory.INSTANCE);

    /**
     * Taken from the activity's ViewModel store in onCreate, so it outlives view recreation.
     * onViewCreated and loadPage rely on it already being set.
     */
    private CompanyViewModel mViewModel;
    /**
     * Created in onViewCreated. The guarded reads below throw an uninitialized-property exception
     * if they run before that.
     */
    private MixedContentAdapter mAdapter;
    /**
     * Maps view ids to views found under getView(). It is emptied in onDestroyView so that views
     * from an old layout are not returned.
     */
    private HashMap viewCache;
    /**
     * Passed to every TalkPasswordController. The processing callbacks toggle the loading dialog,
     * a successful entry starts TalkDetailActivity with the content id and tracker params, and
     * message ids are shown as toasts.
     */
    @NotNull private final TalkPasswordController.EnterListener talkListener = (new TalkPasswordController.EnterListener() {

        @Override
        public void onStartProcessing() {
            CompanyListFragment.this.getLoadingDialog().show();
        }

        @Override
        public void onStopProcessing() {
            CompanyListFragment.this.getLoadingDialog().dismiss();
        }

        @Override
        public void onEnter(@NotNull String contentId, @Nullable SplunkParams splunkParams) {
            Intrinsics.checkNotNullParameter(contentId, "contentId");
            TalkDetailActivity.Companion companion = TalkDetailActivity.Companion;
            Context context = CompanyListFragment.this.getContext();
            // Throws if the fragment is no longer attached when the entry completes.
            Intrinsics.checkNotNull(context);
            Intrinsics.checkNotNullExpressionValue(context, "context!!");
            Intent intent = companion.createIntent(context, contentId, splunkParams);
            CompanyListFragment.this.startActivity(intent);
        }

        @Override
        public void showMessage(int messageId) {
            FragmentUtilsKt.showToast(CompanyListFragment.this, messageId);
        }
    });

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_company_list, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The progress view lives in the activity layout, so it may be absent. When present, it
        // wraps the swipe layout and starts in empty mode until data arrives.
        ProgressController progressView = this.findProgressView();
        if (progressView != null) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)this.findViewCached(ViewIds.companySwipeRefreshLayout);
            Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "companySwipeRefreshLayout");
            progressView.attachView(swipeRefreshLayout);
            progressView.setEmptyMode(true);
        }

        FragmentManager fragmentManager = this.getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
        // The fragment acts both as the item listener and, through LoadMoreListener, as the source
        // of further pages.
        MixedContentAdapter contentAdapter = new MixedContentAdapter(fragmentManager, this, 1);
        // Keeps the progress view in step with the adapter. Any change that leaves zero items
        // switches to empty mode; otherwise the content is shown.
        RecyclerViewUtilsKt.onChanged(contentAdapter, (Function1)(new Function1() {
            @Override
            public Object invoke(Object changedAdapter) {
                this.invoke((RecyclerView.Adapter<?>)changedAdapter);
                return Unit.INSTANCE;
            }

            public final void invoke(@NotNull RecyclerView.Adapter<?> receiver) {
                Intrinsics.checkNotNullParameter(receiver, "$receiver");
                if(receiver.getItemCount() == 0) {
                    ProgressController emptyProgressView = CompanyListFragment.this.findProgressView();
                    if(emptyProgressView != null) {
                        emptyProgressView.setEmptyMode(true);
                    }
                } else {
                    ProgressController contentProgressView = CompanyListFragment.this.findProgressView();
                    if(contentProgressView != null) {
                        contentProgressView.showContent();
                    }

                }
            }
        }));
        Unit unit = Unit.INSTANCE;
        this.mAdapter = contentAdapter;
        RecyclerView recyclerView = (RecyclerView)this.findViewCached(ViewIds.companyRecyclerView);
        Context context = recyclerView.getContext();
        // The list is vertical, and each item gets a top gap of card_view_margin pixels.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        int margin = recyclerView.getResources().getDimensionPixelSize(R.dimen.card_view_margin);
        recyclerView.addItemDecoration(new TopSpacingItemDecoration(margin));
        MixedContentAdapter adapter = this.mAdapter;
        if(adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }

        recyclerView.setAdapter(adapter);
        ((SwipeRefreshLayout)this.findViewCached(ViewIds.companySwipeRefreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Pull-to-refresh restarts from page 1 and hides the swipe spinner immediately
                // instead of waiting for the load to finish.
                CompanyListFragment.this.loadPage(1);
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)CompanyListFragment.this.findViewCached(ViewIds.companySwipeRefreshLayout);
                Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "companySwipeRefreshLayout");
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        CompanyViewModel viewModel = this.mViewModel;
        if(viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        }

        // Each login emission either reloads page 1 or clears the list through onLoginChanged. The
        // subscription lives only as long as this view.
        Disposable disposable = viewModel.getLoginChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public final void accept(Boolean it) {
                Intrinsics.checkNotNullExpressionValue(it, "it");
                CompanyListFragment.this.onLoginChanged(it);
            }
        });
        Intrinsics.checkNotNullExpressionValue(disposable, "mViewModel.getLoginChang\u2026be { onLoginChanged(it) }");
        // All subscriptions share one container. It is cleared in onDestroyView and disposed in onDestroy.
        this.disposables.add(disposable);
        viewModel = this.mViewModel;
        if(viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        }

        // Each knowledge study state emission is passed to the adapter through
        // updateKnowledgeState, whichever pages are currently loaded.
        disposable = viewModel.getKnowledgeViewState().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<KnowledgeViewState>() {
            @Override
            public final void accept(KnowledgeViewState it) {
                MixedContentAdapter stateAdapter = CompanyListFragment.this.mAdapter;
                if(stateAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                }

                Intrinsics.checkNotNullExpressionValue(it, "it");
                stateAdapter.updateKnowledgeState(it);
            }
        });
        Intrinsics.checkNotNullExpressionValue(disposable, "mViewModel.getKnowledgeV\u2026ted(it)\n                }");
        this.disposables.add(disposable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity as owner, so the same CompanyViewModel survives fragment view
        // recreation. This must run before onViewCreated, which reads mViewModel.
        ViewModel viewModel = ViewModelProviders.of(this.requireActivity()).get(CompanyViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProviders.of(re\u2026anyViewModel::class.java)");
        this.mViewModel = (CompanyViewModel)viewModel;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // Only one role is taken from the host. A KnowledgeLoadListener host is never stored as
        // mainListener, even if it also implements MainContentView.
        if(context instanceof KnowledgeLoadListener) {
            this.knowledgeListener = (KnowledgeLoadListener)context;
        } else if(context instanceof MainContentView) {
            this.mainListener = (MainContentView)context;
        }

    }

    @Override
    public void onDetach() {
        // Dropping the host reference makes result callbacks that arrive after detach skip the
        // main view updates.
        this.mainListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        MixedContentAdapter adapter = this.mAdapter;
        if(adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }

        adapter.reloadHeader();
        this.disposables.dispose();
        TalkPasswordController presenter = this.talkPresenter;
        if(presenter != null) {
            presenter.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subscriptions end with the view because their callbacks touch the adapter and the view.
        // The next onViewCreated subscribes again.
        this.disposables.clear();
        // Cached views belong to the destroyed layout, so the next lookup after a new view must
        // search again.
        this.clearViewCache();
    }

    /**
     * Looks up contentProgressView in the activity, not in this fragment's view. It returns null
     * when the fragment is detached or when the activity layout has no such view.
     */
    private final ProgressController findProgressView() {
        Activity activity = this.getActivity();
        return (ProgressController)(activity != null?(ProgressView)activity.findViewById(R.id.contentProgressView):null);
    }

    @Override
    public void openTalk(@NotNull String contentId) {
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        TalkPasswordController presenter = this.talkPresenter;
        if(presenter != null) {
            presenter.dispose();
        }

        TalkViewModel viewModel = this.getTalkViewModel();
        FragmentManager fragmentManager = this.getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
        presenter = new TalkPasswordController(viewModel, fragmentManager, contentId, this.talkListener, this.getSplunkTracker(), false, 32, (DefaultConstructorMarker)null);
        presenter.checkPasswordSaved();
        Unit unit = Unit.INSTANCE;
        this.talkPresenter = presenter;
    }

    @Override
    public void openOpenClass(@NotNull OpenClassPreview openClassPreview) {
        Intrinsics.checkNotNullParameter(openClassPreview, "openClassPreview");
        // The preview and tracker params travel as extras under the two string keys shown, and the
        // detail screen has to read them with the same keys.
        Intent intent = new Intent(this.getActivity(), OpenClassDetailActivity.class);
        intent.putExtra("open_class_preview", openClassPreview);
        intent.putExtra("splunk", this.getSplunkTracker());
        this.startActivity(intent);
    }

    @Override
    public void openKnowledge(@NotNull Knowledge knowledge) {
        Intrinsics.checkNotNullParameter(knowledge, "knowledge");
        KnowledgeLoadListener listener = this.knowledgeListener;
        if(listener != null) {
            listener.onKnowledgeLoaded(knowledge, this.getSplunkTracker());
        }

    }

    @Override
    public void onLoadMore(int page) {
        this.loadPage(page);
    }

    @Nullable
    public final AcroContent findContentById(@NotNull String contentId) {
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        LoadMoreAdapter adapter = this.mAdapter;
        if(adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        }

        Iterable items = adapter.getPickContentList();
        AcroContent found;
        if(items != null) {
            Collection matches = (Collection)(new ArrayList());
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
                Object item = iterator.next();
                AcroContent content = (AcroContent)item;
                boolean matched = false;
                if(content instanceof Knowledge) {
                    matched = Intrinsics.areEqual(((Knowledge)content).getContentId(), contentId);
                }

                if(matched) {
                    matches.add(item);
                }
            }

            // getOrNull with index 0 returns the earliest match, or null when matches is empty.
            found = (AcroContent)CollectionsKt.getOrNull((List)matches, 0);
        } else {
            found = null;
        }

        return found;
    }

    @Override
    public void onPasswordConfirmed(@NotNull String pwd, @NotNull Dialog dialog) {
        Intrinsics.checkNotNullParameter(pwd, "pwd");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        TalkPasswordController presenter = this.talkPresenter;
        if(presenter != null) {
            presenter.confirmPassword(pwd, dialog);
        }

    }

    /**
     * Fetches one page from CompanyViewModel. Every successful page, later ones included, first
     * shows the content and refreshes the main view's hash tags and pick contents. A failed page 1
     * switches the progress view to error mode with a retry button that calls loadPage(1). A
     * failure on a later page keeps the loaded items, calls the adapter's loadMoreWithDelay and
     * shows the error as a toast.
     */
    private final void loadPage(final int page) {
        CompanyViewModel viewModel = this.mViewModel;
        if(viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        }

        // Runs when loadPage subscribes, before any result arrives. Only a first-page load changes
        // the progress view's mode here.
        Disposable disposable = viewModel.getMyCompanyContents(page).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(Disposable it) {
                if(page == 1) {
                    ProgressController progressView = CompanyListFragment.this.findProgressView();
                    if(progressView != null) {
                        ProgressController.Defaults.setEmptyMode$default(progressView, false, 1, (Object)null);
                    }
                }

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ListResult<AcroContent>>() {
            @Override
            public final void accept(ListResult<AcroContent> result) {
                // The progress view leaves its loading state on every successful page before the
                // result is applied. An empty first page then puts it back into empty mode below.
                ProgressController progressView = CompanyListFragment.this.findProgressView();
                if(progressView != null) {
                    progressView.showContent();
                }

                MainContentView listener = CompanyListFragment.this.mainListener;
                if(listener != null) {
                    listener.showHashTags(result.getPickHashTagList());
                }

                listener = CompanyListFragment.this.mainListener;
                if(listener != null) {
                    listener.showContents(result.getPickContentList());
                }

                // An empty first page clears the adapter and switches to empty mode without
                // calling setResult.
                if(page == 1) {
                    if(result.getItems().isEmpty()) {
                        CompanyListFragment.this.mAdapter.clear();
                        progressView = CompanyListFragment.this.findProgressView();
                        if(progressView != null) {
                            progressView.setEmptyMode(true);
                        }
                    } else {
                        CompanyListFragment.this.mAdapter.setResult(result);
                    }
                } else {
                    LoadMoreAdapter adapter = CompanyListFragment.this.mAdapter;
                    Intrinsics.checkNotNullExpressionValue(result, "it");
                    // Later pages are appended as they arrive, including empty ones.
                    adapter.appendResult(result);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                error.printStackTrace();
                if(page == 1) {
                    ProgressController progressView = CompanyListFragment.this.findProgressView();
                    if(progressView != null) {
                        Intrinsics.checkNotNullExpressionValue(error, "it");
                        // toErrorMsgId turns the error into a string resource id for the error
                        // screen. The returned binder, when present, wires its button to reload
                        // page 1.
                        ProgressView.ButtonBinder binder = ProgressController.Defaults.setErrorMode$default(progressView, ErrorMapperKt.toErrorMsgId(error), false, 2, (Object)null);
                        if(binder != null) {
                            binder.setActionBlock(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    CompanyListFragment.this.loadPage(1);
                                    return Unit.INSTANCE;
                                }
                            });
                        }
                    }
                } else {
                    // The items already loaded stay in place when a later page fails.
                    CompanyListFragment.this.mAdapter.loadMoreWithDelay();
                    CompanyListFragment fragment = CompanyListFragment.this;
                    Intrinsics.checkNotNullExpressionValue(error, "it");
                    FragmentUtilsKt.showToast(fragment, ErrorMapperKt.toErrorMsgId(error));
                }

            }
        });
        Intrinsics.checkNotNullExpressionValue(disposable, "mViewModel.getMyCompanyC\u2026     }\n                })");
        // Page loads share the same container, so destroying the view cancels requests still in
        // flight, and their callbacks never run.
        this.disposables.add(disposable);
    }

    /**
     * The first call builds the dialog through ProgressDialogHelper, and later calls reuse that
     * same instance.
     */
    private final AlertDialog getLoadingDialog() {
        return (AlertDialog)this.loadingDialog.getValue();
    }

    private final SplunkParams getSplunkTracker() {
        return (SplunkParams)this.splunkTracker.getValue();
    }

    private final TalkViewModel getTalkViewModel() {
        return (TalkViewModel)this.talkViewModel.getValue();
    }

    /**
     * true means the login user id stream carried a non-empty id, and the list then reloads from
     * page 1.
     */
    private final void onLoginChanged(boolean loggedIn) {
        if(loggedIn) {
            this.loadPage(1);
        } else {
            // 로그아웃되면 목록과 추천 영역을 비운다.
            LoadMoreAdapter adapter = this.mAdapter;
            if(adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
            }

            adapter.clear();
            MainContentView listener = this.mainListener;
            if(listener != null) {
                listener.showHashTags(null);
            }

            listener = this.mainListener;
            if(listener != null) {
                listener.showContents(null);
            }
        }
    }

    /**
     * Returns the view with viewId under the fragment's root and caches each lookup. It returns
     * null without caching while there is no root view. A root without the id stores null, which
     * still counts as a miss, so that id is searched again on the next call.
     */
    public View findViewCached(int viewId) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(viewId));
        if(view == null) {
            View rootView = this.getView();
            if(rootView == null) {
                return null;
            }

            view = rootView.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }
}
