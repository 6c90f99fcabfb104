// Stand-in for the Umeng social SDK's SocializeListeners (not served here): the auth listener only.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {
    public interface UMAuthListener {
        void c(SHARE_MEDIA platform);

        void e(c.e.b.b.a_2 e, SHARE_MEDIA platform);

        void g(Bundle value, SHARE_MEDIA platform);

        void f(SHARE_MEDIA platform);
    }
}
