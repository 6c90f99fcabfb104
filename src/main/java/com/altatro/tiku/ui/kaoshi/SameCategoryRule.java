/*
 * Allows moves between items only inside one category. The same index always passes, nothing
 * leaves a listening category, and any other move needs the target category's id to equal the
 * current one. A null target category fails.
 */
package com.altatro.tiku.ui.kaoshi;

import com.altatro.tiku.model.ExamModel;
import com.altatro.tiku.model.QuestionNode;

/**
 * 只有大题间不能切换
 */
class SameCategoryRule implements AnswerChecker {
    private QuestionNode questionNode;

    SameCategoryRule(QuestionNode questionNode) {
        this.questionNode = questionNode;
    }

    @Override
    public boolean isCorrect(int currentIndex, int selectIndex) {
        // 相同的一个
        if (selectIndex == currentIndex)
            return true;
        // 不能从听力切出去
        if (questionNode.getCurrentCategory(currentIndex).id.contains("listen"))
            return false;
        ExamModel selected = questionNode.getCurrentCategory(selectIndex);
        return selected != null && questionNode.getCurrentCategory(currentIndex).id.equals(selected.id);
    }
}
