/*
 * Filters touch events before ViewPager sees them. allowed remembers where the finger went down
 * and, on each move, asks the ExamController whether a drag of that length may turn the page.
 */
package com.altatro.tiku.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.altatro.tiku.ui.kaoshi.ExamController;

/**
 * Outer pager of the exam, one page per tiku item. A horizontal drag is handed to the pager only
 * when the observer allows it: canSwipe(direction, childCanScroll), where a negative direction
 * moves to the next page.
 */
public class QuestionViewPager extends ViewPager {
    private ExamController observer;
    private float downX;

    public QuestionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObserver(ExamController observer) {
        this.observer = observer;
    }

    private boolean allowed(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = ev.getX();
        if (observer == null || ev.getActionMasked() != MotionEvent.ACTION_MOVE)
            return true;
        int dx = (int) (ev.getX() - downX);
        // Example: down at x=300 and a move at x=250 give dx=-50, a drag toward the next page.
        // canScroll with checkV false only asks the children under the finger whether they can
        // scroll by dx.
        return dx == 0 || observer.canSwipe(dx, canScroll(this, false, dx, (int) ev.getX(), (int) ev.getY()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A refused event never reaches ViewPager's own handling, so the page stays put while
        // other events still pass through.
        return allowed(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowed(ev) && super.onTouchEvent(ev);
    }
}
