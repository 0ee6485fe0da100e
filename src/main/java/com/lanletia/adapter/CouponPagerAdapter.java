/*
 * Supplies the two pages of a tabbed pager: a shake-for-points page and a coupon list. Titles come
 * from a static array that also fixes the page count. Each fragment is built on first request and
 * then reused.
 */
package com.lanletia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanletia.activity.benefits.CouponsListFragment;
import com.lanletia.activity.benefits.ShakeForBonus;

public class CouponPagerAdapter extends FragmentPagerAdapter {
	
	private static String[] titles = { "摇积分", "换优惠券" };
	private Fragment shakeFragment;
	private Fragment exchangeFragment;

	public CouponPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions beyond the titles fall back to an empty string.
		if (titles != null && titles.length > position) {
			return titles[position];
		}
		return "";
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (shakeFragment == null) {
				shakeFragment = new ShakeForBonus();
			}
			fragment = shakeFragment;
			break;
		case 1:
			if (exchangeFragment == null) {
				exchangeFragment = new CouponsListFragment();
			}
			fragment = exchangeFragment;
			break;
		}
		// Null for positions other than 0 and 1, which getCount never exposes.
		return fragment;
	}
}
