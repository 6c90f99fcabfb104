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
     * The same index is always correct. Otherwise, while elapsed is not 2, a listening slot
     * accepts only its own answer and listening answers are rejected elsewhere. With elapsed 2,
     * any answer that has a category passes.
     */
    @Override
    public boolean isCorrect(int correct_index, int answer_index) {
        if (answer_index == correct_index) {
            return true;
        }
        ExamModel examCategory = question.getCurrentCategory(correct_index);
        if (examCategory != null && examCategory.id.contains("listen") && exam.elapsed != 2) {
            return false;
        }
        ExamModel answerCagetray = question.getCurrentCategory(answer_index);

        if (answerCagetray == null)
            return false;
        if (exam.elapsed != 2) {
            return !answerCagetray.id.contains("listen");
        }
        return true;
    }
}
