/*
 * Runs a full-screen dialog that shows the monthly honor ranking as a horizontal pager of rows,
 * three users per row. Pages of users come from the activity-scoped RankingViewModel. fetchPage
 * subscribes, applyPage groups the result into rows and hands them to the adapter, and
 * handleFetchError shows a retry screen or a toast. Further pages are requested by the adapter
 * through onLoadMore and loadMore, which refuse to start while fetchDisposable marks a fetch in
 * progress. Views are looked up through an id-keyed cache, and tapping a profile opens that user's
 * page.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Ranking;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;
import com.lanbelor.acropolis.mobile.view.mypage.MyPageNavigator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import nl.dionsegijn.konfetti.KonfettiView;

public final class RankingHonorUserFragment extends AppCompatDialogFragment implements RankingHonorUserListener {
  /**
   * Companion.show is the entry point that opens the dialog under a fixed tag.
   */
  public static final Companion Companion = new Companion(null);
  /**
   * Both lazy values are created on first use and live as long as the fragment, so the adapter and
   * its rows outlive a destroyed view. The view model comes from the activity, so it is shared
   * with other fragments of that activity.
   */
  private final Lazy<RankingViewModel> viewModelLazy = LazyKt.lazy(new ViewModelInitializer());
  private final Lazy<RankingHonorUserAdapter> adapterLazy = LazyKt.lazy(new AdapterInitializer());
  private final CompositeDisposable disposables = new CompositeDisposable();
  /**
   * The fetch in progress, or null when there is none. isLoading reads it, and setSubscription
   * keeps it in step with the composite.
   */
  private Disposable fetchDisposable;
  /**
   * Stops the empty-state observer from being registered again each time the view is recreated,
   * since the adapter outlives the view.
   */
  private boolean adapterObserverRegistered;
  /**
   * Maps view ids to views of the current view hierarchy. It is created on the first lookup.
   */
  private HashMap viewCache;

  public final class AdapterInitializer extends Lambda<RankingHonorUserAdapter> implements Function0<RankingHonorUserAdapter> {
    AdapterInitializer() {
      super(0);
    }

    @Override
    public final RankingHonorUserAdapter invoke() {
      return new RankingHonorUserAdapter(RankingHonorUserFragment.this);
    }
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker defaultconstructormarker) {
      this();
    }

    public final void show(FragmentManager fragmentManager) {
      (new RankingHonorUserFragment()).show(fragmentManager, "ranking_honor_user_monthly");
    }
  }

  public final class ViewModelInitializer extends Lambda<RankingViewModel> implements Function0<RankingViewModel> {
    ViewModelInitializer() {
      super(0);
    }

    @Override
    public final RankingViewModel invoke() {
      ViewModel viewmodel = ViewModelProviders.of(RankingHonorUserFragment.this.requireActivity()).get(RankingViewModel.class);
      return (RankingViewModel)viewmodel;
    }
  }

  // Shows the empty state while the adapter has no rows, otherwise the content.
  private final class EmptyStateUpdater extends Lambda<Unit> implements Function1<RecyclerView.Adapter<?>, Unit> {
    EmptyStateUpdater() {
      super(1);
    }

    @Override
    public Unit invoke(RecyclerView.Adapter<?> adapter) {
      // An empty adapter switches the progress view to empty mode with a blank title. Any row at
      // all shows the content views attached in onViewCreated.
      if (adapter.getItemCount() == 0) {
        ProgressController.Defaults.setEmptyMode$default(((ProgressView)findViewCached(ViewIds.progressView)), false, 1, null).setTitle("");
      } else {
        ((ProgressView)findViewCached(ViewIds.progressView)).showContent();
      }
      return Unit.INSTANCE;
    }
  }

  public void clearViewCache() {
    HashMap hashmap = viewCache;
    if (hashmap != null) {
      hashmap.clear();
    }
  }

  /**
   * Returns the cached view for the id, or else searches the fragment's root view and caches the
   * result. When the fragment has no view it returns null without caching, so lookups only work
   * between onCreateView and onDestroyView.
   */
  public View findViewCached(int id) {
    View view;
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    view = (View)viewCache.get(Integer.valueOf(id));
    if (view == null) {
      view = getView();
      if (view == null) {
        return null;
      }
      view = view.findViewById(id);
      viewCache.put(Integer.valueOf(id), view);
    }
    return view;
  }

  private final void fetchPage(int pageNo) {
    DebugLog.instance.debug("RankingHonorUserDialogFragment", (new StringBuilder("Fetch honor user monthly list. pageNo=")).append(pageNo).toString());
    // Removing the earlier fetch from the CompositeDisposable also disposes it, so two fetches
    // never run at once.
    setSubscription(null);
    // Only the first page replaces the screen with the progress indicator. Later pages load behind
    // the rows already shown.
    if (pageNo == 1) {
      ProgressController.Defaults.setProgressMode$default(((ProgressView)findViewCached(ViewIds.progressView)), false, 1, null);
    }
    // doOnEvent runs on both success and error and clears the tracked subscription, so isLoading
    // turns false and a later loadMore can go ahead. The captured pageNo tells applyPage and
    // handleFetchError whether the result belongs to the first page.
    setSubscription(getViewModel().fetchHonorableUsers().observeOn(AndroidSchedulers.mainThread()).doOnEvent((listresult, throwable) -> setSubscription(null)).subscribe(listresult -> applyPage(listresult, pageNo), throwable -> handleFetchError(throwable, pageNo)));
  }

  /**
   * Returns the adapter position of the row the snap helper has settled on. Returns null when
   * there is no layout manager or no snapped view, for example while the list is empty.
   */
  private final Integer findCurrentPosition(PagerSnapHelper PagerSnapHelper) {
    View view;
    RecyclerView recyclerview = (RecyclerView)findViewCached(ViewIds.honorUserRecyclerView);
    RecyclerView.LayoutManager recyclerview$layoutmanager = recyclerview.getLayoutManager();
    if (recyclerview$layoutmanager != null && (view = PagerSnapHelper.findSnapView(recyclerview$layoutmanager)) != null) {
      return Integer.valueOf(recyclerview$layoutmanager.getPosition(view));
    }
    return null;
  }

  private final boolean isLoading() {
    return (fetchDisposable != null);
  }

  private final RankingHonorUserAdapter getAdapter() {
    return adapterLazy.getValue();
  }

  private final RankingViewModel getViewModel() {
    return viewModelLazy.getValue();
  }

  private final void handleFetchError(Throwable throwable, int pageNo) {
    DebugLog.instance.errorWithThrowable("RankingHonorUserDialogFragment", "Failed fetch honor user monthly list.", throwable);
    // A failed later page keeps the rows already shown and only shows a toast. A failed first page
    // turns the screen into an error view whose action retries that same page.
    if (pageNo != 1) {
      FragmentUtilsKt.showToast(this, ErrorMapperKt.toErrorMsgId(throwable));
      return ;
    }
    ProgressController.Defaults.setErrorMode$default(((ProgressView)findViewCached(ViewIds.progressView)), ErrorMapperKt.toErrorMsgId(throwable), false, 2, null).setActionBlock((Function0<Unit>) () -> {
      fetchPage(pageNo);
      return Unit.INSTANCE;
    });
  }

  private final void showConfetti() {
    ((KonfettiView)findViewCached(ViewIds.confettiView)).reset();
    nl.dionsegijn.konfetti.ParticleSystem particleSystem = ((KonfettiView)findViewCached(ViewIds.confettiView)).build().addColors(new int[] { Color.parseColor("#ffffff"), Color.parseColor("#ff5de6"), Color.parseColor("#f48383"), Color.parseColor("#fdff2e") }).setDirection(0.0D, 359.0D).setSpeed(1.0F, 5.0F).setFadeOutEnabled(true).setTimeToLive(3500L).addShapes(new nl.dionsegijn.konfetti.models.Shape[] { nl.dionsegijn.konfetti.models.Shape.RECT, nl.dionsegijn.konfetti.models.Shape.CIRCLE }).addSizes(new nl.dionsegijn.konfetti.models.Size[] { new nl.dionsegijn.konfetti.models.Size(12, 5.0F), new nl.dionsegijn.konfetti.models.Size(8, 5.0F), new nl.dionsegijn.konfetti.models.Size(4, 5.0F) });
    View confettiView = findViewCached(ViewIds.confettiView);
    particleSystem.setPosition(-50.0F, confettiView.getWidth() + 50.0F, -50.0F, -50.0F).streamFor(50, 0L);
  }

  /**
   * Keeps fetchDisposable and the composite in step. The previous fetch leaves the composite, the
   * new one joins it, and passing null leaves nothing tracked.
   */
  private final void setSubscription(Disposable disposable) {
    Disposable disposable1 = fetchDisposable;
    if (disposable1 != null) {
      disposables.remove(disposable1);
    }
    if (disposable != null) {
      disposables.add(disposable);
    }
    fetchDisposable = disposable;
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Style 0 is the normal dialog style; only the theme changes.
    setStyle(0, R.style.RankingHonorUserDialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle args) {
    return inflater.inflate(R.layout.fragment_ranking_honor_user_dialog, group, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the composite disposes any fetch still running, so no result arrives after the
    // views are gone. The cache is cleared so a recreated view never gets stale references.
    disposables.clear();
    clearViewCache();
  }

  @Override
  public void onLoadMore(int pageNo) {
    // The adapter's load-more callback reaches loadMore through the listener's default.
    RankingHonorUserListener.ListenerDefaults.onLoadMore(this, pageNo);
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        // The dialog window fills the screen. This is done in onStart because the dialog's window
        // exists by then.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The title, list and navigation buttons are attached to the progress view as its content, and
    // the empty layout is added as its empty view. showContent, setEmptyMode and setErrorMode
    // switch between these.
    ProgressView progressview = (ProgressView)findViewCached(ViewIds.progressView);
    ImageView imageview = (ImageView)findViewCached(ViewIds.titleImageView);
    progressview.attachView(imageview);
    RecyclerView recyclerview = (RecyclerView)findViewCached(ViewIds.honorUserRecyclerView);
    progressview.attachView(recyclerview);
    ImageButton imagebutton = (ImageButton)findViewCached(ViewIds.previousButton);
    progressview.attachView(imagebutton);
    ImageButton imagebutton1 = (ImageButton)findViewCached(ViewIds.nextButton);
    progressview.attachView(imagebutton1);
    ConstraintLayout constraintlayout = (ConstraintLayout)findViewCached(ViewIds.emptyLayout);
    progressview.addEmptyView(constraintlayout);
    if (!adapterObserverRegistered) {
      RecyclerViewUtilsKt.onChanged(getAdapter(), new EmptyStateUpdater());
      adapterObserverRegistered = true;
    }
    // PagerSnapHelper with a horizontal LinearLayoutManager makes each row of three behave as
    // one page.
    PagerSnapHelper pagersnaphelper = new PagerSnapHelper();
    pagersnaphelper.attachToRecyclerView((RecyclerView)findViewCached(ViewIds.honorUserRecyclerView));
    recyclerview.setLayoutManager(new LinearLayoutManager(recyclerview.getContext(), LinearLayoutManager.HORIZONTAL, false));
    recyclerview.setAdapter(getAdapter());
    recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Integer integer = findCurrentPosition(pagersnaphelper);
        if (integer == null) {
          return;
        }
        int index = integer.intValue();
        RecyclerView.Adapter recyclerview$adapter = recyclerView.getAdapter();
        int i = 0;
        if (recyclerview$adapter != null) {
          i = recyclerview$adapter.getItemCount();
        }
        ImageButton imagebutton = (ImageButton)findViewCached(ViewIds.previousButton);
        imagebutton.setEnabled((index != 0));
        ImageButton imagebutton1 = (ImageButton)findViewCached(ViewIds.nextButton);
        imagebutton1.setEnabled((index < (i - 1)));
      }
    });
    // The buttons scroll one row back or forward from the row that is currently snapped.
    imagebutton.setOnClickListener(v -> {
      Integer integer = findCurrentPosition(pagersnaphelper);
      if (integer != null) {
        ((RecyclerView)findViewCached(ViewIds.honorUserRecyclerView)).scrollToPosition(integer.intValue() - 1);
      }
    });
    imagebutton1.setOnClickListener(v -> {
      Integer integer = findCurrentPosition(pagersnaphelper);
      if (integer != null) {
        ((RecyclerView)findViewCached(ViewIds.honorUserRecyclerView)).scrollToPosition(integer.intValue() + 1);
      }
    });
    ((ImageButton)findViewCached(ViewIds.closeButton)).setOnClickListener(v -> dismiss());
    // Loading starts from page 1 each time the view is created.
    fetchPage(1);
  }

  @Override
  public void showUserProfile(Ranking.User user) {
    // The profile opens through the child fragment manager, which ties it to this dialog's
    // lifecycle.
    MyPageNavigator.Companion MemberPageNavigator$Companion = MyPageNavigator.FACTORY;
    FragmentManager fragmentmanager = getChildFragmentManager();
    MemberPageNavigator$Companion.show(fragmentmanager, user.getDisplay());
  }

  @Override
  public void loadMore(int pageNo) {
    DebugLog.instance.debug("RankingHonorUserDialogFragment", (new StringBuilder("onHonorUserMoreFetch ")).append(pageNo).toString());
    // A request that arrives while any fetch is running is dropped, not queued.
    if (isLoading()) {
      DebugLog.instance.debug("RankingHonorUserDialogFragment", (new StringBuilder("Prevent fetch more honor user monthly. pageNo=")).append(pageNo).append('.').toString());
      return ;
    }
    fetchPage(pageNo);
  }

  /**
   * Seven users become rows (1,2,3), (4,5,6), (7,null,null). Afterwards the first page jumps to
   * the current user's row, and confetti plays only when this page has rows, so every non-empty
   * page starts a new burst.
   */
  private final void applyPage(ListResult<Ranking.User> listresult, int page) {
    DebugLog.instance.debug("RankingHonorUserDialogFragment", (new StringBuilder("Apply honor user monthly list size=")).append(listresult.getItems().size()).append(", pageNo=").append(page).append('.').toString());
    // Group the users into rows of three; the last row may be partly empty.
    Iterator<Ranking.User> iterator = listresult.getItems().iterator();
    List<Triple<Ranking.User, Ranking.User, Ranking.User>> s;
    if (!iterator.hasNext()) {
      s = CollectionsKt.emptyList();
    } else {
      s = new ArrayList<>();
      while (iterator.hasNext()) {
        Ranking.User first = iterator.next();
        Ranking.User second = iterator.hasNext() ? iterator.next() : null;
        Ranking.User third = iterator.hasNext() ? iterator.next() : null;
        s.add(new Triple<Ranking.User, Ranking.User, Ranking.User>(first, second, third));
      }
    }
    RankingHonorUserAdapter adapter = getAdapter();
    // The first page replaces any rows from an earlier load, for example after a retry. Later
    // pages are appended.
    if (page == 1) {
      adapter.replaceItems(s);
    } else {
      adapter.addItems(s);
    }
    if (page == 1) {
      // findSelfIndex returns -1 when no row holds the current user, and that case falls back to
      // row 0.
      int i = getAdapter().findSelfIndex();
      if (i == -1) {
        i = 0;
      }
      ((RecyclerView)findViewCached(ViewIds.honorUserRecyclerView)).scrollToPosition(i);
    }
    if (!s.isEmpty()) {
      showConfetti();
    }
  }
}
