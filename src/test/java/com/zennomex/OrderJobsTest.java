/*
 * Drives the cart, checkout, My orders and order detail screens of two app packages under
 * Robolectric, against a shop server whose records the tests read and edit through shopField,
 * shopCall and userOf. Each test makes its own account with newUser and its orders with
 * placeOrder, then launches the app through Splash. It moves between screens by taking the next
 * started intent from AppRunner, opening it, and handing any result back with receiveResult. The
 * cart, the sign-in and the WeChat link are static and outlive a screen, so each loop pass ends
 * with nextRun and each test with reset; both clear the cart and sign out.
 */
package com.zennomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralin.bean.BuyCart;
import com.evralin.bean.OrderContactInfoBean;
import com.evralin.bean.Payments;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.tools.JsonUtils;
import com.evralin.util.NotificationCenter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import kankan.wheel.widget.WheelView;

/** Cart tab, new order, my orders and order detail, in both versions, against the shop server. */
public class OrderJobsTest extends AppTest {
	/**
	 * Password of every account newUser makes; signIn and the sign-in screen steps type this same
	 * value.
	 */
	private static final String PASSWORD = "pw123456";
	/**
	 * Counter mixed into newUser's phone number, so that two accounts made within the same
	 * millisecond still get different numbers; it is static, so it keeps counting across the tests
	 * of the class.
	 */
	private static int users;

	/** Empties the cart and signs out first: a saved cart or sign-in would come back at the next start. */
	@After
	@Override
	public void reset() {
		// shareCart is checked for null before clearing, so that reset still reaches the sign-out
		// and super.reset when no cart exists.
		if (BuyCart.shareCart() != null)
			BuyCart.shareCart().clear();
		// Signing out here keeps the next test from starting signed in as this test's user.
		ManagerCenter.getManagerCenter().getAccountManager().logout();
		super.reset();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void cartTabListsChecksCountsClearsAndSurvivesARestart() throws Exception {
		// Every test repeats its steps for both packages; cls builds the screen class inside the
		// given package, and nextRun at the end of the body resets the app for the second pass.
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			TabActivity main = AppRunner.launch(cls(pkg, "Splash"));
			// Two pieces of 101 and one of 102 make three pieces; the asserted totals give 24.90
			// for 101 and 15.80 for 102, so 2 × 24.90 + 15.80 = 65.60.
			addFromDetails(pkg, 101, 2);
			addFromDetails(pkg, 102, 1);
			Activity cart = cartTab(main);
			assertEquals(cls(pkg, "NewCart"), cart.getClass());
			ListView list = cart.findViewById(R.id.buy_cart);
			// One row per product line, not per piece.
			assertEquals(2, list.getAdapter().getCount());
			assertEquals("合计：¥65.60", text(cart, R.id.cart_total_money));
			// The badge on Main counts pieces: 2 + 1 = 3.
			assertEquals("3", text(main, R.id.badge_view_count));

			// uncheck the bananas: the total drops, choose-all is off; choose-all checks them again
			row(list, 1).findViewById(R.id.is_check).performClick();
			// Lets queued work run so the change reaches the cart screen before the total is read;
			// without 102 the total is 65.60 − 15.80 = 49.80.
			AppRunner.idleFor(10);
			assertEquals("合计：¥49.80", text(cart, R.id.cart_total_money));
			android.widget.CheckBox all = cart.findViewById(R.id.choose_all);
			assertFalse(all.isChecked());
			all.performClick();
			assertEquals("合计：¥65.60", text(cart, R.id.cart_total_money));

			// the quantity wheel: 5 apples, then 0 bananas removes that line
			setAmount(row(list, 0), 5);
			// 5 × 24.90 = 124.50, plus 15.80 for 102, gives 140.30, and the badge shows 5 + 1 = 6.
			assertEquals("合计：¥140.30", text(cart, R.id.cart_total_money));
			assertEquals("6", text(main, R.id.badge_view_count));
			// Choosing 0 on the wheel deletes the line instead of keeping it at zero, leaving one
			// row and a badge of 5.
			setAmount(row(list, 1), 0);
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("5", text(main, R.id.badge_view_count));

			// a new start of the app reads the cart back from its file
			restart();
			// restart dropped all static state, so the badge of 5 and the 124.50 total can only
			// come from the cart saved to its file.
			main = AppRunner.launch(cls(pkg, "Splash"));
			assertEquals("5", text(main, R.id.badge_view_count));
			cart = cartTab(main);
			assertEquals("合计：¥124.50", text(cart, R.id.cart_total_money));

			// go shopping opens the market tab; clear empties the cart after a confirm
			cart.findViewById(R.id.navigationBar).findViewById(R.id.title_right_btn).performClick();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRunner.idleFor(10);
			assertTrue(BuyCart.shareCart().isEmpty());
			assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_empty).getVisibility());
			assertEquals(View.GONE, main.findViewById(R.id.badge_view_count).getVisibility());
			// Once empty, the cart's go-shopping button switches Main to tab 2, while the cart
			// itself is tab 3.
			click(cart, "去逛逛");
			assertEquals(2, main.getTabHost().getCurrentTab());
			nextRun();
		}
	}

	@Test
	public void checkOutSignsInFirstThenWarnsWhenNothingIsChecked() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			// This account has one express contact, so the order screen can price at once after
			// sign-in.
			String user = newUser(true);
			TabActivity main = AppRunner.launch(cls(pkg, "Splash"));
			addFromDetails(pkg, 102, 1);
			Activity cart = cartTab(main);

			// signed out: SignIn opens; signing in there brings the order screen
			click(cart, "去结算");
			// Checking out while signed out only shows this toast and starts SignIn; nothing is
			// ordered yet.
			assertEquals("亲，请先登录", ShadowToast.getTextOfLatestToast());
			Intent toSignIn = AppRunner.nextStarted();
			assertEquals(cls(pkg, "SignIn").getName(), toSignIn.getComponent().getClassName());
			// The test opens the started intent itself, which lets it type into SignIn and later
			// feed SignIn's result back.
			Activity signIn = AppRunner.open(toSignIn);
			((TextView) signIn.findViewById(R.id.ed_phonenum)).setText(user);
			((TextView) signIn.findViewById(R.id.et_password)).setText(PASSWORD);
			signIn.findViewById(R.id.btnSignIn).performClick();
			// SignIn finishes itself after a good sign-in.
			assertTrue(AppRunner.waitFor(signIn::isFinishing));
			// The result is handed to the cart by hand; receiving it is what makes the cart go on
			// to start NewOrder.
			shadowOf(cart).receiveResult(toSignIn, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
			assertEquals(cls(pkg, "NewOrder").getName(), AppRunner.nextStarted().getComponent().getClassName());

			// nothing checked: the warning, no order screen
			android.widget.CheckBox all = cart.findViewById(R.id.choose_all);
			// The single line was checked, so choose-all was on and one click turns everything
			// off.
			all.performClick();
			assertFalse(all.isChecked());
			click(cart, "去结算");
			assertEquals("请选择要购买的商品", ShadowToast.getTextOfLatestToast());
			// A null from nextStarted means the warning was the only effect: no screen was
			// started.
			assertEquals(null, AppRunner.nextStarted());
			nextRun();
		}
	}

	@Test
	public void newOrderFillsContactFeeNotePaymentAndCouponsThenSubmits() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			// Coupons 1 and 2 are given; the picker later lists only one of them.
			String user = newUser(true, 1, 2);
			TabActivity main = AppRunner.launch(cls(pkg, "Splash"));
			signIn(user);
			addFromDetails(pkg, 101, 2);
			addFromDetails(pkg, 102, 1);
			Activity cart = cartTab(main);
			// Row 1 is 102, so only the two pieces of 101, 49.80, go to the order screen.
			row((ListView) cart.findViewById(R.id.buy_cart), 1).findViewById(R.id.is_check).performClick();
			click(cart, "去结算");
			Activity order = AppRunner.open(AppRunner.nextStarted());
			// The total is priced with data from the server, so the test waits for a number before
			// reading.
			waitForTotal(order);

			// the default contact, the fee from getDeliverFee, the note from getDeliverNote
			assertEquals(" 收货人" + user + "," + user, text(order, R.id.buyer_name));
			assertTrue(text(order, R.id.address_details).contains("体育西路1号"));
			assertEquals("6.0元", text(order, R.id.num_deliver_fee));
			// 49.80 for the goods plus the 6.0 fee gives 55.8.
			assertEquals("55.8元", text(order, R.id.total_price_of_my_orders));
			assertTrue(AppRunner.waitFor(() -> text(order, R.id.deliver_info).startsWith("送货到广州市天河区：下单后当日送达")));

			// the payment ways of getPaymentWay; cash on delivery
			assertEquals("微信支付", text(order, R.id.tv_pay_way_txt));
			order.findViewById(R.id.tv_pay_way).performClick();
			// The choices come from the payment list in its order, where item 1 is cash on
			// delivery.
			ShadowAlertDialog ways = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("货到付款", ways.getItems()[1].toString());
			ways.clickOnItem(1);
			assertEquals("货到付款", text(order, R.id.tv_pay_way_txt));
			// Changing the payment way prices the order again, so the test waits for a number once
			// more.
			waitForTotal(order);

			// delivery time info shows the server's delivery page
			order.findViewById(R.id.deliver_info).performClick();
			Activity times = AppRunner.open(AppRunner.nextStarted());
			assertEquals(com.zennomex.activity.DeliverTimeInfo.class, times.getClass());
			String page = shadowOf((android.webkit.WebView) times.findViewById(R.id.webPage)).getLastLoadedUrl();
			assertTrue(page, page.endsWith("/page/delivery"));

			// a coupon chosen on CreditExchangeHistory lowers the total
			order.findViewById(R.id.tv_is_use_coupon).performClick();
			// The intent is kept because receiveResult needs it to match the coupon result to the
			// order screen.
			Intent toCoupons = AppRunner.nextStarted();
			Activity coupons = AppRunner.open(toCoupons);
			assertEquals(cls(pkg, "CreditExchangeHistory"), coupons.getClass());
			ListView couponList = coupons.findViewById(R.id.notice_list);
			assertTrue(AppRunner.waitFor(() -> couponList.getAdapter() != null));
			assertEquals(1, couponList.getAdapter().getCount()); // the 10 yuan one needs 100

			// Tapping selects the coupon; the left title button closes the picker with the choice
			// as its result.
			clickItem(couponList, "5元优惠券");
			coupons.findViewById(R.id.title_left_btn).performClick();
			shadowOf(order).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
			// 55.8 − 5.0 = 50.8.
			assertEquals("50.8元", text(order, R.id.total_price_of_my_orders));
			assertEquals("共优惠5.0元", text(order, R.id.tv_coupon_amount));

			// the note is sent; submit saves the order, drops the bought line and opens My orders
			((TextView) order.findViewById(R.id.message_board_txt)).setText("请放门口");
			// Submitting saves the order on the server, removes the ordered lines from the cart
			// and starts MyOrders.
			order.findViewById(R.id.settlement_button).performClick();
			assertTrue(AppRunner.waitFor(order::isFinishing));
			assertEquals(cls(pkg, "MyOrders").getName(), AppRunner.nextStarted().getComponent().getClassName());
			// Only the unchecked line, product 102, stays in the cart.
			assertEquals(1, BuyCart.shareCart().getCartItems().size());
			assertEquals(102, BuyCart.shareCart().getCartItems().get(0).getCartItem().getId().intValue());
			JsonObject saved = lastOrder(user);
			assertEquals("请放门口", saved.get("note").getAsString());
			assertEquals("WAITCONFIRM", saved.get("state").getAsString());
			assertEquals(50.8f, saved.get("totalPrice").getAsFloat(), 0.001);
			// coupon_num counts the coupons used, here the single 5 yuan one.
			assertEquals(1, saved.get("coupon_num").getAsInt());
			nextRun();
		}
	}

	@Test
	public void newOrderWithoutAContactOpensTheContactsAndTakesTheChosenOne() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			// No contact: opening the order screen starts the contact list straight away.
			String user = newUser(false);
			TabActivity main = AppRunner.launch(cls(pkg, "Splash"));
			signIn(user);
			addFromDetails(pkg, 102, 1);
			click(cartTab(main), "去结算");
			Activity order = AppRunner.open(AppRunner.nextStarted());
			// The contact list is the next intent after the order screen, and its from extra names
			// the caller.
			Intent toContacts = AppRunner.nextStarted();
			assertEquals("NewOrder", toContacts.getStringExtra("from"));
			Activity contacts = AppRunner.open(toContacts);
			// The contact is added through the app's ContactManager with a callback that does
			// nothing; the list shows it once the manager has it.
			ManagerCenter.getManagerCenter().getContactManager().addOrderContactInfo(
					JsonUtils.fromJson(contact(user).toString(), OrderContactInfoBean.class), (ok, msg, info) -> {
					});
			ListView list = contacts.findViewById(R.id.lv_my_contacts);
			// Waits until exactly the one new contact is listed before tapping it.
			assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
			clickItem(list, "收货人" + user);
			// Choosing a contact finishes the list with that contact as its result.
			assertTrue(contacts.isFinishing());
			// Handing the result back gives the order screen its receiver, and it prices the
			// order.
			shadowOf(order).receiveResult(toContacts, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
			waitForTotal(order);
			assertEquals(" 收货人" + user + "," + user, text(order, R.id.buyer_name));
			// 15.80 for product 102 plus the 6 fee gives 21.8.
			assertEquals("21.8元", text(order, R.id.total_price_of_my_orders));
			nextRun();
		}
	}

	@Test
	public void onlineOrderIsSavedThenPaidThroughWeChatWhichPaysNothing() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			String user = newUser(true);
			TabActivity main = AppRunner.launch(cls(pkg, "Splash"));
			signIn(user);
			addFromDetails(pkg, 331, 1);
			click(cartTab(main), "去结算");
			Activity order = AppRunner.open(AppRunner.nextStarted());
			waitForTotal(order);
			assertEquals("微信支付", text(order, R.id.tv_pay_way_txt));
			// the shop gives weights in grams: 3200 shows as kilograms
			assertEquals("运费（商品总重3.2kg）", text(order, R.id.tv_deliver_fee));
			// The static link is cleared first, so a non-null value afterwards proves that paying
			// reached the WeChat code.
			setWeChatLink(null);
			order.findViewById(R.id.settlement_button).performClick();
			// The order is submitted in the background, so the test waits until the cart is empty.
			assertTrue(AppRunner.waitFor(() -> BuyCart.shareCart().isEmpty()));
			assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
			// pay() reached the WeChat stand-in; the server gives no prepay id, so the app ends the
			// payment unpaid: MyOrders opens and the order screen closes
			assertNotNull(weChatLink());
			assertTrue(AppRunner.waitFor(order::isFinishing));
			assertEquals(cls(pkg, "MyOrders").getName(), AppRunner.nextStarted().getComponent().getClassName());
			java.util.List<JsonObject> orders = shopField("orders");
			// Exactly one order for this user: the payment step does not submit the order again.
			assertEquals(1, orders.stream().filter(o -> o.get("username").getAsString().equals(user)).count());
			JsonObject saved = lastOrder(user);
			// Without a completed payment the order waits for payment and stays unpaid.
			assertEquals("WAITFORPAY", saved.get("state").getAsString());
			assertEquals("UNPAID", saved.get("paymentState").getAsString());
			nextRun();
		}
	}

	@Test
	public void myOrdersListsDoingAndDoneWithStatesAndOpensTheDetail() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			String user = newUser(true);
			// Payment way 2 is cash on delivery and 1 is WeChat, as the detail text and the bean
			// classes asserted below show; placeOrder also sets each state directly on the server.
			String cod = placeOrder(user, 2, "WAITCONFIRM", 101, 1);
			String wx = placeOrder(user, 1, "WAITFORPAY", 102, 2);
			String done = placeOrder(user, 2, "RECEIVED", 331, 1);
			Activity orders = myOrders(pkg, user);
			ListView doing = orders.findViewById(R.id.lv_doing_orders);
			// The RECEIVED order belongs to the done list, so the doing list holds two.
			assertEquals(2, doing.getAdapter().getCount());
			assertEquals("待付款", rowText(doing, wx, R.id.tv_my_order_state_simple));
			assertEquals("待确认", rowText(doing, cod, R.id.tv_my_order_state_simple));
			// read back as the order class its payment way names
			assertTrue(doing.getAdapter().getItem(0) instanceof com.evralin.bean.WxPayOrdersInfoBean);
			assertTrue(doing.getAdapter().getItem(1) instanceof com.evralin.bean.OffLinePayOrdersInfoBean);

			orders.findViewById(R.id.radio_btn_my_orders_done).performClick();
			ListView doneList = orders.findViewById(R.id.lv_done_orders);
			// The done list is filled after its tab is chosen, so the test waits for its one row.
			assertTrue(AppRunner.waitFor(() -> doneList.getAdapter().getCount() == 1));
			assertEquals("已完成", rowText(doneList, done, R.id.tv_my_order_state_simple));
			// Back to the doing tab before one of its orders is opened.
			orders.findViewById(R.id.radio_btn_my_orders_doing).performClick();

			Activity detail = detail(orders, doing, cod);
			assertEquals("订单编号：" + cod, text(detail, R.id.tv_order_detail_id));
			assertEquals("待确认", text(detail, R.id.tv_order_detail_state));
			assertEquals("付款方式：货到付款", text(detail, R.id.tv_order_detail_pay_way));
			// One piece of 101 at 24.90 plus the 6.00 fee gives 30.9.
			assertEquals("订单总价：30.9元(含6.00元运费)", text(detail, R.id.tv_order_detail_total_money));
			// The receiver text starts with the contact's name and phone, then a line break.
			assertTrue(text(detail, R.id.tv_order_detail_buyermsg).startsWith("收货人" + user + "," + user + "\n"));
			ListView items = detail.findViewById(R.id.lv_order_detail_items_list);
			assertEquals(1, items.getAdapter().getCount());
			assertNotNull(shownByText(row(items, 0), "红富士苹果 5斤装"));
			nextRun();
		}
	}

	@Test
	public void cancelWithAReasonTakesTheOrderOutOfWaiting() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			String user = newUser(true);
			String cod = placeOrder(user, 2, "WAITCONFIRM", 101, 1);
			Activity orders = myOrders(pkg, user);
			ListView doing = orders.findViewById(R.id.lv_doing_orders);
			Activity detail = detail(orders, doing, cod);

			// no reason: a hint, nothing sent
			detail.findViewById(R.id.btn_order_detail_cancel).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRunner.idleFor(10);
			assertEquals("请输入取消订单的理由！", ShadowToast.getTextOfLatestToast());
			assertFalse(detail.isFinishing());

			detail.findViewById(R.id.btn_order_detail_cancel).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((TextView) shadowOf(ask).getView()).setText("买错了");
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRunner.idleFor(10);
			// The detail closes at once; the success toast arrives later, after the server
			// answers.
			assertTrue(detail.isFinishing());
			assertTrue(AppRunner.waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast())));
			JsonObject saved = lastOrder(user);
			assertEquals("CANCELED", saved.get("state").getAsString());
			assertEquals("买错了", saved.get("cancelReason").getAsString());
			// The cancelled order leaves the doing list.
			assertTrue(AppRunner.waitFor(() -> doing.getAdapter().getCount() == 0));
			nextRun();
		}
	}

	@Test
	public void orderAgainPlacesTheSameOrderOnceMore() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			String user = newUser(true);
			// A finished order of two pieces of 101 is what order-again repeats.
			String done = placeOrder(user, 2, "RECEIVED", 101, 2);
			Activity orders = myOrders(pkg, user);
			orders.findViewById(R.id.radio_btn_my_orders_done).performClick();
			ListView doneList = orders.findViewById(R.id.lv_done_orders);
			assertTrue(AppRunner.waitFor(() -> doneList.getAdapter().getCount() == 1));
			Activity detail = detail(orders, doneList, done);

			detail.findViewById(R.id.btn_order_detail_order_again).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Order-again succeeded once the user's newest order on the server has a new id.
			assertTrue(AppRunner.waitFor(() -> !done.equals(lastOrder(user).get("orderid").getAsString())));
			JsonObject again = lastOrder(user);
			// The success dialog names the new order id.
			assertTrue(AppRunner.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
					.startsWith("订单提交成功，订单号：" + again.get("orderid").getAsString())));
			assertEquals("WAITCONFIRM", again.get("state").getAsString());
			// The new order has the same two pieces as the old one.
			assertEquals(2, again.get("orderItemNum").getAsInt());
			nextRun();
		}
	}

	@Test
	public void payNowOnAWaitingOnlineOrderReachesWeChatWhichPaysNothing() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			String user = newUser(true);
			String wx = placeOrder(user, 1, "WAITFORPAY", 102, 1);
			Activity orders = myOrders(pkg, user);
			ListView doing = orders.findViewById(R.id.lv_doing_orders);

			// the list row's button
			setWeChatLink(null);
			View row = row(doing, 0);
			// The pay area appears only on a row whose online order waits for payment.
			assertEquals(View.VISIBLE, row.findViewById(R.id.my_order_items_pay_linearlayout).getVisibility());
			row.findViewById(R.id.my_order_items_pay_button).performClick();
			assertNotNull(weChatLink());

			// the detail's button
			Activity detail = detail(orders, doing, wx);
			View payNow = detail.findViewById(R.id.btn_order_detail_pay_now);
			assertEquals(View.VISIBLE, payNow.getVisibility());
			// Cleared again so the detail's button is tested on its own.
			setWeChatLink(null);
			payNow.performClick();
			assertNotNull(weChatLink());
			// The pay button is no longer clickable after the tap.
			assertFalse(payNow.isClickable());
			// no prepay id from the server: the payment ends unpaid and the detail closes
			assertTrue(AppRunner.waitFor(detail::isFinishing));
			// With no prepay id the order stays unpaid after the detail closes.
			assertEquals("UNPAID", lastOrder(user).get("paymentState").getAsString());
			nextRun();
		}
	}

	@Test
	public void callServiceOnAnOrderThatCanNoLongerBeCancelledOpensTheDialer() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			String user = newUser(true);
			// A DELIVERED order can no longer be cancelled, so its cancel button becomes a
			// call-service button and the delete control shows.
			String sent = placeOrder(user, 2, "DELIVERED", 101, 1);
			Activity orders = myOrders(pkg, user);
			Activity detail = detail(orders, (ListView) orders.findViewById(R.id.lv_doing_orders), sent);
			assertEquals("联系客服", text(detail, R.id.btn_order_detail_cancel));
			assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_order_detail_delete_order).getVisibility());
			detail.findViewById(R.id.btn_order_detail_cancel).performClick();
			Intent dial = AppRunner.nextStarted();
			// The call-service button opens the dialer with the service number rather than
			// calling.
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:400-000-0000", dial.getDataString());
			nextRun();
		}
	}

	// ------------------------------------------------------------------ rules and refusals

	@Test
	public void couponPickerRefusesAFeeCouponWithoutFeeAndCouponsBeyondTheTotal() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			// Two coupons of kind 1 and one of kind 3, which gives three rows in the picker.
			String user = newUser(true, 1, 1, 3);
			Activity order = newOrder(pkg, user, 203); // 99 yuan: no delivery fee
			assertEquals("0.0元", text(order, R.id.num_deliver_fee));
			order.findViewById(R.id.tv_is_use_coupon).performClick();
			Intent toCoupons = AppRunner.nextStarted();
			Activity coupons = AppRunner.open(toCoupons);
			ListView list = coupons.findViewById(R.id.notice_list);
			assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null));
			assertEquals(3, list.getAdapter().getCount());
			// The delivery-fee coupon is refused because this order has no fee.
			clickItem(list, "免配送费券");
			assertEquals("本订单并没有产生运费", ShadowToast.getTextOfLatestToast());
			// Position 0 is tapped directly; its checkbox becomes selected.
			list.performItemClick(row(list, 0), 0, 0);
			assertTrue(row(list, 0).findViewById(R.id.chbx_isChoosen).isSelected());
			list.performItemClick(row(list, 1), 1, 1); // 50 + 50 > 99
			assertEquals("已达到使用上限", ShadowToast.getTextOfLatestToast());
			assertFalse(row(list, 1).findViewById(R.id.chbx_isChoosen).isSelected());
			coupons.findViewById(R.id.title_left_btn).performClick();
			shadowOf(order).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
			// The one chosen coupon brings 99 down to 94.0.
			assertEquals("94.0元", text(order, R.id.total_price_of_my_orders));
			nextRun();
		}
	}

	@Test
	public void noCouponsAndNoOrdersShowEmpty() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			String user = newUser(true);
			Activity order = newOrder(pkg, user, 102);
			order.findViewById(R.id.tv_is_use_coupon).performClick();
			Activity coupons = AppRunner.open(AppRunner.nextStarted());
			ListView list = coupons.findViewById(R.id.notice_list);
			assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null));
			assertEquals(0, list.getAdapter().getCount());
			// With no coupons the picker's title says so, and its list is empty.
			assertEquals("没有可用的优惠券", text(coupons, R.id.title_text));
			// The order screen is closed before the app is launched again for My orders.
			order.finish();

			Activity orders = myOrders(pkg, user);
			// A new account has no orders in either list.
			assertEquals(0, ((ListView) orders.findViewById(R.id.lv_doing_orders)).getAdapter().getCount());
			assertEquals(0, ((ListView) orders.findViewById(R.id.lv_done_orders)).getAdapter().getCount());
			nextRun();
		}
	}

	@Test
	public void submitRefusedByTheServerKeepsTheCartAndAnInvalidAccountSignsOut() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			String user = newUser(true);
			Activity order = newOrder(pkg, user, 102);
			// product returns the server's own record, so setting inventory to 0 makes the next
			// submit fail for lack of stock.
			JsonObject bananas = product(102);
			int stock = bananas.get("inventory").getAsInt();
			bananas.addProperty("inventory", 0);
			order.findViewById(R.id.settlement_button).performClick();
			assertTrue(AppRunner.waitFor(() -> "海南香蕉 3斤装库存不足".equals(ShadowToast.getTextOfLatestToast())));
			// Stock is put back at once so that later steps and the second pass can order 102.
			bananas.addProperty("inventory", stock);
			assertFalse(order.isFinishing());
			// A refused submit keeps the order screen open and the cart as it was.
			assertEquals(1, BuyCart.shareCart().getCartItems().size());

			// the account no longer valid on the server: a dialog, then signed out
			userOf(user).addProperty("password", "changed elsewhere");
			order.findViewById(R.id.settlement_button).performClick();
			assertTrue(AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "您的账号已失效，请重新登录".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
			// The negative button of the expired-account dialog closes the order screen and signs
			// out.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			AppRunner.idleFor(10);
			assertTrue(order.isFinishing());
			assertFalse(ManagerCenter.getManagerCenter().getAccountManager().isLogin());
			// Signing out this way still keeps the cart.
			assertEquals(1, BuyCart.shareCart().getCartItems().size());
			nextRun();
		}
	}

	@Test
	public void cancelAndOrderAgainRefusedByTheServerClaimNoSuccess() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			String user = newUser(true);
			String cod = placeOrder(user, 2, "WAITCONFIRM", 102, 1);
			Activity orders = myOrders(pkg, user);
			Activity detail = detail(orders, (ListView) orders.findViewById(R.id.lv_doing_orders), cod);
			// The state is changed on the server after the detail has loaded, so the screen still
			// offers cancel with a reason.
			lastOrder(user).addProperty("state", "DELIVERED"); // sent out meanwhile
			// A one-element array because the observer lambda cannot assign a local variable; it
			// turns true once the order list is told of the server's answer.
			boolean[] answered = { false };
			NotificationCenter.defaultCenter().addObserver(answered, "ordersSetChangedNotification", data -> answered[0] = true);
			// Toasts are cleared so the asserted toast can only come from this cancel.
			ShadowToast.reset();
			detail.findViewById(R.id.btn_order_detail_cancel).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((TextView) shadowOf(ask).getView()).setText("买错了");
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(AppRunner.waitFor(() -> answered[0]));
			assertEquals("已经支付或配送中的订单不能取消", ShadowToast.getTextOfLatestToast());
			// The refused cancel leaves the server's order unchanged.
			assertEquals("DELIVERED", lastOrder(user).get("state").getAsString());

			// order again with the product sold out: the server's reason
			detail = detail(orders, (ListView) orders.findViewById(R.id.lv_doing_orders), cod);
			JsonObject bananas = product(102);
			int stock = bananas.get("inventory").getAsInt();
			bananas.addProperty("inventory", 0);
			detail.findViewById(R.id.btn_order_detail_order_again).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(AppRunner.waitFor(() -> "海南香蕉 3斤装库存不足".equals(ShadowToast.getTextOfLatestToast())));
			bananas.addProperty("inventory", stock);
			// The newest order is still the old one: order-again made nothing.
			assertEquals(cod, lastOrder(user).get("orderid").getAsString());
			nextRun();
		}
	}

	@Test
	public void seckillOrderWithOnlyAPickupContactOpensTheContacts() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			String user = newUser(false);
			// The only contact is a pickup one, which the seckill order does not accept.
			JsonObject pickup = contact(user);
			pickup.addProperty("deliverType", "PICKUP");
			shopCall("addContact", userOf(user), pickup);
			AppRunner.launch(cls(pkg, "Splash"));
			signIn(user);
			// CommonWebView loads the shop's guide page on the port the tests set as the shop.port
			// property.
			Activity web = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), cls(pkg, "CommonWebView"))
					.putExtra("url", "http://127.0.0.1:" + System.getProperty("shop.port") + "/page/guide"));
			android.webkit.WebView page = ((com.handmark.pulltorefresh.library.PullToRefreshWebView) web
					.findViewById(R.id.userguide_webview)).getRefreshableView();
			// The native:buyProduct link is handled by the page's WebViewClient, which starts the
			// order screen for one piece of 101.
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "native:buyProduct:101:1");
			Intent[] toOrder = new Intent[1];
			// The start may come later, so the intent is stored in a one-element array from inside
			// the wait condition.
			assertTrue(AppRunner.waitFor(() -> (toOrder[0] = AppRunner.nextStarted()) != null));
			AppRunner.open(toOrder[0]);
			Intent toContacts = AppRunner.nextStarted();
			// Lacking a usable contact, the order screen opens the contact list, marked as a
			// seckill order.
			assertEquals(cls(pkg, "contacts.MyContactsActivity").getName(), toContacts.getComponent().getClassName());
			assertTrue(toContacts.getBooleanExtra("isSeckill", false));
			nextRun();
		}
	}

	@Test
	public void aClosedCartOrProductScreenNoLongerListens() throws Exception {
		for (String pkg : new String[] { "zennomex", "lanletia" }) {
			AppRunner.launch(cls(pkg, "Splash"));
			// Each pair names a screen and the notification it observes.
			String[][] screens = { { "NewCart", "buyCartChangedNotification" }, { "ProductDetails", "PictureChangeNotification" } };
			for (String[] screen : screens) {
				// observers counts the observers registered for a notification name.
				int before = observers(screen[1]);
				org.robolectric.android.controller.ActivityController<? extends Activity> c = org.robolectric.Robolectric
						.buildActivity(cls(pkg, screen[0]), new Intent().putExtra("productId", 101)).setup();
				assertEquals(screen[0], before + 1, observers(screen[1]));
				// Destroying the screen must remove its observer, bringing the count back to what
				// it was.
				c.pause().stop().destroy();
				assertEquals(screen[0], before, observers(screen[1]));
			}
			nextRun();
		}
	}

	@Test
	public void orderAgainOnAPushedOrderThatDidNotLoadDoesNothingZ() throws Exception {
		orderAgainOnAPushedOrderThatDidNotLoadDoesNothing("zennomex");
	}

	@Test
	public void orderAgainOnAPushedOrderThatDidNotLoadDoesNothingL() throws Exception {
		orderAgainOnAPushedOrderThatDidNotLoadDoesNothing("lanletia");
	}

	/**
	 * Runs one package's pass; each package has its own test method that calls this.
	 */
	private void orderAgainOnAPushedOrderThatDidNotLoadDoesNothing(String pkg) throws Exception {
		AppRunner.launch(cls(pkg, "Splash"));
		signIn(newUser(true));
		Activity detail = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), cls(pkg, "OrderDetail"))
				.putExtra("push_orderid", "1"));
		assertTrue(AppRunner.waitFor(() -> "网络获取出错".equals(ShadowToast.getTextOfLatestToast())));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		detail.findViewById(R.id.btn_order_detail_order_again).performClick();
		// The same latest dialog as before the tap: order-again opened no confirm dialog.
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	// ------------------------------------------------------------------ helpers

	/** Opens Main's cart tab. */
	static Activity cartTab(TabActivity main) {
		// Main's tabs are indexed from 0; the cart is tab 3, the market tab 2 and the mine tab 4.
		return openTab(main, 3);
	}

	/** Ends one version's run: an empty cart and a new start for the next. */
	static void nextRun() throws Exception {
		BuyCart.shareCart().clear();
		// restart also signs out, so the next pass starts with no user.
		restart();
	}

	/**
	 * A new start of the app in the same process: its static state forgotten, the Application
	 * made again. Signed out first, so that the start doesn't sign this user in again while the next
	 * run signs in another.
	 */
	static void restart() throws Exception {
		// Signed out before the reset, so the new start has no saved user to sign in again.
		ManagerCenter.getManagerCenter().getAccountManager().logout();
		AppRunner.reset();
		// onCreate is called again to build the Application's state for the new start.
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Starts the app, signs in, puts one product in the cart and checks out to a priced order screen. */
	static Activity newOrder(String pkg, String user, int productId) throws Exception {
		TabActivity main = AppRunner.launch(cls(pkg, "Splash"));
		signIn(user);
		addFromDetails(pkg, productId, 1);
		click(cartTab(main), "去结算");
		Activity order = AppRunner.open(AppRunner.nextStarted());
		// The screen prices the order with data from the server, so the caller gets it only once a
		// total shows.
		waitForTotal(order);
		return order;
	}

	static JsonObject product(int id) throws Exception {
		// The server's own map, not a copy made here: edits to the returned object change the
		// shop's stock, and Map.get returns null for an unknown id.
		java.util.Map<Integer, JsonObject> products = shopField("products");
		return products.get(id);
	}

	/** Places an order on the server for the user's first contact, in the given state. */
	static String placeOrder(String user, int paymentId, String state, int productId, int amount) throws Exception {
		JsonObject u = userOf(user);
		JsonObject in = new JsonObject();
		// Uses the first of the user's contacts, so the user must have one; an empty contact array
		// makes get(0) throw.
		in.addProperty("contactid", u.getAsJsonArray("contacts").get(0).getAsJsonObject().get("contactid").getAsInt());
		in.addProperty("paymentWay_id", paymentId);
		in.addProperty("deliverTimeRange", "");
		in.addProperty("note", "");
		JsonObject item = new JsonObject();
		item.addProperty("productid", productId);
		item.addProperty("amount", amount);
		JsonArray items = new JsonArray();
		items.add(item);
		JsonObject p = new JsonObject();
		p.add("orderInfoBean", in);
		p.add("orderItemInfoBeans", items);
		// The order goes through the server's normal addOrder, so it gets an id and prices like
		// one placed in the app.
		shopCall("addOrder", u, p);
		JsonObject o = lastOrder(user);
		// The state is then written straight into the saved record, skipping the order's own flow,
		// so a test can start from any state.
		o.addProperty("state", state);
		return o.get("orderid").getAsString();
	}

	/** Starts the app, signs in and opens My orders from the mine tab. */
	static Activity myOrders(String pkg, String user) throws Exception {
		TabActivity main = AppRunner.launch(cls(pkg, "Splash"));
		signIn(user);
		// On the mine tab the view with id credits_exchange starts MyOrders.
		openTab(main, 4).findViewById(R.id.credits_exchange).performClick();
		Intent intent = AppRunner.nextStarted();
		assertEquals(cls(pkg, "MyOrders").getName(), intent.getComponent().getClassName());
		return AppRunner.open(intent);
	}

	/** Taps an order in a My orders list and waits for its detail screen to show items and receiver. */
	static Activity detail(Activity orders, ListView list, String orderid) throws Exception {
		// Rows are found by the order number they show, not by position.
		clickItem(list, "订单编号：" + orderid);
		Intent intent = AppRunner.nextStarted();
		// The detail screen must be OrderDetail in the same package as the orders screen.
		assertEquals(orders.getClass().getPackage().getName() + ".OrderDetail", intent.getComponent().getClassName());
		Activity detail = AppRunner.open(intent);
		ListView items = detail.findViewById(R.id.lv_order_detail_items_list);
		// The detail loads in the background; it counts as ready once its item list has an adapter
		// and the receiver text is filled.
		assertTrue(AppRunner.waitFor(() -> items.getAdapter() != null
				&& text(detail, R.id.tv_order_detail_buyermsg).length() > 0));
		return detail;
	}

	/** A text view's text in the list row that shows the order id. */
	static String rowText(ListView list, String orderid, int id) {
		// Each row is laid out and searched for the order number; the first match gives the text
		// of the asked view.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			if (shownByText(v, "订单编号：" + orderid) != null)
				return ((TextView) v.findViewById(id)).getText().toString();
		}
		// No row with that order number fails the test instead of returning null.
		throw new AssertionError("no row shows order " + orderid);
	}

	/** WxPayOrdersInfoBean's link to WeChat, made by the WeChat stand-in when pay() reaches it. */
	static Object weChatLink() throws Exception {
		Field f = com.evralin.bean.WxPayOrdersInfoBean.class.getDeclaredField("api");
		f.setAccessible(true);
		// api is static, so the field is read with a null receiver.
		return f.get(null);
	}

	static void setWeChatLink(Object link) throws Exception {
		Field f = com.evralin.bean.WxPayOrdersInfoBean.class.getDeclaredField("api");
		f.setAccessible(true);
		// Writing null lets a test tell whether pay() sets the field again.
		f.set(null, link);
	}

	/** A new account with a fresh phone number, optionally with one express contact, holding the given coupons. */
	static String newUser(boolean withContact, int... couponIds) throws Exception {
		// The remainder keeps eight digits after 137, e.g. 1700000000000 × 10 + 4 gives
		// 17000000000004, whose last eight digits make 13700000004; users++ separates calls made
		// in the same millisecond.
		String phone = String.format("137%08d", (System.currentTimeMillis() * 10 + users++) % 100000000L);
		// The server stores the password as its md5, made by the same server's md5 call.
		JsonObject u = (JsonObject) shopCall("newUser", phone, shopCall("md5", PASSWORD), "");
		if (withContact)
			shopCall("addContact", u, contact(phone));
		for (int id : couponIds)
			shopCall("giveCoupon", u, id, "REG");
		return phone;
	}

	static JsonObject contact(String phone) {
		JsonObject c = new JsonObject();
		// Receiver and buyer name both carry the same text, which is what the order and detail
		// screens show with the phone.
		c.addProperty("recevier", "收货人" + phone);
		c.addProperty("buyerName", "收货人" + phone);
		c.addProperty("mobile", phone);
		c.addProperty("tel", "");
		c.addProperty("province", "广东省");
		c.addProperty("city", "广州市");
		c.addProperty("county", "天河区");
		c.addProperty("street", "体育西路1号");
		// EXPRESS makes this a delivery contact; the seckill test switches it to PICKUP.
		c.addProperty("deliverType", "EXPRESS");
		return c;
	}

	/** The user's newest order as the server keeps it. */
	static JsonObject lastOrder(String user) {
		try {
			java.util.List<JsonObject> orders = shopField("orders");
			JsonObject last = null;
			// The loop keeps the last match, so the newest order wins; with no order for the user
			// the result is null.
			for (JsonObject o : orders)
				if (o.get("username").getAsString().equals(user))
					last = o;
			return last;
		} catch (Exception e) {
			// Checked exceptions are turned into an unchecked one so this can be called inside
			// waitFor conditions.
			throw new IllegalStateException(e);
		}
	}

	/** Signs in the way SignIn does and waits for the account's contacts, orders and the payment ways. */
	static void signIn(String user) {
		ManagerCenter mc = ManagerCenter.getManagerCenter();
		// Sign-in counts as done only once contacts are loaded, neither order list is loading, and
		// the payment ways have arrived.
		signInAs(user, PASSWORD, () -> contactsLoaded()
				&& !mc.getOrderManager().isUnfinishOrdersLoading() && !mc.getOrderManager().isFinishOrdersLoading()
				&& Payments.sharePayments().getPaymentList().size() > 0);
	}

	/** Waits until the order screen shows a computed total. */
	static void waitForTotal(Activity order) {
		// The total is computed only after data arrives; a number followed by the yuan sign marks
		// that it is done.
		assertTrue(AppRunner.waitFor(() -> text(order, R.id.total_price_of_my_orders).matches("[0-9.]+元")));
	}

	/** Taps the list row that shows the given text. */
	static void clickItem(ListView list, String shown) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			if (shownByText(v, shown) != null) {
				// Tapping goes through performItemClick with the row's own position and id, as a
				// real tap would, then lets the handlers run.
				list.performItemClick(v, i, list.getAdapter().getItemId(i));
				AppRunner.idleFor(10);
				return;
			}
		}
		// No matching row fails the test.
		throw new AssertionError("no row shows " + shown);
	}

	/** Opens ProductDetails for a product, waits for it, sets the amount and adds it to the cart. */
	static void addFromDetails(String pkg, int productId, int amount) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls(pkg, "ProductDetails"));
		intent.putExtra("productId", productId);
		Activity details = AppRunner.open(intent);
		// ProductDetails holds the loaded product in this private field, read by reflection to
		// know when loading has finished.
		Field bean = details.getClass().getDeclaredField("productBriefInfoBean");
		bean.setAccessible(true);
		assertTrue(AppRunner.waitFor(() -> get(bean, details) != null));
		// The amount starts at 1, so the plus button is tapped amount − 1 times; the toast then
		// confirms the amount added.
		for (int i = 1; i < amount; i++)
			details.findViewById(R.id.jiahao).performClick();
		details.findViewById(R.id.add_to_cart_button).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("成功加入" + amount + "件"));
		// The detail screen is closed so it stops observing before the test goes on.
		details.finish();
	}

	static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			// Wrapped unchecked so it can be used inside a waitFor condition.
			throw new IllegalStateException(e);
		}
	}

	/** The row view at a position, laid out by the list. */
	static View row(ListView list, int position) {
		// A ListView makes row views only when measured and laid out; 720 by 2000 pixels is used
		// every time.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 2000);
		// Children hold only the rows on screen, so the position is shifted by the first visible
		// one; a row outside the 2000 pixels gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the row's amount button, turns the wheel and confirms. */
	static void setAmount(View row, int amount) {
		row.findViewById(R.id.cart_item_amount).performClick();
		// The amount dialog is the latest dialog shown after the tap.
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.wheeldialog)).setCurrentItem(amount);
		wheel.findViewById(R.id.amount_confirm).performClick();
		// Lets the cart update and badge change run before the caller checks them.
		AppRunner.idleFor(10);
	}

	/** The shown view with this text, or null (buttons whose layouts give them no id). */
	static View shownByText(View root, String text) {
		// Only shown TextViews and their subclasses count, so hidden views with the same text are
		// skipped.
		return viewWithText(root, text, TextView.class, true);
	}

	static void click(Activity a, String text) {
		View v = shownByText(a.getWindow().getDecorView(), text);
		// Fails with the text it looked for when no shown view has it.
		assertNotNull("no view shows " + text, v);
		v.performClick();
		AppRunner.idleFor(10);
	}
}
