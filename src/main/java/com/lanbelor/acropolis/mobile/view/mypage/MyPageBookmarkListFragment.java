/*
 * Lists a user's content in one of two modes, chosen by the boolean argument "extra.TALK_LIST".
 * FACTORY creates the fragment without the flag, and TALK_FACTORY creates it with the flag set to
 * true. fetchContentList and emptyMessage read the flag through requireArguments on every call, so
 * arguments must be set before either runs. The flag picks which view model fetch runs and which
 * empty message appears. The view cache is emptied whenever the view is destroyed.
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
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

/**
 * Bookmarked-content list. It shares the activity's view model like the authoring list, but holds
 * no subscriptions of its own.
 * 마이페이지 - 회원의 콘텐츠 목록 탭: made by TALK_FACTORY, the same class lists the member's talks
 * (argument "extra.TALK_LIST").
 */
public final class MyPageBookmarkListFragment extends MyPageContentListFragment {
   public static final MyPageBookmarkListFragment.Factory FACTORY =
      new MyPageBookmarkListFragment.Factory((DefaultConstructorMarker)null);
  /**
   * TALK_FACTORY.newInstance sets "extra.TALK_LIST" to true next to the user id.
   */
  public static final Companion TALK_FACTORY = new Companion(null);
   private HashMap viewCache;
  /**
   * Used only by the log line of the talk-list branch. The other branch logs with a literal class
   * name.
   */
  private static final String TAG = MyPageBookmarkListFragment.class.getSimpleName();
  /**
   * Built through ViewModelInitializer on the first getViewModel call. That call needs an attached
   * fragment.
   */
  private final Lazy viewModel$delegate = LazyKt.lazy(new ViewModelInitializer());

  private MyPageViewModel getViewModel() {
    Lazy delegate = viewModel$delegate;
    return (MyPageViewModel) delegate.getValue();
  }

  /**
   * An inner, non-static class, so invoke can reach this fragment's requireActivity.
   */
  final class ViewModelInitializer extends Lambda<MyPageViewModel> implements Function0<MyPageViewModel> {

    ViewModelInitializer() {
      super(0);
    }

    @Override
    public final MyPageViewModel invoke() {
      // The view model is shared with the hosting activity.
      return ViewModelProviders.of(MyPageBookmarkListFragment.this.requireActivity()).get(MyPageViewModel.class);
    }
  }

  private boolean isTalkList() {
    // requireArguments throws when no bundle was set. A missing key reads as false, which is what
    // FACTORY produces.
    return requireArguments().getBoolean("extra.TALK_LIST", false);
  }

   @Override
   public void clearViewCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }
   }

   /**
    * Same lookup as the authoring list: null while there is no view, and a miss is retried rather
    * than remembered.
    */
  // id로 찾은 뷰를 캐시해 두고 재사용한다.
  @Override
  public View findCachedView(int viewId) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }

    View view = (View) viewCache.get(viewId);
    // On the first call for an id, nothing is found, so the root is searched and the result is
    // stored. A second call returns the stored view without searching again.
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
    // With the flag set, this calls fetchBookmarks; without it, it calls fetchWatchings. userId
    // and pageNo are passed unchanged in both cases.
    if (isTalkList()) {
    DebugLog.instance.debug(TAG, "Observable watching content list. userId=" + userId + ", pageNo=" + pageNo);
    return this.getViewModel().fetchBookmarks(userId, pageNo);
    }
      DebugLog.instance.debug("MyPageBookmarkListFragment",
         "Observable bookmark content list. userId=" + userId + ", pageNo=" + pageNo);
      return this.getViewModel().fetchWatchings(userId, pageNo);
   }

   @Override
   protected String emptyMessage() {
    // The empty text follows the same flag: no_talk_content when it is set, no_bookmark_content
    // otherwise.
    if (isTalkList()) {
    return getString(R.string.no_talk_content);
    }
      return this.getString(R.string.no_bookmark_content);
   }

   @Override
   protected SplunkParams getSplunkPage() {
      // Signed-in users are logged with page "14" and anonymous users with "11".
      return !this.isAnonymousUser() ? new SplunkParams("14") : new SplunkParams("11");
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Cached entries belong to the destroyed hierarchy, so they are cleared before a new view is
      // inflated.
      this.clearViewCache();
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Sets only the user id, so isTalkList reads false for this instance.
       */
      public final MyPageBookmarkListFragment newInstance(String userId) {
         MyPageBookmarkListFragment fragment = new MyPageBookmarkListFragment();
         Bundle arguments = new Bundle();
         arguments.putString("extra.USER_ID", userId);
         Unit unit = Unit.INSTANCE;
         fragment.setArguments(arguments);
         return fragment;
      }
   }

  public static final class Companion {
    public final MyPageBookmarkListFragment newInstance(String userId) {
      MyPageBookmarkListFragment fragment = new MyPageBookmarkListFragment();
      Bundle args = new Bundle();
      args.putString("extra.USER_ID", userId);
      // This flag switches fetchContentList and emptyMessage to the talk branch.
      args.putBoolean("extra.TALK_LIST", true);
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
