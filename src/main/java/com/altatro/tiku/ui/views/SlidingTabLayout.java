/*
 * Builds one tab view per adapter page inside a single LinearLayout and keeps the tabs in step
 * with the pager through one page-change listener. Scroll callbacks store the current position and
 * fraction, and dispatchDraw reads them to slide the indicator bar between neighbouring tabs.
 * Selection callbacks flip the tabs' selected state. setCustomTabView and setDistributeEvenly must
 * be called before setViewPager, because they only take effect when the tabs are built.
 */
package com.altatro.tiku.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page titled by getPageTitle; a tap selects the page,
 * and a bar in the selected indicator colour marks the current tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    /**
     * One colour by default; with several colours, tab i uses colour i modulo their count.
     */
    private int[] indicatorColors = {0xff33b5e5};
    private boolean distributeEvenly;
    private int tabViewLayoutId, tabViewTextViewId;
    private ViewPager viewPager;
    private int selectedPosition;
    private float selectionOffset;

    /**
     * The same listener instance serves every pager this strip is bound to, so setViewPager can
     * remove it from the old one.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++)
                tabStrip.getChildAt(i).setSelected(i == position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs are narrower, which the even
        // distribution relies on.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * The pager's adapter must already be set and its page count fixed: tabs are built here only,
     * and are not rebuilt when the adapter changes.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = tabViewLayoutId != 0
                    ? LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false)
                    : new TextView(getContext());
            // With a layout but no text id, the inflated root itself must be a TextView.
            TextView title = tabViewTextViewId != 0 ? (TextView) tab.findViewById(tabViewTextViewId) : (TextView) tab;
            title.setText(adapter.getPageTitle(i));
            if (distributeEvenly)
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        pager.addOnPageChangeListener(pageListener);
        selectionOffset = 0;
        // Adding the listener does not report the current page, so the selection and the indicator
        // position are seeded by hand.
        pageListener.onPageSelected(selectedPosition = pager.getCurrentItem());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab == null)
            return;
        float left = tab.getLeft(), right = tab.getRight();
        View next = tabStrip.getChildAt(selectedPosition + 1);
        // Example: a tab spanning 0–100, a next tab spanning 100–250 and an offset of 0.5 give a
        // bar from 50 to 175.
        if (next != null && selectionOffset > 0) {
            left += (next.getLeft() - left) * selectionOffset;
            right += (next.getRight() - right) * selectionOffset;
        }
        indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
        // The bar is 3dp tall on the bottom edge, for example 6 px at density 2.
        canvas.drawRect(left, getHeight() - 3 * getResources().getDisplayMetrics().density, right, getHeight(), indicatorPaint);
    }
}
