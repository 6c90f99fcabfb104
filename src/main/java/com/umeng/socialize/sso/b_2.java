/*
 * Builds an email share from the account held in t and launches it as an ACTION_SEND intent,
 * preferring an activity whose package ends in ".gm" or whose name contains "gmail". The platform
 * click listener from e() stores the application context and calls u, which saves the account in
 * t, registers the listener and calls w. w picks the subject, text and image, optionally runs an
 * async image step, then calls v. v attaches the image, starts the activity, reports 200 or 500
 * through u and resets t to NORMAL. t must be set before w or v run.
 */
package com.umeng.socialize.sso;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.j;
import com.umeng.socialize.bean.m;
import com.umeng.socialize.bean.n;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.utils.h;

import java.util.List;

/**
 * Email 分享的控制器
 */
public class b_2 extends  UMSsoHandler{
	
	private static final String v = "umengsocial";
	/**
	 * Shared instance from m.O(); w reads the default subject from it and v reports results
	 * through it.
	 */
	m u = m.O();

	/**
	 * Set only in u; w and v dereference it without a null check.
	 */
	n t;

	private void v(Context context, Intent intent, String imagepath, String text) {
		// A null or empty path leaves only text with type message/rfc822.
		if (!TextUtils.isEmpty(imagepath)) {
			final Uri imageUri = h.n(context, imagepath);
			if (imageUri != null) {
				intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				intent.setType("image/png;message/rfc822");
				h.b.add(imageUri);
			}
		}

		// 如果安装了 Gmail，优先交给 Gmail 处理
		try {
			List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, 0);
			ResolveInfo gmail = null;
			for (ResolveInfo info : resInfos) {
				// Every match overwrites gmail, so if several activities match, the last one in
				// the list wins.
				if(info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
					gmail = info;
				}
			}
			if (gmail != null) {
				intent.setClassName(gmail.activityInfo.packageName, gmail.activityInfo.name);
			} else {
				com.umeng.socialize.utils.Log.n("com.umeng.socialize", "no found gmail package...");
			}
		} catch (Exception e) {
			com.umeng.socialize.utils.Log.o("com.umeng.socialize", "", e);
		}

		// Becomes 500 if startActivity or the h.B call throws, and a toast is shown.
		int status = 200;
		try {
			context.startActivity(intent);
			h.B(context, t.c, text, t.r(), "email");
		} catch (Throwable e) {
			com.umeng.socialize.utils.Log.n(v, e.toString() + "");
			Toast.makeText(context, "无法通过邮件分享！", Toast.LENGTH_SHORT).show();
			status = 500;
		} finally {
			u.D(SocializeListeners.SnsPostListener.class);
			u.C(SocializeListeners.SnsPostListener.class, com.umeng.socialize.bean.SHARE_MEDIA.EMAIL, status, t);
		}
		t.W(j.NORMAL);
	}

	@Override
	public boolean k() {
		return false;
	}

	@Override
	protected void p(boolean isAuthed) {
	}

	@Override
	public void b(Activity activity, SocializeListeners.UMAuthListener listener) {
	}

	@Override
	protected void j(com.umeng.socialize.bean.a_2 platform, n account, SocializeListeners.SnsPostListener listener) {
	}

	@Override
	public boolean s() {
		return false;
	}

	@Override
	public int h() {
		return com.umeng.socialize.bean.SHARE_MEDIA.EMAIL.c();
	}

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected com.umeng.socialize.bean.a_2 e() {
		// A new platform object is built on each call, with key "email" and -1 as its last
		// argument.
		g = new com.umeng.socialize.bean.a_2("email", "", -1);
		g.b = "邮件";
		g.l = new SocializeListeners.OnSnsPlatformClickListener() {

			@Override
			public void a(Context context, n account, SocializeListeners.SnsPostListener snsPostListener) {
				b_2.this.d = context.getApplicationContext();
				b_2.this.u(context, b_2.this.g, account, snsPostListener);
			}
		};
		return g;
	}


	protected void u(Context context, com.umeng.socialize.bean.a_2 platform, final n account, SocializeListeners.SnsPostListener listener) {
		this.t = account;
		
		c_4.j(listener);

		m.o0(com.umeng.socialize.bean.SHARE_MEDIA.EMAIL);
		w(context);
	}
	
	public boolean w(final Context context) {
		// Receives h.b, the collection that v adds attached image URIs to, before a new share is
		// built.
		h.d(context, h.b);

		String shareSubject = u.I();
		String shareText;
		UMImage image = null;

		UMediaObject social = this.t.s(com.umeng.socialize.bean.SHARE_MEDIA.EMAIL);
		
		// In SHAKE mode, subject stays u.I(); MailShareContent may replace text and image.
		// Otherwise, MailShareContent for EMAIL supplies all three, else t.x() text and a UMImage
		// from t.r().
		if(t.A() == j.SHAKE){
			shareText = t.z().a;
			
			UMediaObject emailMedia = t.z().a();
			if (emailMedia instanceof MailShareContent) {
				MailShareContent emailShareMedia = (MailShareContent)emailMedia;
				image = emailShareMedia.e();
				shareText = emailShareMedia.c();
			}
			
		}else if (social != null && social instanceof MailShareContent) {

			MailShareContent emailShareMedia = (MailShareContent)social;
			shareSubject = emailShareMedia.l();
			shareText = emailShareMedia.c();
			image = emailShareMedia.e();
			
		}else{
			shareText = t.x();
			if (t.r() instanceof  UMImage) {
				image = (UMImage) t.r();
			}
		}


		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TITLE, "Share");
		intent.setType("message/rfc822");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);

		if (!TextUtils.isEmpty(shareText)) {
			// Text is parsed as HTML, so markup becomes styled text instead of raw tags.
			intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(shareText));
		}

		// The async branch needs f() true and a non-empty r0(); otherwise M() is passed to v
		// directly.
		if (image != null && image.f() && !TextUtils.isEmpty(image.r0())) {
			final String imageUrl = image.r0();
			final String bodyText = shareText;

			new com.umeng.socialize.common.e_2<String>() {

				@Override
				protected void d() {
					super.d();

					h.x(b);
				}

				private Dialog b = com.umeng.socialize.utils.d_2.a(context, null,
						"加载图片中,请稍候...", true);

				@Override
				protected String a() {
					// The result is always null; c ignores it and passes the path a_2.i(imageUrl)
					// to v.
					com.umeng.socialize.utils.a_2.e(imageUrl);
					return null;
				}

				@Override
				protected void c(String result) {
					super.c(result);

					h.w(b);

					b_2.this.v(context, intent, com.umeng.socialize.utils.a_2.i(imageUrl), bodyText);
				}
			}.b();

		} else {
			v(context, intent, image != null ? image.M() : "", shareText);
		}

		// Always false, whichever branch ran.
		return false;
	}
}
