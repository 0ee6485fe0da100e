/*
 * Shows the coupon list as a web page and lets the page's JavaScript, through the object
 * registered as "Exchange", ask to redeem a coupon. After each page load, and whenever the hosting
 * CouponManager broadcasts a score change, the current score is pushed into the page through a
 * javascript: URL. A redeem request goes to the web service. On success the score held by
 * CouponManager is reduced, which triggers the broadcast and so a fresh push into the page. The
 * fragment assumes its activity is a CouponManager.
 */
package com.lanletia.activity.benefits;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanletia.R;
import com.zennomex.util.MakeWebViewCommonSetting;
import com.lanletia.util.WebUrls;
import com.lanletia.web.PythonService;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

public class CouponsListFragment extends Fragment {

	private WebView webView;
	/**
	 * Created with the fragment, so the same instance is registered in onCreateView and
	 * unregistered in onDetach.
	 */
	private BroadcastReceiver mReceiver = new PointsChangeReceiver();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shake_bonus_fragment, container,
				false);
		webView = (WebView) view.findViewById(R.id.webPage);
		configWeb();
		listenToPointGottenBroadcast();
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configWeb() {
		MakeWebViewCommonSetting.setWebView(webView);
		// Exposes this fragment's @JavascriptInterface methods to page scripts under the name
		// "Exchange".
		webView.addJavascriptInterface(this, "Exchange");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The page may still be loading after the user has left the screen.
				if (getActivity() != null)
					((CouponManager) getActivity()).setLoading(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (getActivity() != null)
					((CouponManager) getActivity()).setLoading(false);
				// Runs after every finished load, so a reload shows the current score again.
				setPoints();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		webView.loadUrl(WebUrls.getCouponListUrl());
	}

	private void setPoints() {
		CouponManager manager = ((CouponManager) getActivity());
		if (manager != null) {
			// Loading a javascript: URL runs the call inside the current page; a score of 380
			// evaluates Coupon.setJifen(380).
			final String pattern = "javascript:Coupon.setJifen(%d)";
			webView.loadUrl(String
					.format(pattern, ((CouponManager) getActivity())
							.getCurrentJiFen()));
		}
	}

	private void listenToPointGottenBroadcast() {
		LocalBroadcastManager lbManager = LocalBroadcastManager
				.getInstance(getActivity());
		// The filter matches only the action that CouponManager sends from setCurrentJiFen.
		lbManager.registerReceiver(mReceiver, new IntentFilter(
				CouponManager.ACTION_POINT_CHANGED));
	}

	/**
	 * Called from page JavaScript, on the WebView's bridge thread, so the toast or dialog is shown
	 * on the UI thread. A score of -1 means the score is unknown, so a toast is shown instead of the
	 * confirmation dialog.
	 */
	@JavascriptInterface
	public void exchangeWithJifen(final int id, final int requiredJiFen) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (((CouponManager) getActivity()).getCurrentJiFen() == -1) {
					Toast.makeText(getActivity(),
							R.string.toast_not_get_coupons_yet, Toast.LENGTH_SHORT)
							.show();
				} else {
					new AlertDialog.Builder(getActivity())
							.setMessage(
									"你确定要使用" + requiredJiFen + "积分来兑换这张优惠券")
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											doExchange(id, requiredJiFen);
										}
									}).setNegativeButton(R.string.cancel, null).show();
				}
			}
		});
	}

	@JavascriptInterface
	public void exchangeWithClick(int id) {
		// Passes 0 as the cost, so a success stores and broadcasts an unchanged score.
		doExchange(id, 0);
	}

	/**
	 * `required` is subtracted only when the server reports success. Example: 500 - 120 = 380,
	 * which is then stored and broadcast. On failure the server's message is shown. The reply goes
	 * to the screen the exchange started from, even if the user has left it meanwhile.
	 */
	private void doExchange(int id, final int required) {
		final CouponManager manager = (CouponManager) getActivity();
		new PythonService().exchangeCoupon(ManagerCenter.getManagerCenter()
				.getAccountManager().getUsernameIfExisted(), id,
				new BaseWebservice.OnReceiveWebserviceDataListener() {

					@Override
					public void onReceiveFromWebservice(WsResult<?> wsResult) {
						if (wsResult.isSuccess()) {
							Toast.makeText(manager,
									R.string.toast_success_to_exchange,
									Toast.LENGTH_SHORT).show();
							int jifen = manager.getCurrentJiFen();
							jifen -= required;
							// Stores and broadcasts the new score; this fragment's receiver then
							// pushes the reduced value into the page.
							manager.setCurrentJiFen(jifen);
						} else {
							Toast.makeText(manager,
									wsResult.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Unregisters from the same LocalBroadcastManager that the receiver was registered with in
		// onCreateView.
		if (mReceiver != null)
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mReceiver);
	}

	/**
	 * Reacts to CouponManager.ACTION_POINT_CHANGED by pushing the new score into the page.
	 */
	class PointsChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			setPoints();
		}

	}
}
