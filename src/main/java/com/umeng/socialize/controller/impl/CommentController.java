/*
 * Routes social controller operations to CommentRequests, ShareRequests, UserRequests,
 * SocializeCore or the BaseController superclass, mostly behind an isContextValid check. On a
 * failed check, callback methods report -104 to their listener, int status getters return -102,
 * getAuthInfo returns a -104 response, uploadMedia returns an empty string and the result getters
 * return null. logout, authorize, fetchComments, clearCache, setUseSubActivity and postComment
 * forward at once with no context check.
 */
package com.umeng.socialize.controller.impl;

import android.content.Context;

import lib.social.net.exception.SocializeException;
import lib.social.net.result.FetchFriendsResult;
import lib.social.net.result.FetchUserResult;
import lib.social.net.result.ShareResult;

import com.umeng.socialize.bean.SocialAccount;
import com.umeng.socialize.bean.SocialRequest;
import com.umeng.socialize.bean.SocialStatusResponse;
import com.umeng.socialize.bean.SocializeMedia;
import com.umeng.socialize.bean.ShareRequest;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.bean.UserInfo;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;

// Requests only go out when isContextValid passes; otherwise an error status (-104 or -102) is reported.
public class CommentController extends BaseController {
    public CommentController(SocialAccount entity) {
        super(entity);
    }

    protected void logout(Context context, SocializeListeners.SocializeClientListener listener) {
        // Forwards without checking the context.
        CommentRequests.logout(context, listener);
    }

    protected void authorize(Context context, SocializeListeners.SocializeClientListener listener) {
        CommentRequests.authorize(context, listener);
    }

    protected void fetchComments(Context context, long cacheTime, SocializeListeners.FetchCommetsListener listener) throws SocializeException {
        // cacheTime moves from second to last argument in this call.
        SocializeCore.fetchComments(context, listener, cacheTime);
    }

    protected void follow(Context context, SocializeMedia media, SocializeListeners.SocializeClientListener listener) {
        if (isContextValid(context)) {
            ShareRequests.follow(context, media, listener);
        } else if (listener != null) {
            listener.onComplete(-104, data);
        }
    }

    protected void uploadFile(Context context, SocializeMedia image, SocializeListeners.SocializeClientListener listener) {
        if (isContextValid(context)) {
            UserRequests.uploadFile(context, image, listener);
        } else {
            // listener must be non-null, because on an invalid context it is called without a
            // check.
            listener.onComplete(-104, data);
        }
    }

    protected void getFriends(Context context, SocializeListeners.SocializeClientListener listener) {
        if (isContextValid(context)) {
            UserRequests.getFriends(context, listener);
        } else {
            // listener must be non-null, because on an invalid context it is called without a
            // check.
            listener.onComplete(-104, data);
        }
    }

    protected void clearCache(Context context, SocializeListeners.SocializeClientListener listener) {
        CommentRequests.clearCache(context, listener);
    }

    public void getUserInfo(Context context, SocializeListeners.UMDataListener listener) {
        if (isContextValid(context)) {
            ShareRequests.getUserInfo(context, listener);
        } else {
            // Reports -104 with a new empty map instead of the data value the other methods pass.
            listener.onComplete(-104, new HashMap<>());
        }
    }

    protected void setUseSubActivity(Context context, boolean isUseSubActivity) {
        SocializeCore.setUseSubActivity(context, isUseSubActivity);
    }

    @Override
    public int getCurrentStatus(Context context) {
        if (isContextValid(context)) {
            return super.getCurrentStatus(context);
        }
        // Status getters use -102 for an invalid context, while callbacks use -104.
        return -102;
    }

    @Override
    public int getLoginStatus(Context context) {
        if (isContextValid(context)) {
            return super.getLoginStatus(context);
        }
        // Same -102 fallback as getCurrentStatus.
        return -102;
    }

    public void sendShare(Context context, ShareRequest request, SocializeListeners.SocializeClientListener listener) {
        if (isContextValid(context)) {
            ShareRequests.sendShare(context, request, listener);
        } else {
            // listener must be non-null, because on an invalid context it is called without a
            // check.
            listener.onComplete(-104, data);
        }
    }

    @Override
    public String uploadMedia(Context context, UMediaObject media, String platformName) {
        if (isContextValid(context)) {
            return super.uploadMedia(context, media, platformName);
        }
        // Returns an empty string, not null, so callers test for emptiness.
        return "";
    }

    @Override
    public FetchFriendsResult getAccessToken(Context context, SocializeMedia platform, String userid) throws SocializeException {
        if (isContextValid(context)) {
            return super.getAccessToken(context, platform, userid);
        }
        // Returns null on an invalid context, so callers must handle null alongside
        // SocializeException.
        return null;
    }

    @Override
    public FetchUserResult getConfig(Context context) throws SocializeException {
        if (isContextValid(context)) {
            return super.getConfig(context);
        }
        // Returns null on an invalid context, the same as getAccessToken.
        return null;
    }

    @Override
    public ShareResult getPlatformConfig(Context context, SocialRequest request) {
        if (isContextValid(context)) {
            return super.getPlatformConfig(context, request);
        }
        // Returns null on an invalid context, the same as getAccessToken.
        return null;
    }

    public void deleteFriends(Context context, SocializeMedia[] medias, SocializeListeners.UMDataListener listener) {
        if (isContextValid(context)) {
            // With no else branch, an invalid context means the listener is never called.
            ShareRequests.deleteFriends(context, medias, listener);
        }
    }

    @Override
    public SocialStatusResponse getAuthInfo(Context context, SocialRequest request, String... medias) {
        if (isContextValid(context)) {
            SocialStatusResponse response = super.getAuthInfo(context, request, medias);
            if (response == null) {
                // Maps a null superclass result to a -102 response, so this method never returns
                // null.
                response = new SocialStatusResponse(-102);
            }
            return response;
        }
        // An invalid context gives -104 here, not the -102 used for a null response above.
        return new SocialStatusResponse(-104);
    }

    protected void addFriends(Context context, UserInfo info, SocializeListeners.SocializeClientListener listener) {
        if (isContextValid(context)) {
            UserRequests.addFriends(context, info, listener);
        } else {
            // listener must be non-null, because on an invalid context it is called without a
            // check.
            listener.onComplete(-104, data);
        }
    }

    public void postComment(Context context, UMComment comment, SocializeListeners.MulStatusListener listener, SocializeMedia... media) {
        // Forwards straight to SocializeCore with no context check.
        SocializeCore.postComment(context, comment, listener, media);
    }
}
