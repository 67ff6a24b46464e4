/*
 * Lists the content a user has authored by filling in the hooks of MyPageContentListFragment.
 * Pages come from the activity-scoped MyPageViewModel through ContentAuthoringSource, and the
 * empty text and Splunk page id are fixed per fragment. While a view exists, the fragment also
 * listens to the view model's logout() stream and calls refresh() on each emission. That
 * subscription is dropped again in onDestroyView. Instances are built with FACTORY.newInstance,
 * which stores the user id under "extra.USER_ID".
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MyPageAuthoringListFragment extends MyPageContentListFragment {
   /**
    * Build fragments with FACTORY.newInstance so each one carries its user id argument.
    */
   public static final MyPageAuthoringListFragment.Factory FACTORY =
      new MyPageAuthoringListFragment.Factory((DefaultConstructorMarker)null);
   /**
    * Maps view ids to views under the current root view. The map is created on the first lookup
    * and emptied when the view is destroyed.
    */
   private HashMap viewCache;
   /**
    * Holds the subscriptions made in onViewCreated. They are disposed in onDestroyView so that a
    * destroyed view never triggers refresh().
    */
   private final CompositeDisposable disposables = new CompositeDisposable();
   /**
    * Resolved on the first getViewModel call. That call must come after the fragment is attached,
    * because requireActivity throws otherwise.
    */
   private final Lazy viewModel$delegate;

   public MyPageAuthoringListFragment() {
      // The view model is shared with the hosting activity.
      this.viewModel$delegate = LazyKt.lazy(new Function0<MyPageViewModel>() {
         @Override
         public final MyPageViewModel invoke() {
            return ViewModelProviders.of(MyPageAuthoringListFragment.this.requireActivity()).get(MyPageViewModel.class);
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

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // observeOn(mainThread) makes the log line and refresh() run on the UI thread, whatever
      // thread the stream emits on.
      Disposable disposable = getViewModel().logout().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Unit>() {
         @Override
         public final void accept(Unit unit) {
            DebugLog.instance.debug("MyPageAuthoringListFragment", "Changed content authoring list.");
            MyPageAuthoringListFragment.this.refresh();
         }
      });
      // Adding the subscription to disposables lets onDestroyView dispose it. A view created later
      // subscribes again here.
      io.reactivex.rxkotlin.DisposableKt.addTo(disposable, this.disposables);
   }

   @Override
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(id);
      View result = cached;
      // A miss, including a cached null, falls through to findViewById on the current root. When
      // there is no root, the method returns null and stores nothing.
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
      DebugLog.instance.debug("MyPageAuthoringListFragment",
         "Observable authoring content list. userId=" + userId + ", pageNo=" + pageNo);
      // Paging is delegated to ContentAuthoringSource with the shared view model, and userId and
      // pageNo are passed through unchanged.
      return ContentAuthoringSource.ContentAuthoringSourceDefaults.fetchContentAuthoringListDefault(this.getViewModel(),
         userId, pageNo, null, 4, null);
   }

   @Override
   protected String emptyMessage() {
      return this.getString(R.string.no_create_content);
   }

   @Override
   protected SplunkParams getSplunkPage() {
      // Signed-in users are logged with page "14" and anonymous users with "11".
      return !this.isAnonymousUser() ? new SplunkParams("14") : new SplunkParams("11");
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.disposables.clear();
      // The next onCreateView inflates new views, so cached entries from the destroyed hierarchy
      // must not survive.
      this.clearViewCache();
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Sets only the user id argument, before the fragment is attached.
       */
      public final MyPageAuthoringListFragment newInstance(String userId) {
         MyPageAuthoringListFragment fragment = new MyPageAuthoringListFragment();
         Bundle arguments = new Bundle();
         arguments.putString("extra.USER_ID", userId);
         Unit unit = Unit.INSTANCE;
         fragment.setArguments(arguments);
         return fragment;
      }
   }
}
