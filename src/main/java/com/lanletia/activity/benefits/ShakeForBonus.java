/*
 * Turns a phone shake into a request for bonus points and shows the outcome in a web page. The
 * accelerometer listener is registered only while the fragment is resumed and its pager page is
 * visible, and it is removed on pause or when the page is hidden. A shake vibrates the phone and,
 * unless a request is already pending, calls the web service. The reply updates the score held by
 * the hosting CouponManager, and javascript: URLs tell the page to show progress, success or a
 * refusal.
 */
package com.lanletia.activity.benefits;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanletia.R;
import com.zennomex.util.MakeWebViewCommonSetting;
import com.lanletia.util.WebUrls;
import com.lanletia.web.BonusBean;
import com.lanletia.web.PythonService;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

public class ShakeForBonus extends Fragment implements SensorEventListener {

	private WebView webView;
	private SensorManager mSensorManager;
	private Vibrator mVibrator;
	/**
	 * Set while a request is out, so further shakes still vibrate but start no second request.
	 */
	private boolean isGettingPoints = false;
	private BroadcastReceiver mReceiver = new PointsChangeReceiver();
	public String url;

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

	@Override
	public void onResume() {
		super.onResume();
		// Within a pager, only the visible page registers here; other pages wait for
		// setUserVisibleHint.
		if (getUserVisibleHint()) {
			initSensorStuff();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configWeb() {
		MakeWebViewCommonSetting.setWebView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (getActivity() != null)
					((CouponManager) getActivity()).setLoading(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (getActivity() != null) {
					((CouponManager) getActivity()).setLoading(false);
					setPoints();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		webView.loadUrl(WebUrls.getShakeUrl());
	}

	private void onShakeBonus() {
		showShaking(true);
		isGettingPoints = true;
		new PythonService().shakepoints(ManagerCenter.getManagerCenter()
				.getAccountManager().getUsernameIfExisted(),
				new BaseWebservice.OnReceiveWebserviceDataListener() {

					@Override
					public void onReceiveFromWebservice(WsResult<?> wsResult) {
						isGettingPoints = false;
						showShaking(false);
						if (wsResult.isSuccess()) {
							BonusBean bean = (BonusBean) wsResult.getResult();
							CouponManager manageActivity = (CouponManager) getActivity();
							if (manageActivity != null) {
								// The server's total replaces the local score rather than being
								// added to it. The broadcast this sends also reaches this
								// fragment's own receiver.
								manageActivity.setCurrentJiFen(bean.getTotal());
							}
							showSuccess(bean.getPoint());
						} else if (wsResult.getState().equals("FAIL:EXCEED")) {
							showFailHint(false);
							stopSensor();
						}
					}
				});
	}

	private void showShaking(boolean isShake) {
		String urlString = "javascript:Shake.showShaking("
				+ Boolean.toString(isShake) + ")";
		webView.loadUrl(urlString);
	}

	private void showSuccess(int point) {
		String urlString = "javascript:Shake.showSuccess(" + point + ")";
		webView.loadUrl(urlString);
	}

	private void showFailHint(boolean isAllowToShake) {
		String urlString = "javascript:Shake.showHint("
				+ Boolean.toString(isAllowToShake) + ")";
		webView.loadUrl(urlString);
	}

	private void initSensorStuff() {
		// The null check keeps repeated calls from registering twice; stopSensor resets the field
		// so a later call registers again.
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) getActivity().getSystemService(
					Context.SENSOR_SERVICE);
			mVibrator = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
			mSensorManager.registerListener(this, mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	private void setPoints() {
		CouponManager manager = ((CouponManager) getActivity());
		// An unknown score (-1) is not pushed, so the page keeps what it already showed.
		if (manager != null && manager.getCurrentJiFen() != -1) {
			final String pattern = "javascript:Shake.setJifen(%d)";
			webView.loadUrl(String
					.format(pattern, ((CouponManager) getActivity())
							.getCurrentJiFen()));
		}
	}

	private void listenToPointGottenBroadcast() {
		LocalBroadcastManager lbManager = LocalBroadcastManager
				.getInstance(getActivity());
		lbManager.registerReceiver(mReceiver, new IntentFilter(
				CouponManager.ACTION_POINT_CHANGED));
	}

	public void stopSensor() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (mReceiver != null)
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mReceiver);
	}

	class PointsChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			setPoints();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the accelerometer whenever the fragment leaves the foreground; onResume or
		// setUserVisibleHint registers it again.
		stopSensor();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager may mark this page visible before it is attached; onResume registers then.
		if (isVisibleToUser && isResumed()) {
			initSensorStuff();
		} else {
			stopSensor();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// a strong acceleration on any axis counts as a shake
			if ((Math.abs(values[0]) > 18 || Math.abs(values[1]) > 18 || Math
					.abs(values[2]) > 18)) {
				// Vibrates on every strong reading, even while a request is still pending.
				mVibrator.vibrate(300);
				if (!isGettingPoints)
					onShakeBonus();
			}
		}
	}
}
