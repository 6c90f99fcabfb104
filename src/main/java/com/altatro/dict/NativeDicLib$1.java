/*
 * Translation task tied to an Activity, a callback and an index that forwards each finished result
 * through a Runnable rather than calling the callback directly.
 */
package com.altatro.dict;

import android.app.Activity;

import com.altatro.dict.util.TranslationUtil;
import com.altatro.dict.util.TranslationResult;

final class NativeDicLib$1 extends TranslationUtil {
	final Activity context;
	final TranslationCallback callback;
	final DBIndex idx;

	NativeDicLib$1(Activity activity, TranslationCallback callback, DBIndex index) {
		this.context = activity;
		this.callback = callback;
		this.idx = index;
	}

	// Hands the result to the callback on the UI thread.
	@Override
	public void finishTranslate(TranslationResult result) {
		// The callback therefore runs later on the Activity's thread, not on whichever thread
		// called finishTranslate.
		context.runOnUiThread(new NativeDicLib$1$1(this, result));

	}

}
