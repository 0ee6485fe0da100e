// Stand-in for the Umeng social SDK: the share panel settings. They are kept, but no panel is shown.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private boolean shareSms = true;
	private boolean shareMail = true;
	private UMSsoHandler ssoHandler;

	public void setPlatforms(SHARE_MEDIA... medias) {
		platforms.clear();
		platforms.addAll(Arrays.asList(medias));
	}

	public void removePlatform(SHARE_MEDIA... medias) {
		platforms.removeAll(Arrays.asList(medias));
	}

	public void setShareSms(boolean shareSms) {
		this.shareSms = shareSms;
	}

	public void setShareMail(boolean shareMail) {
		this.shareMail = shareMail;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		this.ssoHandler = handler;
	}

	/**
	 * The handler that started the sign-in screen answering with this request code. No sign-in
	 * screen is ever started here, so no result belongs to a handler: always null.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
