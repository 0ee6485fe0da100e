/*
 * Shows the shared buy cart as a checkable list, with a total for the checked items, a select-all
 * box, a clear button and a submit button that leads to order creation. The screen switches
 * between the list and an empty-cart panel from the cart's state. This happens at creation and
 * again on each buyCartChangedNotification, which also redraws the list and resyncs the select-all
 * box. Submitting needs a signed-in account: without one it opens sign-in for a result and, on
 * RESULT_OK, runs the submit again. The observer is removed in onDestroy.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.adapter.CartListAdapter;
import com.zennomex.global.AppCommonInfos.IntentRequestCode;
import com.zennomex.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.BuyCart;
import com.evralin.bean.BuyItemBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.util.NotificationCenter;
import com.evralin.view.NavigationBar;

import java.text.DecimalFormat;

/**
 * 购物车界面
 */
public class NewCart extends Activity {

	private LinearLayout bottomLayout;
	private ListView lvBuyCart;
	private TextView tvCartTotalMoney;
	private RelativeLayout cartEmpty;
	private CheckBox isChooseAllBox;
	private CartListAdapter adapter;
	private NavigationBar navigationBar;
	/**
	 * Two decimals and at least one integer digit: 12.5 becomes 12.50 and 0.3 becomes 0.30.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_cart);
		initComponents();
		// The observer is added after initComponents because its listener redraws through the
		// adapter created there.
		addDataChangeObserver();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("购物车");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("购物车");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes this screen off the notification center, so a closed screen is neither kept nor
		// updated.
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void initComponents() {
		lvBuyCart = (ListView) findViewById(R.id.buy_cart);
		tvCartTotalMoney = (TextView) findViewById(R.id.cart_total_money);
		cartEmpty = (RelativeLayout) findViewById(R.id.cart_empty);
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		bottomLayout = (LinearLayout) findViewById(R.id.cart_bottom_texts);
		isChooseAllBox = (CheckBox) findViewById(R.id.choose_all);

		configCheckBox();
		configNavigationBar();
		// Runs after configNavigationBar and sets the right button's visibility again to match
		// whichever layout it picks.
		handleCartByCondition();

		adapter = new CartListAdapter(this, MyApplication.buyCart.getCartItems());
		lvBuyCart.setAdapter(adapter);
		lvBuyCart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BuyItemBean buyItemBean = (BuyItemBean) parent.getAdapter().getItem(position);
				goToDetails(buyItemBean);
			}
		});
	}

	/** 配置全选CheckBox按钮 */
	private void configCheckBox() {
		setIsChooseAll();

		// 全选CheckBox事件监听
		isChooseAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
	}

	private void setIsChooseAll(){
		// Checked when the item count equals the checked count. For example, 3 items with 2
		// checked leave it unchecked, and an empty cart gives 0 == 0, so it is checked.
		if (MyApplication.buyCart.getCartItemCount() == MyApplication.buyCart.getCheckItemNum()) {
			isChooseAllBox.setChecked(true);
		} else {
			isChooseAllBox.setChecked(false);
		}
	}
	
	private void handleCartByCondition() {
		if (!MyApplication.buyCart.isEmpty()) {
			cartWithItemLayout();
		} else {
			emptyCartLayout();
		}
	}

	/** 配置NavigationBar样式 */
	private void configNavigationBar() {
		// 当购物车中有物品时候 设置右侧按钮为清空
		if (!MyApplication.buyCart.isEmpty()) {
			navigationBar.setRightButtonText(getString(R.string.menu_clear));
		} else {
			navigationBar.setRightButtonVisibility(View.GONE);
		}
		// 设置右侧按钮点击事件
		navigationBar.setOnRightButtonClickListener(new NavigationBar.OnBarButtonClickListener() {
			// Clearing asks for confirmation first; the cancel button has no listener and only
			// closes the dialog, leaving the cart as it was.
			@Override
			public void onClick(View button) {
				// 清空购物车时出现确认对话框
				new AlertDialog.Builder(NewCart.this)
						.setTitle(R.string.dialog_hint)
						.setMessage(R.string.dialog_clear_cart_confirm)
						.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// 清空列表
										MyApplication.buyCart.clear();
										navigationBar.setRightButtonVisibility(View.GONE);
									}
								}).setNegativeButton(android.R.string.cancel, null).show();

			}
		});
	}

	/** 配置购物车无商品界面样式 */
	private void emptyCartLayout() {
		// The empty panel replaces the list, the bottom total bar and the clear button.
		lvBuyCart.setVisibility(View.GONE);
		navigationBar.setRightButtonVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		cartEmpty.setVisibility(View.VISIBLE);
	}

	/** 配置购物车有商品界面样式 */
	private void cartWithItemLayout() {
		lvBuyCart.setVisibility(View.VISIBLE);
		navigationBar.setRightButtonVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		cartEmpty.setVisibility(View.GONE);
		// The total reflects only checked items; if summaryCheckedItemMoney returns 12.5, the text
		// reads 合计：¥12.50. It is recomputed each time this layout is applied.
		tvCartTotalMoney.setText("合计：¥" + df.format(MyApplication.buyCart.summaryCheckedItemMoney()));

	}

	/** 跳转到到商品详情 */
	private void goToDetails(BuyItemBean buyItemBean) {
		Intent intent = new Intent(NewCart.this, ProductDetails.class);
		// The details screen gets the cart item's product id under productId, the same key the
		// favourites screen uses.
		intent.putExtra("productId",buyItemBean.getCartItem().getId());
		startActivity(intent);
	}

	/** 添加购物车数据更改监听 */
	private void addDataChangeObserver() {
		NotificationCenter.defaultCenter().addObserver(this, "buyCartChangedNotification", new NotificationCenter.NotificationListener() {
			@Override
			public void onReceiveNotification(Object data) {
				// An empty cart swaps to the empty panel. Otherwise the total and the select-all
				// box are recomputed. The list is redrawn in both cases.
				if (BuyCart.shareCart().isEmpty()) {
					// 如果购物车为空，则改变购物车界面状态
					emptyCartLayout();
				}else{
					cartWithItemLayout();
					setIsChooseAll();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the sign-in request is handled: on RESULT_OK the submit runs again, so a user who
		// has just signed in goes straight to the checked-item test.
		switch (requestCode) {
		case IntentRequestCode.REQ_CART_SIGNIN_NEWORDER:
			if (resultCode == Activity.RESULT_OK) {
				onSubmitClick(null);
			}
			break;
		}
	}

	//  生成订单 模块
	public void onSubmitClick(View view) {
		// Checks run in order: signed in, then at least one checked item, then order creation
		// opens. onActivityResult calls this with a null view, so the argument must stay unused.
		if (!ManagerCenter.getManagerCenter().getAccountManager().isLogin()) {
			// 如果未登录 则继续跳转到登录界面
			ToastUtils.toastShow("亲，请先登录", false);
			Intent intent = new Intent(NewCart.this, SignIn.class);
			startActivityForResult(intent, IntentRequestCode.REQ_CART_SIGNIN_NEWORDER);
		} else if (MyApplication.buyCart.getCheckItemNum() == 0) {
			ToastUtils.toastShow("请选择要购买的商品", false);
		} else {
			Intent intent = new Intent(NewCart.this, NewOrder.class);
			startActivity(intent);
		}
	}

	/** 去逛逛事件 */
	public void onGoShoppingClick(View view) {
		((Main) getParent()).selectTab(2);
	}

	/**全选按钮点击事件 */
	public void onChooseAllClick(View view) {
		// Applies the box's new state to every item, then redraws the rows and recomputes the
		// total.
		MyApplication.buyCart.setAllItemChecked(isChooseAllBox.isChecked());
		adapter.notifyDataSetChanged();
		cartWithItemLayout();
	}

}
