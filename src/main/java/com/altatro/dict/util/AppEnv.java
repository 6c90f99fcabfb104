/*
 * Holds process-wide state: a Handler bound to the main thread's Looper, an enabled flag, and
 * app-variant checks that look for fixed markers in the app_key string resource.
 */
package com.altatro.dict.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.altatro.tiku.R;

public class AppEnv {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean enabled;

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        AppEnv.enabled = enabled;
    }

    public static void initialize(Context appcontext) {
        JniApi.init(appcontext);
    }

    public static boolean isEudic() {
        // Reads JniApi.appcontext, so that field must already be non-null, as must the same field
        // in isTing.
        return JniApi.appcontext.getString(R.string.app_key).contains("_eudic_");
    }

    public static boolean isTing() {
        return JniApi.appcontext.getString(R.string.app_key).contains("_ting_");
    }
}
