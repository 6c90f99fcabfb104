/*
 * Wraps the native JniApi layer that holds the user's customized word data: study words and
 * sentences, history, categories, sorted section lists and server sync. Nearly every call passes
 * JniApi.ptr_Customize() as the native handle, so the data lives on the native side and this class
 * mostly converts arguments and results. One section list handle is cached in the static
 * cachedSectionsPtr. getSections builds it lazily from saved preferences, refreshSections rebuilds
 * it, and freeSections releases it before a sync result is applied. Sync runs through DictInitTask
 * or syncWithServer, which share the static DictInitTask.isRunning flag; section rebuilds and new
 * syncs are skipped while that flag is set.
 */
package com.altatro.dict;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.altatro.dict.util.JniApi;
import com.altatro.dict.util.DictInitTask;
import com.altatro.tiku.R;
import com.altatro.tiku.util.AppUtils;
import com.altatro.tiku.util.RequestUtils;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CustomizeManager {
    /**
     * The -1 values mean no sort or order has been chosen; getSections also passes noSortType as
     * the category id argument.
     */
    public static final int noSortType = -1;
    public static final int defaultListType = 0;

    public static final int noOrderType = -1;
    public static final int defaultOrderType = 0;

    /**
     * Order types passed to getCustomizeSections; getSections falls back to sortByTime when
     * nothing is saved under orderTypePrefKey.
     */
    public static final int sortByWord = 1;
    public static final int sortByTime = 2;

    /**
     * List filters passed as listType; listTypeAll equals defaultListType, so getSections shows
     * all entries when no list type has been saved.
     */
    public static final int listTypeAll = 0;
    public static final int listTypeCustom = 1;
    public static final int listTypeStudy = 2;

    /**
     * Fixed id given to the category that addDefaultCategory creates and then marks as default.
     */
    public static final int tingCategoryId = -95271984;

    /**
     * Native handle of the current section list, shared by all callers because it is static; 0
     * means none is built, which getSections treats as a cue to build one.
     */
    private static long cachedSectionsPtr = 0;
    public static final String listTypePrefKey = "PREF_CustomizeListType";
    public static final String orderTypePrefKey = "PREF_CustomizeOrderType";


    /**
     * Returns the nickname setting, or the login user name when the nickname is empty; length() is
     * called directly, so getAppSetting must not return null here.
     */
    public static String getUserDisplayName() {
        String name = JniApi.getAppSetting("tool_auth_profile_nickname");
        return name.length() == 0 ? JniApi.getAppSetting("tool_auth_UserName") : name;
    }

    /**
     * Returns false for a null or empty original sentence; translation and note pass through
     * unchecked, and true only means the native call was made.
     */
    public static boolean addStudySentence(String origin, String translation, String note) {
	    if (TextUtils.isEmpty(origin)) return false;
	    JniApi.addStudySentence(JniApi.ptr_Customize(), origin, translation, note);
	    return true;
    }

    /**
     * Lazily creates the singleton after initializing LocalStorage; while storage is unavailable
     * it throws on every call and leaves instance null, so a later call tries again.
     */
    public static CustomizeManager getInstance() throws Exception {
        if (instance == null) {
            LocalStorage.sharedInstance();
            if (!LocalStorage.storageAvailable())
                throw new Exception("No External Storage Found");

            instance = new CustomizeManager();
        }

        return instance;
    }

    /**
     * Blanks the stored user name, password and access token, so syncWithServer returns
     * alert_sync_err1 until new credentials are saved.
     */
    public static void clearAuthSettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext);

        JniApi.setAppSetting("tool_auth_UserName", "");
        JniApi.setAppSetting("tool_auth_Password", "");
        JniApi.setAppSetting("tool_auth_AccessToken", "");

        SharedPreferences.Editor editor = preferences.edit();
        editor.commit();
    }

    /**
     * Builds a dictionary-id index for the word and erases its study rate; unlike eraseStudyRate
     * it does no null check and always returns true.
     */
    public static boolean removeStudyWord(String word) {
        DBIndex idx = new DBIndex();
        idx.word = word;
        idx.recordType = DBIndex.Record_TYPE_DIC_ID;
        JniApi.eraseStudyRate(JniApi.ptr_Customize(), idx);

        return true;
    }

    public boolean addHistory(DBIndex idx) {
        JniApi.addHistory(JniApi.ptr_Customize(), JniApi.ptr_DicLib(), JniApi.ptr_cg(), idx);
        return true;
    }
    public boolean addToStudyList(DBIndex idx, int studyType) {
        if (idx == null || idx.word == null) return false;
        JniApi.addStudyList(JniApi.ptr_Customize(), JniApi.ptr_DicLib(), JniApi.ptr_cg(), idx, studyType);

        return true;
    }

    /**
     * Reads the count first, then fills one CategoryItem per position from native data; a count of
     * 0 yields an empty list.
     */
    public static ArrayList<CategoryItem> getCategories() {
        int count = JniApi.getCusCategoryCount(JniApi.ptr_Customize());
        ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();

        for (int i = 0; i < count; i++) {
            CategoryItem item = new CategoryItem();
            JniApi.getCusCategoryItemAtPos(JniApi.ptr_Customize(), i, item);
            list.add(item);
        }

        return list;
    }

    public static CustomizeListItem loadCustomizeList(String category, int orderType) {
        return JniApi.getAllCustomizeInfo(JniApi.ptr_Customize(), category,
                orderType);
    }

    public static CustomizeListItem getCustomizeItem(long index) {
        return JniApi.getCustomizeItem(JniApi.ptr_Customize(), index);
    }

    /**
     * Adds a category with tingCategoryId and a name from a string resource, then marks that same
     * id as the default category.
     */
    public void addDefaultCategory () {
        CategoryItem item = new CategoryItem();
        item.id = tingCategoryId;
        item.name = JniApi.appcontext.getString(R.string.dict_study_cat_ting);
        JniApi.addStudyCategoryItem(JniApi.ptr_Customize(), item);
        JniApi.makeStudyCategoryItemDefault(JniApi.ptr_Customize(), tingCategoryId);
    }

    private static CustomizeManager instance;

    /**
     * Starts a DictInitTask with no callback, but only when auto sync is on in preferences and
     * Wi-Fi is connected; tool_sync_lastsynctime is written by syncWithServer before it contacts
     * the server.
     */
    public void autoSyncIfNeeded() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext);
        boolean autosync = preferences.getBoolean("tool_sync_autosync", false);
        if (autosync) {
            if (com.altatro.dict.util.AppUtils.isWifiConnected(JniApi.appcontext)) {
                Date d = new Date();
                long currentTime = d.getTime();
                long previousTime = preferences.getLong("tool_sync_lastsynctime", 0);

                // sync only if ten minutes have passed since the last sync
                if (currentTime - previousTime > 600 * 1000L) {
                    com.altatro.dict.util.AppUtils.executeAsyncTask(new DictInitTask(null));
                }
            }
        }
    }

    /**
     * Ignored while a sync is flagged as running, so a second call during a sync starts no extra
     * task.
     */
    public void startSync(DictInitTask.ResultCallback callback) {
        if (DictInitTask.isRunning)
            return;

        com.altatro.dict.util.AppUtils.executeAsyncTask(new DictInitTask(callback));
    }

    public boolean eraseStudyRate(DBIndex idx) {
        if (idx == null || idx.word == null) return false;
        JniApi.eraseStudyRate(JniApi.ptr_Customize(), idx);

        return true;
    }

    /**
     * Releases the cached native list and resets the handle to 0, so the next getSections call
     * rebuilds it from preferences.
     */
    public void freeSections() {
        JniApi.freeCusSectionsPtr(cachedSectionsPtr);
        cachedSectionsPtr = 0;
    }

    public String getLastSyncTime() {
        return JniApi.getLastSyncTime(JniApi.ptr_Customize());
    }

    /**
     * Builds a list sorted by time over all entries, with an empty folder name and category -1,
     * and passes index where refreshSections passes the cached handle; the result goes to the
     * caller and is not stored in cachedSectionsPtr.
     */
    public long getSectionsAt(long index) {
        return JniApi.getCustomizeSections(JniApi.ptr_Customize(), sortByTime,
                listTypeAll, false, "", -1, index, false);
    }

    /**
     * Skipped while a sync runs, which keeps the old handle. The previous handle is passed in and
     * the returned one replaces it.
     */
    public static void refreshSections(int orderType, int listType, boolean reverse,
            String folderName, long categoryId, boolean stillLearning) {
        if (DictInitTask.isRunning)
            return;

        cachedSectionsPtr = JniApi.getCustomizeSections(JniApi.ptr_Customize(), orderType, listType,
                reverse, folderName, categoryId, cachedSectionsPtr, stillLearning);
    }

    /**
     * Example: with no saved preferences, the list is built with order 2 (sortByTime), list type 0
     * (listTypeAll), no reverse, an empty folder name and category -1. If a sync is running,
     * refreshSections returns early and this still returns 0.
     */
    public static long getSections() {
        if (cachedSectionsPtr == 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext);
            int defaultlisttype = prefs.getInt(CustomizeManager.listTypePrefKey,
                    CustomizeManager.defaultListType);
            int defaultordertype = prefs.getInt(CustomizeManager.orderTypePrefKey,
                    CustomizeManager.sortByTime);

            refreshSections(defaultordertype, defaultlisttype, false, "",
                    CustomizeManager.noSortType, false);
        }
        return cachedSectionsPtr;
    }

    /**
     * Passes the raw server response to native parsing against the customize handle; true means it
     * was applied.
     */
    public boolean applySyncResult(String result) {
        return JniApi.parseSyncResult(result, JniApi.ptr_Customize());
    }

    /**
     * Returns a string resource id that describes the outcome. It checks credentials, records the
     * attempt time and builds base64 sync data. It then posts that data as a UTF-8 form with an
     * Authorization header from RequestUtils, and on a 200 response frees the cached sections
     * before applying the reply.
     */
    public int syncWithServer() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext);

        String userid = JniApi.getAppSetting("tool_auth_UserId");
        String token = JniApi.getAppSetting("tool_auth_AccessToken");
        if (userid.length() == 0 || token.length() == 0) {
            return R.string.alert_sync_err1;
        }

        // The time is saved before any network work, so a failed attempt still counts toward the
        // wait in autoSyncIfNeeded.
        SharedPreferences.Editor editor = preferences.edit();
        Date d = new Date();
        editor.putLong("tool_sync_lastsynctime", d.getTime());
        editor.commit();

        String syncData = JniApi.getSyncDataBase64(JniApi.ptr_Customize());

        // With nothing to upload, the method stops here, before any HTTP client is created.
        if (syncData == null || syncData.length() == 0)
            return R.string.alert_sync_err4;

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("https://api.dict-sync.example/api/v2/customize/sync");
        URI uri = httpPost.getURI();
        String signature = RequestUtils.buildAuthHeader(uri);
        httpPost.addHeader("Authorization", signature);
        HttpResponse response = null;

        try {
            // The running flag is checked and set inside the try, so the finally block still shuts
            // down the client when another sync is already running.
            if (DictInitTask.isRunning)
                return R.string.alert_sync_err3;
            DictInitTask.isRunning = true;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("productid", JniApi.appcontext
                    .getString(R.string.PRODUCT_ID)));
            nameValuePairs.add(new BasicNameValuePair("version", AppUtils
                    .getVersionName(JniApi.appcontext)));
            nameValuePairs.add(new BasicNameValuePair("device", "android"));
            nameValuePairs.add(new BasicNameValuePair("langid", JniApi.appcontext
                    .getString(R.string.LANG_ID)));
            nameValuePairs.add(new BasicNameValuePair("bundleid", JniApi.appcontext.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("msgz", syncData));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

            response = httpclient.execute(httpPost);
            // The flag is cleared as soon as a response arrives, before the body is read or
            // parsed.
            DictInitTask.isRunning = false;

            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity e = response.getEntity();
                String res = EntityUtils.toString(e);

                // The cached section list is released before the native data changes, and the next
                // getSections call rebuilds it.
                freeSections();
                if (applySyncResult(res)) {
                    return R.string.alert_sync_ok;
                }

            } else if (response.getStatusLine().getStatusCode() == 401) {
                clearAuthSettings();
                return R.string.alert_auth_failed;
            }
        } catch (ClientProtocolException e1) {
            DictInitTask.isRunning = false;
            return R.string.alert_sync_err2;
        } catch (IOException e1) {
            DictInitTask.isRunning = false;
            return R.string.alert_sync_err2;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        // Reached for any status other than 200 or 401, or when a 200 reply could not be applied.
        return R.string.alert_sync_err3;
    }
}
