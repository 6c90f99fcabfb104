/*
 * Static helpers for screens: time and dp formatting, dialogs, device and API-level checks, bitmap
 * cropping and the soft keyboard, plus the routing that opens a simulation item.
 * openSimulationOrBrowse checks for an uploaded result first and otherwise calls openSimulation.
 * openSimulation gates on purchase and login, then uses the saved answer card to either start
 * fresh or ask through showContinueDialog. The class has no fields.
 */
package com.altatro.tiku.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.altatro.dict.util.ProgressListener;
import com.altatro.tiku.R;
import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.model.SimulationItemModel;
import com.altatro.tiku.ui.account.AccountHelper;
import com.altatro.tiku.ui.account.LoginActivity;
import com.altatro.tiku.ui.kaoshi.ExamActivity;
import com.altatro.tiku.ui.kaoshi.ExamMode;
import com.altatro.tiku.ui.main.SimpleActivity;

public class AppUtils {

    /**
     * Takes seconds and folds whole hours into the minute field, so the text is minutes:seconds.
     * Example: 3725 gives hour 1, min 2, sec 5, printed as 62:05. %02d pads but does not cap, so
     * 6000 gives 100:00.
     */
    public static String formatDuration(long duration) {

        long hour = duration / 3600;
        long min = duration % 3600 / 60;
        long sec = duration % 60;

        return String.format("%02d:%02d", (hour * 60 + min), sec);
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 7dp at
     * density 1.5 is 10.5, plus 0.5 is 11.0, giving 11.
     */
    public static int dpToPx(Context context, double dp) {
        double dm = context.getResources().getDisplayMetrics().density;
        return (int) (dp * dm + 0.5);
    }

    /**
     * The dialog is built but not shown; the caller must call show().
     */
    public static AlertDialog createDialog(Context context, int theme, String title, String message) {

        AlertDialog dialog = new AlertDialog.Builder(context, theme).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * getIdentifier yields 0 when the android package has no such dimension, so the height falls
     * back to 0 instead of throwing.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public static boolean isUnsupported(Context context) {
        return false;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0.0";
        }
    }

    /**
     * Each check compares the running API level with a named release: 9 GINGERBREAD, 11 HONEYCOMB,
     * 12 HONEYCOMB_MR1, 14 ICE_CREAM_SANDWICH, 16 JELLY_BEAN, 19 KITKAT.
     */
    public static boolean isSdkAtLeast9() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isSdkAtLeast11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isSdkAtLeast12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isSdkAtLeast14() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isSdkAtLeast16() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isSdkAtLeast16Alt() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }


    public static boolean isSdkAtLeast19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Keeps only the size bits of screenLayout; xlarge is numerically above large, so both return
     * true while small and normal return false.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Items needing purchase never start an exam here: a guest gets a toast and the login screen,
     * a logged-in user gets the purchase info screen, and the method returns.
     */
    public static void openSimulation(final Activity activity, final String categoryId, final SimulationItemModel model, final String title) {
        if (model.need_purchase) {
            if (!AccountHelper.isLoggedIn()) {
                Toast.makeText(activity, activity.getString(R.string.login), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            } else {
                SimpleActivity.startPurchaseInfo(activity);
            }
            return;
        }
        if (ExamDataManager.getAnswersCard(activity.getContentResolver(), model.id) == null) {
            ExamActivity.start(activity, title, ExamMode.SIMULATION, categoryId, model.id);
        } else {
            // The restart label goes into negativeText, which showContinueDialog wires to
            // onProgress; the continue label goes to onFinish.
            AppUtils.showContinueDialog(activity,
                    activity.getString(R.string.alert_item_title),
                    activity.getString(R.string.alert_has_answer),
                    activity.getString(R.string.alert_button_restart),
                    activity.getString(R.string.alert_button_continue),
                    new ProgressListener() {

                        @Override
                        public void onProgress(int progress) {
                            // Restart clears the stored exam state for this item first, then opens
                            // the same exam as the continue path.
                            ExamDataManager.clearExamState(activity.getContentResolver(), model.id);
                            ExamActivity.start(activity, title, ExamMode.SIMULATION, categoryId, model.id);

                        }

                        @Override
                        public void onFinish() {
                            ExamActivity.start(activity, title, ExamMode.SIMULATION, categoryId, model.id);
                        }

                    });


        }
    }

    /**
     * An uploaded result opens BROWSE mode without the need_purchase or login checks, which only
     * run inside openSimulation.
     */
    public static void openSimulationOrBrowse(final Activity activity, final String categoryId, final SimulationItemModel model, final String title) {
        // 是否已经上传
        if (ExamDataManager.hasUploadResult(activity.getContentResolver(), model.id)) {
            ExamActivity.start(activity, title, ExamMode.BROWSE, categoryId, model.id);
        } else {
            openSimulation(activity, categoryId, model, title);
        }
    }


    /**
     * Slots are crossed: the button labeled negativeText sits in BUTTON_POSITIVE and calls
     * onProgress, and the one labeled positiveText sits in BUTTON_NEGATIVE and calls onFinish.
     * openSimulation relies on this pairing.
     */
    public static void showContinueDialog(final Activity activity, String title, String message, String negativeText, String positiveText, final ProgressListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();

        dialog.setTitle(title);
        dialog.setMessage(message);

        DialogInterface.OnClickListener nextBtnListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    // onProgress receives the clicked button's which value (BUTTON_POSITIVE, -1),
                    // not a progress amount. If the listener throws, the exception is printed and
                    // this dismiss is skipped.
                    listener.onProgress(arg1);

                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, negativeText, nextBtnListener);

        DialogInterface.OnClickListener prevBtnListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                try {

                    listener.onFinish();

                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, positiveText, prevBtnListener);


        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        };
        dialog.setOnDismissListener(dismissListener);

        dialog.show();
    }

    /**
     * 将bitmap中间剪切成正方形，再画成圆形bitmap.
     */
    public static Bitmap toCircleBitmap(Bitmap originBitmap) {
        Bitmap sizeProperBitmap ;

        // The square side is the shorter edge, and the crop starts at half the leftover on each
        // axis: a 300x200 source gives side 200 and origin (50, 0).
        int srcSide = Math.min(originBitmap.getWidth(), originBitmap.getHeight());

        final Bitmap dstRound;
        // On any exception or OutOfMemoryError the original is returned untouched and nothing is
        // recycled.
        try {
            dstRound = Bitmap.createBitmap(srcSide, srcSide, Bitmap.Config.ARGB_8888);
            sizeProperBitmap = Bitmap.createBitmap(originBitmap, (originBitmap.getWidth() - srcSide) / 2, (originBitmap.getHeight() - srcSide) / 2, srcSide, srcSide);
        } catch (Exception | OutOfMemoryError e) {
            return originBitmap;
        }

        if(dstRound==null||sizeProperBitmap==null){
            return originBitmap;
        }
        // createBitmap can return the source itself when the crop covers all of it, so the
        // original is recycled here only if a separate copy exists. Either way, once a new bitmap
        // is returned, originBitmap must not be used again.
        if (sizeProperBitmap != originBitmap) {
            originBitmap.recycle();
        }
        // The fresh ARGB_8888 bitmap starts transparent; filling a centered circle of radius
        // side/2 with the CLAMP shader paints only the disc and leaves the corners clear.
        final Canvas canvas = new Canvas(dstRound);
        final Paint paint = new Paint();
        paint.setShader(new BitmapShader(sizeProperBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawCircle(srcSide / 2f, srcSide / 2f, srcSide / 2f, paint);

        // Drawing is done, so the square crop can be freed; only dstRound is kept.
        sizeProperBitmap.recycle();
        return dstRound;
    }


    public static int getNoopInt(Activity me) {
        return 0;
    }


    /**
     * Does nothing when context, view or the input method service is null. Hiding uses the view's
     * window token with HIDE_NOT_ALWAYS. Errors are printed, not thrown.
     */
    public static void toggleSoftInput(Context context, View view, boolean isshow) {
        if (context == null || view == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm == null) {
                return;
            }
            if (isshow) {
                imm.showSoftInput(view, 0);
            } else {
                imm.hideSoftInputFromWindow(
                        view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
