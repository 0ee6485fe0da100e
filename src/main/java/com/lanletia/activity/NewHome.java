/*
 * Builds the home screen: a pull-to-refresh scroll view holding an auto-switching slide pager fed
 * by ShoppingService.getSlides and a WebView showing WebUrls.getHomeUrl(). A pull reloads both;
 * the WebView client ends the refresh spinner when the page finishes or fails, and the slide
 * request does not touch the spinner. The page calls back into this activity through the
 * JavaScript object "Home", whose annotated methods open web views, product sets or product lists.
 * Slide taps use the pager's current index into adsList to open either a link or a slide's product
 * list. Other handlers open settings, browse history, coupons (login required), the barcode
 * scanner, whose result returns through onActivityResult, and a search fragment.
 */
package com.lanletia.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanletia.R;
import com.lanletia.activity.benefits.CouponManager;
import com.lanletia.activity.productlist.ProductListActivity;
import com.lanletia.activity.productlist.SearchEngineFactory;
import com.lanletia.activity.search.DoSearchFragment;
import com.lanletia.global.AppCommonInfos.IntentRequestCode;
import com.lanletia.util.BarCodeUtil;
import com.zennomex.util.MakeWebViewCommonSetting;
import com.lanletia.util.WebUrls;
import com.evralin.bean.AdvertisementBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.ImageViewPager;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.ShoppingService;
import com.evralin.webservice.WsResult;

import java.util.ArrayList;
import java.util.List;

public class NewHome extends FragmentActivity {

	private PullToRefreshScrollView mainScrollView;
	private WebView promotionView;
	private ImageViewPager adsViewPager;
	private ProgressDialog progressDialog;
	private ImageViewPager.ImageViewPagerAdapter adsViewPagerAdapter;
	private List<String> imagePathList;
	private List<AdvertisementBean> adsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_long_home);

		initComponents();
		// First slide fetch; the request is asynchronous and the pager is filled in its callback.
		getTopAds();
	}

	private void initComponents() {
		adsViewPager = (ImageViewPager) findViewById(R.id.top_ads);
		promotionView = (WebView) findViewById(R.id.promotion_webView);
		mainScrollView = (PullToRefreshScrollView) findViewById(R.id.mainScrollview);
		// 扫码按钮只在本版本显示
		findViewById(R.id.home_barcode).setVisibility(View.VISIBLE);

		configWebView(promotionView);
		// Loading comes after configWebView, so the client and the "Home" interface are in place
		// before the first page events.
		promotionView.loadUrl(WebUrls.getHomeUrl());

		progressDialog = new ProgressDialog(this);
		// The dialog is only handed to BarCodeUtil.onScanResult after a scan.
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);

		addRefreshPage();
	}
	
	/**
	 * 添加刷新功能
	 */
	private void addRefreshPage(){
		mainScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshPage();
			}
		});
	}
	
	private void refreshPage(){
		//刷新促销和广告
		promotionView.reload();
		// The spinner is ended only by the WebView callbacks, so a slide reply that arrives later
		// still updates the pager after the refresh has ended.
		getTopAds();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configWebView(WebView innerWebView) {
		MakeWebViewCommonSetting.setWebView(innerWebView);
		innerWebView.requestFocus();
		
		innerWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A failed load hides the web area and still completes the refresh, so the pull
				// gesture does not stay stuck.
				view.setVisibility(View.GONE);
				mainScrollView.onRefreshComplete();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mainScrollView.onRefreshComplete();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new load shows the area again, in case an earlier one failed.
				view.setVisibility(View.VISIBLE);
			}

		});
		// Page script sees this activity as "Home"; on API 17 and later only the
		// @JavascriptInterface methods are callable from it.
		innerWebView.addJavascriptInterface(this, "Home");
	}

	private void getTopAds() {
		new ShoppingService().getSlides(new BaseWebservice.OnReceiveWebserviceDataListener() {
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				// A failed reply is ignored, so any slides already shown stay.
				if (wsResult.isSuccess()) {
					adsList = (List<AdvertisementBean>) wsResult.getResult();
					setAdsViewPager(adsList);
				}
			}
		});
	}

	private void setAdsViewPager(List<AdvertisementBean> adsList) {
		// A null or empty list leaves the pager as it was.
		if (adsList != null && adsList.size() != 0) {
			// On later loads the adapter, auto switching and click listener already exist, so the
			// listener is not added twice: the adapter takes the new ads' paths and refreshViews
			// runs, so the images shown and the index that clicks read both follow the new list.
			if (adsViewPagerAdapter != null && imagePathList.size() != 0) {
				imagePathList.clear();
				for (AdvertisementBean bean : adsList) {
					imagePathList.add(bean.getImagePath());
				}
				adsViewPager.refreshViews(adsViewPagerAdapter);
			} else {
				imagePathList = new ArrayList<String>();
				for (AdvertisementBean bean : adsList) {
					imagePathList.add(bean.getImagePath());
				}
				// R.drawable.default_480_200 is passed as the default image, and the images are
				// centre-cropped.
				adsViewPagerAdapter = new ImageViewPager.ImageViewPagerAdapter(
						getSupportFragmentManager(),
						imagePathList,
						R.drawable.default_480_200, ImageView.ScaleType.CENTER_CROP);
				adsViewPager.setAdapter(adsViewPagerAdapter);
				// Auto switching and the click listener are set up only once, on this first build.
				adsViewPager.beginAutoSwitchAdvertise();

				addPagerListener();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == IntentRequestCode.REQ_SEARCH_CAPTURE){
			// Only the scan request started by onBarcodeClick is handled; BarCodeUtil takes the
			// result code, the data and the progress dialog.
			BarCodeUtil.onScanResult(resultCode, data, progressDialog, this);
		}
	}

	private void addPagerListener() {
		adsViewPagerAdapter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener reads the adsList field at click time, so after a refresh it
				// indexes the newest list.
				if (adsList != null) {
					AdvertisementBean bean = adsList.get(adsViewPager
							.getCurrentIndex());
					Intent intent;
					// Link slides open CommonWebView with their content link; the others open
					// ProductListActivity searching by the slide's id.
					if (bean.isLink()) {
						intent = new Intent(NewHome.this, CommonWebView.class);
						intent.putExtra("title", bean.getTitle());
						intent.putExtra("url", bean.getContentLink());
						intent.putExtra("isNeedZoom", false);
					} else {
						intent = new Intent(NewHome.this,
								ProductListActivity.class);
						intent.putExtra("slider", bean.getId());
						intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_SLIDE);
					}
					startActivity(intent);
				}
			}
		});
	}

	public void onAllBenefitClick(View view) {
		goToProductSet(ProductSetList.ProductSetTypeEnum.TypeGeneral);
	}
	
	private void goToProductSet(ProductSetList.ProductSetTypeEnum typeEnum){
		Intent intent = new Intent(this, ProductSetList.class);
		intent.putExtra("type", typeEnum.typeValue);
		startActivity(intent);
	}
	
	private void goToLogin(){
		Intent intent = new Intent(this, SignIn.class);
		startActivity(intent);
	}

	public void onServiceCenterClick(View view) {
		Intent intent = new Intent(this, Setting.class);
		startActivity(intent);
	}

	public void onBrowseHistoryClick(View view) {
		Intent intent = new Intent(this, ProductListActivity.class);
		intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_BROWSE_HISTORY);
		startActivity(intent);
	}

	public void onGetBonusClick(View view) {
		if(ManagerCenter.getManagerCenter().getAccountManager().isLogin()){
			Intent intent = new Intent(this, CouponManager.class);
			startActivity(intent);
		} else {
			// Coupons need a login; without one only SignIn opens, with no return to the coupon
			// screen.
			goToLogin();
		}
	}
	
	public void onBarcodeClick(View view) {
		BarCodeUtil.startScan(this);
	}

	public void onSearchClick(View view) {
		// A new fragment is made on each click; the back stack entry lets Back remove it with the
		// reverse animation.
		Fragment newFragment = new DoSearchFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		transaction.replace(R.id.search_container, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@JavascriptInterface
	public void toSeckill() {
		// This and the other @JavascriptInterface methods are called by page script on a WebView
		// thread rather than the main thread; each only builds an Intent and starts an activity.
		toCommonWebview(WebUrls.getSeckillUrl(), getString(R.string.page_title_seckill));
	}

	@JavascriptInterface
	public void toGroupBuying() {
		toCommonWebview(WebUrls.getGroupBuyUrl(), getString(R.string.page_title_goup_buying));
	}

	@JavascriptInterface
	public void toSaleProducts() {
		goToProductSet(ProductSetList.ProductSetTypeEnum.TypePromotion);
	}

	private void toCommonWebview(String url, String title) {
		Intent intent = new Intent(this, CommonWebView.class);
		intent.putExtra(CommonWebView.extra_title, title);
		intent.putExtra(CommonWebView.extra_url, url);
		startActivity(intent);
	}

	@JavascriptInterface
	public void toProductActivities(int typeid, String name) {
		Intent intent = new Intent(this, ProductSetList.class);
		intent.putExtra("groupid", typeid);
		intent.putExtra("title", name);
		intent.putExtra("type", ProductSetList.ProductSetTypeEnum.TypeCategory.typeValue);
		startActivity(intent);
	}

	@JavascriptInterface
	public void toProductList(int typeid, String name) {
		Intent intent = new Intent(this, ProductListActivity.class);
		// ProductListActivity is opened in activity-search mode with the page's type id and name.
		intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_ACTIVITY);
		intent.putExtra("typeId", typeid);
		intent.putExtra("typeName", name);
		startActivity(intent);
	}

	@JavascriptInterface
	public void toHtmlLink(String url, String name) {
		Intent intent = new Intent(this, CommonWebView.class);
		intent.putExtra(CommonWebView.extra_url, url);
		intent.putExtra(CommonWebView.extra_title, name);
		startActivity(intent);
	}
}
