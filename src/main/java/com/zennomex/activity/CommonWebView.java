/*
 * Shows a page from the url intent extra in a pull-to-refresh WebView. Links of the form
 * native:action:id, with an optional count, are turned into app screens instead of pages. Link
 * clicks and page starts both route such links to handleUrl. handleUrl opens product details, or
 * for a purchase either sends the user to sign in or fetches the product and starts a new order.
 * The navigation bar spinner tracks page loads, and a pull reloads the first url.
 */
package com.zennomex.activity;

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

import com.zennomex.R;
import com.zennomex.util.MakeWebViewCommonSetting;
import com.zennomex.util.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.BuyItemBean;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;

import java.text.SimpleDateFormat;

public class CommonWebView extends Activity {

    private WebView webView;
    private PullToRefreshWebView pullToRefreshWebView;
    private NavigationBar navigationBar;
    /**
     * Set after the first native url is caught in onPageStarted; later native page starts fall
     * through to normal loading instead of being handled.
     */
    private boolean isCalled = false;
    private Intent intent;
    /**
     * Intent extra keys; the seckill keys are also written by handleUrl for ProductDetails and
     * NewOrder.
     */
    public static String extra_url = "url";
    public static String extra_title = "title";
    public static String extra_seckill_flag = "isFromSeckill";
    public static String extra_seckill_productId = "productId";

    private ProgressDialog progress;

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
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void configWebView() {

        webView = pullToRefreshWebView.getRefreshableView();
        MakeWebViewCommonSetting.setWebView(webView);

        // Zoom controls and zoom support both follow the isNeedZoom extra, and are on when it is
        // absent.
        webView.getSettings().setBuiltInZoomControls(
                getIntent().getBooleanExtra("isNeedZoom", true));
        webView.getSettings().setSupportZoom(
                getIntent().getBooleanExtra("isNeedZoom", true));
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Above API 10 every clicked link is passed to handleUrl, which acts only on native
                // links; only those are consumed, other links load in this view. On older levels
                // the default runs and native links are caught in onPageStarted instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {

                    handleUrl(url, false);
                    return url.startsWith("native");
                } else {

                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Stopping the load keeps the native url from being fetched as a page; handleUrl
                // is told to finish this screen afterward.
                if (url.startsWith("native") && isCalled == false) {

                    view.stopLoading();
                    isCalled = true;
                    handleUrl(url, true);
                } else {

                    super.onPageStarted(view, url, favicon);
                }
                // Runs for every page start, including an intercepted native url.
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
                // A failed load hides the WebView; a pull to refresh shows it again.
                view.setVisibility(View.GONE);
            }
        });

        // With no url extra, nothing loads and no refresh listener is installed.
        String url = getLoadedUrl();
        if (url != null) {
            webView.loadUrl(url);
            refresh(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first, and leaves the screen only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goToSingIn() {

        Intent intent = new Intent();
        intent.setClass(this, SignIn.class);
        startActivity(intent);
    }

    /**
     * Splits on colons and acts only when there are at least three parts and the first is native.
     * For native:buyProduct:42:3 the parts are native, buyProduct, 42 and 3, giving id 42 and
     * quantity 3. The id is parsed before the action is checked, so a non-numeric id throws
     * NumberFormatException even for an unknown action; unknown actions otherwise do nothing.
     * isNeedFinish decides whether this screen closes after starting another one.
     */
    private void handleUrl(String url, boolean isNeedFinish) {

        String[] temps = url.split(":");

        if (temps != null && temps.length >= 3 && temps[0].equals("native")) {

            final int id = Integer.parseInt(temps[2]);

            if (temps[1].equals("showProductDetail")) {

                intent = new Intent(this, ProductDetails.class);
                intent.putExtra(extra_seckill_flag, true);
                intent.putExtra(extra_seckill_productId, id);
                startActivity(intent);
                handleFinish(isNeedFinish);
            } else if (temps[1].equals("buyProduct")) {

                MobclickAgent.onEvent(this, "buyAtOnce", "seckill");

                // Computed before the login check, so a bad quantity throws even for a user who is
                // not logged in.
                final int num = getProductNum(temps);
                if (ManagerCenter.getManagerCenter().getAccountManager()
                        .isLogin()) {

                    // The order intent is kept in the field so the asynchronous callback below can
                    // complete and start it.
                    intent = new Intent(this, NewOrder.class);
                    intent.putExtra(extra_seckill_flag, true);
                    intent.putExtra("from_ProductDetails.java", true);
                    progress.show();

                    ManagerCenter.getManagerCenter().getMarketManager()
                            .getProductAllInfo(id,
                                    new ManagerCenter.OnManagerFinishJobListener() {
                                        @Override
                                        public void onManagerFinishJob(
                                                boolean success, String message,
                                                Object userinfo) {
                                            // On success the screen always finishes after starting
                                            // NewOrder, whatever isNeedFinish is; on failure it
                                            // stays open and shows a toast.
                                            progress.cancel();
                                            if (success) {
                                                ProductBriefInfoBean product = (ProductBriefInfoBean) userinfo;
                                                BuyItemBean currentBuyItemBean = new BuyItemBean(
                                                        product);
                                                currentBuyItemBean
                                                        .setNumber(num);
                                                intent.putExtra(
                                                        "currentBuyItemBean",
                                                        currentBuyItemBean);

                                                startActivity(intent);

                                                finish();
                                            } else {
                                                ToastUtils.toastShow(
                                                        "网络连接失败", false);
                                            }
                                        }
                                    });
                } else {
                    goToSingIn();
                    handleFinish(isNeedFinish);
                }
            }
        }
    }

    /**
     * The quantity comes from the fourth part when present and is 1 otherwise, so
     * native:buyProduct:42 buys one.
     */
    private int getProductNum(String[] temps) {

        int num = 1;
        if (temps.length >= 4)
            num = Integer.parseInt(temps[3]);

        return num;
    }

    /**
     * Closes this screen only when the caller passed true, which onPageStarted does and
     * shouldOverrideUrlLoading does not.
     */
    private void handleFinish(boolean isFinish) {

        if (isFinish)
            finish();
    }

    private void initComponents() {

        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.userguide_webview);
        String title = getIntent().getStringExtra(extra_title);
        navigationBar.setTitle(title);
        progress = new ProgressDialog(this);
        // Non-cancelable and indeterminate, so the user waits until the product lookup answers.
        progress.setCancelable(false);
        progress.setIndeterminate(true);
    }

    private String getLoadedUrl() {

        return getIntent().getStringExtra(extra_url);
    }

    /**
     * Installs the pull listener. Each pull shows the WebView again after a load error, reloads
     * the url given here rather than the page being viewed, and sets the last-updated label to the
     * current time.
     */
    public void refresh(final String url) {
        pullToRefreshWebView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<WebView> refreshView) {
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(url);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        String label = simpleDateFormat
                                .format(System.currentTimeMillis());
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                    }
                });
    }

}
