/*
 * Lazily built singleton over the system AudioManager. A caller checks isEarpieceMode, switches
 * routes with enableEarpiece, then restores them with enableSpeaker. The preference is read fresh
 * on each check, so a change applies at once.
 */
package com.altatro.dict.util;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;

/**
 * Sends word playback to the earpiece while the earpiece preference is on, and back to the normal
 * route afterwards.
 */
public class AudioRouteManager {
    private static AudioRouteManager instance;
    private final AudioManager audioManager;

    private AudioRouteManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Built from JniApi.appcontext, so that context must be set before the first call.
     */
    public static synchronized AudioRouteManager getInstance() {
        if (instance == null) {
            instance = new AudioRouteManager(JniApi.appcontext);
        }
        return instance;
    }

    public boolean isEarpieceMode() {
        return PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext)
                .getBoolean(AppConstants.EARPIECE_KEY, false);
    }

    /**
     * Communication mode with speakerphone off sends output to the earpiece.
     */
    public void enableEarpiece() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Normal mode with speakerphone off puts output back on the default route.
     */
    public void enableSpeaker() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }
}
