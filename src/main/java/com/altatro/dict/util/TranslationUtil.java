/*
 * Subclasses implement finishTranslate. StartTranslate sends the four values as a form POST
 * through one shared OkHttpClient, then reads the "text" field of the JSON reply.
 */
package com.altatro.dict.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Machine translation through the service's translate API. StartTranslate posts the text; a
 * result is handed to finishTranslate on the network thread, a failed request hands nothing.
 */
public abstract class TranslationUtil {
    /**
     * One client for every instance, so its connection pool and threads are shared by all
     * translations.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static class TranslationRecord {
        public String translatedText;
    }

    public abstract void finishTranslate(TranslationRecord translationRecord);

    public void StartTranslate(String from, String to, String text, String key) {
        FormBody body = new FormBody.Builder().add("from", from).add("to", to).add("text", text)
                .add("key", key).build();
        Request request = new Request.Builder().url(com.altatro.tiku.api.ApiConstants.host(AppConstants.TRANSLATE_URL)).post(body).build();
        // enqueue returns at once and the callbacks run on an OkHttp worker thread.
        // finishTranslate must therefore switch to the UI thread itself before it touches any
        // views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                TranslationRecord record = new TranslationRecord();
                try {
                    record.translatedText = new JSONObject(response.body().string()).getString("text");
                } catch (JSONException e) {
                    return;
                }
                finishTranslate(record);
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }
}
