// Stand-in for the Umeng social SDK's UMSocialService (not served here). No sign-in service is
// contacted: the authorization answers at once, on the main thread, with a fixed token and user id
// for the platform, which the app then sends to its own server (AuthApi.loginWithOpenId).
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * Never calls onError or onCancel and does not use the context, whereas the SDK reports
     * failures and cancellations.
     */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        final Bundle value = new Bundle();
        String id = "standin-" + platform.name().toLowerCase();
        value.putString("access_token", id + "-token");
        value.putString(platform == SHARE_MEDIA.SINA ? "uid" : "openid", id);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(value, platform);
            }
        });
    }
}
