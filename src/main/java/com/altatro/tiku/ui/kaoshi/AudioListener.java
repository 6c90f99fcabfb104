/*
 * Callbacks through which AudioPlayer reports playback progress, failure and the end of a track.
 */
package com.altatro.tiku.ui.kaoshi;

public interface AudioListener {

	void onProgress(int total, int current);
	
	void onError(Exception e);
	
	void onCompleted();
}
