/*
 * A search bar widget: a query field, a clear button and a search button, inflated from a layout.
 * The constructor reads styled attributes for the hint, an optional length cap and the minimum
 * query length, then wires the listeners. The keyboard's search action and the search button both
 * go through triggerSearch to performSearch, which trims the text and passes it to the registered
 * OnSearchClickListener only if it is long enough. Child views are reached through getCachedView,
 * which memoizes findViewById results in a map it creates on first use.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StyleableAttrIds;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.TextViewUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class SearchView extends LinearLayoutCompat {

    /**
     * Receives a query that is already trimmed and at least minQueryLength characters long.
     */
    public interface OnSearchClickListener {
        void onSearch(String query);
    }

    private OnSearchClickListener listener;
    /**
     * Set once in the constructor and defaults to 1, so a blank query such as "  " trims to "" and
     * is never reported.
     */
    private int minQueryLength;
    private HashMap viewCache;

    public SearchView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SearchView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

        // attachToRoot is true, so the child ids looked up below exist before the first
        // getCachedView call.
        LayoutInflater.from(context).inflate(R.layout.view_search, this, true);

        TypedArray typedArray =
                context.obtainStyledAttributes(attributeSet, StyleableAttrIds.SearchView, i, 0);
        // A missing hint attribute yields null, leaving the layout's own hint in place.
        String hint = typedArray.getString(8);
        if (hint != null) {
            EditText queryEditText = (EditText) getCachedView(ViewIds.queryEditText);
            queryEditText.setHint(hint);
        }

        // The -1 default marks an absent attribute. Any value from 0 up installs a single
        // LengthFilter that replaces the whole filter array, and 0 accepts no characters.
        // Otherwise the filters are reset through EmptyFilters.
        int maxQueryLength = typedArray.getInt(11, -1);
        if (maxQueryLength >= 0) {
            EditText queryEditText = (EditText) getCachedView(ViewIds.queryEditText);
            queryEditText.setFilters(
                    new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(maxQueryLength)}
            );
        } else {
            EditText queryEditText = (EditText) getCachedView(ViewIds.queryEditText);
            queryEditText.setFilters(EmptyFilters.getEmptyFilters());
        }

        // Read before recycle, since a TypedArray must not be used once it is recycled.
        this.minQueryLength = typedArray.getInt(12, 1);
        typedArray.recycle();

        // The toggler runs on each text change that TextViewUtilsKt.onTextChanged reports.
        EditText queryEditText = (EditText) getCachedView(ViewIds.queryEditText);
        TextViewUtilsKt.onTextChanged(
                queryEditText,
                new ClearButtonToggler()
        );

        ((EditText) getCachedView(ViewIds.queryEditText)).setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        // Only the IME search action is consumed; returning false for any other
                        // action leaves it to the TextView's default handling.
                        if (i == EditorInfo.IME_ACTION_SEARCH) {
                            SearchView.triggerSearch(SearchView.this);
                            return true;
                        }
                        return false;
                    }
                }
        );

        ((ImageButton) getCachedView(ViewIds.clearButton)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        EditText queryEditText = (EditText) getCachedView(ViewIds.queryEditText);
                        // Empties the field without triggering a search.
                        queryEditText.setText(null);
                    }
                }
        );

        ((ImageButton) getCachedView(ViewIds.searchButton)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        SearchView.triggerSearch(SearchView.this);
                    }
                }
        );
    }

    /**
     * A query that is too short, or an absent listener, ends the call silently.
     */
    private final void performSearch() {
        EditText queryEditText = (EditText) getCachedView(ViewIds.queryEditText);
        Editable text = queryEditText.getText();
        // The length check uses the string returned by kotlin.text.StringsKt.trim, not the raw editor text.
        // Example: with minQueryLength 3, a result of "ab" is dropped.
        CharSequence trim = kotlin.text.StringsKt.trim(text);
        String query = trim.toString();
        if (query.length() >= this.minQueryLength) {
            OnSearchClickListener onSearchClickListener = this.listener;
            if (onSearchClickListener != null) {
                onSearchClickListener.onSearch(query);
            }
        }
    }

    // Looks each view up by id once and keeps it for later calls.
    public View getCachedView(int resId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(resId));
        // A null result is stored too, but get then returns null again, so a missing id is looked
        // up afresh on each call; found views are never evicted.
        if (view == null) {
            view = findViewById(resId);
            this.viewCache.put(Integer.valueOf(resId), view);
        }
        return view;
    }

    /**
     * Replaces any earlier listener; passing null stops search reporting.
     */
    public final void setOnSearchClickListener(OnSearchClickListener onSearchClickListener) {
        this.listener = onSearchClickListener;
    }

    // Shows the clear button only while the query is not empty.
    private final class ClearButtonToggler extends Lambda implements Function2 {
        ClearButtonToggler() {
            super(2);
        }

        public final void updateClearButton(String str, int i) {
            ImageButton clearButton = (ImageButton) SearchView.this.getCachedView(ViewIds.clearButton);
            // Only the int argument decides and the string is ignored: nonzero shows the button,
            // and zero sets GONE, which also frees its layout space.
            clearButton.setVisibility(i != 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public Object invoke(Object obj, Object obj2) {
            updateClearButton((String) obj, ((Number) obj2).intValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * Static route from the anonymous listeners to the private performSearch.
     */
    public static final void triggerSearch(SearchView searchView) {
        searchView.performSearch();
    }
}
