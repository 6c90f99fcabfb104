// Stand-in for the Umeng social SDK's SinaSsoHandler (not served here).
package com.umeng.socialize.sso;

public class d_2 extends f_2 {
    public d_2() {
        super(5668);
    }
}
