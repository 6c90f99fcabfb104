/*
 * Single-method callback that receives an error code and a message.
 */
package com.altatro.tiku.api;

public interface ErrorCallback {
    public void onError(int jsonErrorCode, String message);
}
