/*
 * Turns typing in an EditText into separate hash tags. The text is capped at 15 characters, and a
 * whitespace character completes a tag. That tag is trimmed, passed to the optional text listener
 * and then cleared from the field. Companion.attach is the only way to create a watcher. It also
 * installs the shared MultiLineFilter, which drops characters the filter's pattern rejects before
 * onTextChanged sees them.
 */
package com.lanbelor.acropolis.mobile.view.common.hashtag;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.lanbelor.acropolis.mobile.view.common.SimpleTextWatcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public final class HashTagInputWatcher
extends SimpleTextWatcher {
    public static final Companion Companion = new Companion();
    private static InputFilter multiLineFilter = MultiLineFilter.INSTANCE;
    private final EditText editText;
    private Function1<? super String, Unit> listener;

    private HashTagInputWatcher(EditText editText) {
        this.editText = editText;
    }

    public final void setTextListener(Function1<? super String, Unit> listener) {
        this.listener = listener;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // cut the text to 15 characters unless the last one ends the tag
        if (charSequence.length() > 15 && !CharsKt.isWhitespace(charSequence.charAt(charSequence.length() - 1))) {
            // Deleting from the editable changes the text again and triggers another
            // onTextChanged. For example, typing a sixteenth letter after abcdefghijklmno leaves
            // only those fifteen.
            this.editText.getEditableText().delete(15, charSequence.length());
            return;
        }
        if (charSequence.length() == 1 && CharsKt.isWhitespace(charSequence.charAt(0))) {
            // A lone whitespace has no tag before it, so it is simply removed.
            this.editText.getEditableText().clear();
            return;
        }
        int index = 0;
        while (index < charSequence.length()) {
            char c = charSequence.charAt(index);
            if (CharsKt.isWhitespace(c)) {
                // a whitespace completes the tag: report the text without it
                CharSequence tag = StringsKt.trim(StringsKt.removeRange(charSequence, index, index + 1));
                // For "tag " the space at index 3 is removed and "tag" is reported. When only
                // whitespace remains, nothing is reported and the field keeps its text.
                if (tag.length() != 0) {
                    Function1<? super String, Unit> function = this.listener;
                    if (function != null) {
                        function.invoke(tag.toString());
                    }
                    this.editText.getEditableText().clear();
                }
            }
            index++;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public static final HashTagInputWatcher attach(EditText editText) {
            // The multi-line flag lets a newline be entered, which both the filter and
            // onTextChanged treat as whitespace that ends a tag. Without the flag, attach fails at
            // once with IllegalStateException.
            if ((editText.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
                throw new IllegalStateException("EditText must be input type set to textMultiLine. actual=" + editText.getInputType() + ", expect=" + InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }
            // setFilters replaces any filters already on the EditText, such as a length limit.
            editText.setFilters(new InputFilter[]{HashTagInputWatcher.multiLineFilter});
            HashTagInputWatcher hashTagInputWatcher = new HashTagInputWatcher(editText);
            editText.addTextChangedListener(hashTagInputWatcher);
            return hashTagInputWatcher;
        }
    }

}
