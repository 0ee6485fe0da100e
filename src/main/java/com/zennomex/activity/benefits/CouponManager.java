/*
 * Hosts the coupon screens as swipeable tabs and keeps the user's current points for them. The tab
 * fragments read points through getCurrentJiFen and report new totals through setCurrentJiFen.
 * That method also writes the total to the shared account and sends a local ACTION_POINT_CHANGED
 * broadcast, so every tab listening for it refreshes its page. The fragments turn the navigation
 * bar's loading indicator on and off through setLoading, and the bar's right button opens
 * MyCoupons.
 */
package com.zennomex.activity.benefits;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.zennomex.R;
import com.zennomex.adapter.CouponPagerAdapter;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;

/**
 * 优惠券页面，通过标签页左右滑动切换
 */
public class CouponManager extends FragmentActivity {
    /**
     * Action string of the local broadcast sent after each change of points; the fragments
     * register their receivers with this same string.
     */
    public static final String ACTION_POINT_CHANGED = "pointsAlreadyChanged";
    private PagerSlidingTabStrip tabs;
    // 当前用户的积分，-1表示尚未获取到
    private int myCurrentPoints = -1;
    private NavigationBar navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_viewpager_layout);
        // Points are read from the account before the pager is built, so the value is in place
        // when the tabs first ask for it.
        initPoints();
        initComponents();
    }

    private void initComponents() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager.setAdapter(new CouponPagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        configNavigationBar();
    }

    private void configNavigationBar() {
        navigationBar.setRightButtonText(getString(R.string.menu_my_benifit));
        navigationBar
                .setOnRightButtonClickListener(new NavigationBar.OnBarButtonClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CouponManager.this,
                                MyCoupons.class);
                        startActivity(intent);
                    }
                });
    }


    /**
     * The field and the account are both updated before the broadcast goes out, so receivers that
     * call getCurrentJiFen read the new value.
     */
    void setCurrentJiFen(int point) {
        myCurrentPoints = point;
        ManagerCenter.getManagerCenter().getAccountManager().getAccount().setScore(point);
        sendBroadcase();
    }

    int getCurrentJiFen() {
        return myCurrentPoints;
    }

    /**
     * Relies on navigationBar, which initComponents sets during onCreate, so the fragments may
     * call it only after that.
     */
    public void setLoading(boolean isLoading) {
        navigationBar.setLoading(isLoading);
    }

    private void initPoints() {
        myCurrentPoints = ManagerCenter.getManagerCenter().getAccountManager().getAccount().getScore();
    }

    private void sendBroadcase() {
        Intent intent = new Intent(ACTION_POINT_CHANGED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
