/*
 * Shows one product's details screen and turns taps on it into cart, order, favourite and login
 * actions. Launch data comes from the intent as either a whole product bean or just an id. With
 * only an id, the full bean is fetched asynchronously and the views are filled once it arrives.
 * Every purchase handler returns early until that bean exists. For products with several styles,
 * the first tap on a quantity or purchase control opens a property window instead of acting. The
 * window's own buttons then finish the purchase. Similar products load in parallel, and browse
 * history is recorded whenever the screen is paused.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.adapter.ProductImagesGalleryAdapter;
import com.zennomex.util.MakeWebViewCommonSetting;
import com.zennomex.util.ToastUtils;
import com.zennomex.view.ChoosePropertyWindow;
import com.zennomex.view.DetailRecommandTable;
import com.zennomex.view.FloatCartView;
import com.zennomex.web.PythonService;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.BrowseHistoryBean;
import com.evralin.bean.BuyItemBean;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.bean.StoreDetailInfoBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.util.NotificationCenter;
import com.evralin.view.GJImageView;
import com.evralin.view.NavigationBar;
import com.evralin.view.ViewScroller;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.List;

public class ProductDetails extends Activity {
    /**
     * Intent keys read in getInputData. When a bean is passed under EXTRA_PRODUCT, its id wins
     * over any EXTRA_PRODUCTID value.
     */
    public static final String EXTRA_PRODUCT = "brief";
    public static final String EXTRA_PRODUCTID = "productId";
    public static final String EXTRA_UMENG = "umengPrefix";

    /**
     * Null until it arrives from the intent or the async fetch; every click handler's early return
     * depends on this.
     */
    private ProductBriefInfoBean productBriefInfoBean;
    /**
     * -1 means no id was supplied. getProductAndShow then has nothing to fetch and the screen
     * stays empty.
     */
    private int productId;

    private ProductImagesGalleryAdapter adapter;

    /**
     * Its root view is the anchor handed to ChoosePropertyWindow.
     */
    private RelativeLayout Pall;

    private TextView tvProductName;
    private TextView tvProductPrice;
    private TextView tvProductOriginalPrice;
    private TextView tvProductDescription;
    private TextView tvProductNumber;
    /**
     * Created only for products that are not single-style, so a null value here means single-style
     * or not yet loaded.
     */
    private ChoosePropertyWindow choosePropertyWindow;

    private Button btnAdd2Cart;
    private Button btnGo2Cart;
    private Button addNum;
    private Button decreaseNum;

    private TextView imageCount;
    /**
     * Lazily cached image total for the "n/total" label. -1 means not computed yet.
     */
    private int counter = -1;

    private View isThereDetails;
    private GJImageView productBigImg;

    private Gallery galleryProductImages;
    private ProgressDialog mProgressDialog;
    private NavigationBar navigationBar;
    private WebView detailWebView;
    private ViewScroller viewScroller;
    private DetailRecommandTable recommandTable;
    private View similarProductViews;

    /**
     * Dimmed overlay shown with a fade while the property window is open and hidden again by its
     * dismiss listener.
     */
    private View blackBgView;
    private Animation fadeInAnimation;
    
    /**
     * Made visible only on the seckill path, where the purchase controls are disabled.
     */
    private View showWhenUnclickableView;
    
    private TextView tvSalesNum;
    private TextView tvFavouriteNum;
    private TextView tvInventory;
    
    /**
     * Prefix for the analytics event label in the add-to-cart handlers.
     */
    private String umengPrefix;

    @Override
    public void onResume() {
        super.onResume();
        // Page start/end and resume/pause calls are kept paired across onResume and onPause so
        // analytics can time the page.
        MobclickAgent.onPageStart("商品详情");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("商品详情");
        MobclickAgent.onPause(this);

        // Runs on every pause, not only on exit, so each time the screen leaves the foreground the
        // current product is added to history if loaded.
        remeberBrowseTraces();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes this screen off the notification center, so a closed screen is not kept.
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_product_details);

        // Order matters: the intent data and the views, including the progress dialog, must exist
        // before getProductAndShow uses them.
        getInputData();
        initComponents();
        getProductAndShow();
        // Registers an observer that onDestroy removes.
        listenToPicChange();

        MobclickAgent.onEvent(this, "browse", "browseDetail");

        // Uses productId, which getInputData has already set, even when the bean is still being
        // fetched.
        getRecommandProducts();
    }

    /**
     * 1.有bean
     *      直接显示
     * 2.无bean,但有id
     *      获取到bean再显示详情
     */
    private void getProductAndShow() {
        if (productBriefInfoBean != null) {
            showProductInUI();
        } else if (productId != -1) {
            mProgressDialog.show();
            // The progress dialog is dismissed in OnGetProductAllInfoListener whatever the
            // outcome.
            ManagerCenter.getManagerCenter().getMarketManager().getProductAllInfo(productId, new OnGetProductAllInfoListener());
        }
    }

    private void showProductInUI() {
        tvProductName.setText(productBriefInfoBean.getName());
        // Prices are shown through toString, so the getters must not return null here.
        tvProductPrice.setText("¥" + productBriefInfoBean.getSpecialprice().toString());
        tvProductOriginalPrice.setText(productBriefInfoBean.getOriginalPrice().toString());

        // Each counter fills a format template from resources. For example, a template "%d sold"
        // with a sell count of 12 gives "12 sold".
        tvSalesNum.setText(String.format(getResources().getString(R.string.product_detail_sales_num), productBriefInfoBean.getSellcount()));
        tvFavouriteNum.setText(String.format(getResources().getString(R.string.product_detail_favourite_num), productBriefInfoBean.getStoretime()));
        tvInventory.setText(String.format(getResources().getString(R.string.product_detail_inventory), productBriefInfoBean.getInventorycount()));

        configGallery();
        tvProductDescription.setText(productBriefInfoBean.getDescription());
        // The original price is struck through and shown only for special offers; otherwise it
        // stays INVISIBLE, keeping its layout space.
        if (productBriefInfoBean.getSpecial()) {
            tvProductOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvProductOriginalPrice.setVisibility(View.VISIBLE);
        } else {
            tvProductOriginalPrice.setVisibility(View.INVISIBLE);
        }

        if (productBriefInfoBean.isLike()) {
            navigationBar.getRightButton().setSelected(true);
        } else {
            navigationBar.getRightButton().setSelected(false);
        }

        // The pull-down detail page is unlocked only when the product has one. initComponents
        // starts the scroller as not pullable.
        if (productBriefInfoBean.isShow_detail()) {
            isThereDetails.setVisibility(View.VISIBLE);
            viewScroller.setPullable(true);
            detailWebView.loadUrl(productBriefInfoBean.getDetail_link());
        }
        
        setSeckillPageIfNeed();

        // Must come after the bean is known, because whether a property window is built depends on
        // isSingleStyleProduct.
        initWindow();
    }
    
    private void setSeckillPageIfNeed() {
        // On the seckill path every purchase and quantity button is made unclickable and the
        // favourite button is removed, leaving only the information visible.
        if (getIntent().getBooleanExtra(CommonWebView.extra_seckill_flag, false)) {
            btnAdd2Cart.setClickable(false);
            btnGo2Cart.setClickable(false);
            addNum.setClickable(false);
            decreaseNum.setClickable(false);
            
            navigationBar.getRightButton().setClickable(false);
            navigationBar.getRightButton().setVisibility(View.GONE);
            
            showWhenUnclickableView.setVisibility(View.VISIBLE);
        }
    }

    private void configGallery() {
        adapter = new ProductImagesGalleryAdapter(this, productBriefInfoBean.getMidImagePaths());
        galleryProductImages.setAdapter(adapter);
        galleryProductImages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Image total is read once from the bean on first selection. For example, 4 image
                // paths with position 2 selected shows "3/4".
                if (counter == -1) {
                    counter = productBriefInfoBean.getMidImagePaths().length;
                }
                imageCount.setText((position + 1) + "/" + counter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        galleryProductImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Empty paths are skipped. Otherwise the tapped image opens in the full-size
                // overlay, which onShowBigImgClick hides again.
                if (!TextUtils.isEmpty(productBriefInfoBean.getMidImagePathAtIndex(position))) {
                    productBigImg.setVisibility(View.VISIBLE);
                    productBigImg.loadImagePath(productBriefInfoBean.getMidImagePathAtIndex(position));
                }
            }

        });
    }

    private void initComponents() {
        galleryProductImages = (Gallery) findViewById(R.id.album);// gallery相册
        tvProductName = (TextView) findViewById(R.id.notificationTitle);// 商品名称
        tvProductPrice = (TextView) findViewById(R.id.product_price);// 疯狂价
        tvProductOriginalPrice = (TextView) findViewById(R.id.prime_price);// 最初价格
        btnAdd2Cart = (Button) findViewById(R.id.add_to_cart_button);// 加入购物车
        btnGo2Cart = (Button) findViewById(R.id.buy_at_once_button);// 立即购买
        addNum = (Button) findViewById(R.id.jiahao);// 加
        decreaseNum = (Button) findViewById(R.id.jianhao);// 减
        tvProductDescription = (TextView) findViewById(R.id.product_information);// 商品描述
        tvProductNumber = (TextView) findViewById(R.id.tvProductNumber);
        Pall = (RelativeLayout) findViewById(R.id.pall);// 页面详情最后一层布局
        imageCount = (TextView) findViewById(R.id.image_counter);// 商品图片计数器
        isThereDetails = findViewById(R.id.product_detail_web);
        navigationBar = (NavigationBar) findViewById(R.id.navigation);
        configNavigation();

        viewScroller = (ViewScroller) findViewById(R.id.scroller);
        // Locked until showProductInUI finds a detail page to load.
        viewScroller.setPullable(false);

        detailWebView = (WebView) findViewById(R.id.detailWebView);
        configDetailWebView();


        recommandTable = (DetailRecommandTable) findViewById(R.id.recommand_table);
        similarProductViews = findViewById(R.id.similarProductViews);

        blackBgView = findViewById(R.id.halfBg);

        productBigImg = (GJImageView) findViewById(R.id.productBigImg);
        
        showWhenUnclickableView = findViewById(R.id.unClickableView);
        
        tvSalesNum = (TextView) findViewById(R.id.salesNum);
        tvFavouriteNum = (TextView) findViewById(R.id.favouriteNum);
        tvInventory = (TextView) findViewById(R.id.inventory);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在加载...");
        // Cancelable, so the user can dismiss it before the fetch returns; the listener checks
        // isShowing before dismissing.
        mProgressDialog.setCancelable(true);
    }

    private void configDetailWebView() {
        MakeWebViewCommonSetting.setWebView(detailWebView);
        detailWebView.getSettings().setBuiltInZoomControls(true);
        detailWebView.getSettings().setSupportZoom(true);
    }

    private void configNavigation() {
        navigationBar.setOnRightButtonClickListener(new NavigationBar.OnBarButtonClickListener() {

            @Override
            public void onClick(View view) {
                // Ignored until the product is loaded. Logged-out users go to login, otherwise the
                // like state picks add or remove.
                if (productBriefInfoBean == null) {
                    return;
                }
                if (!ManagerCenter.getManagerCenter().getAccountManager().isLogin()) {
                    goToLogin();
                } else if (!productBriefInfoBean.isLike()) {
                    addProductToFavourites();
                } else {
                    removeProductFromFavourite();
                }
            }
        });
    }

    private void getInputData() {
        // Both extras are optional. With neither present productId stays -1.
        productBriefInfoBean = (ProductBriefInfoBean) getIntent().getSerializableExtra(EXTRA_PRODUCT);
        productId = getIntent().getIntExtra(EXTRA_PRODUCTID, -1);
        if (productBriefInfoBean != null) {
            productId = productBriefInfoBean.getId();
        }
        umengPrefix = getIntent().getStringExtra(EXTRA_UMENG);
    }

    private void initWindow() {
        // Single-style products get no window, and fadeInAnimation stays null, which is fine
        // because showWindowIfNeeded uses it only when the window exists.
        if (!productBriefInfoBean.isSingleStyleProduct()) {
            choosePropertyWindow = new ChoosePropertyWindow(this, Pall.getRootView(), productBriefInfoBean,
                    new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            // Undoes what showWindowIfNeeded did when opening the window.
                            blackBgView.setVisibility(View.GONE);
                            FloatCartView.getView().setViewVisibility(View.VISIBLE);
                        }
                    });

            fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        }
    }

    public void onDecreaseProduct(View view) {
        if (productBriefInfoBean == null) {
            return;
        }
        // For multi-style products the first tap only opens the property window, and the quantity
        // changes only while the window is already open.
        if (showWindowIfNeeded()) {
            return;
        }
        // The quantity text must parse as an int. A value of 1 stops here, so the count never
        // drops below 1.
        int temp = Integer.parseInt((String) tvProductNumber.getText()); //得到文本框的数量
        if (temp > 1)
            temp--;
        else
            return;
        tvProductNumber.setText("" + temp);
        setWindowNumIfShowing(temp);
    }

    /**
     * Returns true only when a window exists and was not already open. It then shows the window,
     * fades in the dim background and hides the floating cart. Callers treat true as the signal
     * that the tap has been used up.
     */
    private boolean showWindowIfNeeded() {
        if (choosePropertyWindow != null) {
            if (!choosePropertyWindow.isShowing()) {
                choosePropertyWindow.showWindow();
                blackBgView.setVisibility(View.VISIBLE);
                blackBgView.startAnimation(fadeInAnimation);
                FloatCartView.getView().setViewVisibility(View.GONE);
                return true;
            }
        }

        return false;
    }

    /**
     * True when no window exists; otherwise the window's own result for the new quantity decides.
     */
    private boolean setWindowNumIfShowing(int temp) {
        if (choosePropertyWindow == null) {
            return true;
        }
        return choosePropertyWindow.setWindowProductNum(temp);
    }

    public void onAddProductNum(View view) {
        if (productBriefInfoBean == null) {
            return;
        }

        if (showWindowIfNeeded()) {
            return;
        }

        int temp = Integer.parseInt((String) tvProductNumber.getText());  //得到文本框的数量
        // Stock limits the quantity. For example, with inventory 3 and the label at 3, the next
        // tap shows the out-of-stock toast.
        if ((temp + 1) <= productBriefInfoBean.getInventorycount()) {
            // The label is rewritten either way, but only advances when the window accepts the new
            // number.
            if (setWindowNumIfShowing(temp + 1)) {
                temp++;
            }
            tvProductNumber.setText("" + temp);
        } else {// 超过库存
            Toast.makeText(this, "没有更多存货了", Toast.LENGTH_SHORT).show();
        }
    }

    /*******
     * 购买
     * 订单
     * *****/

    public void onBuyAtOnce(View view) {
        if (productBriefInfoBean == null) {
            return;
        }

        // When the window had to be opened, the user is asked to choose properties first and no
        // order is started.
        if (showWindowIfNeeded()) {
            Toast.makeText(this, "先选择商品颜色类型等", Toast.LENGTH_SHORT).show();
        } else {
            MobclickAgent.onEvent(this, "buyAtOnce", "productDetail");
            toNewOrder(productBriefInfoBean);
        }

    }

    /**
     * Assumes choosePropertyWindow is non-null, which holds only for multi-style products after
     * loading. A null checked bean means the properties are not fully chosen.
     */
    public void onWindowBuyAtOnce(View view) {
        ProductBriefInfoBean bean = choosePropertyWindow.getCheckedInfoBean();
        if (bean == null) {
            Toast.makeText(this, "请先选择商品属性", Toast.LENGTH_SHORT).show();
        } else {
            toNewOrder(bean);
        }
    }

    /**
     * Both buy paths meet here. The order screen receives a BuyItemBean holding the current
     * quantity label and a flag naming this screen as the source.
     */
    private void toNewOrder(ProductBriefInfoBean infoBean) {
        if (!ManagerCenter.getManagerCenter().getAccountManager().isLogin()) {
            ToastUtils.toastShow("亲，请先登录", false);//登录页面
            goToLogin();
        } else {
            Intent buy_at_once = new Intent(this, NewOrder.class);
            BuyItemBean currentBuyItemBean = new BuyItemBean(infoBean);
            currentBuyItemBean.setNumber(Integer.parseInt((String) tvProductNumber.getText()));
            buy_at_once.putExtra("currentBuyItemBean", currentBuyItemBean);
            buy_at_once.putExtra("from_ProductDetails.java", true);
            startActivity(buy_at_once);
        }
    }

    /*****************
     * 加入购物车
     * ********************/

    public void onAddToCart(View view) {
        if (productBriefInfoBean == null) {
            return;
        }

        if (showWindowIfNeeded()) {
            ToastUtils.toastShow("先选择商品颜色类型等", false);
        } else if (productBriefInfoBean.getInventorycount() <= 0) {
            ToastUtils.toastShow("抱歉，这个商品已经卖完了", false);
        } else {
            MobclickAgent.onEvent(this, "addToCart", umengPrefix + "AddToCart");

            int temp = Integer.parseInt((String) tvProductNumber.getText());  //得到文本框的数量
            // Adds to the app-wide cart held in MyApplication, then resets the label to 1.
            MyApplication.buyCart.addToBuyCart(productBriefInfoBean, temp);
            resetProductNum();
            // Lowers the local stock by the amount added, so onAddProductNum enforces what
            // remains. For example, stock 5 and adding 3 leaves 2.
            productBriefInfoBean.setInventorycount(productBriefInfoBean.getInventorycount() - temp);
            ToastUtils.toastShow("成功加入" + temp + "件到购物车", false);
        }
    }

    private void resetProductNum() {
        tvProductNumber.setText("1");
    }

    /**
     * Like onWindowBuyAtOnce this needs the property window. The quantity label resets only when
     * the window reports a successful add.
     */
    public void onWindowAddToCart(View view) {
        MobclickAgent.onEvent(this, "addToCart", umengPrefix + "AddToCart");

        if (choosePropertyWindow.addToCart()) {
            resetProductNum();
        }
    }

    private void goToLogin() {
        Intent buy_at_once = new Intent(this, SignIn.class);
        // Opens the sign-in screen for a result with request code 183.
        startActivityForResult(buy_at_once, 183);
    }

    private void addProductToFavourites() {
        // The button is disabled until the callback runs, so repeated taps cannot send overlapping
        // requests.
        navigationBar.getRightButton().setClickable(false);

        StoreDetailInfoBean aBean = new StoreDetailInfoBean(productBriefInfoBean);

        ManagerCenter.getManagerCenter().getFavouriteManager().addFavourite(aBean, new ManagerCenter.OnManagerFinishJobListener() {

            @Override
            public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                if (success) {
                    productBriefInfoBean.setIsLike(true);
                } else {
                    showErrorMsg(message);
                }

                navigationBar.getRightButton().setClickable(true);
                // The selected state mirrors the outcome, so a failed add leaves the heart
                // unselected.
                navigationBar.getRightButton().setSelected(success);
            }

        });
    }

    private void removeProductFromFavourite() {
        navigationBar.getRightButton().setClickable(false);

        ManagerCenter.getManagerCenter().getFavouriteManager().removeFavouriteByProductID(productId, new ManagerCenter.OnManagerFinishJobListener() {

            @Override
            public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                if (success) {
                    productBriefInfoBean.setIsLike(false);
                    navigationBar.getRightButton().setSelected(false);
                    // On success userinfo is cast to Boolean, which tells whether a matching
                    // favourite record was actually found and deleted.
                    boolean isRemoved = (Boolean) userinfo;
                    if (isRemoved) {
                        ToastUtils.toastShow("删除收藏成功", false);
                    } else {
                        ToastUtils.toastShow("取消收藏失败，没有找到这条收藏记录", false);
                    }
                } else {
                    // On failure the button goes back to selected, since the product is still a
                    // favourite.
                    navigationBar.getRightButton().setSelected(true);
                    showErrorMsg(message);
                }
                navigationBar.getRightButton().setClickable(true);
            }

        });
    }

    private void showErrorMsg(String message) {
        // A null message is treated as a network failure, and a generic connection message is
        // shown instead.
        if (message == null) {
            ToastUtils.toastShow("网络连接失败", false);
        } else {
            ToastUtils.toastShow(message, false);
        }
    }

    private void listenToPicChange() {
        NotificationCenter.defaultCenter().addObserver(this, "PictureChangeNotification", new NotificationCenter.NotificationListener() {

            @Override
            public void onReceiveNotification(Object data) {
                // Updates the counter from the adapter's current position when the picture-change
                // notification fires. The label is 1-based, so adapter position 0 shows "1/total".
                if (imageCount != null) {
                    if (counter == -1) {
                        counter = productBriefInfoBean.getMidImagePaths().length;
                    }
                    int position = 1;
                    if (adapter != null) {
                        position += adapter.getPosition();
                    }
                    imageCount.setText((position) + "/" + counter);
                }
            }

        });
    }

    private class OnGetProductAllInfoListener implements ManagerCenter.OnManagerFinishJobListener {

        @Override
        public void onManagerFinishJob(boolean success, String message, Object userinfo) {
            // Dismissed first so the dialog closes even when the result is an error.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (success) {
                productBriefInfoBean = (ProductBriefInfoBean) userinfo;
                // A successful result without a bean gives an empty placeholder bean, which is not
                // shown, so the views stay unfilled.
                if (productBriefInfoBean == null) {
                    productBriefInfoBean = new ProductBriefInfoBean();
                } else {
                    showProductInUI();
                }
            } else {
                showErrorMsg(message);
            }
        }

    }

    private void remeberBrowseTraces() {
        // Nothing is recorded while the product has not loaded.
        if (productBriefInfoBean != null) {
            BrowseHistoryBean.shareBrowseHistory(this).addToBrowseHistory(productBriefInfoBean, this);
        }
    }

    /*
     * 猜你喜欢
     */
    private void getRecommandProducts() {
        // The navigation bar's loading indicator covers the similar-products request and is
        // cleared in the callback whatever the outcome.
        navigationBar.setLoading(true);
        new PythonService().getSimilarProducts(productId, new BaseWebservice.OnReceiveWebserviceDataListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                navigationBar.setLoading(false);

                if (wsResult.isSuccess()) {
                    // On success the result is cast to a list of product beans. On failure the
                    // whole similar-products section is hidden.
                    List<ProductBriefInfoBean> list = (List<ProductBriefInfoBean>) wsResult.getResult();
                    recommandTable.setProducts(list);
                } else {
                    similarProductViews.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Closes the full-size image overlay opened by a gallery tap.
     */
    public void onShowBigImgClick(View view) {
        productBigImg.setVisibility(View.GONE);
    }
}
