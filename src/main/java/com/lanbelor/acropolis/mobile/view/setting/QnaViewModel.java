package com.lanbelor.acropolis.mobile.view.setting;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Qna;
import com.lanbelor.acropolis.mobile.repository.QnaRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;

import kotlin.Unit;

/**
 * The Q&A screens' access to QnaRepository: the list, one question, and the writes, with the
 * change streams that the repository fires after each write.
 */
public final class QnaViewModel extends ViewModel {

  public QnaViewModel() {

  }

  /**
   * Fires after every save and removal, so the list reloads its first page.
   */
  public @CheckResult Observable<Unit> getQnaListRefresh() {
    return QnaRepository.INSTANCE.watchQnaListChanged();
  }

  public @CheckResult Observable<ListResult<Qna>> searchQnas(@NonNull String query, int pageNo) {
    return QnaRepository.INSTANCE.getQnaList(query, pageNo);
  }

  public @CheckResult Observable<Qna> getQna(@NonNull String qnaId) {
    return QnaRepository.INSTANCE.getQnaDetail(qnaId);
  }

  /**
   * Fires the question's id after an edit of it was saved.
   */
  public @CheckResult Observable<String> getQnaChanged(@NonNull String qnaId) {
    return QnaRepository.INSTANCE.watchQnaItem(qnaId);
  }

  public @CheckResult Completable saveQna(@NonNull Qna.Editable record) {
    return QnaRepository.INSTANCE.saveQna(record);
  }

  public @CheckResult Completable removeQna(@NonNull String qnaId) {
    return QnaRepository.INSTANCE.removeQna(qnaId);
  }
}
