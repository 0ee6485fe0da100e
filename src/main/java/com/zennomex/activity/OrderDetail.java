/*
 * Shows one order's details and lets the user cancel it, order it again, or pay for it. The order
 * arrives either as a serialized extra or, when only a pushed order id is present, through a web
 * fetch behind a modal progress dialog. Once an order is set, fillComponents fills the header, and
 * initItemList and getReceiverInfoFromServer load items and receiver through separate asynchronous
 * calls. Order state, and the offline-pay type for cancelling, decide which buttons and hints
 * appear. The activity result carries a refresh flag: false at start, true after a successful
 * reorder.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.R;
import com.zennomex.adapter.OrderItemsListViewAdapter;
import com.zennomex.util.CallServicePhoneUtil;
import com.evralin.util.DisplayUtil;
import com.zennomex.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.OffLinePayOrdersInfoBean;
import com.evralin.bean.OrderContactInfoBean;
import com.evralin.bean.OrderInfoBean;
import com.evralin.bean.OrderItemInfoBean;
import com.evralin.bean.Payment;
import com.evralin.bean.Payments;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.util.NotificationCenter;
import com.evralin.view.NavigationBar;
import com.evralin.webservice.AccountService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderDetail extends Activity implements View.OnClickListener {
	private NavigationBar navigationBar; //APP导航栏
	private OrderInfoBean order; //传递过来的订单信息对象
	private List<OrderItemInfoBean> listOrderItem; //订单项列表
	private TextView tvOrderId; //订单编号
	private TextView tvOrderTotalMoney; //订单总的价格
	private ListView lvOrderItems; //订单项列表
	private TextView tvOrderBuyerMsg; //订单的收货人信息
	private TextView tvOrderPayway; //订单付款方式
	private TextView tvOrderBuyerNote; //订单留言
	private TextView tvOrderState; //订单状态
	private TextView tvOrderDeliverTimeRange; //订单配送时间
	private TextView tvOrderCreateDateTime; //订单创建时间
	/**
	 * Shows either the payment deadline built by setHint or any non-null tip passed to setHint.
	 */
	private TextView tvPayTimeRange; //订单自动撤销时间，用于判断是否还能付款
	private TextView tvCanNotDelete;// 已经配送或结算的订单不能取消，如需取消，请联系客服
	private TextView tvCouponAmount;// 优惠劵优惠总金额
	private Button btnCancel; //取消订单按钮
	private Button btnOrderAgain; //再次下单 
	private Button btnPayNow; // 立即付款
	/**
	 * Always prints two decimals; for example, 5 becomes 5.00.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Shared by the creation time and the payment deadline text.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * AddOrderTask reuses this intent to report refresh=true. initComponents sets the initial
	 * result with a separate local intent.
	 */
	Intent in = new Intent();

	/**
	 * The page start call pairs with onPageEnd in onPause, so the analytics library records this
	 * page under its Chinese title.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("订单详情");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单详情");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		// Views must be looked up before getInputData, because when an order extra is present
		// fillComponents runs at once and writes to them.
		initComponents();
		getInputData();
	}

	/**
	 * 获取传递过来的订单信息
	 */
	private void getInputData() {
		order = (OrderInfoBean) this.getIntent().getSerializableExtra(
				"order");
		// Without a serialized order, the screen falls back to an order id from a push extra. With
		// neither, it shows only an error toast and leaves every field empty.
		if (order == null) {
			String orderId = getIntent().getStringExtra("push_orderid");
			if (orderId == null) {
				showToast("网络获取出错");
			} else {
				// The dialog cannot be cancelled, so the user waits until the callback closes it,
				// whether the fetch succeeds or fails.
				final ProgressDialog dialog = new ProgressDialog(OrderDetail.this);
				initProgressDialog(dialog);
				dialog.show();
				ManagerCenter.getManagerCenter().getOrderManager()
						.getOrderByIdFromWeb(orderId, new ManagerCenter.OnManagerFinishJobListener() {

							@Override
							public void onManagerFinishJob(boolean success, String msg, Object userinfo) {
								dialog.cancel();
								// A failed fetch is detected only by a null userinfo; success and
								// msg are not checked.
								order = (OrderInfoBean) userinfo;
								if (order == null)
									showToast("网络获取出错");
								else {
									// The item list and receiver requests read order.getOrderid(),
									// so they run only after order is non-null.
									fillComponents();
									initItemList();
									getReceiverInfoFromServer();
								}
							}
						});
			}
		} else {
			fillComponents();
			initItemList();
			getReceiverInfoFromServer();
		}
	}
	
	/**
	 * Null messages are dropped silently.
	 */
	private void showToast(String message){
		if(message != null){
			ToastUtils.toastShow(message, false);
		}
	}
	
	private void initProgressDialog(ProgressDialog dialog){
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.setMessage("正在加载，请稍后...");
	}

	private void fillComponents() {
		if (null != order) {
			tvOrderId.setText("订单编号：" + order.getOrderid());
			// Unknown state codes show a fixed placeholder label.
			tvOrderState.setText(orderStateCode2Zh_cnString(order.getState()));
			tvOrderCreateDateTime.setText("下单时间：" + dateFormat.format(order.getCreateDate()));
			// The total price is printed as the bean returns it, while the delivery fee is
			// formatted to two decimals; a fee of 5 shows as (含5.00元运费).
			tvOrderTotalMoney.setText("订单总价：" + order.getTotalPrice() + "元" + "(含" + decimalFormat.format(order.getOrginalDeliverFee())
					+ "元运费)");
			tvOrderDeliverTimeRange.setText("配送时段：" + order.getDeliverTimeRange());
			tvCouponAmount.setText("抵  用  券：共优惠" + order.getAllBenifitNum() + "元");
			Payment pay = order.getPaymentWay();
			if (pay != null) {
				// The payment is looked up again by id in the shared Payments registry, and that
				// entry's name is the one displayed.
				Payment payNew = Payments.sharePayments().getPaymentById(pay.getId());
				tvOrderPayway.setText("付款方式：" + payNew.getName());
			}
			// A null note and an empty note both display 无.
			if (null == order.getNote() || order.getNote().equals(""))
				tvOrderBuyerNote.setText("买家留言：无");
			else
				tvOrderBuyerNote.setText("买家留言：" + order.getNote());
			// Cancelable orders go to setHint(null) for the payment deadline. Otherwise, received
			// orders lose the cancel button. Every other state turns the cancel button into a
			// customer-service button, shows an explanation and hides the delivery range.
			if (isOrderCancelable()) {
				setHint(null);
			} else {
				if (order.getState().equals("RECEIVED")) {
					btnCancel.setVisibility(View.GONE);
				} else {
					btnCancel.setText(R.string.service_tel);
					tvCanNotDelete.setText("已经支付或配送中的订单不能取消，如有疑问请联系客服！");
					tvCanNotDelete.setVisibility(View.VISIBLE);
					tvOrderDeliverTimeRange.setVisibility(View.GONE);
				}
			}
		}
	}

	private void initComponents() {
		// This local intent shadows the field. It sets refresh=false as the result, so the caller
		// sees no refresh unless a reorder succeeds.
		Intent in = new Intent();
		in.putExtra("refresh", false);
		setResult(RESULT_OK, in);
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		tvOrderId = (TextView) findViewById(R.id.tv_order_detail_id);
		tvOrderTotalMoney = (TextView) findViewById(R.id.tv_order_detail_total_money);
		lvOrderItems = (ListView) findViewById(R.id.lv_order_detail_items_list);
		tvOrderBuyerMsg = (TextView) findViewById(R.id.tv_order_detail_buyermsg);
		tvOrderPayway = (TextView) findViewById(R.id.tv_order_detail_pay_way);
		tvOrderDeliverTimeRange = (TextView) findViewById(R.id.tv_order_detail_deliver_range_time);
		tvOrderBuyerNote = (TextView) findViewById(R.id.tv_order_detail_note);
		tvOrderCreateDateTime = (TextView) findViewById(R.id.tv_order_detail_creattime);
		tvOrderState = (TextView) findViewById(R.id.tv_order_detail_state);
		tvPayTimeRange = (TextView) findViewById(R.id.tv_order_detail_pay_time_range);
		tvCanNotDelete = (TextView) findViewById(R.id.tv_order_detail_delete_order);
		tvCouponAmount = (TextView) findViewById(R.id.tv_order_detail_coupon_amount);
		btnCancel = (Button) findViewById(R.id.btn_order_detail_cancel);
		btnOrderAgain = (Button) findViewById(R.id.btn_order_detail_order_again);
		btnPayNow = (Button) findViewById(R.id.btn_order_detail_pay_now);
		btnPayNow.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnOrderAgain.setOnClickListener(this);
	}

	/**
	 * 获取订单的订单项列表
	 */
	private void initItemList() {
		// The navigation bar shows loading until the item request answers. The receiver task
		// toggles the same indicator, so whichever finishes first clears it.
		navigationBar.setLoading(true);
		AccountService service = new AccountService();
		service.getOrderItems(order.getOrderid(), new BaseWebservice.OnReceiveWebserviceDataListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onReceiveFromWebservice(WsResult<?> rsp) {
				navigationBar.setLoading(false);
				if (rsp.isSuccess()) {
					listOrderItem = (List<OrderItemInfoBean>) rsp.getResult();
					OrderItemsListViewAdapter adapter = new OrderItemsListViewAdapter(
							OrderDetail.this, listOrderItem);
					lvOrderItems.setAdapter(adapter);
					// The ListView gets a fixed height that shows every row: 75 dp per item
					// converted to pixels, plus one pixel for each gap between rows. For 3 items
					// that is dip2px(225) + 2.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							DisplayUtil.dip2px(OrderDetail.this,
									listOrderItem.size() * 75) + listOrderItem.size() - 1);
					lvOrderItems.setLayoutParams(params);
				} else {
					if (rsp.getMsg() == null)
						ToastUtils.toastShow("网络连接失败", false);
					else
						ToastUtils.toastShow(rsp.getMsg(), false);
				}
			}

		});
	}

	/**
	 * A non-null tip is shown as given. With null, a WAITFORPAY order gets the deadline text and
	 * the pay button, and any other state hides both. A null order changes nothing.
	 */
	private void setHint(String tips) {
		if (null != tips) {
			tvPayTimeRange.setText(tips);
			tvPayTimeRange.setVisibility(View.VISIBLE);
		} else {
			if (order != null) {
				if (order.getState().equals("WAITFORPAY")) {
					// 订单保留24小时，超时前需完成支付
					Date payTimeDeadline = new Date(
							order.getCreateDate().getTime() + 24 * 60 * 60 * 1000);
					String tip = "请您于" + dateFormat.format(payTimeDeadline)
							+ "前完成支付，本订单将为您保留24小时，祝您购物愉快！";
					tvPayTimeRange.setText(tip);
					tvPayTimeRange.setVisibility(View.VISIBLE);
					btnPayNow.setVisibility(View.VISIBLE);
				} else {
					tvPayTimeRange.setVisibility(View.GONE);
					btnPayNow.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * WAITFORPAY orders are always cancelable. WAITCONFIRM orders are cancelable only if they are
	 * offline-pay orders. Any other state, or a null order, is not.
	 */
	private boolean isOrderCancelable() {
		return (order != null && (order.getState().equals(
				"WAITFORPAY") || (order.getState()
				.equals("WAITCONFIRM") && order instanceof OffLinePayOrdersInfoBean)));
	}

	/**
	 * Maps server state codes to the order-tab labels. DELIVERED uses the delivering label, and
	 * any unlisted code becomes 未知状态.
	 */
	private String orderStateCode2Zh_cnString(String stateCode) {
		String stzh_cn;
		if (stateCode.equals("WAITCONFIRM"))
			stzh_cn = this.getString(R.string.my_orders_tabbar_waitconfirm);
		else if (stateCode.equals("DELIVERED"))
			stzh_cn = this.getString(R.string.my_orders_tabbar_delivering);
		else if (stateCode.equals("CANCELED"))
			stzh_cn = this.getString(R.string.my_orders_tabbar_canceled);
		else if (stateCode.equals("RECEIVED"))
			stzh_cn = this.getString(R.string.my_orders_tabbar_completed);
		else if (stateCode.equals("WAITFORPAY"))
			stzh_cn = this.getString(R.string.my_orders_tabbar_waitforpay);
		else {
			stzh_cn = "未知状态";
		}
		return stzh_cn;
	}

	private void getReceiverInfoFromServer() {
		GetOrderContactTask task = new GetOrderContactTask();
		task.execute(order.getOrderid());
	}

	/**
	 * Fetches receiver name, phone and address in doInBackground. The result is kept in a field so
	 * that onPostExecute, which AsyncTask runs on the UI thread, can read it.
	 */
	class GetOrderContactTask extends
			AsyncTask<String, Void, Void> {
		WsResult<OrderContactInfoBean> wsResult;

		@Override
		protected Void doInBackground(String... params) {
			AccountService service = new AccountService();
			wsResult = service.getOrderContact(params[0]);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			navigationBar.setLoading(true);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			navigationBar.setLoading(false);
			if (wsResult.isSuccess()) {
				OrderContactInfoBean bean = wsResult.getResult();
				// Displays "name,phone" on the first line and the readable address on the second.
				String temp = bean.getRecevier() + "," + bean.getMobile() + "\n";
				temp = temp + bean.getReadableAddress();
				tvOrderBuyerMsg.setText(temp);
			} else {
				if (wsResult.getMsg() == null)
					ToastUtils.toastShow("网络连接失败", false);
				else
					ToastUtils.toastShow(wsResult.getMsg(), false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_btn:
			OrderDetail.this.finish();
			break;
		case R.id.btn_order_detail_cancel:// 取消订单按钮点击事件
			// The cancel button doubles as the service-phone button set up in fillComponents, so
			// the same cancelability test picks the action.
			if (isOrderCancelable())
				this.cancelOrder();
			else
				this.callCustomerService();
			break;
		case R.id.btn_order_detail_order_again:
			// An order that failed to load can't be ordered again.
			if (order == null) {
				break;
			}
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("提示");
			dialogBuilder.setMessage("确定要再添加一份相同的订单吗?");
			// Confirming submits the current order and its loaded items again through
			// AddOrderTask. The negative button does nothing beyond closing the dialog.
			dialogBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 在后台将相同的订单再提交一次
							AddOrderTask task = new AddOrderTask(order,
									listOrderItem);
							task.execute();

						}

					});
			dialogBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}

					});
			dialogBuilder.create().show();
			break;
		case R.id.btn_order_detail_pay_now:// 立即付款按钮点击事件
			// Only orders implementing ManagerCenter.PayOrders can be paid here. The button is
			// greyed and made unclickable first, so another tap cannot start a second payment.
			if (order != null
					&& order instanceof ManagerCenter.PayOrders) {
				v.setClickable(false);
				v.setBackgroundResource(R.drawable.registration_gray);
				ManagerCenter.PayOrders onlineOrder = (ManagerCenter.PayOrders) (order);
				onlineOrder.pay(this, "com.zennomex.activity.AliWap");
				// Registers an observer that closes this screen when the payment-finished
				// notification arrives.
				listentToPayFinishNotes();
				MobclickAgent.onEvent(this, "payOnLine", "AliPayInOrderDetail");
			}
			break;
		default:
			break;
		}
	}

	private void listentToPayFinishNotes() {
		NotificationCenter.defaultCenter().addObserver(this,
				"orderPayingFinisher",
				new NotificationCenter.NotificationListener() {

					@Override
					public void onReceiveNotification(Object arg0) {
						// Unregisters before finishing, so a later notification with the same name
						// no longer reaches this activity.
						NotificationCenter.defaultCenter().removeObserver(
								OrderDetail.this);
						finish();
					}
				});
	}

	private void cancelOrder() {
		final EditText editTextCancelReason;
		// Built in code as the dialog's only input, starting empty so the hint shows.
		editTextCancelReason = new EditText(OrderDetail.this);
		editTextCancelReason.setText("");
		editTextCancelReason.setHint(R.string.hint_input_cancel_reason);

		AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetail.this)
				.setTitle(R.string.dialog_cancel_order)
				.setView(editTextCancelReason)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								final String cancelReason = editTextCancelReason
										.getText().toString();
								// An empty reason only shows a toast. Because AlertDialog buttons
								// close the dialog after their click handler, the user has to open
								// it again to retry.
								if ("".equals(cancelReason))
									ToastUtils.toastShow("请输入取消订单的理由！", false);
								else {
									ManagerCenter
											.getManagerCenter()
											.getOrderManager()
											.cancelOrderWithReason(
													order.getOrderid(),
													cancelReason,
													new ManagerCenter.OnManagerFinishJobListener() {

														@Override
														public void onManagerFinishJob(boolean success, String msg, Object userinfo) {
															// On success, the in-memory order is marked CANCELED
															// with the reason, the state label reads 已取消, and
															// the cancel button is disabled and greyed.
															if (success) {
																ToastUtils
																		.toastShow("取消订单成功",
																				false);
																order.setState("CANCELED");
																order.setCancelReason(cancelReason);
																tvOrderState
																		.setText("已取消");
																btnCancel
																		.setClickable(false);
																btnCancel
																		.setBackgroundResource(R.drawable.registration_gray);
															} else if (msg == null) {
																ToastUtils.toastShow("网络连接失败", false);
															} else {
																ToastUtils.toastShow(msg, false);
															}
														}
													});
									// The screen closes right after the request is issued, without
									// waiting for the cancel result; a refusal still shows as a
									// toast.
									dialog.dismiss();
									finish();
								}
							}
						})
				.setNegativeButton("放弃",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});

		builder.show();

	}

	/**
	 * Hands the call to CallServicePhoneUtil, with this activity as context.
	 */
	private void callCustomerService()	{
		CallServicePhoneUtil.callService(this);
	}

	/**
	 * Submits an order and its item list again in the background, then shows the server's message.
	 */
	class AddOrderTask extends AsyncTask<Void, Void, Void> {
		private WsResult<Integer> wsResult;
		private List<OrderItemInfoBean> orderItemInfoBeans;
		private OrderInfoBean orderInfoBean;

		public AddOrderTask(OrderInfoBean orderInfoBean,
				List<OrderItemInfoBean> orderItemInfoBeans) {
			this.orderItemInfoBeans = orderItemInfoBeans;
			this.orderInfoBean = orderInfoBean;
			// The constructor runs on the UI thread before execute and changes the passed order in
			// place, which is the same object this screen shows. Its state becomes WAITCONFIRM and
			// its creation date becomes now. The reorder button stays disabled until
			// onPostExecute.
			this.orderInfoBean.setState("WAITCONFIRM");
			this.orderInfoBean.setCreateDate(new Date());
			btnOrderAgain.setClickable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			AccountService service = new AccountService();
			// Runs off the UI thread; the result is read only in onPostExecute.
			wsResult = service.addOrder(orderInfoBean, orderItemInfoBeans);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (wsResult.isSuccess()) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						OrderDetail.this);
				dialogBuilder.setTitle("提示");
				dialogBuilder.setMessage(wsResult.getMsg());
				dialogBuilder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				AlertDialog dialog = dialogBuilder.create();
				dialog.show();
				// The field intent now reports refresh=true to whichever activity started this
				// one.
				in.putExtra("refresh", true);
				OrderDetail.this.setResult(RESULT_OK, in);
			} else {
				if (wsResult.getMsg() == null)
					ToastUtils.toastShow("网络连接失败", false);
				else
					ToastUtils.toastShow(wsResult.getMsg(), false);
			}
			// Re-enabled after both success and failure, so another reorder is possible.
			btnOrderAgain.setClickable(true);
		}
	}
}
