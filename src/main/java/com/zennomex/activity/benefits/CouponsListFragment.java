/*
 * Shows the coupon list as a web page and exposes this fragment to the page's script under the
 * name Exchange. The page calls exchangeWithJifen, which asks for confirmation first, or
 * exchangeWithClick, which exchanges at once. Both lead to doExchange, which asks the web service
 * for the exchange and, on success, lowers the points held by the host CouponManager. After each
 * page load and each ACTION_POINT_CHANGED broadcast, setPoints pushes the current points into the
 * page by calling Coupon.setJifen. The receiver is registered in onCreateView and unregistered in
 * onDetach.
 */
package com.zennomex.activity.benefits;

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

import com.zennomex.R;
import com.zennomex.util.MakeWebViewCommonSetting;
import com.zennomex.util.ToastUtils;
import com.zennomex.util.WebUrls;
import com.zennomex.web.PythonService;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

/**
 * 优惠券一览
 */
public class CouponsListFragment extends Fragment {
    private WebView webView;

    /**
     * A single receiver object for the fragment's lifetime; onDetach must unregister the same
     * instance that onCreateView registered.
     */
    private BroadcastReceiver mReceiver = new PointsChangeReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        View root = inflater.inflate(R.layout.shake_bonus_fragment, container,
                false);
        webView = (WebView) root.findViewById(R.id.webPage);
        configWeb();
        listenToPointGottenBroadcast();
        return root;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configWeb() {
        MakeWebViewCommonSetting.setWebView(webView);
        // Passes the fragment itself, so the page's script can call only its methods marked
        // JavascriptInterface, through the name Exchange.
        webView.addJavascriptInterface(this, "Exchange");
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
                }
                // Points are pushed after every load because a freshly loaded page starts without
                // them; setPoints does its own check for a missing activity.
                setPoints();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // Loading starts here, and the client set above switches the loading indicator on and off
        // around it.
        webView.loadUrl(WebUrls.getCouponListUrl());
    }

    private void setPoints() {
        CouponManager manager = (CouponManager) getActivity();
        if (manager != null) {
            // For example, with 500 points the page receives javascript:Coupon.setJifen(500);
            // while points are still unknown, the value -1 is sent as it is.
            String pattern = "javascript:Coupon.setJifen(%d)";
            webView.loadUrl(String.format(pattern, ((CouponManager) getActivity()).getCurrentJiFen()));
        }
    }

    private void listenToPointGottenBroadcast() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(mReceiver, new IntentFilter(CouponManager.ACTION_POINT_CHANGED));
    }

    // 通过积分调用，有提示框出来
    @JavascriptInterface
    public void exchangeWithJifen(final int id, final int requiredJiFen) {
        // Page script calls in on the WebView's bridge thread; the toast and dialog need the main
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs each time the page asks, so it sees the latest value stored by
                // setCurrentJiFen rather than the value at page load.
                if (((CouponManager) getActivity()).getCurrentJiFen() == -1) {
                    //未获取到积分
                    ToastUtils.toastShow("尚未获取到您的积分，请稍候", false);
                    return;
                }
                // The message shows the cost the page passed in, for example 200. Confirming calls
                // doExchange with the same id and cost, while cancelling closes the dialog and
                // changes nothing.
                new AlertDialog.Builder(getActivity())
                        .setMessage("你确定要使用" + requiredJiFen + "积分来兑换这张优惠券")
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doExchange(id, requiredJiFen);
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
    }

    // 通过兑换券调用，没有提示框直接兑换
    @JavascriptInterface
    public void exchangeWithClick(final int id) {
        // A cost of zero means a successful exchange leaves the local points unchanged, since
        // doExchange subtracts zero.
        doExchange(id, 0);
    }

    /**
     * On success the cost is subtracted locally instead of fetching the score again. For example,
     * 500 points with a cost of 200 gives 300, which is stored and broadcast so both pages
     * refresh. On failure the server message is shown and the points stay as they were. The reply
     * goes to the screen the exchange started from, even if the user has left it meanwhile.
     */
    private void doExchange(final int id, final int requiredJiFen) {
        final CouponManager manager = (CouponManager) getActivity();
        // The request is made for the username held by the shared account manager, and the
        // listener's isSuccess result picks which toast is shown.
        new PythonService().exchangeCoupon(ManagerCenter.getManagerCenter()
                .getAccountManager().getUsernameIfExisted(), id,
                new BaseWebservice.OnReceiveWebserviceDataListener() {

                    @Override
                    public void onReceiveFromWebservice(WsResult<?> wsResult) {
                        if (wsResult.isSuccess()) {
                            Toast.makeText(manager,
                                    R.string.toast_success_to_exchange,
                                    Toast.LENGTH_SHORT).show();
                            int newPoints = manager.getCurrentJiFen();
                            newPoints = newPoints - requiredJiFen;
                            manager.setCurrentJiFen(newPoints);
                        } else {
                            Toast.makeText(manager, wsResult.getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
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

    /**
     * Refreshes the page's points on every ACTION_POINT_CHANGED broadcast. That includes
     * broadcasts caused by this fragment's own exchanges and by the shake tab.
     */
    class PointsChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setPoints();
        }
    }
}
