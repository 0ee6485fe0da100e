/*
 * Shows a WebView that loads the URL and title passed as intent extras and turns links of the form
 * native:function:args into app navigation. The client catches native URLs in two places. On API
 * levels above GINGERBREAD_MR1, shouldOverrideUrlLoading handles them and leaves the activity
 * open. onPageStarted stops the load and handles the first one it sees with finishing enabled.
 * handleUrl splits the URL on colons. showProductDetail opens ProductDetails. buyProduct fetches
 * the product and opens NewOrder when logged in, or sign-in otherwise. Umeng analytics are paired
 * in onResume and onPause.
 */
package com.lanletia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanletia.R;
import com.zennomex.util.MakeWebViewCommonSetting;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.BuyItemBean;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;

/**
 * 这里用来在网页中通过拦截URL加上Intent的方式来进行App中不同界面的跳转
 * 
 * <p>
 * 所有的触发Intent的接口都基于一套约定的规则
 * 
 * <p>
 * *本规则给定写法
 * <p>
 * var url = 'native:functionname:arg1:arg2....'
 * <p>
 * 表明这是一个Native接口调用
 * <p>
 * 第2端有functionname 这是一个函数调用接口
 * <p>
 * 第3段arg1 入参
 * <p>
 * 第4段arg2 入参2
 * <p>
 * .........
 * <p>
 * 类似于
 * <p>
 * var url = 'native:showProductDetail:1234'
 * <p>
 * 表明这是一个自定义的跳转，跳转到ProductDetails
 * <p>
 * 要求跳转到第1234个商品对应的详情界面
 */
public class CommonWebView extends Activity {

	private NavigationBar navigationBar;
	/**
	 * Public static extra keys, so callers and the launched activities read and write the same
	 * names.
	 */
	public static String extra_seckill_flag = "isFromSeckill";
	public static String extra_seckill_productId = "productId";
	public static String extra_url = "url";
	public static String extra_title = "title";
	/**
	 * Holds the NewOrder intent while the product request is running; the async callback completes
	 * and starts it.
	 */
	private Intent intent;
	private WebView webView;
	private ProgressDialog progress;
	/**
	 * Lets onPageStarted dispatch a native URL at most once per activity instance. Later native
	 * page starts fall through to default handling.
	 */
	private boolean isCalled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide);
		initComponents();
		configWebView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 页面结束时，调用 MobclickAgent.onPause(this); */
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 友盟统计 在各界面进入onResume中执行onResume统计页面停留时间
		 */
		MobclickAgent.onResume(this);
	}

	private void configWebView() {
		MakeWebViewCommonSetting.setWebView(webView);
		// Zoom controls and zoom support both default to true when the "isNeedZoom" extra is
		// absent.
		webView.getSettings().setBuiltInZoomControls(
				getIntent().getBooleanExtra("isNeedZoom", true));
		webView.getSettings().setSupportZoom(
				getIntent().getBooleanExtra("isNeedZoom", true));
		webView.getSettings()
				.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.requestFocus(); // 获取焦点
		// WebView加载web资源
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				// native链接不执行默认的加载，由handleUrl处理；其他链接照常在本页加载
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && url.startsWith("native")) {
					handleUrl(url, false);
					result = true;
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}

				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// If shouldOverrideUrlLoading did not intercept the link, this is where a native
				// URL is caught. The load is stopped and the activity may finish.
				if (url.startsWith("native") && !isCalled) {
					view.stopLoading();
					isCalled = true;
					handleUrl(url, true);
				} else {
					super.onPageStarted(view, url, favicon);
				}

				// The loading indicator is turned on for every page start, native ones included;
				// onPageFinished turns it off.
				navigationBar.setLoading(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				navigationBar.setLoading(false);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any reported load error hides the whole WebView.
				view.setVisibility(View.GONE);
			}
		});

		String url = getLoadedUrl();
		// When no URL extra was passed, nothing is loaded.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * @see KeyEvent register press goback button key on keyboard
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first. Only when there is no history does the activity
		// handle the key, which normally closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack(); // 后退
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goToSingIn() {
		Intent intent = new Intent();
		intent.setClass(this, SignIn.class);
		startActivity(intent);
	}

	private void handleUrl(String url, boolean isNeedFinish) {
		// For example, "native:buyProduct:1234:2" splits into native, buyProduct, 1234 and 2,
		// giving id 1234 and a quantity of 2. Function names other than the two handled below do
		// nothing.
		String[] temps = url.split(":");
		if (temps != null && temps.length >= 3 && temps[0].equals("native")) {
			// The third segment is parsed before dispatch, so every native URL needs an integer
			// there. A non-numeric value throws NumberFormatException.
			int id = Integer.parseInt(temps[2]);
			if (temps[1].equals("showProductDetail")) {
				intent = new Intent(this, ProductDetails.class);
				intent.putExtra(extra_seckill_flag, true);
				intent.putExtra(extra_seckill_productId, id);
				startActivity(intent);
				handleFinish(isNeedFinish);
			} else if (temps[1].equals("buyProduct")) {
				/**
				 * 友盟统计 关注事件 ---立即购买页面
				 */
				MobclickAgent.onEvent(this, "buyAtOnce",
						"seckill");
				
				// Declared final so the anonymous listener below can capture it.
				final int num = getProductNum(temps);

				if (ManagerCenter.getManagerCenter().getAccountManager()
						.isLogin()) {
					intent = new Intent(this, NewOrder.class);
					intent.putExtra(extra_seckill_flag, true);
					intent.putExtra("from_ProductDetails.java", true);

					// The dialog is indeterminate and cannot be cancelled, so it blocks input
					// until the callback runs.
					progress.show();
					ManagerCenter.getManagerCenter().getMarketManager()
							.getProductAllInfo(id, new ManagerCenter.OnManagerFinishJobListener() {

						@Override
						public void onManagerFinishJob(boolean success,
								String message, Object userinfo) {
							// The dialog is cancelled before branching, so it also closes on
							// failure, when the activity stays open and shows the connect-error
							// toast.
							progress.cancel();

							if (success) {
								ProductBriefInfoBean product = (ProductBriefInfoBean) userinfo;
								BuyItemBean currentBuyItemBean = new BuyItemBean(
										product);
								currentBuyItemBean.setNumber(num);
								intent.putExtra("currentBuyItemBean", currentBuyItemBean);
								startActivity(intent);
								// On success the activity always finishes, whatever isNeedFinish
								// says.
								finish();
								
							} else {
								Toast.makeText(CommonWebView.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					goToSingIn();
					// When not logged in, sign-in opens; this activity finishes only when the call
					// came from onPageStarted.
					handleFinish(isNeedFinish);
				}
				
			}
		}
	}

	/**
	 * 获取秒杀商品的数量,默认为1
	 */
	private int getProductNum(String[] temps) {
		// Without a fourth segment the quantity stays 1. For example, "native:buyProduct:1234"
		// yields 1.
		int num = 1;
		if (temps.length >= 4) {
			num = Integer.parseInt(temps[3]);
		}

		return num;
	}

	private void handleFinish(boolean isFinish) {
		if (isFinish) {
			finish();
		}
	}

	private void initComponents() {
		navigationBar = (NavigationBar)findViewById(R.id.navigationBar);
		// The WebView used everywhere is the inner view of the pull-to-refresh wrapper, not the
		// wrapper itself.
		webView = ((com.handmark.pulltorefresh.library.PullToRefreshWebView) findViewById(R.id.userguide_webview)).getRefreshableView();
		String title = getIntent().getStringExtra(extra_title);
		navigationBar.setTitle(title);
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setIndeterminate(true);
	}

	private String getLoadedUrl() {
		return getIntent().getStringExtra(extra_url);
	}
}
