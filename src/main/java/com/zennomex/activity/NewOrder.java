/*
 * Builds and submits an order for the checked items of a cart. The cart is either a one-item cart
 * made from a product passed in the launching intent or the shared cart held by MyApplication.
 * onCreate reads the intent, wires the views and creates the order from the first available
 * payment. It then shows a blocking progress dialog until an "OrderCommitStateChangeNotification"
 * finds the order commitable. Contact, coupon and payment choices update or replace orderInfoBean,
 * and NotificationCenter observers drive the money labels, delivery notice and coupon reset.
 * Submitting hands the order and its item list to the order manager, which either starts online
 * payment or opens the orders list.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.activity.contacts.MyContactsActivity;
import com.zennomex.adapter.NewOrderCartItemsListViewAdapter;
import com.zennomex.global.AppCommonInfos.IntentRequestCode;
import com.zennomex.util.ToastUtils;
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
 * One onClick method serves every tappable row, dispatching on view id; the activity registers
 * itself as the listener in initComponent.
 */
public class NewOrder extends Activity implements View.OnClickListener {

    private TextView tvTotalMoney, tvDeliverFeeSummary,
            tvReportTotalMoney, tvReportCartItemsSumPrice, tvCouponSummary,tvReportDeliverAndWeight, tvCouponName, tvReportCouponName,
            tvDeliveryWay, tvReportCoupon, tvReceiverContact, tvPayWaytxt, tvDeliverInfo, tvReportDeliveryFee,buyer_name,tvReportDeliverFeeDiscount;
    private ListView lvCartItems;
    /**
     * isUsedCoupon is the coupon row whose clickability follows the order's commit state; it
     * starts unclickable.
     */
    private LinearLayout tvPayWay, isUsedCoupon,my_contact;
    private EditText etMessageLeftByBuyertxt;

    /**
     * Payments filtered by the seckill state. getPaywayNames builds its names in the same order,
     * so a dialog index is also an index into this list.
     */
    private List<Payment> paymentList;
    /**
     * Rebuilt by putProductsIntoOrder every time initOrderInfoBean runs, and passed to addOrder
     * alongside the order.
     */
    private List<OrderItemInfoBean> orderItemInfoBeans;
    /**
     * Replaced on a payment change and on return from the coupon screen; the listeners read this
     * field when they fire, so they always see the latest order.
     */
    private OrderInfoBean orderInfoBean;
    /**
     * Kept across order rebuilds, so handleContactStuff can reapply it instead of consulting the
     * contact manager again.
     */
    private OrderContactInfoBean contact;

    private BuyItemBean currBuyItemBean;
    private ProgressDialog progressDialog;
    /**
     * Set in getData; a successful submit clears the shared cart's checked items only when this is
     * false.
     */
    private boolean from_ProductDetails;
    private Button btnTitleRight;
    private BuyCart currBuyCart;
    /**
     * Read once from the intent; it steers the payment list, the default contact, the coupon rules
     * and the labels.
     */
    private boolean isSeckillCondition;
    /**
     * Formats the checked-items sum with one to two decimals, e.g. 12 becomes "12.0" and 9.99
     * stays "9.99".
     */
    private DecimalFormat df = new DecimalFormat("0.0#");
    /**
     * Fetched from the ManagerCenter singleton when the activity is constructed; the contact
     * helpers below query its state and contact lists.
     */
    private ContactManager manager = ManagerCenter.getManagerCenter().getContactManager();

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause under the same page name, so each visit
        // is timed for analytics.
        MobclickAgent.onPageStart("提交订单");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("提交订单");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_order);
        //1.1 从前面的activity获取值
        getData();
        //1.2 初始化控件
        initComponent();
        //1.3 初始化订单
        initOrderStuff();
        //1.4 初始化进度条
        initProgressDialog();
        // The dialog is not cancelable, so it closes only when the commit listener sees a
        // commitable order, or through the back-key handler, which also finishes the page.
        progressDialog.show();
        //1.5 初始化优惠券监听通知
        listenToCouponNotAvailNotes();
    }

    private void getData() {
        Intent intent = getIntent();
        // The assignment inside the condition both stores the flag in from_ProductDetails and
        // picks the branch.
        if (from_ProductDetails = intent.getBooleanExtra("from_ProductDetails.java",false)) {
            //1.1.1 从商品详情界面进入的订单，用当前商品新建购物车
            currBuyItemBean = (BuyItemBean) intent.getSerializableExtra("currentBuyItemBean");
            // This one-off cart is built from the passed product only; handleCartWhenSuccessSubmit
            // never clears it.
            currBuyCart = new BuyCart(currBuyItemBean);
        } else {
            //1.1.2 从购物车进入的订单，使用存储在MyApplication中的购物车
            currBuyCart = MyApplication.buyCart;
        }
        //1.1.3 是否为秒杀
        isSeckillCondition = intent.getBooleanExtra(CommonWebView.extra_seckill_flag, false);
    }

    //严格来说必须在paymentList初始化之后对orderInfoBean进行初始化。
    private void initOrderInfoBean(Payment payment) {
        // The payment chooses which order type the factory builds; submit later checks for
        // PayOrders to decide whether online payment starts.
        if (payment != null) {
            orderInfoBean = OrderInfoBean.OrderFactory.createOrderByPayment(payment);
        } else {
            // Reached only when the payment is null; initOrderStuff passes a payment only when the
            // list is non-empty.
            orderInfoBean = new OrderInfoBean();
        }

        // The contact goes in first, because setContact writes its id into the new order; a
        // contact chosen earlier is reapplied, so switching payment keeps it.
        handleContactStuff();
        // The seckill flag is read from the intent again and matches isSeckillCondition.
        orderInfoBean.setMiaosha(getIntent().getBooleanExtra(CommonWebView.extra_seckill_flag, false));
        //塞入商品信息 购物车中可能有多个商品
        putProductsIntoOrder();
        //监听订单可提交状态的变化
        payAttentionToOrderCommitStateChange();
    }

    private void initProgressDialog() {
        // Indeterminate spinner used both while the order is checked and during submit.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Cancelling the dialog alone would leave a page that can't submit, so the
                    // activity is finished as well.
                    dialog.cancel();
                    //1.4.1 点击返回按钮关闭当前页面
                    finish();
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All addObserver calls in this class pass the activity as the observer, so this
        // unregisters them together when the page is destroyed.
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    private void payAttentionToOrderCommitStateChange() {
        NotificationCenter.defaultCenter().addObserver(this, "OrderCommitStateChangeNotification", new NotificationCenter.NotificationListener() {

            @Override
            public void onReceiveNotification(Object data) {
                //2.1 当订单通过检验后，我们才让优惠券等功能可以点击
                if (orderInfoBean.commitable()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    if (!getIntent().getBooleanExtra(CommonWebView.extra_seckill_flag, false)) {
                        //2.1.1 对于不是秒杀模式的商品，允许选择优惠券
                        isUsedCoupon.setClickable(true);
                    }
                    //2.2 获取配送信息
                    showDeliverInfo();
                    //2.3 显示商品的重量
                    showWeight();
                    //2.4 清除掉优惠券逻辑
                    orderInfoBean.clearCouponSet();
                } else {
                    isUsedCoupon.setClickable(false);
                }
                //2.5 更新金额的显示数据
                updateMoneyStuff(orderInfoBean.commitable());
            }
        });
    }

    private void showWeight() {
        if (null != currBuyCart) {
            String formatStr = getString(R.string.txt_format_order_delivery_fee);
            // Fills the cart's formatted weight into the txt_format_order_delivery_fee pattern.
            tvReportDeliverAndWeight.setText(String.format(formatStr, currBuyCart.getFormatWeight()));
        }
    }

    /**
     * Order figures are written unformatted with a yuan suffix; only the checked-items sum in
     * initComponent goes through df.
     */
    private void updateMoneyStuff(boolean commitable) {
        if (commitable) {
            //3.1 总金额
            tvTotalMoney.setText(orderInfoBean.getTotalPrice() + "元");
            //3.2 包含运费多少元
            tvDeliverFeeSummary.setText("包含运费"+orderInfoBean.getDeliverFee() + "元");
            //3.3 原运费
            tvReportDeliveryFee.setText(orderInfoBean.getOrginalDeliverFee() + "元");
            //3.5 订单合计
            tvReportTotalMoney.setText("共"+orderInfoBean.getTotalPrice() + "元");
            //3.6 抵用券金额
            tvReportCoupon.setText(orderInfoBean.getCouponMoney() + "元");
            //3.7 抵运费金额
            tvReportDeliverFeeDiscount.setText(orderInfoBean.getDeliverDiscount() + "元");
            //3.8 优惠总额，秒杀时不显示
            if (!isSeckillCondition) {
                // A total benefit of zero or less means no discount applies, so the coupon set is
                // also cleared to match the "not used" label.
                if (orderInfoBean.getAllBenifitNum() <= 0) {
                    tvCouponSummary.setText("未使用");
                    orderInfoBean.clearCouponSet();
                } else {
                    tvCouponSummary.setText("共优惠" + orderInfoBean.getAllBenifitNum() + "元");
                }
            }
        } else {
            //4 不能提交的时候
            tvDeliverFeeSummary.setText("正在计算运费");
            tvReportDeliveryFee.setText("计算中...");
            tvReportTotalMoney.setText("计算中");
            tvTotalMoney.setText("计算中");

        }

    }

    /**
     * Decides where the order's contact comes from: a contact already kept, adding a first
     * contact, the loaded default, or waiting for loading to end.
     */
    private void handleContactStuff() {
        //5.1管理器的联系人
        if (contact != null) {
            //5.1.1 页面已经进行过一次变换，地址依然直接保留
            setContact(contact);
        } else {
            //管理器没有联系人
            if (manager.isNoContacts() && manager.getState() != ContactManager.ContactManagerState.ContactManagerStateLoading) {
                //5.1.2 一个联系人都没有，引导到联系人界面去添加联系人
                handleNoContactsSituation();
            } else {
                //管理器的联系人加载完成了
                if (isContactsReady()) {
                    //5.1.3 联系人已加载完成，直接显示
                    handleLoadedContacts();
                } else {
                    //5.1.4 正在加载，等待加载完成
                    handleContactsWhenReady();
                }
            }
        }
    }

    private boolean isContactsReady() {
        return manager.getState() == ContactManager.ContactManagerState.ContactManagerStateLoaded;
    }

    private void handleContactsWhenReady() {
        // Waits for the next contacts change, then treats the contacts as loaded.
        NotificationCenter.defaultCenter().addObserver(this, "contactsChangeNotification", new NotificationCenter.NotificationListener() {

            @Override
            public void onReceiveNotification(Object data) {
                handleLoadedContacts();
                NotificationCenter.defaultCenter().removeObserver(this);
            }
        });
    }

    private void handleLoadedContacts() {
        //6.1 是秒杀
        if (isSeckillCondition && manager.isSeckillContactsEmpty()) {
            // No contact can take a seckill order, so the user is sent to add one, as when there
            // are no contacts at all.
            handleNoContactsSituation();
        } else {
            // Goes back through handleContactStuff, which now picks a branch by the manager's
            // current state; when the manager is not loading, an empty list leads to
            // handleNoContactsSituation.
            if (!isSeckillCondition && manager.isNoContacts()) {
                handleContactStuff();
            } else {
                showDefaultContact();
            }
        }
    }

    private void showDefaultContact() {
        //6.2 获取默认的contact地址
        if (isSeckillCondition) {
            // Seckill orders use a separate default contact from the manager.
            setContact(manager.getDefaultSeckillContact());
        } else {
            setContact(manager.getDefaultContact());
        }
        //6.3 在页面上显示联系人
        showContactInUI();
    }

    /**
     * Keeps the contact field and the order's contact id in step; aContact is dereferenced, so
     * callers must pass a contact.
     */
    private void setContact(OrderContactInfoBean aContact) {
        contact = aContact;
        orderInfoBean.setContactid(aContact.getContactid());
    }

    private void handleNoContactsSituation() {
        // The NEWCONTACT request code makes onActivityResult finish the page if the user comes
        // back without choosing a contact.
        goToMyContacts(IntentRequestCode.REQ_NEWORDER_NEWCONTACT);
    }

    /**
     * Must run after setContentView; the rest of the class assumes every view field is set.
     */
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
        //1.2.1 不能使用优惠券的状态改变默认值
        isUsedCoupon.setClickable(false);
        tvCouponName.setText("抵  用  券：");
        tvReportCouponName.setText("抵扣总额");
        //1.2.2 配置购物车
        if (null != currBuyCart) {
            tvReportCartItemsSumPrice.setText(df.format(currBuyCart.summaryCheckedItemMoney()) + "元");
            ViewGroup.LayoutParams params = lvCartItems.getLayoutParams();
            // Starting height of 60 px per checked item, e.g. 3 items give 180 px;
            // onWindowFocusChanged later replaces it using the measured row height.
            params.height = currBuyCart.getCheckItemNum() * 60;
            lvCartItems.setLayoutParams(params);
            // The adapter shows only the checked items, the same ones putProductsIntoOrder copies
            // into the order.
            NewOrderCartItemsListViewAdapter adapter = new NewOrderCartItemsListViewAdapter(NewOrder.this, currBuyCart.getCheckedItems());
            lvCartItems.setAdapter(adapter);
        }
        //1.2.3 初始化优惠券数据
        initCoupons();
    }

    private void initOrderStuff() {
        // The flags passed are isSeckillCondition and its negation; which payment states they
        // select is decided inside Payments.
        paymentList = Payments.sharePayments().getSpecificStatePaymentList(isSeckillCondition, !isSeckillCondition);

        // ///////////////////////////////////////////////////// 重置支付方式选择
        String[] args = this.getPaywayNames();
        if (args != null && args.length > 0) {
            // The label shows index 0, the same payment the default order is built from below, so
            // label and order agree.
            tvPayWaytxt.setText(args[0]);
        }
        //2 塞入一个默认的订单对象 从支付方式中获取默认的订单
        if (paymentList != null && paymentList.size() > 0) {
            initOrderInfoBean(paymentList.get(0));
        }
    }

    private void initCoupons() {
        // Resets only the coupon labels; the order's own coupon set is left unchanged.
        tvReportCoupon.setText("0.0元");
        if (isSeckillCondition) {
            tvCouponSummary.setText("秒杀不允许使用抵用券");
        } else {
            tvCouponSummary.setText("未使用");
        }
    }

    private void submit() {
        // Submitting before the order is commitable only shows a wait message.
        if (!orderInfoBean.commitable()) {
            ToastUtils.toastShow("还在处理订单信息，请稍等", false);
        } else {
            //3 防止连续点击
            btnTitleRight.setClickable(false);
            progressDialog.show();
            //3.1注意 留言
            orderInfoBean.setNote(etMessageLeftByBuyertxt.getText().toString());

            //3 添加订单
            ManagerCenter.getManagerCenter().getOrderManager().addOrder(orderInfoBean, orderItemInfoBeans, new ManagerCenter.OnManagerFinishJobListener() {

                @Override
                public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                    btnTitleRight.setClickable(true);
                    progressDialog.cancel();
                    //3.1 添加成功后的下一步操作分类
                    if (success) {
                        //3.1.1 去掉已经下单的商品
                        handleCartWhenSuccessSubmit();
                        ToastUtils.toastShow("订单提交成功", true);
                        // Orders implementing PayOrders go to online payment; any other order is
                        // finished right away.
                        if (orderInfoBean instanceof ManagerCenter.PayOrders) {
                            //3.1.2 需要在线支付的订单，进入支付页面
                            ((ManagerCenter.PayOrders) orderInfoBean).pay(NewOrder.this, "");
                            //3.1.3 我们在这里面处理支付成功后的通知
                            listenToPayingFinishNotes();
                        } else {
                            //3.1.4 不需要在线支付时，直接进入我的订单并退出该界面
                            finishNewOrder();
                        }
                    } else {
                        //下单中的失败，需要我们对账户进行处理
                        if (null != userinfo && TextUtils.equals((CharSequence) userinfo, "INVALID_CARD")) {
                            showAccountNotAvaildDialog();
                        } else {
                            showErrorMsg(message);
                        }
                    }

                }

                private void handleCartWhenSuccessSubmit() {
                    // A product-details order used a one-off cart, so only the shared cart has its
                    // checked items cleared; the two analytics labels tell the cases apart.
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
        new AlertDialog.Builder(this).setMessage(R.string.dialog_account_not_availid).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the button handler logs out and finishes the page; dismissing the dialog
                // another way does neither.
                ManagerCenter.getManagerCenter().getAccountManager().logout();
                finish();
            }
        }).show();
    }

    private void listenToPayingFinishNotes() {
        NotificationCenter.defaultCenter().addObserver(this, "orderPayingFinisher", new NotificationCenter.NotificationListener() {

            @Override
            public void onReceiveNotification(Object arg0) {
                // Reacts to the first paying-finished notification, then opens the orders list.
                NotificationCenter.defaultCenter().removeObserver(this);
                finishNewOrder();
            }
        });
    }

    private void finishNewOrder() {
        Intent intent = new Intent(this, MyOrders.class);
        startActivity(intent);
        // Finishing after starting MyOrders means going back can't return to the order that was
        // just submitted.
        finish();
    }

    private void putProductsIntoOrder() {

        // 订单中商品的信息
        orderItemInfoBeans = new LinkedList<OrderItemInfoBean>();
        OrderItemInfoBean oiib;
        // Each checked entry becomes an OrderItemInfoBean with name, id, price and type from the
        // cart item and the amount from the entry's count; 2 of product A and 1 of B give two
        // items with amounts 2 and 1.
        for (BuyItemBean bean : currBuyCart.getCheckedItems()) {
            oiib = new OrderItemInfoBean();
            oiib.setProductName(bean.getCartItem().getName());
            oiib.setProductid(bean.getCartItem().getId());
            oiib.setProductPrice(bean.getCartItem().getPrice());
            oiib.setProducttype(bean.getCartItem().getType());
            oiib.setAmount(bean.getNumber());
            orderItemInfoBeans.add(oiib);

        }
        // The same list is kept in orderItemInfoBeans and passed to addOrder as well.
        orderInfoBean.setOrderItemInfoBeans(orderItemInfoBeans);
    }

    private void showErrorMsg(String message) {
        // A null message is treated as a network failure and gets a fixed text.
        if (message == null) {
            ToastUtils.toastShow("网络连接失败", false);
        } else {
            ToastUtils.toastShow(message, false);
        }
    }

    private void showContactInUI() {
        // Shown as " receiver,mobile"; contact must already be set.
        buyer_name.setText(" " + contact.getRecevier() + "," + contact.getMobile());
        tvReceiverContact.setText(contact.getReadableAddress());
        showDeliveryWay();
    }

    private void showDeliveryWay() {
        // The label depends only on whether the contact is of express type.
        if (contact.isExpressType()) {
            tvDeliveryWay.setText(R.string.txt_delivery_express);
        } else {
            tvDeliveryWay.setText(R.string.txt_delivery_pick_up);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // ///////////////////////////////////////////////////////////////////////////////////////////跳转到我的地址管理界面
            case R.id.go_to_my_contact:
                goToMyContacts(IntentRequestCode.REQ_NEWORDER_MYCONTACTS);
                break;
            // ///////////////////////////////////////////////////////////////////////////////////////////跳转到配送日期和时间信息
            case R.id.deliver_info:
                this.showDeliverTime();
                break;
            // ///////////////////////////////////////////////////////////////////////////////////////////选择付款方式
            case R.id.tv_pay_way:
                choosePayWay();
                break;
            case R.id.tv_is_use_coupon:
                // The coupon screen gets the whole order and returns an updated copy under
                // "orderWithCoupon"; this row is clickable only for commitable non-seckill orders.
                Intent intent = new Intent(this, CreditExchangeHistory.class);
                intent.putExtra("orderBean", orderInfoBean);
                startActivityForResult(intent, IntentRequestCode.REQ_CHOOSE_COUPONS);
                break;
            // ////////////////////////////////////////////////////////////////////////////////////////////提交订单
            case R.id.settlement_button:
                submit();
                break;
        }
    }

    private void choosePayWay() {
        // 初始化
        final String[] names = this.getPaywayNames();
        // 确认付款方式
        AlertDialog.Builder dialogBuilder;
        final Intent intent = getIntent();
        String title;
        // Only the title differs in seckill mode; the choices come from paymentList, already
        // filtered by the seckill state.
        if (intent.getBooleanExtra(CommonWebView.extra_seckill_flag, false)) {
            title = "秒杀商品只能在线支付";
        } else {
            title = "请选择";
        }
        // names is null only when paymentList is null, and an empty list gives an empty array;
        // both cases show a try-again toast.
        if (names == null || names.length == 0) {
            ToastUtils.toastShow("目前网络状况不佳，请亲稍后再试！", false);
        } else {
            dialogBuilder = new AlertDialog.Builder(this).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes both names and paymentList, which getPaywayNames keeps in the
                    // same order; the rebuild below reapplies the contact and items but starts a
                    // fresh order.
                    tvPayWaytxt.setText(names[which]);
                    dialog.dismiss();
                    // ///////////////////////////////////////////////////// 重置orderInfoBean
                    initOrderInfoBean(paymentList.get(which));
                }
            });
            dialogBuilder.show();
        }
    }

    private void goToMyContacts(int requestId) {

        Intent intent = new Intent(this, MyContactsActivity.class);
        // The extras tell the contacts screen it was opened from an order and whether seckill
        // rules apply.
        intent.putExtra("from", "NewOrder");
        intent.putExtra("isSeckill", isSeckillCondition);
        // The request id decides how onActivityResult treats the returned contact.
        this.startActivityForResult(intent, requestId);
    }

    private void showDeliverTime() {
        Intent intent = new Intent(this, DeliverTimeInfo.class);
        // Started without a result; the delivery time screen only shows information.
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // ///////////////////////////////////////////////////////////////////////////////////////////没有联系人时从联系人界面返回，未设置则关闭当前页面
            case IntentRequestCode.REQ_NEWORDER_NEWCONTACT:
                if (resultCode == RESULT_OK) {
                    // Any result other than RESULT_OK closes the page, because no contact exists
                    // for the order.
                    this.setContact((OrderContactInfoBean) data.getSerializableExtra("contact"));
                    if (contact != null) {
                        this.showContactInUI();
                    }
                } else {
                    finish();
                }
                break;
            // ///////////////////////////////////////////////////////////////////////////////////////////从优惠券返回，获取使用优惠券后的订单
            case IntentRequestCode.REQ_CHOOSE_COUPONS:
                if (resultCode == RESULT_OK) {
                    // The returned order replaces the current one entirely, so a later submit
                    // sends this coupon-bearing copy.
                    orderInfoBean = (OrderInfoBean) data.getSerializableExtra("orderWithCoupon");
                    if (orderInfoBean.getCouponMoney() <= 0) {
                        //优惠券使用失败时，对钱的刷新
                        updateMoneyStuff(true);
                    } else {
                        updateMoneyStuff(true);
                    }
                }
                break;
            // ///////////////////////////////////////////////////////////////////////////////////////////从联系人返回,获取设置的联系人
            case IntentRequestCode.REQ_NEWORDER_MYCONTACTS:
                if (resultCode == RESULT_OK) {
                    // A cancelled pick keeps the current contact.
                    this.setContact((OrderContactInfoBean) data.getSerializableExtra("contact"));
                    if (contact != null) {
                        this.showContactInUI();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resizes the list so that all of its rows are visible.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        // At least one laid-out row is needed to measure; height = rows × first row height + rows
        // + 10, e.g. 3 rows of 60 px give 193 px.
        if (lvCartItems.getChildAt(0) != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, lvCartItems.getCount() * lvCartItems.getChildAt(0).getHeight() + lvCartItems.getCount() + 10);
            lvCartItems.setLayoutParams(params);
        }

    }

    private String[] getPaywayNames() {
        // Returns null when paymentList is null and an empty array for an empty list.
        String[] names = null;
        if (paymentList != null) {
            names = new String[paymentList.size()];
            for (int i = 0; i < paymentList.size(); i++) {
                names[i] = paymentList.get(i).getName();
            }
        }
        return names;
    }

    private void listenToCouponNotAvailNotes() {
        NotificationCenter.defaultCenter().addObserver(this, "CouponSetNoLongAvaliableNotification", new NotificationCenter.NotificationListener() {

            @Override
            public void onReceiveNotification(Object arg0) {
                // Only the coupon labels are reset here; the toast asks the user to choose coupons
                // again.
                initCoupons();
                ToastUtils.toastShow("价格已发生变化，请重选优惠券", false);
            }
        });
    }

    /**
     * Shows the delivery notice for the current contact.
     */
    private void showDeliverInfo() {
        //获取送货须知
        if (contact != null) {
            // Fetched again each time the order becomes commitable; nothing is requested while
            // contact is null.
            ManagerCenter.getManagerCenter().getContactManager().getDeliverNotices(contact.getContactid(), new ManagerCenter.OnManagerFinishJobListener() {

                @Override
                public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                    if (success) {
                        DeliverNoteBean bean = (DeliverNoteBean) userinfo;
                        if (bean != null) {
                            // Name and note are joined with no separator.
                            tvDeliverInfo.setText(bean.getName() + bean.getNote());
                            return;
                        }
                    }
                    // Any failure or a null result shows the default prompt instead.
                    tvDeliverInfo.setText(R.string.click_to_check);
                }
            });
        }
    }

}
