/*
 * Serves two screens, chosen by the boolean isCredit extra. When it is true, the screen loads the
 * logged-in user's exchange records into a list. Otherwise the user picks coupons for an
 * OrderInfoBean passed in as "orderBean". In coupon mode the account manager is asked for coupons
 * usable at the order's full price, and tapping a row toggles that coupon in the order's coupon
 * set through a CouponFilter. Leaving by the back key or the left bar button returns the order as
 * "orderWithCoupon" with RESULT_OK. Both loads are asynchronous and start only when logged in;
 * their callbacks stop the bar's loading indicator and set the adapter.
 */
package com.lanletia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanletia.R;
import com.lanletia.adapter.ChooseCouponAdapter;
import com.lanletia.adapter.JifenActivityListAdapter;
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
	
	/**
	 * Set only in coupon mode, from the "orderBean" extra; in credit mode it stays null, so the
	 * returned extra is null too. The coupon filter edits this object's coupon set in place.
	 */
	private OrderInfoBean order;
	ListView listView;
	List<JifenActivityBean> list;
	NavigationBar navigationBar;
	/**
	 * Intent key for the mode; when the extra is absent it reads as false, which gives coupon
	 * mode.
	 */
	public static final String EXTRA_ISCREDIT = "isCredit";
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list);
		
		
		initComponents();
	};
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);		
	}
	
	private void initComponents() {
		listView=(ListView)findViewById(R.id.notice_list);
		navigationBar=(NavigationBar)findViewById(R.id.navigationBar);
		if (getIntent().getBooleanExtra(EXTRA_ISCREDIT, false)){
			navigationBar.setTitle(getString(R.string.page_title_exchange_history));
			configListView();
		}else{
			navigationBar.setTitle(getString(R.string.page_title_coupon));
			navigationBar.setOnLeftButtonClickListener(new NavigationBar.OnBarButtonClickListener() {
				public void onClick(View view) {
					handleResult();
				}
			});
			listView.setDividerHeight(1);
			
			order = (OrderInfoBean) getIntent().getSerializableExtra("orderBean");
			
			// The coupon list and tap handling are set up only when an order arrived; without one
			// the list stays empty, but the left button still returns a result.
			if (order != null){
				configCouponList();
				setOnItemClick();
			}
		}

	}

	private void handleResult() {
		Intent intent=new Intent();
		intent.putExtra("orderWithCoupon", order);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Every back press sets the result and finishes before passing the key to super, so leaving by
	 * back always yields RESULT_OK, never a cancel.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleResult();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void configListView() {
		navigationBar.setLoading(true);
		if (ManagerCenter.getManagerCenter().getAccountManager().isLogin()) {
			ManagerCenter.getManagerCenter().getAccountManager().getMyExchanges(
					new ManagerCenter.OnManagerFinishJobListener() {
						public void onManagerFinishJob(boolean success, String message, Object userinfo) {
							navigationBar.setLoading(false);
							// On failure an empty list is used instead, so the adapter is always
							// set once the callback runs.
							if (success) {
								list=(List<JifenActivityBean>) userinfo;
							} else {
								list=new ArrayList<JifenActivityBean>();
							}
							listView.setAdapter(new JifenActivityListAdapter(CreditExchangeHistory.this, list));
						}
					});
		}
	}
	private void configCouponList() {
		navigationBar.setLoading(true);
		
		//订单中商品总金额 = 商品原价总和 + 配送费原价总和
		float total = order.getOrginalDeliverFee() + order.getProductTotalPrice();
		// The total comes from original prices, e.g. products 80 plus delivery 20 gives 100; the
		// account manager is asked for coupons against that amount.
		if (ManagerCenter.getManagerCenter().getAccountManager().isLogin()) {
			ManagerCenter.getManagerCenter().getAccountManager().getAvailCoupons(total,  new ManagerCenter.OnManagerFinishJobListener() {
				public void onManagerFinishJob(boolean success, String message, Object userinfo) {
					navigationBar.setLoading(false);
					List<CouponBean> coupons;
					
					if (success) {
						coupons = (List<CouponBean>) userinfo;
					} else {
						coupons = new ArrayList<CouponBean>();
						
						navigationBar.setTitle(getString(R.string.hint_fail_to_get_coupons));
					}
					
					// This check also runs after the failure branch, so a failed load ends with
					// the no-coupons title in place of the failure title.
					if (coupons.size() == 0) {
						//没有可用的优惠券
						navigationBar.setTitle(getString(R.string.hint_no_coupons));
					}
					
					listView.setAdapter(new ChooseCouponAdapter(CreditExchangeHistory.this, coupons, order.getCouponSet()));			
				}
			});
		}
	}

	private void setOnItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				View button = view.findViewById(R.id.chbx_isChoosen);
				ChooseCouponAdapter adapter = (ChooseCouponAdapter) parent.getAdapter();
				CouponBean bean = (CouponBean) adapter.getItem(position);
				
				
				boolean isSuccess = setCouponSet(bean);
				
				// The checkbox is flipped only when the filter reports a change, so its selected
				// state follows whether the coupon was added or removed; refused taps leave it as
				// it was.
				if (isSuccess) {
					button.setSelected(!button.isSelected());
				}
			}
			
		});
	}
	/**
	 * @param bean
	 * @return 优惠券是否被使用
	 */
	private boolean setCouponSet(CouponBean bean) {
		// Hands the bean and a filter to the order and returns its answer. In the filter, a
		// missing coupon set or a miaosha order changes nothing, and an already chosen coupon is
		// removed. A delivery-only coupon is refused when the original delivery fee is zero or
		// less; anything else goes through addCoupon.
		boolean isSuccess = order.setCouponSet(bean, new OrderInfoBean.CouponFilter() {
			
			@Override
			public boolean setCouponSet(CouponBean bean) {
				boolean handled = false;
				
				if (order.getCouponSet() == null || order.isMiaosha()) {
					
				} else if (order.getCouponSet().contains(bean)) {
					removeCoupon(bean, order);
					handled = true;
				} else if (order.getOrginalDeliverFee() <= 0 && bean.isOnlyForDeliverFee()) {
					//只为配送费使用的优惠券不能在没有配送费的订单中使用
					Toast.makeText(CreditExchangeHistory.this, R.string.toast_order_contain_no_fee, Toast.LENGTH_SHORT).show();
				} else {
					handled = addCoupon(bean, order);
				}
				
				return handled;
			}
			
			/**
			 * @param bean
			 * @param order
			 * @return 优惠券是否被使用
			 */
			private boolean addCoupon(CouponBean bean, OrderInfoBean order) {
				boolean handled = false;
				
				if (bean !=null) {
					float min_money = 0;
					Set<CouponBean> set = order.getCouponSet();
					
					// Sums the minimum spend of every coupon already chosen, so stacked coupons
					// must fit the order total together.
					for (CouponBean coupon : set) {
						min_money += coupon.getUse_min_amount();
					}
					
					// Example: total 100 with chosen coupons needing 50; a new coupon needing 40
					// passes (90 ≤ 100), while one needing 60 is refused (110 > 100).
					if (isAllowToAdd(bean, order, min_money)) {
						//满足条件，允许使用
						set.add(bean);
						handled = true;
					} else {
						//金额不够，不允许使用
						Toast.makeText(CreditExchangeHistory.this, R.string.toast_max_usable_coupon_num, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(CreditExchangeHistory.this, R.string.toast_max_usable_coupon_num, Toast.LENGTH_SHORT).show();
				}
				
				return handled;
			}
			
			/**
			 * 是否允许使用该优惠券
			 * @param bean
			 * @param order
			 * @param min_money 已使用的优惠券标示的最低消费金额
			 * @return
			 */
			private boolean isAllowToAdd(CouponBean bean, OrderInfoBean order, float min_money) {
				return order.getProductTotalPrice() + order.getOrginalDeliverFee() >= (bean.getUse_min_amount() + min_money);
			}
			
			private void removeCoupon(CouponBean bean, OrderInfoBean order) {
				if (order.getCouponSet().contains(bean)) {
					order.getCouponSet().remove(bean);
				}
			}

		});
		
		return isSuccess;
	}
}
