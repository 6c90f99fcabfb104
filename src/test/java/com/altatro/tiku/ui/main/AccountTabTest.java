/*
 * Exercises the account tab and the screens it opens under Robolectric, against a local HTTP
 * server that StubServer starts when the class loads. Each test starts from openAccountTab():
 * storage mounted, app initialised, signed out, exam type "tef", the tab activity built and the
 * account tab selected. Screens the app starts are picked up with next(), which checks the started
 * class and builds the screen from the real intent. Dialogs and toasts are read from the latest
 * ones Robolectric recorded. post() calls the server directly with the current user's id and
 * token, to seed data or to check what the app sent.
 */
package com.altatro.tiku.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altatro.tiku.EuApplication;
import com.altatro.tiku.R;
import com.altatro.tiku.api.AuthApi;
import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.provider.TikuProviderHelper;
import com.altatro.tiku.ui.account.AccountHelper;
import com.altatro.tiku.ui.account.LoginActivity;
import com.altatro.tiku.ui.account.LoginFragment;
import com.altatro.tiku.ui.account.ResetPasswordActivity;
import com.altatro.tiku.ui.kaoshi.ExamActivity;
import com.altatro.tiku.ui.kaoshi.ExamMode;
import com.altatro.tiku.util.ExamPrefs;
import com.altatro.tiku.util.FileCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account tab's jobs, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {
    /**
     * Starting the server in a static field fixes one port for the whole class, and tests that
     * repoint "tiku.server" restore it from here in finally.
     */
    static final String SERVER = "http://127.0.0.1:" + stub.server.StubServer.start(0);

    static {
        System.setProperty("tiku.server", SERVER);
    }

    TabActivity tabs;
    AccountFragment account;

    /**
     * Checks the condition before each round, so a condition that already holds costs no waiting,
     * and unlike the exam tests it does not restart services. The worst case is 200 rounds of 100
     * ms looper time plus 20 ms sleep.
     */
    static void settle(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Text of the most recent toast, or null when none has been shown, which is why the waits call
     * equals on the expected string.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Idling the main looper after the click lets the dialog's handlers run before the test checks
     * their effect.
     */
    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The next screen started, built as Android would. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * With a null body the request is a GET; otherwise setDoOutput makes it a POST, and the stream
     * is closed to send the body.
     */
    static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path + "?userid=" + AccountHelper.getUserId()
                + "&token=" + AccountHelper.getAccessToken()).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // The \A delimiter reads the whole response as one token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * The register form uses the same two fields and action button, so this fills and submits
     * either form.
     */
    static void logIn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.username_edit_view)).setText(name);
        ((EditText) login.findViewById(R.id.password_edit_view)).setText(password);
        login.findViewById(R.id.action_button).performClick();
    }

    @Before
    public void openAccountTab() throws Exception {
        // External storage is reported as mounted so code that checks it before writing files can
        // proceed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EuApplication.ensureInitialized(Robolectric.buildActivity(Activity.class).get());
        settle(() -> EuApplication.initialized);
        // Each test starts signed out, with "tef" as the exam type.
        AccountHelper.logout();
        ExamPrefs.setExamType("tef");
        tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        // The tab's fragments appear after setup, so the test waits before tapping the user-info
        // tab; the account fragment is then the second fragment in the manager.
        settle(() -> tabs.getSupportFragmentManager().getFragments().size() > 0);
        tabs.findViewById(R.id.tab_userinfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        account = (AccountFragment) tabs.getSupportFragmentManager().getFragments().get(1);
    }

    void signIn() {
        // login returns 1 when the server accepts the demo account; onResume is called by hand so
        // the tab redraws for the new account.
        assertEquals(1, new AuthApi(tabs).login("demo@example.com", "demo123"));
        account.onResume();
    }

    String shownName() {
        return ((TextView) account.getView().findViewById(R.id.account_name)).getText().toString();
    }

    @Test
    public void registerThenLogIn() throws Exception {
        // Tapping the avatar while signed out opens the login screen, and its register button
        // opens a second one; a successful registration finishes both and leaves the new user
        // signed in.
        account.getView().findViewById(R.id.account_avatar).performClick();
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.register_button).performClick();
        LoginActivity register = next(LoginActivity.class);
        logIn(register, "new@example.com", "secret1");
        settle(register::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals("new@example.com", AccountHelper.getUserName());

        // After signing out, a fresh login screen accepts the same credentials, showing the
        // registration reached the server.
        AccountHelper.logout();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(again, "new@example.com", "secret1");
        settle(again::isFinishing);
        account.onResume();
        assertEquals("new@example.com", shownName());
    }

    @Test
    public void wrongOrMissingInputGetsItsMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty user name and a one-space password each get their message at once. A wrong
        // password gets its message only after the server answers, so that case waits.
        logIn(login, "", "x");
        assertEquals(login.getString(R.string.toast_username_empty), toast());
        logIn(login, "demo@example.com", " ");
        assertEquals(login.getString(R.string.toast_pwd_empty_error), toast());
        logIn(login, "demo@example.com", "wrong");
        settle(() -> login.getString(R.string.toast_login_psdwrong).equals(toast()));
        assertFalse(AccountHelper.isLoggedIn());

        // With the mode extra, the same screen checks password length (five characters fail, six
        // pass) and mail format at once, and after a server answer reports an address that is
        // already registered.
        LoginActivity register = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("mode", 3)).setup().get();
        logIn(register, "a@example.com", "12345");
        assertEquals(login.getString(R.string.toast_pwd_length_error), toast());
        logIn(register, "not-a-mail", "123456");
        assertEquals(login.getString(R.string.toast_mail_format_error), toast());
        logIn(register, "demo@example.com", "123456");
        settle(() -> login.getString(R.string.toast_login_register_userex).equals(toast()));
    }

    @Test
    public void signOutCellClearsAccountRecordsAndCounts() throws Exception {
        // Signing out must also clear the stored exam count and the local exam records, not only
        // the account.
        signIn();
        ExamPrefs.setExamCount("tef", "已经做过 3 道题");
        ExamDataManager.upsertExamRecord(tabs.getContentResolver(), "tef_sim_1", "{}");
        // The tab's cells use their title string resources as view ids, so they are found with
        // R.string values.
        account.getView().findViewById(R.string.account_sign_out).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(AccountHelper.isLoggedIn());
        assertEquals(tabs.getString(R.string.tool_username_login_false), shownName());
        assertEquals("", ExamPrefs.getExamCount("tef"));
        // The records table is queried for tef_sim_1, and no row remains.
        assertEquals(0, tabs.getContentResolver().query(TikuProviderHelper.getQuestionsUri(), null, null,
                new String[]{"tef_sim_1"}, null).getCount());
        // The sign-out cell is hidden once signed out.
        assertEquals(android.view.View.GONE, account.getView().findViewById(R.string.account_sign_out).getVisibility());
    }

    @Test
    public void resetPasswordShowsTheServersAnswer() throws Exception {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // Submitting with no address shows the empty-input message at once. With an address, the
        // dialog shows the server's message naming it, and its positive button closes the screen.
        reset.findViewById(R.id.btnSubmit).performClick();
        assertTrue(shadowOf(dialog()).getMessage().toString().equals(reset.getString(R.string.login_forgotpw_inputempty)));
        ((EditText) reset.findViewById(R.id.editEmail)).setText("demo@example.com");
        reset.findViewById(R.id.btnSubmit).performClick();
        settle(() -> shadowOf(dialog()).getMessage().toString().contains("demo@example.com"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(reset.isFinishing());
    }

    @Test
    public void resetAnsweredAfterTheScreenTurnedShowsNothingOnTheOldScreen() throws Exception {
        // The screen is recreated while the reset request is in flight. Because the test waits for
        // something not to happen, it runs a fixed 20 rounds instead of a condition, then checks
        // the latest dialog does not carry the server's answer.
        org.robolectric.android.controller.ActivityController<ResetPasswordActivity> screen =
                Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.editEmail)).setText("demo@example.com");
        screen.get().findViewById(R.id.btnSubmit).performClick();
        screen.recreate();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertFalse(shadowOf(dialog()).getMessage().toString().contains("demo@example.com"));
    }

    @Test
    public void weiboAndWeChatLogInThroughTheServer() throws Exception {
        // Both buttons log in through the server. Weixin runs last, so the account ends as a
        // weixin login with the name and platform label the server returned.
        for (int button : new int[]{R.id.login_weibo_account_button, R.id.login_weixin_account_button}) {
            AccountHelper.logout();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(button).performClick();
            settle(login::isFinishing);
            assertTrue(AccountHelper.isLoggedIn());
        }
        assertEquals("weixin", AccountHelper.getOpenIdType());
        account.onResume();
        assertEquals("weixin_standin-weixin", shownName());
        assertEquals("(" + tabs.getString(R.string.login_by_weixin_button) + ")",
                ((TextView) account.getView().findViewById(R.id.account_platform)).getText().toString());
    }

    @Test
    public void failedWeChatLogInShowsTheErrorAndStays() throws Exception {
        // Binding port 0 and closing at once yields a port that is free but unused, so the WeChat
        // request is refused. The network error message shows, the screen stays and no one is
        // signed in.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("tiku.server", "http://127.0.0.1:" + closed.getLocalPort());
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.login_weixin_account_button).performClick();
            settle(() -> login.getString(R.string.toast_login_network_error).equals(toast()));
            assertFalse(login.isFinishing() || AccountHelper.isLoggedIn());
        } finally {
            System.setProperty("tiku.server", SERVER);
        }
    }

    @Test
    public void loginFormCanGoIntoAContainer() {
        // The activity already holds one fragment, so adding LoginFragment into the content view
        // makes two.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commitNow();
        assertEquals(2, login.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void nicknameChangesOnTheServer() throws Exception {
        signIn();
        // The avatar menu's nickname button opens a dialog whose view is the text field. The new
        // name shows on the tab once the server accepts it, and a fresh profile fetch returns it.
        chooseInAvatarMenu(R.id.bt_nickname);
        ((EditText) shadowOf(dialog()).getView()).setText("Amélie");
        press(DialogInterface.BUTTON_POSITIVE);
        settle(() -> "Amélie".equals(shownName()));
        new AuthApi(tabs).fetchUserProfile();
        assertEquals("Amélie", AccountHelper.getUserName());
    }

    @Test
    public void profileWithoutItsObjectKeepsTheAccount() throws Exception {
        // A one-off JDK server answers every path with a flat body that has the account fields at
        // the top level, and fetchUserProfile must take userid, token and username from it. The
        // server is stopped and the property restored before the checks.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = "{\"userid\":\"7\",\"token\":\"tok\",\"username\":\"ann\",\"id\":\"q1\"}".getBytes("UTF-8");
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("tiku.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            new AuthApi(tabs).fetchUserProfile();
        } finally {
            System.setProperty("tiku.server", SERVER);
            server.stop(0);
        }
        assertEquals("7", AccountHelper.getUserId());
        assertEquals("tok", AccountHelper.getAccessToken());
        assertEquals("ann", AccountHelper.getUserName());
    }

    /**
     * The avatar opens a dialog fragment tagged "dialog". The looper is idled so the fragment
     * exists before its button is pressed, and idled again so the button's action runs.
     */
    void chooseInAvatarMenu(int button) {
        account.getView().findViewById(R.id.account_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.app.DialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("dialog"))
                .getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void avatarFromGalleryOrCameraIsCroppedUploadedAndShown() throws Exception {
        signIn();
        // The camera permission is granted so the camera choice is not held up by a permission
        // request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        File photo = new File(tabs.getCacheDir(), "photo.jpg");
        // Gallery runs first, then camera. Each round writes different bytes to the photo, so the
        // uploaded and cached avatar can be traced to its round.
        for (int choice : new int[]{R.id.bt_lib, R.id.bt_camera}) {
            Files.write(photo.toPath(), ("photo " + choice).getBytes());
            chooseInAvatarMenu(choice);
            Intent request = shadowOf(tabs).getNextStartedActivity();
            // The gallery answer is the photo's file Uri. The camera answer has no data, so the
            // photo is first written to the output Uri the request named.
            if (choice == R.id.bt_lib) {
                assertEquals(Intent.ACTION_PICK, request.getAction());
                shadowOf(tabs).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            } else {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
                Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (java.io.OutputStream o = tabs.getContentResolver().openOutputStream(out)) {
                    o.write(Files.readAllBytes(photo.toPath()));
                }
                shadowOf(tabs).receiveResult(request, Activity.RESULT_OK, null);
            }
            // The test acts as the crop screen: it reads the image the crop request points at and
            // writes it to the path in its "output" extra before returning OK.
            Intent crop = shadowOf(tabs).getNextStartedActivity();
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            byte[] cropped;
            try (java.io.InputStream in = tabs.getContentResolver().openInputStream(crop.getData())) {
                cropped = in.readAllBytes();
            }
            Files.write(new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath(), cropped);
            shadowOf(tabs).receiveResult(crop, Activity.RESULT_OK, null);
            // Once the upload succeeds a dialog says so. The server then returns this round's
            // bytes, the local avatar file holds the cropped bytes, and the image view shows a
            // drawable not made from a resource, hence -1.
            settle(() -> dialog() != null && dialog().isShowing()
                    && tabs.getString(R.string.user_take_photo_success).equals(shadowOf(dialog()).getMessage().toString()));
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals("photo " + choice, post("/api/v3/user/avatar", null));
            assertArrayEquals(cropped, Files.readAllBytes(new File(FileCacheUtils.getAvatarPath()).toPath()));
            assertEquals(-1, shadowOf(((ImageView) account.getView().findViewById(R.id.account_avatar)).getDrawable())
                    .getCreatedFromResId());
        }
        // With the cached avatar deleted, resuming the tab fetches it again, and it holds the last
        // upload, from the camera round.
        File avatar = new File(FileCacheUtils.getAvatarPath());
        assertTrue(avatar.delete());
        account.onResume();
        settle(avatar::exists);
        assertEquals("photo " + R.id.bt_camera, new String(Files.readAllBytes(avatar.toPath())));
    }

    @Test
    public void purchasePageAnswersUnpaidAndVipStaysOff() throws Exception {
        // Signed out, the VIP cell only shows the login toast and opens the login screen.
        account.getView().findViewById(R.id.tool_userInfo_vip).performClick();
        assertEquals(tabs.getString(R.string.login), toast());
        next(LoginActivity.class);

        signIn();
        account.getView().findViewById(R.id.tool_userInfo_vip).performClick();
        SimpleActivity info = next(SimpleActivity.class);
        // Signed in, the info screen's purchase button opens the payment page on the server with
        // the user id in the query. The page reports unpaid, and after going back with its result
        // code the account is still not VIP and the info screen stays open.
        info.findViewById(R.id.action_purchase).performClick();
        Intent request = shadowOf(info).getNextStartedActivity();
        PurchaseWebActivity purchase = Robolectric.buildActivity(PurchaseWebActivity.class, request).setup().get();
        String url = shadowOf(((com.altatro.tiku.ui.views.ExProgressWebView) purchase.findViewById(R.id.web_view))
                .getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SERVER + "/payment/mobile_tiku?") && url.contains("userid=" + AccountHelper.getUserId()));
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("未支付"));
        purchase.onBackPressed();
        shadowOf(info).receiveResult(request, shadowOf(purchase).getResultCode(), null);
        assertFalse(AccountHelper.isVip());
        assertFalse(info.isFinishing());
    }

    @Test
    public void favouritesAndMistakesOpenTheExamScreen() throws Exception {
        signIn();
        // One favourite and one wrong answer are seeded on the server, so each list shows exactly
        // one numbered question.
        post("/api/v4/tiku/tef/favorite", "[{\"uuid\":\"t_tef_l1\",\"qids\":[\"q_tef_l1_2\"]}]");
        post("/api/v4/tiku/tef/checkresult", "{\"exam_id\":\"tef_sim_1\",\"results\":[{\"qid\":\"q_tef_r1_1\",\"answer\":\"D\"}]}");
        // Each row gives the cell label, the ExamMode name the exam screen must receive, and the
        // question text the list shows.
        String[][] cases = {{"我的收藏", "COLLECTED", "Combien de personnes vont manger ?"},
                {"我的错题", "WRONG", "Quel jour la bibliothèque est-elle fermée ?"}};
        for (String[] c : cases) {
            int cell = c[1].equals("COLLECTED") ? R.string.account_collections_set : R.string.account_incorrect_set;
            account.getView().findViewById(cell).performClick();
            CollectedListActivity list = next(CollectedListActivity.class);
            ListView items = list.findViewById(R.id.list);
            settle(() -> items.getAdapter().getCount() == 1);
            assertEquals("1. " + c[2], items.getAdapter().getItem(0));
            shadowOf(items).performItemClick(0);
            // Tapping the item starts ExamActivity with the mode in "viewtype" and the exam type
            // in "examtype".
            Intent exam = shadowOf(list).getNextStartedActivity();
            assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
            assertEquals(ExamMode.valueOf(c[1]), exam.getSerializableExtra("viewtype"));
            assertEquals("tef", exam.getStringExtra("examtype"));
        }
    }

    @Test
    public void clearCacheAboutUsAndGuide() throws Exception {
        // A file in the exams directory must be gone after clearing, and the progress dialog
        // closed, once the finished toast appears.
        File cached = new File(FileCacheUtils.getExamsDir(), "exam.json");
        assertTrue(cached.createNewFile());
        account.getView().findViewById(R.string.account_clear_cache).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在删除...", shadowOf(progress).getMessage());
        settle(() -> tabs.getString(R.string.toast_delete_finished).equals(toast()));
        assertFalse(cached.exists() || progress.isShowing());

        // About us opens a simple screen. The guide opens a web screen titled with the cell's
        // label that loads SERVER/guide, whose page the server serves.
        account.getView().findViewById(R.string.account_about_us).performClick();
        next(SimpleActivity.class);
        account.getView().findViewById(R.string.account_guide).performClick();
        CommonWebViewActivity guide = next(CommonWebViewActivity.class);
        assertEquals(tabs.getString(R.string.account_guide), ((TextView) guide.findViewById(R.id.title)).getText().toString());
        String url = shadowOf(((com.altatro.tiku.ui.views.ExProgressWebView)
                guide.findViewById(R.id.web_view)).getWebView()).getLastLoadedUrl();
        assertEquals(SERVER + "/guide", url);
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("模拟考试"));
    }
}
