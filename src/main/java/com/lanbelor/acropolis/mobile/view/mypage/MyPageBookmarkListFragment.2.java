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
public final class MyPageBookmarkListFragment extends MyPageContentListFragment {
  /**
   * Created on first lookup and keyed by view id; emptied in onDestroyView so a recreated view
   * never returns views from the old hierarchy.
   */
  private HashMap viewCache;

  @Override
  protected String emptyMessage() {
    return getString(R.string.no_talk_content);
  }

  private static final String TAG = MyPageBookmarkListFragment.class.getSimpleName();

  public static final Companion FACTORY = new Companion(null);
  /**
   * Resolved on first use against the host activity, so every tab in that activity shares one
   * MyPageViewModel; the first call must come while attached, since requireActivity throws
   * otherwise.
   */
  private final Lazy viewModel$delegate = LazyKt.lazy(new ViewModelInitializer());

  private MyPageViewModel getViewModel() {
    Lazy delegate = viewModel$delegate;
    return (MyPageViewModel) delegate.getValue();
  }


  final class ViewModelInitializer extends Lambda implements Function0<MyPageViewModel> {

    ViewModelInitializer() {
      super(0);
    }

    @Override
    public final MyPageViewModel invoke() {
      return ViewModelProviders.of(MyPageBookmarkListFragment.this.requireActivity()).get(MyPageViewModel.class);
    }
  }

  @Override
  protected SplunkParams getSplunkPage() {
    // Anonymous viewers are reported under a different page parameter than signed-in ones.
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

  // id로 찾은 뷰를 캐시해 두고 재사용한다.
  @Override
  public View findCachedView(int viewId) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }

    // A miss is stored as null, so an id not found is looked up again on the next call.
    View view = (View) viewCache.get(viewId);
    if (view == null) {
      View root = getView();
      if (root == null) {
        // With no root view yet or any more, the miss is not cached.
        return (View) null;
      }

      view = root.findViewById(viewId);
      viewCache.put(viewId, view);
    }

    return view;
  }

  @Override
  public io.reactivex.Observable<ListResult<AcroContent>> fetchContentList(String userId, int pageNo) {
    DebugLog.instance.debug(TAG, "Observable watching content list. userId=" + userId + ", pageNo=" + pageNo);
    // Only builds the bookmark page request for userId and pageNo; nothing here subscribes to it.
    return this.getViewModel().fetchBookmarks(userId, pageNo);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearViewCache();
  }

  public static final class Companion {
    public final MyPageBookmarkListFragment newInstance(String userId) {
      MyPageBookmarkListFragment fragment = new MyPageBookmarkListFragment();
      Bundle args = new Bundle();
      // The user id is passed under extra.USER_ID, and the reader of the argument must use the
      // same key.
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
