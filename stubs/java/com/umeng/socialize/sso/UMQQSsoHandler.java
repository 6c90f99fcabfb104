// Stand-in for the Umeng social SDK's UMQQSsoHandler (not served here): adding it does nothing.
package com.umeng.socialize.sso;

import android.content.Context;

public class UMQQSsoHandler {
    public UMQQSsoHandler(Context context, String appId, String appKey) {
    }

    public void addToSocialSDK() {
    }
}
