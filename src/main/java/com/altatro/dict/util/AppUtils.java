/*
 * Stateless static helpers shared across the app. They cover network checks built on
 * ConnectivityManager and the Wi-Fi-only preference, and text heuristics that classify input as
 * Chinese or as a sentence. They also store objects as Gson JSON strings in the default
 * SharedPreferences and pack two ints into one long, alongside small wrappers that pick an Android
 * API by SDK level. isSentence builds on isMostlyChinese, which builds on isChineseChar, and
 * canUseNetwork falls through to isWifiConnected.
 */
package com.altatro.dict.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

public class AppUtils {
    public static boolean canUseNetwork(Context context) {
        // The preference defaults to true, so network use requires Wi-Fi until the user turns that
        // setting off; once it is off, this returns true without checking any connection.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tool_general_use_wifi_only", true))
            return true;
        return isWifiConnected(context);
    }

    public static String escapeJs(String s) {
        if (s == null)
            return "";
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again;
        // newlines become <br />. For example, it's becomes it\'s, and null gives "".
        return s.replace("\\", "\\\\").replace("\n", "<br />").replace("'", "\\'").replace("\"", "\\\"");
    }

    public static String getFileProviderAuthority(Context context) {
        return String.format("%s.file.provider", context.getPackageName());
    }

    public static Uri getFileUri(Context context, File file) {
        if (file == null)
            return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);

        return Uri.fromFile(file);
    }

    public static int getHighInt(long value) {
        // The arithmetic shift keeps the top 32 bits, and the cast keeps that half's sign.
        return (int) (value >> Integer.SIZE);
    }

    public static int getLowInt(long value) {
        return (int) value;
    }

    public static long combineInts(int high, int low) {
        // Masking low with 0xFFFFFFFFL stops a negative low from sign-extending over the high
        // half. For example, high 1 and low -1 give 0x1FFFFFFFF, and getHighInt and getLowInt
        // return 1 and -1 again.
        return (low & 0xFFFFFFFFL) | (((long) high) << Integer.SIZE);
    }

    public static boolean isActivityAlive(Activity activity) {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone; null
        // counts as not alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
                return false;
        } else {
            if (activity == null || activity.isFinishing())
                return false;
        }
        return true;
    }

    public static final boolean isChineseChar(char ch) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);

        // Besides CJK ideographs this also accepts general punctuation and halfwidth/fullwidth
        // forms, so an em dash or a fullwidth comma counts as Chinese.
        return (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
    }

    public static boolean isMostlyChinese(String srcTxt) {
        // Positions that coincide are counted once; a one-character string samples index 0 as its
        // last character. For "hello world" (length 11) it reads e, a space and d, giving two
        // non-Chinese and no Chinese, so it returns false. A null argument throws
        // NullPointerException.
        char src[] = srcTxt.toCharArray();

        int enCnt = 0;
        int cnCnt = 0;
        int spCnt = 0;

        // Only samples the second, middle and last characters
        for (int index = 0; index < src.length; index++) {
            if (index == 1 || index == srcTxt.length() - 1 || index == srcTxt.length() / 2) {
                if (src[index] == ' ') {
                    spCnt++;
                } else if (isChineseChar(src[index])) {
                    cnCnt++;
                } else {
                    enCnt++;
                }
            }
        }

        if (enCnt == 0 && cnCnt > 0)
            return true;
        if (cnCnt == 0 && enCnt > 0)
            return false;
        // Reached only when both counts are zero (empty or all-space samples) or both are
        // positive; both of these cases return true here.
        if (enCnt <= cnCnt || spCnt <= 1)
            return true;
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            // Any exception from the service lookup is swallowed and reported as no connection.
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isSentence(String txt) {
        // Checks in order: mostly-Chinese text longer than 5 characters, any text longer than 20,
        // or a comma or period after index 0. For example, "ok, go" counts because its comma is at
        // index 2, while ".ok" does not.
        if (isMostlyChinese(txt) && txt.length() > 5)
            return true;
        if (txt.length() > 20)
            return true;
        if (txt.indexOf(",") > 0 || txt.indexOf(".") > 0)
            return true;
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        // CONNECTING also counts, so this can return true before the link is usable; unlike
        // isNetworkConnected, this method catches no exceptions.
        NetworkInfo.State state = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        return state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING;
    }

    public static <T> T loadObjectFromPrefs(Context context, String key, Type type) {
        // A missing key yields an empty string, which Gson turns into null, so callers get null
        // rather than an exception.
        String objectData = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        Gson gson = new Gson();
        return gson.fromJson(objectData, type);
    }

    public static void saveObjectToPrefs(Context context, String key, Object object) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String objectData = gson.toJson(object);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        prefs.edit().putString(key, objectData).apply();
    }

    public static String substringBetween(String str, String begin, String end) {
        // If begin is missing, indexOf gives -1 and beginPos becomes begin.length() - 1, which the
        // second test catches; a missing end gives -1 and fails the first test. For example,
        // ("a[b]c", "[", "]") gives beginPos 2 and endPos 3 and returns "b", while adjacent
        // markers "[]" return "".
        int beginPos = str.indexOf(begin) + begin.length();
        int endPos = str.indexOf(end, beginPos);
        if (endPos <= beginPos || beginPos < begin.length())
            return "";
        return str.substring(beginPos, endPos);
    }

    public static void executeAsyncTask(AsyncTask t) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb, plain execute runs tasks one after another, so the thread pool
            // executor is used to let tasks run in parallel.
            t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            t.execute();
        }
    }

    public static String urlEncode(String url) {
        try {
            // URLEncoder encodes spaces as +, which the replace turns into %20, so "a b" becomes
            // a%20b. A literal + in the input is already encoded as %2B and is unaffected. If the
            // charset is unsupported, the input is returned unchanged.
            url = URLEncoder.encode(url, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
        }

        return url;
    }
}
