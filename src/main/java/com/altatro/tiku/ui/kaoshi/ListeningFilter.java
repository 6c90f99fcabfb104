package com.altatro.tiku.ui.kaoshi;

import com.altatro.tiku.model.ExamModel;
import com.altatro.tiku.model.QuestionNode;

public class ListeningFilter implements AnswerChecker {

    private QuestionNode question;

    private ExamState exam;

    ListeningFilter(QuestionNode question, ExamState exam) {
        super();
        this.question = question;
        this.exam = exam;
    }

    /**
     * Staying on the same index is always allowed. Otherwise, while listenPhase is not 2, a move
     * out of a listening item or into one is refused. With listenPhase 2, any target that has a
     * category is allowed.
     */
    @Override
    public boolean isCorrect(int currentIndex, int targetIndex) {
        if (targetIndex == currentIndex) {
            return true;
        }
        ExamModel currentCategory = question.getCurrentCategory(currentIndex);
        if (currentCategory != null && currentCategory.id.contains("listen") && exam.listenPhase != 2) {
            return false;
        }
        ExamModel targetCategory = question.getCurrentCategory(targetIndex);

        if (targetCategory == null)
            return false;
        if (exam.listenPhase != 2) {
            return !targetCategory.id.contains("listen");
        }
        return true;
    }
}
