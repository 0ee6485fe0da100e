/*
 * Home screen: a pull-to-refresh scroll view holding a rotating slide banner and a promotions web
 * page, with handlers that send taps from buttons, slides and page script to other screens.
 * onCreate binds the views, configures and loads the page, then asks the service for slides.
 * Pulling the scroll view reloads both. The web client ends the refresh spinner when the page
 * finishes or fails. The slide callback builds the pager adapter once and afterwards refills its
 * path list in place. The activity registers itself with the page under the name "Home", so its
 * @JavascriptInterface methods can be called from page script.
 */
package com.zennomex.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zennomex.R;
import com.zennomex.activity.benefits.CouponManager;
import com.zennomex.activity.productlist.ProductListActivity;
import com.zennomex.activity.productlist.SearchEngineFactory;
import com.zennomex.activity.search.DoSearchFragment;
import com.zennomex.util.MakeWebViewCommonSetting;
import com.zennomex.util.WebUrls;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evralin.bean.AdvertisementBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.ImageViewPager;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.ShoppingService;
import com.evralin.webservice.WsResult;

import java.util.ArrayList;
import java.util.List;

public class NewHome extends FragmentActivity {

	private ImageViewPager adsViewPager;
	private PullToRefreshScrollView mainScrollView;

	/**
	 * Latest successful slide list; a banner tap looks up its entry by the pager's current index,
	 * so its order must match imagePathList.
	 */
	private List<AdvertisementBean> adsList;
	/**
	 * Image paths handed to the adapter; later refreshes clear and refill this same list instead
	 * of replacing it.
	 */
	private List<String> imagePathList;
	private ImageViewPager.ImageViewPagerAdapter adsViewPagerAdapter;
	private WebView promotionView;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_long_home);
		// Views must be bound before getTopAds, because its callback uses adsViewPager.
		initComponents();
		getTopAds();
	}

	private void initComponents() {
		adsViewPager = (ImageViewPager) findViewById(R.id.top_ads);
		promotionView = (WebView) findViewById(R.id.promotion_webView);
		mainScrollView = (PullToRefreshScrollView) findViewById(R.id.mainScrollview);
		// The client and script bridge are set before loadUrl so the first load already reports
		// finish or failure here and exposes "Home" to the page.
		configWebView(promotionView);
		promotionView.loadUrl(WebUrls.getHomeUrl());
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);
		addRefreshPage();
	}

	private void addRefreshPage() {
		this.mainScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						refreshPage();
					}
				});
	}

	private void refreshPage() {
		// A load that failed before hid the page; it shows again for the reload.
		promotionView.setVisibility(View.VISIBLE);
		promotionView.reload();
		// refresh ads
		getTopAds();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configWebView(WebView webView) {
		MakeWebViewCommonSetting.setWebView(webView);
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.setVisibility(View.GONE);
				// The spinner is also stopped on failure, otherwise a pull whose reload errors
				// would never end.
				mainScrollView.onRefreshComplete();
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mainScrollView.onRefreshComplete();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		// Page script reaches the handlers below through this name, e.g. Home.toSeckill().
		webView.addJavascriptInterface(this, "Home");
	}

	private void getTopAds() {
		new ShoppingService().getSlides(new BaseWebservice.OnReceiveWebserviceDataListener() {
			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				// Failed results are ignored, so the banner keeps whatever it last showed.
				if (wsResult.isSuccess()) {
					// Unchecked cast: the service result is taken to be a list of
					// AdvertisementBean.
					adsList = (List<AdvertisementBean>) wsResult.getResult();
					setAdsViewPager(adsList);
				}
			}
		});
	}

	private void setAdsViewPager(List<AdvertisementBean> list) {
		// A null or empty list changes nothing, so earlier slides stay visible.
		if (list == null || list.size() == 0) {
			// // TODO : default image
		} else {
			// The || short-circuits: imagePathList.size() is only evaluated once an adapter
			// exists, and by then the list has been assigned, so the first call cannot hit a null
			// list.
			if (adsViewPagerAdapter == null || imagePathList.size() == 0) // first
																			// create
																			// adapter
			{
				imagePathList = new ArrayList<String>();
				for (AdvertisementBean bean : list) {
					imagePathList.add(bean.getImagePath());
				}
				adsViewPagerAdapter = new ImageViewPager.ImageViewPagerAdapter(
						getSupportFragmentManager(), imagePathList,
						R.drawable.default_480_200,
						ImageView.ScaleType.CENTER_CROP);
				this.adsViewPager.setAdapter(adsViewPagerAdapter);
				// Auto-switching and the click listener are set up only in this branch, so a plain
				// refresh does not register them again.
				adsViewPager.beginAutoSwitchAdvertise();
				addPagerListener();
			} else// just refresh image
			{
				// The adapter holds imagePathList, so it takes the new slides' images.
				imagePathList.clear();
				for (AdvertisementBean bean : list) {
					imagePathList.add(bean.getImagePath());
				}
				adsViewPager.refreshViews(adsViewPagerAdapter);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// add click listener for top ads.
	private void addPagerListener() {
		adsViewPagerAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With three slides and the second one showing, the current index selects
				// adsList's second bean, matching the image the user saw.
				if (adsList != null) {
					AdvertisementBean advertisementBean = adsList
							.get(adsViewPager.getCurrentIndex());
					Intent intent;
					// Link slides open their content link in the web screen with zoom off; any
					// other slide opens a product list searched by the slide's id.
					if (advertisementBean.isLink()) {
						intent = new Intent(NewHome.this, CommonWebView.class);
						intent.putExtra("title",
								advertisementBean.getTitle());
						intent.putExtra("url",
								advertisementBean.getContentLink());
						intent.putExtra("isNeedZoom", false);
					} else {
						intent = new Intent(NewHome.this,
								ProductListActivity.class);
						intent.putExtra("slider",
								advertisementBean.getId());
						intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_SLIDE);
					}
					startActivity(intent);
				}
			}
		});
	}

	public void onAllBenefitClick(View v) {
		this.goToProductSet(ProductSetList.ProductSetTypeEnum.TypeGeneral);
	}

	/**
	 * The enum's typeValue, not the enum itself, goes into the "type" extra that ProductSetList
	 * receives.
	 */
	private void goToProductSet(ProductSetList.ProductSetTypeEnum type) {
		Intent intent = new Intent(this, ProductSetList.class);
		intent.putExtra("type", type.typeValue);
		startActivity(intent);
	}

	private void goToLogin() {
		startActivity(new Intent(this, SignIn.class));
	}

	public void onServiceCenterClick(View v) {
		 Intent intent = new Intent(this, Setting.class);
		 startActivity(intent);
	}

	public void onBrowseHistoryClick(View v) {
		Intent intent = new Intent(this, ProductListActivity.class);
		intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_BROWSE_HISTORY);
		startActivity(intent);
	}

	/**
	 * Coupons need a signed-in account; otherwise the user is sent to SignIn and has to tap again
	 * after logging in.
	 */
	public void onGetBonusClick(View v) {
		if ((ManagerCenter.getManagerCenter().getAccountManager()).isLogin())
			startActivity(new Intent(this, CouponManager.class));
		else
			goToLogin();
	}

	/**
	 * A new DoSearchFragment replaces the contents of search_container on every tap. Adding the
	 * transaction to the back stack lets Back remove the search view.
	 */
	public void onSearchClick(View view) {
		Fragment fragment = new DoSearchFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		ft.replace(R.id.search_container, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	@JavascriptInterface
	public void toSeckill() {
		toCommonWebview(WebUrls.getSeckillUrl(), getString(R.string.page_title_seckill));
	}

	@JavascriptInterface
	public void toGroupBuying() {
		toCommonWebview(WebUrls.getGroupBuyUrl(), getString(R.string.page_title_goup_buying));
	}

	@JavascriptInterface
	public void toSaleProducts() {
		this.goToProductSet(ProductSetList.ProductSetTypeEnum.TypePromotion);
	}

	/**
	 * Shared by the seckill and group-buying handlers; the URL and localized title go in under
	 * CommonWebView's own extra keys.
	 */
	private void toCommonWebview(String url, String title) {
		Intent intent = new Intent(this, CommonWebView.class);
		intent.putExtra(CommonWebView.extra_title, title);
		intent.putExtra(CommonWebView.extra_url, url);
		startActivity(intent);
	}

	@JavascriptInterface
	public void toProductActivities(int typeId,String title) {
		Intent intent = new Intent(this, ProductSetList.class);
		intent.putExtra("groupid", typeId);
		intent.putExtra("title", title);
		intent.putExtra("type", ProductSetList.ProductSetTypeEnum.TypeCategory.typeValue);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void toProductList(int typeId, String typeName) {
		Intent intent = new Intent(this, ProductListActivity.class);
		intent.putExtra("engineType", SearchEngineFactory.SEARCH_BY_ACTIVITY);
		intent.putExtra("typeId", typeId);
		intent.putExtra("typeName", typeName);
		startActivity(intent);
	}

	@JavascriptInterface
	public void toHtmlLink(String url, String title) {
		Intent intent = new Intent(this, CommonWebView.class);
		intent.putExtra(CommonWebView.extra_url, url);
		intent.putExtra(CommonWebView.extra_title, title);
		startActivity(intent);
	}

}
