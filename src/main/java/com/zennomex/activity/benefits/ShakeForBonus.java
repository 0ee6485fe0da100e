/*
 * Turns shaking the phone into a request for bonus points, with the results shown on a web page.
 * The accelerometer listener runs only while this tab is visible and resumed. onSensorChanged
 * detects a strong movement, vibrates, and calls onShakeBonus unless a request is already under
 * way. onShakeBonus tells the page to animate and asks the web service for points. On success it
 * stores the new total in the host CouponManager and shows the points won; an over-limit failure
 * shows a hint and stops the sensor. Points reach the page through Shake.setJifen after each load
 * and each ACTION_POINT_CHANGED broadcast.
 */
package com.zennomex.activity.benefits;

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

import com.zennomex.R;
import com.zennomex.util.MakeWebViewCommonSetting;
import com.zennomex.util.WebUrls;
import com.zennomex.web.BonusBean;
import com.zennomex.web.PythonService;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

/**
 * 摇一摇
 */
public class ShakeForBonus extends Fragment implements SensorEventListener {

    private WebView webView;

    public String url;

    /**
     * 正在请求摇一摇积分时为true，不做计时器
     */
    private boolean isGettingPoints = false;

    /**
     * Non-null only while the listener is registered; initSensorStuff and stopSensor both use it
     * as the registered flag.
     */
    private SensorManager mSensorManager;
    private Vibrator mVibrator;

    private BroadcastReceiver mReceiver = new PointsChangeReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        View root = inflater.inflate(R.layout.shake_bonus_fragment, container, false);
        webView = (WebView) root.findViewById(R.id.webPage);
        configWeb();
        listenToPointGottenBroadcast();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sensor listening resumes here while this tab is the one shown. initSensorStuff skips
        // registration if it is already registered.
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
                // The null check covers callbacks that arrive after the fragment has left its
                // activity; the cast assumes the host is always CouponManager.
                if (getActivity() != null) {
                    ((CouponManager) getActivity()).setLoading(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (getActivity() != null) {
                    ((CouponManager) getActivity()).setLoading(false);
                    // Points are pushed only while the fragment is attached, and setPoints also
                    // skips them while the total is still -1.
                    setPoints();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // A failed load hides the web view, so the later JavaScript calls go to a page the
                // user cannot see.
                view.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.loadUrl(WebUrls.getShakeUrl());
    }

    private void onShakeBonus() {
        showShaking(true);
        // Set before the request so that further shakes during the call do not start a second one;
        // the reply clears it first.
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
                                // The server's total replaces the stored value instead of being
                                // added to it. setCurrentJiFen then broadcasts, which refreshes
                                // the points on both tabs.
                                manageActivity.setCurrentJiFen(bean.getTotal());
                            }
                            showSuccess(bean.getPoint());
                        } else {
                            // Only the state FAIL:EXCEED shows a hint and stops the sensor. Any
                            // other failure just ends the animation, so later shakes try again.
                            if (wsResult.getState().equals(
                                    "FAIL:EXCEED")) {
                                showFailHint(false);
                                // After this, shaking does nothing until onResume or the tab being
                                // shown again registers the listener.
                                stopSensor();
                            }
                        }
                    }
                });
    }

    private void showShaking(boolean isShake) {
        // For example, showShaking(true) loads javascript:Shake.showShaking(true) and
        // showShaking(false) ends the animation the same way.
        String urlString = "javascript:Shake.showShaking("
                + Boolean.toString(isShake) + ")";
        webView.loadUrl(urlString);
    }

    private void showSuccess(int point) {
        String urlString = "javascript:Shake.showSuccess(" + point + ")";
        webView.loadUrl(urlString);
    }

    private void showFailHint(boolean isAllowToShake) {
        // onShakeBonus passes false, which produces javascript:Shake.showHint(false).
        String urlString = "javascript:Shake.showHint("
                + Boolean.toString(isAllowToShake) + ")";
        webView.loadUrl(urlString);
    }

    private void initSensorStuff() {
        // via sensor manager
        if (mSensorManager == null) {
            // The vibrator is fetched together with the sensor manager, so onSensorChanged can use
            // it as soon as events start to arrive.
            mSensorManager = (SensorManager) getActivity().getSystemService(
                    Context.SENSOR_SERVICE);
            mVibrator = (Vibrator) getActivity().getSystemService(
                    Context.VIBRATOR_SERVICE);
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void setPoints() {
        CouponManager manager = (CouponManager) getActivity();
        if (manager != null) {
            // -1 means the points are not known yet, and the page is then left without a value.
            // For example, 350 points produces javascript:Shake.setJifen(350).
            if (manager.getCurrentJiFen() != -1) {
                String pattern = "javascript:Shake.setJifen(%d)";
                webView.loadUrl(String.format(pattern, ((CouponManager) getActivity()).getCurrentJiFen()));
            }
        }
    }

    private void listenToPointGottenBroadcast() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(mReceiver, new IntentFilter(CouponManager.ACTION_POINT_CHANGED));
    }

    public void stopSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            // Clearing the field lets a later initSensorStuff call register the listener again.
            mSensorManager = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mReceiver != null) {
            LocalBroadcastManager
                    .getInstance(getActivity())
                    .unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always stops listening; onResume starts it again only if this tab is the one
        // shown.
        stopSensor();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The sensor listens only while this tab is shown to the user and resumed; the hint may
        // come before the fragment is attached, and onResume starts it then. Leaving the tab
        // stops it.
        super.setUserVisibleHint(isVisibleToUser);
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
            // A reading above 18 on any single axis counts as a shake. Each axis is checked on its
            // own, so readings of 3, 19 and 5 trigger it, while 10, 10 and 10 do not.
            if ((Math.abs(values[0]) > 18 || Math.abs(values[1]) > 18 || Math
                    .abs(values[2]) > 18)) {
                // The phone vibrates on every strong reading, even while a request is running;
                // only the new request is skipped.
                mVibrator.vibrate(300);
                if (!isGettingPoints) onShakeBonus();
            }
        }

    }

    /**
     * Pushes the new total into the page on every ACTION_POINT_CHANGED broadcast, including
     * broadcasts caused by this fragment's own shakes.
     */
    class PointsChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setPoints();
        }
    }
}
