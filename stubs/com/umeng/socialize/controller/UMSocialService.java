// Stand-in for the Umeng social SDK: sharing goes nowhere (openShare shows nothing) and a sign-in
// through a platform (doOauthVerify) answers cancelled, so nobody signs in.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setShareMedia(BaseShareContent media) {
	}

	/** No share panel exists here: nothing is shown and nothing is sent. */
	public void openShare(Activity activity, boolean forceLogin) {
	}

	/** The platform sign-in starts and is cancelled at once, as when the user backs out of it. */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				listener.onCancel(platform);
			}
		});
	}
}
