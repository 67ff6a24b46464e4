/*
 * Shows a single-row free-text answer for a quiz item. Each text change stores the trimmed input
 * and passes it straight to the listener. setLocked(true) marks the answer submitted and rebinds
 * the row. The row then hides the field and shows the typed answer, labelled correct or incorrect
 * by an exact match with the quiz answer.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Quiz;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.SimpleTextWatcher;

import kotlin.text.StringsKt;
import kotlin.Unit;

public final class ShortAnswerQuizAdapter extends QuizAdapter {
    private final Quiz.Item quiz;
    private final QuizAnswerListener handler;
    /**
     * Set by setLocked; while it is false the row stays editable at level 0.
     */
    private boolean submitted;
    /**
     * Trimmed current input, starting empty. The listener, getSelectedText and the correctness
     * checks all read this value.
     */
    private String answerText;

    // Background level: 0 while answering, 2 correct, 3 incorrect.
    private final int computeState() {
        int state;
        // Exact, case-sensitive match after trimming: with answer "Athens", the input " Athens "
        // gives state 2 but "athens" gives 3.
        if (this.submitted && kotlin.jvm.internal.Intrinsics.areEqual(this.answerText, this.quiz.getAnswer())) {
            state = 2;
        } else if (this.submitted) {
            state = 3;
        } else {
            state = 0;
        }

        return state;
    }

    private final void setResultText(TextView textView, int labelRes) {
        String label = textView.getResources().getString(labelRes);
        // Wraps the looked-up label in the shared result format string.
        String formatted = textView.getResources().getString(R.string.quiz_result_label_format, label);
        textView.setText(formatted);
    }

    @Override
    public String getSelectedText() {
        return this.answerText;
    }

    @Override
    public boolean isAnswerCorrect() {
        // Unlike computeState, this ignores submitted, so it can be read before locking.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.answerText, this.quiz.getAnswer());
    }

    @Override
    public void setLocked(boolean locked) {
        this.submitted = locked;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always one row, the answer field itself.
        return 1;
    }

    @Override
    public BaseViewHolder<Unit> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = BaseViewHolder.Companion.create$default(BaseViewHolder.companion, R.layout.item_quiz_answer_short, parent, 0, null, 12, null);
        ((EditText) holder.findCachedView(ViewIds.answerEditText)).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the trimmed text on every keystroke and reports it at once, so the
                // listener sees each intermediate value, including an empty string after the field
                // is cleared.
                ShortAnswerQuizAdapter.setAnswerText(ShortAnswerQuizAdapter.this, StringsKt.trim(s).toString());
                ShortAnswerQuizAdapter.getHandler(ShortAnswerQuizAdapter.this).onAnswerChanged(ShortAnswerQuizAdapter.getAnswerText(ShortAnswerQuizAdapter.this));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<Unit> holder, int position) {
        DebugLog.instance.debug("QuizAnswerShortRecyclerViewAdapter", "onBindViewHolder pos=" + position);
        int state = this.computeState();
        ConstraintLayout answerLayout = (ConstraintLayout) holder.findCachedView(ViewIds.answerLayout);
        Drawable background = answerLayout.getBackground();
        background.setLevel(state);
        // Level 0 shows the field and hides the result group. Levels 2 and 3 hide the field and
        // show the typed answer with a label.
        switch (state) {
            case 0:
                EditText answerEditText = (EditText) holder.findCachedView(ViewIds.answerEditText);
                answerEditText.setVisibility(View.VISIBLE);
                Group resultGroup = (Group) holder.findCachedView(ViewIds.resultGroup);
                resultGroup.setVisibility(View.GONE);
                break;
            case 2:
                EditText correctEditText = (EditText) holder.findCachedView(ViewIds.answerEditText);
                correctEditText.setVisibility(View.GONE);
                Group correctGroup = (Group) holder.findCachedView(ViewIds.resultGroup);
                correctGroup.setVisibility(View.VISIBLE);
                TextView correctAnswerView = (TextView) holder.findCachedView(ViewIds.answerTextView);
                correctAnswerView.setText(this.answerText);
                TextView correctResultView = (TextView) holder.findCachedView(ViewIds.resultTextView);
                this.setResultText(correctResultView, R.string.quiz_answer);
                break;
            case 3:
                EditText wrongEditText = (EditText) holder.findCachedView(ViewIds.answerEditText);
                wrongEditText.setVisibility(View.GONE);
                Group wrongGroup = (Group) holder.findCachedView(ViewIds.resultGroup);
                wrongGroup.setVisibility(View.VISIBLE);
                TextView wrongTextView = (TextView) holder.findCachedView(ViewIds.answerTextView);
                wrongTextView.setText(this.answerText);
                wrongTextView = (TextView) holder.findCachedView(ViewIds.resultTextView);
                this.setResultText(wrongTextView, R.string.quiz_incorrect);
        }

    }

    /**
     * Static accessors the text watcher uses to reach the private fields.
     */
    public static final QuizAnswerListener getHandler(ShortAnswerQuizAdapter adapter) {
        return adapter.handler;
    }

    public static final String getAnswerText(ShortAnswerQuizAdapter adapter) {
        return adapter.answerText;
    }

    public static final void setAnswerText(ShortAnswerQuizAdapter adapter, String answerText) {
        adapter.answerText = answerText;
    }

    public ShortAnswerQuizAdapter(Quiz.Item quiz, QuizAnswerListener handler) {
        super();
        this.quiz = quiz;
        this.handler = handler;
        // Starts empty rather than null, so getSelectedText and the comparisons have a string
        // before any typing.
        this.answerText = "";
    }
}
