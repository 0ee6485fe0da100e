/*
 * Hosts a tabbed pager of coupon fragments and holds the user's points score that those fragments
 * share. The score is read from the account when the activity is created. Fragments read it
 * through getCurrentJiFen and change it through setCurrentJiFen, which writes it back to the
 * account and sends a local broadcast so that each listening fragment can redraw it. Fragments
 * also drive the navigation bar's loading indicator through setLoading.
 */
package com.lanletia.activity.benefits;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.lanletia.R;
import com.lanletia.adapter.CouponPagerAdapter;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;

public class CouponManager extends FragmentActivity {
	private PagerSlidingTabStrip tabs;
	private NavigationBar navigationBar;

	public static final String ACTION_POINT_CHANGED = "pointsAlreadyChanged";

	/**
	 * A value of -1 marks an unknown score, and fragments check for it before showing or spending
	 * points.
	 */
	private int myCurrentPoints = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_viewpager_layout);

		// Points are loaded before the pager and its fragments are set up.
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
		navigationBar.setOnRightButtonClickListener(new NavigationBar.OnBarButtonClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CouponManager.this, MyCoupons.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The field and the account are updated before the broadcast, so receivers that call
	 * getCurrentJiFen see the new value.
	 */
	void setCurrentJiFen(int points) {
		myCurrentPoints = points;
		ManagerCenter.getManagerCenter().getAccountManager().getAccount()
				.setScore(points);
		sendBroadcase();
	}

	int getCurrentJiFen() {
		return myCurrentPoints;
	}

	public void setLoading(boolean isLoading) {
		navigationBar.setLoading(isLoading);
	}

	private void initPoints() {
		myCurrentPoints = ManagerCenter.getManagerCenter().getAccountManager()
				.getAccount().getScore();
	}

	private void sendBroadcase() {
		Intent intent = new Intent(ACTION_POINT_CHANGED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
