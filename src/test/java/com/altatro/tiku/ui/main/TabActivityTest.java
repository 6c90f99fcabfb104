/*
 * Robolectric tests of the tab screen as a whole: the exam-type dialog and how the choice is
 * remembered, recreation, the error toast when the server cannot be reached, the exam-date board
 * and the done count that comes from the server. Most tests reach the screen through launch, which
 * starts the app's launcher activity and builds TabActivity from the intent it fires. setUp clears
 * the saved type and TEF count and logOut clears the login, so no test sees what an earlier one
 * left behind. await is shared with ExamTabsTest: it turns the main looper in 100 ms steps while
 * the network threads answer.
 */
package com.altatro.tiku.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.altatro.dict.util.JniApi;
import com.altatro.tiku.R;
import com.altatro.tiku.api.ApiConstants;
import com.altatro.tiku.api.AuthApi;
import com.altatro.tiku.util.ExamPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The tab screen's jobs against the server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {
    /**
     * Started when the class loads, on a port the system chooses. Tests that change tiku.server
     * set it back to this value.
     */
    private static final String SERVER = "http://127.0.0.1:" + StubServer.start(0);

    private TabActivity tabs;

    @Before
    public void setUp() {
        System.setProperty("tiku.server", SERVER);
        // Skipped while JniApi.appcontext is null, before any app has set it. Otherwise the saved
        // type and TEF count are reset so that the dialog appears and the count must be fetched
        // again.
        if (JniApi.appcontext != null) {
            ExamPrefs.setExamType("");
            ExamPrefs.setExamCount("tef", "");
        }
    }

    @After
    public void logOut() {
        if (JniApi.appcontext != null) {
            JniApi.setAppSetting(ApiConstants.USER_ID_KEY, "");
            JniApi.setAppSetting(ApiConstants.ACCESS_TOKEN_KEY, "");
        }
    }

    @Test
    public void examTypeDialogListsServerTypesAndTheChoiceIsKeptForTheNextStart() throws Exception {
        tabs = launch();
        ListView list = examTypeList();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("TCF 法语知识测试", text(list.getAdapter().getView(1, null, list)));

        // Position 1 is TCF, and the same value serves as the click id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        await(() -> !tabs.examTypeDialog.isAdded());
        assertEquals("tcf", ExamPrefs.getExamType());
        assertEquals("TCF 法语知识测试", text(tabs.findViewById(R.id.actionbar_type)));

        // A new screen must read the saved type: it shows the TCF title and adds no fragment with
        // the "dialog" tag.
        TabActivity next = Robolectric.buildActivity(TabActivity.class).setup().get();
        await(() -> "TCF 法语知识测试".equals(text(next.findViewById(R.id.actionbar_type))));
        assertNull(next.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void turningTheScreenAsksForTheTypeAgainAndLetsGoOfTheOldScreen() throws Exception {
        // launch grants the storage permissions and goes through the launcher. The screen under
        // test is a second TabActivity, built through a controller so that it can be recreated.
        launch();
        org.robolectric.android.controller.ActivityController<TabActivity> screen =
                Robolectric.buildActivity(TabActivity.class).setup();
        tabs = screen.get();
        examTypeList();
        TabActivity old = tabs;
        // recreate replaces the activity. The new instance must show the type dialog again with
        // both server types.
        tabs = screen.recreate().get();
        assertEquals(2, examTypeList().getAdapter().getCount());

        // Sent through the old activity's context after recreation. Nothing must be queued on the
        // old handler, which shows that the old screen stopped listening.
        LocalBroadcastManager.getInstance(old).sendBroadcastSync(new Intent("com.altatro.ting.vip_status_changed"));
        assertFalse(old.handler.hasMessages(3)); // MSG_REFRESH_SIMULATIONS
    }

    @Test
    public void serverDownShowsTheErrorToastAndTappingTheTitleRetries() throws Exception {
        // Binding port 0 and closing the socket at once leaves a local port where connections are
        // refused, so every request fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("tiku.server", "http://127.0.0.1:" + closed.getLocalPort());
        tabs = launch();
        await(() -> tabs.getString(R.string.net_error_wait).equals(ShadowToast.getTextOfLatestToast()));

        // With the server restored, tapping the title must fetch the types again and open the
        // dialog.
        System.setProperty("tiku.server", SERVER);
        tabs.findViewById(R.id.actionbar_type).performClick();
        assertEquals(2, examTypeList().getAdapter().getCount());
    }

    @Test
    public void examDateBoardCountsTheDaysUntilAndSinceTheExam() throws Exception {
        tabs = launch();
        ListView list = examTypeList();
        // Position 0 chooses TEF, whose board the rest of the test reads.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        tabs.findViewById(R.id.tab_simulations).performClick();
        await(() -> (android.view.View) tabs.findViewById(R.id.board_add_date)).performClick();

        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar inFiveDays = Calendar.getInstance();
        inFiveDays.add(Calendar.DAY_OF_MONTH, 5);
        // Sets the date five days after today. Confirming it should show 5 with the "remain"
        // prefix.
        picker.updateDate(inFiveDays.get(Calendar.YEAR), inFiveDays.get(Calendar.MONTH), inFiveDays.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", text(tabs.findViewById(R.id.board_day1)));
        assertEquals(tabs.getString(R.string.tab_remain), text(tabs.findViewById(R.id.prefix)));

        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
        // An exam date three days in the past is written straight to the preferences. A fresh
        // screen must show 3 with the "past" prefix once its currentTag is "tef".
        ExamPrefs.setExamDate(threeDaysAgo.getTime(), "tef");
        TabActivity next = Robolectric.buildActivity(TabActivity.class).setup().get();
        await(() -> "tef".equals(next.currentTag));
        next.findViewById(R.id.tab_simulations).performClick();
        await(() -> next.findViewById(R.id.board_day1));
        assertEquals("3", text(next.findViewById(R.id.board_day1)));
        assertEquals(tabs.getString(R.string.tab_past), text(next.findViewById(R.id.prefix)));
    }

    @Test
    public void doneCountOnTheBoardComesFromTheServer() throws Exception {
        tabs = launch();
        // A return value of 1 is what this test treats as a successful login. The stored user id
        // and token are then read to sign the post below.
        assertEquals(1, new AuthApi(tabs).login("demo@example.com", "demo123"));
        // Three results are posted for tef_sim_1, one of them with an empty answer, and the board
        // later expects 2 questions done.
        post("/api/v4/tiku/tef/checkresult?userid=" + JniApi.getAppSetting(ApiConstants.USER_ID_KEY)
                        + "&token=" + JniApi.getAppSetting(ApiConstants.ACCESS_TOKEN_KEY),
                "{\"exam_id\":\"tef_sim_1\",\"results\":[{\"qid\":\"q_tef_g1_1\",\"answer\":\"C\"},"
                        + "{\"qid\":\"q_tef_g1_2\",\"answer\":\"A\"},{\"qid\":\"q_tef_r1_1\",\"answer\":\"\"}]}");

        ListView list = examTypeList();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // setUp emptied the TEF count, so a non-empty value means the server's count has arrived.
        await(() -> !ExamPrefs.getExamCount("tef").isEmpty());
        tabs.findViewById(R.id.tab_simulations).performClick();
        await(() -> tabs.findViewById(R.id.board_info2));
        assertEquals("已经做过 2 道题", text(tabs.findViewById(R.id.board_info2)));
    }

    /** Starts the app from its launcher activity with storage granted, as far as the tab screen. */
    private static TabActivity launch() throws Exception {
        // The launcher class comes from the package's launch intent, so the test follows whatever
        // the manifest declares.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Null until the launcher starts its next activity. That intent is then passed on to
        // TabActivity.
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        return Robolectric.buildActivity(TabActivity.class, next).setup().get();
    }

    private ListView examTypeList() throws Exception {
        // Two waits are needed because the fragment is added before its dialog and list exist.
        DialogFragment dialog = await(() -> (DialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("dialog"));
        return await(() -> (ListView) dialog.getDialog().findViewById(R.id.dialog_list));
    }

    private static String text(Object view) {
        // Accepts either a TextView or a row that holds a TextView with the id text, so it reads
        // both the action-bar title and adapter rows.
        return ((TextView) (view instanceof TextView ? view : ((android.view.View) view).findViewById(R.id.text))).getText().toString();
    }

    private static void post(String path, String body) throws Exception {
        // Posts directly to the server without going through the app and requires HTTP 200.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Runs the main looper while the network threads work, until the probe gives a value. */
    static <T> T await(Callable<T> probe) throws Exception {
        // Up to 100 rounds, each 100 ms of looper time plus a 30 ms real sleep, or about 3 seconds
        // of real waiting before it fails.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = probe.call();
            // Null and FALSE both mean not ready. Any other value is returned, so a probe can hand
            // back the view it found.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(30);
        }
        throw new AssertionError("timed out");
    }
}
