package com.altatro.tiku.fr.wxapi;

import com.umeng.socialize.utils.e_2;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * The static block runs once, when the class is first loaded and before any instance exists.
 */
public class WXEntryActivity extends WXCallbackActivity {

	static {
		e_2.b("WXEntryActivity", "WXEntryActivity");
	}
}
