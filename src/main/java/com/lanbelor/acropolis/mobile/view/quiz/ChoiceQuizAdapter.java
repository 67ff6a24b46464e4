/*
 * Shows up to four non-blank example texts of a quiz item as a tappable list, each numbered "1" to
 * "4" after the example field it came from. The constructor builds the choices and finds the
 * answer row by matching each choice number against the item's answer. A tap goes through
 * ChoiceClickListener to selectChoice, which records one selection and reports its number to the
 * listener. After setLocked(true), rebinding colours the rows through getItemState and stops them
 * taking taps.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Quiz;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

public final class ChoiceQuizAdapter extends QuizAdapter {
    private final Quiz.Item quiz;
    private final QuizAnswerListener handler;
    /**
     * Position in choices of the picked row, or -1 until a pick is made.
     */
    private int selectedIndex;
    /**
     * Position of the choice whose number equals the quiz answer, or -1 when none matches.
     */
    private int answerIndex;
    private boolean locked;
    /**
     * Choices in field order. A row's position indexes this list, not the example number: with
     * example2 blank, example3 sits at position 1 but keeps number "3".
     */
    private List<Example> choices;

    /**
     * Static entry point the click listener uses to reach the private selectChoice.
     */
    public static final void access$selectChoice(ChoiceQuizAdapter adapter, int index) {
        adapter.selectChoice(index);
    }

    /**
     * Checks examples 1 to 4 in order, each through its own collector that tags the text with that
     * field's number. Null or blank examples are skipped, so the list holds zero to four entries.
     */
    private final List<Example> buildChoices() {
        ArrayList<Example> list = new ArrayList<>();
        Quiz.Item quiz = this.quiz;
        this.addIfNotBlank(quiz.getExample1(), new ExampleCollector1(list, this));
        this.addIfNotBlank(quiz.getExample2(), new ExampleCollector2(list, this));
        this.addIfNotBlank(quiz.getExample3(), new ExampleCollector3(list, this));
        this.addIfNotBlank(quiz.getExample4(), new ExampleCollector4(list, this));
        return list;
    }

    // Background level: 0 normal, 1 selected, 2 correct answer, 3 wrong selection.
    private final int getItemState(int position) {
        boolean locked = this.locked;
        int state = 0;
        // Once locked, the answer row shows as correct even if it was never picked, and a
        // different picked row shows as wrong. Example: answer at 0 and pick at 2 give row 0 level
        // 2, row 2 level 3 and every other row level 0.
        if (locked) {
            if (position == this.answerIndex) {
                state = 2;
            } else if (position == this.selectedIndex) {
                state = 3;
            }
        } else if (this.selectedIndex == position) {
            state = 1;
        }

        return state;
    }

    /**
     * Accepts only the first pick. Once selectedIndex is set, later taps return early and cannot
     * change the answer.
     */
    private final void selectChoice(int index) {
        int prev = this.selectedIndex;
        if (prev != -1) {
            return;
        }

        this.selectedIndex = index;
        this.notifyItemChanged(prev);
        // Rebinds the touched rows so their backgrounds redraw at the levels getItemState now
        // gives.
        this.notifyItemChanged(index);
        // The listener receives the choice number, not the row position or the example text.
        this.handler.onAnswerChanged(this.choices.get(index).getNum());
    }

    /**
     * Runs action only for text that is non-null and contains a non-whitespace character.
     */
    private final void addIfNotBlank(String text, Function1<? super String, Unit> action) {
        if (text != null && !kotlin.text.StringsKt.isBlank(text)) {
            action.invoke(text);
        }
    }

    @Override
    public String getSelectedText() {
        String text;
        // Gives the picked choice's number, or an empty string before any pick.
        if (this.selectedIndex != -1) {
            text = this.choices.get(this.selectedIndex).getNum();
        } else {
            text = "";
        }

        return text;
    }

    @Override
    public boolean isAnswerCorrect() {
        // Compares row positions; answerIndex already points at the row whose number equals the
        // answer.
        return this.selectedIndex == this.answerIndex;
    }

    @Override
    public void setLocked(boolean locked) {
        // Locking changes every row's clickability and level, so all rows are rebound.
        this.locked = locked;
        this.notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder<Unit> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = BaseViewHolder.Companion.create$default(BaseViewHolder.companion, R.layout.item_quiz_answer_choice, parent, 0, null, 12, null);
        // One listener per holder. It asks the holder for its position on each tap, so a recycled
        // holder keeps working without a new listener.
        holder.itemView.setOnClickListener(new ChoiceClickListener(holder, this));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<Unit> holder, int position) {
        Example choice = this.choices.get(position);
        int itemState = this.getItemState(position);
        View itemView = holder.itemView;
        // Rows stop taking taps once locked.
        itemView.setClickable(!this.locked);
        itemView = holder.itemView;
        Drawable background = itemView.getBackground();
        // The background drawable chooses its look from this level, 0 to 3 as getItemState returns
        // it.
        background.setLevel(itemState);
        TextView exampleTextView = (TextView) holder.findCachedView(ViewIds.exampleTextView);
        exampleTextView.setText(choice.getExample());
    }

    @Override
    public int getItemCount() {
        List<Example> choices = this.choices;
        // Reports 0 while choices is still unassigned.
        return choices != null ? choices.size() : 0;
    }

    public ChoiceQuizAdapter(Quiz.Item quiz, QuizAnswerListener handler) {
        super();
        this.quiz = quiz;
        this.handler = handler;
        // idx stays -1 when no choice number equals the answer, for example an answer of "2" with
        // example2 blank.
        int idx = -1;
        this.selectedIndex = -1;
        this.answerIndex = -1;
        this.choices = this.buildChoices();
        int position = 0;
        for (Example example : this.choices) {
            // Matches on the number string, so the answer must be one of "1" to "4" as the
            // collectors tag them; the first match wins.
            if (kotlin.jvm.internal.Intrinsics.areEqual(example.getNum(), this.quiz.getAnswer())) {
                idx = position;
                break;
            }
            position++;
        }

        this.answerIndex = idx;
        this.notifyDataSetChanged();
    }

    /**
     * Pairs a choice number with its display text; equality and hash use both fields.
     */
    static final class Example {
        private final String num;
        private final String example;

        public final String getExample() {
            return this.example;
        }

        public final String getNum() {
            return this.num;
        }

        @Override
        public String toString() {
            return "Example(num=" + this.num + ", example=" + this.example + ")";
        }

        @Override
        public int hashCode() {
            String value = this.num;
            int result = (value != null ? value.hashCode() : 0) * 31;
            value = this.example;
            return result + (value != null ? value.hashCode() : 0);
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ChoiceQuizAdapter.Example) {
                    ChoiceQuizAdapter.Example that = (ChoiceQuizAdapter.Example) other;
                    if (kotlin.jvm.internal.Intrinsics.areEqual(this.num, that.num) && kotlin.jvm.internal.Intrinsics.areEqual(this.example, that.example)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public Example(String num, String example) {
            this.num = num;
            this.example = example;
        }
    }
}
