/*
 * Holds the settings keys, endpoint URLs, request-body templates and broadcast action strings that
 * the API classes share, plus one helper that rewrites a URL's host. AuthApi stores the user id,
 * token, username and profile fields under the tool_auth keys through JniApi. URL templates
 * containing %s are filled with String.format before a request is made. Every request URL passes
 * through host() just before its connection is opened, so one system property can redirect all
 * traffic.
 */
package com.altatro.tiku.api;

public class ApiConstants {
    public static final String USER_NAME_KEY = "tool_auth_UserName";
    public static final String ACCESS_TOKEN_KEY = "tool_auth_AccessToken";
    public static final String OPEN_ID_TYPE_KEY = "tool_auth_OpenIdType";
    public static final String USER_ID_KEY = "tool_auth_UserId";
    public static final String PROFILE_NICKNAME_KEY = "tool_auth_profile_nickname";
    public static final String PROFILE_EMAIL_KEY = "tool_auth_profile_email";
    public static final String PROFILE_GENDER_KEY = "tool_auth_profile_gender";
    public static final String AUTHORIZE_URL = "https://api.wordbook.example/api/v2/auth/authorize";
    /** The form body of AUTHORIZE_URL and NEW_ACCOUNT_URL, posted as FORM_TYPE. */
    public static final String ACCOUNT_FORM = "username=%s&password=%s";
    public static final String FORM_TYPE = "application/x-www-form-urlencoded";
    public static final String CHECKIN_URL = "https://api.wordbook.example/api/v3/user/checkin";
    public static final String USER_INFO_KEY = "key_user_info";
    public static final String LAST_LOGIN_INPUT_NAME_KEY = "key_lastLoginInputName";
    public static final String NEW_ACCOUNT_URL = "https://api.wordbook.example/api/v2/auth/newaccount";
    public static final String USER_IS_VIP_KEY = "key_user_isvip";
    public static final String USER_CHECKIN_KEY = "key_user_checkin";
    public static final String AUTO_CLEAN_CACHE_KEY = "key_auto_clean_cache";
    public static final String AUTO_CLEAN_CACHE_TIME_KEY = "key_auto_clean_cache_time";
    public static final int INT_ONE = 1;
    public static final int INT_ZERO = 0;
    public static final int INT_TWO = 2;
    public static final int INT_THREE = 3;
    public static final String WEBSITE_URL = "https://www.wordbook.example/";
    /**
     * The v4 base for the tiku endpoints below, which are concatenated from it when the class
     * loads; the v2 and v3 auth and user URLs are written out in full, so changing this base does
     * not move them.
     */
    public static final String API_BASE_URL = "https://api.wordbook.example/api/v4/";
    public static final String EXAMS_URL = API_BASE_URL + "tiku/exams";
    /**
     * Uses {appkey} and {userid} placeholders instead of %s, so String.format leaves them
     * untouched and they must be substituted by text replacement.
     */
    public static final String PAYMENT_URL = WEBSITE_URL + "payment/mobile_tiku?appkey={appkey}&userid={userid}&meta=alipay_app";
    public static final String SIMULATIONS_URL = API_BASE_URL + "tiku/%s/simulations";
    /**
     * Unlike its neighbours this template ends with a slash, so anything appended after formatting
     * follows that slash directly.
     */
    public static final String USER_EXAM_COUNT_URL = API_BASE_URL + "tiku/%s/userexamcount/";
    public static final String CATEGORIES_URL = API_BASE_URL + "tiku/%s/categories";
    /**
     * Takes two %s arguments, filled in order by String.format; passing only one makes format
     * throw MissingFormatArgumentException.
     */
    public static final String QUESTION_URL = API_BASE_URL + "tiku/%s/questions/%s";
    public static final String VALUE_ONE = "1";
    public static final String VALUE_TWO = "2";
    public static final String VALUE_THREE = "3";
    public static final String FAVORITE_URL = API_BASE_URL + "tiku/%s/favorite";
    public static final String CHECK_RESULT_URL = API_BASE_URL + "tiku/%s/checkresult";
    public static final String FAVORITE_ID_URL = API_BASE_URL + "tiku/%s/favoriteid";
    public static final String REMOVE_FAVORITE_URL = API_BASE_URL + "tiku/%s/removefavorite";
    public static final String REMOVE_MISTAKE_URL = API_BASE_URL + "tiku/%s/removemistake";
    public static final String SHARE_LINK_KEY = "eusharelink";
    public static final String AVATAR_URL = "https://api.wordbook.example/api/v3/user/avatar";
    public static final String NICKNAME_URL = "https://api.wordbook.example/api/v3/user/nickname";
    public static final String EXAM_TYPE_KEY = "exam_type";
    /**
     * The %s is the username, which AuthApi.resetPassword URL-encodes before formatting, so
     * characters such as '@' or spaces arrive escaped in the path.
     */
    public static final String RESET_PASSWORD_URL = "https://api.wordbook.example/api/v2/auth/ResetPassword/%s";
    public static final String EXAM_COUNT_SUFFIX = "_exam_count";
    public static final String EXAM_DATE_SUFFIX = "_exam_date";
    public static final String CATEGORY_PROGRESS_SUFFIX = "_category_progress";
    public static final String PROFILE_URL = "https://api.wordbook.example/api/v3/user/profile";
    public static final String USER_INFO_URL = "https://api.wordbook.example/api/v2/auth/UserInfo";
    public static final String LOGIN_OPENID_URL = "https://api.wordbook.example/api/v2/auth/LoginAccountWithOpenId";
    public static final String TING_UPDATE_AVATAR_KEY = "key_ting_update_avatar";
    /**
     * Intent action strings are matched exactly by receivers, so any sender and receiver must both
     * use these constants for a broadcast to arrive.
     */
    public static final String LOGIN_SUCCESS_ACTION = "com.altatro.login_success";
    public static final String NOTIFICATION_DOWNLOAD_EVENT_KEY = "KEY_NOTIFICATION_DOWNLOAD_EVENT";
    public static final String VIP_STATUS_CHANGED_ACTION = "com.altatro.ting.vip_status_changed";
    public static final String CACHE_CLEAR_ACTION = "com.altatro.cache_clear";
    public static final String OFFLINE_CACHE_CLEAR_ACTION = "com.altatro.offline_cache_clear";

    /**
     * The host setting: with the system property tiku.server (e.g. -Dtiku.server=http://127.0.0.1:8080)
     * every URL the app requests goes to that server in place of its own scheme and host; without
     * it the URL stays as given.
     */
    public static String host(String url) {
        String server = System.getProperty("tiku.server");
        return server == null || url == null ? url : url.replaceFirst("^https?://[^/?#]+", server);
    }
}
