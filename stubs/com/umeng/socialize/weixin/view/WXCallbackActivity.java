// Stand-in for the Umeng social SDK: the screen WeChat answers a share through. WeChat is not
// installed, so no answer comes; if the screen is opened it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
