/*
 * Every exam request goes through enqueue. The path gets the user query appended and is resolved
 * against the API host. It becomes a GET or a JSON POST, then runs on the inherited client. Read
 * methods pass the caller's ResponseCallback and its type. Favourite and mistake edits post
 * uncached and throw away the reply. The count and check-in calls parse the JSON themselves. init
 * must run once before getInstance returns anything but null, and checkIn reads the mapper through
 * that instance.
 */
package com.altatro.tiku.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.altatro.dict.DictHttpClient;
import com.altatro.dict.util.AppUtils;
import com.altatro.tiku.util.ExamPrefs;
import com.altatro.tiku.util.RequestUtils;
import com.fasterxml.jackson.databind.JsonNode;

import app.common.base.callback.AvatarListener;
import core.network.http.callback.ResponseCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * The exam API: requests go through the shared okhttp client of DictHttpClient, carry the user
 * parameters in the query and are signed with the auth header.
 */
public class ExamApi extends DictHttpClient {

    /**
     * Template whose braces RequestUtils.replaceUserParams fills with the current user's values
     * before the query is appended.
     */
    private static final String USER_QUERY = "userid={userid}&token={token}&appkey={appkey}&version={version}";

    /**
     * Set once by init; getInstance and checkIn both depend on it.
     */
    private static ExamApi instance;

    /**
     * For fire-and-forget writes. Failures are ignored, and a response is closed only to release
     * its connection.
     */
    private static final Callback IGNORE = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) {
            response.close();
        }
    };

    public ExamApi(Context context) {
        super(context);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ExamApi(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static ExamApi getInstance() {
        return instance;
    }

    /**
     * Joins with & when the URL already has a query, else with ?. For example "cats?from=2"
     * becomes "cats?from=2&userid=…", and "cats" becomes "cats?userid=…".
     */
    private static String withUser(String url) {
        return url + (url.contains("?") ? "&" : "?") + RequestUtils.replaceUserParams(USER_QUERY);
    }

    /**
     * A null json means GET; any other string is posted as the body. A URISyntaxException while
     * building the request is only printed, and the callback is then never called.
     */
    private static void enqueue(String url, String json, int cacheControl, Callback callback) {
        try {
            Request.Builder builder = createRequestBuilder(ApiConstants.host(withUser(url)), cacheControl);
            if (json != null) {
                builder.post(RequestBody.create(JSON_MEDIA_TYPE, json));
            }
            httpClient.newCall(builder.build()).enqueue(callback);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void fetchExams(ResponseCallback callback) {
        // The callback's type value is passed as the request's cache mode.
        enqueue(ApiConstants.EXAMS_URL, null, callback.type, callback);
    }

    public void fetchSimulations(ResponseCallback callback, String[] conditions) {
        // Only conditions[0] is used, so the array needs at least one element.
        enqueue(String.format(ApiConstants.SIMULATIONS_URL, conditions[0]), null, callback.type, callback);
    }

    public void fetchCategories(ResponseCallback callback, String examType) {
        enqueue(String.format(ApiConstants.CATEGORIES_URL, examType), null, callback.type, callback);
    }

    /** Categories counting the user's mistakes. */
    public void fetchMistakeCategories(ResponseCallback callback, String examType) {
        // Adding "?from=" makes withUser join the user parameters with &. CATEGORIES_URL must not
        // already hold a query of its own.
        enqueue(String.format(ApiConstants.CATEGORIES_URL, examType) + "?from=" + ApiConstants.VALUE_TWO,
                null, callback.type, callback);
    }

    /** Categories counting the user's favourites. */
    public void fetchFavoriteCategories(ResponseCallback callback, String examType) {
        enqueue(String.format(ApiConstants.CATEGORIES_URL, examType) + "?from=" + ApiConstants.VALUE_THREE,
                null, callback.type, callback);
    }

    /**
     * from is "1" for an exam or a category, "2" for the user's mistakes, "3" for the favourites;
     * the conditions (examid, categoryid, subcategoryid, categorycount) go into the query.
     */
    public void fetchQuestions(ResponseCallback callback, Map<String, String> conditions,
                               String from) {
        // examtype and from fill the path, and examtype is left out of the query. Every other
        // condition with a non-null value is URL-encoded and joined, the first with ? and the rest
        // with &, in the map's iteration order. For example examtype=a, examid=7 fills
        // QUESTION_URL with a and from, then adds ?examid=7.
        StringBuilder url = new StringBuilder(String.format(ApiConstants.QUESTION_URL, conditions.get("examtype"), from));
        char sep = '?';
        for (Map.Entry<String, String> e : conditions.entrySet()) {
            // A condition mapped to null is skipped, so callers can leave it in the map unset.
            if (e.getValue() != null && !"examtype".equals(e.getKey())) {
                url.append(sep).append(e.getKey()).append('=').append(AppUtils.urlEncode(e.getValue()));
                sep = '&';
            }
        }
        enqueue(url.toString(), null, callback.type, callback);
    }

    public void submitCheckResult(ResponseCallback callback, String examType, String answerCards) {
        // answerCards is posted as the JSON body unchanged.
        enqueue(String.format(ApiConstants.CHECK_RESULT_URL, examType), answerCards, callback.type, callback);
    }

    public void fetchFavoriteId(ResponseCallback callback, String examType) {
        enqueue(String.format(ApiConstants.FAVORITE_ID_URL, examType), null, callback.type, callback);
    }

    /** body: [{"uuid": item id, "qids": [question ids]}] */
    public void addFavorite(String examType, String body) {
        // The caller hears nothing of success or failure.
        enqueue(String.format(ApiConstants.FAVORITE_URL, examType), body, CACHE_NONE, IGNORE);
    }

    public void removeFavorite(String examType, String body) {
        enqueue(String.format(ApiConstants.REMOVE_FAVORITE_URL, examType), body, CACHE_NONE, IGNORE);
    }

    public void removeMistake(String examType, String body) {
        enqueue(String.format(ApiConstants.REMOVE_MISTAKE_URL, examType), body, CACHE_NONE, IGNORE);
    }

    /**
     * The server's text on the questions done is stored for the exam type and handed on; a
     * failed or refused request reports false.
     */
    public void fetchUserExamCount(final String examType, final AvatarListener listener) {
        enqueue(String.format(ApiConstants.USER_EXAM_COUNT_URL, examType), null, CACHE_NO_STORE, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onResult(false, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx body is never read, so it is closed here; on the success path string()
                // reads and closes it.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onResult(false, null);
                    return;
                }
                // path and asText return an empty string, not an error, when "message" is missing.
                // That empty text is still stored and reported as success.
                String message = objectMapper.readTree(response.body().string()).path("message").asText();
                ExamPrefs.setExamCount(examType, message);
                listener.onResult(true, message);
            }
        });
    }

    /**
     * Hands the code and message of the server's answer ({"code": 1, "message": ...} when accepted)
     * to the callback; a failed request reports code 0.
     */
    public static void checkIn(final ErrorCallback callback) {
        // Static, yet it reads objectMapper through instance, so init must have run first. The
        // "{}" body makes this a POST.
        enqueue(ApiConstants.CHECKIN_URL, "{}", CACHE_NO_STORE, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(0, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An HTTP error body is parsed as well. If it has no "code", asInt gives 0, the
                // same code a network failure reports.
                JsonNode json = instance.objectMapper.readTree(response.body().string());
                callback.onError(json.path("code").asInt(), json.path("message").asText());
            }
        });
    }

    /**
     * Shows the image file decoded at a power-of-two sample that still covers the view, or the
     * default image when the file is missing or can't be decoded.
     */
    public static void showSampledImage(File file, int defaultResId, ImageView view) {
        Bitmap bitmap = null;
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without decoding pixels.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(file.getPath(), options);
            // The larger side of the view is the target. A view not yet laid out gives 0, which
            // skips the loop and decodes at full size.
            int size = Math.max(view.getWidth(), view.getHeight());
            // Doubles the sample while the shorter image side, halved once more, still reaches the
            // target. For a 2000x1500 image and a 300 target: 750 ≥ 300 gives 2, 375 ≥ 300 gives
            // 4, 187 < 300 stops, so it decodes at 500x375.
            while (size > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        }
        // Null means the file is missing or the decode failed.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(defaultResId);
        }
    }
}
