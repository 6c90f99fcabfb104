/*
 * Records microphone audio to an MPEG-4 file through one MediaRecorder at a time. startRecording
 * must come first. While recording is true, a Handler task reports the scaled amplitude to the
 * callback every 300 ms. stopRecording releases the recorder and reports the file path.
 */
package app.audio;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

public class AudioRecorder {
	private static final double AMPLITUDE_SMOOTHING = 0.6;
	private MediaRecorder recorder = null;
	public boolean recording;
	public interface RecordCallback {
		void onRecordStart();
		void onRecordStop(String filePath);
		void onAmplitude(int value);
	}

	public int getAmplitude() {
		// Maps the recorder's maximum amplitude onto 0..29; for example 16384 gives 16384*30/32768
		// = 15.
		if (recorder != null)
			return (recorder.getMaxAmplitude() * 30) / 32768;
		else
			return 0;
	}

	private double smoothedAmplitude = 0;
	public double updateSmoothedAmplitude() {
		int sample = getAmplitude();
		// Exponential smoothing with weight 0.6 on the new sample: starting from 0, samples of 10
		// and 10 give 6 and then 8.4.
		return smoothedAmplitude = AMPLITUDE_SMOOTHING * sample  + smoothedAmplitude * (1 - AMPLITUDE_SMOOTHING) ;
	}

	public void resumeRecording() {
		try {
			if (recorder != null) {
				recorder.start();
				recording = true;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private String filePath;
	private RecordCallback callback;
	final Handler handler = new Handler();
	/**
	 * Reposts itself only while recording is true, so clearing the flag ends polling after at most
	 * one more run.
	 */
	Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			if(callback != null) {
				callback.onAmplitude(getAmplitude());
			}
			if (recording) {
				handler.postDelayed(pollTask, 300);
			}
		}
	};

	public void startRecording(String filePath, RecordCallback callback) {
		try {
			this.callback = callback;
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				return;
			}
			// A second start while a recorder exists is ignored, though the new callback has
			// already replaced the old one.
			if (recorder != null)
				return;
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(filePath);
			try {
				recorder.prepare();
				recorder.start();
				this.filePath = filePath;
				recording = true;
				smoothedAmplitude = 0;
				callback.onRecordStart();
				handler.post(pollTask);
			} catch (Exception e) {
				System.out.print(e.getMessage());
				recording = false;
				// On a prepare or start failure the recorder is released and cleared, so a later
				// start can try again.
				recorder.release();
				recorder = null;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void stopRecording() {
		try {
			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recording = false;
				recorder = null;
				callback.onRecordStop(filePath);
			}
		} catch (Exception e) {
			// If stop throws, the recorder is still released and cleared, but onRecordStop is not
			// called.
			recording = false;
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			e.printStackTrace();
		}
	}
}
