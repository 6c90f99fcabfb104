/*
 * addHeaderView wraps each header in a frame sized to the grid's inner width and stores it.
 * setAdapter then wraps the caller's adapter so the headers take up the first rows. The wrap
 * decision is made in setAdapter, so headers must be added before it. Data-set observers go
 * straight to the inner adapter, so its changes refresh the grid.
 */
package com.altatro.tiku.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView whose header views span a whole row above the adapter's cells.
 */
public class HeaderGridView extends GridView {

    private final ArrayList<View> headers = new ArrayList<View>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Forces the frame to the grid's width minus its side padding, so a header fills
                // the row instead of one column.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(v);
        headers.add(row);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers the adapter is used as is, and headers added later stay hidden until
        // setAdapter runs again. Once wrapped, the header list is read live.
        super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    /**
     * Each header takes a row of cells: the header itself, then invisible cells of its height.
     */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        // AUTO_FIT (-1) until the grid is first measured
        private int columns() {
            return Math.max(getNumColumns(), 1);
        }

        /**
         * For example two headers in a three-column grid take cells 0 to 5, so adapter item 0 sits
         * at position 6.
         */
        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header and filler cells are disabled, so taps on them never fire item clicks.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // ITEM_VIEW_TYPE_IGNORE keeps header and filler views out of recycling, so they are
            // never passed back to the inner adapter as convertView.
            return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // Position divided by the column count picks the header row, and only that row's first
            // cell returns the header. For example with 3 columns, position 4 is header 1's second
            // cell and gets a filler.
            View row = headers.get(position / columns());
            if (position % columns() == 0) {
                return row;
            }
            // A new filler every time. Its minimum height copies the header's laid-out height,
            // which is 0 before the first layout.
            View filler = new View(getContext());
            filler.setVisibility(INVISIBLE);
            filler.setMinimumHeight(row.getHeight());
            return filler;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Only the inner adapter sends notifications; changing the number of headers sends
            // none of its own.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
