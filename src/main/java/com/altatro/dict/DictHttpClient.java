package com.altatro.dict;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.common.base.callback.AvatarListener;
import com.altatro.dict.io.httprequest.CompactWordExplainRequest;
import com.altatro.dict.io.httprequest.ExplainRequest;
import com.altatro.dict.util.JniApi;
import com.altatro.dict.util.StringUtil;
import com.altatro.tiku.R;
import com.altatro.tiku.util.AppUtils;
import com.altatro.tiku.util.FileCacheUtils;
import com.altatro.tiku.util.RequestUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import e.c0;
import e.c_2;
import e.d_2;
import e.e0;
import e.e_2;
import e.f_2;
import e.x;
import e.z;

import f.p;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

public class DictHttpClient {
    protected static final x TEXT_MEDIA_TYPE = x.d("text/plain; charset=utf-8");
    public static final x JSON_MEDIA_TYPE = x.d("application/json; charset=utf-8");
    public static String userAgent = "";
    public static final int CACHE_NONE = 0;
    public static final int CACHE_MAX_AGE = 1;
    public static final int CACHE_MAX_AGE_OFFLINE = 2;
    public static final int CACHE_FORCE = 3;
    public static final int CACHE_NO_STORE = 4;
    private static final int CACHE_SIZE_BYTES = 100 * 1024 * 1024; // 100MB
    protected final static z httpClient;
    private static DictHttpClient instance;

    static {
        c_2 cache = new c_2(JniApi.appcontext.getCacheDir(), (long) CACHE_SIZE_BYTES);
        httpClient = new z.b_2().e(cache).d();
    }

    protected Context context;
    public ObjectMapper objectMapper;

    public DictHttpClient(Context context) {
        this.context = context.getApplicationContext();
        String android_id = Settings.Secure.getString(this.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String appkey = context.getString(R.string.app_key);
        String ver = AppUtils.getVersionName(context);
        userAgent = String.format(context.getString(R.string.useragent_format),
                appkey, ver, android_id);

        objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static DictHttpClient getInstance() {
        if (instance == null) {
            instance = new DictHttpClient(JniApi.appcontext);
        }
        return instance;

    }

    public static void clearCache() {
        try {
            httpClient.h().i();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected static c0.a_2 createRequestBuilder(String urlString)
            throws URISyntaxException {
        return createRequestBuilder(urlString, 0);
    }

    protected static c0.a_2 createRequestBuilder(String urlString, int cacheControl)
            throws URISyntaxException {
        c0.a_2 builder = new c0.a_2()
                .q(urlString)
                .a("Authorization", RequestUtils.buildAuthorization(new URI(urlString)))
                .a("User-Agent", userAgent)
                .a("EudicUserAgent", userAgent);

        if (cacheControl == CACHE_MAX_AGE) {
            builder.c(new d_2.a_2()
                    .d(31536000, TimeUnit.SECONDS)
                    .a());
        } else if (cacheControl == CACHE_MAX_AGE_OFFLINE) {
            builder.c(new d_2.a_2()
                    .d(31536000, TimeUnit.SECONDS)
                    .i()
                    .a());
        } else if (cacheControl == CACHE_FORCE) {
            // no cache directive is set for this mode
        } else if (cacheControl == CACHE_NO_STORE) {
            builder.c(d_2.n);
        }
        return builder;
    }

    public static int getCacheHitCount() {
        return httpClient.p().n();
    }

    protected String fetchString(String url) {
        try {
            c0 call = createRequestBuilder(url)
                    .b();
            e0 response = httpClient.c(call).execute();
            if (response.k0()) {
                return response.b().k0();
            }
        } catch (Exception e) {
            // any failure falls through to the empty result
        }
        return "";
    }

    public void downloadAvatar(final AvatarListener listener) {
        try {
            c0 call = createRequestBuilder(AppConstants.API_HOST + "/api/v3/user/avatar", 0)
                    .b();
            httpClient.c(call).y(new f_2() {
                @Override
                public void a(e_2 call, e0 response)
                        throws IOException {
                    if (response.q() == 200) {
                        f.d_2 sink = p.c(p.f(new File(FileCacheUtils.getAvatarPath())));
                        sink.l(response.b().c0());
                        sink.close();

                        listener.onResult(true, null);
                    }
                }

                @Override
                public void b(e_2 call, IOException e) {

                }
            });
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void requestCompactExplain(final CompactWordExplainRequest request) {
        String url = String.format(AppConstants.COMPACT_EXPLAIN_URL,
                StringUtil.urlEncode(request.dbIndex.word),
                JniApi.appcontext.getString(R.string.LANGUAGE));

        try {
            c0 call = createRequestBuilder(url, CACHE_MAX_AGE)
                    .p("getWordCompactExp")
                    .b();

            httpClient.c(call).y(new f_2() {
                @Override
                public void a(e_2 call, e0 response)
                        throws IOException {
                    request.onResponse(response);
                }

                @Override
                public void b(e_2 call, IOException e) {
                    if (!"Canceled".equals(e.getMessage()))
                        request.onFailure(call.b(), e);
                }
            });
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void requestExplain(final ExplainRequest request) {
        String url = String.format(AppConstants.EXPLAIN_URL,
                StringUtil.urlEncode(request.index.word),
                JniApi.appcontext.getString(R.string.LANGUAGE));

        if (!TextUtils.isEmpty(request.index.olnRecordId)) {
            url += "&recordid=" + StringUtil.urlEncode(request.index.olnRecordId);
        }

        if (request.index.isCg()) {
            url += "&forcecg=true&whichcg=" + request.index.getRecordType() + "&cgformidx=" + request.index.olnCgformidx;
        }

        if (request.explainType == 3) {
            url += "&type=lightpeek";
        }

        if (JniApi.isCht) {
            url += "&ischt=true";
        }

        try {
            c0 call = createRequestBuilder(url, CACHE_MAX_AGE)
                    .p("getWordExp")
                    .b();

            httpClient.c(call).y(new f_2() {
                @Override
                public void a(e_2 call, e0 response)
                        throws IOException {
                    request.onResponse(response);
                }

                @Override
                public void b(e_2 call, IOException e) {
                    if (!"Canceled".equals(e.getMessage()))
                        request.onFailure(call.b(), e);
                }
            });
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
