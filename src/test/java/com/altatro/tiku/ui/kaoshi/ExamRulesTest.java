/*
 * Builds one exam from EXAM, then checks navigation rules, answer selection, per-question timing,
 * option drawing, audio and the answer card against it. setUp needs the application initialized
 * before parsing. Every test works on the fresh node and state that setUp builds.
 */
package com.altatro.tiku.ui.kaoshi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.altatro.tiku.EuApplication;
import com.altatro.tiku.R;
import com.altatro.tiku.model.QuestionNode;
import com.altatro.tiku.util.FileCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the exam screen rests on: navigation between parts, answer checking, timing kept per question. */
@RunWith(RobolectricTestRunner.class)
public class ExamRulesTest {
    /**
     * Three parts. tef_listen has a 600-second limit and one item holding q1 and q2. tef_read has
     * one item holding q3. tef_grammar has two items holding q4 and q5. q1's options have types 0
     * and 1, q2's have types -2 and 1, and the other questions have none.
     */
    private static final String EXAM = "{\"categories\":["
            + "{\"id\":\"tef_listen\",\"exam_time\":600,\"downloadfiles\":[],\"tiku\":[{\"exam_id\":\"e\",\"questions\":["
            + "{\"qid\":\"q1\",\"answers\":[{\"id\":\"A\",\"type\":0},{\"id\":\"B\",\"type\":1}]},"
            + "{\"qid\":\"q2\",\"answers\":[{\"id\":\"A\",\"type\":-2},{\"id\":\"B\",\"type\":1}]}]}]},"
            + "{\"id\":\"tef_read\",\"downloadfiles\":[],\"tiku\":[{\"questions\":[{\"qid\":\"q3\",\"answers\":[]}]}]},"
            + "{\"id\":\"tef_grammar\",\"downloadfiles\":[],\"tiku\":[{\"questions\":[{\"qid\":\"q4\",\"answers\":[]}]},"
            + "{\"questions\":[{\"qid\":\"q5\",\"answers\":[]}]}]}]}";

    private QuestionNode node;
    private ExamState state;

    @Before
    public void setUp() throws Exception {
        EuApplication.ensureInitialized(Robolectric.buildActivity(Activity.class).get());
        // Waits for EuApplication.initialized before the exam is parsed.
        ExamScreenTest.settle(() -> EuApplication.initialized);
        node = new QuestionNode().parse(EXAM);
        state = new ExamState(new Intent());
        state.setQuestion(node);
    }

    @Test
    public void defaultRuleHoldsTheListeningPartUntilItsPhaseIsOver() {
        ListeningFilter rule = new ListeningFilter(node, state);
        // In phase 1, both moves between 0 and 1 are refused while 1→2 passes; in phase 2, the
        // same moves between 0 and 1 pass.
        state.listenPhase = 1;
        assertFalse(rule.isCorrect(0, 1));
        assertFalse(rule.isCorrect(1, 0));
        assertTrue(rule.isCorrect(1, 2));
        state.listenPhase = 2;
        assertTrue(rule.isCorrect(0, 1));
        assertTrue(rule.isCorrect(1, 0));
    }

    @Test
    public void tefRuleMovesOnlyWithinOnePart() {
        SameCategoryRule rule = new SameCategoryRule(node);
        // 2→3 and staying at 1 pass; 1→2 and 0→1 are refused.
        assertTrue(rule.isCorrect(2, 3));
        assertTrue(rule.isCorrect(1, 1));
        assertFalse(rule.isCorrect(1, 2));
        assertFalse(rule.isCorrect(0, 1));
    }

    @Test
    public void choosingAnOptionAgainClearsIt() {
        ExamController controller = new ExamController(state, node, node.getAnswer(), null);
        // selectAnswer(2, 0) returns B, and the same call again returns an empty string. After B
        // is chosen once more, selectAnswer(1, 0) returns A.
        assertEquals("B", controller.selectAnswer(2, 0));
        assertEquals("", controller.selectAnswer(2, 0));
        controller.selectAnswer(2, 0);
        assertEquals("A", controller.selectAnswer(1, 0));
        // The answer array keeps EXAM's order, with q1 first.
        assertEquals("q1", node.getAnswer()[0].qid);
    }

    @Test
    public void eachQuestionKeepsItsOwnTime() throws Exception {
        state.setQuestionIndex(0);
        Thread.sleep(40);
        state.setQuestionIndex(1);
        // Moving away from index 0 stores its elapsed time, which is at least the 40 ms slept.
        long first = state.durations.get(0);
        Thread.sleep(40);
        state.setQuestionIndex(0);
        long second = state.durations.get(1);
        assertTrue(first >= 40 && first < 10000 && second >= 40 && second < 10000);
        // getDurations adds the running time of the current question, so index 0 has grown since
        // it was stored. Index 1 is no longer running and stays unchanged.
        assertTrue(state.getDurations().get(0) >= first);
        assertEquals(second, (long) state.getDurations().get(1));
    }

    @Test
    public void firstMoveIsKeptAndReadingTheTimesLeavesThemRunning() throws Exception {
        state.setQuestionIndex(1);
        // The first move from the new state is taken as given.
        assertEquals(1, state.getQuestionIndex());
        Thread.sleep(40);
        // Reading the times twice must not stop the clock: the value stored on leaving is at least
        // the value read.
        state.getDurations();
        long spent = state.getDurations().get(1);
        state.setQuestionIndex(0);
        long kept = state.durations.get(1);
        assertTrue(spent >= 40 && kept >= spent && kept < 10000);
    }

    @Test
    public void optionOfAnUnansweredQuestionShowsEmpty() {
        Activity host = Robolectric.buildActivity(Activity.class).get();
        // A null answer must draw the empty selection box.
        node.getAnswer()[0].answer = null;
        ExamController controller = new ExamController(state, node, node.getAnswer(), new ExamPresenter(null, state, host));
        OptionViewHolder holder = new OptionViewHolder();
        holder.optionBox = new View(host);
        controller.showOption(holder, "A", 0);
        // getCreatedFromResId names the drawable resource the background was loaded from.
        assertEquals(R.drawable.selection_box_empty, shadowOf(holder.optionBox.getBackground()).getCreatedFromResId());
    }

    @Test
    public void audioFromItsAddressIsPreparedAndResumeAfterReleasePlaysNothing() {
        // Every source reports 3000 ms. The url's cache-file path fails to load, so a duration of
        // 3000 ms shows that the address itself was prepared.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        String url = "http://127.0.0.1:1/tiku/audio/listening/not-cached-audio.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(FileCacheUtils.getCacheFileForUrl(url).getAbsolutePath()),
                new IOException("not cached"));
        AudioPlayer audio = AudioPlayer.getInstance();
        audio.play(url, null);
        assertEquals(3000, audio.getDuration());
        audio.release();
        // resume after release leaves the player paused rather than playing.
        audio.resume();
        assertTrue(audio.isPaused());
    }

    @Test
    public void answerCardStopsAtTheLastAnswerWhenAGroupEndsPastIt() {
        ExamActivity host = Robolectric.buildActivity(ExamActivity.class).get();
        // The group count of 8 exceeds EXAM's five questions. The card reports 3 rows, and
        // building every row must not throw.
        AnswerCardAdapter card = new AnswerCardAdapter(host, node.getAnswer(), new String[]{"TEF"}, new int[]{8});
        assertEquals(3, card.getCount());
        for (int i = 0; i < card.getCount(); i++) {
            card.getView(i, null, new FrameLayout(host));
        }
    }
}
