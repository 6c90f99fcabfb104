/*
 * Parses the body into CollectedListModel entries and delivers them as an ArrayList. A null
 * context stops without a callback. A checkError result of true, or an IOException while reading
 * or parsing, gives onSuccess(null). Request failures pass straight to onFailure.
 */
package com.altatro.tiku.net.callback;

import android.content.Context;

import com.altatro.tiku.model.CollectedListModel;
import com.altatro.tiku.api.ExamApi;
import com.altatro.tiku.api.ExamDataManager.ResultCallback;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import core.network.http.callback.ResponseCallback;

public class CollectedListCallback extends ResponseCallback {
    String tag;

    ResultCallback<ArrayList<CollectedListModel>> callback;

    public CollectedListCallback(Context context, ResultCallback<ArrayList<CollectedListModel>> cb) {
        this.context = context;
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
            // Logs the raw body at debug level before parsing.
            com.umeng.socialize.utils.Log.d("prase collected", content);
            ObjectMapper mapper = ExamApi.getInstance().objectMapper;
            JsonNode nodes = mapper.readTree(content);
            CollectedListModel[] categories = mapper.treeToValue(nodes, CollectedListModel[].class);
            // Copying out of Arrays.asList gives a list callers can add to or remove from. An
            // empty array yields an empty list rather than null.
            ArrayList<CollectedListModel> list = new ArrayList<>();
            list.addAll(Arrays.asList(categories));
            callback.onSuccess(list);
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
