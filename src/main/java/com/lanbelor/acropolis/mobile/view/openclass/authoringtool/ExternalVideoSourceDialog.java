/*
 * Shows a dialog where the user types a video URL, checks it against a YouTube-style pattern and
 * passes it to a UrlSubmitListener. The factory finds a FragmentManager from the given context,
 * creates the fragment, stores the listener and shows it. onCreateDialog builds the AlertDialog
 * with no OK handler of its own; DialogShowListener attaches the validating handler once the
 * dialog is shown. A valid URL is sent to the listener and closes the dialog; an invalid one
 * reveals an error message and leaves the dialog open for correction.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * This dialog asks user video source url and submits it via [UrlSubmitListener].
 *
 */
public final class ExternalVideoSourceDialog extends DialogFragment {

    /**
     * Set only through assignListener from the factory and not saved in instance state, so a
     * fragment the system recreates has none.
     */
    private ExternalVideoSourceDialog.UrlSubmitListener listener;

    private HashMap viewCache;

    /**
     * Throws the uninitialized-property exception when no listener is set; callers check the field
     * for null first.
     */
    public static final ExternalVideoSourceDialog.UrlSubmitListener listenerOf(ExternalVideoSourceDialog dialog) {
        ExternalVideoSourceDialog.UrlSubmitListener listener = dialog.listener;
        if (listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mListener");
        }
        return listener;
    }

    public static final void assignListener(ExternalVideoSourceDialog dialog, ExternalVideoSourceDialog.UrlSubmitListener listener) {
        dialog.setListener(listener);
    }

    public static final boolean isValidUrl(ExternalVideoSourceDialog dialog, String url) {
        return dialog.matchesYoutubeUrl(url);
    }

    private final void setListener(ExternalVideoSourceDialog.UrlSubmitListener listener) {
        this.listener = listener;
    }

    private final boolean matchesYoutubeUrl(String url) {
        Matcher matcher = Pattern.compile("^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/(watch\\?v=)?(channel\\/)?(.+)").
                matcher(url);
        return matcher.matches();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Validates the current text on each OK tap and either submits and dismisses or shows the
        // error view.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // getDialog() can be null once the dialog is gone, and then the tap does nothing.
                Dialog current = ExternalVideoSourceDialog.this.getDialog();
                if (current != null) {
                    Dialog dialog = current;
                    String url = ((EditText) dialog.findViewById(ViewIds.externalVideoUrlEditText)).getText().toString();
                    if (ExternalVideoSourceDialog.isValidUrl(ExternalVideoSourceDialog.this, url)) {
                        // The null check keeps listenerOf from throwing on a recreated fragment;
                        // the dialog still dismisses without a callback.
                        if (ExternalVideoSourceDialog.this.listener != null) {
                            ExternalVideoSourceDialog.listenerOf(ExternalVideoSourceDialog.this).onUrlSubmitted(url);
                        }
                        ExternalVideoSourceDialog.this.dismiss();
                    } else {
                        TextView errorView = (TextView) dialog.findViewById(ViewIds.externalVideoUrlErrorView);
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(R.string.invalid_address);
                    }
                }

            }
        };
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this.requireContext());
        builder.setView(R.layout.dialog_external_video_source);
        // No listener here, so the button does not close the dialog before validation; the real
        // handler is attached in onShow.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
        // The handler is passed in rather than attached now because the positive button exists
        // only after the dialog is shown.
        dialog.setOnShowListener(new DialogShowListener(dialog, clickListener));
        return dialog;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * This interface is implemented to get url text input as [String] when user clicks OK on
     * external video source dialog.
     */
    public interface UrlSubmitListener {
        void onUrlSubmitted(String url);
    }

    public static final class ExternalVideoSourceFactory {
        private ExternalVideoSourceFactory() {
        }

        /**
         * Uses the activity's support FragmentManager or the fragment's parent manager. For any
         * other context the manager is null and nothing is shown, with no error.
         */
        public final void show(Context context, ExternalVideoSourceDialog.UrlSubmitListener listener) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(listener, "listener");
            FragmentManager manager;
            if (context instanceof FragmentActivity) {
                manager = ((FragmentActivity) context).getSupportFragmentManager();
            } else {
                manager = (Object) context instanceof Fragment ? ((Fragment) (Object) context).getParentFragmentManager() : null;
            }

            FragmentManager fm = manager;
            if (fm != null) {
                ExternalVideoSourceDialog dialog = new ExternalVideoSourceDialog();
                ExternalVideoSourceDialog.assignListener(dialog, listener);
                // The tag lets the FragmentManager find the shown dialog again by name.
                dialog.show(fm, "externalVideoSource");
            }

        }

        public ExternalVideoSourceFactory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * A single shared factory instance is the entry point for showing the dialog.
     */
    public static final ExternalVideoSourceDialog.ExternalVideoSourceFactory factory
            = new ExternalVideoSourceDialog.ExternalVideoSourceFactory(null);


}
