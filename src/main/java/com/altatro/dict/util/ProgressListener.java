/*
 * Callback for reporting a count as work advances, and for signalling completion.
 */
package com.altatro.dict.util;

public interface ProgressListener {
    void onProgress(int count);

    void onFinish();
}
