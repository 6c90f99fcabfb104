package com.altatro.tiku.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.altatro.tiku.ui.kaoshi.ExamController;

/**
 * Inner pager of one tiku item, one page per question; its edges hand the drag to the outer
 * QuestionViewPager.
 */
public class QuestionAreaViewPager extends ViewPager {
    ExamController observer;

    public QuestionAreaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObserver(ExamController observer) {
        this.observer = observer;
    }
}
