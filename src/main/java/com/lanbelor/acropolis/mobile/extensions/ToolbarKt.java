/*
 * Shows a title in a centered TextView inside a Toolbar instead of the Toolbar's built-in title,
 * inflating that view on the first call and reusing it afterwards.
 */
package com.lanbelor.acropolis.mobile.extensions;

import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanbelor.acropolis.mobile.R;

public final class ToolbarKt {
    public static final void setCenterTitle(Toolbar toolbar, CharSequence charSequence) {
        TextView textView;
        // Clears the built-in title so it does not appear beside the centered one.
        toolbar.setTitle((CharSequence) null);
        TextView existingTextView = (TextView) toolbar.findViewById(R.id.centerTitleTextView);
        if (existingTextView == null) {
            // Inflate the centered title view on first use.
            LayoutInflater.from(toolbar.getContext()).inflate(R.layout.widget_toolbar_center_title, toolbar);
            textView = (TextView) toolbar.findViewById(R.id.centerTitleTextView);
        } else {
            textView = existingTextView;
        }
        // Skips setting the text if the inflated layout has no centerTitleTextView.
        if (textView != null) {
            textView.setText(charSequence);
        }
    }
}
