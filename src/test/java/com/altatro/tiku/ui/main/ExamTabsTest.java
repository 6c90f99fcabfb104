/*
 * Robolectric tests of the tab screen's mock-exam and question-bank tabs, run against a server
 * that is started once for the class on a port the system picks. setUp points the tiku.server
 * property at that server, builds a TabActivity and chooses the first exam type in the type
 * dialog, so every test begins on TEF data. The tests wait on the network through
 * TabActivityTest.await, which turns the main looper until a probe returns a value. The Calls
 * recorder and the response helper feed canned OkHttp responses straight into the callback
 * classes, with no network involved.
 */
package com.altatro.tiku.ui.main;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altatro.dict.util.JniApi;
import com.altatro.tiku.R;
import com.altatro.tiku.ui.account.LoginActivity;
import com.altatro.tiku.ui.kaoshi.ExamActivity;
import com.altatro.tiku.ui.kaoshi.ExamMode;
import com.altatro.tiku.util.ExamPrefs;

import org.junit.Before;
import com.altatro.tiku.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stub.server.StubServer;

import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.model.CollectedListModel;
import com.altatro.tiku.model.SimulationModel;
import com.altatro.tiku.net.callback.CollectedListCallback;
import com.altatro.tiku.net.callback.SimulationCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The mock-exam and question-bank tabs against the server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ExamTabsTest {
    /**
     * Built once when the class loads. Port 0 lets the system choose a free port, and the same
     * string serves as the server property and as the URL of the canned responses.
     */
    private static final String SERVER = "http://127.0.0.1:" + StubServer.start(0);

    private TabActivity tabs;

    @Before
    public void setUp() throws Exception {
        System.setProperty("tiku.server", SERVER);
        // Clears the exam type saved by an earlier test so that the type dialog appears again,
        // which pickType waits for. It is skipped while JniApi.appcontext is still null, before
        // any app has set it.
        if (JniApi.appcontext != null) {
            ExamPrefs.setExamType("");
        }
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Position 0 is TEF in the server's list, and the assertions below expect TEF names.
        pickType(0);
    }

    /**
     * Records each callback as a line of text, so a test checks in one assertion both which
     * outcome arrived and how many times.
     */
    static class Calls<T> implements ExamDataManager.ResultCallback<T> {
        final List<String> calls = new ArrayList<>();

        public void onSuccess(T result) {
            calls.add("success " + result);
        }

        public void onFailure(Request call, IOException e) {
            calls.add("failure");
        }
    }

    /**
     * OkHttp's builder needs a request, protocol, code and message before build succeeds. The
     * request URL is only there to satisfy it.
     */
    static Response response(String body) {
        return new Response.Builder().request(new Request.Builder().url(SERVER).build()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    @Test
    public void simulationAndCollectedListCallbacksReportEachOutcomeOnce() {
        // Each row is a body and the expected record. The body "null" gives a single success
        // carrying null ("[success null]"), and the cut-off JSON "{" gives a single failure, each
        // case with a fresh recorder.
        for (String[] c : new String[][]{{"null", "[success null]"}, {"{", "[failure]"}}) {
            Calls<SimulationModel> calls = new Calls<>();
            new SimulationCallback(tabs, 0, calls).handleResponse(response(c[0]));
            assertEquals(c[1], calls.calls.toString());
        }
        Calls<ArrayList<CollectedListModel>> calls = new Calls<>();
        // A network failure with a null call must still be reported exactly once.
        new CollectedListCallback(tabs, calls).handleFailure(null, new IOException("offline"));
        assertEquals("[failure]", calls.calls.toString());
    }

    @Test
    public void mockExamTabListsTheTypesSimulationsAndOpensTheExam() throws Exception {
        tabs.findViewById(R.id.tab_simulations).performClick();
        // Start.find returns the title text, and clickable climbs from it to the row that holds
        // the click listener.
        View free = clickable(TabActivityTest.await(() -> Start.find(tabs.findViewById(R.id.tab_content), "TEF 模拟考试一")));
        // The selected tab's icon is expected to be tinted with the app colour in SRC_ATOP mode.
        int appColor = tabs.getResources().getColor(R.color.app_color);
        assertEquals(new PorterDuffColorFilter(appColor, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) tabs.findViewById(R.id.tab_simulations_image)).getColorFilter());

        free.performClick();
        Intent exam = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(ExamMode.SIMULATION, exam.getSerializableExtra("viewtype"));
        assertEquals("tef", exam.getStringExtra("examtype"));
        assertEquals("tef_sim_1", exam.getStringExtra("examid"));

        // The second simulation starts LoginActivity instead of the exam. No login is made
        // anywhere in this class.
        clickable(Start.find(tabs.findViewById(R.id.tab_content), "TEF 模拟考试二")).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void questionBankListsCategoriesWithProgressAndOpensPractice() throws Exception {
        // The progress is saved before the list loads, so the row must read it when it is drawn.
        ExamPrefs.setCategoryProgress("tef_listen_1", 3);
        ExpandableListView list = (ExpandableListView) tabs.findViewById(R.id.categories_list);
        TabActivityTest.await(() -> Start.find(list, "听力理解"));
        // Clicking group position 0 expands the first category, which puts its first subcategory
        // at list position 1.
        list.performItemClick(null, 0, 0);
        TabActivityTest.await(() -> Start.find(list, "对话"));
        // Expects the progress label, then the saved count 3, a slash and 2 from the server data.
        // The saved count is shown as it is even when it is above the second number.
        assertEquals(tabs.getString(R.string.category_progress) + "3/2", ((TextView) list.getChildAt(1).findViewById(R.id.simulations_sub_title)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent practice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(ExamMode.CATEGORIES, practice.getSerializableExtra("viewtype"));
        assertEquals("tef_listen", practice.getStringExtra("categoryid"));
        assertEquals("tef_listen_1", practice.getStringExtra("subcategoryid"));
    }

    @Test
    public void switchingTheExamTypeReloadsBothTabs() throws Exception {
        // The categories fragment is kept here so that later checks see whether the same instance
        // is reloaded or replaced.
        CategoriesFragment categories = (CategoriesFragment) TabActivityTest.await(() -> tabs.categoriesFragment);
        tabs.findViewById(R.id.tab_simulations).performClick();
        TabActivityTest.await(() -> Start.find(tabs.findViewById(R.id.tab_content), "TEF 模拟考试一"));

        // Tapping the title reopens the type dialog, and position 1 switches to TCF.
        tabs.findViewById(R.id.actionbar_type).performClick();
        pickType(1);
        TabActivityTest.await(() -> Start.find(tabs.findViewById(R.id.tab_content), "TCF 模拟考试一"));
        assertNull(Start.find(tabs.findViewById(R.id.tab_content), "TEF 模拟考试一"));
        // The question bank must reload too: its first group becomes tcf_listen and it has two
        // groups.
        TabActivityTest.await(() -> "tcf_listen".equals(categories.adapter.getGroup(0)));
        assertEquals(2, categories.adapter.getGroupCount());

        tabs.findViewById(R.id.tab_categories).performClick();
        // Returning to the categories tab must reuse the fragment that was reloaded, not make a
        // new one.
        assertSame(categories, tabs.categoriesFragment);
    }

    private void pickType(int position) throws Exception {
        // Null while the dialog or its view is not there yet, which keeps await polling.
        ListView list = TabActivityTest.await(() -> tabs.examTypeDialog == null || tabs.examTypeDialog.getDialog() == null ? null
                : (ListView) tabs.examTypeDialog.getDialog().findViewById(R.id.dialog_list));
        list.performItemClick(null, position, position);
        // Waits until the dialog fragment has been removed, so the next step sees the screen
        // without it.
        TabActivityTest.await(() -> !tabs.examTypeDialog.isAdded());
    }

    /**
     * Walks up the parent chain until it reaches a clickable view, because the matched text sits
     * inside the row that handles the click.
     */
    private static View clickable(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        return v;
    }
}
