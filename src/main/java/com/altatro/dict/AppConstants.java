/*
 * Holds the shared key names, action strings, request URL templates and small integer codes that
 * the rest of the dictionary app reads by name. The class has no methods, so its only behaviour is
 * setting these fields when the class loads. Final fields built from constant expressions,
 * including every template made by joining onto API_HOST, are compile-time constants and are
 * inlined into calling code. The non-final statics are ordinary shared global state that any
 * caller may reassign. URL templates are meant for String.format and use either sequential %s or
 * positional %n$s placeholders, so each template's placeholder layout fixes the order of its
 * arguments.
 */
package com.altatro.dict;

public class AppConstants {

    /**
     * These values matter only as identifiers, so code that sends one and code that checks for it
     * must both refer to the same field for an edit here to reach both sides.
     */
    public final static String SHOW_TOPIC = "show_topic";
    public final static String SHOW_NODE = "show_node";
    public final static String SHOW_WORD = "show_word";
    public final static String SHOW_GRAMMAR = "show_grammar";
    /**
     * The dotted action strings share one prefix, contain no placeholders and are used exactly as
     * written.
     */
    public final static String THEME_CHANGE_ACTION = "com.altatro.theme_change";
    public final static String LOGIN_SUCCESS_ACTION = "com.altatro.login_success";
    public final static String SETTING_UPDATE_ACTION = "com.altatro.setting_update";
    public final static String SYNC_START_ACTION = "com.altatro.sync_start";
    public final static String SYNC_COMPLETE_ACTION = "com.altatro.sync_complete";
    public final static String APP_EXIT_ACTION = "com.altatro.app_exit";

    public final static String NOTIFICATION_RELOAD_TOPIC_ACTION = "com.altatro.notification_reload_topic";
    public final static String NOTIFICATION_CREATE_SUCCESS_ACTION = "com.altatro.notification_create_success";
    public final static String NOTIFICATION_NEED_LOGIN_ACTION = "com.altatro.notification_need_login";

    public final static String EUDIC_PACKAGE = "com.altatro.eudic";
    public final static String DEHELPER_PACKAGE = "com.altatro.dehelper";
    public final static String FRHELPER_PACKAGE = "com.altatro.frhelper";
    public final static String ESHELPER_PACKAGE = "com.altatro.eshelper";
    /**
     * From here many keys are non-final, so unlike the final constants above they are not
     * compile-time constants, and any class could reassign them at runtime and change the key
     * every later reader uses.
     */
    public static String OCR_FIRST_LAUNCH_KEY = "ocr_take_firstlaunch";
    public static String KEEP_WAKELOCK_KEY = "dict_keep_wakelock";
    public static String KEEP_WAKELOCK_CHANGE_KEY = "dict_keep_wakelock_change";

    public static String MAIN_CONFIG_NAME = ".mainConfig";
    public static String BUTTON_MENU_SEARCH_STATE_KEY = "dict_button_menu_state_search";
    public static String BUTTON_MENU_CUS_STATE_KEY = "dict_button_menu_state_cus";
    public static String BUTTON_MENU_TOP_MARGIN_KEY = "dict_button_menu_top_margin";
    public static String BUTTON_MENU_LEFT_MARGIN_KEY = "dict_button_menu_left_margin";
    public static String QUICK_SEARCH_CLOSE_KEY = "dict_quick_search_close";
    public static String QUICK_SEARCH_CLOSE_SUCCESS_KEY = "dict_quick_search_close_success";
    public static String QUICK_SEARCH_OPEN_SUCCESS_KEY = "dict_quick_search_open_success";

    public static String SECTION_UPDATED_KEY = "dict_section_updated";
    public static String UPDATE_SHOW_EXP_KEY = "dict_update_showexp";

    public static String MOVING_CONFIG_NAME = ".movingConfig";

    public static String MAIN_PATH_KEY = "dict_key_main_path";
    public static String EXTRA_STORAGE_PATH_KEY = "dict_key_extra_storage_path";
    public static final String SEARCH_LOCAL_KEY = "search_local";
    public static final String SEARCH_WIKI_KEY = "search_wiki";
    public static String SEARCH_SECTION_KEY = "key_search_section";
    /**
     * This is a mutable global flag that starts false; nothing in this class resets it, so the
     * code that sets it decides how long it stays set.
     */
    public static boolean searchFlag = false;
    public static String ONLINE_SEARCH_KEY = "online_search_key";
    public static String SPEECH_SPEED_KEY = "speech_speed_key";
    public static String TTS_INFO_KEY = "tts_info";
    public static String defaultStringE = "";
    public static String defaultStringF = "";
    public static String defaultStringG = "";
    public static String defaultStringH = "";
    public static String defaultStringI = "";
    /**
     * This is a mutable size of 2 * 1024; because it is not final, a change here affects every
     * later reader.
     */
    public static int BUFFER_SIZE = 2048;
    /**
     * This stays null until some caller assigns it, so readers must handle the null case.
     */
    public static String cachedPath;
    /**
     * These are plain integer codes 0 to 3. The *_ALT set below reuses exactly the same values, so
     * an int alone cannot tell which set it came from.
     */
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    /**
     * The full URL is written out instead of being built from API_HTTPS_HOST, so changing the host
     * constant below does not move this endpoint.
     */
    public static final String CHECK_VERSION_URL = "https://api.dict-service.example/api/v2/appsupport/checkversion";

    public static final String API_HTTPS_HOST = "https://api.dict-service.example";
    /**
     * API_HOST is only an alias of the HTTPS host, so every template built from either one
     * resolves to the same scheme and host.
     */
    public static final String API_HOST = API_HTTPS_HOST;
    /**
     * Argument order differs between templates: PREFIX_URL takes the language and then the word,
     * while EXPLAIN_URL and most others take the word and then the language, so String.format
     * arguments must follow each template.
     */
    public static final String PREFIX_URL = API_HOST + "/api/v2/dicts/prefix?lang=%s&word=%s";
    public static final String EXPLAIN_URL = API_HOST + "/api/v2/dicts/explain?word=%s&lang=%s";
    public static final String COMPACT_EXPLAIN_URL = API_HOST + "/api/v2/dicts/compactexplain?word=%s&lang=%s";
    public static final String DICT_OCR_URL = API_HOST + "/api/v2/dicts/en/ocr";
    public static String DOWNLOAD_BASE_URL = "https://www.dict-download.example/download/";
    /**
     * These two templates use plain http with a host of their own instead of API_HOST, and they
     * are non-final; the user variant takes word, language, user id and token in that order.
     */
    public static String MSUGGESTION_URL = "http://www.dict-service.example/dicts/msuggestion?word=%s&lang=%s";
    public static String MSUGGESTION_USER_URL = "http://www.dict-service.example/dicts/msuggestion?word=%s&lang=%s&userid=%s&token=%s";
    public static final String SPELL_SUGGEST_URL = API_HOST + "/api/v2/dicts/spellsuggest?word=%s&lang=%s";
    /**
     * The placeholders are positional, so String.format(LOGIN_URL, user, pass, ver, productid,
     * appid) fills %1$s through %5$s in exactly that order, and the client parameter is fixed in
     * the text.
     */
    public static final String LOGIN_URL = API_HTTPS_HOST + "/api/v2/auth/authorize?username=%1$s&password=%2$s&client=android&ver=%3$s&productid=%4$s&appid=%5$s";
    public static final String ACCOUNT_AUTHORIZE_URL = API_HTTPS_HOST + "/api/v2/auth/authorize?username=%s&password=%s";
    public static final String NEW_ACCOUNT_URL = API_HTTPS_HOST + "/api/v2/auth/newaccount?username=%s&password=%s";
    public static final String CUSTOMIZE_SYNC_URL = API_HOST + "/api/v2/customize/sync";
    public static final String RECITE_BOOKLIST_URL = API_HOST + "/api/v2/recite/booklist?lang_id=%1$s";
    public static final String RECITE_REVITEMS_URL = API_HOST + "/api/v2/recite/revitemslist?book_id=%1$s";
    /**
     * This takes six positional arguments in order: serial code, client, version, product id, app
     * id and language id; db_engine is fixed in the template.
     */
    public static final String DICTLIB_LIST_URL = API_HOST + "/api/v2/dictlib/list?db_engine=11&serialcode=%1$s&client=%2$s&ver=%3$s&productid=%4$s&appid=%5$s&lang_id=%6$s";
    public static final String DICTLIB_MAINDB_URL = API_HOST + "/api/v2/dictlib/maindb";
    /**
     * The template ends with an open dict_id= parameter and has no placeholder, so the id is
     * appended by string concatenation rather than by String.format.
     */
    public static final String DICTLIB_DOWNLOAD_URL = API_HOST + "/api/v2/dictlib/download?dict_id=";
    /**
     * The community endpoints below are built from CORNER_HOST rather than API_HOST and use plain
     * http.
     */
    public static final String CORNER_HOST = "http://community.dict-service.example";
    public static final String CORNER_NODES_URL = CORNER_HOST + "/api/v3/corner/nodes";
    public static final String CORNER_TOPICS_URL = CORNER_HOST + "/api/v3/corner/topics?nodeid=%1$s&type=%2$s&page=%3$s";
    public static final String CORNER_GET_TOPICS_URL = CORNER_HOST + "/api/v3/corner/gettopics?keyword=%1$s&page=%2$s";
    public static final String CORNER_REPLIES_URL = CORNER_HOST + "/api/v3/corner/replies?topicid=%1$s&page=%2$s";
    public static final String CORNER_REPLY_URL = CORNER_HOST + "/api/v3/corner/reply";
    public static final String CORNER_CREATE_TOPIC_URL = CORNER_HOST + "/api/v3/corner/createtopic";
    public static final String CORNER_DELETE_TOPIC_URL = CORNER_HOST + "/api/v3/corner/deletetopic?topicid=%s";
    public static final String CORNER_LIKE_TOPIC_URL = CORNER_HOST + "/api/v3/corner/like?topicid=%s";
    /**
     * This uses the same path as CORNER_LIKE_TOPIC_URL with an extra reply id, so the topic id is
     * still the first argument.
     */
    public static final String CORNER_LIKE_REPLY_URL = CORNER_HOST + "/api/v3/corner/like?topicid=%1$s&replyid=%2$s";
    /**
     * The first argument fills the path segment before /Corner/Topic, and the second fills the
     * topic id.
     */
    public static final String CORNER_TOPIC_WEB_URL = CORNER_HOST + "/%1$s/Corner/Topic?topicId=%2$s";
    public static final String LICENSE_ADD_URL = API_HOST + "/api/v2/license/add";
    public static final String DICT_IMAGE_URL = API_HOST + "/api/v2/dicts/%1$s/image/%2$s";
    public static final String DICT_IMAGES_URL = API_HOST + "/api/v2/dicts/%1$s/images/%2$s";
    public static final String IMAGE_UPDATE_WEIGHT_URL = API_HOST + "/api/v2/dicts/image/updateweight?id=%1$s&word=%2$s&lang=%3$s";
    public static final String IMAGE_REPORT_URL = API_HOST + "/api/v2/dicts/image/reportinpropriety?id=%1$s&word=%2$s&lang=%3$s";
    /**
     * The template ends with an open l= parameter, so the value is appended by concatenation.
     */
    public static final String ACTIVATE_URL = "http://www.dict-activation.example/activate/ActivateProductMAC.aspx?l=";
    public static final String RESET_PASSWORD_URL = API_HTTPS_HOST + "/api/v2/auth/ResetPassword/%s";
    public static final String LICENSE_REFRESH_URL = API_HOST + "/api/v2/license/refresh";
    public static final String OPENID_LOGIN_URL = API_HOST + "/api/v2/auth/LoginAccountWithOpenId";
    public static final String PRONOUNCE_URL = API_HOST + "/api/v2/dicts/%1$s/pronounce/%2$s";
    /**
     * This takes four positional arguments: the first two fill path segments, and the last two
     * fill the id and type query parameters.
     */
    public static final String PRONOUNCE_VOTE_URL = API_HOST + "/api/v2/dicts/%1$s/pronouncevote/%2$s?id=%3$s&type=%4$s";
    public static final String SPEECH_URL = API_HOST + "/api/v2/speech/Speak";
    /**
     * The daily templates each take two arguments, both placed as path segments.
     */
    public static final String DAILY_MONTH_URL = API_HOST + "/api/v2/Daily/Month/%1$s/%2$s";
    public static final String DAILY_RANGE_URL = API_HOST + "/api/v2/Daily/Range/%1$s/%2$s";
    public static final String TRANS_BRIDGE_REQUEST_URL = "http://api.dict-bridge.example/api/v1/trans_bridge/request";
    public static final String TRANS_BRIDGE_RESPONSE_URL = "http://api.dict-bridge.example/api/v1/trans_bridge/response";
    /**
     * These are third-party OAuth endpoints with no placeholders, used exactly as written.
     */
    public static final String WEIBO_AUTHORIZE_URL = "https://api.weibo.com/oauth2/authorize";
    public static final String WEIBO_TOKEN_URL = "https://api.weibo.com/oauth2/access_token";
    /**
     * String.format turns %% into a single percent sign, so after formatting the redirect_uri
     * value stays percent-encoded; a lone % here would instead be parsed as a format specifier.
     */
    public static final String QQ_AUTHORIZE_URL = "https://graph.qq.com/oauth2.0/authorize?response_type=code&client_id=%s&redirect_uri=http%%3A%%2F%%2Fwww.dict-service.example&scope=get_user_info";
    /**
     * The three sequential %s are filled with client id, client secret and authorization code in
     * that order, while grant_type, state and redirect_uri are fixed; the doubled %% follows the
     * same rule as the template above.
     */
    public static final String QQ_TOKEN_URL = "https://graph.qq.com/oauth2.0/token?grant_type=authorization_code&client_id=%s&client_secret=%s&code=%s&state=eudic&redirect_uri=http%%3A%%2F%%2Fwww.dict-service.example";
    public static final String QQ_ME_URL = "https://graph.qq.com/oauth2.0/me?access_token=%s";
    /**
     * The host is written out in full, like CHECK_VERSION_URL, so it does not follow API_HOST.
     */
    public static final String AVATAR_URL = "https://api.dict-service.example/api/v3/user/avatar?userid=%s";
    public static final String SEND_SUGGESTION_URL = API_HOST + "/api/v2/appsupport/sendsuggestion";
    /**
     * These are storage key names, not the stored values themselves.
     */
    public static final String TRANS_SRC_LANG_KEY = "tool_trans_SrcLang";
    public static final String TRANS_DEST_LANG_KEY = "tool_trans_DestLang";
    public static final String AUTH_USER_NAME_KEY = "tool_auth_UserName";
    public static final String AUTH_PASSWORD_KEY = "tool_auth_Password";
    public static final String AUTH_AUTO_SYNC_KEY = "tool_auth_AutoSync";
    public static final String AUTH_ACCESS_TOKEN_KEY = "tool_auth_AccessToken";
    public static final String AUTH_OPENID_TYPE_KEY = "tool_auth_OpenIdType";
    public static final String AUTH_USER_ID_KEY = "tool_auth_UserId";
    public static final String LIC_USER_ID_KEY = "lic_UserId";
    public static final String LIC_USER_NAME_KEY = "lic_UserName";
    public static final String AUTH_PROFILE_NICKNAME_KEY = "tool_auth_profile_nickname";
    public static final String PREF_PROFILE_EMAIL = "tool_auth_profile_email";
    public static final String PREF_PROFILE_GENDER = "tool_auth_profile_gender";
    public static final String PREF_LAST_SYNC_TIME = "pref_last_sync_time";
    public static final String PREF_LP_ENABLE = "tool_lp_enable";
    public static final String PREF_LP_LANG_ROMAN = "tool_lp_lang_roman";
    public static final String PREF_LP_LANG_CJK = "tool_lp_lang_cjk";
    public static final String PREF_LP_LANG_SENTENCE = "tool_lp_lang_sentence";
    public static final String PREF_LAST_TB_SUGGESTION = "lastTbSuggestion";
    public static final String PREF_LAST_TB_EMAIL = "lastTbEmail";
    public static final String PREF_GENERAL_AUTOSPEECH = "tool_general_autospeech";
    public static final String PREF_SHOW_ASSISTIVE_TOUCH = "tool_general_show_assistiveTouchView";
    public static final int SORT_DEFAULT = 0;
    public static final int SORT_SECOND = 1;
    public static final String PREF_HIDE_SPLASH_SCREEN = "pref_hide_splash_screen";

    /**
     * Each of these is computed once when the class initialises, for example the base URL followed
     * by input_es.apk, so later reassignments of the non-final DOWNLOAD_BASE_URL do not update
     * them.
     */
    public static String INPUT_ES_APK_URL = DOWNLOAD_BASE_URL + "input_es.apk";
    public static String INPUT_FR_APK_URL = DOWNLOAD_BASE_URL + "input_fr.apk";
    public static String INPUT_DE_APK_URL = DOWNLOAD_BASE_URL + "input_de.apk";
    /**
     * This uses plain http and takes the app key first and the user id second.
     */
    public static final String PAYMENT_URL = "http://www.dict-service.example/payment/mobile_dict?appkey=%1$s&userid=%2$s";
    public static final String KEY_SHOW_INSTALL_VIEW = "key_show_install_view";

    public static final String PROMOTION_APP_URL = "https://api.dict-service.example/api/v2/appsupport/PromotionApp";
    /**
     * These repeat the numbers of MODE_ZERO to MODE_THREE and add MODE_FOURTH at 4.
     */
    public static final int MODE_ZERO_ALT = 0;
    public static final int MODE_ONE_ALT = 1;
    public static final int MODE_TWO_ALT = 2;
    public static final int MODE_THREE_ALT = 3;
    public static final int MODE_FOURTH = 4;

    /**
     * Each value equals its field name without the _KEY suffix; for example, IMAGES_DIR_KEY holds
     * IMAGES_DIR.
     */
    public final static String IMAGES_SELECT_MAX_COUNT_KEY = "IMAGES_SELECT_MAX_COUNT";
    public final static String IMAGES_ZOOM_KEY = "IMAGES_ZOOM";
    public final static String IMAGES_DIR_KEY = "IMAGES_DIR";
    public final static String IMAGES_POSITION_KEY = "IMAGES_POSITION";
    public final static String IMAGES_SELECT_KEY = "IMAGES_SELECT";
    public final static String IMAGES_KEY = "IMAGES";
    public final static String IMAGES_ONLINE_KEY = "IMAGES_ONLINE";

    /**
     * These learning-tool endpoints are written out in full on the community host instead of being
     * built from CORNER_HOST.
     */
    public final static String USEFUL_SENTENCE_URL = "http://community.dict-service.example/api/v3/learningtool/usefulsentence";
    public final static String GRAMMAR_CATE_URL = "http://community.dict-service.example/api/v3/learningtool/grammarcate";
    /**
     * The page size is fixed at 20 in the template; the caller supplies the category id and the
     * page number.
     */
    public final static String GRAMMAR_LIST_URL = "http://community.dict-service.example/api/v3/learningtool/grammar?cateid=%1$s&page=%2$s&page_item=20";
    public final static String GRAMMAR_SEARCH_URL = "http://community.dict-service.example/api/v3/learningtool/grammarsearch?query=%1$s";

    /**
     * The first argument becomes the leading host label and the second the search text, which the
     * caller must URL-encode because String.format does not.
     */
    public final static String WIKIPEDIA_BASE_URL = "http://%1$s.m.wikipedia.org";
    public final static String WIKIPEDIA_OPENSEARCH_URL = "http://%1$s.wikipedia.org/w/api.php?action=opensearch&search=%2$s&format=json";
    public final static String WIKIPEDIA_MOBILE_SEARCH_URL = "http://%1$s.m.wikipedia.org/wiki?search=%2$s";

    // page template; "@" marks where the message text goes
    public final static String MESSAGE_HTML_TEMPLATE = "<html><head><meta charset=\"utf-8\"><title></title><meta name=\"viewport\" content=\"width=device-width,minimum-scale=1,initial-scale=1,user-scalable=no\"></head><body><h4 style=\"font-weight:normal;text-align:center;margin-top:120px\">@</h4></body></html>";
    /**
     * This is a complete static error page whose link navigates to a custom cmd scheme rather than
     * a web page, so the link only acts if the view showing the page handles that scheme.
     */
    public final static String OFFLINE_ERROR_HTML = "<!doctype html><html><head>\t<title>error</title>\t<meta charset=\"utf-8\">\t<meta name=\"viewport\" content=\"width=device-width, minimum-scale=1.0, initial-scale=1.0, user-scalable=no\">\t<style type=\"text/css\">\tbody{text-align: center; padding:170px 20px 0 20px; }\tp{color:#484848; }\ta{font-size:15px; color:#3c78e7; }\t</style></head><body>\t<p>\u83b7\u53d6\u5355\u8bcd\u5185\u5bb9\u5931\u8d25\uff0c\u53ef\u80fd\u662f\u7f51\u7edc\u6216\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002</p><p>\u60a8\u4e5f\u53ef\u4ee5\u4e0b\u8f7d\u79bb\u7ebf\u8bcd\u5e93\u3002</p>\t<a onclick='window.location=\"cmd://install_dict\"'>\u70b9\u51fb\u4e0b\u8f7d\u79bb\u7ebf\u8bcd\u5e93</a></body></html>";


}
