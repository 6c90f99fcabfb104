/*
 * Holds the changing state of one exam screen. It covers the mode, ids and type read from the
 * launch Intent, the submission state, the current item and question position, and time spent per
 * question. Timing uses the overall question index from the QuestionNode. While a question is
 * shown, its durations entry holds a start timestamp adjusted for earlier time, and leaving the
 * question turns the entry back into total milliseconds. getDurations reads the running total
 * without stopping the clock. setQuestion must come before position changes for any timing to
 * happen.
 */
package com.altatro.tiku.ui.kaoshi;

import android.content.Intent;

import com.altatro.tiku.model.QuestionNode;

import java.util.HashMap;
import java.util.HashSet;

public class ExamState {

    /**
     * The presenter moves the state from NOT_SUBMITTED to SUBMITTING while uploading, then to
     * FINISHED on success or back to NOT_SUBMITTED on failure.
     */
    public static final int STATE_NOT_SUBMITTED = 111;
    public static final int STATE_SUBMITTING = 112;
    public static final int STATE_FINISHED = 113;

    /**
     * Intent extra keys. The constructor copies several of them into extras, where the presenter
     * reads them under the same literal strings.
     */
    public static final String EXTRA_EXAM_TITLE = "examtitle";
    public static final String EXTRA_VIEW_TYPE = "viewtype";
    public static final String EXTRA_EXAM_ID = "examid";
    public static final String EXTRA_CATEGORY_ID = "categoryid";
    public static final String EXTRA_SUBCATEGORY_ID = "subcategoryid";
    public static final String EXTRA_EXAM_TYPE = "examtype";
    public static final String EXTRA_CATEGORY_COUNT = "categorycount";

    private int itemIndex = 0;
    private int questionIndex = 0;

    public int listenPhase = 0;

    public int state = STATE_NOT_SUBMITTED;

    /**
     * Read through getElapsed and changed only through addPausedTime.
     */
    private long pausedTime = 0;

    //Simulation is the only state that requires visiting info
    private HashSet<String> visited = new HashSet<>();

    /**
     * Maps an overall question index to the total milliseconds spent on it, or, for the question
     * shown now, to its adjusted start timestamp.
     */
    HashMap<Integer, Long> durations;
    private QuestionNode question;
    private long beginTime = 0;
    private long firstViewTime = 0;
    /**
     * Overall index of the question whose entry is currently a running timestamp.
     */
    private Integer lastIndex = 0;

    public ExamMode previousMode;
    public String examTitle;
    public String examType;
    public ExamMode viewType;
    public HashMap<String, String> extras;

    ExamState(Intent intent) {
        this(intent, STATE_NOT_SUBMITTED);
    }

    /**
     * categorycount is stored as a string, "0" when the extra is absent, while the other extras
     * may be null.
     */
    ExamState(Intent intent, int i) {
        this.examTitle = intent.getStringExtra(EXTRA_EXAM_TITLE);
        this.examType = intent.getStringExtra(EXTRA_EXAM_TYPE);
        this.viewType = (ExamMode) intent.getSerializableExtra(EXTRA_VIEW_TYPE);
        this.state = i;

        extras = new HashMap<String, String>();
        extras.put("examtype", examType);
        extras.put("examid", intent.getStringExtra(EXTRA_EXAM_ID));
        extras.put("subcategoryid", intent.getStringExtra(EXTRA_SUBCATEGORY_ID));
        extras.put("categoryid", intent.getStringExtra(EXTRA_CATEGORY_ID));
        extras.put("categorycount", String.valueOf(intent.getIntExtra("categorycount", 0)));
    }

    /**
     * Records only in simulation mode, so hasVisited is false for every key in other modes.
     */
    public void addVisited(String s) {
        if (viewType == ExamMode.SIMULATION)
            visited.add(s);
    }

    public boolean hasVisited(String s) {
        return visited.contains(s);
    }

    public long getElapsed() {
        return pausedTime;
    }

    public void addPausedTime(long time) {
        pausedTime += time;
    }

    /**
     * Example: question 0 has 3000 ms stored and is shown again at t=10000, so its entry becomes
     * 7000. A call at t=12000 returns a copy with 5000 for question 0, and the stored 7000 stays.
     * Before any question is timed, the raw map is returned.
     */
    public HashMap<Integer, Long> getDurations() {
        if (durations == null)
            durations = new HashMap<>();

        if (question == null)
            return durations;

        // A copy in which the current question's entry is the time spent up to now; the stored
        // entry stays as it is, so timing goes on.
        Long currentTime = System.currentTimeMillis();
        Long time = durations.get(lastIndex);
        if (time == null) {
            return durations;
        }

        HashMap<Integer, Long> spent = new HashMap<>(durations);
        spent.put(lastIndex, currentTime - time);
        return spent;
    }

    /**
     * Set on the first call and fixed afterwards; 0 means not yet set.
     */
    public long getFirstViewTime() {
        if (firstViewTime == 0) {
            firstViewTime = System.currentTimeMillis();
        }
        return firstViewTime;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    /**
     * Example: question 0 is first shown at t=1000 and question 1 at t=4000, giving entry 0 = 3000
     * and entry 1 = 4000. Returning to 0 at t=10000 gives entry 1 = 6000 and entry 0 = 10000 -
     * 3000 = 7000, so timing resumes.
     */
    public void setQuestionIndex(int index) {
        if (question != null) {
            Integer newIndex = question.getQuestionIndex(itemIndex, index);

            // The first call starts the clock for the question being shown.
            if (durations == null) {
                this.durations = new HashMap<>();
                durations.put(newIndex, System.currentTimeMillis());
                lastIndex = newIndex;
            }

            // Same overall question (or the one just seeded), so timing stays unchanged.
            if (lastIndex.equals(newIndex)) {
                questionIndex = index;
                return;
            } 
            
            Long currentTime = System.currentTimeMillis();
            Long time = durations.get(lastIndex);
            if (time == null) {
                time = new Long(0);
            }

            durations.put(lastIndex, currentTime - time);

            Long time2 = durations.get(newIndex);
            if (time2 == null) {
                time2 = new Long(0);
            }

            // A question never shown before gets the current time as is. A revisited one gets the
            // current time minus its total, so its timing carries on from where it stopped.
            durations.put(newIndex, currentTime - time2);

            lastIndex = newIndex;
        }

        questionIndex = index;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    /**
     * Leaves timing alone. The next setQuestionIndex uses the new item when it works out the
     * overall index.
     */
    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public long getBeginTime() {
        if (beginTime == 0) {
            beginTime = System.currentTimeMillis();
        }

        return beginTime;
    }

    public void setQuestion(QuestionNode questionNode) {
        this.question = questionNode;
    }

    /**
     * Fills durations only when none exist yet, so restored values never replace timing that has
     * already started.
     */
    public void setDurations(HashMap<Integer, Long> durations2) {
        if (durations != null)
            return;
        durations = durations2;
    }

}
