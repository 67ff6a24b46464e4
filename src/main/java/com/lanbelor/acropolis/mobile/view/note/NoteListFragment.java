/*
 * Shows one page-by-page list of notes, filtered by the type argument given to newInstance, and
 * backs the rows' reply and delete actions. fetchNoteList loads pages through the activity-scoped
 * NoteViewModel: page 1 replaces the adapter content under a progress view, and later pages are
 * appended. At most one list request is tracked, in pendingRequest. It sits in compositeDisposable
 * alongside the delete and view-model subscriptions, and all of them are cleared in onDestroyView.
 * The first page is fetched from onViewCreated or setUserVisibleHint, once the fragment is
 * visible, added, empty and not already fetching.
 */
package com.lanbelor.acropolis.mobile.view.note;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Note;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;
import com.lanbelor.acropolis.mobile.view.inbox.InboxViewModel;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class NoteListFragment extends Fragment implements NoteListHandler {

  public static final Companion Companion = new Companion();

  public static final class Companion {
    private Companion() {
    }

    /**
     * typeArg 0, 1 and 2 become "ALL", "RECV" and "SEND" in NoteTypeInitializer; any other value
     * makes the first getNoteType call throw IllegalArgumentException.
     */
    public final NoteListFragment newInstance(int typeArg) {
      NoteListFragment fragment = new NoteListFragment();
      Bundle args = new Bundle();
      args.putInt("arg.TYPE", typeArg);
      fragment.setArguments(args);
      return fragment;
    }
  }

  private static final String TAG = "NoteListFragment";
  
  @NonNull
  private final io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
  @NonNull
  private final kotlin.Lazy mNoteViewModel$delegate = kotlin.LazyKt.lazy(new NoteViewModelInitializer());
  @NonNull
  private final kotlin.Lazy mInboxModel$delegate = kotlin.LazyKt.lazy(new InboxViewModelInitializer());
  @NonNull
  private final kotlin.Lazy noteType$delegate = kotlin.LazyKt.lazy(new NoteTypeInitializer());
  @NonNull
  private final kotlin.Lazy mAdapter$delegate = kotlin.LazyKt.lazy(new NoteListAdapterInitializer());
  /**
   * Becomes true the first time the fragment is shown, so hiding it only affects notifications
   * after it has actually been visible.
   */
  private boolean hasBecomeVisible;
  @Nullable
  private io.reactivex.disposables.Disposable pendingRequest;
  private HashMap<Integer, View> viewCache;

  private final String getNoteType() {
    return (String) this.noteType$delegate.getValue();
  }

  private final NoteListAdapter getNoteAdapter() {
    return (NoteListAdapter) this.mAdapter$delegate.getValue();
  }

  private final InboxViewModel getInboxModel() {
    return (InboxViewModel) this.mInboxModel$delegate.getValue();
  }

  private final NoteViewModel getNoteViewModel() {
    return (NoteViewModel) this.mNoteViewModel$delegate.getValue();
  }

  @Override
  public void onReply(@NonNull Note item) {
    Intrinsics.checkNotNullParameter(item, "item");
    DebugLog.INSTANCE.debug(TAG, "Reply note " + item);
    NoteSendActivity.Launcher launcher = NoteSendActivity.launcher;
    Context context = requireContext();
    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
    startActivity(launcher.createIntent(context, item.getTargetMember()));
  }

  @Override
  public void onDeleteRequested(@NonNull Note item) {
    Intrinsics.checkNotNullParameter(item, "item");
    (new AlertDialog.Builder(requireContext())
        .setMessage(R.string.note_alert_delete)
        .setNegativeButton(R.string.cancel, null)

        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          // On OK, shows a progress dialog, deletes the note by id and direction, and dismisses
          // the dialog through doFinally whether the delete completes or fails.
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            ProgressDialogHelper helper = ProgressDialogHelper.INSTANCE;
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            DismissFunction dismissFunction = new DismissFunction(
                helper.showDialogFromId(context, R.string.delete_in_progress));
            // observeOn comes before doFinally and subscribe, so the dismissal, toast and error
            // handling all run on the main thread.
            io.reactivex.disposables.Disposable disposable = NoteListFragment.this.getNoteViewModel()
                .deleteNote(item.getNoteId(), item.getDirection())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(new ActionRunnable(dismissFunction))
                .subscribe(new io.reactivex.functions.Action() {
                  @Override
                  public final void run() {
                    FragmentUtilsKt.showToast(NoteListFragment.this, R.string.delete_completed);
                    // After a successful delete, the shared inbox model's notification flag is
                    // turned off.
                    NoteListFragment.this.getInboxModel().setNotificationEnabled(false);
                  }
                }, new io.reactivex.functions.Consumer() {
                  @Override
                  public final void accept(Object value) {
                    Throwable it = (Throwable) value;
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    NoteListFragment.this.showDeleteError(it);
                  }
                });
            Intrinsics.checkNotNullExpressionValue(disposable, "mNoteViewModel.deleteNot\u2026                       })");
            // Because the delete sits in the composite, destroying the view disposes it, and
            // doFinally still dismisses the progress dialog on disposal.
            io.reactivex.rxkotlin.DisposableKt.addTo(disposable, NoteListFragment.this.compositeDisposable);
          }
        })
      ).show();
  }

  private final void confirmDeleteAll() {
    // Unlike a single delete, there is no progress dialog and no change to the notification flag;
    // success only shows a toast, and failure goes through showDeleteError.
    new AlertDialog.Builder(requireContext())
        .setMessage(R.string.note_alert_delete_all)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.ok, (dialog, which) -> io.reactivex.rxkotlin.DisposableKt.addTo(this.getNoteViewModel()
            .deleteAllNotes()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(() -> FragmentUtilsKt.showToast(this, R.string.delete_completed), this::showDeleteError), this.compositeDisposable))
        .show();
  }

  /**
   * pageNo 1 is the first page. replacePending(null) first removes the previous request from the
   * composite, which disposes it, so an older page can never land after a newer one. Only page 1
   * switches the progress view to loading.
   */
  private final void fetchNoteList(int pageNo) {
    DebugLog.INSTANCE.debug(TAG, "Fetch note list. pageNo=" + pageNo);
    this.replacePending(null);
    if (pageNo == 1) {
      ProgressController.Defaults.setProgressMode$default((ProgressView) this.findViewCached(ViewIds.progressView), false, 1, null);
    }
    NoteViewModel viewModel = this.getNoteViewModel();
    String noteType = this.getNoteType();
    // Results arrive through observeOn(mainThread), so the callbacks run after
    // replacePending(request) below has stored this request. Their replacePending(null) then
    // clears it and lets isFetching return false again.
    io.reactivex.disposables.Disposable request = viewModel.loadNotes(noteType, pageNo)
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.functions.Consumer() {
          @Override
          public final void accept(Object value) {
            ListResult it = (ListResult) value;
            Intrinsics.checkNotNullExpressionValue(it, "it");
            NoteListFragment.this.handleFetchResult(it, pageNo);
            NoteListFragment.this.replacePending(null);
          }
        }, new io.reactivex.functions.Consumer() {
          @Override
          public final void accept(Object value) {
            Throwable it = (Throwable) value;
            Intrinsics.checkNotNullExpressionValue(it, "it");
            NoteListFragment.this.handleFetchError(it, pageNo);
            NoteListFragment.this.replacePending(null);
          }
        });
    this.replacePending(request);
  }

  private final void fetchFirstPageIfEmpty() {
    // All four conditions must hold. For example, a call while a page-1 request is pending, or
    // after items have loaded, does nothing.
    if (this.getUserVisibleHint() && this.isAdded() && this.getNoteAdapter().getItemCount() == 0 && !this.isFetching()) {
      this.fetchNoteList(1);
    }
  }

  private final boolean isFetching() {
    return this.pendingRequest != null;
  }

  private final void showDeleteError(Throwable throwable) {
    DebugLog.INSTANCE.errorWithThrowable(TAG, "Failed note delete item.", throwable);
    FragmentUtilsKt.showToast(this, R.string.delete_failed);
  }

  /**
   * A failed first page puts the progress view into error mode with the mapped message. A failed
   * later page keeps the loaded rows, shows a toast, and asks the adapter to retry loading more
   * after a delay.
   */
  private final void handleFetchError(Throwable throwable, int pageNo) {
    DebugLog.INSTANCE.errorWithThrowable(TAG, "Failed fetch note list pageNo=" + pageNo + '.', throwable);
    if (pageNo != 1) {
      FragmentUtilsKt.showToast(this, ErrorMapperKt.toErrorMsgId(throwable), 0);
      this.getNoteAdapter().loadMoreWithDelay();
    } else {
      ProgressController.Defaults.setErrorMode$default((ProgressView) this.findViewCached(ViewIds.progressView),
          ErrorMapperKt.toErrorMsgId(throwable), false, 2, null);
    }

  }

  /**
   * Page 1 replaces the adapter's items, while other pages append. The progress view is left alone
   * here, so the adapter-change callback set up in onViewCreated is what switches it.
   */
  private final void handleFetchResult(ListResult<Note> list, int pageNo) {
    DebugLog.INSTANCE.debug(TAG, "Fetched note list. size=" + list.getItems().size() + ", pageNo=" + pageNo);
    LoadMoreAdapter<Note> adapter = this.getNoteAdapter();
    if (pageNo == 1) {
      adapter.setResult(list);
    } else {
      adapter.appendResult(list);
    }

  }

  // Swaps the tracked in-flight list request inside the composite disposable.
  private final void replacePending(io.reactivex.disposables.Disposable pending) {
    // CompositeDisposable.remove disposes the entry it removes, so swapping cancels the old
    // request; passing null only cancels.
    if (this.pendingRequest != null) {
      this.compositeDisposable.remove(this.pendingRequest);
    }

    if (pending != null) {
      this.compositeDisposable.add(pending);
    }

    this.pendingRequest = pending;
  }

  /**
   * Three streams drive the list. A note-count emission clears the adapter, whatever its value.
   * Note ids emitted for this fragment's type are removed one by one. Any update refetches page 1,
   * which cancels an in-flight page through replacePending. Runs on every onViewCreated;
   * onDestroyView clears the earlier subscriptions, so they don't pile up.
   */
  private final void observeViewModel() {
    io.reactivex.disposables.Disposable disposable = this.getNoteViewModel()
        .observeNoteCount()
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.functions.Consumer() {
          @Override
          public final void accept(Object value) {
            NoteListFragment.this.getNoteAdapter().clear();
          }
        });
    Intrinsics.checkNotNullExpressionValue(disposable, "mNoteViewModel.getNoteAl\u2026Items()\n                }");
    io.reactivex.rxkotlin.DisposableKt.addTo(disposable, this.compositeDisposable);
    disposable = this.getNoteViewModel()
        .observeNotesByDirection(this.getNoteType())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.functions.Consumer() {
          @Override
          public final void accept(Object value) {
            String it = (String) value;
            NoteListAdapter adapter = NoteListFragment.this.getNoteAdapter();
            Intrinsics.checkNotNullExpressionValue(it, "it");
            adapter.removeNotesById(it);
          }
        });
    Intrinsics.checkNotNullExpressionValue(disposable, "mNoteViewModel.getNoteIt\u2026eId(it)\n                }");
    io.reactivex.rxkotlin.DisposableKt.addTo(disposable, this.compositeDisposable);
    disposable = this.getNoteViewModel()
        .observeNoteUpdates()
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.functions.Consumer() {
          @Override
          public final void accept(Object value) {
            NoteListFragment.this.fetchNoteList(1);
          }
        });
    Intrinsics.checkNotNullExpressionValue(disposable, "mNoteViewModel.getNoteSe\u2026_FIRST)\n                }");
    io.reactivex.rxkotlin.DisposableKt.addTo(disposable, this.compositeDisposable);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    // attachToRoot is false because the fragment manager adds the returned view itself.
    return inflater.inflate(R.layout.fragment_note_list, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    ProgressView progressView = (ProgressView) this.findViewCached(ViewIds.progressView);
    RecyclerView recyclerView = (RecyclerView) this.findViewCached(ViewIds.noteRecyclerView);
    Intrinsics.checkNotNullExpressionValue(recyclerView, "noteRecyclerView");
    progressView.attachView(recyclerView);
    // Starts in empty mode until a fetch or an adapter change sets another state.
    ProgressController.Defaults.setEmptyMode$default((ProgressView) this.findViewCached(ViewIds.progressView), false, 1, null);

    // Shows the empty state while the adapter has no items, the content otherwise.
    final class AdapterChangedCallback extends Lambda implements kotlin.jvm.functions.Function1 {
      AdapterChangedCallback() {
        super(1);
      }

      @Override
      public Object invoke(Object value) {
        this.onChanged((RecyclerView.Adapter) value);
        return Unit.INSTANCE;
      }

      /**
       * Zero items puts the progress view into empty mode, and any item shows the content.
       */
      public final void onChanged(@NonNull RecyclerView.Adapter<?> adapter) {
        Intrinsics.checkNotNullParameter(adapter, "$receiver");
        if (adapter.getItemCount() == 0) {
          ProgressController.Defaults.setEmptyMode$default((ProgressView) NoteListFragment.this.findViewCached(ViewIds.progressView),
              false, 1, null);
        } else {
          ((ProgressView) NoteListFragment.this.findViewCached(ViewIds.progressView)).showContent();
        }

      }
    }
    RecyclerViewUtilsKt.onChanged(this.getNoteAdapter(), new AdapterChangedCallback());
    RecyclerView noteRecyclerView = (RecyclerView) this.findViewCached(ViewIds.noteRecyclerView);
    // LinearLayoutManager defaults to a vertical list.
    LinearLayoutManager layoutManager = new LinearLayoutManager(noteRecyclerView.getContext());
    noteRecyclerView.setLayoutManager(layoutManager);
    noteRecyclerView.setAdapter(this.getNoteAdapter());
    RecyclerViewUtilsKt.addVerticalDivider(noteRecyclerView, R.drawable.divider_list_default);
    view.findViewById(R.id.deleteAllButton).setOnClickListener(v -> this.confirmDeleteAll());
    // Observers are subscribed before the first fetch is attempted.
    this.observeViewModel();
    this.fetchFirstPageIfEmpty();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing disposes the in-flight list request too, so pendingRequest is reset by hand;
    // otherwise isFetching would block every later fetch.
    this.compositeDisposable.clear();
    this.pendingRequest = null;
    // The cached views belong to the destroyed hierarchy and must not be reused by the next view.
    this.clearViewCache();
  }

  public void clearViewCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }
  }

  // Looks up a view in the fragment's root view and caches it by id.
  public View findViewCached(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap<>();
    }
    View view = this.viewCache.get(id);
    // A missing root returns null without caching. An id the root lacks is cached as null, which
    // still counts as a miss, so it is looked up again on the next call.
    if (view == null) {
      View root = getView();
      if (root == null) {
        return null;
      }
      view = root.findViewById(id);
      this.viewCache.put(id, view);
    }
    return view;
  }

  @Override
  public void setUserVisibleHint(boolean isVisible) {
    super.setUserVisibleHint(isVisible);
    // Runs on both show and hide; only the conditions inside fetchFirstPageIfEmpty decide whether
    // a fetch happens.
    this.fetchFirstPageIfEmpty();
    if (isVisible) {
      this.hasBecomeVisible = true;
    } else {
      if (this.hasBecomeVisible) {
        // Hiding turns notifications off only if the fragment has been visible before, not on an
        // initial false hint.
        this.getInboxModel().setNotificationEnabled(false);
      }

    }
  }

  @Override
  public void onLoadMore(int begin) {
    fetchMore(begin);
  }

  @Override
  public void fetchMore(int begin) {
    // While a list request is pending, further load-more calls are only logged and dropped, so
    // page requests never stack.
    if (this.isFetching()) {
      DebugLog.INSTANCE.debug(TAG, "Prevent fetch more note. begin=" + begin + '.');
    } else {
      this.fetchNoteList(begin);
    }
  }

  private class NoteViewModelInitializer extends Lambda<NoteViewModel> implements kotlin.jvm.functions.Function0<NoteViewModel> {
    @Override
    public final NoteViewModel invoke() {
      // Shared with the activity's other fragments; requireActivity throws if the fragment isn't
      // attached at first access.
      return ViewModelProviders.of(NoteListFragment.this.requireActivity()).get(NoteViewModel.class);
    }

    NoteViewModelInitializer() {
      super(0);
    }

  }

  private class NoteListAdapterInitializer extends Lambda<NoteListAdapter> implements kotlin.jvm.functions.Function0<NoteListAdapter> {
    @Override
    public final NoteListAdapter invoke() {
      return new NoteListAdapter(NoteListFragment.this);
    }

    NoteListAdapterInitializer() {
      super(0);
    }
  }

  private class NoteTypeInitializer extends Lambda<String> implements kotlin.jvm.functions.Function0<String> {
    @Override
    public final String invoke() {
      String type;
      // Reads the argument set by newInstance; requireArguments throws if none were set.
      switch(NoteListFragment.this.requireArguments().getInt("arg.TYPE")) {
        case 0:
          type = "ALL";
          break;
        case 1:
          type = "RECV";
          break;
        case 2:
          type = "SEND";
          break;
        default:
          throw new IllegalArgumentException("Must be set type argument in (all, in, out)");
      }

      return type;
    }

    NoteTypeInitializer() {
      super(0);
    }

  }

  private class InboxViewModelInitializer extends Lambda<InboxViewModel> implements kotlin.jvm.functions.Function0<InboxViewModel> {
    @Override
    public final InboxViewModel invoke() {
      return ViewModelProviders.of(NoteListFragment.this.requireActivity()).get(InboxViewModel.class);
    }

    InboxViewModelInitializer() {
      super(0);
    }

  }
}
