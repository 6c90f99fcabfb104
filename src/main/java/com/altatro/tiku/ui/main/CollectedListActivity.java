/*
 * Reads the mode and exam type from the intent. On every onResume it fetches the matching
 * questions and fills a plain text list with their numbered contents. Replies from ExamDataManager
 * are applied on the UI thread through showItems, and a failure empties the list so the empty view
 * shows. Tapping any row opens ExamActivity with the same mode and exam type, whichever row was
 * tapped.
 */
package com.altatro.tiku.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altatro.tiku.R;
import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.model.QuestionNode;
import com.altatro.tiku.ui.kaoshi.ExamActivity;
import com.altatro.tiku.ui.kaoshi.ExamMode;

import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The favourites (COLLECTED) or mistakes (WRONG) of an exam type, as the server lists them. A
 * question opens the exam screen in the same mode; the list is loaded again on each return, so a
 * mistake removed there is gone here.
 */
public class CollectedListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ExamMode mode;
    private String examType;
    private ArrayAdapter<String> adapter;

    /**
     * The mode travels as a Serializable extra under "viewtype" and the exam type under
     * "examtype"; onCreate reads both.
     */
    public static void start(Activity activity, ExamMode mode, String examType) {
        Intent intent = new Intent(activity, CollectedListActivity.class);
        intent.putExtra("viewtype", mode);
        intent.putExtra("examtype", examType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any mode other than COLLECTED, including a missing one, gets the mistakes title and from
        // value.
        mode = (ExamMode) getIntent().getSerializableExtra("viewtype");
        examType = getIntent().getStringExtra("examtype");
        setContentView(R.layout.activity_collected_list);
        setTranslucentStatus(true);
        bindToolbarViews();
        setTitleText(getString(mode == ExamMode.COLLECTED ? R.string.account_collections_set
                : R.string.account_incorrect_set));
        setupBackButton();
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the favourites mode refreshes ExamDataManager's collected list before fetching.
        if (mode == ExamMode.COLLECTED) {
            ExamDataManager.loadCollectedList(this, examType);
        }
        HashMap<String, String> conditions = new HashMap<String, String>();
        conditions.put("examtype", examType);
        // The last argument is "3" for favourites and "2" for mistakes, matching the from values
        // of ExamApi.fetchQuestions. Only examtype is set as a condition.
        ExamDataManager.fetchQuestion(this, false, conditions, new ExamDataManager.ResultCallback<QuestionNode>() {
            @Override
            public void onSuccess(QuestionNode node) {
                final ArrayList<String> items = new ArrayList<String>();
                // A null node gives an empty list. Rows read "1. content", "2. content" and so on.
                for (int i = 0; node != null && i < node.questionSize(); i++) {
                    items.add((i + 1) + ". " + node.getQuestion(i).content);
                }
                showItems(items);
            }

            @Override
            public void onFailure(Request call, IOException exception) {
                // A failed load clears the list, so the empty view replaces any stale rows.
                showItems(new ArrayList<String>());
            }
        }, mode == ExamMode.COLLECTED ? "3" : "2");
    }

    private void showItems(final ArrayList<String> items) {
        // The replies can arrive off the main thread, and the adapter may only change on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first replaces the rows instead of appending, so repeated resumes don't
                // duplicate them.
                adapter.clear();
                adapter.addAll(items);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExamActivity.start(this, mode, examType);
    }
}
