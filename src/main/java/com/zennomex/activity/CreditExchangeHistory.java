/*
 * Serves two lists, chosen by the isCredit extra: the signed-in user's credit exchange history, or
 * a coupon picker for the order passed as orderBean. In picker mode, a tap asks the order to add
 * or drop that coupon under the rules in an inline CouponFilter. The row's checkbox flips only
 * when that succeeds. The left button and the back key return the order, coupons included, as
 * orderWithCoupon with RESULT_OK. The back key does this in history mode too, where the returned
 * order is null.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennomex.R;
import com.zennomex.adapter.ChooseCouponAdapter;
import com.zennomex.adapter.JifenActivityListAdapter;
import com.zennomex.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.CouponBean;
import com.evralin.bean.JifenActivityBean;
import com.evralin.bean.OrderInfoBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CreditExchangeHistory extends Activity {

    ListView listView;
    NavigationBar navigationBar;
    List<JifenActivityBean> list;
    public static final String EXTRA_ISCREDIT = "isCredit";
    private OrderInfoBean order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_list);
        initComponents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initComponents() {
        listView = (ListView) findViewById(R.id.notice_list);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);

        if (getIntent().getBooleanExtra(EXTRA_ISCREDIT, false)) {
            navigationBar.setTitle(getString(R.string.page_title_exchange_history));
            configListView();
        } else {
            navigationBar.setTitle(getString(R.string.page_title_coupon));
            navigationBar.setOnLeftButtonClickListener(new NavigationBar.OnBarButtonClickListener() {

                @Override
                public void onClick(View v) {
                    handleResult();
                }
            });
            listView.setDividerHeight(1);
            order = (OrderInfoBean) getIntent().getSerializableExtra("orderBean");
            // Without an order, no list is loaded and taps are not wired.
            if (order != null) {
                configCouponList();
                setOnItemClick();
            }
        }
    }


    private void handleResult() {
        Intent intent = new Intent();
        // The order goes back with whatever coupons were toggled on.
        intent.putExtra("orderWithCoupon", order);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back press goes through handleResult, which sets the result and finishes before the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void configListView() {
        navigationBar.setLoading(true);
        // Only a logged-in user triggers the request; a failed request shows an empty list.
        if (ManagerCenter.getManagerCenter().getAccountManager().isLogin()) {
            ManagerCenter.getManagerCenter().getAccountManager()
                    .getMyExchanges(new ManagerCenter.OnManagerFinishJobListener() {

                        @Override
                        public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                            navigationBar.setLoading(false);
                            if (success) {
                                list = (List<JifenActivityBean>) userinfo;
                            } else {
                                list = new ArrayList<JifenActivityBean>();
                            }
                            listView.setAdapter(new JifenActivityListAdapter(CreditExchangeHistory.this, list));
                        }
                    });
        }
    }

    private void configCouponList() {
        navigationBar.setLoading(true);
        // Coupons are requested against the order's full amount: a delivery fee of 10 and products
        // of 90 ask for coupons usable on 100.
        float total = order.getOrginalDeliverFee() + order.getProductTotalPrice();
        if (ManagerCenter.getManagerCenter().getAccountManager().isLogin()) {
            ManagerCenter.getManagerCenter().getAccountManager()
                    .getAvailCoupons(total, new ManagerCenter.OnManagerFinishJobListener() {

                        @Override
                        public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                            navigationBar.setLoading(false);
                            List<CouponBean> coupons;
                            if (success) {
                                coupons = (List<CouponBean>) userinfo;
                            } else {
                                coupons = new ArrayList<CouponBean>();
                                navigationBar.setTitle(getString(R.string.hint_fail_to_get_coupons));
                            }
                            // An empty list sets the no-coupons title.
                            if (coupons.size() == 0) {
                                navigationBar.setTitle(getString(R.string.hint_no_coupons));
                            }
                            // The adapter receives the order's coupon set so it can mark the
                            // chosen rows.
                            listView.setAdapter(new ChooseCouponAdapter(CreditExchangeHistory.this, coupons, order
                                    .getCouponSet()));
                        }
                    });
        }
    }

    private void setOnItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checkbox view is flipped by hand instead of rebinding the list, and only
                // when the coupon set changed, so it follows set membership.
                View button = view.findViewById(R.id.chbx_isChoosen);
                ChooseCouponAdapter adapter = (ChooseCouponAdapter) parent.getAdapter();
                CouponBean bean = (CouponBean) adapter.getItem(position);
                boolean isSuccess = setCouponSet(bean);
                if (isSuccess) {
                    button.setSelected(!button.isSelected());
                }
            }
        });
    }

    private boolean setCouponSet(CouponBean bean) {
        // The order receives this filter, and the boolean it returns decides whether the row's
        // checkbox flips.
        boolean isSuccess = order.setCouponSet(bean, new OrderInfoBean.CouponFilter() {

            // Removes the coupon only if it is present; setCouponSet has already checked
            // membership before calling this.
            private void removeCoupon(CouponBean bean, OrderInfoBean order) {
                if (order.getCouponSet().contains(bean)) {
                    order.getCouponSet().remove(bean);
                }
            }

            // Sums the minimum spend of the coupons already chosen, and allows the new one only if
            // the order total covers that sum plus its own minimum. With a total of 100 and chosen
            // minimums of 50, a coupon needing 30 fits (80), but one needing 60 does not (110). A
            // null or refused coupon shows the limit-reached toast and returns false.
            private boolean addCoupon(CouponBean bean, OrderInfoBean order) {
                boolean result = false;
                if (bean != null) {
                    float min_money = 0;
                    Set<CouponBean> set = order.getCouponSet();
                    for (CouponBean coupon : set) {
                        min_money += coupon.getUse_min_amount();
                    }
                    if (isAllowToAdd(bean, order, min_money)) {
                        set.add(bean);
                        return true;
                    }
                }
                ToastUtils.toastShow("已达到使用上限", false);
                return result;
            }

            private boolean isAllowToAdd(CouponBean bean, OrderInfoBean order, float min_money) {
                return order.getProductTotalPrice() + order.getOrginalDeliverFee() >= (bean.getUse_min_amount() + min_money);
            }

            // Nothing changes when the order has no coupon set or isMiaosha is true. An already
            // chosen coupon is removed. A delivery-fee-only coupon is refused with a toast when
            // the original delivery fee is zero or less. Any other coupon goes through addCoupon.
            @Override
            public boolean setCouponSet(CouponBean bean) {
                boolean result = false;
                if (order.getCouponSet() != null && !order.isMiaosha()) {
                    if (order.getCouponSet().contains(bean)) {
                        removeCoupon(bean, order);
                        result = true;
                    } else if (order.getOrginalDeliverFee() <= 0 && bean.isOnlyForDeliverFee()) {
                        ToastUtils.toastShow("本订单并没有产生运费", false);
                    } else {
                        result = addCoupon(bean, order);
                    }
                }
                return result;
            }
        });
        return isSuccess;
    }
}
