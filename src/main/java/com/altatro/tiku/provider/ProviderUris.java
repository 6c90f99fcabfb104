/*
 * Keeps the provider's authority and base content URI in static fields, plus the login-info URI
 * that TikuContentProvider.delete accepts.
 */
package com.altatro.tiku.provider;

import android.content.Context;
import android.net.Uri;

public class ProviderUris {

    private static final String LOGINFO_PATH = "loginfo";
    /**
     * Built when the class is first loaded through getBaseUri, which throws NullPointerException
     * unless TikuProviderHelper.initialize has already run.
     */
    public static final Uri LOGINFO_URI = getBaseUri().buildUpon()
            .appendPath(LOGINFO_PATH).build();

    private static Uri baseUri;
    private static String authority;

    /**
     * Throws until initialize has stored the package name as the authority.
     */
    public static String getAuthority() {
        if (authority == null) {
            throw new NullPointerException();
        }

        return authority;
    }

    public static Uri getBaseUri() {
        Uri baseUri = TikuProviderHelper.getBaseUri();
        ProviderUris.baseUri = baseUri;
        return baseUri;
    }


    public static void initialize(Context context) {
        final String packageName = context.getApplicationContext().getPackageName();
        authority = packageName;
        baseUri = Uri.parse("content://" + packageName);
    }
}
