package com.lanbelor.acropolis.mobile.view.setting;

import androidx.annotation.NonNull;

import com.lanbelor.acropolis.mobile.model.data.Qna;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

/**
 * What the question list's rows and pages ask of the screen that lists them.
 */
public interface QnaListHandler extends LoadMoreAdapter.LoadMoreListener {
  void openQna(@NonNull Qna qna);

  void showErrorCode(int messageId);

  /**
   * No-op body for showErrorCode, so implementers need not handle it.
   */
  final class Defaults {
    public static void showErrorCode(QnaListHandler handler, int messageId) {
    }
  }
}
