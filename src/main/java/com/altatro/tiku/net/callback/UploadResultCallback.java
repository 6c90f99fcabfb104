/*
 * Handles the response to an upload. An empty body gives onSuccess(null). Otherwise the JSON is
 * read into an UploadResultModel, written through ExamDataManager.insertUploadResult when
 * saveToCache is set, and then delivered. It checks neither context nor checkError, so context
 * must be non-null whenever saveToCache is true.
 */
package com.altatro.tiku.net.callback;

import android.content.Context;
import android.text.TextUtils;

import com.altatro.tiku.model.UploadResultModel;
import com.altatro.tiku.api.ExamApi;
import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.api.ExamDataManager.ResultCallback;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import core.network.http.callback.ResponseCallback;

/**
 * Parses an upload result and stamps it with the local receive time. It can also store the result
 * in the local cache, tagged with examType.
 */
public class UploadResultCallback extends ResponseCallback {

    ResultCallback<UploadResultModel> callback;

    private String examType;

    /**
     * Public switch, true by default; set it before the response arrives to skip the cache write.
     */
    public boolean saveToCache = true;

    public UploadResultCallback(Context context, ResultCallback<UploadResultModel> cb, String examType) {
        this.context = context;
        this.callback = cb;
        this.examType = examType;
    }

    @Override
    public void handleResponse(Response response) {
        try {
            String content = response.body().string();
            if (TextUtils.isEmpty(content)) {
                callback.onSuccess(null);
                return;
            }
            UploadResultModel model = ExamApi.getInstance().objectMapper.readValue(content, UploadResultModel.class);
            // Overwrites any createtime from the server with the device clock in milliseconds.
            model.createtime = System.currentTimeMillis();
            if (saveToCache){
                ExamDataManager.insertUploadResult(context.getContentResolver(), examType, model);
            }
            callback.onSuccess(model);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(response.request(), new IOException());
        }
    }

    @Override
    public void handleFailure(Request call, IOException e) {
        callback.onFailure(call, e);
        e.printStackTrace();
    }
}
