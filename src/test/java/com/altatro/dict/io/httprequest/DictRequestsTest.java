/*
 * Feeds hand-made JSON and HTTP responses straight into the dictionary's request classes, with no
 * network, and checks what they parse and report.
 */
package com.altatro.dict.io.httprequest;

import com.altatro.dict.DBIndex;
import com.altatro.dict.DictFacade;
import com.altatro.dict.model.HtmlExplain;
import com.altatro.dict.util.JniApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;

/** The dictionary's online requests: search results and explanations. */
@RunWith(RobolectricTestRunner.class)
public class DictRequestsTest {
    @Test
    public void searchResultsKeepTrueAndFalseInsideWords() {
        // Fields map value to word and label to compactExp, and a boolean cgformidx of true
        // becomes olnCgformidx 1. Words that merely contain true or false stay intact.
        DBIndex index = (DBIndex) OnlineSearchRequest.parseSearchResults("t", DictFacade.SOURCE_ONLINE,
                "[{\"value\":\"trueness\",\"label\":\"false friend\",\"cgformidx\":true}]").get(0);
        assertEquals("trueness", index.word);
        assertEquals("false friend", index.compactExp);
        assertEquals(1, index.olnCgformidx);
    }

    @Test
    public void anEntryOnlyOnlineWithNoOnlineResultIsAnError() {
        JniApi.appcontext = RuntimeEnvironment.getApplication();
        List<Boolean> results = new ArrayList<>();
        ExplainRequest request = new ExplainRequest(null, new DBIndex("mot", null), 0, new DictFacade.ExplainCallback() {
            public void onStart() { }
            public void onResult(boolean result, DBIndex dbIndex, HtmlExplain explain) { results.add(result); }
        });
        // A 200 reply with an empty body, for an entry whose second DBIndex argument is null, must
        // be reported as a failure.
        request.onResponse(new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(null, "")).build());
        // Runs the queued main-looper tasks before the check, so a result posted there is
        // recorded.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(false), results);
    }
}
