/*
 * Bridges the app to a native dictionary library that is loaded when the class initializes, and
 * keeps four native handles in static fields: the settings database, the customize object, the
 * dictionary library and the cg object. The handles are built lazily by the ptr_ accessors in
 * dependency order: the database first, then customize (which needs the database), then the
 * library (which needs both), then cg (which needs the library). init must run first, because
 * building customize and the library reads preferences through appcontext. The native methods take
 * these handles as explicit arguments. dealloc saves customize, releases the native objects and
 * zeroes every field, so the next accessor call builds fresh handles.
 */
package com.altatro.dict.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altatro.dict.CategoryItem;
import com.altatro.dict.CustomizeListItem;
import com.altatro.dict.DBIndex;
import com.altatro.dict.DicEntry;
import com.altatro.dict.DicInfo;
import com.altatro.dict.LocalStorage;
import com.altatro.dict.model.CgCategory;
import com.altatro.dict.model.ExplainSection;
import com.altatro.dict.ui.widget.HistoryItem;

import java.util.ArrayList;

public class JniApi {
    /**
     * Read from the "tool_general_cht" preference in init and passed to initCus, so changing it
     * later only affects customize handles created afterwards.
     */
    public static boolean isCht = false;
    /**
     * Set once by init; a non-null value marks init as done, and the preference reads in
     * get_ptr_Customize and ptr_DicLib depend on it being set.
     */
    public static Context appcontext;
    static {
        // The static block runs on first use of the class, so the library is loaded before any
        // native method below can be called.
        try {
            System.loadLibrary("_jni_dict");
        } catch (Exception e) {

        }

    }
    /**
     * Zero means "not created yet"; each ptr_ accessor checks for zero before creating a handle,
     * and dealloc resets the fields to zero.
     */
    private static long _ptr_DicLib = 0;
    private static long _ptr_cg = 0;
    /**
     * Public, so callers can read it directly, but they may see zero unless ptr_Customize or init
     * has already run.
     */
    public static long _ptr_Customize = 0;

    private static long _ptr_sqldb = 0;

    /**
     * Releases all four native objects in one call, so the caller must pass every current handle
     * together.
     */
    private native static void dealloc(long _ptr_Customize, long _ptr_DicLib, long _ptr_cg, long _ptr_SqlDb);

    /**
     * Private raw form; the public overload below supplies the database handle itself.
     */
    private native static String getAppSetting(long _ptr_SqlDb, String key);

    private native static boolean setAppSetting(long _ptr_SqlDb, String key, String value);

    public static native int verifyLicensePackage(String source, String desDirectory);

    public native static boolean importConfigXML(long _ptr_DicLib, String xml);

    /**
     * Called only from ptr_DicLib, which passes the customize and database handles, the library
     * path and the auto-expand count taken from preferences.
     */
    public native static long initLib(long _ptr_Customize, long _ptr_sqldb, String path, int numExp);

    public native static long initSqlDb();

    public native static void setExtraLibPath(String path);

    public native static long initCg(long _ptr_DicLib);

    /**
     * Called from get_ptr_Customize with the database handle and the preference-derived font size,
     * style and isCht flag.
     */
    public native static long initCus(Context mActivity, long _ptr_sqldb, String path, int fontSize, String style,
            boolean cht);

    public native static String decrypt(String vl);

    /**
     * Going through ptr_SqlDb means reading a setting creates the database handle if it does not
     * exist yet.
     */
    public static String getAppSetting(String key) {
        return getAppSetting(ptr_SqlDb(), key);
    }

    /**
     * Like getAppSetting, this creates the database handle on first use before writing.
     */
    public static boolean setAppSetting(String key, String value) {
        return setAppSetting(ptr_SqlDb(), key, value);
    }

    public native static byte[] getMp3Data(String word, int kk, long _ptr_DicLib);

    public native static int getWordCardCount(long _ptr_DicLib);

    public native static void setAutoExpandDictCount(long _ptr_Customize, int count);

    public static native boolean unZipFile(String sourceZipPath, String outputDirectory, boolean isOverwrite,
            String encode);

    public native static String webApiTimeStamp();

    public native static String h(String skey);

    /**
     * Customize is saved first, while its handle is still valid. The native release runs only when
     * a library handle exists, but all four fields are zeroed either way, so later accessors start
     * over.
     */
    public static void dealloc() {
        if (_ptr_Customize != 0) {
            saveCustomize(_ptr_Customize);
        }
        if (_ptr_DicLib != 0) {
            dealloc(_ptr_Customize, _ptr_DicLib, _ptr_cg, _ptr_sqldb);
        }
        // Zeroing must come after the native calls, which still need the old values.
        _ptr_Customize = 0;
        _ptr_DicLib = 0;
        _ptr_cg = 0;

        _ptr_sqldb = 0;
    }

    public native static String signWebAPIUrl(String URL, String key, String secret);

    public native static String getApiKey(String platformId, String appId);

    public native static String getApiSecret(String platformId, String appId);

    public native static int getCusCategoryCount(long _ptr_DicLib);

    public native static boolean getCusCategoryItemAtPos(long _ptr_DicLib, int pos, CategoryItem a);

    public native static int getCusCategoryList(long _ptr_DicLib, ArrayList<CategoryItem> out);

    public native static long addStudyCategoryItem(long _ptr_DicLib, CategoryItem a);

    public native static boolean removeStudyCategoryItem(long _ptr_DicLib, long itemptr);

    public native static boolean saveCusCategoryListOrder(long _ptr_DicLib, ArrayList<CategoryItem> a);

    public native static boolean getStudyCategory(long _ptr_DicLib, CustomizeListItem ptr);

    public native static boolean setStudyCategory(long _ptr_DicLib, CustomizeListItem ptr);

    public native static boolean makeStudyCategoryItemDefault(long _ptr_DicLib, long _ptr_sqldb);

    public native static boolean getFirstDicIdx(long _ptr_Customize, long _ptr_DicLib, String word, boolean local,
            DBIndex index, boolean ok);

    public native static String getHTMLExplain(long _ptr_Customize, long _ptr_DicLib, DBIndex index,
            ArrayList<ExplainSection> sections, ArrayList<DicEntry> entries, boolean changeFont, int bgColorHEX);

    public native static boolean getCompactExplain(long _ptr_Customize, String word, ArrayList<DBIndex> idxList,
            boolean local, boolean addtolog, boolean hide);

    public native static String getLightpeekExplain(long _ptr_Customize, long _ptr_cg, String html, boolean toeng,
            boolean ok, DBIndex index, ArrayList<ExplainSection> sections, ArrayList<DicEntry> entries);

    public native static void resetCustomizeRegInfo(String src, String last_update, long _ptr_Customize);

    public native static String CGCategoeryClicked(long _ptr_DicLib, int num);

    public native static boolean exportConfigXML(long _ptr_Customize, String path);

    public native static long getCustomizeSections(long _ptr_Customize, int pos, int SectionSort, boolean showp,
            String info, long _ptr_cg, long _ptr_sqldb, boolean ok);

    public native static long addStudyList(long _ptr_Customize, long _ptr_sqldb, long _ptr_customize, DBIndex index,
            int category);

    public native static long eraseItemInList(long _ptr_Customize, long _ptr_sqldb, int pos, int sec_index,
            int item_index);

    public native static void saveCustomize(long _ptr_Customize);

    public native static void saveOnlyAppConfig(long _ptr_Customize);

    public native static String getCGOrgVerb(long _ptr_DicLib, int index);

    public native static DBIndex findCG(long _ptr_DicLib, String oth);

    public native static boolean isBuildInLib(int index);

    public native static byte[] getData(String key);

    public native static boolean deleteLib(int sel, long _ptr_DicLib);

    public native static ArrayList<DicInfo> getSpeechList(long _ptr_DicLib, ArrayList<String> names);

    public native static boolean saveSpeechList(ArrayList<DicInfo> dicInfoArrayList, long _ptr_DicLib);

    public native static ArrayList<DicInfo> getSearchableDicList(long _ptr_DicLib);

    public native static boolean clearCusList(long _ptr_Customize, int sec_index);

    public native static int getHistoryCount(long _ptr_DicLib);

    public native static void getHistoryList(long _ptr_DicLib, long _ptr_sqldb, ArrayList<HistoryItem> output);

    public native static int getHistorySearchCount(long _ptr_DicLib, String key, int searchregion);

    public native static void eraseHistoryListItem(long _ptr_DicLib, int index);

    public native static String getCompactExplainFast(long _ptr_DicLib, String word, boolean local);

    public native static int expOrderIndex(long _ptr_DicLib, int index);

    public native static String getCompactExplainFastWithIdx(long _ptr_DicLib, DBIndex index);

    public native static long getCgCategoryList(ArrayList<CgCategory> output);

    public native static long getCgList(ArrayList<String> outcgwordlist, long _ptr_DicLib);

    public native static boolean searchCgList(long _ptr_DicLib, String word, ArrayList<HistoryItem> output);

    public native static String getExplainInLib(long _ptr_Customize, long _ptr_DicLib, DBIndex index, String libid,
            ArrayList<DicEntry> outentry, boolean ebd);

    public native static boolean processOlnExplain(long _ptr_DicLib, DicEntry entry);

    public native static int getWhichCg(int pos);

    public native static String getCGExplain(long _ptr_Customize, long _ptr_cg, DBIndex index, int whichcg,
            boolean ebd);

    public native static String getCGExplainJson(String jsonString, String oth, boolean sfp, boolean ebd);

    public native static String getCGSpeechLine(long _ptr_DicLib, long _ptr_cg, DBIndex index);

    public native static String getPhoneticLine(long _ptr_DicLib, long _ptr_cg, DBIndex index, boolean siz);

    public native static String getAnnoNote(DBIndex index, long _ptr_DicLib, long _ptr_cg, long _ptr_sqldb);

    public native static boolean setAnnoNote(long _ptr_DicLib, long _ptr_cg, long _ptr_sqldb, DBIndex index,
            String note);

    public native static String getAnnoHighlight(DBIndex index, long _ptr_DicLib, long _ptr_cg, long _ptr_sqldb);

    public native static String getHighLightItem(long _ptr_DicLib, long _ptr_cg, long _ptr_sqldb, DBIndex index,
            String item);

    public native static boolean eraseAnnoHighlightItem(long _ptr_DicLib, long _ptr_cg, long _ptr_sqldb, DBIndex index,
            String item);

    public native static boolean changeAnnoHighlightItem(long _ptr_DicLib, long _ptr_cg, long _ptr_sqldb, DBIndex index,
            String oldItem, String newItem, String newNote);

    public native static boolean addAnnoHighlight(long _ptr_DicLib, long _ptr_cg, long _ptr_sqldb, DBIndex index,
            String item);

    public native static boolean eraseAllAnnoHighlight(long _ptr_DicLib, long _ptr_cg, long _ptr_sqldb, DBIndex index);

    public native static int getAnnoListCount(long _ptr_DicLib);

    public native static boolean exportXMLFile(String filePath, long _ptr_Customize);

    public native static String getSyncDataBase64(long _ptr_Customize);

    public native static String sendData(byte[] sData);

    public native static boolean parseSyncResult(String input, long _ptr_Customize);

    public native static String getLastSyncTime(long _ptr_DicLib);

    public native static boolean resetDatabaseSyncRecord(long _ptr_DicLib);

    public native static boolean resetDatabaseForLogout(long _ptr_DicLib);

    public native static ArrayList<DicInfo> getLocalExpList(long _ptr_DicLib);

    public native static boolean saveLocalExpList(ArrayList<DicInfo> dicInfoArrayList, long _ptr_DicLib);

    public native static String parsePhonic(String str, boolean special);

    public native static String traditionalize(String input);

    public native static String simplize(String input);

    public native static boolean getDicResource(long _ptr_DicLib2, String key, String path);

    public native static CustomizeListItem getCustomizeItem(long _ptr_DicLib2, long itemptr);

    public native static int CusSectionsSize(long _ptr_DicLib2);

    public native static String CusSectionsNameAtPos(long _ptr_DicLib2, int num);

    public native static int CusSectionsListCountAtPos(long _ptr_DicLib2, int num);

    public native static void freeCusSectionsPtr(long _ptr_DicLib2);

    public native static CustomizeListItem getAllCustomizeInfo(long _ptr_DicLib2, String unit, int cursecid);

    public native static CustomizeListItem getStudyRating(long _ptr_DicLib2, String unit, int cursecid);

    public native static boolean eraseStudyRate(long _ptr_DicLib2, DBIndex index);

    public native static boolean CusSectionsListObjectAtPos(long _ptr_DicLib2, int num, int pos, CustomizeListItem a,
            long _ptr_cg, long _ptr_sql);

    public native static int CusSectionsListPrefixAtPos(long _ptr_DicLib2, int num, String eng);

    public native static int getStudyListItemCount(long _ptr_DicLib2, long _ptr_sql);

    public native static int writeSoundFile(String path, long _ptr_DicLib2);

    public native static void reloadHTMLTemplate(int which, String path, boolean ism);

    public native static DBIndex getBestMatchDBIndex(long _ptr_Customize, long _ptr_DicLib, String word, boolean local);

    public native static String getHtmlReciteSection(String word);

    public native static String getHTMLExplainJson(long _ptr_Customize, long _ptr_DicLib, DBIndex index, String html,
            ArrayList<ExplainSection> sections, ArrayList<DicEntry> entries, boolean fconly, int part);

    public native static String removeAccentForIndex(String accented);

    public native static long addHistory(long _ptr_Customize, long _ptr_DicLib, long _ptr_sql, DBIndex idx);

    public native static void addStudySentence(long ptr, String originalSentence, String encodedSentence,
            String country);

    public native static boolean searchFullTextInLib(long _ptr_DicLib, String word, ArrayList<HistoryItem> output,
            boolean first, int maxSearch);

    public native static boolean setMaxHistoryCount(long _ptr_DicLib, int maxHistory);

    public native static int getMaxHistoryCount(long _ptr_DicLib);

    public native static String getMainDicVer(long _ptr_DicLib);

    public native static int getMainDicId(long _ptr_DicLib);

    /**
     * The caller supplies outList and the logRow array as arguments; logRow is an int array, so
     * the native side can write a value back through it.
     */
    public native static boolean searchWord(long _ptr_Customize, long _ptr_DicLib, long _ptr_sql, String keyword,
            ArrayList<HistoryItem> outList, int[] logRow);

    public native static String extractStudyListJsonFromText(long _ptr_Customize, long _ptr_sql, String input);

    public native static String getWikiLibId(long _ptr_DicLib);

    public native static boolean isMainFCDisabled(long _ptr_DicLib);

    public native static boolean isR(long _ptr_Customize);

    /**
     * Unlike ptr_Customize, this never checks for an existing handle: every call creates a new
     * customize object and overwrites the field. The font preference is stored as a string and
     * parsed, so a stored "120" gives 120 and a missing value gives 100; a non-numeric string
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static long get_ptr_Customize() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(appcontext);
        int defaultfontsize = Integer.parseInt(preference.getString("tool_exp_font", "100"));
        String defaultstyle = preference.getString("tool_exp_style", "default");
        // The assignment both stores the new handle in the static field and returns it, so
        // ptr_Customize can rely on the field afterwards.
        return _ptr_Customize = initCus(appcontext, ptr_SqlDb(), "12345678", defaultfontsize, defaultstyle, isCht);
    }

    /**
     * Returns immediately once appcontext is set, so later calls with a different context are
     * ignored. The customize handle is created here only when storage is available and the main
     * path succeeded; otherwise it stays zero until the first ptr_Customize call.
     */
    public static void init(Context me) {
        if (appcontext != null)
            return;
        appcontext = me;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(me);
        isCht = pref.getBoolean("tool_general_cht", false);
        // If storage is unavailable, only the context and isCht are recorded, and no native handle
        // is built here.
        if (LocalStorage.storageAvailable()) {
            LocalStorage.sharedInstance();
            if (LocalStorage.MAIN_PATH_SUCCESS)
                ptr_Customize();
        }
    }

    /**
     * This is the caching entry point: get_ptr_Customize runs only while the field is zero, so
     * repeated calls return the same handle.
     */
    public static long ptr_Customize() {
        if (_ptr_Customize == 0) {
            get_ptr_Customize();
        }
        return _ptr_Customize;
    }

    /**
     * Building the library first forces customize, and with it the database, to exist. The
     * auto-expand count comes from "dict_auto_expand_count", with 3 when that key is unset.
     */
    public static long ptr_DicLib() {
        if (_ptr_DicLib == 0) {
            long cus_ptr = ptr_Customize();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appcontext);
            final int numExp = pref.getInt("dict_auto_expand_count", 3);
            long sqlptr = ptr_SqlDb();
            // LocalStorage.sharedInstance() is called before reading the library path, the same
            // order init uses.
            LocalStorage.sharedInstance();
            _ptr_DicLib = initLib(cus_ptr, sqlptr, LocalStorage.getLibraryPath(), numExp);
        }
        return _ptr_DicLib;
    }

    /**
     * The database has no dependencies, so it is the base of the chain; the customize, library and
     * cg accessors all end up calling this.
     */
    public static long ptr_SqlDb() {
        if (_ptr_sqldb == 0) {
            _ptr_sqldb = initSqlDb();
        }
        return _ptr_sqldb;
    }

    /**
     * Because cg is built from the library handle, a first call here can create the database,
     * customize and library handles in turn.
     */
    public static long ptr_cg() {
        if (_ptr_cg == 0)
            _ptr_cg = initCg(ptr_DicLib());
        return _ptr_cg;
    }

    /**
     * Only the library handle is replaced. The earlier handle is not passed to dealloc here, and
     * _ptr_cg keeps the value that was built from the earlier library.
     */
    public static void reInitDicLib() {
        _ptr_DicLib = 0;
        ptr_DicLib();
    }

    /**
     * finalize is an instance method, but everything it releases is static, so it runs only if
     * some JniApi instance is created and later collected; it then frees the shared handles for
     * every caller.
     */
    @Override
    protected void finalize() throws Throwable {
        dealloc();
        super.finalize();
    }

}
