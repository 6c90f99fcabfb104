/*
 * Static helpers for the signed-in account: credentials and user identity are read from and
 * written to `JniApi` app settings, while the VIP flag, cached user info and last check-in date
 * live in the default `SharedPreferences`. `checkIn` stores today's date as text and
 * `isCheckedInToday` parses it back with the same default `DateFormat`, so the two must keep using
 * one format. `logout` clears the credentials and then the per-exam counts, caches, exam records
 * and VIP flag; the exam counts are reset only for types passed earlier to `setExamTypes`.
 */
package com.altatro.tiku.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.altatro.dict.CustomizeManager;
import com.altatro.dict.DictHttpClient;
import com.altatro.dict.util.JniApi;
import com.altatro.tiku.R;
import com.altatro.tiku.api.ErrorCallback;
import com.altatro.tiku.api.ExamApi;
import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.model.ExamTypeModel;
import com.altatro.tiku.util.DateUtils;
import com.altatro.tiku.util.ExamPrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AccountHelper {

    /**
     * Exam types registered through `setExamTypes`; `logout` resets the stored count of each one,
     * and resets none while this is null.
     */
    private static ExamTypeModel[] examTypes;

    /**
     * `onSuccess` runs only for result code 1; every other code is ignored and nothing is stored.
     */
    public static void checkIn(Runnable onSuccess) {
        ExamApi.checkIn(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // code 1: check-in accepted, remember today's date
                if (errorCode == 1) {
                    Date now = new Date();
                    // Uses the default locale's medium date style with no time part, so any two
                    // moments on the same calendar day give equal text.
                    String today = SimpleDateFormat.getDateInstance().format(now);
                    // `commit` writes the date before `onSuccess` runs, so a check that
                    // `onSuccess` triggers already sees today's date.
                    PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext).edit().putString("key_user_checkin", today).commit();
                    onSuccess.run();
                }
            }
        });
    }

    public static String getOpenIdType() {
        return JniApi.getAppSetting("tool_auth_OpenIdType");
    }

    public static String getUserName() {
        return CustomizeManager.getUserDisplayName();
    }

    public static String getUserId() {
        return JniApi.getAppSetting("tool_auth_UserId");
    }

    /**
     * For a qq, weibo or weixin login, a line break and the matching localized label in brackets
     * are appended to the name; any other type, null included, returns the plain name.
     */
    public static String getLoginDisplayName() {
        String openIdType = getOpenIdType();
        String displayName = getUserName();

        if ("qq".equals(openIdType)) {
            displayName += "\n(" + JniApi.appcontext.getString(R.string.login_by_qq_button) + ")";
        } else if ("weibo".equals(openIdType)) {
            displayName += "\n(" + JniApi.appcontext.getString(R.string.login_by_weibo_button) + ")";
        } else if ("weixin".equals(openIdType)) {
            displayName += "\n(" + JniApi.appcontext.getString(R.string.login_by_weixin_button) + ")";
        }
        return displayName;
    }

    public static String getAccessToken() {
        return JniApi.getAppSetting("tool_auth_AccessToken");
    }

    /**
     * Non-VIP users and any failure get `vip_unknown`: missing stored info, a missing JSON field,
     * an end time without a 'T', or a year that will not parse.
     */
    public static String getVipInfo(Context context) {
        try {
            if (isVip()) {
                String userinfo = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("key_user_info", null);

                JSONObject obj = new JSONObject(userinfo);
                String un = obj.getString("username");
                String mail = obj.getString("email");
                String deadline = obj.getString("tingvipendtime");

                // Keeps the text before the first 'T' as the shown date, and its first four
                // characters as the year; with no 'T', `indexOf` gives -1 and `substring` throws
                // into the catch.
                deadline = deadline.substring(0, deadline.indexOf("T"));
                String year = deadline.substring(0, 4);
                // an end year past 2100 is shown as a permanent membership
                if (Integer.valueOf(year) > 2100) {
                    deadline = context.getString(R.string.vip_forever);
                }
                return String.format(context.getString(R.string.tool_reg_purchase_info), un, mail, deadline);
            }
        } catch (Exception e) {
        }
        return context.getString(R.string.vip_unknown);
    }

    /**
     * Returns false when nothing is stored or when the stored text no longer parses with the
     * current default format, for example after a locale change.
     */
    public static boolean isCheckedInToday() {
        String checkindate = PreferenceManager.getDefaultSharedPreferences(
                JniApi.appcontext).getString("key_user_checkin", "");
        if (!TextUtils.isEmpty(checkindate)) {
            DateFormat format = SimpleDateFormat.getDateInstance();
            try {
                Date dt = format.parse(checkindate);
                return DateUtils.isSameDay(dt, new Date());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static boolean isLoggedIn() {
        // Counts as logged in only while the stored user name is non-empty, which `logout` clears.
        return !TextUtils.isEmpty(JniApi.getAppSetting("tool_auth_UserName"));
    }

    public static boolean isVip() {
        // The flag is stored as the string "1" or "0", and a missing value counts as "0".
        return "1".equals(PreferenceManager
                .getDefaultSharedPreferences(JniApi.appcontext).getString(
                        "key_user_isvip", "0"));
    }

    /**
     * Blanks every `tool_auth_` value first, so `isLoggedIn` returns false from then on, and only
     * then clears the per-user exam data.
     */
    public static void logout() {
        JniApi.setAppSetting("tool_auth_UserName", "");
        JniApi.setAppSetting("tool_auth_Password", "");

        JniApi.setAppSetting("tool_auth_UserId", "");
        JniApi.setAppSetting("tool_auth_AccessToken", "");
        JniApi.setAppSetting("tool_auth_OpenIdType", "");

        ExamPrefs.markFlag();

        if (examTypes != null) {
            for (int i = 0; i < examTypes.length; i++) {
                ExamPrefs.setExamCount(examTypes[i].id, "");
            }
        }

        DictHttpClient.clearCache();
        DictHttpClient.clearCache();
        ExamDataManager.clearAllExamRecords(JniApi.appcontext.getContentResolver());
        ExamDataManager.clearCache(JniApi.appcontext.getContentResolver());
        setVip(false);
    }

    public static void setExamTypes(ExamTypeModel[] examTypes) {
        AccountHelper.examTypes = examTypes;
    }

    /**
     * Writes "1" or "0", the form that `isVip` compares against, and `commit` saves it
     * synchronously.
     */
    public static void setVip(boolean vip) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(JniApi.appcontext).edit();
        editor.putString("key_user_isvip", vip ? "1" : "0");
        editor.commit();
    }

    public static void setNickname(String nickname) {
        JniApi.setAppSetting("tool_auth_profile_nickname", nickname);
    }

    /**
     * Any exception while building or showing the dialog is swallowed, so no dialog appears; the
     * OK button has an empty handler and the dialog's own dismissal closes it.
     */
    public static void showVipInfoDialog(Activity activity) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setTitle(activity.getString(R.string.app_name));
            dialog.setMessage(AccountHelper.getVipInfo(activity));
            dialog.setButton(activity.getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dialog.show();
        } catch (Exception e) {
        }
    }
}
