/*
 * Shows permission-related AlertDialogs from the support library and remembers the latest one in
 * static state, so other code can check or dismiss it. The public methods only choose the title,
 * button labels and handlers, and all of them go through showPermissionDialog, which they always
 * call with cancelable set to false. The refused case routes its button to restartApp, which
 * starts the permission library's settings request and then ends the process. The state is static
 * and unsynchronized, so calls belong on the UI thread.
 */
package com.altatro.dict.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.altatro.tiku.R;
import com.yanzhenjie.permission.AndPermission;

public class PermissionDialog {
    /**
     * Holds the most recent dialog shown by showPermissionDialog. Each new dialog replaces the
     * reference, so dismissDialog and isDialogShowing only see the latest one.
     */
    private static Dialog currentDialog = null;
    private static boolean dialogShowing = false;

    /**
     * Clears the reference only when the dialog is still showing. A dialog already closed some
     * other way stays referenced until the next show replaces it.
     */
    public static void dismissDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            try {
                currentDialog.dismiss();
            } catch (Exception e) {
                // ignore
            }
            currentDialog = null;
        }
    }

    public static Dialog getDialog() {
        return currentDialog;
    }

    public static boolean isDialogShowing() {
        return currentDialog != null && currentDialog.isShowing();
    }

    /**
     * The click handlers receive a null View. The negative button appears only for a positive
     * cancelResId, so the -1 passed by most callers leaves just the positive button. With
     * cancelable false, back presses and outside touches do not close the dialog; only the
     * buttons' automatic dismissal does.
     */
    private static void showPermissionDialog(Activity activity, int imageResId, String title, String message, int cancelResId,
                                             View.OnClickListener cancelClickListener,
                                             int okResId, View.OnClickListener okClickListener,
                                             boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // 设置 Title
        builder.setTitle(title);
        // 设置文字
        builder.setMessage(message);
        // 设置 OK 按钮的点击事件
        builder.setPositiveButton(okResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (okClickListener != null) {
                    okClickListener.onClick(null);
                }
            }
        });
        if (cancelResId > 0) {
            builder.setNegativeButton(cancelResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelClickListener != null) {
                        cancelClickListener.onClick(null);
                    }
                }
            });
        }
        builder.setCancelable(cancelable);
        currentDialog = builder.create();
        // 弹出 Dialog
        currentDialog.show();

    }

    /**
     * 请手动申请权限的对话框
     */
    public static void showPermissionHint(Activity activity, String message, View.OnClickListener clickOk) {
        // Used when the user must grant the permission by hand. OK only runs clickOk, if one is
        // given.
        showPermissionDialog(activity, -1, activity.getString(R.string.permission_title_hint), message, -1, null,
                R.string.common_button_ok, clickOk, false);
    }

    /**
     * Non-cancelable notice whose single button calls restartApp.
     */
    public static void showPermissionRefused(final Activity activity, String message) {
        showPermissionDialog(activity, -1, activity.getString(R.string.permission_title_refuse), message, -1, null,
                R.string.permission_go_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        restartApp(activity);
                    }
                }
                , false);
    }

    /**
     * Single allow button; the caller's handler decides what allowing does.
     */
    public static void showPermissionAllow(final Activity activity, String message, final View.OnClickListener clickAllow) {
        showPermissionDialog(activity, -1, activity.getString(R.string.permission_title_hint), message, -1, null,
                R.string.permission_go_allow, clickAllow, false);
    }

    /**
     * The only variant with a cancel button, so the user can back out through clickCancel.
     */
    public static void showPermissionCancelAllow(final Activity activity, String message, final View.OnClickListener clickCancel, final View.OnClickListener clickAllow) {
        showPermissionDialog(activity, -1, activity.getString(R.string.permission_title_hint),
                message, R.string.common_button_cancel, clickCancel,
                R.string.permission_go_allow, clickAllow, false);
    }

    // Starts the permission library's request with code 1, then exits the process after a delay.
    private static void restartApp(Context context) {
        AndPermission.with(context).runtime()
                .setting()
                .execute(1);
        // new Handler() binds to the calling thread's Looper, which here is the UI thread running
        // the click. After one second, System.exit ends the whole process, not just this activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 1000);
    }
}
