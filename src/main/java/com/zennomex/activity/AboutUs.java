package com.zennomex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zennomex.R;
import com.zennomex.util.MakeWebViewCommonSetting;
import com.evralin.bean.AboutUrls;

/**
 * 关于我们：shows the "about" page whose address AboutUrls got from the server. Before that reply
 * the address is empty and the page stays blank.
 */
public class AboutUs extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		webView = (WebView) findViewById(R.id.webPage);
		MakeWebViewCommonSetting.setWebView(webView);
		webView.loadUrl(AboutUrls.shareAboutUrls().getUrlBean().getAbout());
	}
}
