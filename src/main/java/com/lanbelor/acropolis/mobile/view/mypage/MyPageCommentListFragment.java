/*
 * Shows a user's comments as a paged RecyclerView inside a ProgressView, which switches between
 * empty, progress, content and error states. onViewCreated wires up the adapter and requests page
 * 1; later pages are requested through onItemClick with a page number. At most one fetch is
 * tracked, in commentDisposable. Starting a new fetch disposes the old one, and each result or
 * error clears the field, which is what isFetching checks. Page 1 replaces the adapter's data and
 * later pages append to it. A tapped comment opens ReplyListActivity. All subscriptions live in
 * disposables, which onDestroyView clears.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.MyPage;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;
import com.lanbelor.acropolis.mobile.view.common.comment.ReplyListActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MyPageCommentListFragment extends Fragment implements CommentActionListener {
   public static final MyPageCommentListFragment.Factory FACTORY =
      new MyPageCommentListFragment.Factory((DefaultConstructorMarker)null);
   /**
    * Built once per fragment instance, so the adapter and its items outlive view recreation. This
    * fragment is passed as the adapter's CommentActionListener.
    */
   private final Lazy adapter$delegate;
   // The subscription of the page fetch in progress, or null when idle.
   private Disposable commentDisposable;
   /**
    * Prevents a second change observer from being added to the long-lived adapter when the view is
    * created again.
    */
   private boolean adapterObserverRegistered;
   /**
    * Contains the in-flight fetch subscription. clear() in onDestroyView disposes it, so no result
    * reaches a destroyed view.
    */
   private final CompositeDisposable disposables;
   /**
    * The fixed page id "11" sent with every reply-list launch.
    */
   private final SplunkParams splunkParams;
   /**
    * Read once from "extra.USER_ID". A missing key gives null, which is then passed to
    * fetchComments.
    */
   private final Lazy userId$delegate;
   /**
    * Scoped to this fragment rather than the activity, unlike the content list fragments.
    */
   private final Lazy viewModel$delegate;
   private HashMap viewCache;

   public MyPageCommentListFragment() {
      this.userId$delegate = LazyKt.lazy(new Function0<String>() {
         @Override
         public final String invoke() {
            return MyPageCommentListFragment.this.requireArguments().getString("extra.USER_ID");
         }
      });
      this.viewModel$delegate = LazyKt.lazy(new Function0<MyPageViewModel>() {
         @Override
         public final MyPageViewModel invoke() {
            return ViewModelProviders.of(MyPageCommentListFragment.this).get(MyPageViewModel.class);
         }
      });
      this.adapter$delegate = LazyKt.lazy(new Function0<MyPageCommentAdapter>() {
         @Override
         public final MyPageCommentAdapter invoke() {
            return new MyPageCommentAdapter(MyPageCommentListFragment.this);
         }
      });
      this.disposables = new CompositeDisposable();
      this.splunkParams = new SplunkParams("11");
   }

   private final void fetchCommentPage(final int pageNo) {
      DebugLog.instance.debug("MyPageCommentListFragment", "Fetch comment pageNo=" + pageNo);
      // CompositeDisposable.remove also disposes what it removes, so any fetch still running is
      // cancelled and the newest request wins.
      this.replaceCommentDisposable(null);
      // Only the first page switches to progress mode; later pages keep the list on screen while
      // loading.
      if (pageNo == 1) {
         ProgressController.Defaults.setProgressMode$default((ProgressView)this.findCachedView(ViewIds.progressView), false, 1, null);
      }

      // When this runs on the main thread, observeOn posts the callbacks for later, so the
      // disposable is stored before either callback clears it.
      this.replaceCommentDisposable(this.getViewModel().fetchComments(this.getUserId(), pageNo)
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new Consumer<ListResult<MyPage.Comment>>() {
            @Override
            public final void accept(ListResult<MyPage.Comment> result) {
               MyPageCommentListFragment.this.handleCommentPage(result, pageNo);
               // Clearing the field marks the fragment idle, so onItemClick may start the next
               // page.
               MyPageCommentListFragment.this.replaceCommentDisposable(null);
            }
         }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
               MyPageCommentListFragment.this.showFetchError(throwable, pageNo);
               MyPageCommentListFragment.this.replaceCommentDisposable(null);
            }
         }));
   }

   private final MyPageCommentAdapter getAdapter() {
      return (MyPageCommentAdapter)this.adapter$delegate.getValue();
   }

   private final String getUserId() {
      return (String)this.userId$delegate.getValue();
   }

   private final MyPageViewModel getViewModel() {
      return (MyPageViewModel)this.viewModel$delegate.getValue();
   }

   private final void handleCommentPage(ListResult<MyPage.Comment> items, int pageNo) {
      DebugLog.instance.debug("MyPageCommentListFragment", "Fetched comment list pageNo=" + pageNo + ", items=" + items);
      LoadMoreAdapter<MyPage.Comment> adapter = this.getAdapter();
      // For example, page 1 calls setResult and replaces any existing rows, while page 3 calls
      // appendResult and adds after them.
      if (pageNo == 1) {
         adapter.setResult(items);
      } else {
         adapter.appendResult(items);
      }
   }

   private final boolean isFetching() {
      // True from the moment a fetch is stored until one of its callbacks clears the field.
      return this.commentDisposable != null;
   }

   /**
    * Passing null cancels the tracked subscription and leaves the fragment idle.
    */
   private final void replaceCommentDisposable(Disposable disposable) {
      Disposable previous = this.commentDisposable;
      if (previous != null) {
         this.disposables.remove(previous);
      }

      if (disposable != null) {
         this.disposables.add(disposable);
      }

      this.commentDisposable = disposable;
   }

   /**
    * A page 1 failure shows the error view, whose retry restarts from page 1. A later failure
    * keeps the list visible and notifies the adapter through loadMoreWithDelay.
    */
   private final void showFetchError(Throwable throwable, int pageNo) {
      DebugLog.instance.errorWithThrowable("MyPageCommentListFragment", "Failed fetch comment pageNo=" + pageNo,
         throwable);
      if (pageNo == 1) {
         ProgressController.Defaults.setErrorMode$default((ProgressView)this.findCachedView(ViewIds.progressView),
               ErrorMapperKt.toErrorMsgId(throwable), false, 2, null).setActionBlock(
            new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  // The retry goes through fetchCommentPage, so it shows progress again and
                  // cancels anything still running.
                  MyPageCommentListFragment.this.fetchCommentPage(1);
                  return Unit.INSTANCE;
               }
            });
      } else {
         // Both branches turn the throwable into a message id with toErrorMsgId.
         FragmentUtilsKt.showToast(this, ErrorMapperKt.toErrorMsgId(throwable));
         this.getAdapter().loadMoreWithDelay();
      }
   }

   public void clearViewCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ProgressView progressView = (ProgressView)this.findCachedView(ViewIds.progressView);
      RecyclerView commentRecyclerView = (RecyclerView)this.findCachedView(ViewIds.commentRecyclerView);
      progressView.attachView(commentRecyclerView);
      // Empty mode is the starting state; fetchCommentPage(1) below switches to progress right
      // away.
      ProgressController.Defaults.setEmptyMode$default(progressView, false, 1, null);
      // Toggle between the empty state and the list whenever the adapter data changes.
      if (!this.adapterObserverRegistered) {
         // The observer runs on every adapter data change: zero items selects empty mode, and
         // anything else shows the content. It looks up the ProgressView on each call, so it
         // follows the current view.
         RecyclerViewUtilsKt.onChanged(this.getAdapter(), new Function1<RecyclerView.Adapter<?>, Unit>() {
            @Override
            public Unit invoke(RecyclerView.Adapter<?> adapter) {
               if (adapter.getItemCount() == 0) {
                  ProgressController.Defaults.setEmptyMode$default(
                     (ProgressView)MyPageCommentListFragment.this.findCachedView(ViewIds.progressView), false, 1, null);
               } else {
                  ((ProgressView)MyPageCommentListFragment.this.findCachedView(ViewIds.progressView)).showContent();
               }
               return Unit.INSTANCE;
            }
         });
         this.adapterObserverRegistered = true;
      }
      RecyclerView recyclerView = (RecyclerView)this.findCachedView(ViewIds.commentRecyclerView);
      // The RecyclerView is new for each view, so it needs a fresh layout manager and the retained
      // adapter attached again.
      recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
      recyclerView.setAdapter(this.getAdapter());
      // Every new view reloads from page 1, which replaces the retained adapter's items.
      this.fetchCommentPage(1);
   }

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
   public void onItemClick(int begin) {
      // For example, while page 2 is loading, a request for page 3 is only logged and then
      // dropped, so it must be asked for again after the fetch ends.
      if (this.isFetching()) {
         DebugLog.instance.debug("MyPageCommentListFragment", "Prevent fetch more comment. begin=" + begin + ".");
      } else {
         this.fetchCommentPage(begin);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      return inflater.inflate(R.layout.fragment_my_page_comment, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.disposables.clear();
      this.clearViewCache();
   }

   @Override
   public void onLoadMore(int position) {
      CommentActionListener.CommentActionDefaults.dispatchClick(this, position);
   }

   @Override
   public void onCommentSelected(MyPage.Comment item) {
      // Each launch carries the comment's class type and content id, the target comment id,
      // standalone = true and this fragment's Splunk params.
      Intent intent = new Intent(this.requireContext(), ReplyListActivity.class);
      intent.putExtra("class_type", item.getClassType());
      intent.putExtra("content_id", item.getContentId());
      // Replies open on the referenced comment when there is one.
      String refId = item.getRefId();
      // For example, refId "r1" with commentId "c9" sends "r1", and a null refId sends "c9".
      intent.putExtra("comment_id", refId == null ? item.getCommentId() : refId);
      intent.putExtra("standalone", true);
      intent.putExtra("splunk", this.splunkParams);
      this.startActivity(intent);
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Stores the user id under "extra.USER_ID", where userId$delegate reads it back.
       */
      public final MyPageCommentListFragment newInstance(String userId) {
         MyPageCommentListFragment fragment = new MyPageCommentListFragment();
         Bundle arguments = new Bundle();
         arguments.putString("extra.USER_ID", userId);
         Unit unit = Unit.INSTANCE;
         fragment.setArguments(arguments);
         return fragment;
      }
   }
}
