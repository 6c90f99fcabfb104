/*
 * Handles the HTTP reply to an online word search. parseSearchResults turns the body into result
 * items according to requestType, and the list goes to the SearchCallback on the UI thread. Read
 * errors and network failures report onResult(false) and may show one shared dialog that offers
 * the offline dictionary install. scheduleTimeout delays onStart by 800 ms, and cancelTimeout
 * withdraws it.
 */
package com.altatro.dict.io.httprequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.altatro.dict.DBIndex;
import com.altatro.dict.DictFacade;
import com.altatro.dict.DictHttpClient;
import com.altatro.dict.model.DBIndexOnline;
import com.altatro.dict.ui.widget.HistoryItem;
import com.altatro.dict.util.DialogUtils;
import com.altatro.dict.util.ProgressListener;
import com.altatro.tiku.R;
import com.google.gson.Gson;

import core.network.http.callback.ResponseCallback;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineSearchRequest extends ResponseCallback  {

	public String query;
	public int requestType;
	public int searchType = 0;
	public DictFacade.SearchCallback callback;

	/**
	 * Bound to the constructing thread's Looper, so that thread must have one; the delayed onStart
	 * runs there.
	 */
	Handler handler = new Handler();
	Runnable timeoutRunnable = null;
	/**
	 * Static, so only one fail dialog shows across all requests; the dialog listener clears it.
	 */
	public static boolean isFailDialogShowing;

	private Activity activity;

	public OnlineSearchRequest(Activity activity, String query,
			int requestType, DictFacade.SearchCallback cb) {
		this.activity = activity;
		this.requestType = requestType;
		this.query = query;
		this.callback = cb;
	}

	public OnlineSearchRequest(Activity activity, String query,
			int requestType, int searchType, DictFacade.SearchCallback cb) {
		this.activity = activity;
		this.requestType = requestType;
		this.query = query;
		this.callback = cb;
		this.searchType = searchType;
	}

	/**
	 * requestType picks the format. SOURCE_ONLINE, SOURCE_CLOUD, SOURCE_CUSTOM and 5 parse
	 * DBIndexOnline objects, SOURCE_LOCAL parses a plain string array of word suggestions, and
	 * TYPE_JAPANESE parses word/exp objects tagged as full text. Any other type yields an empty
	 * list. A parse error is printed, and the items added so far are returned.
	 */
	public static ArrayList<HistoryItem> parseSearchResults(String query,
			int requestType, String resultJson) {
		ArrayList<HistoryItem> ret = new ArrayList<HistoryItem>();
		try {
			Gson gson = new Gson();
			// Boolean values reach Gson as 1 and 0; words and labels keep their text.
			String jsonStr = resultJson.replaceAll(":\\s*true(?=\\s*[,}])", ":1").replaceAll(
					":\\s*false(?=\\s*[,}])", ":0");
			DBIndexOnline[] olnDbIdxs;
			switch (requestType) {
			case DictFacade.SOURCE_CLOUD:
			case DictFacade.SOURCE_ONLINE:
			case DictFacade.SOURCE_CUSTOM:
			case 5:
				olnDbIdxs = gson.fromJson(jsonStr, DBIndexOnline[].class);
				for (DBIndexOnline olnDbIdx : olnDbIdxs) {
					DBIndex index = new DBIndex();
					index.word = olnDbIdx.value;
					index.olnRecordId = olnDbIdx.recordid;
					// Only SOURCE_ONLINE and 5 keep the label as the compact explanation.
					if (requestType != DictFacade.SOURCE_CLOUD
							&& requestType != DictFacade.SOURCE_CUSTOM) {
						index.compactExp = olnDbIdx.label;
					}
					index.olnCgformidx = olnDbIdx.cgformidx;
					index.lazyLoad = true;
					if ("Dict".equals(olnDbIdx.recordtype)) {
						index.recordType = DBIndex.Record_TYPE_DIC_ID;
					} else if ("CG".equals(olnDbIdx.recordtype)) {
						index.recordType = DBIndex.Record_TYPE_CONJUGAISON_ID;
					} else if ("Wiki".equals(olnDbIdx.recordtype)) {
						// A Wiki record type is set only for cloud results; other sources leave
						// the record type at its default.
						if (requestType == DictFacade.SOURCE_CLOUD) {
							index.recordType = DBIndex.Record_TYPE_WIKI_ID;
						}
					}
					if ("CgSuggestion".equals(olnDbIdx.tag)) {
						index.tag |= DBIndex.DBIDX_TAG_CgSuggestion;
					} else if ("WordInStudyList".equals(olnDbIdx.tag)) {
						// Study-list membership is its own field, not a tag bit.
						index.isInStudyList = true;
					} else if ("WordInHistory".equals(olnDbIdx.tag)) {
						index.tag |= DBIndex.DBIDX_TAG_WordInHistorylist;
					} else if ("LocalNotFound".equals(olnDbIdx.tag)) {
						index.tag |= DBIndex.DBIDX_TAG_LocalNotFound;
					} else if ("WordSuggestion".equals(olnDbIdx.tag)) {
						index.tag |= DBIndex.DBIDX_TAG_WordSuggestion;
					}

					// a conjugation suggestion for the query itself goes to the top
					if ((index.tag & DBIndex.DBIDX_TAG_CgSuggestion) != 0
							&& index.word.equals(query)) {
						// If the first item's record type is 0 or more, the suggestion goes
						// second, e.g. [hit] becomes [hit, suggestion]; otherwise it goes first.
						if (ret.size() > 0
								&& ret.get(0).getRecordType() >= 0) {
							ret.add(1, index);
						} else {
							ret.add(0, index);
						}
					} else {
						ret.add(index);
					}
				}
				break;
			case DictFacade.SOURCE_LOCAL:
				String[] strings = gson.fromJson(jsonStr, String[].class);
				for (String s : strings) {
					DBIndex item = new DBIndex();
					item.tag |= DBIndex.DBIDX_TAG_WordSuggestion;
					item.word = s;
					ret.add(item);
				}
				break;
			case DictFacade.TYPE_JAPANESE:
				JSONArray jsonArray = new JSONArray(jsonStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject joSource = jsonArray.getJSONObject(i);
					DBIndex idx = new DBIndex();
					idx.tag |= DBIndex.DBIDX_TAG_FullText;
					idx.word = joSource.getString("word");
					idx.compactExp = joSource.getString("exp");
					ret.add(idx);
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Does nothing while a dialog is already up. The listener's onProgress clears the flag and
	 * opens the install activity, looked up by class name, ignoring any failure; onFinish only
	 * clears the flag.
	 */
	private void showSearchFailDialog() {
		if (isFailDialogShowing) {
			return;
		}
		isFailDialogShowing = true;
		DialogUtils.showOptionDialog(activity,
				activity.getString(R.string.online_search_fail_title),
				activity.getString(R.string.online_search_fail_msg),
				activity.getString(R.string.online_search_fail_confirm),
				activity.getString(android.R.string.cancel),
				new ProgressListener() {
					@Override
					public void onProgress(int progress) {
						isFailDialogShowing = false;
						try {
							Class<?> clazz = Class
									.forName("com.altatro.dict.activity.dict.InstallDictActivity");
							if (clazz != null) {
								Intent intent = new Intent(activity, clazz);
								activity.startActivity(intent);
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						isFailDialogShowing = false;
					}
				});
	}

	@Override
	public void onResponse(Response response) {
		try {
			String resultJson = response.body().string();
			// parseSearchResults catches its own errors, so only reading the body can reach the
			// failure branch.
			final ArrayList<HistoryItem> results = parseSearchResults(query,
					requestType, resultJson);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onResult(true, query, results, requestType);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			// Unlike onFailure, this path shows the dialog for every requestType.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onResult(false, query, null, requestType);
					showSearchFailDialog();
				}
			});
		}
	}

	@Override
	public void onFailure(Call call, IOException ioException) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog appears only for SOURCE_ONLINE searches while DictHttpClient reports
				// no cache hits.
				if (DictHttpClient.getCacheHitCount() == 0
						&& requestType == DictFacade.SOURCE_ONLINE) {
					showSearchFailDialog();
				}
				callback.onResult(false, query, null, requestType);
			}
		});
	}

	public void cancelTimeout() {
		if (handler != null) {
			handler.removeCallbacks(timeoutRunnable);
		}
	}

	/**
	 * The same Runnable is reused, so cancelTimeout's removeCallbacks drops every pending post of
	 * it; onStart fires 800 ms after each call unless cancelled first.
	 */
	public void scheduleTimeout() {
		if (timeoutRunnable == null) {
			timeoutRunnable = new Runnable() {
				@Override
				public void run() {
					callback.onStart();
				}
			};
		}
		handler.postDelayed(timeoutRunnable, 800);
	}
}
