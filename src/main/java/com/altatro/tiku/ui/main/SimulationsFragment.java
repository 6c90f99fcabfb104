/*
 * Lists the simulated exams for the exam type selected in the host TabActivity, in a grid under a
 * header view. onCreateView wires the views and caches the type, VIP and login state.
 * onViewCreated starts the first fetch, and swipe, empty-view taps and reloadExams(true) force new
 * ones. Fetch callbacks post back to the UI thread, replace exams and rebuild the adapter. A
 * server VIP flag that differs from the cached one is stored, and the host is asked to refresh its
 * fragments. The host is cast to TabActivity or BaseActivity throughout, and the grid's scroll
 * position drives the host's content alpha.
 */
package com.altatro.tiku.ui.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altatro.tiku.R;
import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.ui.account.AccountHelper;
import com.altatro.tiku.ui.views.HeaderGridView;
import com.altatro.tiku.util.AppUtils;
import com.altatro.tiku.util.ExamPrefs;
import com.altatro.tiku.model.SimulationItemModel;
import com.altatro.tiku.model.SimulationModel;
import com.altatro.tiku.model.UploadResultModel;

import okhttp3.Request;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SimulationsFragment extends Fragment {

    private String examType;

    /**
     * SimpleDateFormat is not thread-safe; it is used only in getView, which runs on the UI
     * thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Format string from R.string.item_record, filled in getView with the formatted date and the
     * float score.
     */
    private String recordFormat;

    HeaderGridView gridView;

    View emptyView;

    /**
     * Latest list from the server; null until the first successful fetch, which keeps getCount at
     * 0.
     */
    SimulationItemModel[] exams;
    View headerView;

    Drawable examIcon;
    Drawable lockedExamIcon;

    SwipeRefreshLayout swipeRefreshLayout;

    BaseAdapter adapter;

    /**
     * VIP state as last seen, compared with the server's is_vip and with AccountHelper.isVip() to
     * detect a change.
     */
    private boolean isVip;

    /**
     * One listener is shared by every cell's parent and linear views. The ViewHolder is tagged on
     * the cell root, so for the linear view it is read from the view's parent. The parent view
     * opens the simulation directly, while the linear view goes through openSimulationOrBrowse.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.parent){
                ViewHolder holder = (ViewHolder) v.getTag();
                // Position -1 marks a padding cell, which has no exam behind it.
                if (holder.position == -1){
                    return;
                }
                AppUtils.openSimulation(getActivity(), examType, exams[holder.position], exams[holder.position].title);
            } else if (viewId == R.id.linear){
                View theParent = (View) v.getParent();
                ViewHolder holder = (ViewHolder) theParent.getTag();
                if (holder.position == -1){
                    return;
                }
                AppUtils.openSimulationOrBrowse(getActivity(), examType, exams[holder.position], exams[holder.position].title);
            }
        }
    };

    private void loadSimulations(final boolean needForce) {
        // Calls not made by the swipe gesture start the spinner here, so every fetch shows
        // progress until a callback stops it.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        ExamDataManager.fetchSimulations(getContext(), needForce, new String[]{examType}, new ExamDataManager.ResultCallback<SimulationModel>() {
            @Override
            public void onFailure(final Request call, final IOException e) {
                // The callback can arrive after the fragment is detached; getActivity() is then
                // null, and no UI work is possible.
                if (getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!com.altatro.dict.util.AppUtils.isNetworkConnected(getActivity())){
                            Toast.makeText(getActivity(), R.string.toast_not_connect_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.net_error_wait, Toast.LENGTH_SHORT).show();
                        }
                        // On failure, an already loaded list stays on screen; the empty view
                        // appears only when nothing was ever loaded.
                        if (exams == null || exams.length < 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });

            }

            @Override
            public void onSuccess(final SimulationModel model) {
                // A null model takes the failure path, giving the same toast, empty-view and
                // spinner handling.
                if (model == null){
                    onFailure(null, null);
                    return;
                }
                if (getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        emptyView.setVisibility(View.GONE);

                        exams = model.exams;

                        /* VIP 状态发生改变 */
                        if (isVip != model.is_vip) {
                            // The stored flag is updated here, while the isVip field keeps its old
                            // value until onResume reads AccountHelper again.
                            AccountHelper.setVip(model.is_vip);
                            ((TabActivity) getActivity()).refreshFragmentsData();
                        }

                        // A fresh adapter is built on every success, so the grid rebinds all cells
                        // against the new exams array.
                        adapter = new SimulationAdapter();
                        gridView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        });
    }

    private boolean isExamSaved(SimulationItemModel item){
        return ExamDataManager.hasUploadResult(getActivity().getContentResolver(), item.title);
    }

    /**
     * Login state at the last reload; a difference seen in checkAccountState forces a fetch.
     */
    private boolean cachedLoginState = false;
    /**
     * Last alpha computed from scrolling, reapplied when the fragment is shown again, because
     * hidden fragments do not push it.
     */
    private float scrollRatio;

    /**
     * An unchanged login state calls reloadExams(false), which refetches only if the tab changed;
     * a changed state always forces a fetch.
     */
    public void checkAccountState(){
       if (cachedLoginState == AccountHelper.isLoggedIn()){
           reloadExams(false);
       } else {
           reloadExams(true);
       }
    }

    /**
     * With loadNow true, it adopts the host's currentTag, forces a fetch and updates the board
     * with that type's exam date. With false, it recurses with true only when the tag differs,
     * e.g. examType "a" and currentTag "b" fetch for "b". Either way the login state is cached
     * afterwards.
     */
    public void reloadExams(boolean loadNow){

        if (getActivity() == null){
            return;
        }

        TabActivity activity = (TabActivity) getActivity();
        if (loadNow) {
            examType = activity.currentTag;
            loadSimulations(true);
            activity.updateBoardInfo(ExamPrefs.getExamDate(examType));

        } else {
            if (!activity.currentTag.equals(examType)){
                reloadExams(true);
            }
        }

        cachedLoginState = AccountHelper.isLoggedIn();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            ((BaseActivity)getActivity()).setContentAlpha(scrollRatio);
            checkAccountState();
        }
    }

    @Override
    public void onResume() {
        if (ExamPrefs.consumeFlag()) {
            ((TabActivity) getActivity()).refreshBoardInfo();
        }

        // A null adapter means no list has been loaded yet. A VIP change since the last resume
        // forces a reload; otherwise rebinding the cells picks up new upload results.
        if (adapter != null) {
            if (isVip != AccountHelper.isVip()){
                reloadExams(true);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Stored after the comparison, so the next resume detects a change made elsewhere.
        isVip = AccountHelper.isVip();

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (gridView != null) {
            gridView.setVerticalScrollBarEnabled(false);
            gridView.addHeaderView(headerView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                }
            });
        }

        this.examIcon = getResources().getDrawable(R.drawable.main_exam_icon);
        this.lockedExamIcon = getResources().getDrawable(R.drawable.main_exam_icon_locked);
        loadSimulations(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {

        // Cached before any fetch, so the later checks in onResume and checkAccountState have a
        // baseline.
        isVip = AccountHelper.isVip();
        cachedLoginState = AccountHelper.isLoggedIn();

        ViewGroup contentView = (ViewGroup) inflater.inflate(
                R.layout.fragment_simulations, null, false);

        gridView = (HeaderGridView) contentView
                .findViewById(R.id.simulations_list);

        emptyView = contentView.findViewById(R.id.fragment_empty_view);

        // The refresh view inside the empty view serves as the grid's empty view, and tapping it
        // forces a reload.
        if (emptyView != null) {
            View refreshView = emptyView.findViewById(R.id.empty_refresh);

            gridView.setEmptyView(refreshView);

            refreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadExams(true);
                }
            });
        }

        // The fragment relies on TabActivity for currentTag and the shared header view.
        TabActivity activity = (TabActivity) getActivity();

        examType = activity.currentTag;

        headerView = activity.createHeaderView(inflater);

        recordFormat = getResources().getString(R.string.item_record);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header's parent is its wrapper row in the grid; it is null while the header
                // is not attached.
                View parent = (View) headerView.getParent();
                if (parent == null){
                    return;
                }
                // Example: a 200px wrapper with top -100 gives scroll 130 and ratio 0.65. At top
                // -160, the ratio is 1.04, so it can pass 1 while the header is still the first
                // item.
                float scroll = Math.abs(parent.getTop()) * 1.3f;
                float height = parent.getHeight();

                // Fully opaque once the header has scrolled out of the list
                scrollRatio = firstVisibleItem != 0 ? 1 : scroll / height;

                // Only the visible tab pushes alpha to the host; hidden tabs just keep scrollRatio
                // for onHiddenChanged.
                if (isVisible()) {
                    ((BaseActivity) getActivity()).setContentAlpha(scrollRatio);
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.app_color));
        // A swipe already shows the spinner, so loadSimulations leaves it as is and a callback
        // turns it off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadExams(true);

            }
        });

        return contentView;
    }

    class SimulationAdapter extends BaseAdapter {

        /**
         * Padding cells keep their grid slot but hide every child, including the time view's
         * container, so rows stay aligned.
         */
        private void hideItemViews(ViewHolder viewHolder){
            viewHolder.leftIcon.setVisibility(View.GONE);
            viewHolder.titleView.setVisibility(View.GONE);
            ((View)viewHolder.timeView.getParent()).setVisibility(View.GONE);
            viewHolder.buttonView.setVisibility(View.GONE);
            viewHolder.arrowView.setVisibility(View.GONE);
            viewHolder.dividerView.setVisibility(View.GONE);
            viewHolder.buttons[0].setVisibility(View.GONE);
            viewHolder.buttons[1].setVisibility(View.GONE);
        }

        /**
         * Recycled cells may have been hidden as padding, so every real cell shows its children
         * again before binding.
         */
        private void showItemViews(ViewHolder viewHolder){
            viewHolder.leftIcon.setVisibility(View.VISIBLE);
            viewHolder.titleView.setVisibility(View.VISIBLE);
            ((View)viewHolder.timeView.getParent()).setVisibility(View.VISIBLE);
            viewHolder.buttonView.setVisibility(View.VISIBLE);
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            viewHolder.dividerView.setVisibility(View.VISIBLE);
            viewHolder.buttons[0].setVisibility(View.VISIBLE);
            viewHolder.buttons[1].setVisibility(View.VISIBLE);
        }

        // At least four cells and an even count, padded with empty cells
        @Override
        public int getCount() {
            // Worked counts: 3 exams give 4 cells, 5 give 6, 6 give 6, and a null list gives 0.
            if (exams == null) return 0;
            if (exams.length < 4){
                return 4;
            } else if (exams.length % 2 != 0){
                return exams.length + 1;
            } else {
                return exams.length;
            }
        }

        @Override
        public Object getItem(int position) {
            return exams[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflation, holder setup and listeners happen only for new views; recycled views keep
            // their holder and listeners.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.fragment_simulation_items, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.leftIcon = (ImageView) convertView.findViewById(R.id.left_icon);
                holder.buttonView = convertView.findViewById(R.id.simulation_button);
                holder.buttons[0] = ((ViewGroup)holder.buttonView).getChildAt(0);
                holder.buttons[1] = ((ViewGroup)holder.buttonView).getChildAt(1);
                holder.titleView = (TextView) convertView.findViewById(R.id.simulation_tile);
                holder.timeView = (TextView) convertView.findViewById(R.id.simulation_time);
                holder.arrowView = convertView.findViewById(R.id.arrow);
                holder.dividerView = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);

                convertView.findViewById(R.id.parent).setOnClickListener(itemClickListener);
                convertView.findViewById(R.id.linear).setOnClickListener(itemClickListener);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (position >= exams.length){
                hideItemViews(holder);
                // Setting -1 makes itemClickListener ignore taps on this cell even if it held an
                // exam before.
                holder.position = -1;
                return convertView;
            }

            showItemViews(holder);

            holder.titleView.setText(exams[position].title);

            // need_purchase picks which of the two children of simulation_button is visible; the
            // other is hidden.
            if (exams[position].need_purchase) {
                holder.buttons[0].setVisibility(View.GONE);
                holder.buttons[1].setVisibility(View.VISIBLE);
            } else {
                holder.buttons[0].setVisibility(View.VISIBLE);
                holder.buttons[1].setVisibility(View.GONE);
            }

            holder.position = position;

            // The upload result is looked up by exam id. When found, createtime is passed to Date
            // as milliseconds and formatted, then combined with the score through recordFormat;
            // otherwise the no-record text is shown.
            UploadResultModel model = ExamDataManager.getUploadResult(getContext(),
                    exams[position].id);
            if (model != null) {
                float currentScore = model.score.detail.score;
                String createdDate = dateFormat.format(new Date(model.createtime));
                holder.timeView.setText(String.format(recordFormat, createdDate,
                        currentScore));
            } else {
                holder.timeView.setText(R.string.item_no_record);
            }

            return convertView;
        }

    }

    /**
     * Tagged on each cell root; position is the exams index, or -1 for a padding cell.
     */
    private class ViewHolder {
        int position;
        ImageView leftIcon;
        View buttonView;
        View[] buttons = new View[2];
        TextView titleView;
        TextView timeView;
        View arrowView;
        View dividerView;
    }

}
