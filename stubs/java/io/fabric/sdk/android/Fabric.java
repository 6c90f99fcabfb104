/*
 * Fabric.with here ignores its arguments and returns nothing, whereas the library's Fabric.with
 * returns the Fabric instance it set up.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash-report kit's start call, which no registry here serves. It starts
 * nothing: crash reports are not collected.
 */
public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
