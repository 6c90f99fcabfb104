/*
 * Static entry points of the dictionary: lookups, explanations, history and category queries go
 * through JniApi to its native handles. lookupWord can instead queue an online ExplainRequest
 * through DictHttpClient. Audio playback shares one static MediaPlayer, and each play method
 * releases the previous player before creating a new one. playMp3Bytes writes its bytes to a temp
 * file, which its completion listener deletes. The language flags are read from a string resource
 * when the class initialises, so JniApi.appcontext must be set before any member here is first
 * used.
 */
package com.altatro.dict;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.altatro.dict.io.httprequest.ExplainRequest;
import com.altatro.dict.model.HtmlExplain;
import com.altatro.dict.ui.widget.HistoryItem;
import com.altatro.dict.util.AppConstants;
import com.altatro.dict.util.AudioRouteManager;
import com.altatro.dict.util.DialogUtils;
import com.altatro.dict.util.JniApi;
import com.altatro.tiku.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DictFacade {
	public static int searchMode = 0;

	/**
	 * Evaluated once at class initialisation; a later locale change does not update these flags.
	 */
	public static boolean isEnglish = JniApi.appcontext.getString(
			R.string.LANGUAGE).equals("en");
	public static boolean isFrench = JniApi.appcontext.getString(
			R.string.LANGUAGE).equals("fr");
	public static boolean isGerman = JniApi.appcontext.getString(
			R.string.LANGUAGE).equals("de");
	public static boolean isSpanish = JniApi.appcontext.getString(
			R.string.LANGUAGE).equals("es");

	public static final int TYPE_CHINESE = 0;
	public static final int TYPE_ENGLISH = 1;
	public static final int TYPE_FRENCH = 2;
	public static final int TYPE_GERMAN = 3;
	public static final int TYPE_JAPANESE = 4;
	public static final int TYPE_KOREAN = 5;

	/**
	 * Result source codes, which OnlineSearchRequest also uses as requestType to choose how a
	 * search reply is parsed.
	 */
	public static final int SOURCE_LOCAL = 0;
	public static final int SOURCE_ONLINE = 1;
	public static final int SOURCE_CLOUD = 2;
	public static final int SOURCE_CUSTOM = 3;

	/**
	 * Shared by playAudioUrl and playMp3Bytes; each play stops and releases the previous player
	 * before assigning a new one.
	 */
	private static MediaPlayer player;
	/**
	 * Temp MP3 most recently written by playMp3Bytes; the completion listener and the error path
	 * delete this file.
	 */
	private static String soundPath;

	public static final int LOOKUP_EXACT = 0x00;
	public static final int LOOKUP_PREFIX = 0x01;
	public static final int LOOKUP_FUZZY = 0x02;
	public static final int LOOKUP_PHRASE = 0x03;
	public static final int LOOKUP_REGEX = 0x04;
	public static final int LOOKUP_SUFFIX = 0x05;
	public static final int LOOKUP_ALL = 0x06;

	public static final int EXPLAIN_NONE = 0;
	public static final int EXPLAIN_BRIEF = 1;
	public static final int EXPLAIN_FULL = 2;
	public static final int EXPLAIN_ONLINE = 3;

	public static final int ERROR_NO_DICT = -8;

	public interface DataCallback {
		public void onResult(boolean result, DicEntry dicEntry);
	}

	public interface ListCallback {
		public void onStart();

		public void onResult(boolean result, ArrayList<DBIndex> list);
	}

	public interface SearchCallback {
		public void onStart();

		public void onResult(boolean isFromNet, String query,
				ArrayList<HistoryItem> searchResult, int requestType);
	}

	public interface ExplainCallback {
		public void onStart();

		public void onResult(boolean result, DBIndex dbIndex,
				HtmlExplain htmlExplain);
	}

	/**
	 * Accepts a file path or URL. prepare() blocks until the source is ready; on failure the trace
	 * is printed and the new player stays assigned without playing.
	 */
	public static void playAudioUrl(final String soundFile) {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			player.setDataSource(soundFile);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the name and swaps its last extension for .wav, e.g. "a%20b.mp3" becomes "a b.wav";
	 * fileName must contain a dot, since lastIndexOf gives -1 otherwise and substring throws.
	 */
	public static void playWordSound(String fileName) {
		String decodedFileName = URLDecoder.decode(fileName);
		String wavFile = decodedFileName.substring(0,
				decodedFileName.lastIndexOf("."))
				+ ".wav";
		File file = new File(wavFile);
		if (file.exists()) {
			playAudioUrl(file.getAbsolutePath());
		} else {
			// the native library extracts the sound into the temp folder
			JniApi.writeSoundFile(decodedFileName,
					JniApi.ptr_DicLib());
			// Only the file name of the .wav path is kept, so the extracted copy is looked up in
			// the temp folder; if it is still absent nothing plays.
			File wav = new File(LocalStorage.getTempPath(), file.getName());
			if (wav.exists()) {
				playAudioUrl(wav.getAbsolutePath());
			}
		}
	}

	/**
	 * False whenever isFcDisabled is true; otherwise only English asks the native library, and
	 * other languages are allowed.
	 */
	private static Boolean isMainFcAllowed() {
		if (DictFacade.isFcDisabled()) {
			return false;
		}
		if (isEnglish) {
			return !JniApi.isMainFCDisabled(JniApi.ptr_DicLib());
		} else {
			return true;
		}
	}

	/**
	 * Returns true once playback has started; returns false for an empty buffer or when writing,
	 * preparing or starting fails, and in the failure case the temp file is removed.
	 */
	public static boolean playMp3Bytes(byte[] buffer) {
		if (buffer.length <= 0)
			return false;

		try {

			File tempMp3 = File.createTempFile("mpy", ".mp3", new File(
					LocalStorage.getTempPath()));
			soundPath = tempMp3.getAbsolutePath();
			try (FileOutputStream fos = new FileOutputStream(tempMp3)) {
				fos.write(buffer, 0, buffer.length);
				fos.flush();
			}
			// The previous player is released only after the file is written, so a failed write
			// leaves current playback running.
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
			player = new MediaPlayer();
			// In earpiece mode, playback switches to the earpiece on the voice-call stream. Both
			// the completion and error listeners switch back to the speaker.
			if (AudioRouteManager.getInstance().isEarpieceMode()) {
				AudioRouteManager.getInstance().enableEarpiece();
				player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			} else {
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			// On completion, local listeners are told the word finished, then the player is freed,
			// the temp file deleted and the speaker route restored.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					LocalBroadcastManager.getInstance(JniApi.appcontext).sendBroadcast(
							new Intent(AppConstants.READ_WORD_COMPLETE_KEY));
					if (player != null) {
						player.release();
					}
					player = null;
					if (soundPath != null) {
						new File(soundPath).delete();
					}
					AudioRouteManager.getInstance().enableSpeaker();
				}
			});
			// Returning false makes MediaPlayer call the completion listener too, which releases
			// the player and deletes the temp file.
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					AudioRouteManager.getInstance().enableSpeaker();
					return false;
				}
			});
			player.setDataSource(soundPath);
			player.prepare();
			player.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (!TextUtils.isEmpty(soundPath)) {
					new File(soundPath).delete();
				}
				return false;
			} catch (Exception e2) {
				return false;
			}
		}
	}

	public static boolean playMp3Word(String playWord, int engAcc) {
		byte[] buffer = JniApi.getMp3Data(playWord, engAcc,
				JniApi.ptr_DicLib());
		return playMp3Bytes(buffer);
	}

	public static String getCategoryName(int index) {
		return JniApi.CGCategoeryClicked(JniApi.ptr_cg(), index);
	}

	/**
	 * For French or German only, wraps leading gender abbreviations in font tags: one colour for
	 * n.f./f. and another for n.m./m. "n. f." and "n. m." are rewritten without the space, and
	 * replace() acts on every occurrence, not just the prefix. After a replacement the string
	 * starts with "<font", so later startsWith checks fail; e.g. "f. maison" gets its "f. "
	 * wrapped, and the "m. " check is skipped.
	 */
	public static String colorizeAbbreviations(String str) {
		if (isFrench || isGerman) {
			if (str.startsWith("n.")) {
				str = str
						.replace("n.f.",
								"<font color=\"#f52828\">" + "n.f."
										+ "</font>")
						.replace("n. f.",
								"<font color=\"#f52828\">" + "n.f."
										+ "</font>")
						.replace("n.m.",
								"<font color=\"#0005ff\">" + "n.m."
										+ "</font>")
						.replace("n. m.",
								"<font color=\"#0005ff\">" + "n.m."
										+ "</font>");
			}
			if (str.startsWith("f. ")) {
				str = str.replace("f. ", "<font color=\"#f52828\">" + "f. "
						+ "</font>");
			}
			if (str.startsWith("m. ")) {
				str = str.replace("m. ", "<font color=\"#0005ff\">" + "m. "
						+ "</font>");
			}
		}
		return str;
	}

	/**
	 * A missing key counts as 0, so the first call stores 1; apply() writes asynchronously.
	 */
	public static void incrementSearchCount() {
		SharedPreferences prefs = DialogUtils.getPrefs();
		int count = prefs.getInt("pref_dict_total_searchcount", 0) + 1;
		prefs.edit().putInt("pref_dict_total_searchcount", count).apply();
	}

	public static int getTotalSearchCount() {
		SharedPreferences prefs = DialogUtils.getPrefs();
		return prefs.getInt("pref_dict_total_searchcount", 0);
	}

	/**
	 * Returns 1 when the show-explanation preference is on, which is its default, else 0.
	 */
	public static int isShowExplain(Context context) {
		boolean isShowExplain = PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean(
						"tool_general_showexp", true);
		return isShowExplain ? 1 : 0;
	}

	/**
	 * isCgEnabled returns true, so the native CG lookup answers; the other branch would build a
	 * lazily loaded conjugation index holding just the word.
	 */
	public static DBIndex findWordIndex(String word) {
		if (DictFacade.isCgEnabled()) {
			return JniApi.findCG(JniApi.ptr_cg(), word);
		} else {
			DBIndex dbIndex = new DBIndex();
			dbIndex.word = word;
			dbIndex.recordType = DBIndex.Record_TYPE_CONJUGAISON_ID;
			dbIndex.lazyLoad = true;
			return dbIndex;
		}
	}

	public static DBIndex findWordIndexAlias(String word) {
		return findWordIndex(word);
	}

	public static Boolean isCgEnabled() {
		return true;
	}

	public static Boolean isFcDisabled() {
		if (DictFacade.isPremiumDisabled()) {
			return false;
		}
		else {
			return true;
		}
	}

	public static Boolean isPremiumDisabled() {
		return false;
	}

	/**
	 * Splits a '#' anchor off the word, e.g. "chat#2" stores anchorPos "#2" and looks up "chat"; a
	 * '#' at index 0 is not split. If no exact index is found, getBestMatch(word, false) is
	 * returned instead, which is null for an empty word.
	 */
	public static DBIndex lookupWordIndex(String word) {
		DBIndex dbIdx = new DBIndex();
		int anchorPos = word.indexOf('#');
		if (anchorPos > 0) {
			dbIdx.anchorPos = word.substring(anchorPos);
			word = word.substring(0, anchorPos);
		}
		boolean ok = findFirstDicIndex(word, true, dbIdx);
		if (!ok) {
			return getBestMatch(word, false);
		}
		return dbIdx;
	}

	public static DBIndex getBestMatch(String str, boolean lookup) {
		if (null == str || str.length() == 0)
			return null;
		if (DictFacade.isCgEnabled()) {
			return JniApi.getBestMatchDBIndex(JniApi.ptr_DicLib(),
					JniApi.ptr_cg(), str, lookup);
		} else {
			DBIndex dbi = new DBIndex();
			dbi.word = str;
			return dbi;
		}
	}

	public static String getCgOrgVerb(int idx) {
		if (DictFacade.isCgEnabled()) {
			return JniApi.getCGOrgVerb(JniApi.ptr_cg(), idx);
		}
		return "";
	}

	public static String getCompactExplainByIndex(DBIndex index) {
		return JniApi
				.getCompactExplainFastWithIdx(JniApi.ptr_DicLib(), index);
	}

	public static String getCompactExplain(String str) {
		return JniApi.getCompactExplainFast(JniApi.ptr_DicLib(), str,
				JniApi.isCht);
	}

	public static HtmlExplain getExplainHtml(DBIndex dbIndex,
			String phoneticData, boolean showPhonetic) {
		HtmlExplain result = new HtmlExplain();
		result.html = JniApi.getExplainInLib(JniApi.ptr_DicLib(),
				JniApi.ptr_cg(), dbIndex, phoneticData, result.olnData,
				showPhonetic);
		return result;
	}

	/**
	 * Null or empty words give false with no native call; otherwise dbIndex goes to the native
	 * call, and lookupWordIndex returns it as the match when this is true.
	 */
	public static boolean findFirstDicIndex(String word, boolean exactmap,
			DBIndex dbIndex) {
		if (null == word || word.length() == 0)
			return false;
		if (DictFacade.isCgEnabled()) {
			return JniApi.getFirstDicIdx(JniApi.ptr_DicLib(),
					JniApi.ptr_cg(), word, exactmap, dbIndex, false);
		} else {
			return false;
		}
	}

	/**
	 * 50 is only the initial capacity; the native call receives the list to hold the history
	 * entries.
	 */
	public static ArrayList<HistoryItem> getHistoryList() {
		ArrayList<HistoryItem> historyList = new ArrayList<HistoryItem>(50);
		JniApi.getHistoryList(JniApi.ptr_Customize(), JniApi.ptr_DicLib(),
				historyList);
		return historyList;
	}

	/**
	 * Every call counts as a search, even an empty word, which gets onResult(false) at once, with
	 * no onStart, on a new index holding the word. With CG on, the explanation is built
	 * synchronously and onResult gets the caller's dbIndex, not the new index. Otherwise onStart
	 * fires and an EXPLAIN_ONLINE ExplainRequest is queued, whose callbacks later reach cb.
	 */
	public static void lookupWord(Activity activity, String word,
			DBIndex dbIndex, ExplainCallback cb) {
		incrementSearchCount();
		DBIndex index = new DBIndex();
		index.word = word;
		if (TextUtils.isEmpty(word)) {
			cb.onResult(false, index, null);
			return;
		}
		if (DictFacade.isCgEnabled()) {
			HtmlExplain result = new HtmlExplain();
			result.html = JniApi.getLightpeekExplain(JniApi.ptr_DicLib(),
					JniApi.ptr_cg(), word, JniApi.isCht, false, dbIndex,
					result.expSection, result.olnData);
			cb.onResult(true, dbIndex, result);
		} else {
			cb.onStart();
			DictHttpClient.getInstance().requestExplain(
					new ExplainRequest(activity, lookupWordIndex(word),
							EXPLAIN_ONLINE, cb));
		}
	}

	public static String getPhoneticLine(DBIndex dbIndex,
			boolean isContextWord) {
		return JniApi.getPhoneticLine(JniApi.ptr_DicLib(),
				JniApi.ptr_cg(), dbIndex, isContextWord);
	}

	public static ArrayList<DicInfo> getSearchableDicList() {
		if (DictFacade.isCgEnabled()) {
			return JniApi.getSearchableDicList(JniApi
					.ptr_DicLib());
		} else {
			return null;
		}
	}

	public static ArrayList<DicInfo> getSpeechList(ArrayList<String> names) {
		return JniApi.getSpeechList(JniApi.ptr_DicLib(),
				names);

	}

	/**
	 * Builds the URL from the app's language resource and the UTF-8 URL-encoded word, e.g. "a b"
	 * becomes "a+b"; large appends a size query, and an encoding failure returns an empty string.
	 */
	public static String getWordImageUrl(String word, boolean large) {
		try {
			String urlString = String
					.format("https://api.dictionary.example/api/v2/dicts/%1$s/image/%2$s",
							JniApi.appcontext
									.getString(R.string.LANGUAGE),
							URLEncoder.encode(word, "UTF-8"));
			if (large) {
				urlString = urlString + "?size=large";
			}
			return urlString;
		} catch (Exception e) {
			return "";
		}
	}
}
