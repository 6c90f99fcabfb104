/*
 * Manages the app's on-disk cache layout, plus small device checks. initCachePaths fills the
 * static directory fields from the library path and must run before any method that uses tmpDir,
 * recordingDir, thumbnailDir or the article directories. It calls initStoragePaths, which picks
 * the article directories. Question resources map from their URL to an MD5-named file in the exams
 * directory, and findMissingResources uses that mapping to list what is not yet on disk. The clear
 * methods delete through deleteRecursively and then recreate their directories.
 */
package com.altatro.tiku.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.altatro.dict.AppConstants;
import com.altatro.dict.LocalStorage;
import com.altatro.dict.util.JniApi;
import com.altatro.tiku.R;
import com.altatro.tiku.model.QuestionNode;
import com.altatro.tiku.ui.account.AccountHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class FileCacheUtils {

    /**
     * Article and article audio directories, chosen by initStoragePaths. The extra pair is null
     * when no cached path is configured.
     */
    public static String articlesDir;
    public static String articlesMp3Dir;
    public static String extraArticlesDir;
    public static String extraArticlesMp3Dir;

    /**
     * These are set by initCachePaths under mediaDir and stay null until it runs.
     */
    public static String recordingDir;
    public static String tmpDir;

    public static String thumbnailDir;

    public static String getDefaultCacheDir() { return ""; }

    public static String getDefaultDownloadDir() {  return ""; }

    /**
     * Zero and negative sizes take the fixed text " 0KB", which has no space before the unit,
     * unlike the formatted branch.
     */
    public static String formatSize(long size){
        if(size <= 0){
            return " 0KB";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the base-1024 exponent. For 1536 bytes, log10(1536)/log10(1024) ≈ 1.06,
        // which truncates to 1, and 1536/1024 gives " 1.5 KB". For 500 bytes it gives " 500 B".
        // The pattern adds the leading space.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat(" #,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private static final String questionPoolUrl = com.altatro.tiku.api.ApiConstants.host("http://cdn.example/QuestionPool/");

    /**
     * Returns the resource URLs of the node whose cache file does not exist yet, in the order
     * getAllResourceUrl gives them.
     */
    public static ArrayList<String> findMissingResources(QuestionNode node) {
        ArrayList<String> allFileArray = node.getAllResourceUrl();
        ArrayList<String> missedFiles = new ArrayList<>();
        for (String f : allFileArray) {
            File file = getCacheFileForUrl(f);
            // A null file means the URL was empty or too short to map, so it is neither reported
            // missing nor treated as cached.
            if (file != null) {
                if (!file.exists()) {
                    missedFiles.add(f);
                }
            }
        }
        return missedFiles;
    }

    /**
     * Chooses the directories from com.altatro.dict.AppConstants.cachedPath, not this app's config
     * class. With no cached path, both directories live under the library path and the extra pair
     * is null. With one set, the primary pair moves under the extra library path and the extra
     * pair keeps the library-path locations.
     */
    @SuppressWarnings("unused")
    static public void initStoragePaths() {

	    // 文章及文章MP3的存储目录
        if (TextUtils.isEmpty(AppConstants.cachedPath)) {
            articlesDir = LocalStorage.getLibraryPath() + "/.media/.articles/";
            articlesMp3Dir = LocalStorage.getLibraryPath() + "/.media/.articles_mp3/";
            extraArticlesDir = null;
            extraArticlesMp3Dir = null;
        } else {
            articlesDir = LocalStorage.getExtraLibraryPath() + "/.media/.articles/";
            articlesMp3Dir = LocalStorage.getExtraLibraryPath() + "/.media/.articles_mp3/";

            extraArticlesDir = LocalStorage.getLibraryPath() + "/.media/.articles/";
            extraArticlesMp3Dir = LocalStorage.getLibraryPath() + "/.media/.articles_mp3/";
        }
        
        // ensureDirExists skips null paths, so the extra directories are created only when set.
        ensureDirExists(articlesDir);
	    ensureDirExists(articlesMp3Dir);
	    ensureDirExists(extraArticlesDir);
	    ensureDirExists(extraArticlesMp3Dir);
        
    }

    /**
     * Any state containing MEDIA_MOUNTED counts, which includes the read-only mounted state as
     * well as the writable one.
     */
    public static Boolean isExternalStorageReady() {
        String state = Environment.getExternalStorageState();
        if (Environment.getExternalStorageDirectory() != null && state.contains(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters. A missing MD5 provider becomes an IllegalStateException, which
     * getCacheFileForUrl catches.
     */
    public static String md5Hex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digestBytes = md.digest(input.getBytes());
            return bytesToHex(digestBytes);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 是否需要自动清除缓存
     */
    static public void autoCleanCache(Context context) {
        //15天, 30天, 90天
        final int[] FILE_TTL = {0, 15, 30, 90};
        final SharedPreferences localSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // The policy indexes FILE_TTL, so 1, 2 and 3 mean 15, 30 and 90 days, and 0 turns cleaning
        // off; valid policies are 0 to 3.
        int policy = localSettings.getInt("key_auto_clean_cache", 0);
        // A missing timestamp reads as 0, so the first check after a policy is enabled cleans at
        // once.
        long lastCleanTime = localSettings.getLong("key_auto_clean_cache_time", 0);
        if (policy == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // The 24L keeps the product in long arithmetic: 90 days is 7,776,000,000 ms, beyond int
        // range. For policy 2 the window is 2,592,000,000 ms.
        if (lastCleanTime + FILE_TTL[policy] * 24L * 60 * 60 * 1000 < now) {
            // Only tmpDir is cleared and recreated; article and audio caches stay. The new time is
            // written with commit, which saves synchronously.
            clearTempFiles(context);
            localSettings.edit().putLong("key_auto_clean_cache_time", now).commit();
        }
    }

    /**
     * %02x on a Byte prints its unsigned value, so -1 becomes "ff" and 10 becomes "0a".
     */
    private static String bytesToHex(byte[] b) {
        StringBuffer buf = new StringBuffer();
        for (byte aB : b) {
            buf.append(String.format("%02x", aB));
        }
        return buf.toString();
    }

    /**
     * Sums file lengths recursively. A null or missing path, or a directory whose listing returns
     * null, counts as 0.
     */
    public static long getDirectorySize(String path) {
        if (path == null) return 0;
        long size = 0;
        File f = new File(path);
        if (f.exists()) {
            if (f.isFile()) {
                size = f.length();
            } else {
                File[] files = f.listFiles();
                if (files == null) {
                    return 0;
                }
                for (File child : files) {
                    size += child.isDirectory() ? getDirectorySize(child.getAbsolutePath()) : child.length();
                }
            }
        }
        return size;
    }

    /**
     * Only the two article audio directories count; the extra one adds 0 when it is null.
     */
    public static String getCacheSizeText() {
        long cacheSize = 0;
        cacheSize += getDirectorySize(articlesMp3Dir);
        cacheSize += getDirectorySize(extraArticlesMp3Dir);
        return formatSize(cacheSize);
    }

    /**
     * tmpDir must already be set by initCachePaths. The directory itself is removed, so callers
     * such as clearTempFiles recreate it.
     */
    public static void clearTmpDir() {
        File file = new File(tmpDir);
        if (file.exists()) {
            deleteRecursively(file);
        }
    }


    /**
     * Removes tmp, article, audio and thumbnail data. It then recreates every directory except
     * thumbnailDir and sends a local broadcast so in-app receivers for that action can react.
     */
    static public void clearAllCache(Context context) {
        clearTempFiles(context);
        deleteRecursively(new File(articlesDir));
        deleteRecursively(new File(articlesMp3Dir));
        if(!TextUtils.isEmpty(extraArticlesDir)) {
            deleteRecursively(new File(extraArticlesDir));
        }
        if(!TextUtils.isEmpty(extraArticlesMp3Dir)) {
            deleteRecursively(new File(extraArticlesMp3Dir));
        }
        deleteRecursively(new File(thumbnailDir));

        ensureDirExists(articlesDir);
        ensureDirExists(articlesMp3Dir);
        ensureDirExists(extraArticlesDir);
        ensureDirExists(extraArticlesMp3Dir);
        ensureDirExists(recordingDir);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.altatro.offline_cache_clear"));
    }

    static public void clearTempFiles(Context context) {
        clearTmpDir();
        ensureDirExists(tmpDir);
    }

    /**
     * Streams the file in 1024-byte chunks into one MD5 digest and always closes the stream. A
     * missing file throws from the FileInputStream constructor, before the try.
     */
    private static byte[] md5OfFile(String filename) throws Exception {
        InputStream fis;
        byte[] buffer = new byte[1024];
        int numRead = 0;
        MessageDigest complete = MessageDigest.getInstance("MD5");
        fis = new FileInputStream(filename);
        try {
            while ((numRead = fis.read(buffer)) > 0) {
                complete.update(buffer, 0, numRead);
            }
        } finally {
            fis.close();
        }

        byte[] digestBytes = complete.digest();
        return digestBytes;
    }

    /**
     * 移除这一整个目录
     */
    public static boolean deleteRecursively(File file){
        if (file == null) return false;
        if(file.exists()) {
            if(file.isFile()) {
                return file.delete();
            }
            File[]files = file.listFiles();
            if(files == null){
                return true;
            }
            for(File child:files){
                if(child.isDirectory()){
                    deleteRecursively(child);
                }else{
                    deleteFile(child);
                }
            }
        }
        // 重命名文件夹，再删除
        File temp = new File(file.getPath() + System.currentTimeMillis());
        file.renameTo(temp);
        return temp.delete();
    }

    /**
     * 移除一个文件，先重命名再删除
     */
    public static boolean deleteFile(File file) {
        File temp = new File(file.getPath() + System.currentTimeMillis());
        file.renameTo(temp);
        return temp.delete();
    }

    /**
     * 根据远程url 查找本地缓存文件
     */
    public static File getCacheFileForUrl(String url) {
        // Empty or null URLs, and URLs of 42 characters or fewer, have no cache file.
        if (TextUtils.isEmpty(url) || url.length() <= 42) {
            return null;
        }
        // strip the fixed-length URL prefix
        String relativePath = url.substring(42);
        String cacheFileName;

        try {
            // The name is normally the 32-character MD5 hex of the whole URL. The fallback, used
            // only if MD5 is unavailable, is the text after the first 42 characters with "/" and
            // "_" turned into "-", so a tail of "img/q_1.png" becomes "img-q-1.png".
            cacheFileName = md5Hex(url);
        } catch (Exception e) {
            cacheFileName = relativePath.replace("/", "-").replace("_", "-");
        }

        return new File(getExamsDir(), cacheFileName);
    }



    /**
     * The path includes the current user id, so each account keeps its own avatar file under the
     * library path.
     */
    public static String getAvatarPath(){
        return LocalStorage.getLibraryPath()+"/.avatar_" + AccountHelper.getUserId() + ".jpg";
    }

    /**
     * Filled on the first getExamsDir call, so directory and .nomedia creation run once per
     * process.
     */
    private static File examsDir;

    /**
     * 试题目录
     */
    public static File getExamsDir() {
        if (examsDir == null) {
            examsDir = new File(LocalStorage.getLibraryPath(), "exams");
            LocalStorage.makePathDir(examsDir);
            // A .nomedia file tells the Android media scanner to skip this folder. A failure to
            // create it is only logged.
            File noMediaFile = new File(examsDir, ".nomedia");
            if (!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return examsDir;
    }

    /**
     * Falls back to MD5 when SHA-256 is unavailable, so the output is 64 or 32 hex characters.
     * Input bytes use the default charset.
     */
    public static String sha256Hex(String base) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
                digest = null;
            }
        }

        digest.update(base.getBytes());
        byte[] hash = digest.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte aHash : hash) {
            String hex = Integer.toHexString(0xff & aHash);
            // Pads single-digit values, so byte 0x0a, which yields "a", is written as "0a".
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Same result as getCacheFileForUrl.
     */
    public static File getCachedFile(String url) {
        return getCacheFileForUrl(url);
    }

    /**
     * Line breaks are dropped, so a file with the lines "ab" and "cd" returns "abcd". Text is read
     * in the platform default charset.
     */
    public static String readFileToString(File examFile) throws Exception {
        InputStream is = new FileInputStream(examFile);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            is.close();
            reader.close();
        }
        return sb.toString();
    }

    public static String getFileMd5(String filename) throws Exception {
        byte[] digestBytes = md5OfFile(filename);
        String result = "";
        for (int i = 0; i < digestBytes.length; i++) {
            // Adding 256 forces three hex digits, so substring(1) keeps two with any leading zero:
            // byte 0x0a gives 266, then "10a", then "0a".
            result = result + Integer.toString((digestBytes[i] & 0xff) + 256, 16).substring(1);
        }
        return result;
    }


    /**
     * These are set by initCachePaths. mediaRootDir equals mediaDir, and apkZipPattern takes a
     * version name through String.format.
     */
    static public String mediaDir;
    static public String mediaRootDir;

    static public String commonZipFile;
    static public String apkZipPattern;

    /**
     * Must run before the other path users. LocalStorage.sharedInstance is called before any
     * getLibraryPath use. The method derives every media path from the library path, picks the
     * article directories, deletes the zip named for the current version, and creates the
     * recording and tmp directories.
     */
    static public void initCachePaths(android.content.Context context) {
        LocalStorage.sharedInstance();
        mediaDir = LocalStorage.getLibraryPath() + "/.media/";
        commonZipFile = mediaDir + "common.zip";
        apkZipPattern = mediaDir + "apk%s.zip";
        mediaRootDir = mediaDir;
        tmpDir = mediaDir + ".tmp/";
        recordingDir = mediaDir + ".recording/";
        thumbnailDir = mediaDir + ".articles_thumbnail/";
        initStoragePaths();
        String versionName = AppUtils.getVersionName(context);
        // A version name V gives mediaDir + "apkV.zip".
        String apkpath = String.format(apkZipPattern, versionName);
        File apkfile = new File(apkpath);
        if (apkfile.exists()) {
            apkfile.delete();
        }

        ensureDirExists(recordingDir);
        ensureDirExists(tmpDir);
    }

    /**
     * A network that is connected or still connecting counts as available; no active network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
    }

    /**
     * Only MEDIA_REMOVED counts; unmounted or shared states return false.
     */
    public static boolean isExternalStorageRemoved() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_REMOVED);
    }

    public static boolean isWifiConnected(Context context) {
        try {
            //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取wifi连接信息
            NetworkInfo.State wifiState = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // CONNECTING counts as connected here; any exception during the lookup gives false.
            if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true unless mkdirs throws. A false result from mkdirs is not inspected, and an
     * existing path returns true even if it is a file.
     */
    public static Boolean ensureDirectory(File file) {
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null paths are skipped, which lets callers pass the extra article directories
     * unconditionally.
     */
    static public void ensureDirExists(String dirPath) {
        if(dirPath == null){
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();
    }

    public static String getStorageSpaceText(String path) {
        try {
            // API 18 and later report long byte counts directly, while older releases multiply
            // block counts by block size in long. The result reads "available/total", e.g. " 1.5
            // GB/ 8 GB".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                StatFs stat = new StatFs(path);
                return formatSize(stat.getAvailableBytes()) + "/" + formatSize(stat.getTotalBytes());
            } else {
                @SuppressWarnings("deprecation")
                StatFs stat = new StatFs(path);
                @SuppressWarnings("deprecation")
                long blockSize = stat.getBlockSize();
                @SuppressWarnings("deprecation")
                long totalBlock = stat.getBlockCount();
                @SuppressWarnings("deprecation")
                long freeBlocks = stat.getAvailableBlocks();
                long totalSize = totalBlock * blockSize;
                long sdAvailSize = freeBlocks * blockSize;
                return formatSize(sdAvailSize) + "/" + formatSize(totalSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as an invalid path, falls through to the size_unknown string resource.
        return JniApi.appcontext.getString(R.string.size_unknown);

    }
}
