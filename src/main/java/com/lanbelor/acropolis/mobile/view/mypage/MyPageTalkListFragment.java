/*
 * Supplies the content-list tab of a member's my-page with its data source and labels. It fetches
 * pages of talks for a user through the activity-scoped MyPageViewModel, picks page logging params
 * by whether the user is anonymous, and gives the empty-list message. It keeps its own id-to-view
 * cache, emptied in onDestroyView after the superclass tears its view down. Instances come from
 * FACTORY.newInstance with the user id placed in the arguments.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.util.DebugLog;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

/**
 * 마이페이지 - 회원의 콘텐츠 목록 탭.
 */
public final class MyPageTalkListFragment extends MyPageContentListFragment {

  private HashMap viewCache;
  public static final Companion FACTORY = new Companion(null);
  /**
   * Scoped to the activity, so this is the same MyPageViewModel the activity's other fragments and
   * sheets use.
   */
  private final Lazy viewModel$delegate = LazyKt.lazy(new ViewModelInitializer());

  private MyPageViewModel getViewModel() {
    Lazy delegate = viewModel$delegate;
    return (MyPageViewModel) delegate.getValue();
  }

  final class ViewModelInitializer extends Lambda<MyPageViewModel> implements Function0<MyPageViewModel> {

    ViewModelInitializer() {
      super(0);
    }

    @Override
    public final MyPageViewModel invoke() {
      return ViewModelProviders.of(MyPageTalkListFragment.this.requireActivity()).get(MyPageViewModel.class);
    }
  }

  @Override
  protected SplunkParams getSplunkPage() {
    // One of two page codes is chosen by isAnonymousUser(); the values are passed to SplunkParams
    // as given.
    return isAnonymousUser() ? new SplunkParams("11")
        : new SplunkParams("14");
  }

  @Override
  public void clearViewCache() {
    HashMap cache;
    if (viewCache != null) {
      cache = viewCache;
      cache.clear();
    }

  }

  @Override
  protected String emptyMessage() {
    return getString(R.string.no_watching_content);
  }

  // id로 찾은 뷰를 캐시해 두고 재사용한다.
  @Override
  public View findCachedView(int viewId) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }

    // Returns null without caching while there is no view; otherwise each id is found once and
    // reused until clearViewCache.
    View view = (View) viewCache.get(viewId);
    if (view == null) {
      View root = getView();
      if (root == null) {
        return (View) null;
      }

      view = root.findViewById(viewId);
      viewCache.put(viewId, view);
    }

    return view;
  }

  @Override
  public io.reactivex.Observable<ListResult<AcroContent>> fetchContentList(String userId, int pageNo) {
    DebugLog.instance.debug("MyPageWatchingListFragment", "Observable watching content list. userId=" + userId + ", pageNo=" + pageNo);
    return this.getViewModel().fetchTalks(userId, pageNo);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Runs after super, so the cache is emptied once the view is gone and later lookups cannot
    // return views of the old hierarchy.
    this.clearViewCache();
  }

  public static final class Companion {
    /**
     * Stores the user id under "extra.USER_ID" in the new fragment's arguments.
     */
    public final MyPageTalkListFragment newInstance(String userId) {
      MyPageTalkListFragment fragment = new MyPageTalkListFragment();
      Bundle args = new Bundle();
      args.putString("extra.USER_ID", userId);
      fragment.setArguments(args);
      return fragment;
    }

    private Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
