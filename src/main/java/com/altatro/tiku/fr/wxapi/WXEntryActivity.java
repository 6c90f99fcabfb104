/*
 * Reuses Umeng's WXCallbackActivity unchanged; the static block logs once at class load.
 */
package com.altatro.tiku.fr.wxapi;

import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	static {
		Log.d("WXEntryActivity", "WXEntryActivity");
	}
}
