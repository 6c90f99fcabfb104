/*
 * Runs as a started and bound service that downloads a batch of audio files for a tag into cache
 * paths, one after another. Each start intent carries the tag and the URL list. A new counting
 * listener reports per-file progress and final completion to whatever callback is registered under
 * that tag when each file finishes. Clients bind through DownloadBinder to register or unregister
 * their callback, and the static maps are shared by every instance.
 */
package com.altatro.tiku.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.altatro.tiku.util.FileCacheUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * download all the audio url, and report the completed download proccess to listen of {@link #callbacks}
 */

public class DownLoadService extends Service {

    public static final String EXTRA_AUDIO_TAG = "audio_tag";
    public static final String EXTRA_AUDIO_URL = "audio_url";
    /**
     * Keyed by the download tag; the queue gives that tag to each task, so task.getTag() finds the
     * callback.
     */
    private static final Map<String, DownloadCallbackAdapter> callbacks = new HashMap<>();
    private static final Map<String, FileDownloadListener> listeners = new HashMap<>();

    public DownLoadService() {
    }

    public void registerCallback(String key, DownloadCallbackAdapter callback) {
        callbacks.put(key, callback);
    }

    /**
     * Removes whatever is stored under key; the callback argument is not compared.
     */
    public void unregisterCallback(String key, DownloadCallbackAdapter callback) {
        callbacks.remove(key);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    public class DownloadBinder extends Binder {
        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String tag = intent.getStringExtra(EXTRA_AUDIO_TAG);
            // The URL list must be present, because the loop below dereferences it.
            final ArrayList<String> audios = intent.getStringArrayListExtra(EXTRA_AUDIO_URL);
            final List<BaseDownloadTask> tasks = new ArrayList<>();
            for (String audioUrl : audios) {
                // URLs for which the cache helper returns no file are skipped and never
                // downloaded.
                File file = FileCacheUtils.getCacheFileForUrl(audioUrl);
                if (file != null) {
                    // The false argument means the path is the target file itself, not a
                    // directory.
                    BaseDownloadTask task = FileDownloader.getImpl().create(audioUrl)
                            .setPath(file.getAbsolutePath(), false);
                    tasks.add(task);
                }
            }
            FileDownloadListener listener = listeners.get(tag);

            if (listener == null) {
                listener = new DownloadCallbackAdapter() {
                    // total is the number of queued downloads; URLs with no cache file are not counted.
                    int total = tasks.size();
                    int completed = 0;

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Example: three URLs, one with no cache file, give total 2. The first
                        // finish calls progress(task, 1, 2) and the second calls completed(task),
                        // so progress reports file counts, not bytes. With no tasks nothing is
                        // queued and no callback fires.
                        completed++;
                        if (callbacks.get(task.getTag()) != null) {
                            if (completed == total) {
                                callbacks.get(task.getTag()).completed(task);
                            } else {
                                callbacks.get(task.getTag()).progress(task, completed, total);
                            }
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // A download that failed is done too, so the count still reaches total.
                        completed(task);
                    }
                };
            }

            final FileDownloadQueueSet queueSet = new FileDownloadQueueSet(listener);

            // Byte-level progress callbacks are off, each task gets one automatic retry before
            // error, and tasks run one at a time in list order.
            queueSet.disableCallbackProgressTimes()
                    .setAutoRetryTimes(1)
                    .downloadSequentially(tasks)
                    .setTag(tag)
                    .start();

            // Connects to the download library's own service, which executes the queued tasks.
            FileDownloader.getImpl().bindService();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * No-op versions of every FileDownloadListener callback, so a subclass overrides only the
     * events it uses.
     */
    public static class DownloadCallbackAdapter extends FileDownloadListener {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void completed(BaseDownloadTask task) {
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    }
}
