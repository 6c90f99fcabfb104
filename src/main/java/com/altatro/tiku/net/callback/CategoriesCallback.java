/*
 * Turns a response body into a CategoriesModel array and hands it to a ResultCallback. A null
 * context ends handling without any callback. A checkError result of true, an IOException while
 * reading or parsing, and an empty array all reach the callback as onSuccess(null), so callers
 * must test for null. Request failures go to onFailure unchanged.
 */
package com.altatro.tiku.net.callback;

import android.content.Context;

import com.altatro.tiku.model.CategoriesModel;
import com.altatro.tiku.api.ExamApi;
import com.altatro.tiku.api.ExamDataManager.ResultCallback;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import core.network.http.callback.ResponseCallback;

public class CategoriesCallback extends ResponseCallback {

    ResultCallback<CategoriesModel[]> callback;

    public CategoriesCallback(Context context, int type, ResultCallback<CategoriesModel[]> cb) {
        this.context = context;
        this.type = type;
        this.callback = cb;
    }


    @Override
    public void handleResponse(Response response) {
        if (context == null) {
            return;
        }
        if (checkError(response)) {
            callback.onSuccess(null);
            return;
        }
        try {
            String content = response.body().string();
            // Uses the shared mapper held by ExamApi, so its configuration applies to every
            // category parse.
            ObjectMapper mapper = ExamApi.getInstance().objectMapper;
            JsonNode nodes = mapper.readTree(content);
            CategoriesModel[] categories = mapper.treeToValue(nodes, CategoriesModel[].class);
            // Empty is mapped to null, so callers never receive a zero-length array.
            if (categories.length == 0) {
                callback.onSuccess(null);
            } else {
                callback.onSuccess(categories);
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.onSuccess(null);
        }
    }

    @Override
    public void handleFailure(Request call, IOException e) {
        callback.onFailure(call, e);
    }
}
