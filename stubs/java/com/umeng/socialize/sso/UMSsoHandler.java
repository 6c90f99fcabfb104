// Stand-in for the Umeng social SDK's UMSsoHandler (not served here).
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
    public final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * The body is empty, so an activity result passed in is dropped; the SDK's handlers finish
     * sign-in here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
