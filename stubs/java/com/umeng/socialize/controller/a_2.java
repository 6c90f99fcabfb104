// Stand-in for the Umeng social SDK's UMServiceFactory (not served here).
package com.umeng.socialize.controller;

public class a_2 {
    public static UMSocialService a(String descriptor) {
        return new UMSocialService();
    }
}
