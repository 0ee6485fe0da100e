/*
 * Supplies the two pages of a tabbed pager, delivery and pick-up contacts. Each page is a
 * ContactItemsFragment that is told its type through a field. Page titles come from a static array
 * whose length also sets the page count.
 */
package com.lanletia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanletia.activity.contacts.ContactItemsFragment;

public class ContactPagerAdapter extends FragmentPagerAdapter {
	
	private static String[] titles = { "物流配送", "客户自提" };
	private ContactItemsFragment expressFragment;
	private ContactItemsFragment pickUpFragment;

	public ContactPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions past the array get an empty title.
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
			// Each fragment is created on first request and cached, and its type is set before the
			// pager receives it.
			if (expressFragment == null) {
				expressFragment = new ContactItemsFragment();
				expressFragment.contactType = "EXPRESS";
			}
			fragment = expressFragment;
			break;
		case 1:
			if (pickUpFragment == null) {
				pickUpFragment = new ContactItemsFragment();
				pickUpFragment.contactType = "PICKUP";
			}
			fragment = pickUpFragment;
			break;
		}
		// Any position other than 0 or 1 returns null. getCount keeps the pager to those two.
		return fragment;
	}
}
