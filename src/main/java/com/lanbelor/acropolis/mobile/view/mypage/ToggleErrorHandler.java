/*
 * Handles a failed respect toggle by logging it and showing the failed-to-save toast with the
 * context given at construction. toggleRespect passes the application context, so the toast can
 * still appear after the sheet has been dismissed.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.content.Context;
import android.widget.Toast;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.util.DebugLog;

import io.reactivex.functions.Consumer;

final class ToggleErrorHandler implements Consumer<Throwable> {
    final Context context;

    @Override
    public final void accept(Throwable e) {
      DebugLog.instance.errorWithThrowable("ProfileMenuDialogFragment", "Failed toggle respect.", e);
      Toast.makeText(this.context, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
    }

    ToggleErrorHandler(Context context) {
      this.context = context;
    }
  }
