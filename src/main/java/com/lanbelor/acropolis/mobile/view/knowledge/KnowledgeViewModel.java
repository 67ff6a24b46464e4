/*
 * Holds the current Knowledge and its first-end flag for the screens that share this view model,
 * and wraps repository calls. fetchKnowledge loads the detail, stores it and copies its first-end
 * flag. saveEduTime posts study state only when a user is logged in. It updates the stored item's
 * current time on subscribe. For a final save it also emits on the subject returned by
 * getViewFirstEnd and then sets firstEnd. The list and login streams are mapped to plain values
 * through ResultExtractor and NotEmptyMapper.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.KnowledgeDetail;
import com.lanbelor.acropolis.mobile.model.data.KnowledgeViewState;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.repository.KnowledgeRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.Objects;

import kotlin.Unit;

import retrofit2.Response;

public final class KnowledgeViewModel extends AndroidViewModel {

  /**
   * Copied from the loaded item in fetchKnowledge and set to true after a completed final save.
   */
  private boolean firstEnd;
  private Knowledge knowledge;
  /**
   * Emits once after each completed final save; as a PublishSubject it reaches only observers
   * subscribed at that moment.
   */
  private final PublishSubject<Unit> refreshSubject;

  public KnowledgeViewModel(Application application) {
    super(application);
    PublishSubject<Unit> subject = PublishSubject.create();
    this.refreshSubject = subject;
  }

  // Bit 8 of the mask leaves entireTime at its default (null).
  public static Completable saveEduTimeOrDefault(KnowledgeViewModel viewModel, String contentId, Knowledge.ContentType type,
      float currentTime, Float entireTime, boolean firstEnd, boolean final_save, int mask, Object marker) {
    // Example: mask 8 with entireTime 12.5 passes null, while mask 0 passes 12.5; marker is
    // ignored.
    return viewModel.saveEduTime(contentId, type, currentTime, (mask & 8) != 0 ? null : entireTime, firstEnd, final_save);
  }

  public final Observable<Knowledge> fetchKnowledge(String contentId, SplunkParams params) {
    Observable<Knowledge> observable = KnowledgeRepository.INSTANCE.getKnowledgeDetail(contentId, params)
        .map(new Function<Response<DefaultResponse<KnowledgeDetail>>, Knowledge>() {
      @Override
      public final Knowledge apply(Response<DefaultResponse<KnowledgeDetail>> it) {
        final KnowledgeViewModel viewModel = KnowledgeViewModel.this;
        final DefaultResponse<KnowledgeDetail> response = it.body();
        KnowledgeDetail result;
        Knowledge loaded;
        // A missing body or result stores null, and requireNonNull below then throws inside map,
        // so the stream fails with an error.
        if (response != null && (result = response.getResult()) != null) {
          loaded = result.getKnowledge();
        } else {
          loaded = null;
        }
        viewModel.setKnowledge(loaded);
        final Knowledge current = viewModel.getKnowledge();
        Objects.requireNonNull(current);
        // The flag comes from the freshly stored item, so it replaces any flag set by an earlier
        // save.
        viewModel.firstEnd = current.isFirstEnd();
        return viewModel.getKnowledge();
      }
    });
    return observable;
  }

  public final Observable<ListResult<Knowledge>> fetchKnowledgeList(AcroContent.TypeName typeName, int page) {
    Observable<ListResult<Knowledge>> observable = KnowledgeRepository.INSTANCE.getKnowledgeList(typeName, page)
        .map(ResultExtractor.instance);
    return observable;
  }

  public final Observable<Boolean> isLoggedIn() {
    Observable<Boolean> observable = UserRepository.INSTANCE.getLoginUserIdStream().map(NotEmptyMapper.instance);
    return observable;
  }

  public final Knowledge getKnowledge() {
    return this.knowledge;
  }

  public final Observable<KnowledgeViewState> fetchViewState() {
    return KnowledgeRepository.INSTANCE.getStudyStates();
  }

  public final Observable<Unit> getViewFirstEnd() {
    return this.refreshSubject;
  }

  public final boolean isFirstEnd() {
    return this.firstEnd;
  }

  public final Completable saveEduTime(String contentId, Knowledge.ContentType contentType, final float currentTime, Float entireTime, boolean firstEnd, final boolean final_save) {
    Completable completable;
    // An empty login id means no user, so the call completes at once with no request and no change
    // to the stored item.
    if (UserRepository.INSTANCE.getLoginUserId().length() == 0) {
      completable = Completable.complete();
    } else {
      // The stored item's current time is set at subscription, before the request finishes, and is
      // kept even if the request fails.
      completable = KnowledgeRepository.INSTANCE.saveStudyState(contentId, contentType, currentTime, entireTime, firstEnd, final_save).doOnSubscribe(new Consumer<Disposable>() {
        @Override
        public final void accept(Disposable disposable) {
          Knowledge knowledge = KnowledgeViewModel.this.getKnowledge();
          if (knowledge != null)
            knowledge.setCurrentEduTime(currentTime);
        }
      }).doOnComplete(new Action() {
        @Override
        public final void run() {
          // Only final saves mark first end; the subject emits before firstEnd is assigned, so
          // observers that react synchronously still read the old value.
          if (final_save) {
            refreshSubject.onNext(Unit.INSTANCE);
            KnowledgeViewModel.this.firstEnd = final_save;
          }
        }
      });
    }

    return completable;
  }

  public final void setKnowledge(Knowledge knowledge) {
    this.knowledge = knowledge;
  }
}
