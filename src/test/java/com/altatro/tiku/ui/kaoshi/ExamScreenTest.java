/*
 * Drives the exam screen end to end under Robolectric. Each test opens ExamActivity through one of
 * its start helpers, taps and swipes its views, then checks the screen and, through server(), the
 * local HTTP server that StubServer starts on a free port. The static block must run before
 * anything reads the "tiku.server" property. Every test logs in the demo account in init() and
 * logs out in logout(), so server-side state is tied to that account. settle() is the shared
 * clock: it advances the main looper and gives background threads real time until a condition
 * holds, and the click, choose and swipe helpers each end with one round of it.
 */
package com.altatro.tiku.ui.kaoshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.altatro.tiku.EuApplication;
import com.altatro.tiku.R;
import com.altatro.tiku.api.AuthApi;
import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.model.SimulationItemModel;
import com.altatro.tiku.service.DownLoadService;
import com.altatro.tiku.start.Start;
import com.altatro.tiku.ui.account.AccountHelper;
import com.altatro.tiku.util.AppUtils;
import com.altatro.tiku.util.ExamPrefs;
import com.altatro.tiku.util.FileCacheUtils;
import com.liulishuo.filedownloader.services.FileDownloadService;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.altatro.tiku.model.QuestionNode;
import com.altatro.tiku.provider.TikuContentProvider;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exam screen as the tabs open it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExamScreenTest {
    static {
        // Port 0 lets the OS choose a free port; the returned port becomes the base URL that
        // server() and the screen's requests read, and tests that point the property elsewhere put
        // it back in a finally block.
        System.setProperty("tiku.server", "http://127.0.0.1:" + stub.server.StubServer.start(0));
    }

    /**
     * A condition that may throw, so a wait can call server(), which declares IOException,
     * directly.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Each of up to 200 rounds restarts the registered services, advances the main looper's clock
     * by 100 ms and sleeps 20 ms of real time so download and network threads can progress. In the
     * worst case that is 20 s of looper time and 4 s of sleep before the final assertion fails.
     * With a condition of true it returns after one round, which the helpers use as a single step.
     */
    static void settle(Check done) throws Exception {
        for (int i = 0; i < 200; i++) {
            Start.startServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.ok()) return;
            Thread.sleep(20);
        }
        assertTrue(done.ok());
    }

    @Before
    public void init() throws Exception {
        // Initialisation may finish asynchronously, so the test waits for the flag before touching
        // the app.
        EuApplication.ensureInitialized(Robolectric.buildActivity(Activity.class).get());
        settle(() -> EuApplication.initialized);
        // Every media source reports a duration of 3000 ms and no preparation delay, so playing
        // any data source does not fail for lack of media info.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The service table is emptied and refilled so each test sees exactly these two services,
        // whatever the previous test registered.
        Start.services.clear();
        Start.service(DownLoadService.class.getName());
        Start.service(FileDownloadService.SeparateProcessService.class.getName());
        // Every test runs as the demo account, and requests made by server() carry its user id and
        // token.
        new AuthApi(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123");
    }

    @After
    public void logout() {
        // Logging out after each test keeps the account from carrying into the next one.
        AccountHelper.logout();
    }

    /**
     * The starter is given a plain host activity, and the start helper only records an intent on
     * it. That intent is taken back with getNextStartedActivity and used to build the real
     * ExamActivity, so the extras are exactly the ones the helper set. The exam fragment is not
     * ready straight after setup, so the method waits until it exists and is resumed.
     */
    static ExamActivity open(Consumer<Activity> starter) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(host);
        ExamActivity a = Robolectric.buildActivity(ExamActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        settle(() -> a.getExamFragment() != null && a.getExamFragment().isResumed());
        return a;
    }

    static ExamActivity simulation() throws Exception {
        return open(h -> ExamActivity.start(h, "TEF 1", ExamMode.SIMULATION, "tef", "tef_sim_1"));
    }

    static ExamActivity category(String category, String sub) throws Exception {
        return open(h -> ExamActivity.startWithCategory(h, "语法", ExamMode.CATEGORIES, "tef", "", category, sub, 3));
    }

    static BaseExamFragment exam(ExamActivity a) {
        return a.getExamFragment();
    }

    static QuestionAreaFragment area(ExamActivity a) {
        // The outer pager picks the current area and the area's own pager picks the answer page,
        // so area() and options() always follow what is on screen after a swipe.
        return exam(a).areaFragments[exam(a).viewPager.getCurrentItem()];
    }

    static ListView options(ExamActivity a) {
        return area(a).answerFragments[area(a).viewPager.getCurrentItem()].listView;
    }

    static void choose(ExamActivity a, int option) throws Exception {
        // Options sit at list positions one higher than their index, as in mark(); choosing 2
        // clicks position 3 and records "C" in the first test.
        options(a).performItemClick(null, option + 1, option + 1);
        settle(() -> true);
    }

    static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle(() -> true);
    }

    /**
     * Presses the positive button of the most recent dialog, which must be an AlertDialog, then
     * lets one settle round handle the click.
     */
    static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> true);
    }

    static boolean shown(ExamActivity a, String tag) {
        // A fragment still held by the manager but not resumed counts as not shown.
        return a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).isResumed();
    }

    static String order(ExamActivity a) {
        return exam(a).orderText.getText().toString();
    }

    /** A finger drag across the view, from right to left when dx is negative. */
    static void swipe(View v, int dx) throws Exception {
        // The drag is centred on the view: with a width of 480 and dx of -300 it starts at x = 390
        // and ends at x = 90, with ten moves 10 ms apart and the release at 110 ms.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f - dx / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        settle(() -> true);
    }

    /**
     * The query carries the logged-in account's user id and token, so the answer is for the same
     * account the screen uses.
     */
    static String server(String op, String... body) throws Exception {
        URL url = new URL(System.getProperty("tiku.server") + "/api/v4/tiku/tef/" + op + "?userid="
                + AccountHelper.getUserId() + "&token=" + AccountHelper.getAccessToken());
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // setDoOutput switches HttpURLConnection to POST; with no body the request stays a GET.
        if (body.length > 0) {
            c.setDoOutput(true);
            c.getOutputStream().write(body[0].getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole response one token; an empty response would make
            // next() throw.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void optionsRecordAnswersAndSwipeAndTabsMove() throws Exception {
        // This category yields three questions, so the counter runs from 1/3 to 3/3.
        ExamActivity a = category("tef_grammar", "tef_grammar_1");
        choose(a, 2);
        assertEquals("C", exam(a).getAnswers()[0].answer);
        assertEquals("1/3", order(a));
        // A leftward swipe on the inner pager advances to the next question, and so does one on
        // the outer pager.
        swipe(area(a).viewPager, -300);
        assertEquals("2/3", order(a));
        swipe(exam(a).viewPager, -300);
        assertEquals("3/3", order(a));
        // Swiping right goes back to the second question before the counter is tapped to show the
        // jump bar.
        swipe(exam(a).viewPager, 300);
        exam(a).orderText.performClick();
        assertEquals(View.VISIBLE, exam(a).flingBar.getVisibility());
        Start.find(exam(a).flingBar, "1").performClick();
        settle(() -> true);
        assertEquals("1/3", order(a));
    }

    @Test
    public void answerCardShowsAnsweredAndJumps() throws Exception {
        ExamActivity a = category("tef_grammar", "tef_grammar_1");
        choose(a, 2);
        click(a, R.id.answer_card);
        settle(() -> shown(a, "answercard"));
        View card = a.getSupportFragmentManager().findFragmentByTag("answercard").getView();
        // getCreatedFromResId names the drawable resource, showing question 1 marked answered and
        // question 2 not.
        assertEquals(R.drawable.answercard_item_selected, shadowOf(Start.find(card, "1").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.answercard_item_unselected, shadowOf(Start.find(card, "2").getBackground()).getCreatedFromResId());
        Start.find(card, "3").performClick();
        settle(() -> !shown(a, "answercard"));
        assertEquals("3/3", order(a));
    }

    @Test
    public void submitScoresKeepsRecordAndShowsAnalysis() throws Exception {
        // Answering the first question and submitting from the answer card ends on the statistics
        // fragment, with a score line per part.
        ExamActivity a = simulation();
        choose(a, 0);
        click(a, R.id.answer_card);
        click(a, R.id.upload);
        confirm();
        settle(() -> shown(a, "statistics"));
        View stats = a.getSupportFragmentManager().findFragmentByTag("statistics").getView();
        assertNotNull(Start.find(stats, "听力理解：0 分"));
        assertNotNull(Start.find(stats, "阅读理解：0 分"));
        // Submitting also stores the result for the exam id locally, and the server's questions/2
        // list then holds the first listening question.
        assertNotNull(ExamDataManager.getUploadResult(a, "tef_sim_1"));
        assertTrue(ExamPrefs.consumeFlag());
        assertTrue(server("questions/2").contains("q_tef_l1_1"));

        // After the score, card and score screen swap in both directions; then a card entry jumps
        // to question 1 and the analysis shows its explanation.
        cardAndPanelInTurn(a);
        click(a, R.id.right_button);
        Start.find(a.getSupportFragmentManager().findFragmentByTag("answercard").getView(), "1").performClick();
        settle(() -> !shown(a, "answercard"));
        click(a, R.id.analysis);
        assertEquals(View.VISIBLE, a.findViewById(R.id.analysis_card).getVisibility());
        assertNotNull(Start.find(a.findViewById(R.id.analysis_card), "« une table pour deux » : on est au restaurant."));
        // Child 2 is option index 1 under the one-higher layout; its box shows it as the right
        // option although option 0 was the one chosen.
        OptionViewHolder right = (OptionViewHolder) options(a).getChildAt(2).getTag();
        assertEquals(R.drawable.selection_box_empty_right, shadowOf(right.optionBox.getBackground()).getCreatedFromResId());
    }

    static String top(ExamActivity a) {
        FragmentManager fm = a.getSupportFragmentManager();
        // The name of the newest back-stack entry; with an empty back stack the index is -1 and
        // the call throws.
        return fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
    }

    /** The panel's 查看答题卡 and the card's 查看成绩 bring each other to the front, as often as tapped. */
    static void cardAndPanelInTurn(ExamActivity a) throws Exception {
        // Two rounds show the switching keeps working after the first return, not just once.
        for (int i = 0; i < 2; i++) {
            click(a, R.id.right_button);
            assertEquals("answercard", top(a));
            click(a, R.id.upload);
            assertEquals("statistics", top(a));
        }
    }

    @Test
    public void recordRowShowsTheScoreAndTheAnswerCardInTurn() throws Exception {
        // Submitting with nothing answered still leaves tef_sim_1 with a result, so opening a
        // record with that id goes straight to the statistics screen.
        ExamActivity a = simulation();
        click(a, R.id.answer_card);
        click(a, R.id.upload);
        confirm();
        settle(() -> shown(a, "statistics"));
        SimulationItemModel record = new SimulationItemModel();
        record.id = "tef_sim_1";
        ExamActivity b = open(h -> AppUtils.openSimulationOrBrowse(h, "tef", record, "TEF 1"));
        assertEquals("statistics", top(b));
        cardAndPanelInTurn(b);
    }

    @Test
    public void listeningAudioDownloadsAndPlaysWithItsControls() throws Exception {
        ExamActivity a = category("tef_listen", "tef_listen_1");
        // Opening a listening category has already downloaded the first question's audio into the
        // file cache.
        assertTrue(FileCacheUtils.getCacheFileForUrl(exam(a).questionNode.getTiku(0).audio_url).length() > 0);
        area(a).audioPlayButton.performClick();
        settle(() -> true);
        // One tap starts playback and sets the button background to level 1; a second tap pauses.
        assertFalse(AudioPlayer.getInstance().isPaused());
        assertEquals(1, area(a).audioPlayButton.getBackground().getLevel());
        area(a).audioPlayButton.performClick();
        assertTrue(AudioPlayer.getInstance().isPaused());

        // A list with a URL that has no cache file and one that fails to download still ends in done.
        String pool = System.getProperty("tiku.server") + "/QuestionPool/";
        // An array element, because the anonymous callback can only capture effectively final
        // locals.
        boolean[] done = {false};
        ((DownLoadService) Start.service(DownLoadService.class.getName())).registerCallback("skipped",
                new DownLoadService.DownloadCallbackAdapter() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        done[0] = true;
                    }
                });
        // The callback is registered under the same key passed to startAudioDownload, so it is the
        // completion of this list that sets the flag.
        ExamDataManager.startAudioDownload(a, "skipped",
                new ArrayList<>(Arrays.asList(pool + "guide.html", "short", pool + "missing.wav")));
        settle(() -> done[0]);
    }

    @Test
    public void leavingTheListeningScreenLeavesNoCallbackInTheDownloadService() throws Exception {
        // The controller is kept, rather than just the activity, so the screen can be taken
        // through pause, stop and destroy.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExamActivity.startWithCategory(host, "听力", ExamMode.CATEGORIES, "tef", "", "tef_listen", "tef_listen_1", 3);
        org.robolectric.android.controller.ActivityController<ExamActivity> screen =
                Robolectric.buildActivity(ExamActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        settle(() -> exam(screen.get()) != null && exam(screen.get()).isResumed());
        String examId = exam(screen.get()).questionNode.exam_id;
        screen.pause().stop().destroy();
        // callbacks is a static field, hence get(null); after destroy it must hold no entry for
        // this exam id.
        Field callbacks = DownLoadService.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        assertFalse(((Map<?, ?>) callbacks.get(null)).containsKey(examId));
    }

    @Test
    public void favouriteTogglesOnTheServer() throws Exception {
        ExamActivity a = category("tef_grammar", "tef_grammar_1");
        click(a, R.id.collect);
        // The wait polls the server's favourite list until the question id appears, and the icon
        // then shows the selected state.
        settle(() -> server("favoriteid").contains("q_tef_g1_1"));
        assertEquals(R.drawable.exam_collect_icon_selected, shadowOf(exam(a).collectButton.getDrawable()).getCreatedFromResId());
        click(a, R.id.collect);
        // A second tap removes it again on the server.
        settle(() -> !server("favoriteid").contains("q_tef_g1_1"));
    }

    @Test
    public void leavingAnUnfinishedExamAndComingBackResumesIt() throws Exception {
        // A simulation has six questions; one answer and one swipe leave the screen at 2/6.
        ExamActivity a = simulation();
        choose(a, 0);
        swipe(area(a).viewPager, -300);
        assertEquals("2/6", order(a));
        // Leaving through the back button asks for confirmation; after it the activity finishes,
        // and a fresh screen restores both the answer and the position.
        click(a, R.id.exam_back);
        confirm();
        assertTrue(a.isFinishing());
        ExamActivity b = simulation();
        assertEquals("A", exam(b).getAnswers()[0].answer);
        assertEquals("2/6", order(b));
    }

    @Test
    public void questionsLoadFromTheLocalCacheTheSecondTime() throws Exception {
        // The first opening fills the local cache. The property is then pointed at port 1, where
        // nothing is expected to listen, so the second opening can only succeed from the cache.
        // The finally block restores the address for later tests.
        simulation().finish();
        String server = System.getProperty("tiku.server");
        System.setProperty("tiku.server", "http://127.0.0.1:1");
        try {
            assertEquals("1/6", order(simulation()));
        } finally {
            System.setProperty("tiku.server", server);
        }
    }

    @Test
    public void timeRunningOutInASimulationSubmits() throws Exception {
        ExamActivity a = simulation();
        // Five seconds of looper time let the exam clock start before its elapsed time is shifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The exam began 2200 s ago; its parts last 2100 s in all.
        exam(a).controller.session.addPausedTime(-2200 * 1000L);
        // The first confirm accepts the dialog the two next taps lead to; the timeout alert then
        // appears, and confirming it opens the statistics.
        click(a, R.id.next);
        click(a, R.id.next);
        confirm();
        assertNotNull(Start.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.alert_exam_timeout)));
        confirm();
        settle(() -> shown(a, "statistics"));
    }

    /** The provider, keeping each cursor it hands out. */
    public static class KeptCursors extends TikuContentProvider {
        /**
         * Static and never cleared, so it holds every cursor this provider class hands out in the
         * JVM; the count checked below relies on only that test querying through it.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor is returned unchanged, so whether it gets closed is left to the caller.
            Cursor c = super.query(uri, projection, selection, args, sortOrder);
            cursors.add(c);
            return c;
        }
    }

    @Test
    public void examRecordReadsCloseTheirCursors() throws Exception {
        // Registered with the app's package name as authority, so the resolver routes the app's
        // queries to this subclass.
        Robolectric.setupContentProvider(KeptCursors.class, RuntimeEnvironment.getApplication().getPackageName());
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        ExamDataManager.upsertExamRecord(r, "kept_cursors", "{}");
        ExamDataManager.updateExamRecord(r, "kept_cursors", "{}", "{}", 0, 5, 0);
        // One id has a record and one has none. Each of the seven reads must issue exactly one
        // query and close it on both paths, giving 2 × 7 = 14 cursors.
        for (String id : new String[]{"kept_cursors", "no_cursors"}) {
            ExamDataManager.getAnswerCurrentIndex(r, id);
            ExamDataManager.getAnswersCard(r, id);
            ExamDataManager.getAnswerRecordTimes(r, id);
            ExamDataManager.getAnswerUsedTime(r, id);
            ExamDataManager.getExamListenState(r, id);
            ExamDataManager.getQuestionNode(RuntimeEnvironment.getApplication(), id);
            ExamDataManager.hasUploadResult(r, id);
        }
        assertEquals(14, KeptCursors.cursors.size());
        for (Cursor c : KeptCursors.cursors) assertTrue(c.isClosed());
    }

    @Test
    public void questionNodeDropsAnItemFromAPlainSheetAndRefusesBadJson() {
        // Truncated JSON gives null rather than a half-filled node.
        assertNull(new QuestionNode().parse("{\"categories\": ["));
        // There are two items: the first holds q1, the second holds q2 and q3. getAnswer is called
        // before deleteItem, so the deletion is checked on an answer array that already exists.
        // Removing item 0 leaves 3 − 1 = 2 answers, starting at q2.
        QuestionNode node = new QuestionNode().parse("{\"categories\":[{\"id\":\"c\",\"downloadfiles\":[],\"tiku\":["
                + "{\"questions\":[{\"qid\":\"q1\"}]},{\"questions\":[{\"qid\":\"q2\"},{\"qid\":\"q3\"}]}]}]}");
        node.getAnswer();
        node.deleteItem(0);
        assertEquals(2, node.getAnswer().length);
        assertEquals("q2", node.getAnswer()[0].qid);
    }

    /**
     * The drawable resource of an option's box, at the same one-higher child position choose()
     * uses.
     */
    static int mark(ExamActivity a, int option) {
        View box = ((OptionViewHolder) options(a).getChildAt(option + 1).getTag()).optionBox;
        return shadowOf(box.getBackground()).getCreatedFromResId();
    }

    @Test
    public void removingAMistakeLeavesTheOthersWithTheirOwnMarks() throws Exception {
        // Two results are posted for exam "m" before the mistakes screen opens; the first question
        // then shows option 0, answered A, as wrong and option 1 as the right one.
        server("checkresult", "{\"exam_id\":\"m\",\"results\":[{\"qid\":\"q_tef_l1_1\",\"answer\":\"A\"},"
                + "{\"qid\":\"q_tef_r1_2\",\"answer\":\"D\"}]}");
        ExamActivity a = open(h -> ExamActivity.start(h, ExamMode.WRONG, "tef"));
        assertEquals(R.drawable.selection_box_wrong, mark(a, 0));
        assertEquals(R.drawable.selection_box_empty_right, mark(a, 1));
        // After deleting, one mistake remains, and its boxes show no wrong or right mark carried
        // over from the removed question.
        click(a, R.id.delete_wrong);
        settle(() -> !server("questions/2").contains("q_tef_l1_1"));
        assertEquals("1/1", order(a));
        assertEquals(R.drawable.selection_box_empty, mark(a, 0));
        assertEquals(R.drawable.selection_box_empty, mark(a, 1));
    }
}
