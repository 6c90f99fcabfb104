/*
 * Runnable that reports a finished translation to its owner's callback, always flagging success
 * and passing the owner's index and the result text.
 */
package com.altatro.dict;

import com.altatro.dict.util.TranslationResult;

class NativeDicLib$1$1 implements Runnable {
	final NativeDicLib$1 owner;
	final TranslationResult translation;

	NativeDicLib$1$1(NativeDicLib$1 outer, TranslationResult translation) {
		this.owner = outer;
		this.translation = translation;
	}

	@Override
	public void run() {
		owner.callback.onTranslated(true, owner.idx, this.translation.text);
	}
}
