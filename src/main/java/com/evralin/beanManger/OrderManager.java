/*
 * Caches the logged-in account's orders in two insertion-ordered sets, unfinished (states
 * DELIVERED, WAITCONFIRM and WAITFORPAY) and finished (RECEIVED), and fills them from
 * AccountService. Callers go through getUnfinishOrders or getFinishOrders with a listener. While
 * that set's out-of-sync flag is set, the set is cleared and requested again; otherwise it is
 * answered from the cache. A successful reply fills the set, clears the flag and starts a
 * MyCountDownTimer that sets the flag again after dataValidPeriod. Account changes, adding or
 * cancelling an order and a forced update all change the sets and post
 * ordersSetChangedNotification to observers.
 */
package com.evralin.beanManger;

import android.os.CountDownTimer;

import com.evralin.bean.OrderInfoBean;
import com.evralin.bean.OrderItemInfoBean;
import com.evralin.util.NotificationCenter;
import com.evralin.webservice.AccountService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 订单管理者
 * 
 */
public class OrderManager extends ManagerCenter {

	/**
	 * 单例
	 */
	private static OrderManager manager = new OrderManager();

	/**
	 * 订单集合，未完成
	 */
	private Set<OrderInfoBean> unfinishOrders = new LinkedHashSet<OrderInfoBean>();

	/**
	 * 订单集合，已完成
	 */
	private Set<OrderInfoBean> finishOrders = new LinkedHashSet<OrderInfoBean>();

	/**
	 * 服务 (账户相关)
	 */
	private AccountService service = new AccountService();

	/**
	 * 为 true 时，未完成订单信息需要和后台同步
	 */
	private boolean unfinishOrdersOutOfSync = true;

	/**
	 * 为 true 时，已完成订单信息需要和后台同步
	 */
	private boolean finishOrdersOutOfSync = true;

	/**
	 * One of three flags that isUnfinishOrdersLoading ORs together.
	 * getUnfinishOrdersFromWebservice sets all three at once, and the reply to the combined
	 * request clears all three, whether it succeeds or fails.
	 */
	private boolean unPayOrdersLoading = false;

	private boolean waitingOrdersLoading = false;

	private boolean deliveringOrdersLoading = false;

	/**
	 * Set in getFinishOrders just before the request and cleared when getAllFinishedOrders
	 * receives its reply.
	 */
	private boolean finishOrdersLoading = false;

	/**
	 * 订单数据有效期
	 * <p>
	 *  在此时间内过后，就需要与后台同步
	 */
	private static int dataValidPeriod = 60 * 1000;

	/**
	 * The constructor runs once, for the static singleton, so only one account-change observer is
	 * registered.
	 */
	private OrderManager() {
		NotificationCenter.defaultCenter().addObserver(this,
				accountChangeNotification,
				new NotificationCenter.NotificationListener() {
					@Override
					public void onReceiveNotification(Object data) {
						// A null listener means the results reach the UI only through
						// ordersSetChangedNotification.
						if (AccountManager.shareManager().isLogin()) {
							// 登录，拉取当前账号所有非完成状态的订单和所有完成状态的订单
							getUnfinishOrders(null);
							getFinishOrders(null);
						} else {
							// 退出登录，清除本类中缓存的订单数据信息
							cleanOrders();
						}
					}
				});
	}

	/**
	 * The flags are set as well as the sets being emptied, so the next request goes to the server
	 * instead of returning the emptied cache as valid.
	 */
	private void cleanOrders() {
		unfinishOrders.clear();
		finishOrders.clear();
		// 随后拉取数据都是实时的
		unfinishOrdersOutOfSync = true;
		finishOrdersOutOfSync = true;
	}

	/**
	 * 获取 OrderManager 单例
	 * 
	 * @return OrderManager 单例
	 */
	static OrderManager shareManager() {
		return manager;
	}

	/**
	 * 获取所有未完成的订单
	 * <ol>
	 * 包括 "等待付款"、"等待配送" 和 "正在配送" 三种状态下的订单
	 * </ol>
	 * 
	 * @param listener
	 *            事件监听器
	 */
	public void getUnfinishOrders(
			final OnManagerFinishJobListener listener) {
		// The flag is true at start and after cleanOrders, a forced update or a timer expiry, and
		// false only after a successful fetch.
		if (unfinishOrdersOutOfSync) {
			// 数据过期了,拉取最新数据
			getUnfinishOrdersFromWebservice(listener);
		} else {
			// 数据没过期,使用缓存数据
			getUnfinishOrdersFromCache(listener);
		}
	}

	private void getUnfinishOrdersFromCache(
			final OnManagerFinishJobListener listener) {
		// The live set itself is handed over, not a copy. With no listener, observers are told to
		// reread it through getUnfinishOrders().
		if (listener != null) {
			listener.onManagerFinishJob(true, "", unfinishOrders);
		} else {
			NotificationCenter.defaultCenter().postNotification(
					ordersSetChangedNotification);
		}
	}

	private void getUnfinishOrdersFromWebservice(
			final OnManagerFinishJobListener listener) {
		// The set is cleared before the request, so getUnfinishOrders() returns an empty set until
		// the reply arrives. A failed reply leaves it empty and still out of sync, so the next
		// call tries the server again.
		unPayOrdersLoading = true;
		waitingOrdersLoading = true;
		deliveringOrdersLoading = true;
		unfinishOrders.clear();
		getAllUnFinishedOrders(listener);
	}

	/**
	 * Fetches a single state and clears only its own loading flag. The combined request in
	 * getAllUnFinishedOrders does the same work in one call.
	 */
	@Deprecated
	private void getUnPayOrdersFromWebservice(
			final OnManagerFinishJobListener listener) {
		String username = AccountManager.shareManager().getAccount()
				.getUsername();
		AccountService service = new AccountService();
		// 等待付款状态的订单
		service.getOrders(username, "WAITFORPAY",
				new BaseWebservice.OnReceiveWebserviceDataListener() {
					@Override
					public void onReceiveFromWebservice(
							WsResult<?> wsResult) {
						unPayOrdersLoading = false;
						if (wsResult.isSuccess()) {
							unfinishOrders
									.addAll((List<OrderInfoBean>) wsResult
											.getResult());
							NotificationCenter
									.defaultCenter()
									.postNotification(
											ordersSetChangedNotification);
						}
						if (listener != null) {
							listener.onManagerFinishJob(wsResult.isSuccess(),
									wsResult.getMsg(), unfinishOrders);
						}
					}
				});
	}

	@Deprecated
	private void getDeliverdOrdersFromWebservice(
			final OnManagerFinishJobListener listener) {
		String username = AccountManager.shareManager().getAccount()
				.getUsername();
		AccountService service = new AccountService();
		// 等待配送状态的订单
		service.getOrders(username, "DELIVERED",
				new BaseWebservice.OnReceiveWebserviceDataListener() {
					@Override
					public void onReceiveFromWebservice(
							WsResult<?> wsResult) {
						deliveringOrdersLoading = false;
						if (wsResult.isSuccess()) {
							unfinishOrders
									.addAll((List<OrderInfoBean>) wsResult
											.getResult());
							NotificationCenter
									.defaultCenter()
									.postNotification(
											ordersSetChangedNotification);
						}
						if (listener != null) {
							listener.onManagerFinishJob(wsResult.isSuccess(),
									wsResult.getMsg(), unfinishOrders);
						}
					}
				});
	}

	@Deprecated
	private void getWaitConfirmOrdersFromWebservice(
			final OnManagerFinishJobListener listener) {
		String username = AccountManager.shareManager().getAccount()
				.getUsername();
		AccountService service = new AccountService();
		// 正在配送状态的订单
		service.getOrders(username, "WAITCONFIRM",
				new BaseWebservice.OnReceiveWebserviceDataListener() {
					@Override
					public void onReceiveFromWebservice(
							WsResult<?> wsResult) {
						waitingOrdersLoading = false;
						if (wsResult.isSuccess()) {
							unfinishOrders
									.addAll((List<OrderInfoBean>) wsResult
											.getResult());
							NotificationCenter
									.defaultCenter()
									.postNotification(
											ordersSetChangedNotification);
						}
						if (listener != null) {
							listener.onManagerFinishJob(wsResult.isSuccess(),
									wsResult.getMsg(), unfinishOrders);
						}

						// 使用单独的倒计时器
						unfinishOrdersOutOfSync = false;
						new MyCountDownTimer(true).start();
					}
				});
	}

	/**
	 * 获取所有已完成的订单
	 * <p>
	 * 完成的订单包含 "已签收" 状态
	 * 
	 * @param listener
	 *            事件监听器
	 */
	public void getFinishOrders(
			final OnManagerFinishJobListener listener) {
		// The same cache-or-fetch pattern as the unfinished set, but the loading flag and clearing
		// are done inline here.
		if (finishOrdersOutOfSync) {
			finishOrdersLoading = true;
			finishOrders.clear();
			getAllFinishedOrders(listener);
		} else {
			// 数据没有过期,优先从缓存中读取
			getFinishOrdersFromCache(listener);
		}
	}

	private void getFinishOrdersFromCache(
			final OnManagerFinishJobListener listener) {
		if (listener != null) {
			listener.onManagerFinishJob(true, "", finishOrders);
		} else {
			NotificationCenter.defaultCenter().postNotification(
					ordersSetChangedNotification);
		}
	}

	@Deprecated
	private void getFinishOrdersFromWebservice(
			final OnManagerFinishJobListener listener) {
		finishOrdersLoading = true;
		String username = AccountManager.shareManager().getAccount()
				.getUsername();
		AccountService service = new AccountService();
		finishOrders.clear();
		// 已签收状态的订单
		service.getOrders(username, "RECEIVED",
				new BaseWebservice.OnReceiveWebserviceDataListener() {
					@Override
					public void onReceiveFromWebservice(
							WsResult<?> wsResult) {
						finishOrdersLoading = true;
						if (wsResult.isSuccess()) {
							finishOrders.addAll((List<OrderInfoBean>) wsResult
									.getResult());
							NotificationCenter
									.defaultCenter()
									.postNotification(
											ordersSetChangedNotification);

							// 数据有效
							finishOrdersOutOfSync = false;

							// 启动计时器
							new MyCountDownTimer(false).start();
						}
						if (listener != null) {
							listener.onManagerFinishJob(wsResult.isSuccess(),
									wsResult.getMsg(), finishOrders);
						}
					}
				});
	}

	/**
	 * 获取成员变量 unfinishOrders
	 * 
	 * @return unfinishOrders 成员变量
	 */
	public Set<OrderInfoBean> getUnfinishOrders() {
		// Returns the live set, so callers see later additions and removals, and any change they
		// make affects the cache.
		return unfinishOrders;
	}

	/**
	 * 获取成员变量 finishOrders
	 * 
	 * @return finishOrders 成员变量
	 */
	public Set<OrderInfoBean> getFinishOrders() {
		return finishOrders;
	}

	/**
	 * 取消订单
	 * 
	 * @param orderid
	 *            订单号
	 * @param cancelReason
	 *            取消原因
	 * @param listener
	 *            事件监听器
	 */
	public void cancelOrderWithReason(final String orderid,
			String cancelReason, final OnManagerFinishJobListener listener) {
		service.cancelOrderWithReason(orderid, cancelReason,
				new BaseWebservice.OnReceiveWebserviceDataListener() {
					@Override
					public void onReceiveFromWebservice(
							WsResult<?> wsResult) {
						// Only the unfinished set is searched, since only unfinished orders can be
						// cancelled here.
						if (wsResult.isSuccess()) {
							removeOrder(orderid);
						}
						listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(),
								unfinishOrders);
						// Posted after the listener whatever the result, so observers refresh even
						// when cancelling failed.
						NotificationCenter.defaultCenter().postNotification(
								ordersSetChangedNotification);
					}
				});
	}

	private void removeOrder(String orderId) {
		for (OrderInfoBean aBean : unfinishOrders) {
			// The loop stops right after the removal, because continuing to iterate a
			// LinkedHashSet after removing from it directly throws
			// ConcurrentModificationException. Only the first matching order is removed.
			if (aBean.getOrderid().equals(orderId)) {
				unfinishOrders.remove(aBean);
				break;
			}
		}
	}

	/**
	 * 获取未完成订单是否正在加载
	 * 
	 * @return 未完成订单是否正在加载
	 */
	public boolean isUnfinishOrdersLoading() {
		// True while any part of the unfinished request is still outstanding.
		return (waitingOrdersLoading || deliveringOrdersLoading || unPayOrdersLoading);
	}

	/**
	 * 获取 finishOrdersLoading 成员变量
	 * 
	 * @return finishOrdersLoading 成员变量
	 */
	public boolean isFinishOrdersLoading() {
		return finishOrdersLoading;
	}

	public void addOrder(final OrderInfoBean orderInfoBean,
			List<OrderItemInfoBean> orderItemInfoBeans,
			final OnManagerFinishJobListener listener) {
		service.addOrder(orderInfoBean, orderItemInfoBeans,
				new BaseWebservice.OnReceiveWebserviceDataListener() {
					@Override
					public void onReceiveFromWebservice(WsResult<?> wsResult) {
						// On success the caller's own bean is updated with the server-assigned id
						// and creation date and then cached. The listener receives
						// wsResult.getState(), not the set.
						if(wsResult.isSuccess()) {
							OrderInfoBean commitedOrder = (OrderInfoBean) wsResult.getResult();
							
							orderInfoBean.setOrderid(commitedOrder.getOrderid());
							orderInfoBean.setCreateDate(commitedOrder.getCreateDate());
							addOrderToList(orderInfoBean);
							
							NotificationCenter.defaultCenter().postNotification(ordersSetChangedNotification);
						}
						if (listener != null) {
							listener.onManagerFinishJob(wsResult.isSuccess(),
									wsResult.getMsg(), wsResult.getState());
						}
					}
				});
	}

	/**
	 * Both flags are forced so that both getters go to the server; the null listeners leave the
	 * results to the notification.
	 */
	public void needForceUpdateOrders() {
		unfinishOrdersOutOfSync = true;
		finishOrdersOutOfSync = true;
		getUnfinishOrders(null);
		getFinishOrders(null);
	}

	/**
	 * One request covers all three unfinished states and replaces the three deprecated per-state
	 * calls.
	 */
	private void getAllUnFinishedOrders( final OnManagerFinishJobListener listener) {
		String []state = new String []{ 
				"DELIVERED",
				"WAITCONFIRM",
				"WAITFORPAY" };
	
		service.getOrdersEx(
				AccountManager.shareManager().getAccount().getUsername(),
				state,
				new BaseWebservice.OnReceiveWebserviceDataListener() {
					@Override
					public void onReceiveFromWebservice(
							WsResult<?> wsResult) {
						// The flags are cleared before the success check, so a failed or discarded
						// reply does not leave the loading state on.
						deliveringOrdersLoading = false;
						unPayOrdersLoading = false;
						waitingOrdersLoading = false;
						// A reply that comes after logout belongs to the account that left.
						if (wsResult.isSuccess() && AccountManager.shareManager().isLogin()) {
							// A null result is treated as an empty list, and the set still counts
							// as synced.
							if(wsResult.getResult() != null) {
								unfinishOrders
									.addAll((List<OrderInfoBean>) wsResult
											.getResult());
							}
							NotificationCenter
									.defaultCenter()
									.postNotification(
											ordersSetChangedNotification);

							// With dataValidPeriod at 60 * 1000, any getUnfinishOrders call within
							// 60 s of this reply is served from the cache.
							unfinishOrdersOutOfSync = false;
							new MyCountDownTimer(true).start();
						}
						if (listener != null) {
							listener.onManagerFinishJob(wsResult.isSuccess(),
									wsResult.getMsg(), unfinishOrders);
						} else {
							// On failure with no listener, this is the only notification observers
							// receive.
							NotificationCenter
									.defaultCenter()
									.postNotification(
											ordersSetChangedNotification);
						}
					}
				});
	}

	private void getAllFinishedOrders(final OnManagerFinishJobListener listener) {
		String []state = new String []{ 
				"RECEIVED",};

		service.getOrdersEx(
				AccountManager.shareManager().getAccount().getUsername(),
				state,
				new BaseWebservice.OnReceiveWebserviceDataListener() {
					@Override
					public void onReceiveFromWebservice(
							WsResult<?> wsResult) {
						finishOrdersLoading = false;
						// The login check is repeated here so that a reply arriving after logout
						// is not added to the emptied set, although the loading flag is still
						// cleared.
						if (wsResult.isSuccess() && AccountManager.shareManager().isLogin()) {
							if(wsResult.getResult() != null) {
								finishOrders.addAll((List<OrderInfoBean>) wsResult.getResult());
							}
							
							NotificationCenter
									.defaultCenter()
									.postNotification(
											ordersSetChangedNotification);

							// 数据有效
							finishOrdersOutOfSync = false;
							new MyCountDownTimer(false).start();
						}
						if (listener != null) {
							listener.onManagerFinishJob(wsResult.isSuccess(),
									wsResult.getMsg(), finishOrders);
						} else {
							NotificationCenter.defaultCenter().postNotification(
									ordersSetChangedNotification);
						}
					}
				});
	}

	/**
	 * 设置订单为新添加的状态，将其放置在队头上
	 * 
	 * @param bean
	 */
	private void addOrderToList(OrderInfoBean bean) {
		// A LinkedHashSet cannot insert at the front, so the current orders are copied aside, the
		// set is cleared, the new bean is added first, and the copy is re-added after it. For
		// example, [A, B] plus C gives [C, A, B]. An existing element equal to bean is not added a
		// second time, so it effectively moves to the front.
		Set<OrderInfoBean> localOrderBeans = new LinkedHashSet<OrderInfoBean>();
		for(OrderInfoBean b : unfinishOrders) {
			localOrderBeans.add(b);
		}
		unfinishOrders.clear();
		
		unfinishOrders.add(bean);
		for(OrderInfoBean b : localOrderBeans) {
			unfinishOrders.add(b);
		}
	}
	
	/**
	 * Bypasses both caches and hands the raw result object to the listener without any cast or
	 * null check.
	 */
	public void getOrderByIdFromWeb(String id, final OnManagerFinishJobListener listener) {
		service.getOrderById(id, new BaseWebservice.OnReceiveWebserviceDataListener() {

			@Override
			public void onReceiveFromWebservice(WsResult<?> wsResult) {
				if(listener != null){
					listener.onManagerFinishJob(wsResult.isSuccess(), wsResult.getMsg(), wsResult.getResult());
				}
			}
		});
	}

	// 定时器
	class MyCountDownTimer extends CountDownTimer {

		/**
		 * Selects which out-of-sync flag onFinish sets: true for the unfinished set, false for the
		 * finished one.
		 */
		private boolean mIsForUnfinishOrders;

		/**
		 * Counts down dataValidPeriod with 1 s ticks. Every successful fetch starts a new timer
		 * while earlier ones keep running. For example, with fetches at 0 s and 40 s, the first
		 * timer fires at 60 s and marks the data stale only 20 s after the second fetch.
		 */
		public MyCountDownTimer(boolean isForUnfinishOrders) {
			// 允许定时 1 分钟
			super(dataValidPeriod, 1000);
			mIsForUnfinishOrders = isForUnfinishOrders;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// Only the flag changes here; nothing is fetched until the next getter call sees it.
			if (mIsForUnfinishOrders) {
				unfinishOrdersOutOfSync = true;
			} else {
				finishOrdersOutOfSync = true;
			}
		}
	}
}
