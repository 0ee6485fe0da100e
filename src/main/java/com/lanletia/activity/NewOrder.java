/*
 * Builds and submits an order, either from one item passed in the launching intent or from the
 * checked items of the shared cart. The user can pick a payment method, a receiver contact and a
 * coupon before submitting. onCreate reads the intent, wires the views, then builds the order bean
 * from the first allowed payment method, and keeps a blocking progress dialog up until a
 * notification reports the order as commitable. NotificationCenter notifications drive price
 * refreshes, late contact loading, coupon resets and the end of payment, and onDestroy removes
 * this activity as an observer. Choices made on the contacts and coupon screens come back through
 * onActivityResult, which replaces the contact or the whole order bean.
 */
package com.lanletia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.lanletia.activity.contacts.MyContactsActivity;
import com.lanletia.adapter.NewOrderCartItemsListViewAdapter;
import com.zennomex.activity.DeliverTimeInfo;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.BuyCart;
import com.evralin.bean.BuyItemBean;
import com.evralin.bean.DeliverNoteBean;
import com.evralin.bean.OrderContactInfoBean;
import com.evralin.bean.OrderInfoBean;
import com.evralin.bean.OrderItemInfoBean;
import com.evralin.bean.Payment;
import com.evralin.bean.Payments;
import com.evralin.beanManger.ContactManager;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.util.NotificationCenter;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * One onClick handles every clickable row, dispatching on the view id.
 */
public class NewOrder extends Activity implements View.OnClickListener 
{
	private ListView lvCartItems;//支持滚动
	private Button btnTitleRight;
	private LinearLayout tvPayWay;
	private LinearLayout isUsedCoupon;
	private TextView tvPayWaytxt;
	private TextView tvDeliverInfo;
	private LinearLayout my_contact;
	private EditText etMessageLeftByBuyertxt;
	private TextView tvTotalMoney;// 总价格
	private TextView tvCouponSummary;
	private TextView tvDeliverFeeSummary;// 估算的运费
	private TextView tvReportDeliveryFee;// 报表的运费
	private TextView tvReportCartItemsSumPrice;// 购物车商品总额
	private TextView tvReportTotalMoney;// 报表的总计
	private TextView tvReportCoupon;
	private TextView tvCouponName;
	private TextView tvReportCouponName;
	private TextView tvDeliveryWay;// 配送方式
	private TextView tvReceiverContact;
	private TextView tvReportDeliverFeeDiscount;// 运费折扣
	private TextView buyer_name;
	private TextView tvReportDeliverAndWeight;//报表中的重量和配送费用

	/**
	 * Filtered by the seckill flag; its order matches the names from getPaywayNames, so a dialog
	 * index picks the matching Payment.
	 */
	private List<Payment> paymentList;
	/**
	 * When true, the cart is a temporary one wrapping a single item, and a successful order leaves
	 * the shared cart untouched.
	 */
	private boolean from_ProductDetails;//从产品详情的立即购买进来
	private OrderContactInfoBean contact;
	private BuyItemBean currBuyItemBean;
	/**
	 * Read once in getData, though some methods read the same intent extra again directly.
	 */
	private boolean isSeckillCondition;
	private ProgressDialog progressDialog;
	/**
	 * Pattern "0.0#" keeps one to two decimals, e.g. 3 formats as "3.0" and 12.5 as "12.5".
	 */
	private DecimalFormat df = new DecimalFormat("0.0#");

	/**
	 * Either a temporary cart or the shared MyApplication.buyCart, so clearing it after a cart
	 * checkout changes the shared cart.
	 */
	private BuyCart currBuyCart;

	private ContactManager manager = ManagerCenter.getManagerCenter()
			.getContactManager();

	/**
	 * Rebuilt on every payment choice and replaced by the bean returned from the coupon screen.
	 * Listeners read this field, so they always see the latest bean.
	 */
	private OrderInfoBean orderInfoBean;
	private List<OrderItemInfoBean> orderItemInfoBeans;

	/**
	 * The page name here must match the one passed to onPageEnd in onPause so the analytics page
	 * views pair up.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("提交订单");
		MobclickAgent.onResume(this);
		
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("提交订单");
		MobclickAgent.onPause(this);
	}

	// =================================================主要流程
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_order);
		// Must run before initComponent, which sizes and fills the item list from currBuyCart.
		getData();// initData
		initComponent();
		// Needs tvPayWaytxt from initComponent and creates the order bean. The dialog shown next
		// stays up until the commit-state listener finds the order commitable.
		initOrderStuff();// 订单实例
		initProgressDialog();
		progressDialog.show();
		listenToCouponNotAvailNotes();
	}

	private void getData() {
		Intent intent = getIntent();
		// The extra key is the literal string "from_ProductDetails.java", which the caller must
		// use exactly.
		from_ProductDetails = intent.getBooleanExtra(
				"from_ProductDetails.java", false);
		if (from_ProductDetails) {
			currBuyItemBean = (BuyItemBean) intent
					.getSerializableExtra("currentBuyItemBean");
			currBuyCart = new BuyCart(currBuyItemBean);// 临时的购物车
		} else {// 来自购物车
			currBuyCart = MyApplication.buyCart;// 全局购物车
		}
		isSeckillCondition = intent.getBooleanExtra(
				CommonWebView.extra_seckill_flag, false);
	}

	/**
	 * A new bean loses any coupon chosen on the previous one. handleContactStuff must run after
	 * the bean exists, because setContact writes the contact id into it.
	 */
	private void initOrderInfoBean(Payment payment) {
		if (payment != null) {
			orderInfoBean = OrderInfoBean.OrderFactory
					.createOrderByPayment(payment);
		} else{
			orderInfoBean = new OrderInfoBean();
		}
		handleContactStuff();
		orderInfoBean.setMiaosha(getIntent().getBooleanExtra(
		CommonWebView.extra_seckill_flag, false));
		
		putProductsIntoOrder();
		
		payAttentionToOrderCommitStateChange();
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		// The dialog ignores ordinary cancel, but the back key both cancels it and closes the
		// screen, so the user can leave while prices are loading. Returning false lets the key's
		// default handling continue.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.cancel();
					finish();
				}
				return false;
			}
		});
	}
	
	protected void onDestroy() {
		super.onDestroy();
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	/**
	 * On a commitable order it hides the dialog, enables the coupon row unless this is a seckill
	 * order, loads delivery notes and weight, and clears the coupon set. Otherwise it disables the
	 * coupon row. Both cases refresh the money labels.
	 */
	private void payAttentionToOrderCommitStateChange() {
		NotificationCenter.defaultCenter().addObserver(this,
				"OrderCommitStateChangeNotification",
				new NotificationCenter.NotificationListener() {

					public void onReceiveNotification(Object data) {
						if (orderInfoBean.commitable()) {
							if (progressDialog.isShowing())
								progressDialog.cancel();
							if(!getIntent().getBooleanExtra(
									CommonWebView.extra_seckill_flag, false))
								isUsedCoupon.setClickable(true);
							showDeliverInfo();//送货时间
							showWeight(); //重量与订单费用
							orderInfoBean.clearCouponSet();
						} else {
							isUsedCoupon.setClickable(false);
						}
						updateMoneyStuff(orderInfoBean.commitable());
					}

				});
	}

	private void showWeight() {
		if(currBuyCart != null) {
			String formatStr = getString(R.string.txt_format_order_delivery_fee);
			tvReportDeliverAndWeight.setText(String.format(formatStr, currBuyCart.getFormatWeight()));
		}
	}

	/**
	 * Prices are concatenated unformatted with "元". When the order is not yet commitable,
	 * placeholders replace the figures. In seckill mode the coupon summary is left alone, so
	 * initCoupons' no-coupon message stays.
	 */
	private void updateMoneyStuff(boolean commitable) {
		if (commitable) {
			tvTotalMoney.setText(orderInfoBean.getTotalPrice() + "元");
			tvDeliverFeeSummary.setText("包含运费"
					+ orderInfoBean.getDeliverFee() + "元");
			tvReportDeliveryFee.setText(orderInfoBean
					.getOrginalDeliverFee() + "元");
			tvReportTotalMoney.setText("共" + orderInfoBean.getTotalPrice()
					+ "元");
			tvReportCoupon.setText(orderInfoBean.getCouponMoney() + "元");
			tvReportDeliverFeeDiscount.setText(orderInfoBean
					.getDeliverDiscount() + "元");
			if (!isSeckillCondition) {
				// A benefit of zero or less shows "未使用" and drops the coupon set; e.g. a benefit
				// of 5 shows "共优惠5元".
				if (orderInfoBean.getAllBenifitNum() <= 0) {
					tvCouponSummary.setText("未使用");
					orderInfoBean.clearCouponSet();
				} else {
					tvCouponSummary.setText("共优惠"
							+ orderInfoBean.getAllBenifitNum() + "元");
				}
			}
		} else {
			tvDeliverFeeSummary.setText("正在计算运费");
			tvReportDeliveryFee.setText("计算中...");
			tvReportTotalMoney.setText("计算中");
			tvTotalMoney.setText("计算中");
		}
	}

	/**
	 * Checks in order: an existing contact is reused (e.g. after a payment change); no contacts
	 * while not loading opens the contacts screen; a loaded list picks a default; otherwise it
	 * waits for contactsChangeNotification.
	 */
	private void handleContactStuff() {
		if (contact != null) {
			setContact(contact);
		} else if (manager.isNoContacts()
				&& manager.getState() != ContactManager.ContactManagerState.ContactManagerStateLoading) {
			handleNoContactsSituation();
		} else if (isContactsReady()) {
			handleLoadedContacts();
		} else {
			handleContactsWhenReady();
		}
	}

	private boolean isContactsReady() {
		return manager.getState() == ContactManager.ContactManagerState.ContactManagerStateLoaded;
	}

	private void handleContactsWhenReady() {
		NotificationCenter.defaultCenter().addObserver(this,
				"contactsChangeNotification", new NotificationCenter.NotificationListener() {

					public void onReceiveNotification(Object data) {
						handleLoadedContacts();
						// Inside the anonymous listener, this refers to the listener, not the
						// activity.
						NotificationCenter.defaultCenter().removeObserver(this);
					}
				});
	}

	private void handleLoadedContacts() {
		// Empty lists lead to the contacts screen instead of showing a default. Seckill checks its
		// own contact list, which can be empty while other contacts exist.
		if (isSeckillCondition && manager.isSeckillContactsEmpty()) {
			handleNoContactsSituation();
		} else if (!isSeckillCondition && manager.isNoContacts()) {
			// With contacts loaded but empty, contact null and state Loaded skip the first branch
			// of handleContactStuff and reach handleNoContactsSituation.
			handleContactStuff();
		} else {
			showDefaultContact();
		}
	}

	private void showDefaultContact() {
		if (isSeckillCondition)
			setContact(manager.getDefaultSeckillContact());
		else
			setContact(manager.getDefaultContact());
		showContactInUI();
	}

	/**
	 * aContact must be non-null, since its id is read at once.
	 */
	private void setContact(OrderContactInfoBean aContact) {
		contact = aContact;
		orderInfoBean.setContactid(aContact.getContactid());
	}

	private void handleNoContactsSituation() {
		// Uses the unprivileged code, so cancelling the contacts screen closes this order screen
		// too.
		goToMyContacts(REQUEST_CODE_UNPRIVILEGED_NODELIVER_CONTACT);
	}

	private void getViewReference() {
		tvTotalMoney = (TextView) findViewById(R.id.total_price_of_my_orders);
		tvDeliverFeeSummary = (TextView) findViewById(R.id.tv_deliver);
		lvCartItems = (ListView) findViewById(R.id.product_list);
		tvReceiverContact = (TextView) findViewById(R.id.address_details);
		tvPayWay = (LinearLayout) findViewById(R.id.tv_pay_way);
		tvDeliverInfo = (TextView) findViewById(R.id.deliver_info);
		tvPayWaytxt = (TextView) findViewById(R.id.tv_pay_way_txt);
		etMessageLeftByBuyertxt = (EditText) findViewById(R.id.message_board_txt);
		btnTitleRight = (Button) findViewById(R.id.settlement_button);
		buyer_name = (TextView) findViewById(R.id.buyer_name);
		my_contact = (LinearLayout) findViewById(R.id.go_to_my_contact);
		isUsedCoupon = (LinearLayout) findViewById(R.id.tv_is_use_coupon);

		tvCouponSummary = (TextView) findViewById(R.id.tv_coupon_amount);
		tvReportCoupon = (TextView) findViewById(R.id.num_coupon_money);
		tvReportDeliveryFee = (TextView) findViewById(R.id.num_deliver_fee);
		tvReportCartItemsSumPrice = (TextView) findViewById(R.id.num_product_total_price);
		tvReportTotalMoney = (TextView) findViewById(R.id.num_order_total);
		tvReportDeliverAndWeight = (TextView) findViewById(R.id.tv_deliver_fee);
		tvCouponName = (TextView) findViewById(R.id.tv_coupon_name);
		tvReportCouponName = (TextView) findViewById(R.id.tv_coupon);
		tvDeliveryWay = (TextView) findViewById(R.id.tv_deliver_way);
		tvReportDeliverFeeDiscount = (TextView) findViewById(R.id.num_deliver_discount);
	}

	private void initComponent() {
		getViewReference();
		btnTitleRight.setOnClickListener(this);
		my_contact.setOnClickListener(this);
		tvPayWay.setOnClickListener(this);
		tvDeliverFeeSummary.setOnClickListener(this);
		tvDeliverInfo.setOnClickListener(this);
		isUsedCoupon.setOnClickListener(this);
		// Stays disabled until the commit-state listener finds the order commitable.
		isUsedCoupon.setClickable(false);
		tvCouponName.setText("抵  用  券：");
		tvReportCouponName.setText("抵扣总额");
		if (currBuyCart != null) {
			tvReportCartItemsSumPrice.setText(df
					.format(currBuyCart.summaryCheckedItemMoney()) + "元");

			ViewGroup.LayoutParams params = lvCartItems.getLayoutParams();
			// Rough height of 60 px per checked item, e.g. 3 items give 180; onWindowFocusChanged
			// later resizes it from the measured row height.
			params.height = currBuyCart.getCheckItemNum() * 60;
			lvCartItems.setLayoutParams(params);

			NewOrderCartItemsListViewAdapter adapter = new NewOrderCartItemsListViewAdapter(
					this, currBuyCart.getCheckedItems());
			lvCartItems.setAdapter(adapter);
		}
		initCoupons();
	}

	private void initOrderStuff() {
		// Seckill orders ask for one state and normal orders for the opposite; the first entry
		// becomes the default label and payment.
		paymentList = Payments.sharePayments().getSpecificStatePaymentList(
				isSeckillCondition, !isSeckillCondition);
		String[] args = getPaywayNames();
		if (args != null && args.length > 0) {
			tvPayWaytxt.setText(args[0]);
		}
		// With no payment methods, no order bean is created.
		if (paymentList != null && paymentList.size() > 0) {
			initOrderInfoBean(paymentList.get(0));
		}
	}

	private void initCoupons() {
		tvReportCoupon.setText("0.0元");
		if (isSeckillCondition)
			tvCouponSummary.setText("秒杀不允许使用抵用券");
		else
			tvCouponSummary.setText("未使用");
	}

	/**
	 * Disables the submit button while the request runs to block a second submit. The buyer's note
	 * is taken from the text box only at this point.
	 */
	private void submit() {
		if (!orderInfoBean.commitable()) {
			Toast.makeText(this, R.string.toast_handling_order,
					Toast.LENGTH_SHORT).show();
		} else {
			btnTitleRight.setClickable(false);
			progressDialog.show();
			orderInfoBean.setNote(etMessageLeftByBuyertxt.getText().toString());
			ManagerCenter.getManagerCenter().getOrderManager()
					.addOrder(orderInfoBean, orderItemInfoBeans, new ManagerCenter.OnManagerFinishJobListener() {

				public void onManagerFinishJob(boolean success, String message,
						Object userinfo) {
					btnTitleRight.setClickable(true);
					progressDialog.cancel();
					if (success) {
						handleCartWhenSuccessSubmit();
						Toast toast = Toast.makeText(NewOrder.this, R.string.toast_success_to_add_order,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// Pay-capable orders start payment and wait for orderPayingFinisher before
						// leaving. Other orders go straight to MyOrders.
						if (orderInfoBean instanceof ManagerCenter.PayOrders) {
							((ManagerCenter.PayOrders) orderInfoBean).pay(NewOrder.this, "");
							listenToPayingFinishNotes();
						} else {
							finishNewOrder();
						}
					} else {
						// Assumes a non-null userinfo is a CharSequence; the "INVALID_CARD" code
						// leads to the logout dialog instead of a plain error.
						if(userinfo != null && TextUtils.equals((CharSequence) userinfo, "INVALID_CARD"))
							showAccountNotAvaildDialog();
						else showErrorMsg(message);
					}
				}

				private void handleCartWhenSuccessSubmit() {
					// Only a cart checkout removes its checked items; a single-item purchase
					// leaves the shared cart as it was.
					if (from_ProductDetails) {
						MobclickAgent.onEvent(NewOrder.this, "successPayBill", "successPayOnceBill");
					} else {
						currBuyCart.clearCheckedItems();
						MobclickAgent.onEvent(NewOrder.this, "successPayBill", "successPayCartBill");
					}
				}

			});
		}
	}

	private void showAccountNotAvaildDialog() {
		new AlertDialog.Builder(this)
		.setMessage(R.string.dialog_account_not_availid)
		.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Confirming logs the account out and closes this screen.
				ManagerCenter.getManagerCenter().getAccountManager().logout();
				finish();
			}
		}).show();
	}

	private void listenToPayingFinishNotes() {
		NotificationCenter.defaultCenter().addObserver(this,
				"orderPayingFinisher", new NotificationCenter.NotificationListener() {

					public void onReceiveNotification(Object data) {
						// Removes the observer before leaving so a later payment notice does not
						// open MyOrders again.
						NotificationCenter.defaultCenter().removeObserver(this);
						finishNewOrder();
					}
				});
	}
	
	private void finishNewOrder() {
		// After an order, the user lands on MyOrders and this screen is closed.
		Intent intent = new Intent(NewOrder.this, MyOrders.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Rebuilds the item list from the checked items each time, copying name, id, price, type and
	 * quantity. The same list is kept for addOrder.
	 */
	private void putProductsIntoOrder() {
		orderItemInfoBeans = new LinkedList<OrderItemInfoBean>();
		for (BuyItemBean bean : currBuyCart.getCheckedItems() ) {
			OrderItemInfoBean oiib = new OrderItemInfoBean();
			oiib.setProductName(bean.getCartItem().getName());
			oiib.setProductid(bean.getCartItem().getId());
			oiib.setProductPrice(bean.getCartItem().getPrice());
			oiib.setProducttype(bean.getCartItem().getType());
			// 数量
			oiib.setAmount(bean.getNumber());
			orderItemInfoBeans.add(oiib);
		}
		orderInfoBean.setOrderItemInfoBeans(orderItemInfoBeans);
	}

	private void showErrorMsg(String message) {
		// A null message falls back to a short generic connection error; a server message is shown
		// for longer.
		if (message == null)
			Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT)
				.show();
		else
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Expects contact to be non-null.
	 */
	private void showContactInUI() {
		buyer_name.setText(" " + contact.getRecevier() + ","
				+ contact.getMobile());
		tvReceiverContact.setText(contact.getReadableAddress());
		
		showDeliveryWay();
	}

	private void showDeliveryWay() {
		if (contact.isExpressType()) {
			tvDeliveryWay.setText(R.string.txt_delivery_express);
		} else {
			tvDeliveryWay.setText(R.string.txt_delivery_pick_up);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_to_my_contact:
			goToMyContacts(REQUEST_CODE_PRIVILEGED_NODELIVER_CONTACT);
			break;
		case R.id.deliver_info:
			showDeliverTime();
			break;
		case R.id.tv_pay_way:
			choosePayWay();
			break;

		// Sends the whole order bean to the coupon screen, which returns an updated bean under
		// "orderWithCoupon".
		case R.id.tv_is_use_coupon:
			Intent intent = new Intent(NewOrder.this, CreditExchangeHistory.class);
			intent.putExtra("orderBean", orderInfoBean);
			startActivityForResult(intent, NewOrder.USE_COUPON);
			break;
		case R.id.settlement_button:
			submit();
			break;

		default:
			break;
		}
	}

	private void choosePayWay() {
		final String[] names = getPaywayNames();
		String title = null;
		// Seckill orders get a title stating that only online payment is allowed.
		if(getIntent().getBooleanExtra(CommonWebView.extra_seckill_flag, false)){
			title = "秒杀商品只能在线支付";
		} else title = "请选择";
		if (names != null && names.length != 0)
			new AlertDialog.Builder(this)
			.setTitle(title)
			.setItems(names, new DialogInterface.OnClickListener() {
				
						public void onClick(DialogInterface dialog, int which) {
							tvPayWaytxt.setText(names[which]);
							dialog.dismiss();
							// names came from paymentList, so the same index selects the matching
							// Payment and rebuilds the order.
							initOrderInfoBean(paymentList.get(which));
						}
					}).show();
		else
			Toast.makeText(this, R.string.toast_bad_network_state,
					Toast.LENGTH_LONG).show();
	}

	private void goToMyContacts(int requestId) {
		Intent intent = new Intent(this, MyContactsActivity.class);
		intent.putExtra("from", "NewOrder");
		// Passes the seckill flag so the contacts screen works on the matching contact list.
		intent.putExtra("isSeckill", isSeckillCondition);
		startActivityForResult(intent, requestId);
	}

	private void showDeliverTime() {
		Intent intent = new Intent(NewOrder.this,
				DeliverTimeInfo.class);
		startActivity(intent);

	}

	/**
	 * Request codes: 230 is a forced pick where cancelling leaves the order screen, and 830 is a
	 * voluntary change where cancelling keeps the current contact.
	 */
	private final static int USE_COUPON = 233;
	private final static int REQUEST_CODE_PRIVILEGED_NODELIVER_CONTACT = 830;
	private final static int REQUEST_CODE_UNPRIVILEGED_NODELIVER_CONTACT = 230;

	// ==================================================helper
	// method=============================
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_UNPRIVILEGED_NODELIVER_CONTACT:
			if (resultCode == RESULT_OK) {
				setContact((OrderContactInfoBean) data
						.getSerializableExtra("contact"));
				if (contact != null)
					showContactInUI();
			} else {
				finish();
			}
			break;
		case REQUEST_CODE_PRIVILEGED_NODELIVER_CONTACT:
			if (resultCode == RESULT_OK) {
				setContact((OrderContactInfoBean) data
						.getSerializableExtra("contact"));
				if (contact != null)
					showContactInUI();
			}
			break;
		case USE_COUPON:
			if (resultCode == RESULT_OK) {
				// Replaces the order bean with the coupon-applied one and refreshes all totals
				// from it.
				orderInfoBean = (OrderInfoBean) data
						.getSerializableExtra("orderWithCoupon");
				if (orderInfoBean.getCouponMoney() <= 0)
					updateMoneyStuff(true);
				else
					updateMoneyStuff(true);
			}
			break;

		default:
			break;
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {	
		View allChild = lvCartItems.getChildAt(0);
		if (allChild != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					lvCartItems.getCount() * lvCartItems.getChildAt(0).getHeight() + lvCartItems.getCount()+10);
			lvCartItems.setLayoutParams(params);
		}
	}

	/**
	 * Returns null when paymentList is null and an empty array when it is empty, so callers check
	 * both.
	 */
	private String[] getPaywayNames() {
		String[] names = null;
		if (paymentList != null) {
			names = new String[paymentList.size()];
			for (int i = 0; i < paymentList.size(); ++i) {
				names[i] = paymentList.get(i).getName();
			}
		}
		return names;
	}

	private void listenToCouponNotAvailNotes() {
		NotificationCenter.defaultCenter().addObserver(this,
				"CouponSetNoLongAvaliableNotification",
				new NotificationCenter.NotificationListener() {

					// Only the coupon labels reset here; the totals are refreshed by the next
					// commit-state notification.
					public void onReceiveNotification(Object data) {
						initCoupons();
						Toast.makeText(NewOrder.this, R.string.toast_reset_coupon, Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Does nothing without a contact. The request is asynchronous; any failure or empty result
	 * shows the tap-to-check prompt.
	 */
	private void showDeliverInfo() {
		if (contact != null) {
			ManagerCenter
					.getManagerCenter()
					.getContactManager()
					.getDeliverNotices(contact.getContactid(),
							new ManagerCenter.OnManagerFinishJobListener() {

								public void onManagerFinishJob(
										boolean success, String message,
										Object userinfo) {
									if (success) {
										DeliverNoteBean bean = (DeliverNoteBean) userinfo;
										if (bean != null) {
											tvDeliverInfo.setText(bean.getName()
													+ bean.getNote());
											return;
										}
									}
									tvDeliverInfo.setText(R.string.click_to_check);
								}
							});
		}
	}
	
	/**
	 * Same as the contact row's click: a voluntary change, so cancelling keeps the current
	 * contact.
	 */
	public void onChangeDeliverType(View view) {
		goToMyContacts(REQUEST_CODE_PRIVILEGED_NODELIVER_CONTACT);
	}
};
