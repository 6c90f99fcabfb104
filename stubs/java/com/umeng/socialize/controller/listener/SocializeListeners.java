// Stand-in for the Umeng social SDK's SocializeListeners (not served here): the auth listener only.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.h;

public class SocializeListeners {
    public interface UMAuthListener {
        void c(h platform);

        void e(c.e.b.b.a_2 e, h platform);

        void g(Bundle value, h platform);

        void f(h platform);
    }
}
