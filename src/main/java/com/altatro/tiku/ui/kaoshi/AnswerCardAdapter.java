/*
 * Lays out an exam's answers as a grid list for an answer card, where each group gets a title row
 * followed by rows of four numbered cells, all flattened into one position sequence. The
 * constructor builds the row table and header positions. getCount and getItemViewType read them,
 * and getView maps a flat position either to a group title or to a group and row. Each cell is
 * coloured from the answers array, by graded result when the entries are upload results and
 * otherwise by whether an answer was given and marked as known. A tap on a cell reports that
 * answer's item and question indices to the activity.
 */
package com.altatro.tiku.ui.kaoshi;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altatro.tiku.R;
import com.altatro.tiku.model.AnswersCardResultModel;
import com.altatro.tiku.model.UploadAnswerResultModel;

import java.util.ArrayList;
import java.util.List;

public class AnswerCardAdapter extends BaseAdapter {

    /**
     * Cells per row; each row array and the holder's four TextViews have this width.
     */
    private final int COLUMNS = 4;

    private ExamActivity activity;

    private String[] titles;

    /**
     * Exclusive end index into the answers array for each group, counted over all groups so far;
     * one entry per title.
     */
    private int[] questionEnds;

    /**
     * Flat list position of each group's header, filled by buildRows; the group's rows take the
     * positions right after it.
     */
    private int[] itemStarts;

    /**
     * Number of flat positions, one header per group plus all rows, counted up in buildRows.
     */
    private int totalCount;

    /**
     * Per group, rows of four answer indices, with -1 in empty cells.
     */
    private List<int[]>[] rows;

    private AnswersCardResultModel[] answers;

    private final Drawable unselectedDrawable, selectedDrawable, dontKnowDrawable, rightDrawable, wrongDrawable;

    private int unselectedTextColor, selectedDontKnowTextColor;

    public AnswerCardAdapter(ExamActivity activity, AnswersCardResultModel[] answersCardModels, String[] titles,
            int[] questionEnds) {
        super();
        this.titles = titles;
        this.questionEnds = questionEnds;
        // buildRows reads questionEnds and writes itemStarts and totalCount, so questionEnds must
        // be set before this call.
        rows = buildRows(answersCardModels.length);
        answers = answersCardModels;

        this.activity = activity;
        unselectedDrawable = activity.getResources().getDrawable(
                R.drawable.answercard_item_unselected);
        selectedDrawable = activity.getResources().getDrawable(
                R.drawable.answercard_item_selected);
        dontKnowDrawable = activity.getResources().getDrawable(
                R.drawable.answercard_item_dontknow);
        rightDrawable = activity.getResources().getDrawable(
                R.drawable.answercard_item_right);
        wrongDrawable = activity.getResources().getDrawable(
                R.drawable.answercard_item_wrong);

        unselectedTextColor = activity.getResources().getColor(R.color.unselected_txt);
        selectedDontKnowTextColor = activity.getResources().getColor(
                R.color.selected_dontknow_txt);
    }

    /**
     * Splits answer indices 0..answersSize-1 into groups and four-wide rows. For example, with 6
     * answers and questionEnds {4, 6}, group 0 has its header at position 0 and row {0,1,2,3} at
     * 1, group 1 has its header at 2 and row {4,5,-1,-1} at 3, and totalCount ends at 4.
     */
    private ArrayList<int[]>[] buildRows(int answersSize) {
        int groupSize = questionEnds.length;
        ArrayList<int[]>[] completeTable = new ArrayList[groupSize];
        itemStarts = new int[questionEnds.length];
        int count = 0;
        for (int i = 0; i < groupSize; ++i) {
            completeTable[i] = new ArrayList<int[]>();
            // The header takes the current position, and the +1 after the group's rows counts it.
            itemStarts[i] = totalCount;
            // Row building stops once every answer is placed, so an end beyond answersSize is cut
            // short, also within a row.
            while (count < answersSize) {
                int[] row = new int[] { -1, -1, -1, -1 };
                // A row stops early at the group's end or the last answer, leaving -1 in the
                // unused cells.
                for (int j = 0; j < COLUMNS && count != questionEnds[i] && count < answersSize; ++j) {
                    row[j] = count;
                    count++;
                }
                // A row is added even if no cell was filled, so a group whose end equals the
                // running count on entry still gets one blank row.
                completeTable[i].add(row);
                totalCount++;
                // Only an exact match ends the group; otherwise it keeps taking answers until all
                // are placed.
                if (count == questionEnds[i]) {
                    break;
                }
            }
            totalCount += 1;
        }
        return completeTable;
    }

    /**
     * Returns the group whose header sits at this position, or -1 for a row position.
     */
    private int findHeaderPosition(int position) {
        for (int i = 0; i < itemStarts.length; ++i) {
            if (itemStarts[i] == position) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rows are not rebuilt here, so the new array must hold every index the existing rows refer
     * to; cells change only when the list next binds its views.
     */
    public void setAnswers(AnswersCardResultModel[] answers) {
        this.answers = answers;
    }

    private class AnswerViewHolder {
        TextView[] answerViews;
    }

    /**
     * Binds one row of four cells, reusing the passed view and its holder when one is given; group
     * and row index the rows table directly, as worked out by getView.
     */
    public View getAnswerView(int group, int row, View view, final ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.fragment_answercard_ilist_tem,
                    viewGroup, false);
            AnswerViewHolder holder = new AnswerViewHolder();
            holder.answerViews = new TextView[COLUMNS];
            holder.answerViews[0] = (TextView) view
                    .findViewById(R.id.answer1);
            holder.answerViews[1] = (TextView) view
                    .findViewById(R.id.answer2);
            holder.answerViews[2] = (TextView) view
                    .findViewById(R.id.answer3);
            holder.answerViews[3] = (TextView) view
                    .findViewById(R.id.answer4);

            for (TextView answerView : holder.answerViews) {
                // Listeners are attached once per inflated view and read the answer index from the
                // cell's tag at click time, so they follow the row the view is currently bound to.
                answerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int index = Integer.parseInt((String) v.getTag());
                        activity.updateExamProgress(answers[index].tikuitem_index,
                                answers[index].question_index);
                    }
                });
            }
            view.setTag(holder);
        }

        int[] rowData = rows[group].get(row);
        for (int i = 0; i < COLUMNS; ++i) {
            TextView answerView = ((AnswerViewHolder) view.getTag()).answerViews[i];
            // Each cell is hidden first so a recycled view shows no stale cell where this row has
            // -1.
            answerView.setVisibility(View.INVISIBLE);
            if (rowData[i] != -1) {
                // Cells show the 1-based number, e.g. index 4 shows 5, while the tag keeps the
                // 0-based index for the click handler.
                answerView.setText(String.valueOf(rowData[i] + 1));
                answerView.setVisibility(View.VISIBLE);
                answerView.setTag(String.valueOf(rowData[i]));

                // The type of the first entry picks the mode for the whole array: graded results
                // or plain answer-card marks.
                if (answers[0] instanceof UploadAnswerResultModel) {
                    // Result type 1 gets the right background and -1, 0 and 2 the wrong one; any
                    // other value leaves the background as it was.
                    if (((UploadAnswerResultModel) answers[rowData[i]]).result_type.equals("1"))
                        answerView.setBackgroundDrawable(rightDrawable);// 正确
                    if (((UploadAnswerResultModel) answers[rowData[i]]).result_type.equals("-1"))
                        answerView.setBackgroundDrawable(wrongDrawable);// 错误
                    if (((UploadAnswerResultModel) answers[rowData[i]]).result_type.equals("0"))
                        answerView.setBackgroundDrawable(wrongDrawable);
                    if (((UploadAnswerResultModel) answers[rowData[i]]).result_type.equals("2"))
                        answerView.setBackgroundDrawable(wrongDrawable);
                    answerView.setTextColor(Color.WHITE);
                } else {
                    // No answer text means unanswered; otherwise type 0 marks the answer as don't
                    // know.
                    if (TextUtils.isEmpty(answers[rowData[i]].answer)) {
                        answerView.setBackgroundDrawable(unselectedDrawable);
                        answerView.setTextColor(unselectedTextColor);
                    } else {
                        if (answers[rowData[i]].type == 0) { // 不会
                            answerView.setBackgroundDrawable(dontKnowDrawable);
                            answerView.setTextColor(selectedDontKnowTextColor);
                        } else { // 会
                            answerView.setBackgroundDrawable(selectedDrawable);
                            answerView.setTextColor(Color.WHITE);
                        }
                    }
                }
            }

        }
        return view;
    }

    /**
     * Inflates a new title view on every call, ignoring the passed view; position here is the
     * group index, not a flat position.
     */
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        view = inflater.inflate(R.layout.layout_answercard_parent, viewGroup,
                false);
        TextView textView = (TextView) view.findViewById(R.id.navigation_text_left);
        textView.setText(titles[position]);
        return view;
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header position and 1 a row.
        for (int start : itemStarts) {
            if (start == position) {
                return 0;
            }
        }
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; cells read rows and answers by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int headerPosition = findHeaderPosition(position);
        if (headerPosition != -1) {
            return getHeaderView(headerPosition, view, viewGroup);
        }
        // The first header past the position starts the next group, so the row belongs to the
        // group before it, at the distance past that group's header minus one; with headers at {0,
        // 2}, position 1 maps to group 0, row 0.
        for (int i = 0; i < itemStarts.length; ++i) {
            if (itemStarts[i] > position) {
                return getAnswerView(i - 1, position - itemStarts[i - 1] - 1, view, viewGroup);
            }
        }
        // A position after the last header belongs to the last group.
        return getAnswerView(itemStarts.length - 1, position - itemStarts[itemStarts.length - 1]
                - 1, view, viewGroup);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

}
