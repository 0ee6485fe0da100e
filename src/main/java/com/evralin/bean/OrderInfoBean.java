/*
 * Holds a client-side order and keeps its money fields consistent: product sum, delivery fee,
 * coupon discounts and the payable total. Replacing the item list or the contact clears the commit
 * flag and recomputes the product sum. When user, contact, payment and a positive product sum are
 * all present, it then asks the account service for the delivery fee; the asynchronous reply sets
 * the fee, recomputes the total and marks the order commitable. Coupon changes go through a
 * caller-supplied filter and then recompute the coupon sums and the total. configOrderInfoBean
 * fills an order from server JSON, and getJSONString renders one for submission.
 */
package com.evralin.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.global.Constant;
import com.evralin.tools.DeviceUtil;
import com.evralin.tools.JsonUtils;
import com.evralin.util.NotificationCenter;
import com.evralin.webservice.AccountService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 
 * Order信息<br>
 * 1、订单产生<br>
 * 2、更新数据<br>
 * 3、提交订单
 * 
 * 
 */
public class OrderInfoBean implements Serializable, Cloneable {

	/**
	 * Posted by setOrderTotalPrice after it empties the coupon set because the price fell below
	 * the coupons' combined minimum.
	 */
	public static final String CouponSetNoLongAvaliableNotification = "CouponSetNoLongAvaliableNotification";
	/**
	 * Posted by changeCommitable on every change of commit state, both on reset and when a
	 * delivery fee arrives.
	 */
	public static final String OrderCommitStateChangeNotification = "OrderCommitStateChangeNotification";
	public static final String STATE_RECEIVED = "RECEIVED";
	public static final String STATE_WAITFORPAY = "WAITFORPAY";
	public static final String STATE_DELIVERED = "DELIVERED";
	public static final String STATE_CANCELED = "CANCELED";
	public static final String FINISH_PAYING_ORDER_NOTES = "orderPayingFinisher";
	/**
	 * New orders made with the no-arg constructor start in this state.
	 */
	public static final String STATE_WAITCONFIRM = "WAITCONFIRM";

	private static final long serialVersionUID = -5385211265634856929L;

	protected String orderid;// 订单ID
	protected String username;// 订单用户名
	protected String state;// 发货状态
	/**
	 * Payable amount after coupon discounts, recomputed by setOrderTotalPrice.
	 */
	protected float totalPrice;// 总共购物金额
	/**
	 * Raw delivery fee before delivery coupons; null until changeCommitable(false) or a fee reply
	 * sets it.
	 */
	protected Float deliverFee;// 配送费用
	protected Float productTotalPrice = 0f;
	protected String deliverTimeRange = "";// 配送时间范围
	protected String note = "";// 备注信息
	protected Date createDate;
	protected Date finishDate;
	/**
	 * A value of -1 or below 1 keeps loadDeliverFee from asking for a fee.
	 */
	protected Integer contactid = -1;// 联系人ID
	protected Integer orderItemNum;
	protected String cancelReason;// 取消理由

	// product attribute
	protected String deviceId;
	protected String deviceType;
	protected String version = "1.0";

	// extra attribute
	protected List<OrderItemInfoBean> orderItemInfoBeans = new LinkedList<OrderItemInfoBean>(); // 订单项信息
	/**
	 * Set only through changeCommitable; true only after a successful delivery fee reply.
	 */
	protected boolean commitAble = false;
	protected OrderContactInfoBean contact = null; // 联系人信息
	protected boolean payOnline = false;
	protected Payment paymentWay; // 支付形式
	protected String hintMessage;

	// 是否秒杀
	protected boolean miaosha = false;

	// 发票相关
	protected String invoices_name = "";
	protected String invoices_type = "";
	protected boolean is_invoices = false;

	/**
	 * Coupons chosen for this order; emptied when the price no longer reaches their minimum
	 * amounts.
	 */
	protected Set<CouponBean> couponSet = new HashSet<CouponBean>();
	protected float deliverFeeCouponMoney = 0;// deliverFee optiomizition
	protected float couponMoney = 0;// couponCodes's total amount

	/**
	 * Loads the order class named after the gateway, e.g. gateway "X" loads
	 * com.evralin.bean.XInfoBean, so that class needs a public no-arg constructor. A null payment
	 * gives null. If loading fails, the result is a plain OrderInfoBean with no payment set.
	 */
	public static class OrderFactory {
		public static OrderInfoBean createOrderByPayment(Payment payment) {
			if (payment == null)
				return null;
			String payPath = "com.evralin.bean." + payment.getGateway() + "InfoBean";
			try {
				OrderInfoBean order = (OrderInfoBean) Class.forName(payPath).newInstance();
				order.setPaymentWay(payment);
				return order;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new OrderInfoBean();
		}
	}

	/**
	 * The username comes from the signed-in account if there is one, otherwise it stays null,
	 * which later blocks the delivery fee request.
	 */
	public OrderInfoBean() {
		if (ManagerCenter.getManagerCenter().getAccountManager().getAccount() != null)
			this.username = ManagerCenter.getManagerCenter().getAccountManager().getAccount().getUsername();
		this.state = STATE_WAITCONFIRM;
		this.deviceId = DeviceUtil.getDeviceId();
		this.deviceType = Constant.app.DEVICETYPE;
	}

	/**
	 * Unlike the no-arg constructor, this leaves deviceId and deviceType unset.
	 */
	public OrderInfoBean(String username, String state, Float totalPrice, String deliverTimeRange, String note,
			Date createDate, Date finishDate, Integer contactID, Integer orderItemNum, String cancelReason) {
		super();
		this.username = username;
		this.state = state;
		this.totalPrice = totalPrice;
		this.deliverTimeRange = deliverTimeRange;
		this.note = note;
		this.createDate = createDate;
		this.finishDate = finishDate;
		this.contactid = contactID;
		this.orderItemNum = orderItemNum;
		this.cancelReason = cancelReason;
	}

	/**
	 * Shared by all orders; setmAccountService replaces it for every instance, not only this one.
	 */
	protected static AccountService mAccountService = new AccountService();

	public void setmAccountService(AccountService mAccountService) {
		OrderInfoBean.mAccountService = mAccountService;
	}

	/**
	 * Splits coupons by kind, e.g. a general coupon of 5 and a delivery-only coupon of 8 give
	 * couponMoney 5 and deliverFeeCouponMoney 8.
	 */
	private void calculateCouponMoney() {
		couponMoney = 0;
		deliverFeeCouponMoney = 0;
		for (CouponBean coupon : couponSet) {
			if (!coupon.isOnlyForDeliverFee())
				couponMoney += coupon.getMoney();
			else {
				deliverFeeCouponMoney += coupon.getMoney();
			}
		}
	}

	/**
	 * Adds the delivery fee to the product sum, so deliverFee must be set before this runs; the
	 * flag argument is not read.
	 */
	private void calculateOrderTotalPrice(boolean changeDeliverFee) {
		setOrderTotalPrice(productTotalPrice + deliverFee);
	}

	/**
	 * Sums price times amount, e.g. 2 × 12.5 plus 1 × 3 gives 28.
	 */
	private void calculateProductTotalPrice() {
		productTotalPrice = 0f;
		for (OrderItemInfoBean oib : orderItemInfoBeans) {
			productTotalPrice += (oib.getProductPrice() * oib.getAmount());
		}
	}

	/**
	 * Turning the flag off also zeroes the fee, so the order shows no delivery charge until a new
	 * fee reply arrives.
	 */
	private void changeCommitable(boolean commitable) {
		commitAble = commitable;
		if (commitable == false) {
			deliverFee = 0f;
		}
		NotificationCenter.defaultCenter().postNotification(OrderCommitStateChangeNotification);

	}

	/**
	 * Asynchronous: the result lands later in the listener. On failure nothing changes, so the
	 * order stays non-commitable with a fee of 0.
	 */
	private void loadDeliverFee() {

		if (!unableToGetDeliverFee())
			mAccountService.getDeliverFee(this, orderItemInfoBeans, new BaseWebservice.OnReceiveWebserviceDataListener() {

				@Override
				public void onReceiveFromWebservice(WsResult<?> result) {
					if (result.isSuccess()) {

						// Fee must be set and the total recomputed before listeners learn the
						// order is commitable.
						setDeliverFee((Float) result.getResult());
						changeCommitable(true);
						if (deliverFee > 0) {
							hintMessage = result.getMsg();
						}
					}
				}
			});
	}

	private void setDeliverFee(Float deliverFee) {
		this.deliverFee = deliverFee;
		calculateOrderTotalPrice(true);
	}

	/**
	 * The argument is products plus delivery fee. Example: 100 with coupon minimums summing to 50,
	 * couponMoney 20 and deliverFeeCouponMoney 15 gives 100 - 20 - 10 = 70 for a fee of 10, or 100
	 * - 20 - 5 = 75 when a fee of 10 meets delivery coupons worth 5. A price of 40 is under 50, so
	 * every coupon is dropped and the total becomes 40.
	 */
	private void setOrderTotalPrice(float productPrice) {
		float min_amount = 0f;
		for (CouponBean coupon : couponSet) {
			min_amount += coupon.getUse_min_amount();
		}
		if (productPrice < min_amount) {
			couponSet.clear();
			couponMoney = 0;
			deliverFeeCouponMoney = 0;
			totalPrice = productPrice;
			NotificationCenter.defaultCenter().postNotification(CouponSetNoLongAvaliableNotification);
		} else if (deliverFeeCouponMoney > 0) {
			if (deliverFee <= deliverFeeCouponMoney)
				this.totalPrice = productPrice - couponMoney - deliverFee;
			else {
				this.totalPrice = productPrice - couponMoney - deliverFeeCouponMoney;
			}
		} else {
			totalPrice = productPrice - couponMoney;
		}
	}

	/**
	 * Each of these must hold before a fee request is sent: a non-empty username, a positive
	 * product sum, a contact id above 0 and a payment way.
	 */
	private boolean unableToGetDeliverFee() {
		return username == null || username.equals("") || !(productTotalPrice > 0) || contactid <= 0
				|| paymentWay == null;
	}

	public void clearCouponSet() {
		if (couponSet != null) {
			couponSet.clear();
			couponMoney = 0;
			deliverFeeCouponMoney = 0;
			calculateOrderTotalPrice(true);
		}
	}

	public boolean commitable() {
		return commitAble;
	}

	/**
	 * Every key read here without a has() check must be present, or the get call returns null and
	 * the read fails. A createDate that cannot be parsed keeps the previous value.
	 */
	public void configOrderInfoBean(JsonObject object) {
		JsonElement element = object.get("orderid");
		orderid = element.getAsString();
		username = object.get("username").getAsString();
		state = object.get("state").getAsString();
		totalPrice = object.get("totalPrice").getAsFloat();
		deliverFee = object.get("deliverFee").getAsFloat();
		productTotalPrice = object.get("productTotalPrice").getAsFloat();

		deliverTimeRange = object.get("deliverTimeRange").getAsString();
		note = object.get("note").getAsString();

		element = object.get("createDate");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			createDate = sdf.parse(element.getAsString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		element = object.get("finishDate");
		if (!element.isJsonNull()) {
			try {
				finishDate = sdf.parse(element.getAsString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			finishDate = null;
		}
		contactid = object.get("contactid").getAsInt();
		orderItemNum = object.get("orderItemNum").getAsInt();

		element = object.get("cancelReason");
		if (!element.isJsonNull()) {
			cancelReason = element.getAsString();
		} else {
			cancelReason = "";
		}

		String paymentWayName = object.get("paymentWay").getAsString();
		int paymentWayID = object.get("paymentWay_id").getAsInt();
		boolean payOnLine = object.get("payOnline").getAsBoolean();
		String paymentState = object.get("paymentState").getAsString();
		// The server gives no logo or gateway, so this payment cannot drive OrderFactory.
		paymentWay = new Payment(paymentWayID, paymentWayName, payOnLine, null, null, paymentState);

		// The server sends only a count, so the set gets that many blank CouponBean objects and
		// the amount is taken from coupon_amout rather than recomputed.
		int couponNum = object.get("coupon_num").getAsInt();
		if (couponNum > 0) {
			for (int i = 0; i < couponNum; i++) {
				CouponBean coupon = new CouponBean();
				couponSet.add(coupon);
			}
		}
		couponMoney = object.get("coupon_amout").getAsFloat();

		// Items and contact are optional; when absent, the current list and contact are kept.
		if (object.has("orderItems")) {
			element = object.get("orderItems");
			if (element.isJsonArray()) {
				JsonArray array = element.getAsJsonArray();
				orderItemInfoBeans = JsonUtils.fromJson(array.toString(), new TypeToken<List<OrderItemInfoBean>>() {
				});
			}

		}
		if (object.has("orderContact")) {
			String contactJson = object.get("orderContact").toString();
			this.contact = JsonUtils.fromJson(contactJson, new TypeToken<OrderContactInfoBean>() {
			});
		}
	}

	/**
	 * Total discount, counting delivery coupons only up to the fee, e.g. couponMoney 20 plus
	 * min(fee 10, delivery coupons 15) gives 30.
	 */
	public float getAllBenifitNum() {
		float value;
		if (deliverFee < deliverFeeCouponMoney) {
			value = couponMoney + deliverFee;
		} else {
			value = couponMoney + deliverFeeCouponMoney;
		}
		return value;
	}

	public String getCancelReason() {
		return cancelReason;
	}

	public OrderContactInfoBean getContact() {
		return contact;
	}

	public Integer getContactid() {
		return contactid;

	}

	/**
	 * Builds a JSON array of coupon ids in set order, e.g. ids 3 and 7 give "[3,7]"; an empty set
	 * gives "[]".
	 */
	protected String getCouponIdString() {
		String value = "[";
		int index = 0;

		for (CouponBean couponBean : couponSet) {
			if (index != 0)
				value += ",";
			value += couponBean.getId();
			index++;
		}
		value += "]";
		return value;
	}

	public float getCouponMoney() {
		return couponMoney;
	}

	public Set<CouponBean> getCouponSet() {

		return couponSet;
	}

	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * Delivery coupons cannot save more than the fee: fee 10 with coupons of 15 gives 10.
	 */
	public float getDeliverDiscount() {
		return deliverFeeCouponMoney > deliverFee ? deliverFee : deliverFeeCouponMoney;
	}

	/**
	 * Fee left to pay after delivery coupons, floored at 0: fee 10 with coupons of 5 gives 5, with
	 * coupons of 15 gives 0.
	 */
	public Float getDeliverFee() {
		return deliverFee - deliverFeeCouponMoney > 0 ? deliverFee - deliverFeeCouponMoney : 0;
	}

	public String getDeliverTimeRange() {
		return deliverTimeRange;
	}

	public Date getFinishDate() {
		return finishDate;
	}

	public float getFloatTotalPrice() {
		return totalPrice;
	}

	public String getHintMessage() {
		return hintMessage;
	}

	public String getInvoices_name() {
		return invoices_name;
	}

	public String getInvoices_type() {
		return invoices_type;
	}

	/**
	 * paymentWay must be set, since its id and name are read. Text fields go through jsonText so
	 * quotes inside them do not break the template.
	 */
	public String getJSONString() {
		String value = "{\"note\":\"%s\",\"username\":\"%s\",\"totalPrice\":%.2f,\"productTotalPrice\":%.2f,\"deliverFee\":%.2f,\"contactid\":%d,\"state\":\"%s\",\"orderItemNum\":%d,\"payOnline\":%s,\"deliverTimeRange\":\"%s\",\"paymentWay_id\":%d,\"deviceId\":\"%s\",\"deviceType\":\"%s\",\"paymentWay\":\"%s\",\"coupons\":%s,\"coupon_num\":%d,\"coupon_amout\":%.2f,\"miaosha\":%s}";
		value = String.format(value, jsonText(note), jsonText(username), totalPrice, productTotalPrice, deliverFee,
				contactid, jsonText(state), orderItemNum, payOnline ? "true" : "false", jsonText(deliverTimeRange),
				paymentWay.getId(), jsonText(deviceId), jsonText(deviceType), jsonText(paymentWay.getName()),
				getCouponIdString(), couponSet.size(), couponMoney, miaosha ? "true" : "false");
		return value;
	}

	/**
	 * Gson quotes and escapes the text; cutting off the outer quote marks leaves escaped content
	 * ready to sit inside the template's own quotes. A null becomes the text null.
	 */
	protected static String jsonText(String text) {
		String quoted = new JsonPrimitive(String.valueOf(text)).toString();
		return quoted.substring(1, quoted.length() - 1);
	}

	public String getNote() {
		return note;
	}

	public List<OrderItemInfoBean> getOrderItemInfoBeans() {
		return orderItemInfoBeans;
	}

	public Integer getOrderItemNum() {
		return orderItemNum;
	}

	public String getOrderid() {
		return orderid;
	}

	public float getOrginalDeliverFee() {
		return deliverFee;
	}

	public Payment getPaymentWay() {
		return paymentWay;
	}

	public Float getProductTotalPrice() {
		return productTotalPrice;
	}

	public String getState() {
		return state;
	}

	/**
	 * UI显示总价格
	 */
	public String getTotalPrice() {
		// Keeps one to two decimals: 70 gives "70.0", 70.5 gives "70.5".
		DecimalFormat df = new DecimalFormat("0.0#");
		String result = df.format(totalPrice);
		return result;
	}

	public boolean isIs_invoices() {
		return is_invoices;
	}

	public boolean isMiaosha() {
		return miaosha;
	}

	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}

	/**
	 * Changing the contact invalidates the current fee, so the commit flag is reset before a new
	 * fee is requested.
	 */
	public void setContactid(Integer contactid) {
		this.contactid = contactid;
		changeCommitable(false);
		loadDeliverFee();
	}

	public interface CouponFilter {
		boolean setCouponSet(CouponBean coupon);

	}

	/**
	 * The filter decides whether and how the coupon joins the set, and its answer is returned.
	 * With a null filter nothing changes and false is returned.
	 */
	public boolean setCouponSet(CouponBean coupon, CouponFilter filter) {
		boolean success = false;
		if (filter != null) {
			success = filter.setCouponSet(coupon);
			calculateCouponMoney();
			if (deliverFeeCouponMoney <= 0) {
				calculateOrderTotalPrice(false);
			} else {
				calculateOrderTotalPrice(true);
			}
			calculateOrderTotalPrice(false);
		}
		return success;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setDeliverTimeRange(String deliverTimeRange) {
		this.deliverTimeRange = deliverTimeRange;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	public void setInvoice(boolean is_invoices, String invoices_name, String invoices_type) {
		this.is_invoices = is_invoices;
		this.invoices_name = invoices_name;
		this.invoices_type = invoices_type;
	}

	public void setInvoices_name(String invoices_name) {
		this.invoices_name = invoices_name;
	}

	public void setInvoices_type(String invoices_type) {
		this.invoices_type = invoices_type;
	}

	public void setIs_invoices(boolean is_invoices) {
		this.is_invoices = is_invoices;
	}

	public void setMiaosha(boolean miaosha) {
		this.miaosha = miaosha;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setOrderItemInfoBeans(List<OrderItemInfoBean> orderItemInfoBeans) {
		// The product sum must be recomputed before loadDeliverFee, because that method checks
		// that the sum is positive. orderItemNum counts units, not lines: 2 + 1 units give 3.
		changeCommitable(false);
		this.orderItemInfoBeans = orderItemInfoBeans;
		orderItemNum = 0;
		for (OrderItemInfoBean oib : orderItemInfoBeans) {
			orderItemNum += oib.getAmount();
		}
		calculateProductTotalPrice();
		loadDeliverFee();
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setPaymentWay(Payment paymentWay) {
		this.paymentWay = paymentWay;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTotalPrice(Float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "OrderInfoBean [orderid=" + orderid + ", username=" + username + ", state=" + state + ", totalPrice="
				+ totalPrice + ", productTotalPrice=" + productTotalPrice + ", deliverFee=" + deliverFee
				+ ", deliverTimeRange=" + deliverTimeRange + ", note=" + note + ", createDate=" + createDate
				+ ", finishDate=" + finishDate + ", contactid=" + contactid + ", orderItemNum=" + orderItemNum
				+ ", cancelReason=" + cancelReason + ", deviceId=" + deviceId + ", deviceType=" + deviceType
				+ ", version=" + version + ", orderItemInfoBeans=" + orderItemInfoBeans + ", commitAble=" + commitAble
				+ ", payOnline=" + payOnline + ", paymentWay=" + paymentWay + ", hintMessage=" + hintMessage
				+ ", couponSet=" + couponSet + ", couponMoney=" + couponMoney + "]";
	}

}
