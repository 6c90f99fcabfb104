/*
 * Routes okhttp's two callbacks into overridable hooks. A response goes through
 * onResponse(Response) to handleResponse, and a failure goes to handleFailure with the failed
 * call's request. Every hook does nothing by default.
 */
package core.network.http.callback;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one okhttp callback of the app: the dict requests override onResponse(Response) and
 * onFailure, the exam callbacks handleResponse, handleFailure and checkError.
 */
public abstract class ResponseCallback implements Callback {
    public Context context;
    /** The cache mode the request is made with (DictHttpClient.CACHE_*). */
    public int type;

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        onResponse(response);
    }

    public void onResponse(Response response) {
        handleResponse(response);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handleFailure(call.request(), e);
    }

    public void handleResponse(Response response) {
    }

    public void handleFailure(Request request, IOException e) {
    }

    /**
     * isSuccessful covers only codes 200–299, so a 304 or a 404 reports an error.
     */
    public boolean checkError(Response response) {
        return !response.isSuccessful();
    }
}
