/*
 * Shows the cart held in MyApplication.buyCart as a list, with a select-all checkbox, a total of
 * the checked items and a clear button in the navigation bar. onCreate builds the views and
 * adapter, then registers a "buyCartChangedNotification" observer that switches between the empty
 * and filled layouts, re-derives select-all and refreshes the list; onDestroy removes that
 * observer. Submitting needs a login: without one, SignIn is started for a result and a RESULT_OK
 * reply retries the submit. After login, at least one item must be checked before NewOrder opens.
 */
package com.lanletia.activity;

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
import android.widget.Toast;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.lanletia.adapter.CartListAdapter;
import com.lanletia.global.AppCommonInfos.IntentRequestCode;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.BuyCart;
import com.evralin.bean.BuyItemBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.util.NotificationCenter;
import com.evralin.view.NavigationBar;

import java.text.DecimalFormat;

/**
 * 购物车
 */
public class NewCart extends Activity {

	private CartListAdapter adapter;
	private ListView lvBuyCart;
	private TextView tvCartTotalMoney;
	private RelativeLayout cartEmpty;
	private LinearLayout bottomLayout;
	private NavigationBar navigationBar;
	private CheckBox isChooseAllBox;
	
	/**
	 * Always two decimals, so a total of 12.5 shows as "12.50" and 3 as "3.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_cart);
		// This runs before the observer is registered, because the observer's listener calls
		// adapter.notifyDataSetChanged() and the adapter is only created in initComponents.
		initComponents();
		addDataChangeObserver();
	}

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
		// Pairs with addDataChangeObserver; without this the notification center would keep a
		// listener that touches this destroyed activity's views.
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
		// Sets the visibility of the list, bottom bar, empty view and right button from the
		// current cart contents, overriding what configNavigationBar set just before; it does not
		// need the adapter.
		handleCartByCondition();

		adapter = new CartListAdapter(this, MyApplication.buyCart.getCartItems());
		lvBuyCart.setAdapter(adapter);
		lvBuyCart.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter by position, so it matches the row shown.
				BuyItemBean buyItemBean = (BuyItemBean) parent.getAdapter().getItem(position);
				goToDetails(buyItemBean);
			}
		});
	}

	private void configCheckBox() {
		setIsChooseAll();

		isChooseAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

			}
		});
	}

	/**
	 * 更新是否全选
	 */
	private void setIsChooseAll() {
		// Select-all is checked only when the two counts match: 3 items with 2 checked leave it
		// unchecked, 3 of 3 check it.
		if (MyApplication.buyCart.getCartItemCount() == MyApplication.buyCart
				.getCheckItemNum()) {
			isChooseAllBox.setChecked(true);
		} else {
			isChooseAllBox.setChecked(false);
		}
	}

	/**
	 * 根据购物车有无商品决定怎么显示
	 */
	private void handleCartByCondition() {
		if (!MyApplication.buyCart.isEmpty()) {
			cartWithItemLayout();
		} else {
			emptyCartLayout();
		}
	}

	private void configNavigationBar() {
		if (!MyApplication.buyCart.isEmpty()) {
			navigationBar.setRightButtonText(getString(R.string.menu_clear));
		} else {
			navigationBar.setRightButtonVisibility(View.GONE);
		}

		navigationBar.setOnRightButtonClickListener(new NavigationBar.OnBarButtonClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(NewCart.this).setTitle(R.string.dialog_hint).setMessage(R.string.dialog_clear_cart_confirm)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// This handler hides only the right button; the list and bottom bar
							// are left as they are here.
							MyApplication.buyCart.clear();
							navigationBar.setRightButtonVisibility(View.GONE);
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
			}
		});
	}

	private void emptyCartLayout() {
		lvBuyCart.setVisibility(View.GONE);
		navigationBar.setRightButtonVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		cartEmpty.setVisibility(View.VISIBLE);
	}

	private void cartWithItemLayout() {
		lvBuyCart.setVisibility(View.VISIBLE);
		navigationBar.setRightButtonVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		cartEmpty.setVisibility(View.GONE);
		// Only checked items count toward the total, formatted through df.
		tvCartTotalMoney.setText("合计：¥" + df.format(MyApplication.buyCart.summaryCheckedItemMoney()));
	}

	private void goToDetails(BuyItemBean bean) {
		Intent startIntent = new Intent(this, ProductDetails.class);
		// ProductDetails receives the product id under the "productId" key.
		startIntent.putExtra("productId", bean.getCartItem().getId());
		startActivity(startIntent);
	}

	/**
	 * 添加购物车数据更改观察者，购物车变化时刷新界面
	 */
	private void addDataChangeObserver() {
		NotificationCenter.defaultCenter().addObserver(this,
				"buyCartChangedNotification", new NotificationCenter.NotificationListener() {
					@Override
					public void onReceiveNotification(Object data) {
						// The total and select-all are recomputed only in the non-empty branch,
						// while the adapter is notified in both, so rows always follow the cart.
						if (BuyCart.shareCart().isEmpty()) {
							emptyCartLayout();
						} else {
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
		switch (requestCode) {
		// A sign-in started by onSubmitClick returns here; only a successful one resubmits, so a
		// cancelled sign-in leaves the user on the cart. Passing null works because onSubmitClick
		// never reads its view.
		case IntentRequestCode.REQ_CART_SIGNIN_NEWORDER:
			if(resultCode == RESULT_OK){
				onSubmitClick(null);
			}
			break;
		default:
			break;
		}
	}

	public void onSubmitClick(View view) {
		if(!ManagerCenter.getManagerCenter().getAccountManager().isLogin()){
			Toast.makeText(this, R.string.please_login_first, Toast.LENGTH_SHORT).show();
			Intent signInIntent = new Intent(this, SignIn.class);
			startActivityForResult(signInIntent, IntentRequestCode.REQ_CART_SIGNIN_NEWORDER);
		} else {
			// Logged-in users with nothing checked get a toast and stay on the cart.
			if(MyApplication.buyCart.getCheckItemNum() == 0){
    			Toast.makeText(this, "请选择要购买的商品", Toast.LENGTH_SHORT).show();
    		} else {
				Intent intent = new Intent(this, NewOrder.class);
				startActivity(intent);
    		}
		}
	}

	/**
	 * The cast needs this activity to be hosted inside a Main parent.
	 */
	public void onGoShoppingClick(View view) {
		((Main) getParent()).selectTab(2);
	}

	public void onChooseAllClick(View view) {
		// The checkbox's current state is applied to every item, then the list and the checked
		// total are redrawn.
		MyApplication.buyCart.setAllItemChecked(isChooseAllBox.isChecked());
		adapter.notifyDataSetChanged();

		cartWithItemLayout();
	}
}
