/*
 * Plays words aloud by choosing among speech sources: local mp3 libraries, the platform
 * TextToSpeech engine, and an online speech service. A singleton holds the context and the engine
 * list loaded through JniApi, while one static TextToSpeech and the latest HttpPost are shared
 * across calls. tryRead walks the engine list in stored order and stops at the first source that
 * plays. Online requests run in an AsyncTask that posts form data and plays the returned bytes; on
 * failure it calls tryRead again in offline mode, where TTS and online list entries are skipped.
 * An optional progress dialog shows two seconds after a request starts and is dismissed when the
 * task ends.
 */
package com.altatro.dict.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.altatro.dict.AppConstants;
import com.altatro.dict.DBIndex;
import com.altatro.dict.DictFacade;
import com.altatro.dict.DictHttpClient;
import com.altatro.dict.DicInfo;
import com.altatro.tiku.R;
import com.altatro.tiku.util.RequestUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class SpeechUtil extends EmptyHolder {
	private Context mContext;

	private SpeechUtil(Context context) {
		this.mContext = context;
		refreshEngineList();
	}

	/**
	 * 获得朗读引擎
	 */
	private static ArrayList<DicInfo> mSpeechDictList = ListUtils.newList();

	/**
	 * Replaces the static list with the engines for the stored ids, then drops the shared TTS so
	 * the next TTS entry builds a fresh engine.
	 */
	public void refreshEngineList() {
		ArrayList<String> ids = ListUtils.getStoredList(mContext, AppConstants.TTS_INFO_KEY);
		mSpeechDictList = JniApi.getSpeechList(JniApi.ptr_DicLib(), ids);
		TTSShutdown();
	}

	/**
	 * Releases the shared engine and nulls it, which makes tryRead build a new one on its next TTS
	 * entry; errors are ignored.
	 */
	public static void TTSShutdown() {
		try {
			if (mTTS == null) {
				return;
			}

			mTTS.shutdown();
			mTTS = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Library id given to DictFacade.playMp3Word for lines carrying the _us_ marker; the UK id
	 * below serves _uk_ lines.
	 */
	private static int DICT_MP3LibID_US = 4005;

	private static int DICT_MP3LibID_UK = 4010;

	/**
	 * Returns false while the shared engine is still null.
	 */
	private static boolean TTSSpeak(String line, DicInfo dicInfo) {
		return TTSSpeakTestByTTS(mTTS, dicInfo, line);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static boolean TTSSpeakTestByTTS(TextToSpeech tts, DicInfo dicInfo, String line) {
		if (tts == null) {
			return false;
		}

		try {
			// From Froyo up to but not including Ice Cream Sandwich, the engine is picked by
			// package name on the existing instance; later releases pick it when the instance is
			// built.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				tts.setEngineByPackageName(dicInfo.DicPath);
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put(dicInfo.DicPath, dicInfo.DicName);

			// QUEUE_FLUSH drops queued speech, so a new word cuts off the previous one; any result
			// but SUCCESS counts as failure.
			if (tts.speak(line, TextToSpeech.QUEUE_FLUSH, params) == TextToSpeech.SUCCESS) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stops current speech but keeps the engine for reuse.
	 */
	public static void TTSStop() {
		try {
			if (mTTS == null) {
				return;
			}
			mTTS.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static TextToSpeech mTTS = null;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static TextToSpeech getTextToSpeechByEngine(Context context, TextToSpeech.OnInitListener listener, DicInfo dicInfo) {
		// On Ice Cream Sandwich and later, DicPath is passed as the engine package; otherwise the
		// default engine is built.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && dicInfo != null) {
			return new TextToSpeech(context, listener, dicInfo.DicPath);
		} else {
			return new TextToSpeech(context, listener);
		}
	}

	private static SpeechUtil mInstance;

	/**
	 * The context is replaced on every call, so toasts and dialogs use the latest caller's
	 * context, but the engine list is loaded only once, with the first context.
	 */
	public static SpeechUtil shareInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SpeechUtil(context);
		}

		mInstance.setContext(context);
		return mInstance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Latest request from downloadSpeech; aborting it makes that request fail, so its task takes
	 * the failure path.
	 */
	private HttpPost httppost;

	@Override
	protected void finalize() throws Throwable {
		if (httppost != null) {
			httppost.abort();
		}
		super.finalize();
	}

	@JavascriptInterface
	public void stopReadiing() {
		if (httppost != null) {
			httppost.abort();
		}
	}

	@JavascriptInterface
	public void tryRead(String line) {
		tryRead(line, false, false);
	}

	public void tryRead(DBIndex index, boolean showProgress) {
		if (index == null) {
			return;
		}

		// For cg entries, the JNI speech line is used, falling back to the headword when it is
		// null or empty.
		if (index.isCg() && DictFacade.isCgEnabled()) {
			String line = JniApi.getCGSpeechLine(JniApi.ptr_DicLib(), JniApi.ptr_cg(), index);
			if (line == null || line.length() == 0) {
				line = index.word;
			}
			tryRead(line, showProgress, false);
		} else {
			tryRead(index.word, showProgress, false);
		}
	}

	public void tryRead(final String line, final boolean showProgress, boolean offlineMode) {
		// The marker may sit anywhere in the line, but exactly the first five characters are
		// dropped, so "_uk_:apple" becomes "apple".
		if (line.contains("_uk_")) {
			String mline = line.substring(5);
			if (DictFacade.playMp3Word(mline, DICT_MP3LibID_UK)) {
				return;
			} else {
				// A local miss goes online even in offline mode.
				readOnlineLine(mline, "en_uk_male", showProgress);
				return;
			}
		}

		if (line.contains("_us_")) {
			String mline = line.substring(5);
			if (DictFacade.playMp3Word(mline, DICT_MP3LibID_US)) {
				return;
			} else {
				readOnlineLine(mline, "en_us_female", showProgress);
				return;
			}
		}

		// With no engines, the default online voice is used unless in offline mode.
		if (mSpeechDictList == null || mSpeechDictList.size() == 0) {
			if (!offlineMode) {
				readOnlineLine(line, "en_us_female", showProgress);
			}
			return;
		}

		for (final DicInfo dicInfo : mSpeechDictList) {
			// type 15: system TTS engine
			if (!offlineMode && dicInfo.dicType == DicInfo.DICTYPES_SpeechTTS) {
				// The first TTS use builds the engine asynchronously and returns at once; speech
				// happens in onInit, which goes online with DicPath as the voice if speaking
				// fails.
				if (mTTS == null) {
					mTTS = getTextToSpeechByEngine(mContext, new TextToSpeech.OnInitListener() {
						@Override
						public void onInit(int status) {
							if (!TTSSpeak(line, dicInfo)) {
								readOnlineLine(line, dicInfo.DicPath, showProgress);
							}
						}
					}, dicInfo);
					return;
				} else {
					// With an existing engine, a failed speak moves on to the next entry.
					if (TTSSpeak(line, dicInfo)) {
						return;
					}
				}
			// type 14: online voice
			} else if (!offlineMode && dicInfo.dicType == DicInfo.DICTYPES_SpeechOnline) {
				// An online entry always ends the walk; its outcome is handled in the task.
				readOnlineLine(line, dicInfo.DicPath, showProgress);
				return;
			// types 13 and 12: local mp3 libraries
			} else if ((dicInfo.dicType == DicInfo.DICTYPES_SpeechMP3) || (dicInfo.dicType == DicInfo.DICTYPES_SpeechSPX)) {
				// A miss in a local library moves on to the next entry; in offline mode each miss
				// also shows a toast.
				if (DictFacade.playMp3Word(line, dicInfo.dictID)) {
					return;
				} else {
					if (offlineMode) {
						Toast.makeText(mContext, R.string.toast_speak_error, Toast.LENGTH_SHORT).show();
					}
					continue;
				}
			}
		}
	}

	private ProgressDialog mProgressDialog;

	/**
	 * 将朗读任务推入异步处理
	 */
	public void readOnlineLine(final String line, String voiceName, final boolean showProgress) {
		// Speed comes from default preferences via JniApi.appcontext, 0 if unset; the empty langId
		// means no langid field is sent.
		int speed = PreferenceManager.getDefaultSharedPreferences(JniApi.appcontext).getInt(AppConstants.SPEECH_SPEED_KEY, 0);
		readOnlineLine(line, voiceName, String.valueOf(speed), "", showProgress);
	}

	/**
	 * Params are word, voiceName, speed, langId in that order; missing trailing ones default to
	 * "0", "0" and "".
	 */
	private class SpeechDownloadTask extends AsyncTask<String, Object, Boolean> {
		private String word;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String voiceName = "0";
				String speed = "0";
				String langId = "";

				if (params.length > 1) {
					voiceName = params[1];
				}

				if (params.length > 2) {
					speed = params[2];
				}

				if (params.length > 3) {
					langId = params[3];
				}

				// Kept on the task so onPostExecute can retry the same word offline.
				word = params[0];

				downloadSpeech(word, voiceName, speed, langId);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Any failure (timeout, non-200 status, abort) retries the word through tryRead in
			// offline mode.
			if (result == false) {
				tryRead(word, false, true);
			}

			try {
				// Clearing the field means the delayed runnable in showProgressDialog finds null
				// and never shows a dialog if the task finished first.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			} catch (Exception e) {
			}
		}

		public void downloadSpeech(String word, String voiceName, String speed, String langId) throws Exception {
			// Aborting the previous request makes the older task fail and take its own failure
			// path.
			if (httppost != null) {
				httppost.abort();
			}

			BasicHttpParams params = new BasicHttpParams();
			// Connect timeout is 3000 ms and read timeout 5000 ms, so a stalled server soon
			// reaches the offline fallback.
			HttpConnectionParams.setConnectionTimeout(params, 3000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpClient client = new DefaultHttpClient(params);

			List<NameValuePair> lst = ListUtils.newList();
			lst.add(new BasicNameValuePair("txt", word));
			lst.add(new BasicNameValuePair("voiceName", voiceName));
			lst.add(new BasicNameValuePair("speed", speed));
			if (langId != null && langId.length() > 0) {
				lst.add(new BasicNameValuePair("langid", langId));
			}

			httppost = new HttpPost("https://speech-api.example/api/v2/speech/Speak");
			httppost.addHeader("Authorization", RequestUtils.buildAuthHeader(new URI("https://speech-api.example/api/v2/speech/Speak")));
			httppost.addHeader("User-Agent", DictHttpClient.userAgent);
			httppost.setEntity(new UrlEncodedFormEntity(lst, "utf-8"));

			try {
				HttpResponse response = client.execute(httppost);
				// Non-200 statuses are thrown so doInBackground returns false.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new Exception("Server Error");
				}

				byte[] raw = EntityUtils.toByteArray(response.getEntity());
				if (raw != null) {
					DictFacade.playMp3Bytes(raw);
				}
			} finally {
				// A new client is made per request, and its connections are closed here on every
				// outcome.
				client.getConnectionManager().shutdown();
			}
		}
	}

	public void readOnlineLine(String word, String voiceName, String speed, String langId, boolean showProgress) {
		try {
			// On Honeycomb and later the thread pool executor lets downloads run in parallel
			// instead of on the serial default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new SpeechDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
					word,
					voiceName,
					speed,
					langId });
			} else {
				new SpeechDownloadTask().execute(new String[] { word, voiceName, speed, langId });
			}
			if (showProgress) {
				showProgressDialog(mContext);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Uses new Handler(), which binds to the calling thread's Looper, so this must run on a thread
	 * with one, such as the main thread; the dialog shows after 2000 ms only if no task has
	 * cleared it by then.
	 */
	public void showProgressDialog(final Context context) {
		mProgressDialog = new ProgressDialog(context);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (mProgressDialog != null) {
						mProgressDialog.setTitle(context.getString(R.string.progs_download_sound));
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgressDialog.setMessage(context.getString(R.string.progs_download_sound_msg));
						mProgressDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 2000L);
	}

	/**
	 * 在线测试朗读和发音
	 */
	@SuppressWarnings("deprecation")
	public void tryTestSpeakSpeedByEngine(String line, DicInfo dicInfo, boolean showProgress, Activity activity) {
		// Sends DicPath as the voice name with speed from the activity's preferences and no
		// langId; a failure still retries offline through onPostExecute.
		if (dicInfo == null) {
			return;
		}

		// 是否显示菊花
		if (showProgress) {
			try {
				showProgressDialog(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			int speed = PreferenceManager.getDefaultSharedPreferences(activity).getInt(AppConstants.SPEECH_SPEED_KEY, 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new SpeechDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
					line,
					String.valueOf(dicInfo.DicPath),
					String.valueOf(speed) });
			} else {
				new SpeechDownloadTask().execute(new String[] { line, String.valueOf(dicInfo.DicPath), String.valueOf(speed) });
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
