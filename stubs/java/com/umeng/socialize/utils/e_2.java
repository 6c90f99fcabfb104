// Stand-in for the Umeng social SDK's Log (not served here): debug lines go to android.util.Log.
package com.umeng.socialize.utils;

public class e_2 {
    public static void b(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
