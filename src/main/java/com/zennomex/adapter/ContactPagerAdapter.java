/*
 * Provides two tabs, each a ContactItemsFragment, whose contactType is "EXPRESS" at position 0 and
 * "PICKUP" at position 1. Titles come from the static array. Each fragment is created on first
 * request, gets its contactType before it is returned, and is cached in a field so later calls on
 * this adapter return the same instance.
 */
package com.zennomex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zennomex.activity.contacts.ContactItemsFragment;

public class ContactPagerAdapter extends FragmentPagerAdapter {

    private static String[] titles = new String[] {"物流配送", "客户自提"};

    private ContactItemsFragment expressFragment;
    private ContactItemsFragment pickUpFragment;

    public ContactPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the array gives an empty title instead of throwing.
        return titles != null && titles.length > position ? titles[position] : "";
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * getCount is 2, so only positions 0 and 1 are expected; any other position falls through and
     * returns null.
     */
    @Override
    public Fragment getItem(int position) {

        Fragment frag = null;
        switch (position) {
            case 0:
                if (expressFragment == null) {
                    expressFragment = new ContactItemsFragment();
                    expressFragment.contactType = "EXPRESS";
                }
                frag = expressFragment;
                break;
            case 1:
                if (pickUpFragment == null) {
                    pickUpFragment = new ContactItemsFragment();
                    pickUpFragment.contactType = "PICKUP";
                }
                frag = pickUpFragment;
                break;
        }
        return frag;
    }
}
