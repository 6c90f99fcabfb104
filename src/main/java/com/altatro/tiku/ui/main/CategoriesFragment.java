/*
 * Tab page listing the categories of the current exam type in an expandable list. onCreateView
 * wires the views and starts loadCategories; the reply comes off the main thread and is applied on
 * it. Tapping a category with no sub categories, or tapping a sub category, opens ExamActivity in
 * category mode for that item. The host calls refreshCategories to reload when the tab's exam type
 * changes, or else just to redraw.
 */
package com.altatro.tiku.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.altatro.tiku.R;
import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.model.CategoriesModel;
import com.altatro.tiku.ui.kaoshi.ExamActivity;
import com.altatro.tiku.ui.kaoshi.ExamMode;
import com.altatro.tiku.util.AppUtils;

import okhttp3.Request;

import java.io.IOException;

public class CategoriesFragment extends Fragment {

    /**
     * Exam type of the last load request. It is compared with the activity's current tag to choose
     * between reloading and redrawing.
     */
    private String examType;

    /**
     * Last categories received, null before the first success. The click handlers index into it by
     * group and child position.
     */
    CategoriesModel[] categories;

    CategoriesAdapter adapter;

    ExpandableListView listView;

    View emptyView;

    private void loadCategories() {
        // Recorded before the request goes out, so a refresh during the request sees this type as
        // already loaded.
        examType = ((TabActivity) getActivity()).currentTag;
        ExamDataManager.fetchExamCount(getContext(), false, examType, new ExamDataManager.ResultCallback<CategoriesModel[]>() {
            @Override
            public void onSuccess(final CategoriesModel[] result) {
                // The fragment may be detached by the time the reply arrives; the result is then
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        categories = result;
                        // A null result shows the empty view; an empty array hides it and shows an
                        // empty list.
                        emptyView.setVisibility(result == null ? View.VISIBLE : View.GONE);
                        adapter = new CategoriesAdapter(result, getActivity());
                        listView.setAdapter(adapter);
                    }
                });
            }

            @Override
            public void onFailure(Request call, IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string.net_error_wait, Toast.LENGTH_SHORT).show();
                        // Categories loaded earlier stay on screen after a failed reload. The
                        // empty view appears only when nothing was ever loaded.
                        if (categories == null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reloads when the exam type changed, else rebinds so the progress from ExamPrefs is current.
     */
    public void refreshCategories() {
        if (getActivity() == null) {
            return;
        }
        // A different tag means another exam type is selected and triggers a reload. Otherwise the
        // same data is only redrawn, and only once an adapter exists.
        if (!((TabActivity) getActivity()).currentTag.equals(examType)) {
            loadCategories();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void openPractice(CategoriesModel category, CategoriesModel sub) {
        // The tapped item supplies the title and count. The parent category id is always sent; the
        // sub category id is sent only when one was tapped, and is "" otherwise.
        CategoriesModel target = sub == null ? category : sub;
        ExamActivity.startWithCategory(getActivity(), target.title, ExamMode.CATEGORIES, examType, "",
                category.id, sub == null ? "" : sub.id, target.count);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Sets the host's content alpha back to 1 each time this tab is shown again.
        if (!hidden) {
            ((BaseActivity) getActivity()).setContentAlpha(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_categories, container, false);
        listView = (ExpandableListView) contentView.findViewById(R.id.categories_list);
        // the toolbar above the list grows by the status bar
        listView.setPadding(0, listView.getPaddingTop() + AppUtils.getStatusBarHeight(getActivity()), 0, listView.getPaddingBottom());
        emptyView = contentView.findViewById(R.id.fragment_empty_view);
        emptyView.findViewById(R.id.empty_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });
        // A category without sub categories is practised as a whole.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the list expand or collapse the group as usual; returning
                // true consumes the click.
                if (adapter.getChildrenCount(groupPosition) > 0) {
                    return false;
                }
                openPractice(categories[groupPosition], null);
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                openPractice(categories[groupPosition], categories[groupPosition].sub_categories[childPosition]);
                return true;
            }
        });
        ((BaseActivity) getActivity()).setContentAlpha(1);
        loadCategories();
        return contentView;
    }
}
