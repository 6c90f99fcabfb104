/*
 * Implements UMSocialService mostly by passing calls straight to the fields a, b, e, f and n or to
 * superclass methods, and runs the network-backed operations (user info, platform data, friends,
 * status checks) in anonymous com.umeng.socialize.common.e_2 tasks. Each such task returns e()
 * from a() to do the request, sends listener.a() from d(), and in c() casts the result and reports
 * a status code to the listener. It uses -101 when the platform check fails before any request,
 * and -102 or -103 when the request yields null. Configuration is looked up through p(), which
 * prefers the instance value from a.m() and otherwise falls back to a static m shared by every
 * instance and replaceable through a(m).
 */
package com.umeng.socialize.controller.d;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import social.net.base.exception.SocializeException;
import social.net.base.response.FetchFriendsResult;
import social.net.base.response.FetchUserResult;
import social.net.base.response.ShareResult;
import social.net.base.response.handler.SocialRequestHandler;

import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.i;
import com.umeng.socialize.bean.j;
import com.umeng.socialize.bean.k;
import com.umeng.socialize.bean.m;
import com.umeng.socialize.bean.n;
import com.umeng.socialize.bean.o;
import com.umeng.socialize.bean.r;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchCommetsListener;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchFriendsListener;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchUserListener;
import com.umeng.socialize.controller.listener.SocializeListeners.MulStatusListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMShareBoardListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.utils.c_2;
import com.umeng.socialize.utils.f_2;
import com.umeng.socialize.utils.g_2;

import java.util.HashMap;
import java.util.Map;

public final class e_2 extends b_2
	implements UMSocialService {

	/**
	 * Shared by every instance of this class; p() returns it only when a.m() is null, and a(m)
	 * overwrites it for all instances at once.
	 */
	private static m k = m.O();

	/**
	 * Tag passed to every log call in this class.
	 */
	private static final String j = "com.umeng.socialize.controller.d.e";
	public volatile static Map<String, n> l = new HashMap<String, n>();

	public e_2(n account) {
		super(account);
	}

	/**
	 * A null config is ignored, so the shared fallback keeps its last value; otherwise the new
	 * value is seen by every instance whose a.m() is null.
	 */
	@Override
	public void a(m config){
		if(config == null){
			return ;
		}
		k = config;
	}

	/**
	 * Unlike a(m), this hands the config to a.L and leaves the shared static fallback untouched;
	 * null is ignored.
	 */
	@Override
	public void q(m config){
		if(config == null){
			return ;
		}
		a.L(config); 
	}

	/**
	 * Resolution order: a.m() if it is non-null; otherwise the static k, rebuilt from m.O() if it
	 * is null.
	 */
	@Override
	public m p(){
		if(a.m() == null){
			if(k == null ){
				k = m.O();
			}
			return k;
		}else{
			return a.m();
		}
	}

	@Override
	public void w(Context context, SHARE_MEDIA platform, SocializeClientListener listener) {
		super.n0(context, platform, listener);
	}

	@Override
	public void n(Context context){
		b.n(context);
	}

	@Override
	public void D(Context context, FetchUserListener listener) {

		// The task fetches through h0, then may reconcile local account state with the response;
		// g() reports result.statusCode and result.response, or -102 when the fetch returned null.
		new com.umeng.socialize.common.e_2(){
			protected FetchUserResult e(){
				FetchUserResult result = null;
				try{

					result = e_2.this.h0(context);

				}catch(SocializeException e){
					com.umeng.socialize.utils.Log.e(e_2.j, e.toString());
					return null;
				}
				try{

					// Sync runs only when the result and its response both exist and p().c0() is
					// true; any exception thrown during sync is logged and the fetched result is
					// still returned.
					if(result != null && result.response != null && e_2.this.p().c0()){

						f(context, result.response);

					}

				}catch(Exception e){
					com.umeng.socialize.utils.Log.o(e_2.j, "Sync user center failed..", e);
				}
				return result;
			}

			private void f(Context context, o response){

				//同步社交账号
				if(response.a != null){
					// accountMap starts with the entries from g_2.f; each platform also named in
					// response.a is removed, so whatever remains after the loop gets g_2.n and
					// g_2.o.
					Map<SHARE_MEDIA, String> accountMap = g_2.f(context);
					for(k user : response.a){
						// The try covers one user at a time, so a failing entry does not stop the
						// loop; if it throws before the remove, its platform stays in accountMap
						// and is handled as unmatched.
						try{
							// Entries with an empty h() are skipped entirely and so never remove
							// their platform from accountMap.
							if(!TextUtils.isEmpty(user.h())){
								SHARE_MEDIA media = SHARE_MEDIA.a(user.e());
								//服务端已登录，本地未授权
								if(media != null && !g_2.j(context, media)){
									g_2.x(context, media, user.h());
								}
								//服务端已登录，本地也已授权
								if(media != null && accountMap.containsKey(media)){
									accountMap.remove(media);
								}
							}

						}catch(Exception e){
							com.umeng.socialize.utils.Log.o(e_2.j, "Sync user center failed..", e);
						}
					}
					//服务端未登录，本地已授权
					if(accountMap.size() > 0){
						for(SHARE_MEDIA media : accountMap.keySet()){
							g_2.n(context, media);
							g_2.o(context, media);
						}
					}
				}
				if(response.c != null){
					k currentUser = response.c;
					SHARE_MEDIA media = SHARE_MEDIA.a(currentUser.e());

					// With a stored default platform, it is replaced only when the response names
					// a different, non-null platform; with none stored, it is set to a known one.
					boolean needToSet = false;
					if(f_2.e(context)){//本地已有默认平台
						SHARE_MEDIA defaultMedia = f_2.a(context);
						// Example: stored QQ with response QQ gives false and nothing is written;
						// stored QQ with response WEIXIN gives true and WEIXIN is stored.
						needToSet = media != null && media != defaultMedia;
					}else{
						needToSet = media != null;
					}
					if(needToSet){
						f_2.g(context, media.toString());
					}
				}
			}

			@Override
			protected void c(Object result) {
				g((FetchUserResult) result);
			}

			protected void g(FetchUserResult result){
				super.c(result);
				if(listener != null){
					if(result != null){
						listener.b(result.statusCode, result.response);
					}else{
						listener.b(-102, null);
					}
				}
			}

			@Override
			protected void d() {
				super.d();
				if(listener != null){
					listener.a();
				}
			}

			@Override
			protected Object a() {
				return e();
			}
		}.b();
	}

	@Override
	public void G(Context context, SocializeClientListener listener) {
		super.p0(context, listener);
	}

	@Override
	public void l(Context context, final k user, SocializeClientListener listener) {
		super.o0(context, user, listener);
	}

	@Override
	public void H(Context context, SocializeListeners.a_2 listener) {
		f.H(context, listener);
	}

	@Override
	public void W(Context context, SHARE_MEDIA[] platformz,
			 UMDataListener listener) {
		super.W(context, platformz, listener);
	}
	@Override
	public void J(Context context, UMDataListener listener){
		super.J(context, listener);
	}

	@Override
	public void t(Context context, SHARE_MEDIA platform, UMDataListener listener) {

		// A null listener is replaced by c_2.b(), so every later branch can call it without a null
		// check.
		if(listener == null){
			listener = c_2.b();
		}

		//判断授权状态
		UMDataListener _listener = listener;
		// FACEBOOK skips the g_2.j check; any other platform that fails it gets a(), then b(-101,
		// null), and no request is made.
		if(!g_2.j(context, platform) && platform != SHARE_MEDIA.FACEBOOK){
			_listener.a();
			_listener.b(-101, null);
			return;
		}
		// These four platforms are handled by their SSO handler from p() instead of the request
		// below; if no handler is registered, only a log line is written and the listener is never
		// called.
		if(platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.FACEBOOK){
			com.umeng.socialize.sso.UMSsoHandler ssoHandler = p().getSsoHandler(platform.c());
			if(ssoHandler == null){
				com.umeng.socialize.utils.Log.n("", "请添加" + platform.toString() + "平台");
				return; 
			}
			ssoHandler.i(_listener);
			return;
		}
		//获取平台信息
		final UMDataListener mListener = listener;
		final SHARE_MEDIA mMedia = platform;
		final String accessToken = g_2.i(context, platform);
		// The request carries the platform name and the token from g_2.i, both read once here
		// before the task is built.
		final i request = new i(mMedia.toString(), accessToken);
		new com.umeng.socialize.common.e_2(){

			@Override
			protected void d() {
				super.d();
				mListener.a();
			}

			@Override
			protected void c(Object result) {
				f((ShareResult) result);
			}

			protected ShareResult e(){
				return e_2.this.f0(context, request);
			}

			protected void f(ShareResult result){
				super.c(result);
				// A null result from f0 is reported as -103, not the -102 used by the user and
				// friends fetches.
				if(result != null){
					mListener.b(result.statusCode, result.data);
				}else{
					mListener.b(-103, null);
				}
			}

			@Override
			protected Object a() {
				return e();
			}
		}.b();
	}

	@Override
	public void U(Context context, String title, String content,
			SHARE_MEDIA platform, SnsPostListener listener) {
		b.U(context, title, content, platform, listener);
	}

	@Override
	public void E(SHARE_MEDIA platform, String accessToken){
		n.J(platform, accessToken);
	}

	@Override
	public void Z(Activity activity, String title, byte[] bytes){
		b.Z(activity, title, bytes);
	}

	@Override
	public void T(UMShareBoardListener listener) {
		b.T(listener);
	}

	@Override
	public void M(j boardConfig) {
		a.W(boardConfig);
	}

	@Override
	public void P(String description) {
		// Writes the field a.d directly, while the neighbouring setters go through methods on a.
		a.d = description;
	}

	/**
	 * Same as E() with the platform fixed to SHARE_MEDIA.GENERIC.
	 */
	@Override
	public void z(String access_token) {
		E(SHARE_MEDIA.GENERIC, access_token);
	}

	@Override
	public void Q(Context context, final r shareRequest,
			SocializeClientListener listener) {
		super.q0(context, shareRequest,  listener);
	}

	@Override
	public void y(Context context, SHARE_MEDIA platform, SocializeClientListener listener) {
		super.y(context, platform, listener);
	}

	@Override
	public void O(Context context, int... plaforms) {
		f.O(context, plaforms);
	}

	@Override
	public void I(Context context, String title, String content,
			UMShareMsg shareContent, SnsPostListener listener) {
		b.I(context, title, content, shareContent, listener);
	}

	@Override
	public void v(String title) {
		a.R(title);
	}


	@Override
	@Deprecated
	public void S(Activity activity, SHARE_MEDIA platform, String title, byte[] bytes) {
		b.S(activity, platform, title, bytes);
	}

	@Override
	public void A(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		e.A(context, platform, listener);
	}

	@Override
	public void x(){
		b.x();
	}

	@Override
	public void V(Context context) {
		b.V(context);
	}

	@Override
	public void h(Context context, SHARE_MEDIA platform,
			MulStatusListener listener, String... keys) {

		// This check uses g_2.k, whereas t() uses g_2.j; on failure the listener gets a(), then
		// h() with a new f_2(-101), code -101 and a, and no request is made.
		if(!g_2.k(context, platform)){

			if(listener != null){
				listener.a();
				listener.h(new com.umeng.socialize.bean.f_2(-101), -101, a);
			}

			return ;
		}

		final MulStatusListener mListener = listener;
		final SHARE_MEDIA mMedia = platform;
		// The token from g_2.i and the keys array are captured here; the keys are passed to d0
		// unchanged.
		final i request = new i(mMedia.toString(), g_2.i(context, platform));
		final String[] mKeys = keys;

		new com.umeng.socialize.common.e_2(){
			@Override
			protected void d() {
				super.d();
				if(mListener != null){
					mListener.a();
				}
			}

			@Override
			protected void c(Object result) {
				f((com.umeng.socialize.bean.f_2) result);
			}

			protected com.umeng.socialize.bean.f_2 e(){
				return e_2.this.d0(context, request, mKeys);
			}

			protected void f(com.umeng.socialize.bean.f_2 result){
				super.c(result);
				// Any code other than 200 is also passed to h.f together with the platform, before
				// the listener receives the result, its code and a.
				if(200 != result.f()){
					com.umeng.socialize.utils.h.f(context, mMedia, result.f());
				}
				if(mListener != null){
					mListener.h(result, result.f(), e_2.this.a);
				}
			}

			@Override
			protected Object a() {
				return e();
			}
		}.b();
	}

	@Override
	public void K(String appKey) {
		a.T(appKey);
	}

	@Override
	public boolean F() {
		// True only when a exists and a.r() returns non-null.
		return a != null && a.r() != null;
	}

	@Override
	public void g(Context context, FetchFriendsListener listener, SHARE_MEDIA platform) {
		
		final SHARE_MEDIA media = platform;
		final FetchFriendsListener mListener = listener;
		
		final String accessToken = g_2.i(context, media);
		// Without a stored token the listener still gets a() and then b(-101, null), the same
		// order the task uses, and no request is sent.
		if(TextUtils.isEmpty(accessToken)){
			if(listener != null){
				listener.a();
			}
			if(listener != null){
				listener.b(-101, null);
			}
			return;
		}

		new com.umeng.socialize.common.e_2(){

			protected FetchFriendsResult e(){
				// NullPointerException and SocializeException from e0 are both logged and turned
				// into null, which f() reports as -102.
				try{
					return e_2.this.e0(context, media, accessToken);
				}catch(NullPointerException e){
					com.umeng.socialize.utils.Log.e(e_2.j, e.toString());
					return null;
				}catch(SocializeException ex){
					com.umeng.socialize.utils.Log.e(e_2.j, ex.toString());
					return null;
				}
			}

			protected void f(FetchFriendsResult result){
				super.c(result);
				if(mListener != null){
					if(result != null){
						mListener.b(result.statusCode, result.friends);
					}else{
						mListener.b(-102, null);
					}
				}
			}

			@Override
			protected void d() {
				super.d();
				if(mListener != null){
					mListener.a();
				}
			}

			@Override
			protected void c(Object result) {
				f((FetchFriendsResult) result);
			}

			@Override
			protected Object a() {
				return e();
			}
		}.b();
	}
	
	@Override
	public void X(Context context, FetchCommetsListener listener, long commentCount) {
		super.m0(context, commentCount, listener);
	}

	@Override
	public void Y(Context context, UMComment comment,
			MulStatusListener listener, SHARE_MEDIA... platforms) {
		super.Y(context, comment, listener, platforms);
	}

	@Override
	public void u(UMImage image) {
		a.P(image);
	}

	/**
	 * A null media clears the item through a.P(null) and counts as success; a non-null media is
	 * stored only when its Z() is true, otherwise nothing changes and false is returned.
	 */
	@Override
	public boolean m(UMediaObject media){
		if(media == null ){
			a.P(null);
			return true;
		}
		if(media.Z()){
			a.P(media);
			return true;
		}
		com.umeng.socialize.utils.Log.n(j, "unable set share media.type is no support.");
		return false;
	}

	@Override
	public void C(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		b.C(context, platform, listener);
	}

	@Override
	public void R(Context context, boolean isRefresh) {
		super.R(context, isRefresh);
	}

	@Override
	public void i(Context context, String title, SHARE_MEDIA platform, SnsPostListener listener) {
		b.i(context, title, platform, listener);
	}

	@Override
	public void k(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		b.k(context, platform, listener);
	}

	@Override
	public void d(Activity activity, boolean flag) {
		b.d(activity, flag);
	}
	
	@Override
	public void L(Activity activity, SnsPostListener listener) {
		b.L(activity, listener);
	}

	@Override
	public void o(Context context, SocializeClientListener listener) {
		super.o(context, listener);
	}
	
	@Override
	public boolean N() {
		// True only when a exists and a.x() returns a non-empty string.
		return a != null && !TextUtils.isEmpty(a.x());
	}


	@Override
	public void f(Context context, SocializeClientListener listener) {
		super.f(context, listener);
	}

	@Override
	public void e(Context context, SocializeClientListener listener) {
		super.e(context, listener);
	}

	@Override
	public boolean r(){
		return b.r();
	}

	@Override
	public void b(Context context, MulStatusListener listener,
			SHARE_MEDIA... platform) {
		b.b(context, listener, platform);
	}

	/**
	 * This and the next two callback methods go through p(), so they act on the instance config
	 * when a.m() is set and on the shared static one otherwise.
	 */
	@Override
	public boolean j(CallbackConfig.ICallbackListener listener, int platformId) throws SocializeException {
		return p().k(listener, platformId);
	}

	@Override
	public boolean c(CallbackConfig.ICallbackListener listener) throws SocializeException {
		return p().j(listener);
	}

	@Override
	public boolean s(CallbackConfig.ICallbackListener listener) {
		return p().o(listener);
	}

	@Override
	public void a0(Context context, final SocializeClientListener listener) {
		((SocialRequestHandler)null).setErrorInfo(com.umeng.socialize.utils.h.g(context));
		new com.umeng.socialize.common.e_2(){
			@Override
			protected void d() {
				super.d();
				if(listener != null){
					listener.a();
				}
			}

			@Override
			protected void c(Object result) {
				f((Integer) result);
			}

			protected Integer e(){
				return e_2.this.c0(context);
			}

			protected void f(Integer result){
				super.c(result);
				// Any code other than 200 is passed to h.f with no platform, then the listener
				// gets the code and a.
				if(200 != result.intValue()){
					com.umeng.socialize.utils.h.f(context, null, result);
				}
				if(listener != null){
					listener.d(result, e_2.this.a);
				}
			}

			@Override
			protected Object a() {
				return e();
			}
		}.b();
	}
}
