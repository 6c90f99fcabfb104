// Stand-in for the Umeng social SDK's Log (not served here): debug lines go to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
