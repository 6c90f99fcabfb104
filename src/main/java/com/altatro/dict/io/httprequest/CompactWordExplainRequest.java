/*
 * Handles the online reply for a compact explanation. It takes the first section's HTML, the
 * phonetic string and the word from the JSON, then hands the updated dbIndex to the ListCallback
 * on the main thread as a one-item list. An empty explanation, a parse error or a network failure
 * falls back to translating the word from the app language into "zh-CN", and the translated text
 * becomes the compact explanation.
 */
package com.altatro.dict.io.httprequest;

import android.app.Activity;
import android.text.TextUtils;

import com.altatro.dict.DBIndex;
import com.altatro.dict.DictFacade;
import com.altatro.dict.util.AppEnv;
import com.altatro.dict.util.JniApi;
import com.altatro.dict.util.TranslationUtil;
import com.altatro.tiku.R;

import core.network.http.callback.ResponseCallback;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class CompactWordExplainRequest extends ResponseCallback {

	public DBIndex dbIndex;
	public DictFacade.ListCallback callback;
	public boolean isCompact;

	public boolean isTranslating;

	public CompactWordExplainRequest(Activity activity, DBIndex idx,
			boolean compact, DictFacade.ListCallback cb) {
		isCompact = compact;
		dbIndex = idx;
		callback = cb;
	}

	@Override
	public void onResponse(Response response) {
		try {
			String data = response.body().string();
			JSONObject jsonObj = new JSONObject(data);

			// Throws when sections is missing or empty, which routes the request to
			// fallbackTranslate.
			String fullExp = ((JSONObject) jsonObj.getJSONArray("sections").get(
					0)).get("html").toString();
			String ph = jsonObj.getString("phonitic");
			dbIndex.description = JniApi.parsePhonic(ph, false);
			// Set before the emptiness check, so a later fallback translates the server's word
			// rather than the original one.
			dbIndex.word = jsonObj.getString("word");
			if (!TextUtils.isEmpty(fullExp)) {
				AppEnv.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						dbIndex.compactExp = fullExp;
						ArrayList<DBIndex> listIndex = new ArrayList<DBIndex>();
						listIndex.add(dbIndex);
						callback.onResult(true, listIndex);
					}
				});
			} else {
				fallbackTranslate();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fallbackTranslate();
		}
	}

	public void fallbackTranslate() {
		String langId = JniApi.appcontext.getString(R.string.LANGUAGE);
		try {
			TranslationUtil ct = new TranslationUtil() {
				@Override
				public void finishTranslate(
						final TranslationRecord translationRecord) {
					AppEnv.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							dbIndex.compactExp = translationRecord.translatedText;
							ArrayList<DBIndex> listIndex = new ArrayList<DBIndex>();
							listIndex.add(dbIndex);
							callback.onResult(true, listIndex);
						}
					});
				}
			};
			String key = UUID.randomUUID().toString();
			ct.StartTranslate(langId, "zh-CN", dbIndex.word, key);
		} catch (Exception e) {
			callback.onResult(false, null);
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Call call, IOException ioException) {
		fallbackTranslate();
	}
}
