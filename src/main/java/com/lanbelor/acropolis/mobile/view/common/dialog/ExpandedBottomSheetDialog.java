/*
 * Makes a Material bottom sheet dialog open fully expanded each time it is shown.
 * setContentView(View) finds the sheet container in the window's decor view, keeps its
 * BottomSheetBehavior and expands it. onStart expands it again on every show and reads that stored
 * behavior, so setContentView(View) must run before the dialog is first shown.
 */
package com.lanbelor.acropolis.mobile.view.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanbelor.acropolis.mobile.R;

public final class ExpandedBottomSheetDialog
extends BottomSheetDialog {
    private BottomSheetBehavior<FrameLayout> behavior;

    public ExpandedBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = this.behavior;
        // Setting the state again here makes each show open fully expanded.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Window window = this.getWindow();
        // design_bottom_sheet is the container the Material dialog wraps the content in, so this
        // lookup only works after super.setContentView has installed it.
        FrameLayout bottomSheet = (FrameLayout) window.getDecorView().findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        this.behavior = bottomSheetBehavior;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
