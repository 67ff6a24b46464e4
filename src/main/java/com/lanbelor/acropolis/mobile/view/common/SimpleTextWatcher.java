/*
 * Implements all three TextWatcher callbacks as no-ops, so a subclass overrides only the callbacks
 * it needs.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Simplified [TextWatcher]
 */

public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i2, int i3) {
    }
}
