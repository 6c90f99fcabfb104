/*
 * Resolves the storage root once, creates it on disk and hands out paths below it. The static
 * getters read libraryPath, which stays null until sharedInstance has run, so that call must come
 * first. The extra path is just the current AppConstants.cachedPath, not something this class
 * sets.
 */
package com.altatro.dict;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.altatro.dict.util.JniApi;

import java.io.File;

/**
 * The folder holding the dictionary library and the app's files: the one saved under
 * AppConstants.MAIN_PATH_KEY, otherwise one named after the package on the external storage.
 * sharedInstance sets it up; JniApi.init must have run before.
 */
public class LocalStorage {
    /**
     * Set by sharedInstance: true when the root already existed or mkdirs made it. It stays false
     * before the first call and when creation failed.
     */
    public static boolean MAIN_PATH_SUCCESS = false;
    private static LocalStorage instance;
    private static String libraryPath;

    public static boolean storageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Synchronized so two threads can't both resolve and create the root. Later calls return the
     * same instance and ignore any later change to the saved path.
     */
    public static synchronized LocalStorage sharedInstance() {
        if (instance == null) {
            String defaultPath = new File(Environment.getExternalStorageDirectory(),
                    JniApi.appcontext.getPackageName()).getPath();
            libraryPath = PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext)
                    .getString(AppConstants.MAIN_PATH_KEY, defaultPath);
            MAIN_PATH_SUCCESS = makePathDir(new File(libraryPath));
            instance = new LocalStorage();
        }
        return instance;
    }

    public String getPackageName() {
        return JniApi.appcontext.getPackageName();
    }

    public static String getLibraryPath() {
        return libraryPath;
    }

    /**
     * The second storage folder, set only while the cache lives apart from the library.
     */
    public static String getExtraLibraryPath() {
        return AppConstants.cachedPath;
    }

    /**
     * Creates the hidden .tmp folder under the root on every call. The result of creating it is
     * not checked, so the path comes back even when creation failed.
     */
    public static String getTempPath() {
        File tmp = new File(libraryPath, ".tmp");
        makePathDir(tmp);
        return tmp.getPath();
    }

    /**
     * True when the folder already exists or mkdirs made it along with any missing parents. False
     * when the path is an existing file or creation failed.
     */
    public static boolean makePathDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }
}
