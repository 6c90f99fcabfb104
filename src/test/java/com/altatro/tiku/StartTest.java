/*
 * Calls Start's run directly inside the test runner, with args set by hand, and checks which
 * activity ends up current.
 */
package com.altatro.tiku;

import android.app.Dialog;
import android.widget.TextView;

import com.altatro.tiku.start.Start;
import com.altatro.tiku.ui.main.TabActivity;
import com.altatro.tiku.ui.main.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start as the launcher runs it: the splash, the storage permission, then the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void grantedStorageInitsAndOpensTabs() throws Exception {
        // Only this test starts the stub server and sets tiku.server before run.
        System.setProperty("tiku.server", "http://127.0.0.1:" + stub.server.StubServer.start(0));
        // args is static, so a deny left by another test must be cleared.
        Start.args.clear();
        new Start().run();
        assertTrue(Start.current instanceof TabActivity);
        assertTrue(EuApplication.initialized);
    }

    @Test
    public void refusedStorageShowsTheReasonAndAsksAgain() throws Exception {
        Start.args.clear();
        // deny makes Start refuse every requested permission.
        Start.args.add("deny");
        new Start().run();
        assertTrue(Start.current instanceof WelcomeActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String reason = Start.current.getString(R.string.permission_reason_storage_refuse);
        // find locates the dialog view showing the refusal text, and comparing its text confirms
        // that the reason is displayed.
        assertEquals(reason, ((TextView) Start.find(dialog.getWindow().getDecorView(), reason)).getText().toString());
    }
}
