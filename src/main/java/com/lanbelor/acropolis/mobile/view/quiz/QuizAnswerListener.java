/*
 * Callback that receives the answer text whenever the chosen quiz answer changes.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

public interface  QuizAnswerListener {
    public void onAnswerChanged(String answer);
}
