/*
 * Wraps one process-wide OkHttp client with a 100 MB disk cache and sends dictionary lookups and
 * an avatar download through it. Every request is built by createRequestBuilder, which adds an
 * Authorization header derived from the URL and the shared user-agent string, and maps an int
 * cache mode onto OkHttp cache directives. The static client is created when the class loads, so
 * JniApi.appcontext must already be set. userAgent and appVersion are static but are filled only
 * by the constructor, so requests built before any instance exists carry an empty user agent. The
 * lookups run asynchronously and pass the raw Response, or the failure, back to the request
 * object.
 */
package com.altatro.dict;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.common.base.callback.AvatarListener;
import com.altatro.dict.io.httprequest.CompactWordExplainRequest;
import com.altatro.dict.io.httprequest.ExplainRequest;
import com.altatro.dict.util.JniApi;
import com.altatro.tiku.R;
import com.altatro.tiku.util.AppUtils;
import com.altatro.tiku.util.FileCacheUtils;
import com.altatro.tiku.util.RequestUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

public class DictHttpClient {
    protected static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * This is shared by all instances, overwritten by each constructor call, and read by
     * createRequestBuilder for every request.
     */
    public static String userAgent = "";
    public static String appVersion = "";
    /**
     * These are the cache modes createRequestBuilder understands; any other int, like CACHE_NONE,
     * adds no cache directive.
     */
    public static final int CACHE_NONE = 0;
    public static final int CACHE_MAX_AGE = 1;
    public static final int CACHE_MAX_AGE_OFFLINE = 2;
    public static final int CACHE_FORCE = 3;
    public static final int CACHE_NO_STORE = 4;
    /**
     * 100 * 1024 * 1024 is 104,857,600 bytes, the size OkHttp keeps the cache directory under.
     */
    private static final int CACHE_SIZE_BYTES = 100 * 1024 * 1024; // 100MB
    protected final static OkHttpClient httpClient;
    private static DictHttpClient instance;

    static {
        // This runs on the first use of the class, so JniApi.appcontext must be non-null by then
        // or class initialisation fails; the cache is stored in the app's cache directory.
        Cache cache = new Cache(JniApi.appcontext.getCacheDir(), CACHE_SIZE_BYTES);
        httpClient = new OkHttpClient.Builder().cache(cache).build();
    }

    protected Context context;
    public ObjectMapper objectMapper;

    public DictHttpClient(Context context) {
        // Only the application context is kept, so an activity passed in is not held by this
        // object.
        this.context = context.getApplicationContext();
        String android_id = Settings.Secure.getString(this.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String appkey = context.getString(R.string.app_key);
        // The chained assignment stores the version name both in the static appVersion and in ver
        // for the format call below.
        String ver = appVersion = AppUtils.getVersionName(context);
        // The format resource receives three arguments in order: app key, version and device id.
        // The result replaces the static userAgent that all later requests send.
        userAgent = String.format(context.getString(R.string.useragent_format),
                appkey, ver, android_id);

        objectMapper = new ObjectMapper();
        // Unknown JSON properties are ignored instead of failing deserialisation, so extra fields
        // from the server do not break parsing.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Creates the instance from JniApi.appcontext on the first call and returns the same one
     * afterwards.
     */
    public static DictHttpClient getInstance() {
        if (instance == null) {
            instance = new DictHttpClient(JniApi.appcontext);
        }
        return instance;

    }

    public static void clearCache() {
        try {
            // Empties the shared disk cache, so the next CACHE_MAX_AGE request goes to the network
            // and CACHE_MAX_AGE_OFFLINE requests find nothing to serve.
            httpClient.cache().evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected static Request.Builder createRequestBuilder(String urlString)
            throws URISyntaxException {
        return createRequestBuilder(urlString, CACHE_NONE);
    }

    protected static Request.Builder createRequestBuilder(String urlString, int cacheControl)
            throws URISyntaxException {
        // new URI(urlString) throws URISyntaxException for a malformed URL, which is why callers
        // must handle it; the same user agent is sent under two header names.
        Request.Builder builder = new Request.Builder()
                .url(urlString)
                .addHeader("Authorization", RequestUtils.buildAuthHeader(new URI(urlString)))
                .addHeader("User-Agent", userAgent)
                .addHeader("EudicUserAgent", userAgent);

        if (cacheControl == CACHE_MAX_AGE) {
            // 31536000 seconds is 365 * 86400, or one year, so a stored response counts as fresh
            // for a year and is served without a network call.
            builder.cacheControl(new CacheControl.Builder()
                    .maxAge(31536000, TimeUnit.SECONDS)
                    .build());
        } else if (cacheControl == CACHE_MAX_AGE_OFFLINE) {
            // onlyIfCached forbids the network: OkHttp answers from the cache or returns a 504
            // response, and never fetches from the server.
            builder.cacheControl(new CacheControl.Builder()
                    .maxAge(31536000, TimeUnit.SECONDS)
                    .onlyIfCached()
                    .build());
        } else if (cacheControl == CACHE_FORCE) {
            // no cache directive is set for this mode
        } else if (cacheControl == CACHE_NO_STORE) {
            // FORCE_NETWORK skips reading from the cache and always asks the server.
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        return builder;
    }

    public static int getCacheHitCount() {
        // The count covers cache hits from every request made through the shared client since it
        // was created.
        return httpClient.cache().hitCount();
    }

    /**
     * Blocks the calling thread until the response arrives, so it must not be called on the
     * Android main thread, which rejects network access.
     */
    protected String fetchString(String url) {
        try {
            Request httpRequest = createRequestBuilder(url)
                    .build();
            Response response = httpClient.newCall(httpRequest).execute();
            // Non-2xx codes and every exception, including a malformed URL, end in the empty
            // result, so callers cannot tell an empty body apart from a failure.
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (Exception e) {
            // any failure falls through to the empty result
        }
        return "";
    }

    /**
     * The callback methods run on an OkHttp worker thread, not on the main thread.
     */
    public void downloadAvatar(final AvatarListener listener) {
        try {
            Request httpRequest = createRequestBuilder(com.altatro.tiku.api.ApiConstants.host(AppConstants.API_HOST + "/api/v3/user/avatar"), CACHE_NONE)
                    .build();
            httpClient.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    if (response.code() == 200) {
                        // The body is streamed straight into the avatar file, replacing its
                        // contents, and try-with-resources closes the sink even if writing throws.
                        try (BufferedSink sink = Okio.buffer(Okio.sink(new File(FileCacheUtils.getAvatarPath())))) {
                            sink.writeAll(response.body().source());
                        }

                        // The listener only ever hears of success: other codes just close the
                        // response and onFailure does nothing, so in those cases it is never
                        // called.
                        listener.onResult(true, null);
                    } else {
                        response.close();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            });
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void requestCompactExplain(final CompactWordExplainRequest request) {
        // The arguments follow the template's order: the URL-encoded word first, then the language
        // from the LANGUAGE resource.
        String url = String.format(AppConstants.COMPACT_EXPLAIN_URL,
                com.altatro.dict.util.AppUtils.urlEncode(request.dbIndex.word),
                JniApi.appcontext.getString(R.string.LANGUAGE));

        try {
            // CACHE_MAX_AGE lets a repeat lookup of the same word and language be served from disk
            // for up to a year, and the tag lets this call be found by tag among the client's
            // calls.
            Request httpRequest = createRequestBuilder(url, CACHE_MAX_AGE)
                    .tag("getWordCompactExp")
                    .build();

            httpClient.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    request.onResponse(response);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp reports a cancelled call as an IOException with the message Canceled,
                    // so cancellations are dropped here and only real failures reach the request.
                    // call.clone() passes on a fresh, unexecuted copy of the same call that can be
                    // enqueued again.
                    if (!"Canceled".equals(e.getMessage()))
                        request.onFailure(call.clone(), e);
                }
            });
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void requestExplain(final ExplainRequest request) {
        // The URL starts from the word and the language, then optional parameters are appended in
        // a fixed order.
        String url = String.format(AppConstants.EXPLAIN_URL,
                com.altatro.dict.util.AppUtils.urlEncode(request.index.word),
                JniApi.appcontext.getString(R.string.LANGUAGE));

        if (!TextUtils.isEmpty(request.index.olnRecordId)) {
            // Only the record id is URL-encoded; the record type and the form index below are
            // appended as they are.
            url += "&recordid=" + com.altatro.dict.util.AppUtils.urlEncode(request.index.olnRecordId);
        }

        // For example, with a record id, a cg entry and the online type, the URL ends in
        // &recordid=R&forcecg=true&whichcg=T&cgformidx=N&type=lightpeek.
        if (request.index.isCg()) {
            url += "&forcecg=true&whichcg=" + request.index.getRecordType() + "&cgformidx=" + request.index.olnCgformidx;
        }

        // Only the EXPLAIN_ONLINE type adds the lightpeek parameter; other types leave it out.
        if (request.explainType == DictFacade.EXPLAIN_ONLINE) {
            url += "&type=lightpeek";
        }

        if (JniApi.isCht) {
            url += "&ischt=true";
        }

        try {
            // The full URL, including every optional parameter, is the cache key, so each
            // different combination of flags gets its own year-long cache entry.
            Request httpRequest = createRequestBuilder(url, CACHE_MAX_AGE)
                    .tag("getWordExp")
                    .build();

            httpClient.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    request.onResponse(response);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // This is the same cancellation filter as in requestCompactExplain.
                    if (!"Canceled".equals(e.getMessage()))
                        request.onFailure(call.clone(), e);
                }
            });
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
