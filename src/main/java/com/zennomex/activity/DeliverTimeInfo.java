package com.zennomex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zennomex.R;
import com.zennomex.util.MakeWebViewCommonSetting;
import com.evralin.bean.AboutUrls;

/**
 * 配送时间说明：shows the "delivery" page whose address AboutUrls got from the server. Before that
 * reply the address is empty and the page stays blank.
 */
public class DeliverTimeInfo extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deliver_time_info);
		webView = (WebView) findViewById(R.id.webPage);
		MakeWebViewCommonSetting.setWebView(webView);
		webView.loadUrl(AboutUrls.shareAboutUrls().getUrlBean().getDelivery());
	}
}
