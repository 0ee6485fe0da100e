/*
 * Shows orders in two tabs, in progress and done, each a ListView over a list held by the order
 * manager. Checking a bottom radio button switches the tab and asks the manager to reload that
 * list, with no callback. The manager's "ordersSetChangedNotification" then lowers the loading
 * counter and sends a message to a main-looper handler, which refreshes both adapters. Tapping an
 * order opens OrderDetail for a result. Horizontal flings step the current tab index.
 */
package com.lanletia.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.lanletia.R;
import com.lanletia.adapter.MyOrdersListAdapter;
import com.lanletia.global.AppCommonInfos.IntentRequestCode;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.OrderInfoBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.util.NotificationCenter;
import com.evralin.view.NavigationBar;

public class MyOrders extends TabActivity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener,GestureDetector.OnGestureListener {

    private TabHost tabHost = null;
    private NavigationBar navigationBar;
    private ListView lvDoingOrders;
    private ListView lvDoneOrders;
    /**
     * Static, so they are shared across instances; each onCreate replaces them in configListViews.
     */
    private static MyOrdersListAdapter adapterDoing;
    private static MyOrdersListAdapter adapterDone;

    /**
     * Counts reloads still pending: each show increments and each notification decrements. With
     * two reloads in flight, the first notification brings the count to 1 and the spinner stays
     * on; the second brings it to 0 and turns it off.
     */
    private int loadingTask = 0;
    /**
     * Set to null in onDestroy, so notifications that arrive later skip the refresh.
     */
    Handler mHandler;

    /**
     * The activity is its own gesture listener, which supplies onFling and the other callbacks
     * below.
     */
    GestureDetector gestureDetector = new GestureDetector(this);
    /**
     * Upper bound for index when flinging forward.
     */
    private final int count = 4;
    private int index = 0;

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("my Orders");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("my Orders");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_orders);

        initComponents();

        // Passes the refresh through mHandler, which is bound to the main looper, so
        // notifyDataSetChanged runs on the UI thread whichever thread posts the notification.
        NotificationCenter.defaultCenter().addObserver(this, "ordersSetChangedNotification", new NotificationCenter.NotificationListener() {
            @Override
            public void onReceiveNotification(Object data) {
                dismissIndeterminateProgressBar();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every observer registered with this activity as the key.
        NotificationCenter.defaultCenter().removeObserver(this);
        mHandler = null;
    }

    /**
     * The order matters: list views must be looked up before tabs use their ids, and mHandler must
     * exist before onCreate registers the observer that uses it.
     */
    private void initComponents() {
        getViewReference();

        initTabHost();

        configRadioButton();

        configListViews();

        mHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                refreshListView();
            }
        };

    }

    //配置底部的Radio（进行中，已完成）
    private void configRadioButton() {
        ((RadioButton)findViewById(R.id.radio_btn_my_orders_doing)).setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.radio_btn_my_orders_done)).setOnCheckedChangeListener(this);
    }

    //初始化TabHost
    private void initTabHost() {
        tabHost = getTabHost();
        // Tabs use list view ids as content; the tags "doing" and "done" are the ones
        // onCheckedChanged switches by.
        tabHost.addTab(prepareTabSpec("doing", "doing", R.drawable.ic_launcher, R.id.lv_doing_orders));
        tabHost.addTab(prepareTabSpec("done", "done", R.drawable.ic_launcher, R.id.lv_done_orders));
    }

    //获得View的引用
    private void getViewReference() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        lvDoingOrders = (ListView) findViewById(R.id.lv_doing_orders);
        lvDoneOrders = (ListView) findViewById(R.id.lv_done_orders);
    }

    //配置listView
    private void configListViews() {
        // The adapters wrap the manager's current lists; the reloads in
        // refreshUnfinishOrders/refreshFinishOrders are followed only by notifyDataSetChanged, not
        // by new adapters.
        adapterDoing = new MyOrdersListAdapter(this,
                ManagerCenter.getManagerCenter().getOrderManager().getUnfinishOrders());
        adapterDone = new MyOrdersListAdapter(this,
                ManagerCenter.getManagerCenter().getOrderManager().getFinishOrders());
        lvDoingOrders.setAdapter(adapterDoing);
        lvDoneOrders.setAdapter(adapterDone);
        lvDoingOrders.setOnItemClickListener(this);
        lvDoneOrders.setOnItemClickListener(this);
    }

    private void refreshListView() {
        adapterDoing.notifyDataSetChanged();
        adapterDone.notifyDataSetChanged();
    }

    private TabHost.TabSpec prepareTabSpec(String tag, String resStr,  int resIcon, int viewId) {
        return tabHost.newTabSpec(tag)
                .setIndicator(resStr, getResources().getDrawable(resIcon))
                .setContent(viewId);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other radio button fires this too, so only the button becoming checked
        // switches tabs and reloads.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_btn_my_orders_doing:
                    tabHost.setCurrentTabByTag("doing");
                    refreshUnfinishOrders();
                    break;
                case R.id.radio_btn_my_orders_done:
                    tabHost.setCurrentTabByTag("done");
                    refreshFinishOrders();
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshUnfinishOrders() {
        showIndeterminateProgressBar();
        // Passes a null listener; completion is seen only through the notification registered in
        // onCreate.
        ManagerCenter.getManagerCenter().getOrderManager().getUnfinishOrders(null);
    }

    private void refreshFinishOrders() {
        showIndeterminateProgressBar();
        ManagerCenter.getManagerCenter().getOrderManager().getFinishOrders(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderInfoBean bean = (OrderInfoBean) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, OrderDetail.class);
        // The order bean travels as an intent extra, and the request code marks the result as
        // coming from order detail.
        intent.putExtra("order", bean);
        startActivityForResult(intent, IntentRequestCode.REQ_MYORDERS_ORDERDETAIL_WAITCONFIRM);
    }

    /**
     * NavigationBar进入一个等待状态
     */
    private void showIndeterminateProgressBar() {
        loadingTask++;
        navigationBar.setLoading(true);
    }

    /**
     * NavigationBar停止等待状态
     */
    private void dismissIndeterminateProgressBar() {
        loadingTask--;
        if (loadingTask <= 0) {
            navigationBar.setLoading(false);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Swiping left (start x greater than end x) moves to the next tab while index < count;
        // swiping right moves back while index > 0. Only one branch can match a given fling, so
        // from index 0 a left swipe selects tab 1.
        if (e1.getX() > e2.getX()&&index<count) {
            tabHost.setCurrentTab(++index);
        }
        if (e1.getX() < e2.getX()&&index>0) {
            tabHost.setCurrentTab(--index);
        }
        return false;
    }

    /**
     * The remaining gesture callbacks consume nothing and do nothing.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
