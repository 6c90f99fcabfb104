// Stand-in for the Umeng social SDK's SHARE_MEDIA (not served here): the platforms LoginFragment names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Three constants only; the SDK enum names many more platforms.
     */
    QQ, WEIXIN, SINA
}
