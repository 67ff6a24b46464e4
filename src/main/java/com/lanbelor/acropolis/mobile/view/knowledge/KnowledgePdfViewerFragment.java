/*
 * Shows the PDF of the Knowledge held by the activity-scoped KnowledgeViewModel. onCreate takes
 * that item, which must already be set. onViewCreated wires the back button and the page tap, then
 * starts loadPdf. loadPdf downloads the file and shows progress while subscribed. A body is
 * streamed into the PDF view. A missing body or an error shows a retry prompt that calls loadPdf
 * again. Each time a PDF is shown, study time is saved unless the view model already reports first
 * end, and a failed save shows a dialog whose OK closes the activity.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.github.barteksc.pdfviewer.PDFView;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.repository.FileRepository;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class KnowledgePdfViewerFragment extends Fragment {

  /**
   * Set in onCreate from the view model and non-null from then on; the loaders below dereference
   * it without checks.
   */
  private Knowledge knowledge;
  private KnowledgeViewModel viewModel;
  /**
   * Id-to-view map created lazily by findCachedView and emptied in onDestroyView.
   */
  private HashMap viewCache;
  /**
   * Holds the download subscriptions and is disposed in onDestroy.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  private final void loadPdf() {
    FileRepository fileRepository = FileRepository.instance;
    Knowledge knowledge = this.knowledge;
    // Each call starts a new download, and a retry adds another subscription to the same
    // composite.
    Disposable disposable = fileRepository.downloadFile(knowledge.getContentPath())
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override
          public final void accept(Disposable it) {
            // Puts the progress view into empty mode as soon as the download is subscribed, before
            // any result arrives.
            ProgressController.Defaults.setEmptyMode$default((ProgressView) findCachedView(ViewIds.progressView), false, 1, null);
          }
        }).subscribe(new Consumer<Response<ResponseBody>>() {
          @Override
          public final void accept(Response<ResponseBody> response) {
            ResponseBody body = response.body();
            // A response without a body is handled the same way as a network failure.
            if (body != null) {
              showPdf(body);
            } else {
              showRetryPrompt();
            }

          }
        }, new Consumer<Throwable>() {
          @Override
          public final void accept(Throwable error) {
            showRetryPrompt();
          }
        });
    this.disposables.add(disposable);
  }

  private final void showRetryPrompt() {
    // The action block reruns loadPdf, so a retry goes through the same progress, success and
    // failure handling.
    ProgressController.Defaults.setErrorMode$default((ProgressView) findCachedView(ViewIds.progressView),
        R.string.network_fail_try_again, false, 2, null).setActionBlock(new Function0<Unit>() {
      @Override
      public Unit invoke() {
        loadPdf();
        return Unit.INSTANCE;
      }
    });
  }

  private final void showPdf(ResponseBody body) {
    // Study time is saved before the content is shown, on every successful load, including loads
    // that follow a retry.
    updateEduTime();
    ((ProgressView) this.findCachedView(ViewIds.progressView)).showContent();
    ((PDFView) this.findCachedView(ViewIds.pdfView)).fromStream(body.byteStream()).load();
  }

  /**
   * OK finishes the host activity. If getContext() returns null, no dialog is shown.
   */
  private final void showErrorDialog(int messageId) {
    Context context = this.getContext();
    if (context != null) {
      // The dialog is not cancelable, so it can only be left through OK, which finishes the
      // activity.
      new AlertDialog.Builder(context).setMessage(messageId).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
          FragmentUtilsKt.finishActivity(KnowledgePdfViewerFragment.this);
        }
      }).setCancelable(false).show();
    }

  }

  private final void toggleToolbar() {
    ConstraintLayout toolbar = (ConstraintLayout) this.findCachedView(ViewIds.toolbar);
    // Each tap on the page flips the toolbar.
    toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
  }

  private final void updateEduTime() {
    final KnowledgeViewModel viewModel = this.viewModel;
    // Skipped once the view model reports first end, so an already finished item is not saved
    // again.
    if (!viewModel.isFirstEnd()) {
      final Knowledge knowledge = this.knowledge;
      final String contentId = knowledge.getContentId();
      final Knowledge.ContentType type = Knowledge.ContentType.Pdf;
      // Passes current time 0.0, no entire time because mask 8 drops it, and final_save true; on
      // completion the view model sets first end and emits on its refresh subject.
      KnowledgeViewModel.saveEduTimeOrDefault(viewModel, contentId, type, 0.0F, null, knowledge.isFirstEnd(), true, 8, null)
          .subscribe(new Action() {
            @Override
            public final void run() {
              DebugLog.instance.debug("KnowledgePdfViewerFragment", "Updated pdf edu time. contentId=" + KnowledgePdfViewerFragment.this.knowledge.getContentId());
            }
          }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
              DebugLog.instance.errorWithThrowable("KnowledgePdfViewerFragment", "Failed pdf edu time. contentId=" + KnowledgePdfViewerFragment.this.knowledge.getContentId(), it);
              // Checked again when the error arrives, so no dialog is shown if first end was set
              // in the meantime.
              if (!KnowledgePdfViewerFragment.this.viewModel.isFirstEnd()) {
                showErrorDialog(ErrorMapperKt.toErrorMsgId(it));
              }

            }
          });
    }
  }

  public void clearViewCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ((ImageButton) this.findCachedView(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        ComponentActivity activity = KnowledgePdfViewerFragment.this.getActivity();
        if (activity != null) {
          activity.onBackPressed();
        }

      }
    });
    ((PDFView) this.findCachedView(ViewIds.pdfView)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        toggleToolbar();
      }
    });
    // Loading starts after the view exists, because every view lookup in loadPdf and its callbacks
    // goes through getView.
    loadPdf();
  }

  /**
   * Looks up views by id and remembers them. It returns null when getView() is null. A null from
   * findViewById is stored but reads as a miss, so the next call searches again.
   */
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View) this.viewCache.get(id);
    if (view == null) {
      View root = this.getView();
      if (root == null) {
        return null;
      }

      view = root.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Obtained from the activity, so the knowledge set on this view model by another screen of the
    // same activity is visible here.
    ViewModel model = ViewModelProviders.of(this.requireActivity()).get(KnowledgeViewModel.class);
    this.viewModel = (KnowledgeViewModel) model;
    Knowledge knowledge = this.viewModel.getKnowledge();
    // Fails immediately when no knowledge was set before this fragment is created.
    Objects.requireNonNull(knowledge);
    this.knowledge = knowledge;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_knowledge_pdf_viewer, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Disposing, rather than clearing, cancels pending downloads and makes the composite dispose
    // anything added to it later.
    this.disposables.dispose();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cached views belong to the destroyed hierarchy, so they are dropped and looked up again from
    // the next view.
    this.clearViewCache();
  }
}
