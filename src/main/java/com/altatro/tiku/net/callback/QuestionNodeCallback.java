/*
 * Parses a question set with QuestionNode.parse, optionally caches the raw JSON, and reports the
 * node. Unlike the other callbacks, it reports onSuccess(null) even when context is null. It never
 * calls checkError, so any body is parsed. A null node, or one with no items, gives null and is
 * never cached.
 */
package com.altatro.tiku.net.callback;

import android.content.Context;

import com.altatro.tiku.model.QuestionNode;
import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.api.ExamDataManager.ResultCallback;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import core.network.http.callback.ResponseCallback;

public class QuestionNodeCallback extends ResponseCallback {

    ResultCallback<QuestionNode> callback;

    /**
     * True by default, including for the three-argument constructor; when false, a usable response
     * is reported but not stored.
     */
    private boolean cacheEnabled = true;

    public QuestionNodeCallback(Context context, int type, ResultCallback<QuestionNode> cb) {
        this(context, type, true, cb);
    }

    public QuestionNodeCallback(Context context, int type, boolean cacheEnabled, ResultCallback<QuestionNode> cb) {
        this.context = context;
        this.type = type;
        this.callback = cb;
        this.cacheEnabled = cacheEnabled;
    }

    @Override
    public void handleResponse(Response response) {
        if (context == null) {
            callback.onSuccess(null);
            return;
        }
        try {
            String content = response.body().string();
            final QuestionNode node = new QuestionNode().parse(content);
            if (node == null || node.tikuItemSize() == 0) {
                callback.onSuccess(null);
            } else {
                if (cacheEnabled) {
                    // Stores the raw body under the node's exam_id before success is reported, so
                    // the record already exists when the callback runs.
                    ExamDataManager.upsertExamRecord(context.getContentResolver(), node.exam_id, content);
                }
                callback.onSuccess(node);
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
