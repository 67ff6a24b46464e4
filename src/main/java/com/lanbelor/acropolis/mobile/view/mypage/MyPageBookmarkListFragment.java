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

/**
 * Bookmarked-content list. It shares the activity's view model like the authoring list, but holds
 * no subscriptions of its own.
 */
public final class MyPageBookmarkListFragment extends MyPageContentListFragment {
   public static final MyPageBookmarkListFragment.Factory FACTORY =
      new MyPageBookmarkListFragment.Factory((DefaultConstructorMarker)null);
   private HashMap viewCache;
   private final Lazy viewModel$delegate;

   public MyPageBookmarkListFragment() {
      // The view model is shared with the hosting activity.
      this.viewModel$delegate = LazyKt.lazy(new Function0<MyPageViewModel>() {
         @Override
         public final MyPageViewModel invoke() {
            return ViewModelProviders.of(MyPageBookmarkListFragment.this.requireActivity()).get(MyPageViewModel.class);
         }
      });
   }

   private final MyPageViewModel getViewModel() {
      return (MyPageViewModel)this.viewModel$delegate.getValue();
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
   @Override
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(id);
      View result = cached;
      if (cached == null) {
         View root = this.getView();
         if (root != null) {
            result = root.findViewById(id);
            this.viewCache.put(id, result);
         } else {
            result = null;
         }
      }

      return result;
   }

   @Override
   public io.reactivex.Observable<ListResult<AcroContent>> fetchContentList(String userId, int pageNo) {
      DebugLog.instance.debug("MyPageBookmarkListFragment",
         "Observable bookmark content list. userId=" + userId + ", pageNo=" + pageNo);
      // Pages come from fetchWatchings for the given user.
      return this.getViewModel().fetchWatchings(userId, pageNo);
   }

   @Override
   protected String emptyMessage() {
      return this.getString(R.string.no_bookmark_content);
   }

   @Override
   protected SplunkParams getSplunkPage() {
      // The page code depends only on whether the user is anonymous.
      return !this.isAnonymousUser() ? new SplunkParams("14") : new SplunkParams("11");
   }

   @Override
   public void onDestroyView() {
      // The cache must be cleared so that a recreated view does not get views from the destroyed
      // hierarchy.
      super.onDestroyView();
      this.clearViewCache();
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * The user id is stored under "extra.USER_ID" as given, including null.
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
}
