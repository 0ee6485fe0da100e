/*
 * Shows one order and lets the user cancel it, call customer service, pay for it online or place
 * the same order again. The order comes from the intent's "order" extra or, failing that, is
 * fetched by the "push_orderid" extra; only once an order is present are its fields filled in and
 * its items and receiver contact loaded. Views must be looked up in initComponents before
 * getInputData runs, since filling reads them. The shared order field is read by every action and
 * changed by cancelling and by AddOrderTask. The activity result carries a "refresh" flag: false
 * from the start, true after a successful reorder.
 */
package com.lanletia.activity;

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
import android.widget.Toast;

import com.lanletia.R;
import com.lanletia.adapter.OrderItemsListViewAdapter;
import com.zennomex.util.CallServicePhoneUtil;
import com.evralin.util.DisplayUtil;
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
	private OrderInfoBean order;
	private NavigationBar navigationBar;
	private TextView tvOrderId;
	private TextView tvOrderTotalMoney;
	private TextView tvOrderCreateDateTime;
	private TextView tvOrderPayway;
	private TextView tvOrderDeliverTimeRange;
	private TextView tvOrderBuyerMsg;
	private TextView tvOrderBuyerNote;
	private TextView tvOrderState;
	private TextView tvPayTimeRange;
	private TextView tvCanNotDelete;
	private TextView tvCouponAmount;
	private Button btnPayNow;
	private Button btnCancel;
	private Button btnOrderAgain;
	private List<OrderItemInfoBean> listOrderItem;
	private ListView lvOrderItems;

	/**
	 * Two-decimal money format; a delivery fee of 5 prints as "5.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Result intent that AddOrderTask updates to "refresh" true; initComponents uses its own local
	 * intent for the initial false result.
	 */
	Intent in = new Intent();

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("订单详情");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单详情");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		initComponents();// 控件初始化;
		getInputData();
	}

	/**
	 * Three outcomes: order passed in, order fetched by push id, or neither, which only shows an
	 * error toast and leaves the views unfilled.
	 */
	private void getInputData() {
		order = (OrderInfoBean) getIntent().getSerializableExtra("order");
		if (order == null) {
			String orderid = getIntent().getStringExtra("push_orderid");
			if (orderid != null) {
				// The progress dialog cannot be dismissed by the user; only the callback's
				// cancel() closes it.
				final ProgressDialog dialog = new ProgressDialog(this);
				initProgressDialog(dialog);
				dialog.show();
				ManagerCenter.getManagerCenter().getOrderManager()
						.getOrderByIdFromWeb(orderid, new ManagerCenter.OnManagerFinishJobListener() {
							@Override
							public void onManagerFinishJob(boolean opSucess, String msg,
									Object extraInfo) {
								dialog.cancel();
								// Success is judged by whether extraInfo is null, not by opSucess.
								order = (OrderInfoBean) extraInfo;
								if (order == null) {
									showToast("网络获取出错");
								}else{
									fillComponents();
									initItemList();
									getReceiverInfoFromServer();
								}
							}
						});
			}else{
				showToast("网络获取出错");
			}

		} else {
			fillComponents();
			initItemList();
			getReceiverInfoFromServer();
		}

	}

	/**
	 * A null message is silently ignored.
	 */
	private void showToast(String msg) {
		if(msg != null){
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initProgressDialog(ProgressDialog dialog){
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.setMessage("正在加载，请稍后...");
	}



	/**
	 * Always called with a loaded order; hint starts null so setHint chooses its text from the
	 * order state.
	 */
	private void fillComponents() {
		String hint = null;
		if (order != null) {
			tvOrderId.setText("订单编号：" + order.getOrderid());
			tvOrderState.setText(orderStateCode2Zh_cnString(order.getState()));
			tvOrderCreateDateTime.setText("下单时间："
					+ dateFormat.format(order.getCreateDate()));
			tvOrderTotalMoney
					.setText("订单总价：" + order.getTotalPrice() + "元(含"
							+ decimalFormat.format(order.getOrginalDeliverFee())
							+ "元运费)");
			tvOrderDeliverTimeRange.setText("配送时段：" + order.getDeliverTimeRange());
			tvCouponAmount.setText("抵  用  券：共优惠" + order.getAllBenifitNum() + "元");
			Payment payment = order.getPaymentWay();
			if (payment != null) {
				// The order's payment is looked up by id in the shared Payments registry to get
				// its display name.
				Payment localPayment = Payments.sharePayments().getPaymentById(
						payment.getId());
				tvOrderPayway.setText("付款方式：" + localPayment.getName());
			}
			// A null or empty note shows the "none" text instead of a blank.
			if (order.getNote() == null || order.getNote().equals("")) {
				tvOrderBuyerNote.setText("买家留言：无");
			} else {
				tvOrderBuyerNote.setText("买家留言：" + order.getNote());
			}
			
			if (isOrderCancelable()) {
				setHint(hint);
			} else {
				// Received orders simply lose the cancel button; other non-cancelable states turn
				// it into a customer-service call button, which onClick routes to
				// callCustomerService because isOrderCancelable is still false.
				if(order.getState().equals("RECEIVED")){
					btnCancel.setVisibility(View.GONE);
				}else{
					btnCancel.setText(R.string.service_tel);
					tvCanNotDelete.setText("已经支付或配送中的订单不能取消，如有疑问请联系客服！");
					tvCanNotDelete.setVisibility(View.VISIBLE);
					tvOrderDeliverTimeRange.setVisibility(View.GONE);
				}
			}
		}
	}

	private void initComponents() {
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
	 * Needs a non-null order; the navigation bar spinner stays on until the web service answers.
	 */
	private void initItemList() {
		navigationBar.setLoading(true);
		AccountService service = new AccountService();
		service.getOrderItems(order.getOrderid(),
				new BaseWebservice.OnReceiveWebserviceDataListener() {
					@Override
					public void onReceiveFromWebservice(WsResult<?> wsResult) {

						navigationBar.setLoading(false);
						if (wsResult.isSuccess()) {
							listOrderItem = (List<OrderItemInfoBean>) wsResult
									.getResult();
							OrderItemsListViewAdapter adapter = new OrderItemsListViewAdapter(
									OrderDetail.this, listOrderItem);
							lvOrderItems.setAdapter(adapter);
							// The list height grows with the row count: 75 dp per row plus 1 pixel
							// for each divider between rows, e.g. 3 rows give dip2px(225) plus 2.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									DisplayUtil.dip2px(OrderDetail.this,
											listOrderItem.size() * 75)
											+ (listOrderItem.size() - 1));
							lvOrderItems.setLayoutParams(params);
						} else {
							if (wsResult.getMsg() == null) {
								Toast.makeText(OrderDetail.this,
										R.string.connect_error,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(OrderDetail.this,
										wsResult.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
	}

	/**
	 * A non-null hint is shown as is; otherwise the pay deadline and pay button depend on whether
	 * the order waits for payment.
	 */
	private void setHint(String hint) {

		if (hint != null) {
			tvPayTimeRange.setText(hint);
			tvPayTimeRange.setVisibility(View.VISIBLE);
		} else {
			if (order != null) {
				if (order.getState().equals("WAITFORPAY")) {
					// Deadline is 24 hours after creation, 86,400,000 ms, which still fits in int
					// arithmetic; an order created at 10:00 must be paid by 10:00 the next day.
					Date endDate = new Date(order.getCreateDate().getTime() + 24 * 60 * 60 * 1000);
					String dataString = dateFormat.format(endDate);
					String string = "请您于" + dataString
							+ "前完成支付，本订单将为您保留24小时，祝您购物愉快！";
					tvPayTimeRange.setText(string);
					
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
	 * Orders waiting for payment can always be cancelled; orders waiting for confirmation only
	 * when they are offline-pay orders. A null order is never cancelable.
	 */
	private boolean isOrderCancelable() {
		return order != null
				&& (order.getState().equals("WAITFORPAY")
						|| (order.getState().equals(
								"WAITCONFIRM") && order instanceof OffLinePayOrdersInfoBean));
	}

	/**
	 * Any state not listed here, e.g. "PAID", falls through to the unknown-state text; code must
	 * not be null.
	 */
	private String orderStateCode2Zh_cnString(String code) {
		return code.equals("WAITCONFIRM") ? getString(R.string.my_orders_tabbar_waitconfirm)
				: code.equals("DELIVERED") ? getString(R.string.my_orders_tabbar_delivering)
						: code.equals("CANCELED") ? getString(R.string.my_orders_tabbar_canceled)
								: code.equals("RECEIVED") ? getString(R.string.my_orders_tabbar_completed)
										: code.equals("WAITFORPAY") ? getString(R.string.my_orders_tabbar_waitforpay)
												: "未知状态";
	}

	// 从服务器获取收货人个人信息
	private void getReceiverInfoFromServer() {
		new GetOrderContactTask().execute(order.getOrderid());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_btn:
			finish();
			break;

		// The same button either cancels or calls customer service, matching how fillComponents
		// labelled it.
		case R.id.btn_order_detail_cancel:
			if (isOrderCancelable()) {
				cancelOrder();
			} else {
				callCustomerService();
			}
			break;

		case R.id.btn_order_detail_order_again:
			// An order that failed to load can't be ordered again.
			if (order == null) {
				break;
			}
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("提示");
			dialogBuilder.setMessage("确定要再添加一份相同的订单吗?");
			dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The task is given the shared order object, which its constructor then
					// changes in place.
					new AddOrderTask(order, listOrderItem).execute();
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

		case R.id.btn_order_detail_pay_now:
			// Only orders that implement PayOrders can be paid here; others ignore the tap.
			if(order != null && order instanceof ManagerCenter.PayOrders){
				// The button is disabled and greyed so a second tap cannot start another payment
				// and register another observer.
				v.setClickable(false);
				v.setBackgroundResource(R.drawable.registration_gray);
				((ManagerCenter.PayOrders)order).pay(this, "com.lanletia.activity.AliWap");
				listentToPayFinishNotes();
				MobclickAgent.onEvent(this, "payOnLine","AliPayInOrderDetail");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The observer removes itself on the first "orderPayingFinisher" notification and then closes
	 * the screen.
	 */
	private void listentToPayFinishNotes() {
		NotificationCenter.defaultCenter().addObserver(this, "orderPayingFinisher", new NotificationCenter.NotificationListener() {
			@Override
			public void onReceiveNotification(Object userInfoDict) {
				NotificationCenter.defaultCenter().removeObserver(OrderDetail.this);
				finish();
			}
		});
	}

	private void cancelOrder() {
		final EditText editTextCancelReason = new EditText(OrderDetail.this);
		editTextCancelReason.setText("");
		editTextCancelReason.setHint(R.string.hint_input_cancel_reason);
		
		new AlertDialog.Builder(OrderDetail.this)
		.setTitle(R.string.dialog_cancel_order)
		.setView(editTextCancelReason)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty reason keeps this screen open and only shows a toast; any other text
				// sends the cancel request.
				final String cancelReason = editTextCancelReason.getText().toString();
				if("".equals(cancelReason)){
					Toast.makeText(OrderDetail.this, "请输入取消订单的理由！", Toast.LENGTH_LONG).show();;
				}else{
					ManagerCenter.getManagerCenter().getOrderManager().cancelOrderWithReason(order.getOrderid(),cancelReason, new ManagerCenter.OnManagerFinishJobListener() {

						@Override
						public void onManagerFinishJob(boolean opSucess,
								String msg, Object extraInfo) {
							if (opSucess) {
								Toast.makeText(
										OrderDetail.this,
										"取消订单成功",
										Toast.LENGTH_SHORT).show();

								// On success the local order is marked cancelled and the cancel
								// button is disabled and greyed.
								order.setState("CANCELED");
								order.setCancelReason(cancelReason);
								tvOrderState.setText("已取消");
								btnCancel.setClickable(false);
								btnCancel.setBackgroundResource(R.drawable.registration_gray);
							} else if (msg == null) {
								Toast.makeText(OrderDetail.this, R.string.connect_error,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(OrderDetail.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					// The screen closes right after the request is sent, without waiting for the
					// result. The callback's toast (success or the failure's reason) and view
					// updates run afterwards.
					dialog.dismiss();
					finish();
				}
			}
		})
		.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	// 再下一个单
	class AddOrderTask extends AsyncTask<Void, Void, Void> {
		private OrderInfoBean orderInfoBean;
		private List<OrderItemInfoBean> orderItemInfoBeans;
		private WsResult<Integer> wsResult;

		public AddOrderTask(OrderInfoBean orderInfoBean,
				List<OrderItemInfoBean> orderItemInfoBeans) {
			this.orderItemInfoBeans = orderItemInfoBeans;
			this.orderInfoBean = orderInfoBean;
			// These changes hit the caller's order object too, so this screen's order is now in
			// the waiting-for-confirmation state with a fresh creation time.
			orderInfoBean.setState("WAITCONFIRM");
			orderInfoBean.setCreateDate(new Date());
			// Disabled here and re-enabled in onPostExecute on both success and failure, so only
			// one reorder runs at a time.
			btnOrderAgain.setClickable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			AccountService service = new AccountService();
			// Blocking web call, made off the UI thread; its result is read in onPostExecute.
			wsResult = service.addOrder(orderInfoBean, orderItemInfoBeans);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);


			if (wsResult.isSuccess()) {
				new AlertDialog.Builder(OrderDetail.this).setTitle("提示")
						.setMessage(wsResult.getMsg())
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				// Tells the calling screen to refresh when this activity finishes.
				in.putExtra("refresh", true);
				setResult(RESULT_OK, in);
			} else {
				// A failure without a message falls back to the generic connection error text.
				if (wsResult.getMsg() == null) {
					Toast.makeText(OrderDetail.this, R.string.connect_error,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderDetail.this, wsResult.getMsg(),
							Toast.LENGTH_LONG).show();
				}
			}
			btnOrderAgain.setClickable(true);
		}
	}

	// 获取收货人个人信息的异步任务
	class GetOrderContactTask extends AsyncTask<String, Void, Void> {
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
				// Receiver text is "name,mobile" on the first line and the readable address on the
				// second.
				String temp = bean.getRecevier() + "," + bean.getMobile() + "\n";
				temp += bean.getReadableAddress();
				tvOrderBuyerMsg.setText(temp);
			} else {
				if (wsResult.getMsg() == null) {
					Toast.makeText(OrderDetail.this, R.string.connect_error,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderDetail.this, wsResult.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Used when the order can no longer be cancelled.
	 */
	private void callCustomerService() {
		CallServicePhoneUtil.callService(this);
	}
}
