/*
 * Shows a submitted exam's options for review, colouring each option by comparing it with the
 * recorded user answer and the correct answer for its question. Selecting returns the recorded
 * answer rather than the tapped option. Drawables and colours load lazily on the first option
 * shown. Any question may be selected and swiping is not restricted.
 */
package com.altatro.tiku.ui.kaoshi;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.altatro.tiku.R;
import com.altatro.tiku.model.QuestionNode;
import com.altatro.tiku.model.UploadAnswerResultModel;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class UploadAnswerAdapter extends ListeningController {
    private boolean showAnswer = false;
    private UploadAnswerResultModel[] answers;
    protected int rightBkgColor, wrongBkgColor;
    protected Drawable answerAreaBkg, answerAreaItem;
    private HashMap<String, String> optionMap;

    public UploadAnswerAdapter(ExamState exam, QuestionNode question,
            UploadAnswerResultModel[] answers, ExamPresenter presenter) {
        super(exam, question, null, presenter);
        this.answers = answers;
    }

    @Override
    protected void showOptionState(OptionViewHolder holder, String option, int index) {
        // defaultBox serves as the loaded flag; the override below also fills the colours and
        // backgrounds used here.
        if (defaultBox == null)
            loadDrawables();
        holder.optionBox.setBackgroundDrawable(null);
        // Index -1 leaves only the cleared box.
        if (index == -1)
            return;

        UploadAnswerResultModel answer = answers[index];
        // Both checks are substring tests on the answer strings; with correct AB and answer B, A
        // gets emptyRightBox and B gets rightBox, both on the right colour, while an option picked
        // but not correct gets the wrong colour and box.
        if (answer.correct_answer != null && answer.correct_answer.contains(option)) {
            holder.rootView.setBackgroundColor(rightBkgColor);
            ((View) holder.rootView.getParent()).setBackgroundColor(rightBkgColor);
            if (answer.answer.contains(option))
                holder.optionBox.setBackgroundDrawable(rightBox);
            else {
                holder.optionBox.setBackgroundDrawable(emptyRightBox);
            }
        } else {
            if (answer.answer.contains(option)) {
                holder.rootView.setBackgroundColor(wrongBkgColor);
                ((View) holder.rootView.getParent()).setBackgroundColor(wrongBkgColor);
                holder.optionBox.setBackgroundDrawable(wrongBox);
            } else {
                ((View) holder.rootView.getParent()).setBackgroundDrawable(answerAreaBkg);
                holder.optionBox.setBackgroundDrawable(emptyBox);
            }
        }
        if (session.viewType == ExamMode.WRONG) {
        }
    }

    @Override
    public void showOption(OptionViewHolder holder, String option, int index) {
        showOptionState(holder, option, index);
    }

    /**
     * The node trims its answers with the removed item, so the marks follow the trimmed array.
     */
    @Override
    public void deleteCurrentQuestion() {
        super.deleteCurrentQuestion();
        // The cast requires the node to hold upload results.
        answers = (UploadAnswerResultModel[]) questionNode.getAnswer();
    }

    @Override
    public String selectAnswer(int optionIndex, int position) {
        // Returns the recorded answer whatever option was tapped.
        return answers[position].answer;
    }

    @Override
    protected void loadDrawables() {
        super.loadDrawables();
        rightBkgColor = host.context.getResources().getColor(R.color.answer_right_bkg);
        wrongBkgColor = host.context.getResources().getColor(R.color.answer_wrong_bkg);
        answerAreaItem = new ColorDrawable(host.context.getResources().getColor(
                R.color.answer_area_item));
        answerAreaBkg = host.context.getResources().getDrawable(
                R.drawable.answerarea_item_bkg2);
    }

    @Override
    public boolean canSelectQuestion(int question_index) {
        return true;
    }

    @Override
    public boolean canSwipe(int direction, boolean childCanScroll) {
        return true;
    }

}
