package com.lanbelor.acropolis.mobile.extensions;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.widget.TextView;

import com.lanbelor.acropolis.mobile.view.common.SimpleTextWatcher;

import java.text.NumberFormat;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TextViewUtilsKt {

    public static final void highlight(final TextView $this$highlight, final List<String> keywords, final Function0<? extends CharacterStyle> style) {
        Intrinsics.checkNotNullParameter($this$highlight, "$this$highlight");
        Intrinsics.checkNotNullParameter(keywords, "keywords");
        Intrinsics.checkNotNullParameter(style, "style");
        // Spans are built on a copy of the current text, which replaces the text at the end.
        final SpannableString span = new SpannableString($this$highlight.getText());
        int startIndex = 0;
        while (true) {
            final CharSequence text = $this$highlight.getText();
            Intrinsics.checkNotNullExpressionValue(text, "text");
            final Pair<Integer, String> rangeKeyword = StringsKt.findAnyOf(text, keywords, startIndex, true);
            if (rangeKeyword == null) {
                break;
            }
            // Moving startIndex past the end of each match keeps matches from overlapping.
            // Example: "abc abc" with keyword "abc" spans 0–3 and then 4–7.
            startIndex = rangeKeyword.c().intValue() + rangeKeyword.d().length();
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            span.setSpan(style.invoke(), rangeKeyword.c().intValue(), startIndex, 33);
        }
        $this$highlight.setText(span);
    }

    public static void highlight$default(final TextView textView, final List list, final Function0 style, final int mask, final Object handler) {
        // Bit 2 set means no style was given, so matches are underlined.
        highlight(textView, list, (mask & 2) != 0 ? UnderlineSpanFactory.INSTANCE : style);
    }

    /**
     * block gets the new text and its length on every change. Keep the returned watcher to remove
     * it later.
     */
    public static final TextWatcher onTextChanged2(final TextView $this$onTextChanged, final Function2<? super String, ? super Integer, Unit> block) {
        Intrinsics.checkNotNullParameter($this$onTextChanged, "$this$onTextChanged");
        Intrinsics.checkNotNullParameter(block, "block");
        final SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                Intrinsics.checkNotNullParameter(s, "s");
                block.invoke(s.toString(), s.length());
            }
        };
        $this$onTextChanged.addTextChangedListener(textWatcher);
        return textWatcher;
    }

    public static final void bold(final TextView $this$bold, final boolean isBold) {
        Intrinsics.checkNotNullParameter($this$bold, "$this$bold");
        // 1 == Typeface.BOLD
        $this$bold.setTypeface(null, isBold ? 1 : 0);
    }

    public static final void setNumberFormatText(final TextView $this$setNumberFormatText, final Number number) {
        Intrinsics.checkNotNullParameter($this$setNumberFormatText, "$this$setNumberFormatText");
        Intrinsics.checkNotNullParameter(number, "number");
        $this$setNumberFormatText.setText(toNumberFormatString(number));
    }

    public static final void setTextColorFromId(final TextView $this$setTextColorFromId, final int colorId) {
        Intrinsics.checkNotNullParameter($this$setTextColorFromId, "$this$setTextColorFromId");
        final Context context = $this$setTextColorFromId.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        $this$setTextColorFromId.setTextColor(ContextUtilsKt.getColor(context, colorId));
    }

    public static final String toNumberFormatString(final Number $this$toNumberFormatString) {
        Intrinsics.checkNotNullParameter($this$toNumberFormatString, "$this$toNumberFormatString");
        // Formats using the default locale. In an English locale 1234567 becomes "1,234,567".
        final String format = NumberFormat.getNumberInstance().format($this$toNumberFormatString);
        Intrinsics.checkNotNullExpressionValue(format, "NumberFormat.getNumberInstance().format(this)");
        return format;
    }
}
