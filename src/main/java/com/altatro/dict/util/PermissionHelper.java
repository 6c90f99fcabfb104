/*
 * Wraps AndPermission runtime requests with retry dialogs and adds static helpers for the system
 * write-settings permission. A helper is built with create() and the chained setters; request() or
 * requestWithDeniedCallback() then goes into requestPermissions, which reports an existing grant
 * at once or starts a runtime request. Under request(), each denial goes to retryRequest, whose
 * allow dialog calls requestPermissions again. The loop ends on a grant, on a permanent denial, or
 * when retryCount reaches 0. openWriteSettings opens the settings screen under request code 99,
 * and ensureWriteSettings, given that code back, checks the outcome.
 */
package com.altatro.dict.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.altatro.tiku.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PermissionHelper {
    /**
     * Default retryCount: every denial shows a dialog again and the count is never decremented.
     */
    private static final int         UNLIMITED_RETRY = -99;

    /**
     * Shared by openWriteSettings and ensureWriteSettings so the activity result can be matched to
     * the settings screen.
     */
    private static int writeSettingsRequestCode = 99;

    private String                 rationaleMessage;
    private String                 deniedMessage;
    private Action<List<String>>        onDenied;
    private Action<List<String>>        onGranted;

    /**
     * Decremented only while positive; any negative value other than -99 shows no dialog and never
     * reaches onDenied.
     */
    private int    retryCount     = UNLIMITED_RETRY;
    private boolean alwaysPrompt   = false;

    private PermissionHelper(){
    }

    /**
     * Acts only for request code 99 on API 23+. It closes the current dialog and, if writing
     * settings is still not allowed, shows a dialog. Its cancel button finishes the activity if it
     * is alive, and its allow button reopens the settings screen, so the user loops until they
     * grant or leave.
     */
    public static void ensureWriteSettings(final Activity activity,int requestCode,boolean isBindBackKey){
        if(requestCode==writeSettingsRequestCode&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            PermissionDialog.dismissDialog();
            if(!Settings.System.canWrite(activity)){
                PermissionDialog.showPermissionCancelAllow(activity, activity.getString(R.string.permission_reason_write_settings), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PermissionDialog.dismissDialog();
                                if(AppUtils.isActivityAlive(activity)){
                                    activity.finish();
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PermissionHelper.openWriteSettings(activity);
                            }
                        });
                // Must come after showPermissionCancelAllow, because setBackKeyListener attaches
                // to whatever dialog PermissionDialog holds at that moment.
                if(isBindBackKey){
                    setBackKeyListener(activity);
                }
            }
        }
    }

    private void retryRequest(final Activity activity, final String... permissions) {
        // Unlimited mode leaves the count at -99, so the onDenied call below is never reached.
        if(retryCount==UNLIMITED_RETRY){
            if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                PermissionDialog.showPermissionRefused(activity, getDeniedMessage(activity));
            } else {
                PermissionDialog.showPermissionAllow(activity, getRationaleMessage(activity), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PermissionDialog.dismissDialog();
                        requestPermissions(activity, null, permissions);
                    }
                });
            }
        }else if(retryCount>0){
            // The result of hasAlwaysDeniedPermission decides between the refused or hint dialog and the allow dialog.
            if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                // With alwaysPrompt a permanently denied permission gets the refused dialog;
                // otherwise it gets a hint dialog whose button only closes it.
                if (alwaysPrompt||retryCount==UNLIMITED_RETRY) {
                    PermissionDialog.showPermissionRefused(activity, getDeniedMessage(activity));
                } else {
                    PermissionDialog.showPermissionHint(activity, getDeniedMessage(activity), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PermissionDialog.dismissDialog();
                        }
                    });
                }
            } else {
                PermissionDialog.showPermissionAllow(activity, getRationaleMessage(activity), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PermissionDialog.dismissDialog();
                        requestPermissions(activity, null, permissions);
                    }
                });
            }
            // The count drops after the dialog is shown. With retryCount 1, the first denial shows
            // a dialog, the count falls to 0, and onDenied fires in this same call while that
            // dialog is open.
            retryCount--;
        }
        // onDenied gets an empty list when the count reaches 0. If retryCount was set to 0 up
        // front, this happens on the first refusal with no dialog shown.
        if (onDenied != null&&retryCount==0) {
            onDenied.onAction(Collections.<String> emptyList());
        }
    }

    /**
     * Consumes Back on the dialog PermissionDialog currently holds and finishes the activity if
     * alive; other keys return false so the dialog handles them. Does nothing when getDialog
     * returns null.
     */
    public static void setBackKeyListener(final Activity activity) {
        Dialog dialog = PermissionDialog.getDialog();
        if(dialog==null) return;

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode== KeyEvent.KEYCODE_BACK){
                    if(AppUtils.isActivityAlive(activity)){
                        activity.finish();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public static PermissionHelper create(){
        return new PermissionHelper();
    }

    /**
     * Both message getters fall back to the same permission_without_function string when the
     * custom text is null or empty.
     */
    private String getRationaleMessage(Context context) {
        if (TextUtils.isEmpty(rationaleMessage)) {
            return context.getString(R.string.permission_without_function);
        }
        return rationaleMessage;
    }

    private String getDeniedMessage(Context context) {
        if (TextUtils.isEmpty(deniedMessage)) {
            return context.getString(R.string.permission_without_function);
        }
        return deniedMessage;
    }

    /**
     * A non-null callback receives the denied list and retryRequest is skipped; request() passes
     * null.
     */
    private void requestPermissions(final Activity activity, final Action<List<String>> callback, final String... permissions) {
        // When hasPermissions is true, onGranted receives the full list straight away and no request is
        // made.
        if(AndPermission.hasPermissions(activity,permissions)){
            if(onGranted!=null) onGranted.onAction(Arrays.asList(permissions));
        }else{
            AndPermission.with(activity)
                    .runtime()
                    .permission(permissions)
                    .onGranted(onGranted)
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            if (callback != null) {
                                callback.onAction(data);
                            } else {
                                // The retry dialogs call requestPermissions with a null callback
                                // again, which keeps later denials on this path.
                                retryRequest(activity, permissions);
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Only on API 23+ while the permission is missing; the package: URI opens this app's own
     * toggle, and the result returns under code 99.
     */
    public static void openWriteSettings(Activity activity) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&!Settings.System.canWrite(activity)){
            Intent intent=new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,Uri.parse(String.format("package:%s",activity.getPackageName())));
            activity.startActivityForResult(intent,writeSettingsRequestCode);
        }
    }

    public PermissionHelper setOnDenied(Action<List<String>> callback) {
        this.onDenied = callback;
        return this;
    }

    public PermissionHelper setOnGranted(Action<List<String>> callback) {
        this.onGranted = callback;
        return this;
    }

    public PermissionHelper setAlwaysPrompt(boolean isAlways) {
        this.alwaysPrompt = isAlways;
        return this;
    }

    public PermissionHelper setRationaleMessage(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public PermissionHelper setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public PermissionHelper setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public void request(Activity activity, final String... permissions) {
        requestPermissions(activity, null, permissions);
    }

    /**
     * Denials go straight to onDenied with the denied permissions and no retry dialogs; if
     * onDenied is null this behaves like request().
     */
    public void requestWithDeniedCallback(Activity activity, final String... permissions) {
        requestPermissions(activity, onDenied, permissions);
    }
}
