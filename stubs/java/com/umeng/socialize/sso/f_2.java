// Stand-in for the Umeng social SDK's UMSsoHandler (not served here).
package com.umeng.socialize.sso;

import android.content.Intent;

public class f_2 {
    public final int requestCode;

    protected f_2(int requestCode) {
        this.requestCode = requestCode;
    }

    public void c(int requestCode, int resultCode, Intent data) {
    }
}
