package com.zennomex.util;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 
 * WebView的通用设置：开启JavaScript，链接在本WebView内打开
 *
 */
public class MakeWebViewCommonSetting {

	private MakeWebViewCommonSetting() {

	}

	/**
	 * Pages call into the app through JavaScript, so it is switched on. The plain WebViewClient
	 * keeps every link inside this WebView; callers that need page events set their own client
	 * afterwards, which replaces this one.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void setWebView(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
	}
}
