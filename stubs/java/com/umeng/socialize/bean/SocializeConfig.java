// Stand-in for the Umeng social SDK's SocializeConfig (not served here): the SSO handlers by request code.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.f_2;

public class SocializeConfig {
    private final SparseArray<f_2> handlers = new SparseArray<f_2>();

    public void s0(f_2 handler) {
        handlers.put(handler.requestCode, handler);
    }

    public f_2 P(int requestCode) {
        return handlers.get(requestCode);
    }
}
