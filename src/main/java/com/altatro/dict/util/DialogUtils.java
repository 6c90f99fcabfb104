/*
 * Static helpers for an Android dictionary UI: AlertDialog prompts that report through a
 * ProgressListener, soft-keyboard and toast handling, unit conversions, display and status-bar
 * setup, and pinyin initials for Chinese characters. The dialog helpers share one convention: an
 * affirmative action calls onProgress, while a negative button, cancel or back press calls
 * onFinish. Theme, explanation style, font size and language live in default SharedPreferences,
 * read through the lazily cached instance from getPrefs, which relies on JniApi.appcontext being
 * set before the first call. Theme changes go through toggleTheme, which rewrites the preference,
 * rebuilds the native HTML template and then broadcasts the change locally.
 */
package com.altatro.dict.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.altatro.tiku.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * All members are static; the only state is the shared Toast and the cached SharedPreferences.
 */
@SuppressWarnings("deprecation")
public class DialogUtils {
    static final int BASE_DENSITY = 160;

    /**
     * One toast is reused and created lazily on the main thread, so a new message replaces the one
     * on screen instead of queueing behind it.
     */
    private static Toast toast;

    /**
     * Shows a one-button message titled with the app name. OK reports onProgress(0), and
     * cancelling or pressing back reports onFinish. Touching outside does not cancel it.
     */
    public static void showMessageDialog(Activity activity, String description, final ProgressListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage(description);
        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 0 carries no value; it only signals that OK was pressed.
                listener.onProgress(0);
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onFinish();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                // Acting only on ACTION_DOWN keeps the up event of the same press from reporting
                // again. Returning false leaves the key to the dialog's normal back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    listener.onFinish();
                }
                return false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Two-button variant of showMessageDialog with caller-supplied labels. Yes reports
     * onProgress(0), while no, cancel or back report onFinish. touchOutSideCancel decides whether
     * a touch outside cancels, and that cancel also reports onFinish through the cancel listener.
     */
    public static void showChoiceDialog(Activity activity, String description, String yes, String no, final ProgressListener listener, boolean touchOutSideCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage(description);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onProgress(0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onFinish();
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onFinish();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    listener.onFinish();
                }
                return false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(touchOutSideCancel);
        dialog.show();
    }

    /**
     * Prompts for a non-negative whole number. The dismiss listener hides the keyboard and calls
     * onFinish on every close, so OK reports onProgress(value) followed by onFinish, and Cancel
     * reports only onFinish. Any exception while building or showing the dialog is printed, and no
     * dialog appears.
     */
    public static void showNumberInputDialog(final Activity activity, int hintResId, String defaultValue, final ProgressListener listener) {
        try {
            final EditText input = new EditText(activity);
            // The password variation masks the digits as they are typed.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            if (!TextUtils.isEmpty(defaultValue)) {
                input.setText(defaultValue);
                // Selecting the prefilled value lets the first keystroke replace it.
                input.selectAll();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(hintResId)
                    .setView(input);

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    DialogUtils.hideSoftInput(activity, input);
                }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // isDigitsOnly rejects signs and separators, so "-5" or "1.5" shows the format
                    // toast; empty text also takes the toast branch.
                    if (!TextUtils.isEmpty(input.getText()) && TextUtils.isDigitsOnly(input.getText().toString())) {
                        try {
                            listener.onProgress(Integer.parseInt(input.getText().toString()));
                        } catch (NumberFormatException e) {
                            Toast.makeText(activity, "输入格式错误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "输入格式错误", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    DialogUtils.hideSoftInput(activity, input);
                    listener.onFinish();
                }
            });
            dialog.show();
            // Registered after show(). When the field gains focus, the window is asked to open the
            // keyboard.
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dialog with a caller-supplied title and two labels. The first button reports
     * onProgress(which), where which is DialogInterface.BUTTON_POSITIVE rather than a position,
     * and the second reports onFinish. Cancelling by back or outside touch reports nothing,
     * because no cancel listener is set.
     */
    public static void showOptionDialog(Activity activity, String title, String description, String button1, String button2, final ProgressListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(description);
        builder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    listener.onProgress(which);
                    // If the listener throws, the exception is printed and this explicit dismiss
                    // is skipped.
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(button2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    listener.onFinish();
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Any exception from create or show is swallowed without logging.
        try {
            final AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Focuses the view and asks for the keyboard with SHOW_FORCED. If the request returns false,
     * it retries on AppEnv.mainHandler every 100 ms until a request succeeds or the view has been
     * collected.
     */
    public static void showSoftInput(final Context context, View view) {
        if (context == null || view == null) return;
        try {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager == null) return;
            view.requestFocus();
            // The retry holds the view only weakly, so a pending retry does not keep the view
            // alive.
            final WeakReference<View> viewRef = new WeakReference<View>(view);
            if (!manager.showSoftInput(view, InputMethodManager.SHOW_FORCED)) {
                AppEnv.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View v = viewRef.get();
                        if (v != null) showSoftInput(context, v);
                    }
                }, 100);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows an indeterminate spinner and returns it; the caller is responsible for dismissing it.
     */
    public static ProgressDialog showProgressDialog(final Context context, String title, String message) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle(title);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(message);
        progress.show();
        return progress;
    }

    /**
     * Converts using the font scale as well as density. The cast truncates, so 14 sp at a scaled
     * density of 2.625 gives 36.75 and returns 36.
     */
    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Resolves the string through the application's resources, then shows it via showToast. A null
     * activity does nothing.
     */
    public static void showToastRes(final Activity activity, final int stringResId) {
        if (activity == null) return;
        String message = activity.getApplication().getResources().getString(stringResId);
        showToast(activity, message);
    }

    /**
     * Shows the message on the shared toast, moving to the UI thread through runOnUiThread when
     * called from another thread. An empty message is ignored. The toast is built from the
     * application context, so the cached object does not hold the activity.
     */
    public static void showToast(final Activity activity, final String message) {
        if (activity == null || message.isEmpty()) return;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (toast == null) toast = Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_SHORT);
            toast.setText(message);
            toast.show();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast == null)
                        toast = Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_SHORT);
                    toast.setText(message);
                    toast.show();
                }
            });
        }
    }

    /**
     * Flips app_theme between theme_default and theme_night. apply() updates the in-memory
     * preferences at once, so reloadTemplate, via getExpStyle, already sees the new theme. The
     * local broadcast comes last so receivers redraw against the rebuilt template.
     */
    public static void toggleTheme(Activity activity) {
        SharedPreferences.Editor editor = DialogUtils.getPrefs().edit();
        if (isNightTheme()) {
            editor.putString("app_theme", "theme_default");
        } else {
            editor.putString("app_theme", "theme_night");
        }
        editor.apply();
        DialogUtils.reloadTemplate(activity);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.altatro.theme_change"));
    }

    /**
     * Keeps tool_general_cht in step with the chosen UI language: simplified Chinese clears it,
     * traditional Chinese sets it, and French or English leave it untouched. The stored index must
     * be within 0..3, or the array access throws.
     */
    public static void syncTraditionalFlag() {
        int value = DialogUtils.getPrefs().getInt("tool_set_language", 0);
        if (locales[value] == Locale.SIMPLIFIED_CHINESE) {
            getPrefs().edit().putBoolean("tool_general_cht", false).apply();
        } else if (locales[value] == Locale.TRADITIONAL_CHINESE) {
            getPrefs().edit().putBoolean("tool_general_cht", true).apply();
        }
    }

    /**
     * Rebuilds the native HTML template from the stored font size, the current theme's style and
     * JniApi.isCht. tool_exp_font is stored as a string. A missing value defaults to 100, and a
     * non-numeric value throws NumberFormatException.
     */
    public static void reloadTemplate(Activity activity) {
        SharedPreferences prefsActivity = PreferenceManager.getDefaultSharedPreferences(activity);
        String css = DialogUtils.getExpStyle();
        JniApi.reloadHTMLTemplate(Integer.parseInt(prefsActivity.getString("tool_exp_font", "100")), css, JniApi.isCht);
    }

    /**
     * Rounds to the nearest pixel instead of truncating: 3 dp at density 1.5 gives 4.5 + 0.5 =
     * 5.0, so the result is 5 rather than 4.
     */
    public static int dpToPx(Context ctx, double dp) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Plain information dialog with a single OK button and no callback.
     */
    public static void showAlertMessage(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each theme keeps its own style preference, with default and night as fallbacks.
     */
    public static String getExpStyle() {
        if (!isNightTheme()) {
            return DialogUtils.getPrefs().getString("tool_exp_style", "default");
        } else {
            return DialogUtils.getPrefs().getString("tool_exp_style_night", "night");
        }
    }

    /**
     * Returns the key that getExpStyle reads for the current theme, so a settings screen writes to
     * the same slot that is later read.
     */
    public static String getExpStyleKey() {
        if (!isNightTheme()) {
            return "tool_exp_style";
        } else {
            return "tool_exp_style_night";
        }
    }

    /**
     * Filled lazily by getPrefs and shared by every preference read in this class.
     */
    private static SharedPreferences prefs;

    /**
     * Falls back to "1.0.0" if the package manager cannot find this app's own package.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return "1.0.0";
        }
    }

    public static boolean supportsKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean supportsLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Hides the keyboard attached to the view's window and drops the view's focus. It returns
     * early when no input method is active, which also leaves focus unchanged.
     */
    public static void hideSoftInput(final Context context, View view) {
        if (context == null || view == null) return;
        try {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager == null || !manager.isActive()) return;
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The instance is cached on the first call, so later calls skip the lookup and all callers
     * share one object.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext);
        }
        return prefs;
    }

    /**
     * The position in this array is the value stored under tool_set_language. Reordering it
     * changes which language every saved setting selects, since syncTraditionalFlag and
     * applyLanguage both index it directly.
     */
    public static Locale[] locales = new Locale[]{Locale.SIMPLIFIED_CHINESE, Locale.FRENCH, Locale.ENGLISH, Locale.TRADITIONAL_CHINESE};

    /**
     * Compares by identity, so an equal Locale held as a different object still goes through
     * updateConfiguration. The change is applied in place to the given context's Resources.
     */
    public static void applyLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        int value = DialogUtils.getPrefs().getInt("tool_set_language", 0);
        if (locales[value] == config.locale) {
            return;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        config.locale = locales[value];
        context.getResources().updateConfiguration(config, displayMetrics);
    }

    /**
     * matches() requires the whole string to be one character in the range, so "中" is true while
     * "中文" and "" are false. The pattern is compiled on every call.
     */
    public static boolean isChineseText(String s) {
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        return pattern.matcher(s).matches();
    }

    // GBK region-position boundaries; each range maps to the pinyin initial at the same index
    final static int[] gbkBoundaries = new int[]{1601, 1637, 1833, 2078, 2274, 2302, 2433,
            2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558,
            4684, 4925, 5249, 5600};
    final static char[] pinyinLetters = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    /**
     * Turns a two-byte GBK encoding into a pinyin initial and mutates the caller's array.
     * Subtracting 160 with byte wrap-around makes each high byte small and positive: a Java byte
     * of -80 becomes -240, which wraps to 16. Codes below the first boundary, or at or above the
     * last, return '-'.
     */
    static char pinyinInitialOf(byte[] chineseCharByte) {
        for (int i = 0; i < chineseCharByte.length; i++)
            chineseCharByte[i] = (byte) (chineseCharByte[i] - 160);
        // The first adjusted byte counts as hundreds and the second as units, so adjusted bytes 16
        // and 5 give 1605.
        int gbkCode = chineseCharByte[0] * 100 + chineseCharByte[1];
        for (int i = 0; i < pinyinLetters.length; i++) {
            // Ranges are half-open, so a code equal to gbkBoundaries[i] belongs to letter i.
            // gbkBoundaries has one more entry than pinyinLetters, so i + 1 never runs past its
            // end.
            if (gbkCode >= gbkBoundaries[i] && gbkCode < gbkBoundaries[i + 1])
                return pinyinLetters[i];
        }
        return '-';
    }

    /**
     * Returns ch unchanged when isChineseText rejects it. Otherwise it returns the initial letter,
     * '-' when no range fits, or null when encoding fails or yields a single-byte result.
     */
    public static Character toPinyinInitial(char ch) {
        if(!isChineseText(String.valueOf(ch))){
            return ch;
        }
        try {
            byte[] bytes = String.valueOf(ch).getBytes("GBK");
            // Java bytes are signed, so a GBK lead byte with the high bit set is negative. A
            // positive first byte means a single-byte encoding, which has no initial.
            if (bytes[0] < 128 && bytes[0] > 0)
                return null;
            else
                return pinyinInitialOf(bytes);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Ignores context; the answer comes only from the shared theme preference.
     */
    public static boolean isNightModeFor(Context context){
        return isNightTheme();
    }

    public static boolean isNightTheme() {
        return "theme_night".equals(DialogUtils.getPrefs().getString("app_theme", "theme_default"));
    }

    public static boolean isQianyanPackage(Context context) {
        if (context.getPackageName().contains("qianyan")) return true;
        return false;
    }

    /**
     * Maps a package id such as com.foo.qianyan to com.foo.altatro. A name without ".qianyan" is
     * returned unchanged.
     */
    public static String getStorePackage(Context context) {
        return context.getPackageName().replace(".qianyan", ".altatro");
    }

    /**
     * Produces text such as "System Version:28; Model:" followed by the model, a bar, and the
     * device name.
     */
    public static String getSystemInfo() {
        return "System Version:" + Build.VERSION.SDK_INT + "; Model:" + Build.MODEL + "|" +Build.DEVICE;
    }

    /**
     * Returns the default display's height in pixels from getSize, falling back to the deprecated
     * getHeight if getSize throws.
     */
    public static int getDisplayHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        try {
            Point size = new Point();
            display.getSize(size);
            return size.y;
        } catch (Exception ex) {
            ex.printStackTrace();
            return display.getHeight();
        }
    }

    /**
     * Width counterpart of getDisplayHeight, with the same getSize-then-getWidth fallback.
     */
    public static int getDisplayWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        try {
            Point size = new Point();
            display.getSize(size);
            return size.x;
        } catch (Exception ex) {
            ex.printStackTrace();
            return display.getWidth();
        }

    }

    /**
     * Opens a store details page for the id from getStorePackage with ACTION_VIEW. If no app
     * handles the intent, startActivity throws ActivityNotFoundException to the caller.
     */
    public static void openStorePage(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://m.app.mi.com/details?id=" + getStorePackage(context))));
    }

    /**
     * Truncating dp conversion, unlike dpToPx, which rounds: 3 dp at density 1.5 gives 4 here and
     * 5 there.
     */
    public static int dipToPx(Context context, float dipValue) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Overwrites attrs in place with the resource id each attribute resolves to in the context's
     * theme, or 0 when it is not a reference, and returns that same array. The TypedArray is
     * recycled before returning.
     */
    public static int[] resolveThemeAttrs(final Context context, final int attrs[]) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs);
        for (int i = 0; i < attrs.length; i++) {
            attrs[i] = a.getResourceId(i, 0);
        }
        a.recycle();
        return attrs;
    }

    /**
     * On Lollipop and later, the color is set directly on the window, with translucency cleared so
     * the color shows. On KitKat, the status bar is made translucent and a SystemBarTintManager
     * paints the color behind it, except for activities whose class name contains
     * TingReaderActivity. Earlier versions are left unchanged.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (activity.getIntent().getComponent().getShortClassName().contains("TingReaderActivity"))
                return;
            final Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintColor(color);
            tintManager.setStatusBarTintEnabled(true);
        }
    }
}
