// Stand-in for the Umeng social SDK's SinaSsoHandler (not served here).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(5668);
    }
}
