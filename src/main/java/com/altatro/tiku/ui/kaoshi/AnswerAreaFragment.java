/*
 * Lists the answer options of one question in a `ListView`, with a header row that shows the
 * question number and text. `setQuestion` must be called before `onCreateView`, which reads the
 * question straight away. A tap on an option goes to the `AnswerCardListener` with the row
 * position and the question index, and the list is then redrawn so each row's look is set again
 * through the listener's `showOption`.
 */
package com.altatro.tiku.ui.kaoshi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altatro.tiku.R;
import com.altatro.tiku.model.QuestionModel;

public class AnswerAreaFragment extends Fragment {
    ListView listView;
    QuestionModel question;
    private BaseAdapter adapter;
    /**
     * Receives selections and styles each option row; rows call it while binding, so it must be
     * set before the list draws.
     */
    AnswerCardListener listener;

    /**
     * Holds the inflated header with the question text, or an empty view when the question has no
     * text.
     */
    View headerView;

    public AnswerAreaFragment() {
        // Required empty public constructor
    }

    /**
     * `position` counts the header row, so option A arrives as 1; without a listener the tap does
     * nothing.
     */
    private void onAnswerSelected(int position) {
        if (listener != null) {
            listener.selectAnswer(position, question._index);
            adapter.notifyDataSetChanged();
        }
    }


    private void setupListView() {

        if(question != null) {
            // An empty header replaces the text header when the question has no text, so the
            // header still sits at position 0 and option positions stay offset by one.
            if(TextUtils.isEmpty(question.content)) {
                headerView = new View(getContext());
            }

            // The header is added before `setAdapter`, an order that older `ListView` versions
            // require.
            listView.addHeaderView(headerView);

            adapter = new AnswerAdapter();
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position == 0) {    // the header is at 0
                    return;
                } else {
                    onAnswerSelected(position);
                }
            }
        });
    }

    /**
     * Passes the option id and the question index to the listener, which styles this row's
     * `OptionViewHolder`.
     */
    private void onItemBound(OptionViewHolder item, String aid, String qid) {
        listener.showOption(item, aid, question._index);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setQuestion(QuestionModel question) {
        this.question = question;
    }

    public void setListener(AnswerCardListener listener) {
        this.listener = listener;
        // Re-binding makes showOption run again with the new listener.
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    class AnswerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // No question gives an empty list.
            if (question == null) {
                return 0;
            }
            return question.answers.length;
        }

        @Override
        public Object getItem(int position) {
            return question.answers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A holder is made only for a newly inflated row; a recycled row reuses the holder
                // stored in its tag.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_answerarea_answersitem, parent, false);
                OptionViewHolder holder = new OptionViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.answers);
                holder.optionBox = convertView.findViewById(R.id.icon);
                holder.rootView = (View) holder.optionBox.getParent();
                convertView.setTag(holder);
            }

            OptionViewHolder holder = (OptionViewHolder) convertView.getTag();

            // Letters follow the position: 0 gives 'A', 2 gives 'C', and the label reads "C.    "
            // plus the option title.
            char option = (char)(position + 'A');
            String optionString = option + ".    ";

            holder.label.setText(optionString + question.answers[position].title);


            onItemBound(holder, question.answers[position].id, question.qid);

            // With no question text there is no visible header, so the first option gets 30 px of
            // top padding instead.
            if(TextUtils.isEmpty(question.content) && position==0) {
                convertView.setPadding(0,30,0,0);
            }

            // The last option gets 30 px of bottom padding to keep it clear of the list's edge.
            if(position == question.answers.length-1) {
                convertView.setPadding(0,0,0,30);
            }

            return convertView;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_questionfragment_answerarea,
                container, false);
        listView = (ListView) root.findViewById(R.id.answer_area);
        listView.setDivider(null);

        headerView = inflater.inflate(
                R.layout.fragment_answerarea_answershead, listView, false);
        TextView tvQuestion = (TextView) headerView.findViewById(R.id.question);
        TextView tvOrder = (TextView) headerView.findViewById(R.id.question_order);

        tvQuestion.setText(question.content);
        // `_index` starts at zero, so index 0 is shown as "1.".
        tvOrder.setText((question._index+1)+".");
        setupListView();

        return root;
    }
}
