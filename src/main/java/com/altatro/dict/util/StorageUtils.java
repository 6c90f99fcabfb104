/*
 * Finds writable storage volumes, reports memory and disk sizes, and copies files with per-file
 * progress. getStoragePaths takes mount points from /proc/mounts (getMountedVolumes) and
 * /system/etc/vold.fstab (getVoldVolumes). Both lists start with the primary external storage
 * path. filterWritableDirs then keeps the accessible entries found in both, and it probes known SD
 * card paths through addExtraSdCards when only one entry remains.
 */
package com.altatro.dict.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.altatro.dict.AppConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

public class StorageUtils {
    /**
     * Receives rising whole percentages of the file currently being copied.
     */
    public interface ProgressListener {
        void onProgress(Integer val);
    }


    private static final String externalStoragePath;
    static{
        // Read once at class load; both volume lists start with it and skip any later duplicate of
        // it.
        externalStoragePath=Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Mutates and returns storagePathList, and empties voldPathList as a side effect.
     */
    private static List<String> filterWritableDirs(List<String> storagePathList,List<String> voldPathList){
        File file;
        String path;
        // Walks backwards so remove(i) cannot shift entries not yet checked.
        for(int i=storagePathList.size()-1;i>=0;i--){
            path=storagePathList.get(i);
            file=new File(path);
            if(file.exists()&&file.isDirectory()&&file.canWrite()&&file.canRead()){
                // An accessible path survives only if vold.fstab lists it or it is
                // /mnt/ext_sdcard. For example, mounts [primary, /mnt/x] with vold [primary] leave
                // [primary], which triggers the probe below.
                if(voldPathList.contains(path)||path.equals("/mnt/ext_sdcard")){
                    continue;
                }
                storagePathList.remove(i);
            }else{
                storagePathList.remove(i);
            }
        }
        voldPathList.clear();

        if(1==storagePathList.size()){
            //only one path left: probe the known external card paths
            //order:  /storage/extSdCard,/storage/sdcard1
            addExtraSdCards(storagePathList);
        }
        return storagePathList;
    }

    /**
     * Files named MAIN_CONFIG_NAME or MOVING_CONFIG_NAME are skipped at every depth. An
     * IOException is passed on to the caller. listener must not be null.
     */
    public static void copyWithProgress(File src, File dst,ProgressListener listener) throws IOException {
        // A tree is copied file by file, so progress restarts at each file rather than covering
        // the whole tree.
        if (src.isDirectory()) {
            if(!dst.exists()){
                // mkdir makes one level only: recursion creates each subdirectory before its
                // contents, but the top dst's parent must already exist.
                dst.mkdir();
            }
            String[] files = src.list();
            for (String file : files) {
                if(AppConstants.MAIN_CONFIG_NAME.equals(file)||AppConstants.MOVING_CONFIG_NAME.equals(file)){
                    continue;
                }
                copyWithProgress(new File(src, file), new File(dst, file),listener);
            }
        } else {
            try (InputStream inputStream = new FileInputStream(src);
                 OutputStream outputStream = new FileOutputStream(dst)) {
                int byteRead=0;
                int length=0;
                int progress=0,temp;
                byte[] buff = new byte[1024];
                // An empty file reads -1 at once, so it is copied without any progress call.
                while ((byteRead = inputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, byteRead);
                    length+=byteRead;
                    // Reported only when the whole percent rises: a 2048-byte file read through
                    // this 1024-byte buffer reports 50, then 100.
                    temp=(int)((float)length/src.length()*100);
                    if(temp>progress){
                        progress=temp;
                        listener.onProgress(progress);
                    }
                }
            }
        }
    }

    /**
     * Bytes of RAM the system reports as available.
     */
    public static final long getAvailableMemory(Context c) {
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * 获得外部存储可用的大小(单位MB)
     */
    public static long getExternalAvailableSpace(String storagePath) {
        long availableSpace=0;
        try {
            final StatFs statFs = new StatFs(storagePath);
            //获得可用空间
            long availableBlocks = statFs.getAvailableBlocks();
            // availableBlocks is long, so the product is computed in long before the division
            // truncates to whole MB: 4096-byte blocks with 1,000,000 free give 3906. A failure
            // such as a bad path leaves 0.
            availableSpace= statFs.getBlockSize() * availableBlocks / (1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return availableSpace;
    }

    /**
     * Bytes of all the files under dir, at every depth.
     */
    public static long getDirectorySize(File dir){
        long size=0;
        try {
            // listFiles returns null for a non-directory or unreadable one, and the resulting
            // exception makes this call return 0, so a failing subdirectory adds 0 while its
            // siblings still count.
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                size += files[i].isDirectory() ? getDirectorySize(files[i]) : files[i].length();
            }
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
        return size;
    }

    /**
     * Reads the mounted volumes from /proc/mounts and keeps the readable, writable ones that are also listed in vold.fstab.
     */
    public static List<String> getStoragePaths(){
        return filterWritableDirs(getMountedVolumes(),getVoldVolumes());
    }

    /**
     * 获取系统总内存
     *
     * @return 系统总内存大小(单位字节)
     */
    public static final long getTotalMemory() {
        long memory = 0;
        try {
            // 系统内存信息文件
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String meminfo = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            Pattern patternRegex = Pattern.compile("\\s+");
            // The first line has the form "MemTotal: 3809764 kB"; splitting on whitespace puts the
            // number at index 1, and 1024L keeps the product in long, giving 3901198336 bytes
            // here.
            String[] memoryInfoArray = patternRegex.split(meminfo);
            memory = Integer.parseInt(memoryInfoArray[1]) * 1024L;// 文件中的单位是KB，换算为字节

            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return memory;
    }

    /**
     * Appends /storage/extSdCard, then /storage/sdcard1, each only if not already listed and an
     * existing writable directory; readability is not checked. A null list is ignored.
     */
    public static void addExtraSdCards(List<String> list){
        if(list==null)return;
        try{
            File file;
            if(list.indexOf("/storage/extSdCard")<0){
                file=new File("/storage/extSdCard");
                if(file.exists()&&file.isDirectory()&&file.canWrite()){
                    list.add("/storage/extSdCard");
                }
            }

            if(list.indexOf("/storage/sdcard1")<0){
                file=new File("/storage/sdcard1");
                if(file.exists()&&file.isDirectory()&&file.canWrite()){
                    list.add("/storage/sdcard1");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The primary path comes first; on a read failure the list keeps what was gathered, at least
     * that path.
     */
    public static List<String> getMountedVolumes(){
        List<String> list=new ArrayList<String>();
        list.add(externalStoragePath);
        try{
            Scanner scanner=new Scanner(new File("/proc/mounts"));
            while(scanner.hasNext()){
                String line=scanner.nextLine();
                if(line.startsWith("/dev/block/vold/")){
                    // Lines are split on single spaces and field 1 is the mount point; only
                    // devices under /dev/block/vold/ are taken.
                    String path=line.split(" ")[1];
                    if(!path.equals(externalStoragePath)){
                        list.add(path);
                    }
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }

    public static List<String> getVoldVolumes(){
        List<String> list=new ArrayList<String>();
        list.add(externalStoragePath);

        // 读vold.fstab
        try{
            Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
            while (scanner.hasNext()){
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount")){
                    // Field 2 of a dev_mount line is the mount point; everything from the first
                    // ':' is cut, so "/mnt/x:3" becomes "/mnt/x".
                    String path = line.split(" ")[2];
                    if (path.contains(":"))
                        path = path.substring(0, path.indexOf(":"));
                    if (!path.equals(externalStoragePath))
                        list.add(path);
                }
            }
        }catch (Exception e){}
        return list;
    }
}
