/*
 * Shows one product's detail page and turns the user's taps into cart, order and favourite
 * actions. The product comes either as a serialized bean in the launching intent or is fetched by
 * id, and showProductInUI fills the views only once that bean exists. Quantity, buy and cart
 * handlers all read productBriefInfoBean and the quantity text in tvProductNumber. For products
 * with several styles, the first tap opens a ChoosePropertyWindow instead of acting. The window's
 * own buttons then drive the order and cart. Favourite toggling, similar-product loading and
 * gallery position updates run through asynchronous callbacks that write back into the same views.
 */
package com.lanletia.activity;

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
import com.lanletia.R;
import com.zennomex.adapter.ProductImagesGalleryAdapter;
import com.zennomex.util.MakeWebViewCommonSetting;
import com.lanletia.view.ChoosePropertyWindow;
import com.zennomex.view.DetailRecommandTable;
import com.lanletia.view.FloatCartView;
import com.lanletia.web.PythonService;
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
	public static final String EXTRA_PRODUCTID = "productId";
	public static final String EXTRA_PRODUCT = "brief";
	public static final String EXTRA_UMENG = "umengPrefix";

	private RelativeLayout Pall;
	private TextView tvProductName;// 商品标题
	private TextView tvProductPrice;// 商品促销价
	private TextView tvProductOriginalPrice;// 商品原价
	private Gallery galleryProductImages;// 滑动图片库
	private Button btnAdd2Cart;// 添加到购物车
	private Button btnGo2Cart;// 立即去购买
	private Button addNum;// 加一
	private Button decreaseNum;// 减一
	private TextView tvProductDescription;// 商品描述
	private TextView tvProductNumber;// 商品数量

	private TextView tvSalesNum;
	private TextView tvFavouriteNum;
	private TextView tvInventory;

	private GJImageView productBigImg;
	private TextView imageCount;
	private NavigationBar navigationBar;
	private ViewScroller viewScroller;
	private WebView detailWebView;// 商品详情webview

	private Animation fadeInAnimation;
	private DetailRecommandTable recommandTable;
	private View similarProductViews;

	private int productId;
	/**
	 * Count of gallery images shown as the denominator of the position label; -1 means not yet
	 * known, and it is filled in lazily from getMidImagePaths().length by the selection listener
	 * or the picture-change notification.
	 */
	private int counter = -1;

	private View blackBgView;
	private View isThereDetails;
	private ProductBriefInfoBean productBriefInfoBean;
	private ChoosePropertyWindow choosePropertyWindow;
	private String umengPrefix;

	private ProgressDialog mProgressDialog;

	private View showWhenUnclickableView;

	private ProductImagesGalleryAdapter adapter;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("商品详情"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品详情");
		MobclickAgent.onPause(this);
		// Runs on every pause, so each time the page leaves the foreground the product is added to
		// browse history again once it has loaded.
		remeberBrowseTraces();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the observer added in listenToPicChange; without it the notification centre
		// would keep calling into this destroyed activity.
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_product_details);

		// Order matters: input data must be read before views are bound, and views plus
		// mProgressDialog must exist before getProductAndShow can fill them or show the dialog.
		getInputData();// 获取输入对象
		initComponents();// 获取组件
		getProductAndShow();

		listenToPicChange();

		MobclickAgent.onEvent(this, "browse", "browseDetail");
		// Uses productId as resolved by getInputData, so it can be -1 when neither intent extra
		// was supplied.
		getRecommandProducts();
	}

	private void getProductAndShow() {
		if (productBriefInfoBean != null) {
			showProductInUI();
		} else {
			// 没有商品对象时，通过productId获取
			if (productId != -1) {
				mProgressDialog.show();
				ManagerCenter
						.getManagerCenter()
						.getMarketManager()
						.getProductAllInfo(productId,
								new OnGetProductAllInfoListener());
			}
		}
	}

	private void showProductInUI() {
		// 商品名称
		tvProductName.setText(productBriefInfoBean.getName());
		// 商品促销价格
		tvProductPrice.setText("¥"
				+ productBriefInfoBean.getSpecialprice()
						.toString());

		// 商品原价
		tvProductOriginalPrice.setText(productBriefInfoBean.getOriginalPrice()
				.toString());

		// The format strings come from resources; sales count, store time and inventory each fill
		// their own template's placeholder.
		tvSalesNum.setText(String.format(getResources().getString(
				R.string.product_detail_sales_num), productBriefInfoBean
				.getSellcount()));
		tvFavouriteNum.setText(String.format(getResources().getString(
				R.string.product_detail_favourite_num), productBriefInfoBean
				.getStoretime()));
		tvInventory.setText(String.format(getResources().getString(
				R.string.product_detail_inventory), productBriefInfoBean
				.getInventorycount()));

		// 配置商品图片gallery
		configGallery();

		// 商品介绍
		tvProductDescription.setText(productBriefInfoBean.getDescription());

		// The original price is shown struck through only for special-price items; otherwise it
		// stays INVISIBLE so the layout keeps its space.
		if (productBriefInfoBean.getSpecial()) {
			tvProductOriginalPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			tvProductOriginalPrice.setVisibility(View.VISIBLE);
		} else {
			tvProductOriginalPrice.setVisibility(View.INVISIBLE);
		}

		if (productBriefInfoBean.isLike()) {
			navigationBar.getRightButton().setSelected(true);
		} else {
			navigationBar.getRightButton().setSelected(false);
		}

		// The scroller is made non-pullable in initComponents and is only unlocked here, when the
		// product has a detail page to load into the web view.
		if (productBriefInfoBean.isShow_detail()) {
			isThereDetails.setVisibility(View.VISIBLE);
			viewScroller.setPullable(true);
			detailWebView.loadUrl(productBriefInfoBean.getDetail_link());
		}

		// Must run after the favourite button state is set above, because it may hide that button
		// for seckill launches.
		setSeckillPageIfNeed();

		initWindow();
	}

	private void setSeckillPageIfNeed() {
		// The seckill flag comes from an extra defined on CommonWebView; when set, every purchase
		// and quantity control stops responding and an overlay view is shown instead.
		if (getIntent().getBooleanExtra(
				CommonWebView.extra_seckill_flag, false)) {
			btnAdd2Cart.setClickable(false);
			btnGo2Cart.setClickable(false);
			addNum.setClickable(false);
			decreaseNum.setClickable(false);
			navigationBar.getRightButton().setClickable(false);
			navigationBar.getRightButton().setVisibility(View.GONE);
			showWhenUnclickableView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 配置图片Gallery
	 */
	private void configGallery() {
		adapter = new ProductImagesGalleryAdapter(this,
				productBriefInfoBean.getMidImagePaths());
		galleryProductImages.setAdapter(adapter);

		// 显示区域发生变化
		galleryProductImages
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Example: with 5 image paths and the third item selected, position is 2
						// and the label reads 3/5.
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
				// Tapping an image opens the full-size view only when that index has a non-empty
				// path; onShowBigImgClick hides it again.
				if (!TextUtils.isEmpty(productBriefInfoBean
						.getMidImagePathAtIndex(position))) {
					productBigImg.setVisibility(View.VISIBLE);
					productBigImg
							.loadImagePath(productBriefInfoBean
									.getMidImagePathAtIndex(position));
				}
			}
		});
	}


	private void initComponents() {
		this.galleryProductImages = (Gallery) findViewById(R.id.album);
		this.tvProductName = (TextView) findViewById(R.id.notificationTitle);
		this.tvProductPrice = (TextView) findViewById(R.id.product_price);
		this.tvProductOriginalPrice = (TextView) findViewById(R.id.prime_price);
		this.btnAdd2Cart = (Button) findViewById(R.id.add_to_cart_button);
		this.btnGo2Cart = (Button) findViewById(R.id.buy_at_once_button);
		this.addNum = (Button) findViewById(R.id.jiahao);
		this.decreaseNum = (Button) findViewById(R.id.jianhao);
		this.tvProductDescription = (TextView) findViewById(R.id.product_information);
		this.tvProductNumber = (TextView) findViewById(R.id.tvProductNumber);
		this.Pall = (RelativeLayout) findViewById(R.id.pall);
		this.imageCount = (TextView) findViewById(R.id.image_counter);
		this.isThereDetails = findViewById(R.id.product_detail_web);

		navigationBar = (NavigationBar) findViewById(R.id.navigation);
		configNavigation();

		viewScroller = (ViewScroller) findViewById(R.id.scroller);
		// Pulling is disabled until showProductInUI finds that the product has a detail link.
		viewScroller.setPullable(false);
		detailWebView = (WebView) findViewById(R.id.detailWebView);
		configDetailWebView();

		recommandTable = (DetailRecommandTable) findViewById(R.id.recommand_table);
		similarProductViews = findViewById(R.id.similarProductViews);

		blackBgView = findViewById(R.id.halfBg);

		productBigImg = (GJImageView) findViewById(R.id.productBigImg);

		this.showWhenUnclickableView = findViewById(R.id.unClickableView);

		this.tvSalesNum = (TextView) findViewById(R.id.salesNum);
		this.tvFavouriteNum = (TextView) findViewById(R.id.favouriteNum);
		this.tvInventory = (TextView) findViewById(R.id.inventory);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载...");
		// Cancelable, so a slow product fetch can be dismissed with back while the request
		// continues and still fills the page later.
		mProgressDialog.setCancelable(true);
	}

	private void configDetailWebView() {
		MakeWebViewCommonSetting.setWebView(detailWebView);// 设置webview
		// 支持缩放
		detailWebView.getSettings().setBuiltInZoomControls(true);
		detailWebView.getSettings().setSupportZoom(true);
	}

	private void configNavigation() {
		navigationBar
				.setOnRightButtonClickListener(new NavigationBar.OnBarButtonClickListener() {

					@Override
					public void onClick(View v) {
						// Nothing to do until the product has loaded. Users who are not logged in
						// go to sign-in. Otherwise the favourite state toggles based on the
						// current isLike.
						if (productBriefInfoBean == null) {
							return;
						}
						if (!ManagerCenter.getManagerCenter()
								.getAccountManager().isLogin()) {
							goToLogin();
						} else {
							if (!productBriefInfoBean.isLike()) {
								addProductToFavourites();
							} else {
								removeProductFromFavourite();
							}
						}
					}
				});
	}

	/**
	 * If the intent carries a bean, its id replaces any productId extra, so the two can never
	 * disagree.
	 */
	private void getInputData() {
		productBriefInfoBean = (ProductBriefInfoBean) getIntent()
				.getSerializableExtra(EXTRA_PRODUCT);
		productId = getIntent().getIntExtra(EXTRA_PRODUCTID, -1);

		if (productBriefInfoBean != null) {
			productId = productBriefInfoBean.getId();
		}

		// May be null when the extra is absent; string concatenation in the cart events then
		// produces the literal text null as the prefix.
		this.umengPrefix = getIntent().getStringExtra(EXTRA_UMENG);
	}

	private void initWindow() {
		// Single-style products get no property window, so choosePropertyWindow stays null and the
		// quantity, buy and cart handlers act directly on the main bean.
		if (!productBriefInfoBean.isSingleStyleProduct()) {
			choosePropertyWindow = new ChoosePropertyWindow(this,
					Pall.getRootView(), productBriefInfoBean,
					new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							// On dismiss, this undoes what showWindowIfNeeded did: the dimmed
							// background is hidden and the floating cart returns.
							blackBgView.setVisibility(View.GONE);

							FloatCartView.getView().setViewVisibility(
									View.VISIBLE);
						}
					});

			// Loaded only here because it is only used when the property window exists.
			fadeInAnimation = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in);

		}
	}

	/**
	 * 减少商品数量
	 */
	public void onDecreaseProduct(View view) {
		if (productBriefInfoBean != null) {
			// For multi-style products, the first tap only opens the window; the count is changed
			// by a tap made while the window is already showing.
			if (showWindowIfNeeded()) {

				return;
			}

			int temp = Integer.parseInt((String) tvProductNumber.getText());
			// The count never goes below 1; at 1 the tap does nothing.
			if (temp > 1) {
				--temp;
				tvProductNumber.setText("" + temp);
				setWindowNumIfShowing(temp);
			}
		}
	}

	/**
	 * Returns true only when this call has just opened the window. If the window is already open,
	 * or there is none, it returns false and the caller carries on with its normal action.
	 */
	private boolean showWindowIfNeeded() {
		boolean shown = false;

		if (choosePropertyWindow != null) {
			if (!choosePropertyWindow.isShowing()) {
				choosePropertyWindow
						.showWindow();

				blackBgView.setVisibility(View.VISIBLE);

				blackBgView.startAnimation(fadeInAnimation);
				FloatCartView.getView().setViewVisibility(View.GONE);

				shown = true;
			}
		}
		return shown;
	}

	/**
	 * 添加商品数量
	 */
	public void onAddProductNum(View view) {
		if (productBriefInfoBean != null) {
			if (showWindowIfNeeded()) {

				return;
			}

			int temp = Integer.parseInt((String) tvProductNumber.getText());

			// Bounded by the local inventory count, which onAddToCart lowers after each add.
			// Example: inventory 3 and quantity 3 gives 4 > 3, so the toast appears and the count
			// stays at 3.
			if (temp + 1 <= productBriefInfoBean.getInventorycount()) {
				// The count is bumped only if the window accepts the new number; with no window
				// setWindowNumIfShowing reports true, so the increment always happens.
				if (setWindowNumIfShowing(temp + 1)) {
					++temp;
				}
				tvProductNumber.setText("" + temp);
			} else {
				Toast.makeText(this, "没有更多存货了", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Passes the new count to an open property window and returns its answer; returns true when
	 * there is no window at all.
	 */
	private boolean setWindowNumIfShowing(int temp) {
		if (choosePropertyWindow == null) {
			return true;
		} else {
			return choosePropertyWindow.setWindowProductNum(temp);
		}
	}

	/**
	 * 立即去结算
	 */
	public void onBuyAtOnce(View view) {
		if (productBriefInfoBean != null) {
			if (showWindowIfNeeded()) {
				Toast.makeText(this, "先选择商品颜色类型等", Toast.LENGTH_SHORT).show();
			} else {
				MobclickAgent.onEvent(this, "buyAtOnce", "productDetail");
				toNewOrder(productBriefInfoBean);
			}
		}
	}

	public void onWindowBuyAtOnce(View view) {
		// Only reachable from the property window's layout, so choosePropertyWindow is non-null
		// here; a null bean means no complete property choice has been made.
		ProductBriefInfoBean bean = choosePropertyWindow.getCheckedInfoBean();
		if (bean == null) {
			Toast.makeText(this, "请先选择商品属性", Toast.LENGTH_SHORT).show();
		} else {
			toNewOrder(bean);
		}
	}

	/**
	 * Not logged in: the user is sent to sign-in and no order screen opens.
	 */
	private void toNewOrder(ProductBriefInfoBean infoBean) {
		if (!ManagerCenter.getManagerCenter().getAccountManager().isLogin()) {
			Toast.makeText(this, R.string.please_login_first,
					Toast.LENGTH_SHORT).show();
			goToLogin();
		} else {
			Intent buy_at_once = new Intent(this, NewOrder.class);

			BuyItemBean currentBuyItemBean = new BuyItemBean(infoBean);
			// Quantity is read back from the on-screen text, so it must always hold a plain
			// integer string.
			currentBuyItemBean.setNumber(Integer.parseInt((String) tvProductNumber
					.getText()));
			buy_at_once.putExtra("currentBuyItemBean", currentBuyItemBean);
			buy_at_once.putExtra("from_ProductDetails.java", true);
			startActivity(buy_at_once);
		}
	}

	/**
	 * 添加到购物车
	 */
	public void onAddToCart(View view) {
		if (productBriefInfoBean != null) {
			if (showWindowIfNeeded()) {

				Toast.makeText(this, "先选择商品颜色类型等", Toast.LENGTH_SHORT).show();
			} else {
				// Only the main bean's inventory is checked; it has already been reduced by
				// earlier adds in this session.
				if (productBriefInfoBean.getInventorycount() <= 0) {
					Toast.makeText(this, R.string.out_of_product,
							Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(this, "addToCart", umengPrefix
							+ "AddToCart");

					int temp = Integer.parseInt((String) tvProductNumber
							.getText());

					MyApplication.buyCart.addToBuyCart(productBriefInfoBean,
							temp);
					// The quantity is captured in temp before the text is reset to 1, so the
					// inventory reduction and toast use the amount actually added. Example:
					// inventory 5, add 3, and inventory becomes 2.
					resetProductNum();
					productBriefInfoBean.setInventorycount(productBriefInfoBean
							.getInventorycount() - temp);

					Toast.makeText(this, "成功加入" + temp + "件到购物车",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void resetProductNum() {
		this.tvProductNumber.setText("1");
	}

	public void onWindowAddToCart(View view) {
		MobclickAgent.onEvent(this, "addToCart", umengPrefix + "AddToCart");
		// Resets the count only when the window reports the add succeeded, so a failed add keeps
		// the chosen quantity.
		if (choosePropertyWindow.addToCart()) {
			resetProductNum();
		}
	}

	private void goToLogin() {
		Intent buy_at_once = new Intent(this, SignIn.class);
		startActivityForResult(buy_at_once, 183);
	}

	private void addProductToFavourites() {
		// Disabled until the request's callback runs, so repeated taps cannot start overlapping
		// favourite requests.
		navigationBar.getRightButton().setClickable(false);

		StoreDetailInfoBean aBean = new StoreDetailInfoBean(productBriefInfoBean);
		ManagerCenter.getManagerCenter().getFavouriteManager()
				.addFavourite(aBean, new ManagerCenter.OnManagerFinishJobListener() {
					@Override
					public void onManagerFinishJob(boolean success,
							String message, Object userinfo) {
						if (success) {
							productBriefInfoBean.setIsLike(true);
						} else {
							showErrorMsg(message);
						}

						navigationBar.getRightButton().setClickable(true);
						// The selected state follows the result: it is set on success and cleared
						// on failure, and isLike changes only on success.
						navigationBar.getRightButton().setSelected(success);
					}
				});
	}

	private void removeProductFromFavourite() {
		navigationBar.getRightButton().setClickable(false);

		ManagerCenter.getManagerCenter().getFavouriteManager()
				.removeFavouriteByProductID(productId, new ManagerCenter.OnManagerFinishJobListener() {
					
					@Override
					public void onManagerFinishJob(boolean success, String message,
							Object userinfo) {
						if (success) {
							productBriefInfoBean.setIsLike(false);
							
							navigationBar.getRightButton().setSelected(false);
							
							// On success, userinfo carries a Boolean telling whether a matching
							// favourite record existed; the like state is cleared either way.
							if ((Boolean) userinfo == true) {
								Toast.makeText(ProductDetails.this, "删除收藏成功", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(ProductDetails.this, "取消收藏失败，没有找到这条收藏记录",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							navigationBar.getRightButton().setSelected(true);
							showErrorMsg(message);
						}
						
						navigationBar.getRightButton().setClickable(true);
					}
				});
	}

	private void showErrorMsg(String message) {
		// A null message means no server text is available, so the generic connection-error string
		// is shown.
		if (message == null) {
			Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	private void listenToPicChange() {
		NotificationCenter.defaultCenter().addObserver(this,
				"PictureChangeNotification",
				new NotificationCenter.NotificationListener() {

					@Override
					public void onReceiveNotification(Object data) {
						if (imageCount != null) {
							// Uses the adapter's current position, 0-based, plus one. Without an
							// adapter the label shows 1 over the count.
							if (counter == -1) {
								counter = productBriefInfoBean.getMidImagePaths().length;
							}
							int position = 1;
							if (adapter != null) {
								position += adapter.getPosition();
							}
							
							imageCount.setText(position + "/" + counter);
						}
					}
				});
	}
	
	private void remeberBrowseTraces() {
		if (productBriefInfoBean != null) {
			//浏览历史记录
			BrowseHistoryBean.shareBrowseHistory(this).addToBrowseHistory(productBriefInfoBean, this);
		}
	}


	private void getRecommandProducts() {//获取推荐商品
		// Shows the navigation bar's loading state until the similar-products callback answers. On
		// failure, the whole similar-products section is hidden rather than left empty.
		navigationBar.setLoading(true);
		new PythonService().getSimilarProducts(productId,
				new BaseWebservice.OnReceiveWebserviceDataListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onReceiveFromWebservice(WsResult<?> wsResult) {
						navigationBar.setLoading(false);
						if (wsResult.isSuccess()) {
							List<ProductBriefInfoBean> list = (List<ProductBriefInfoBean>) wsResult
									.getResult();
							
							recommandTable.setProducts(list);
						} else {
							similarProductViews.setVisibility(View.GONE);
						}
					}
				});
	}

	private class OnGetProductAllInfoListener implements ManagerCenter.OnManagerFinishJobListener {

		@Override
		public void onManagerFinishJob(boolean success, String message,
				Object userinfo) {

			// The dialog may already be gone if the user cancelled it; dismissing only when
			// showing avoids touching a closed dialog.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (success) {
				productBriefInfoBean = (ProductBriefInfoBean) userinfo;

				if (productBriefInfoBean == null) {
					// A success with no bean leaves an empty placeholder bean and shows nothing.
					// Handlers guarded by a null check then run against that placeholder.
					productBriefInfoBean = new ProductBriefInfoBean();
				} else {
					showProductInUI();
				}
			} else {
				showErrorMsg(message);
			}
		}
	}

	public void onShowBigImgClick(View view) {
		this.productBigImg.setVisibility(View.GONE);
	}
}
