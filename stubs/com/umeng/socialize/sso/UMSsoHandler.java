// Stand-in for the Umeng social SDK: a platform's single sign-on. No sign-in screen is started, so
// a result handed back changes nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
