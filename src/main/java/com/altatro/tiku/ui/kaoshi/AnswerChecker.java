package com.altatro.tiku.ui.kaoshi;

public interface AnswerChecker {
    /**
     * Whether the move from the item at currentIndex to the one at targetIndex is allowed.
     */
    boolean isCorrect(int currentIndex, int targetIndex);
}
