// Stand-in for the Umeng social SDK's WXCallbackActivity (not served here): WeChat's callback
// screen, which closes at once since no WeChat app calls back here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
