package com.altatro.dict.io.httprequest;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.altatro.dict.DBIndex;
import com.altatro.dict.DictFacade;
import com.altatro.dict.model.HtmlExplain;
import com.altatro.dict.util.AppEnv;
import com.altatro.dict.util.JniApi;

import core.network.http.callback.ResponseCallback;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Fetches an online explanation and reports it through the ExplainCallback on the main thread. Any
 * failure falls back to the local explanation or an error page.
 */
public class ExplainRequest extends ResponseCallback {

  public DBIndex index;
  public int explainType;
  public DictFacade.ExplainCallback callback;

  /** What the local lookup gives for an entry that is only available online. */
  private static final String ONLINE_ONLY = "<!--online-->";

  public ExplainRequest(Activity activity, DBIndex index, int explainType,
      DictFacade.ExplainCallback cb) {
    this.index = index;
    this.explainType = explainType;
    this.callback = cb;
  }

  /**
   * Runs on the calling thread, and both callers post it to the main looper. If the local lookup
   * yields the online-only marker, or CG is disabled, the callback gets an error page with
   * statusCode -1 and result false.
   */
  private void showErrorExplain() {
    HtmlExplain htmlExplain = new HtmlExplain();

    String html = "";
    boolean localExist = false;
    if (DictFacade.isCgEnabled()) {
      html = JniApi.getHTMLExplain(JniApi.ptr_DicLib(), JniApi.ptr_cg(),
          index, htmlExplain.expSection, htmlExplain.olnData, JniApi.isCht,
          explainType);
      if (!html.equals(ONLINE_ONLY)) {
        localExist = true;
      }
    }

    if (localExist) {
      htmlExplain.html = html;
      callback.onResult(true, index, htmlExplain);
    } else {
      htmlExplain.statusCode = -1;
      htmlExplain.html = "<!doctype html>"
          + "<html>"
          + "<head>"
          + "\t<title>error</title>"
          + "\t<meta charset=\"utf-8\">"
          + "\t<meta name=\"viewport\" content=\"width=device-width, minimum-scale=1.0, initial-scale=1.0, user-scalable=no\">"
          + "\t<style type=\"text/css\">"
          + "\tbody{text-align: center; padding:170px 20px 0 20px; }"
          + "\tp{color:#484848; }"
          + "\ta{font-size:15px; color:#3c78e7; }"
          + "\t</style>"
          + "</head>"
          + "<body>"
          + "\t<p>获取单词内容失败，可能是网络或服务器异常，请稍后再试。</p>"
          + "<p>您也可以下载离线词库。</p>"
          + "\t<a onclick='window.location=\"cmd://install_dict\"'>点击下载离线词库</a>"
          + "</body>" + "</html>";
      callback.onResult(false, index, htmlExplain);
    }
  }

  @Override
  public void onResponse(Response response) {
    try {
      String body = response.body().string();

      HtmlExplain htmlExplain = parseExplainResponse(index, body,
          explainType);
      // parseExplainResponse sets 1 for its local fallback too, unless the entry is only online;
      // any other value means that, or an exception swallowed while parsing.
      if (htmlExplain.statusCode == 1) {
        AppEnv.mainHandler.post(new Runnable() {
          @Override
          public void run() {
            callback.onResult(true, index, htmlExplain);
          }
        });
        return;
      }
    } catch (IOException e) {
    }
    // Reached both on an IOException while reading the body and when parsing did not succeed.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        showErrorExplain();
      }
    });
  }

  /**
   * A non-empty body whose pageResult is nonzero is rendered from the JSON, with CG entries going
   * through the JSON-only renderer. Anything else uses the local explanation, which is no success
   * when it is the online-only marker. An exception returns
   * the object as it was left at that moment.
   */
  private static HtmlExplain parseExplainResponse(DBIndex index,
      String data, int explain) {
    HtmlExplain htmlExplain = new HtmlExplain();
    try {
      if (!TextUtils.isEmpty(data)) {
        JSONObject jsonObj = new JSONObject(data);
        htmlExplain.word = jsonObj.getString("word");

        if (jsonObj.getInt("pageResult") != 0) {
          htmlExplain.statusCode = 1;
          if (index.isCg()) {
            htmlExplain.html = JniApi.getCGExplainJson(data,
                htmlExplain.word, JniApi.isCht, false);
          } else {

            htmlExplain.html = JniApi.getHTMLExplainJson(
                JniApi.ptr_DicLib(), JniApi.ptr_cg(), index, data,
                htmlExplain.expSection, htmlExplain.olnData,
                JniApi.isCht, explain);
          }
        }
      }
      // no usable online result: fall back to the local explanation
      if (htmlExplain.statusCode != 1) {
        htmlExplain.html = JniApi.getHTMLExplain(JniApi.ptr_DicLib(),
            JniApi.ptr_cg(), index, htmlExplain.expSection,
            htmlExplain.olnData, JniApi.isCht, explain);
        if (!ONLINE_ONLY.equals(htmlExplain.html)) {
          htmlExplain.statusCode = 1;
        }
      }
    } catch (Exception e) {

    }
    return htmlExplain;
  }

  @Override
  public void onFailure(Call call, IOException ioException) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        showErrorExplain();
      }
    };
    // A network failure goes straight to the error path on the main handler.
    AppEnv.mainHandler.post(runnable);
  }
}
