/*
 * Plays one audio URL at a time through a single shared MediaPlayer, first from the locally cached
 * copy of the URL and, when that cannot be prepared, from the URL itself. play and resume prepare
 * and start the track. While it plays, a main-thread handler reports progress every 300 ms to the
 * one registered AudioListener. seekTo waits 200 ms before seeking, so a quick run of calls
 * results in a single seek. Completion and errors clear the shared prepared flag, and release
 * clears it too. A later resume then prepares currentUrl again from scratch.
 */
package com.altatro.tiku.ui.kaoshi;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.altatro.tiku.util.FileCacheUtils;

public class AudioPlayer {

    /**
     * getInstance creates this on its first call without synchronization, and every caller then
     * shares that one player.
     */
    private static AudioPlayer instance;
    /**
     * The handler is bound to the main looper, so progress and seek tasks run on the UI thread
     * whichever thread posted them.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private AudioListener listener;
    private MediaPlayer player;
    /**
     * True only after a successful prepare, of the cached file or of the direct-URL fallback.
     */
    private boolean prepared;
    /**
     * Starts as an empty string rather than null, so isCurrentUrl can call equals without a null
     * check.
     */
    private String currentUrl = "";
    /**
     * Posts itself again every 300 ms until it is removed, but reports only while the player is
     * playing. pause and release remove it, and resume posts it again.
     */
    private final Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                notifyProgress(player.getDuration(), player.getCurrentPosition());
            }
            handler.postDelayed(this, 300L);
        }
    };
    /**
     * Holds only the latest position passed to seekTo, and seekTask reads it when it runs.
     */
    private int seekPosition;
    /**
     * The seek keeps the current play state. A playing player is handed to resume, which returns
     * at once because it is already playing. A paused player goes through pause, so progress
     * reports stay off.
     */
    private final Runnable seekTask = new Runnable() {

        @Override
        public void run() {
            if (player != null) {
                if (player.isPlaying()) {
                    player.seekTo(seekPosition);
                    resume();
                } else {
                    player.seekTo(seekPosition);
                    pause();
                }
            }
        }
    };

    private AudioPlayer() {
        player = new MediaPlayer();

        // At the natural end the player is stopped and reset. currentUrl is kept, so a later
        // resume prepares the same track again and plays it from the start.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompleted();
                }
                player.stop();
                player.reset();
                prepared = false;
            }
        });

        // An error leaves MediaPlayer in its error state, and reset returns it to idle so that
        // setDataSource can be called again.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                prepared = false;
                if (listener != null) {
                    listener.onError(new Exception("MediaPlayer error " + what + ", " + extra));
                }
                // Returning true keeps MediaPlayer from also invoking the completion listener.
                return true;
            }

        });
    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }

        return instance;
    }

    /**
     * Tries the cached file for the URL first. If setting or preparing it throws, the player is
     * reset and playFallback tries the URL directly. On success, resume sees prepared as true and
     * starts playback.
     */
    private void prepareAndPlay(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }

        currentUrl = str;

        // A prepared player must be stopped and reset to idle before it accepts a new data source.
        if (prepared) {
            player.stop();
            player.reset();
        }

        String playUrl = FileCacheUtils.getCacheFileForUrl(str).getAbsolutePath();
        if (playUrl == null) {
            return;
        }

        try {
            player.setDataSource(playUrl);
            // prepare is synchronous, so it blocks the calling thread until the source has loaded.
            player.prepare();
            prepared = true;
            resume();
        } catch (Exception e) {
            // The reset is needed because setDataSource may already have moved the player out of
            // idle, and the next setDataSource requires idle.
            player.reset();
            playFallback(str);
        }
    }

    private void notifyProgress(int d, int current) {
        if (listener != null) {
            listener.onProgress(d, current);
        }
    }

    /**
     * A second attempt with the original URL. If this also fails, the error goes to the listener
     * and, when a listener is set, currentUrl is cleared so that isCurrentUrl no longer matches
     * this track.
     */
    private void playFallback(String str) {
        try {
            player.setDataSource(str);
            player.prepare();
            prepared = true;
            resume();
        } catch (Exception e) {
            prepared = false;
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
                currentUrl = "";
            }
        }
    }

    /**
     * Cancels pending progress and seek work, returns the player to idle, and forgets the URL and
     * the listener. The MediaPlayer object itself is kept for later plays.
     */
    public void release() {
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(seekTask);
        if (prepared) {
            player.stop();
            player.reset();
        }
        prepared = false;
        currentUrl = "";
        listener = null;
    }

    /**
     * Gives 0 until a source has been prepared, because position and duration mean nothing before
     * that.
     */
    public int getPosition() {
        if (player != null && prepared) {
            return player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public int getDuration() {
        if (player != null && prepared) {
            return player.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * True in every state other than playing, including never prepared, paused and completed.
     */
    public boolean isPaused() {
        return !player.isPlaying();
    }

    public boolean isCurrentUrl(String url) {
        return currentUrl.equals(url);
    }

    /**
     * The progress task is removed even when nothing is playing, so a paused player sends no
     * reports.
     */
    public void pause() {
        handler.removeCallbacks(progressTask);
        if (player.isPlaying())
            player.pause();
    }

    /**
     * An empty URL is ignored, and the previous listener stays in place.
     */
    public void play(String fileUrl, AudioListener listener) {
        if (!TextUtils.isEmpty(fileUrl)) {
            this.listener = listener;
            prepareAndPlay(fileUrl);
        }
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true whenever the player exists. A call within 200 ms of an earlier one cancels that
     * one: seekTo(1000) followed 100 ms later by seekTo(5000) seeks only to 5000.
     */
    public boolean seekTo(int i) {
        if (player == null) {
            return false;
        } else {
            seekPosition = i;
            handler.removeCallbacks(seekTask);
            handler.postDelayed(seekTask, 200L);
            return true;
        }
    }

    /**
     * Re-prepares currentUrl when not prepared, which starts it when the load succeeds. After
     * release, currentUrl is empty, so nothing plays.
     */
    public void resume() {
        if (!prepared) {
            prepareAndPlay(currentUrl);
            return;
        } else if (player.isPlaying()) {
            return;
        }

        // Removing the task before posting it keeps a single progress loop running, however often
        // resume is called.
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, 300L);
        player.start();
    }
}
