/*
 * Fills user placeholders in request query strings and builds a signed auth string for a request
 * URI from stored credentials and a timestamp.
 */
package com.altatro.tiku.util;

import android.text.TextUtils;

import com.altatro.dict.DictHttpClient;
import com.altatro.dict.util.AppUtils;
import com.altatro.dict.util.JniApi;
import com.altatro.tiku.R;
import com.altatro.tiku.ui.account.AccountHelper;

import java.net.URI;

import org.json.JSONObject;

public class RequestUtils {
    /**
     * Null or empty input is returned unchanged. Each placeholder is replaced at every occurrence;
     * token and version are URL-encoded, while user id and app key go in raw.
     */
    public static String replaceUserParams(String query) {
        if (TextUtils.isEmpty(query)) return query;
        return query.replace("{userid}", AccountHelper.getUserId())
                        .replace("{token}", AppUtils.urlEncode(AccountHelper.getAccessToken()))
                        .replace("{appkey}", JniApi.appcontext.getString(R.string.app_key))
                        .replace("{version}", AppUtils.urlEncode(DictHttpClient.appVersion));
    }

    public static String buildAuthHeader(URI uri) {
        // Without ready external storage, no signature is built and "" is returned.
        if (!FileCacheUtils.isExternalStorageReady()) {
            return "";
        }
        try {
            String userId = JniApi.getAppSetting("tool_auth_UserId");
            String token = JniApi.getAppSetting("tool_auth_AccessToken");
            JSONObject json = new JSONObject();
            json.put("userid", userId);
            json.put("token", token);
            // Signs path plus query, so for /exam/list?page=2 urlSign is "/exam/list?page=2"; with
            // no query it is the path alone.
            String urlSign = uri.getPath();
            if (uri.getQuery() != null) {
                urlSign += ("?" + uri.getQuery());
            }
            json.put("urlsign", JniApi.h(urlSign));
            json.put("t", JniApi.webApiTimeStamp());
            // The hex digest of the whole JSON text becomes the signature after the "QYN " prefix.
            String sign = HashUtils.hexDigest(json.toString().getBytes());

            return "QYN " + sign;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception during signing.
        return "";

    }
}
