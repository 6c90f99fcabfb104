/*
 * A plain ViewPager with the default XML constructor plus a setObserver that does nothing, so
 * layouts and fragments can set it up the same way as QuestionViewPager.
 */
package com.altatro.tiku.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.altatro.tiku.ui.kaoshi.ExamController;

/**
 * Inner pager of one tiku item, one page per question. The fragments hand it the exam
 * controller as they hand it to the outer QuestionViewPager; it needs nothing of it.
 */
public class QuestionAreaViewPager extends ViewPager {

    public QuestionAreaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObserver(ExamController observer) {
    }
}
