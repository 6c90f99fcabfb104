/*
 * Parses the body into one SimulationModel. A null context returns silently. A checkError result
 * of true, or a body that parses to null, yields onSuccess(null). Any exception during reading or
 * parsing becomes onFailure instead.
 */
package com.altatro.tiku.net.callback;

import android.content.Context;

import com.altatro.tiku.model.SimulationModel;
import com.altatro.tiku.api.ExamApi;
import com.altatro.tiku.api.ExamDataManager.ResultCallback;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import core.network.http.callback.ResponseCallback;

public class SimulationCallback extends ResponseCallback {

    ResultCallback<SimulationModel> callback;

    public SimulationCallback(Context context, int type, ResultCallback<SimulationModel> cb) {
        this.context = context;
        this.type = type;
        this.callback = cb;
    }

    /**
     * Set to false once handleFailure has run.
     */
    private boolean active = true;

    @Override
    public void handleResponse(Response response) {
        if (context == null) {
            return;
        }
        if (checkError(response)) {
            callback.onSuccess(null);
            return;
        }
        SimulationModel model = null;
        try {
            String content = response.body().string();
            ObjectMapper mapper = ExamApi.getInstance().objectMapper;
            JsonNode nodes = mapper.readTree(content);
            model = mapper.treeToValue(nodes, SimulationModel.class);
            // Success is reported inside the try, so an exception thrown by the receiver also
            // lands in the catch and is reported as a failure as well.
            if (model != null) callback.onSuccess(model);
        } catch (Exception e) {
            e.printStackTrace();
            // Only e's cause is wrapped, not e itself; when e has no cause, the new IOException
            // carries none either.
            callback.onFailure(response.request(), new IOException(e.getCause()));
            return;
        }
        // This check runs after the try. A body that parses to a JSON null is reported once, as
        // onSuccess(null).
        if (model == null) {
            callback.onSuccess(null);
        }
    }

    @Override
    public void handleFailure(Request call, IOException e) {
        callback.onFailure(call, e);
        active = false;
    }

    @Override
    public boolean checkError(Response response) {
        return super.checkError(response);
    }

}
