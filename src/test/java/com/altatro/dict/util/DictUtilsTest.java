/*
 * Robolectric tests of AppUtils, DialogUtils and StorageUtils. File tests get a fresh temporary
 * folder per test, and storage stats are registered per path with ShadowStatFs.
 */
package com.altatro.dict.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.altatro.tiku.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The dictionary library's helpers: script strings, the number dialog, storage sizes and copies. */
@RunWith(RobolectricTestRunner.class)
public class DictUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void escapeJsKeepsABackslashBeforeAQuote() {
        // Decoded, the input is a, backslash, quote, b, newline. The expected output doubles the
        // backslash, escapes the quote and turns the newline into <br />.
        assertEquals("a\\\\\\'b<br />", AppUtils.escapeJs("a\\'b\n"));
    }

    @Test
    public void numberDialogRefusesANumberTooLarge() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> calls = new ArrayList<>();
        // 99999999999 exceeds int's maximum of 2147483647, so the input is refused: a toast
        // appears, then only onFinish runs and onProgress never does.
        DialogUtils.showNumberInputDialog(activity, R.string.app_name, "99999999999", new ProgressListener() {
            public void onProgress(int count) { calls.add("progress " + count); }
            public void onFinish() { calls.add("finish"); }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("输入格式错误", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("finish"), calls);
    }

    @Test
    public void sizesCountTheGivenCardAndEveryByteBelowADirectory() throws IOException {
        // 100 blocks with 50 free and 50 available, at ShadowStatFs's 4096-byte block size, give
        // 50 × 4096 = 204800 bytes. In integer division that is 0 whole MiB, so the expected value
        // is 0.
        ShadowStatFs.registerStats("/mnt/card2", 100, 50, 50);
        assertEquals(50L * 4096 / (1024 * 1024), StorageUtils.getExternalAvailableSpace("/mnt/card2"));
        File sub = folder.newFolder("a", "b");
        write(new File(sub, "x"), 900 * 1024);
        write(new File(folder.getRoot(), "y"), 10);
        // The nested a/b file and the top-level file sum to 921600 + 10 = 921610 bytes.
        assertEquals(900 * 1024 + 10, StorageUtils.getDirectorySize(folder.getRoot()));
    }

    @Test
    public void copyPassesOnAFailure() {
        try {
            // Copying a missing source must throw IOException; reaching fail() means the failure
            // was swallowed.
            StorageUtils.copyWithProgress(new File(folder.getRoot(), "missing"), new File(folder.getRoot(), "copy"), val -> { });
            fail();
        } catch (IOException expected) {
        }
    }

    /**
     * Writes a file of that many zero bytes.
     */
    private static void write(File file, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }
}
