package com.altatro.tiku;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.altatro.dict.util.JniApi;
import com.altatro.dict.util.PermissionDialog;
import com.altatro.dict.util.PermissionHelper;
import com.altatro.tiku.api.ExamApi;
import com.altatro.tiku.provider.ProviderUris;
import com.altatro.tiku.provider.TikuProviderHelper;
import com.altatro.tiku.util.FileCacheUtils;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.List;

public class EuApplication extends Application {
    public static boolean       initialized;

    /**
     * Runs only once per process after it succeeds. Calls that arrive later get the listener
     * immediately with "", while the first run reports null.
     */
    private static void initialize(final Activity activity, final c.a.a.c.b_2 listener){
        if(initialized){
            if(listener!=null){
                listener.a(true,"");
            }
            return;
        }
        final Context appContext=activity.getApplicationContext();
        // The init steps run in this order on a background thread, so none of them may need the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JniApi.init(appContext);
                FileCacheUtils.initCachePaths(appContext);
                TikuProviderHelper.initialize(appContext);
                ProviderUris.initialize(appContext);
                ExamApi.init(appContext);
                d.a.a.a.d_2.C(appContext, new Crashlytics());
                // The cast requires the application class to be EuApplication.
                FileDownloader.setupOnApplicationOnCreate(((EuApplication)appContext));

                // Set only after every step has finished, and before the listener is posted back
                // to the UI thread.
                initialized=true;
                if(listener!=null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(true, null);
                        }
                    });
                }
            }
        }).start();
    }

    public static void ensureInitialized(Activity activity){
        // Nothing is done when JniApi.appcontext is already set. Otherwise initialization runs
        // without a listener.
        if(JniApi.appcontext!=null)return;

        initialize(activity,null);
    }

    public static void initWithStoragePermission(final Activity activity, final c.a.a.c.b_2 listener){
        // Initialization runs only after the permission is granted. alwaysPrompt makes every
        // repeated refusal show the refused dialog.
        PermissionHelper.create()
                .setAlwaysPrompt(true)
                .setOnGranted(new com.yanzhenjie.permission.a_2<List<String>>() {
                    @Override
                    public void a(List<String> list) {
                        PermissionDialog.dismissDialog();
                        initialize(activity,listener);
                    }
                })
                .setRationaleMessage(activity.getString(AppResources.StringResources.permission_reason_storage))
                .setDeniedMessage(activity.getString(AppResources.StringResources.permission_reason_storage_refuse))
                .request(activity, com.yanzhenjie.permission.n.e_2.a_2.i);
    }
}
