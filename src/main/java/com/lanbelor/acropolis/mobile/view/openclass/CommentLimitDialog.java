/*
 * Shows a dialog fragment inflated from the comment-limit layout, and both of its buttons dismiss
 * it. The companion builds and shows an instance. onViewCreated wires the buttons through a lazily
 * filled view cache, onStart widens the window, and onDestroyView empties the cache so a recreated
 * view never gets references to old views.
 */
package com.lanbelor.acropolis.mobile.view.openclass;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * Dialog with a close button and a confirm button that both make the same dismiss() call.
 */
public final class CommentLimitDialog extends AppCompatDialogFragment {
    /**
     * Single shared companion; callers open the dialog through companion.showDialog.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Maps view ids to views found under getView(). It is null until the first lookup and is
     * emptied in onDestroyView.
     */
    private HashMap _$_findViewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Each call builds a fresh dialog and hands it to show with the tag "comment_limit". Nothing
         * here checks whether one is already shown.
         */
        public final CommentLimitDialog showDialog(FragmentManager manager) {
            // A null manager throws here, before any dialog is created.
            Intrinsics.checkNotNullParameter(manager, "manager");
            CommentLimitDialog commentLimitDialog = new CommentLimitDialog();
            commentLimitDialog.show(manager, "comment_limit");
            return commentLimitDialog;
        }
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view for id i, or searches the fragment's root and stores what it finds.
     * Before onCreateView, or after the view is gone, getView() is null, so this returns null and
     * caches nothing. A null find result is stored, but the next call searches again because get
     * returns null.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        ((ImageButton) _$_findCachedViewById(ViewIds.closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CommentLimitDialog.this.dismiss();
            }
        });
        ((Button) _$_findCachedViewById(ViewIds.confirmButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CommentLimitDialog.this.dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment machinery adds the returned view to its
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_dialog_comment_limit, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the cache would keep views of the destroyed layout and hand them out after
        // the view is recreated.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onStart() {
        Window window;
        super.onStart();
        Dialog dialog = getDialog();
        if (!(dialog == null || (window = dialog.getWindow()) == null)) {
            // A full-width window with its height fitted to the content. This is skipped when there
            // is no dialog or window.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
