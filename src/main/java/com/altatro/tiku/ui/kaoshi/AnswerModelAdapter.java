/*
 * Displays a question's options against a fixed answer set rather than a user's submission: an
 * option is highlighted when it appears in the stored answer for that question, and selecting
 * returns that stored answer.
 */
package com.altatro.tiku.ui.kaoshi;

import android.view.View;

import com.altatro.tiku.model.AnswersCardResultModel;
import com.altatro.tiku.model.QuestionNode;
import com.altatro.tiku.model.UploadAnswerResultModel;

@SuppressWarnings("deprecation")
public class AnswerModelAdapter extends UploadAnswerAdapter {

    private AnswersCardResultModel[] answers2;// 标准答案

    public AnswerModelAdapter(ExamState exam, QuestionNode question,
            UploadAnswerResultModel[] results, ExamPresenter presenter) {
        // The parent receives no results of its own; every lookup in this class goes to answers2.
        super(exam, question, null, presenter);
        answers2 = results;
    }

    @Override
    protected void showOptionState(OptionViewHolder holder, String option, int index) {
        if (defaultBox == null)
            loadDrawables();
        holder.optionBox.setBackgroundDrawable(null);
        if (index == -1)
            return;

        AnswersCardResultModel answer = answers2[index];
        // A substring check, so an answer of AC marks both A and C.
        if (answer.answer.contains(option)) {
            holder.rootView.setBackgroundColor(rightBkgColor);
            ((View) holder.rootView.getParent()).setBackgroundColor(rightBkgColor);
            holder.optionBox.setBackgroundDrawable(rightBox);
        } else {
            holder.rootView.setBackgroundDrawable(answerAreaBkg);
            ((View) holder.rootView.getParent()).setBackgroundDrawable(answerAreaItem);
            holder.optionBox.setBackgroundDrawable(emptyBox);
        }
    }

    @Override
    public String selectAnswer(int optionIndex, int position) {
        // The option index is ignored and the stored answer is returned whole.
        return answers2[position].answer;
    }

}
