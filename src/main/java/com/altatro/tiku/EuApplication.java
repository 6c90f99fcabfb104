/*
 * Starts the app's subsystems once on a background thread, and can put a storage permission
 * request in front of that. initWithStoragePermission asks for the storage group through
 * PermissionHelper and initializes on grant. ensureInitialized starts initialization without a
 * callback while JniApi.appcontext is null. The static initialized flag is set only after every
 * init call in the worker has returned.
 */
package com.altatro.tiku;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.common.base.callback.AvatarListener;
import com.crashlytics.android.Crashlytics;
import com.altatro.dict.util.JniApi;
import com.altatro.dict.util.PermissionDialog;
import com.altatro.dict.util.PermissionHelper;
import com.altatro.tiku.api.ExamApi;
import com.altatro.tiku.provider.ProviderUris;
import com.altatro.tiku.provider.TikuProviderHelper;
import com.altatro.tiku.util.FileCacheUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Permission;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class EuApplication extends Application {
    public static boolean       initialized;

    private static void initialize(final Activity activity, final AvatarListener listener){
        // Already initialized: the listener is called at once on the caller's thread with "" as
        // its message, unlike the null sent after a fresh run.
        if(initialized){
            if(listener!=null){
                listener.onResult(true,"");
            }
            return;
        }
        final Context appContext=activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JniApi.init(appContext);
                FileCacheUtils.initCachePaths(appContext);
                TikuProviderHelper.initialize(appContext);
                ProviderUris.initialize(appContext);
                ExamApi.init(appContext);
                Fabric.with(appContext, new Crashlytics());
                // The cast holds only if the application context is an EuApplication, so this
                // class must be the app's Application.
                FileDownloader.setupOnApplicationOnCreate(((EuApplication)appContext));

                initialized=true;
                if(listener!=null){
                    // Delivers the result on the activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(true, null);
                        }
                    });
                }
            }
        }).start();
    }

    public static void ensureInitialized(Activity activity){
        if(JniApi.appcontext!=null)return;

        initialize(activity,null);
    }

    public static void initWithStoragePermission(final Activity activity, final AvatarListener listener){
        // With the default unlimited retries, a denial shows a dialog again instead of calling
        // back; the listener runs only after a grant.
        PermissionHelper.create()
                .setAlwaysPrompt(true)
                .setOnGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> list) {
                        PermissionDialog.dismissDialog();
                        initialize(activity,listener);
                    }
                })
                .setRationaleMessage(activity.getString(R.string.permission_reason_storage))
                .setDeniedMessage(activity.getString(R.string.permission_reason_storage_refuse))
                .request(activity, Permission.Group.STORAGE);
    }
}
