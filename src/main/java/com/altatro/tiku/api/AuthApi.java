/*
 * Performs the account requests: password login, registration, third-party login, password reset,
 * profile fetch, nickname change and avatar upload. Most calls go through httpGet or httpPost,
 * which send the URL through ApiConstants.host, attach the shared user-agent string and an
 * Authorization header from RequestUtils, and hand the connection to checkResponse. checkResponse
 * turns any non-2xx status into a NetworkException whose message contains the status code. The
 * public methods catch these exceptions and map the message text to integer codes or booleans.
 * Successful login-type responses are parsed by saveAuthInfo into app settings through JniApi.
 * Every call blocks on network I/O.
 */
package com.altatro.tiku.api;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.altatro.dict.util.JniApi;
import com.altatro.tiku.R;
import com.altatro.tiku.util.AppUtils;
import com.altatro.tiku.util.NetworkException;
import com.altatro.tiku.util.QuestionItem;
import com.altatro.tiku.util.RequestUtils;
import com.altatro.tiku.util.ResponseWrapper;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthApi {
    private final Context context;
    /**
     * Built once in the constructor and sent on every request under both the User-Agent and
     * EudicUserAgent headers.
     */
    private final String userAgent;

    public AuthApi(Context context) {
        this.context = context;
        // The device's ANDROID_ID fills the last slot of the useragent_format resource, after the
        // app key and the version name.
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        this.userAgent = String.format(context
                .getString(R.string.useragent_format),
                context.getString(R.string.app_key),
                AppUtils.getVersionName(context), android_id)
                .replace("altatro_tiku_fr_android/1.0",
                        "altatro_ting_fr_android/6.1.3");

    }

    private String httpGet(final String address) throws IOException {
        // The connection goes to the host-rewritten URL, but the Authorization header below is
        // built from the original address, so the header always reflects the production URI.
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiConstants.host(address)).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("EudicUserAgent", userAgent);
        String authHeader = null;
        try {
            authHeader = RequestUtils.buildAuthHeader(new URI(address));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        connection.setRequestProperty("Authorization", authHeader);
        connection.setRequestMethod("GET");
        connection.connect();
        // Any status outside 200–299 throws here, so only a successful body is ever read from
        // getInputStream.
        checkResponse(connection);
        final InputStream inputStream = connection.getInputStream();
        return readStream(inputStream);
    }

    private String httpPost(final String address, final String body,
                            String contentType, boolean addAuthHeader) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiConstants.host(address)).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("EudicUserAgent", userAgent);
        // With a null contentType this method sets no Content-Type header itself.
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        String authHeader = null;
        // Every caller in this class passes true, so all account posts carry the header.
        if (addAuthHeader) {
            try {
                authHeader = RequestUtils.buildAuthHeader(new URI(address));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            connection.setRequestProperty("Authorization", authHeader);
        }
        com.umeng.socialize.utils.Log.d("token", address + ", " + this.userAgent + ", " +
                contentType);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.connect();
        // A null body, as happens when form encoding fails in login or register, results in a POST
        // with no body at all.
        if (body != null) {
            final OutputStream postOutputStream = connection.getOutputStream();
            // The body is encoded with the platform default charset, which matters for non-ASCII
            // JSON such as a nickname.
            postOutputStream.write(body.getBytes());
            postOutputStream.flush();
            postOutputStream.close();
        }

        checkResponse(connection);
        final InputStream inputStream = connection.getInputStream();
        return readStream(inputStream);
    }

    /**
     * Joins the lines without their line breaks, so a multi-line response comes back as one line,
     * which is harmless for JSON. The reader uses the default charset and is never closed here.
     */
    private static String readStream(final InputStream inputStream) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        final StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        return builder.toString();
    }

    /**
     * Missing keys are stored as the text "null", because String.valueOf on a null Object returns
     * "null"; for example, a response without openid_type stores "null" under OPEN_ID_TYPE_KEY.
     */
    private void saveAuthInfo(String result) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        try {
            // Into a raw HashMap, Gson parses JSON numbers as Double, so a numeric userid of 42 is
            // stored as "42.0".
            Map<String, Object> obj = gson.fromJson(result, HashMap.class);
            JniApi.setAppSetting(ApiConstants.USER_ID_KEY, String.valueOf(obj.get("userid")));
            JniApi.setAppSetting(ApiConstants.ACCESS_TOKEN_KEY, String.valueOf(obj.get("token")));
            JniApi.setAppSetting(ApiConstants.USER_NAME_KEY, String.valueOf(obj.get("username")));
            JniApi.setAppSetting(ApiConstants.OPEN_ID_TYPE_KEY, String.valueOf(obj.get("openid_type")));
            // A response without the profile object reads as an empty profile.
            Map profile = (Map) obj.get("profile");
            JniApi.setAppSetting(ApiConstants.PROFILE_NICKNAME_KEY,
                    profile == null ? "" : String.valueOf(profile.get("nickname")));
            JniApi.setAppSetting(ApiConstants.PROFILE_EMAIL_KEY,
                    profile == null ? "" : String.valueOf(profile.get("email")));
            JniApi.setAppSetting(ApiConstants.PROFILE_GENDER_KEY,
                    profile == null ? "" : String.valueOf(profile.get("gender")));
        } catch (Exception e) {
            try {
                // fall back to parsing the response as the older model type
                QuestionItem obj2 = gson.fromJson(result, QuestionItem.class);
                JniApi.setAppSetting(ApiConstants.USER_ID_KEY, obj2.getDescription());
                JniApi.setAppSetting(ApiConstants.ACCESS_TOKEN_KEY, obj2.getId());
                JniApi.setAppSetting(ApiConstants.USER_NAME_KEY, obj2.getImageUrl());
                JniApi.setAppSetting(ApiConstants.PROFILE_NICKNAME_KEY, obj2.getExplanation());
                JniApi.setAppSetting(ApiConstants.PROFILE_EMAIL_KEY, obj2.getAnswer());
                JniApi.setAppSetting(ApiConstants.PROFILE_GENDER_KEY, obj2.getType());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void checkResponse(final HttpURLConnection connection) throws IOException {
        int responseCode;
        try {
            // A failure to read the status is treated as code 0, which falls outside 200–299 and
            // so is reported as an error.
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            responseCode = 0;
        }
        if (responseCode >= 200 && responseCode < 300) {
            return;
        }
        String errorMessage = null;
        {
            // Tries to pull error.message from the JSON error body. Any failure here, such as no
            // error stream, a non-JSON body or a missing error object, leaves errorMessage null
            // and the code continues.
            try {
                InputStream inputStream = connection.getErrorStream();
                String response = readStream(inputStream);
                ResponseWrapper message = new com.google.gson.Gson().fromJson(response,
                        ResponseWrapper.class);
                errorMessage = message.error.message;
            } catch (Exception e) {
            }
        }

        // The text includes the numeric code, for example "Error response 401 Unauthorized for …".
        // login, register and updateNickname decide their result codes by searching this text for
        // "401", "409", "404" or "304".
        final String message = "Error response " + responseCode + " "
                + connection.getResponseMessage()
                + (errorMessage == null ? "" : (": " + errorMessage))
                + " for " + connection.getURL();
        // A server message containing "auth" in any letter case raises the ServerException
        // subtype, so callers can catch it separately from other failures.
        if (errorMessage!=null && errorMessage.toLowerCase().contains("auth")) {
            throw new NetworkException.ServerException(message);
        } else {
            throw new NetworkException(message);
        }
    }

    /**
     * Returns the raw response body of the GET, or null when any step fails. If encoding failed,
     * the address is null, the URL constructor throws inside the try, and the result is null.
     */
    public String resetPassword(final String username) {
        String address = null;
        try {
            address = String.format(ApiConstants.RESET_PASSWORD_URL, URLEncoder.encode(username, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String jso = null;
        try {
            jso = this.httpGet(address);

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return jso;
    }

    /**
     * @param accessToken   accesstoken
     * @param openIdValue   openid
     * @param openIdType    openid类型
     * @return json
     */
    public String buildOpenIdJson(String accessToken, String openIdValue, String openIdType) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("openid_accesstoken", accessToken);
        json.put("openid_type", openIdType);
        json.put("openid", openIdValue);
        return json.toString();
    }

    /**
     * @return result code
     */
    public int fetchUserProfile() {
        try {
            final String address = ApiConstants.PROFILE_URL;
            final String jsonAsString = httpGet(address);
            if (!TextUtils.isEmpty(jsonAsString)) {
                saveAuthInfo(jsonAsString);
            }
            return 1;
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * @return result code
     */
    public int login(final String username, final String password) {
        String form = null;
        try {
            form = String.format(ApiConstants.ACCOUNT_FORM,
                    URLEncoder.encode(username, "UTF-8"),
                    URLEncoder.encode(password, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String jsonAsString;
        try {
            jsonAsString = httpPost(ApiConstants.AUTHORIZE_URL, form, ApiConstants.FORM_TYPE, true);
            saveAuthInfo(jsonAsString);
            return 1;
        } catch (final Exception e) {
            if (e.getMessage().contains("401")) {
                return 3;
            }
            else {
                return 0;
            }
        }
    }

    /**
     * @param jsonData json
     * @return whether the login succeeded
     */
    public boolean loginWithOpenId(String jsonData) {
        final  String address = ApiConstants.LOGIN_OPENID_URL;
        try {
            String jsonAsString = httpPost(address, jsonData,
                    "application/json", true);
            saveAuthInfo(jsonAsString);

            return true;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the file as a multipart part named FileBody, using HttpClient instead of httpPost.
     * Only status 201 counts as success, so a 200 still returns false. A null or missing file
     * sends an empty multipart body.
     */
    public boolean uploadAvatar(File file) {
        String avatarUrl = "https://api.wordbook.example/api/v3/user/avatar";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(ApiConstants.host(avatarUrl));
            httppost.addHeader("User-Agent", userAgent);
            httppost.addHeader("EudicUserAgent", userAgent);

            String authHeader = null;
            try {
                authHeader = RequestUtils.buildAuthHeader(new URI(avatarUrl));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            httppost.addHeader("Authorization", authHeader);
            MultipartEntity reqEntity = new MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
            if (file != null && file.exists()) {
                reqEntity.addPart("FileBody",
                        new org.apache.http.entity.mime.content.FileBody(file));
            }
            httppost.setEntity(reqEntity);
            // This path does not go through checkResponse, so an error status does not throw here;
            // the body is read to the end and discarded, and the status code alone decides the
            // result.
            HttpResponse response = httpclient.execute(httppost);
            InputStream is = response.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            return response.getStatusLine().getStatusCode() == 201 ? true : false;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 注册
     *
     * @return result code
     */
    public int register(final String username, final String password) {
        String form = null;
        try {
            form = String
                    .format(ApiConstants.ACCOUNT_FORM,
                            URLEncoder.encode(username, "UTF-8"),
                            URLEncoder.encode(password, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String jsonAsString;
        try {
            jsonAsString = httpPost(ApiConstants.NEW_ACCOUNT_URL, form, ApiConstants.FORM_TYPE, true);
            saveAuthInfo(jsonAsString);
            return 1;
        } catch (final Exception e) {
            if (e.getMessage().contains("409")) {
                return 2;
            } else {
                return 0;
            }
        }
    }

    /**
     * Sends the new nickname together with the email already stored under PROFILE_EMAIL_KEY, so
     * the server receives the current email unchanged. Returns 1 on success, -1 when the failure
     * message contains "304", and 0 otherwise, including for "404" and JSON errors. The stored
     * PROFILE_NICKNAME_KEY is not updated here.
     */
    public int updateNickname(String nickname) {
        String url = ApiConstants.NICKNAME_URL;

        try {
            JSONObject json = new JSONObject();
            json.put("nickname", nickname);
            json.put("email", JniApi.getAppSetting(ApiConstants.PROFILE_EMAIL_KEY));
            httpPost(url, json.toString(), "application/json", true);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            if (e.getMessage().contains("404")) {
                return 0;
            }
            if (e.getMessage().contains("304")) {
                return -1;
            }
        }
        return 0;
    }


}
