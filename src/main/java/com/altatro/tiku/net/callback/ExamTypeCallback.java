/*
 * Parses the body into an ExamTypeModel array for a ResultCallback. A null context ends without a
 * callback, and a checkError result of true or an IOException gives onSuccess(null). Unlike
 * CategoriesCallback, an empty array is passed on as is.
 */
package com.altatro.tiku.net.callback;

import android.content.Context;

import com.altatro.tiku.model.ExamTypeModel;
import com.altatro.tiku.api.ExamApi;
import com.altatro.tiku.api.ExamDataManager.ResultCallback;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import core.network.http.callback.ResponseCallback;

public class ExamTypeCallback extends ResponseCallback {

    ResultCallback<ExamTypeModel[]> callback;

    public ExamTypeCallback(Context context, int type, ResultCallback<ExamTypeModel[]> cb) {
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
            ObjectMapper mapper = ExamApi.getInstance().objectMapper;
            JsonNode nodes = mapper.readTree(content);
            ExamTypeModel[] categories = mapper.treeToValue(nodes, ExamTypeModel[].class);
            callback.onSuccess(categories);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onSuccess(null);
        }
    }

    @Override
    public void handleFailure(Request call, IOException e) {
        // Only this path tolerates a null callback; handleResponse calls it without a check.
        if (callback != null) callback.onFailure(call, e);
    }

    /**
     * Delegates unchanged to the base check, which decides when a response counts as an error.
     */
    @Override
    public boolean checkError(Response response) {
        return super.checkError(response);
    }
}
