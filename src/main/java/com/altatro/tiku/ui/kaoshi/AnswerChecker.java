package com.altatro.tiku.ui.kaoshi;

public interface AnswerChecker {
    /**
     * Whether a chosen option index matches the correct one.
     */
    boolean isCorrect(int answerIndex, int correctIndex);
}
