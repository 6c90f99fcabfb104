/*
 * Holds one social-share controller behind a singleton. The first getInstance call builds it and
 * registers the platform handlers once; later calls only swap in the current Activity.
 * shareToAllPlatforms fills per-platform content, and handleShareUri parses JSON from a shareinfo
 * query, fills the content, enables platforms and calls startOauth. Activity results go back
 * through onPlatformResult so the handler for that request code can finish authorization.
 */
package com.altatro.tiku.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.altatro.dict.util.JniApi;
import com.altatro.tiku.R;
import com.altatro.tiku.api.ExamApi;
import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.b_2;
import com.umeng.socialize.sso.c_2;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import social.share.sdk.weixin.sso.WeixinSsoHandler;

import java.net.URI;
import java.util.HashMap;

public class ShareManager {

    private final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");

    private Activity activity;

    public static ShareManager instance;

    /**
     * Only the first call runs initPlatforms, so the handlers built there keep the Activity passed
     * then. Later calls just replace the activity field used by the other methods.
     */
    public static ShareManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new ShareManager();
            instance.activity = activity;
            instance.initPlatforms();
        } else {
            instance.activity = activity;
        }

        return instance;

    }

    public void enableDefaultSso() {
        new b_2().a();
    }

    /**
     * App id and key come from JniApi using the LANGUAGE string resource and the qq tag. Both QQ
     * handlers get the same pair.
     */
    public void enableQqSso() {
        String appid = JniApi.getApiKey(activity.getString(R.string.LANGUAGE), "qq");
        String appKey = JniApi.getApiSecret(activity.getString(R.string.LANGUAGE), "qq");
        new UMQQSsoHandler(activity, appid, appKey).addToSocialSDK();
        new c_2(activity, appid, appKey).a();
    }

    /**
     * Two handlers share one id and secret; the second is set to circle, so both Weixin targets
     * are registered.
     */
    public void enableWeixinSso() {

        String appid = JniApi.getApiKey(activity.getString(R.string.LANGUAGE), "wx");

        String secert = JniApi.getApiSecret(activity.getString(R.string.LANGUAGE), "wx");
        WeixinSsoHandler wxHandler = new WeixinSsoHandler(activity, appid, secert);
        wxHandler.addToSocialSdk();

        WeixinSsoHandler wxCircleHandler = new WeixinSsoHandler(activity, appid, secert);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSdk();
    }

    /**
     * Runs from getInstance after activity is set, which the Weixin and QQ steps need for string
     * resources and handler construction.
     */
    public void initPlatforms() {
        controller.getConfig().n0(SHARE_MEDIA.RENREN);
        controller.getConfig().n0(SHARE_MEDIA.DOUBAN);

        enableDefaultSso();

        enableWeixinSso();
        enableQqSso();

        controller.getConfig().setSsoHandler(new SinaSsoHandler());
    }

    /**
     * 将Activity的onActivityResult结果交给对应requestCode的SSO handler处理.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onPlatformResult(int requestCode, int resultCode, Intent data) {
        // A request code that no handler owns gives null, and the result is then ignored.
        UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public void releaseController() {
        controller.getConfig().g();
    }


    public void startOauth() {
        controller.d(activity, false);
    }

    /**
     * @param listener
     */
    public void setCallbackListener(CallbackConfig.ICallbackListener listener) {
        controller.c(listener);
    }

    public void enableAllPlatforms() {
        controller.getConfig().n0(new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.EMAIL,
                SHARE_MEDIA.DOUBAN,
                SHARE_MEDIA.RENREN});
    }


    /**
     * A null or empty imageUrl falls back to the placeholder drawable. Subtitle, title and url go
     * to all four content objects, but only the two Weixin ones also get the image through j. The
     * image and the content text are then given to the controller itself.
     */
    public void shareToAllPlatforms(String title, String subTitle, String content, String url, String imageUrl) {

        UMImage shareImage = null;

        if (TextUtils.isEmpty(imageUrl)) {
            final int drawable_id = R.drawable.placeholder_color;
            shareImage = new UMImage(activity, drawable_id);
        } else {
            shareImage = new UMImage(activity, imageUrl);
        }

        // 微信内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.h(subTitle);
        weixinContent.s(title);
        weixinContent.r(url);
        weixinContent.j(shareImage);
        controller.m(weixinContent);

        // 微信朋友圈分享内容
        CircleShareContent mCircle = new CircleShareContent();
        mCircle.h(subTitle);
        mCircle.s(title);
        mCircle.r(url);
        mCircle.j(shareImage);
        controller.m(mCircle);


        // qq分享内容
        QQShareContent mQQShare = new QQShareContent();
        mQQShare.h(subTitle);
        mQQShare.s(title);
        mQQShare.r(url);
        controller.m(mQQShare);


        // qq空间内容
        QZoneShareContent zoneShare = new QZoneShareContent();
        zoneShare.h(subTitle);
        zoneShare.r(url);
        zoneShare.s(title);
        controller.m(zoneShare);

        controller.u(shareImage);
        controller.K(content);
    }


    /**
     * With no query nothing happens. Any failure, from a malformed URI to unparsable JSON, is
     * swallowed and nothing is shared. Example: the query id=3&shareinfo={"title":"T"} is cut to
     * {"title":"T"} before parsing.
     */
    public void handleShareUri(String uriString) {
        try {
            URI uri = new URI(uriString);
            String q = uri.getQuery();
            if (TextUtils.isEmpty(q)) {
                return;
            }
            if (q.contains("shareinfo")) {
                // Assumes everything after "shareinfo=" is the JSON payload; plus signs are removed
                // before parsing.
                q = q.substring(q.indexOf("shareinfo=") + ("shareinfo=").length(), q.length());
                q = q.replaceAll("\\+", "");
                HashMap json_map = ExamApi.getInstance().objectMapper.readValue(q, HashMap.class);
                // String.valueOf turns a missing key into the text "null" rather than null; a missing
                // image URL stays null, so the placeholder image is used.
                String title = String.valueOf(json_map.get("title"));
                String content = String.valueOf(json_map.get("content"));
                String imageurl = json_map.get("imageurl") == null ? null : String.valueOf(json_map.get("imageurl"));
                String url = String.valueOf(json_map.get("url"));
                String text = title + " " + content;
                // These go through the static instance rather than this, so getInstance must
                // already have run. Content is filled first, then platforms are enabled, then
                // startOauth is called.
                instance.shareToAllPlatforms(title, content, text, url, imageurl);
                instance.enableAllPlatforms();
                instance.startOauth();
            }
        } catch (Exception ex) {
            // ignore exception
        }
    }
}
