// Stand-in for the Umeng social SDK's UMWXHandler (not served here): adding it does nothing.
package c.e.b.f.b;

import android.content.Context;

public class a_2 {
    public a_2(Context context, String appId, String appSecret) {
    }

    public void a() {
    }
}
