/*
 * Provides two pager pages: ShakeForBonus at position 0 and CouponsListFragment at position 1,
 * titled from the static array. Each fragment is created on its first getItem call and cached in a
 * field, so repeated calls on this adapter return the same instance.
 */
package com.zennomex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zennomex.activity.benefits.CouponsListFragment;
import com.zennomex.activity.benefits.ShakeForBonus;

public class CouponPagerAdapter extends FragmentPagerAdapter {

    private static String[] titles = new String[] {"摇积分", "换优惠券"};

    private Fragment shakeFragment;
    private Fragment exchangeFragment;


    public CouponPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions get an empty title rather than an ArrayIndexOutOfBoundsException.
        return titles != null && titles.length > position ? titles[position] : "";
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * Positions other than 0 and 1 return null; getCount keeps the pager to those two.
     */
    @Override
    public Fragment getItem(int position) {

        Fragment frag = null;
        switch (position) {
            case 0:
                if (shakeFragment == null) {
                    shakeFragment = new ShakeForBonus();
                }
                frag = shakeFragment;
                break;
            case 1:
                if (exchangeFragment == null) {
                    exchangeFragment = new CouponsListFragment();
                }
                frag = exchangeFragment;
                break;
        }
        return frag;
    }
}
