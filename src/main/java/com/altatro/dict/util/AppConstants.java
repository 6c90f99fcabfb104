/*
 * Holds shared constants: preference key strings, broadcast action names, service endpoint
 * templates, a few int codes and an HTML fallback page. Most are final compile-time constants,
 * which Java copies into every class that uses them, so changing one means recompiling its users.
 * A few are plain mutable statics that are read at each use and can be reassigned at runtime.
 * Endpoint templates are meant for String.format, and callers must match their placeholder count,
 * order and type (%s, %d, positional %1$s).
 */
package com.altatro.dict.util;

public class AppConstants {
    /**
     * Four consecutive int codes, 0 to 3; TYPE_NONE is 0, so an int field that was never assigned
     * reads as TYPE_NONE.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    /**
     * Not final, so any class can reassign it at runtime and later readers see the new value;
     * unlike the final constants it is not copied into callers.
     */
    public static int BUFFER_SIZE = 2048;
    /**
     * Mutable base for the three input APK URLs further down, which copy its value once during
     * class initialisation; reassigning it later does not change them. It must stay declared above
     * them, because static fields initialise in textual order.
     */
    public static String DOWNLOAD_BASE_URL = "https://www.appdownload.example/download/";

    public static final String HTML_SUFFIX = ".html";
    public static final String IMAGES_KEY = "IMAGES";
    public static final String IMAGES_POSITION_KEY = "IMAGES_POSITION";
    public static final String IMAGES_ONLINE_KEY = "IMAGES_ONLINE";
    public static final String IMAGES_ZOOM_KEY = "IMAGES_ZOOM";
    public static final String IMAGES_DIR_KEY = "IMAGES_DIR";
    /**
     * Non-final like several keys below; reassigning it switches the key from then on, and values
     * stored under the old key are no longer read through it.
     */
    public static String SPEECH_SPEED_KEY = "speech_speed_key";

    /**
     * These dict_ keys are non-final except AUTO_EXPAND_COUNT_KEY, so they are read at each use
     * rather than copied into callers.
     */
    public static String DICT_MAIN_PATH_KEY = "dict_key_main_path";
    public static String DICT_EXTRA_DICT_PATH_KEY = "dict_key_extra_dict_path";
    public static String DICT_EXTRA_STORAGE_PATH_KEY = "dict_key_extra_storage_path";
    public static String TTS_INFO_KEY = "tts_info";
    public static String ONLINE_SEARCH_KEY = "online_search_key";
    public static String READ_WORD_COMPLETE_KEY = "dict_read_word_complete";
    public static final String AUTO_EXPAND_COUNT_KEY = "dict_auto_expand_count";
    public static String UPDATE_SHOW_EXP_KEY = "dict_update_showexp";

    public static final String PAD_INTERFACE_KEY = "tool_general_padinterface";
    public static final String SHOW_EXP_KEY = "tool_general_showexp";
    /**
     * Same literal that AppUtils.canUseNetwork passes to the default SharedPreferences; the two
     * must change together or that method stops reading this setting.
     */
    public static final String WIFI_ONLY_KEY = "tool_general_use_wifi_only";
    public static final String SYNC_AUTO_SYNC_KEY = "tool_sync_autosync";
    public static final String SYNC_HISTORY_COUNT_KEY = "tool_sync_history_count";
    public static final String TRANS_SRC_LANG_KEY = "tool_trans_SrcLang";
    public static final String TRANS_DEST_LANG_KEY = "tool_trans_DestLang";
    public static final String AUTH_LOGIN_WECHAT_KEY = "tool_auth_login_wechat";
    public static final String AUTH_LOGIN_QQ_KEY = "tool_auth_login_qq";
    public static final String AUTH_ACCESS_TOKEN_KEY = "tool_auth_AccessToken";
    public static final String AUTH_LOGIN_EMAIL_KEY = "tool_auth_login_email";
    public static final String AUTH_LOGIN_NATIVE_KEY = "tool_auth_login_native";
    public static final String AUTH_RYTOKEN_KEY = "tool_auth_rytoken";
    public static final String AUTH_AUTO_SYNC_KEY = "tool_auth_AutoSync";
    public static final String AUTH_USER_NAME_KEY = "tool_auth_UserName";
    public static final String AUTH_USER_ID_KEY = "tool_auth_UserId";
    public static final String AUTH_OPEN_ID_TYPE_KEY = "tool_auth_OpenIdType";
    public static final String AUTH_TEL_VALIDATE_KEY = "tool_auth_tel_validate";
    public static final String AUTH_PASSWORD_KEY = "tool_auth_Password";
    public static final String LAST_SYNC_TIME_KEY = "pref_last_sync_time";
    /**
     * Has no trailing slash, so any path appended to it has to start with one.
     */
    public static final String WIKIMEDIA_THUMB_URL = "https://upload.wikimedia.org/wikipedia/commons/thumb";
    public static final String CHT_KEY = "tool_general_cht";
    public static final String AUTH_PROFILE_NICKNAME_KEY = "tool_auth_profile_nickname";
    public static final String AUTH_PROFILE_GENDER_KEY = "tool_auth_profile_gender";
    public static final String AUTH_LOGIN_MOBILE_KEY = "tool_auth_login_mobile";
    public static final String AUTH_PROFILE_EMAIL_KEY = "tool_auth_profile_email";

    public static final String LICENSE_USER_ID_KEY = "lic_UserId";
    public static final String LICENSE_USER_NAME_KEY = "lic_UserName";

    public static final String THEME_DEFAULT_KEY = "theme_default";
    public static final String THEME_NIGHT_KEY = "theme_night";
    public static final String PAD_INTERFACE_DISABLE_KEY = "tool_general_padinterface_disable";
    public static final String LAST_TRANSLATION_ENGINE_KEY = "tool_last_translation_engine";
    public static final String SUGGESTION_EMAIL_KEY = "key_suggestion_email";
    public static final String SUGGESTION_DETAIL_KEY = "key_suggestion_detail";
    public static final String SCREEN_SHOT_ALERT_KEY = "key_screen_shot_alert";
    public static String EARPIECE_KEY = "earpiece";

    /**
     * Any sender and receiver that use one of these strings match only on the exact text, so
     * renaming a value on one side disconnects it from the other.
     */
    public static final String THEME_CHANGE_ACTION = "com.altatro.theme_change";
    public static final String LOGIN_TYPE_UPDATE_ACTION = "com.altatro.login_type_update";
    public static final String LOGIN_SUCCESS_ACTION = "com.altatro.login_success";
    public static final String PREF_CHANGED_ACTION = "com.altatro.pref_changed_broadcast";

    public static final String CUSTOMIZE_CHANGED_ACTION = "com.altatro.customize_changed";
    public static final String SETTING_UPDATE_ACTION = "com.altatro.setting_update";
    public static final String SYNC_COMPLETE_ACTION = "com.altatro.sync_complete";
    public static final String SOFTWARE_REGISTERED_ACTION = "com.altatro.software_reged";
    public static final String EXP_FONT_KEY = "tool_exp_font";
    public static final String EXP_STYLE_KEY = "tool_exp_style";

    public static final String EXP_STYLE_NIGHT_KEY = "tool_exp_style_night";
    public static final String APP_THEME_KEY = "app_theme";
    public static final String VIP_STATUS_CHANGED_ACTION = "com.altatro.ting.vip_status_changed";
    public static final String CHECK_IN_STATUS_CHANGED_ACTION = "com.altatro.ting.check_in_status_changed";
    public static final String WEIXIN_PAY_COMPLETE_ACTION = "com.altatro.notification_weixin_pay_complete";
    public static final String USER_IS_VIP_KEY = "key_user_isvip";
    public static final String USER_INFO_KEY = "key_user_info";
    public static final String USER_CHECKIN_CONTINUOUS_KEY = "key_user_checkin_continus";
    public static final String USER_CHECKIN_KEY = "key_user_checkin";
    public static final String SET_LANGUAGE_KEY = "tool_set_language";

    public static final String SUBSCRIBE_WIFI_ONLY_KEY = "Key_Subscribe_Wifi_Only";
    public static final String LAST_LOGIN_INPUT_NAME_KEY = "key_lastLoginInputName";
    /**
     * Stored already in percent-encoded form; passing it through AppUtils.urlEncode would encode
     * each % sign a second time, as %25.
     */
    public static final String QQ_OAUTH_LOGIN_URL = "https%3a%2f%2fwww.dictservice.example%2faccount%2fOAuthLogin%2ffr%2fqq";
    /**
     * Built by concatenation with the non-final DOWNLOAD_BASE_URL, so these are evaluated once at
     * class initialisation and are not compile-time constants.
     */
    public static String FR_INPUT_APK_URL = DOWNLOAD_BASE_URL + "input_fr.apk";
    public static String DE_INPUT_APK_URL = DOWNLOAD_BASE_URL + "input_de.apk";
    public static String ES_INPUT_APK_URL = DOWNLOAD_BASE_URL + "input_es.apk";
    /**
     * Takes a single %s for the word; language and library id are fixed in the string, unlike
     * SEARCH_URL, which takes them as arguments.
     */
    public static final String FRENCH_SEARCH_URL = "https://api.dictservice.example/api/v2/dicts/search?word=%s&lang=fr&libid=20300";

    /**
     * The two API hosts differ only by scheme; MAIN_DB_URL, SEND_SUGGESTION_URL and SHORTEN_URL
     * are built on the http one, and the other endpoints on this host use API_HTTPS_HOST.
     */
    public static final String API_HOST = "http://api.dictservice.example";
    public static final String API_HTTPS_HOST = "https://api.dictservice.example";
    public static final String WWW_HOST = "https://www.dictservice.example";
    public static final String CDN_HOST = "https://c.dictservice.example";

	  /**
	   * API_HTTPS_HOST is final, so each concatenation here is a compile-time constant.
	   * String.format inserts username and password exactly as given, so any URL-encoding has to
	   * be applied to the arguments beforehand.
	   */
	  public static final String AUTHORIZE_URL = API_HTTPS_HOST + "/api/v2/auth/authorize?username=%s&password=%s";
	  /**
	   * Takes client_id and then redirect_uri, in that order; the response type and scope are
	   * fixed.
	   */
	  public static final String QQ_AUTHORIZE_URL = "https://graph.qq.com/oauth2.0/authorize?response_type=code&client_id=%s&redirect_uri=%s&scope=get_user_info";
	  public static final String USER_PROFILE_URL = API_HTTPS_HOST + "/api/v3/user/profile";
	  public static final String USER_NICKNAME_URL = API_HTTPS_HOST + "/api/v3/user/nickname";
	  public static final String USER_AVATAR_URL = API_HTTPS_HOST + "/api/v3/user/avatar";
	  /**
	   * Same path as USER_AVATAR_URL, with a userid query whose value comes from the single
	   * argument.
	   */
	  public static final String USER_AVATAR_BY_ID_URL = API_HTTPS_HOST + "/api/v3/user/avatar?userid=%s";
	  public static final String USER_CHECKIN_URL = API_HTTPS_HOST + "/api/v3/user/checkin";
	  public static final String LOGIN_TYPES_URL = API_HTTPS_HOST + "/api/v3/user/logintypes";
	  public static final String VERIFY_EMAIL_URL = API_HTTPS_HOST + "/api/v3/user/verifyemail?email=%s";
	  public static final String VERIFY_MOBILE_URL = API_HTTPS_HOST + "/api/v3/user/verifymobile?mobile=%s";
	  public static final String BIND_NEW_LOGIN_TYPE_URL = API_HTTPS_HOST + "/api/v3/user/bindnewlogintype";
    public static final String LOGIN_WITH_OPEN_ID_URL = API_HTTPS_HOST + "/api/v2/auth/LoginAccountWithOpenId";
    public static final String NEW_ACCOUNT_URL = API_HTTPS_HOST + "/api/v2/auth/newaccount?username=%s&password=%s";
    public static final String MEDIA_USER_INFO_URL = WWW_HOST + "/TingSentence/MediaUserInfo/";

    public static final String USER_INFO_URL = API_HTTPS_HOST + "/api/v2/auth/UserInfo";
    public static final String RESET_PASSWORD_URL = API_HTTPS_HOST + "/api/v2/auth/ResetPassword/%s";
    public static final String SEND_EMAIL_BIND_URL = API_HTTPS_HOST + "/api/v3/user/sendemaillinkforbind?email=%s";
    /**
     * Three arguments in order: mobile, country code and an integral SMS type for %d; a String in
     * the last position makes String.format throw IllegalFormatConversionException.
     */
    public static final String SEND_MOBILE_SMS_URL = API_HTTPS_HOST + "/api/v3/user/sendmobilesms?mobile=%s&smsCountryCode=%s&smsType=%d";

    /**
     * Positional specifiers fix the argument order as word, language, library id, and %3$d needs
     * an integral value; String.format(SEARCH_URL, "go", "en", 5) ends in
     * word=go&lang=en&libid=5&type=json.
     */
    public static final String SEARCH_URL = API_HTTPS_HOST + "/api/v2/dicts/search?word=%1$s&lang=%2$s&libid=%3$d&type=json";
    /**
     * Language comes before word here, the reverse of EXPLAIN_URL, so the two format arguments
     * swap places between these templates.
     */
    public static final String PREFIX_SEARCH_URL = API_HTTPS_HOST + "/api/v2/dicts/prefix?nonexist=true&wiki=true&lang=%s&word=%s";
    public static final String EXPLAIN_URL = API_HTTPS_HOST + "/api/v2/dicts/explain?word=%s&lang=%s";
    public static final String COMPACT_EXPLAIN_URL = API_HTTPS_HOST + "/api/v2/dicts/compactexplain?word=%s&lang=%s";
    /**
     * The library variant fixes searchmode=compact, while the language variant below adds no mode
     * parameter.
     */
    public static final String PREFIX_WIKI_BY_LIB_URL = API_HTTPS_HOST + "/api/v2/dicts/prefixwiki?libids=%s&word=%s&searchmode=compact";
    public static final String PREFIX_WIKI_BY_LANG_URL = API_HTTPS_HOST + "/api/v2/dicts/prefixwiki?langs=%s&word=%s";
    public static final String SPELL_SUGGEST_URL = API_HTTPS_HOST + "/api/v2/dicts/spellsuggest?word=%s&lang=%s";
    public static final String SPEAK_URL = API_HTTPS_HOST + "/api/v2/speech/Speak";
    /**
     * Positional: the first argument fills lang and the second fills contentid; userid is fixed to
     * all.
     */
    public static final String SPEECH_LEADERBOARD_URL = API_HTTPS_HOST + "/api/v2/speech/SpeechLeaderBoard?lang=%1$s&contentid=%2$s&userid=all";
    public static final String VOICE_EVALUATION_URL = API_HTTPS_HOST + "/api/v2/speech/voiceevaluation";
    public static final String MAIN_DB_URL = API_HOST + "/api/v2/dictlib/maindb";
    public static final String CUSTOMIZE_SYNC_URL = API_HTTPS_HOST + "/api/v2/customize/sync";
    public static final String TRANSLATE_URL = API_HTTPS_HOST + "/api/v2/translation/translate";
    public static final String BAIDU_TRANS_TOKEN_URL = API_HTTPS_HOST + "/api/v2/translation/BaiduTransToken";
    public static final String BING_ACCESS_TOKEN_URL = API_HTTPS_HOST + "/api/v2/translation/BingAccessToken";

    public static final String LICENSE_ADD_URL = API_HTTPS_HOST + "/api/v2/license/add";
    public static final String SEND_SUGGESTION_URL = API_HOST + "/api/v2/appsupport/sendsuggestion";
    /**
     * Ends with an open url= parameter, so the caller appends an already-encoded value instead of
     * formatting it in.
     */
    public static final String SHORTEN_URL = API_HOST + "/api/v2/appsupport/ShortenUrl?url=";
    public static final String DELETE_ATTACHMENTS_URL = API_HTTPS_HOST + "/api/v2/appsupport/deleteattachments";
    public static final String STORE_ATTACHMENTS_URL = API_HTTPS_HOST + "/api/v2/appsupport/storeattachments";
    /**
     * Ends with an open l= parameter that the caller appends to directly.
     */
    public static final String ACTIVATE_PRODUCT_URL = "http://www.activation.example/activate/ActivateProductMAC.aspx?l=";
    /**
     * Positional: the first argument fills the segment after dicts and the second fills the
     * segment after image.
     */
    public static final String DICT_IMAGE_URL = API_HTTPS_HOST + "/api/v2/dicts/%1$s/image/%2$s";
    public static final String LICENSE_REFRESH_URL = API_HTTPS_HOST + "/api/v2/license/refresh";
    /**
     * Uses {name} placeholders rather than format specifiers, so String.format leaves them
     * untouched; each one has to be replaced by name, for example with String.replace.
     */
    public static final String STATISTICS_PATH = "/ting/statistics?timezone={timezone}&userid={userid}&version={version}&token={token}";
    /**
     * A relative path with no leading slash and a single %s, so whatever base it is joined to must
     * supply the separator.
     */
    public static final String SHARE_CHANNEL_PATH = "WebTing/ShareChannel?id=%s";

    public static final String ERROR_PAGE_HTML = "<!doctype html>" +
            "<html>" +
            "<head>" +
            "\t<title>error</title>" +
            "\t<meta charset=\"utf-8\">" +
            "\t<meta name=\"viewport\" content=\"width=device-width, minimum-scale=1.0, initial-scale=1.0, user-scalable=no\">" +
            "\t<style type=\"text/css\">" +
            "\tbody{text-align: center; padding:170px 20px 0 20px; }" +
            "\tp{color:#484848; }" +
            "\ta{font-size:15px; color:#3c78e7; }" +
            "\t</style>" +
            "</head>" +
            "<body>" +
            "\t<p>获取单词内容失败，可能是网络或服务器异常，请稍后再试。</p>" +
            "<p>您也可以下载离线词库。</p>" +
            "\t<a onclick='window.location=\"cmd://install_dict\"'>点击下载离线词库</a>" +
            "</body>" +
            "</html>";

    public static final String WEIBO_AUTHORIZE_URL = "https://open.weibo.cn/2/oauth2/authorize";
    public static final String WEIBO_ACCESS_TOKEN_URL = "https://api.weibo.com/oauth2/access_token";
    /**
     * Four %s in order: client id, client secret, code and redirect uri; grant_type and state are
     * fixed in the string.
     */
    public static final String QQ_ACCESS_TOKEN_URL = "https://graph.qq.com/oauth2.0/token?grant_type=authorization_code&client_id=%s&client_secret=%s&code=%s&state=eudic&redirect_uri=%s";
    /**
     * A single %s for the access token.
     */
    public static final String QQ_ME_URL = "https://graph.qq.com/oauth2.0/me?access_token=%s";

    public static final String DICT_TOTAL_SEARCH_COUNT_KEY = "pref_dict_total_searchcount";

}
