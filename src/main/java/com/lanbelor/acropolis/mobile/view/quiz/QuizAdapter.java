/*
 * Base for the answer list of a quiz item, giving callers the entered answer text, a correctness
 * check and locking. The companion picks the subclass by quiz type.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.model.data.Quiz;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

import kotlin.Unit;

public abstract class QuizAdapter extends RecyclerView.Adapter<BaseViewHolder<Unit>> {
    public static final QuizAdapter.Companion Companion = new QuizAdapter.Companion(null);

    public abstract String getSelectedText();

    public abstract boolean isAnswerCorrect();

    public abstract void setLocked(boolean locked);

    public static final class Companion {
        public final QuizAdapter create(Quiz.Item quiz, QuizAnswerListener handler) {
            // Type "1" gets a free-text field and types "2" to "4" get a choice list. Any other
            // type yields null, so callers must handle a missing adapter.
            switch (quiz.getQuizType()) {
                case "1":
                    return new ShortAnswerQuizAdapter(quiz, handler);
                case "2":
                case "3":
                case "4":
                    return new ChoiceQuizAdapter(quiz, handler);
                default:
                    return null;
            }
        }

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
