/*
 * Declares how a screen switches one attached view between a progress state, an empty state, an
 * error state with a message and optional icon, and its content. The empty and error modes return
 * ProgressView binders for further setup. Defaults fills in omitted arguments from a bit mask
 * before calling the interface method.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.view.View;

/**
 * Common interface to handle loading progress, content and empty view.
 */
public interface ProgressController {
    void attachView(View view);

    void setProgressMode(boolean showContentOnDisappear);

    ProgressView.MessageBinder setEmptyMode(boolean showTitle);

    ProgressView.ButtonBinder setErrorMode(int messageResId, boolean showErrorIcon);

    ProgressView.ButtonBinder setErrorMode(String message, boolean showErrorIcon);

    void showContent();

    final class Defaults {
        /**
         * A non-null last argument throws. Mask value 1 means showContentOnDisappear was omitted
         * and becomes true.
         */
        public static /* synthetic */ void setProgressMode$default(ProgressController progressController, boolean z, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setProgressMode");
            }
            if ((i & 1) != 0) {
                z = true;
            }
            progressController.setProgressMode(z);
        }

        public static /* synthetic */ ProgressView.MessageBinder setEmptyMode$default(ProgressController progressController, boolean z, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setEmptyMode");
            }
            // Mask value 1 sets showTitle to false.
            if ((i & 1) != 0) {
                z = false;
            }
            return progressController.setEmptyMode(z);
        }

        public static /* synthetic */ ProgressView.ButtonBinder setErrorMode$default(ProgressController progressController, int i, boolean z, int i2, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setErrorMode");
            }
            // Mask value 2 marks the second argument, showErrorIcon, as omitted and sets it to
            // true. The message resource id is passed through unchanged.
            if ((i2 & 2) != 0) {
                z = true;
            }
            return progressController.setErrorMode(i, z);
        }

        public static /* synthetic */ ProgressView.ButtonBinder setErrorMode$default(ProgressController progressController, String str, boolean z, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setErrorMode");
            }
            // Applies the same defaulting as the resource-id form, here for a string message.
            if ((i & 2) != 0) {
                z = true;
            }
            return progressController.setErrorMode(str, z);
        }
    }
}
