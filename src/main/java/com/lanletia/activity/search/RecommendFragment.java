/*
 * Shows a recommended product in a table, fetched from the market manager, and replaces it when
 * the device is shaken hard. onCreateView wires the views and requests the first recommendation.
 * onResume registers an accelerometer listener and onStop unregisters it. A strong enough shake
 * unregisters the listener, requests a new product and vibrates; handleGetRecommendResult rebuilds
 * the table and registers the listener again. The cart and favourite buttons carry the shown
 * product as their view tag, set in addProductDetail and read back in onClick, while voice search
 * passes the recognized text to the hosting activity.
 */
package com.lanletia.activity.search;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.lanletia.activity.ProductDetails;
import com.lanletia.activity.SignIn;
import com.lanletia.util.BarCodeUtil;
import com.lanletia.util.LocalIflytekRecognizerResult;
import com.zennomex.view.GJImageView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.bean.StoreDetailInfoBean;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.beanManger.ManagerCenter.OnManagerFinishJobListener;
import com.evralin.tools.JsonUtils;

import java.util.List;

/**
 * 首页fragment
 */
public class RecommendFragment extends Fragment implements View.OnClickListener {

	/**
	 * Number of products asked for on first load and on each shake.
	 */
	static final int DEFAULT_RECOMMEND_NUM = 1;

	/**
	 * Products per table row; both the row count and the cell width divide by it, so with 1 each
	 * product gets its own row and the whole 6/8 of the screen width.
	 */
	static final int RECOMMEND_TABLE_COLUMN = 1;
	private TableLayout tblRecommend;
	private TextView productname;
	private TextView productprice;
	private List<ProductBriefInfoBean> recommendBeanList;
	private Vibrator mVibrator;// 震动

	private Button btn_addcart;
	private Button btn_addfavorite;

	private boolean hasLoad;
	/**
	 * Created on the first voice click and reused on later clicks.
	 */
	private RecognizerDialog isrDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.recommend_fragment,
				container, false);
		initComponents(fragView);
		// Runs on every view creation; while a request is pending, isAllowGetRecommend turns this
		// call into a no-op.
		this.getAndShowRecommends(DEFAULT_RECOMMEND_NUM);
		return fragView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with stopSensorListener in onStop, so shake detection is on only between these
		// two callbacks and after each recommendation result.
		initSensorStuff();
	}

	/**
	 * A null listener means none is registered: initSensorStuff registers only when it is null and
	 * stopSensorListener resets it, so repeated calls never register twice.
	 */
	private SensorEventListener sensorEventListener;
	private SensorManager mSensorManager;

	private void initComponents(View fragView) {

		ImageButton voiceButton = (ImageButton) fragView
				.findViewById(R.id.btn_voice);

		ImageView barcode_view = (ImageView) fragView
				.findViewById(R.id.barcode_view);

		btn_addcart = (Button) fragView.findViewById(R.id.add_carts);
		btn_addfavorite = (Button) fragView.findViewById(R.id.add_favorites);

		productname = (TextView) fragView.findViewById(R.id.search_pro_txt);
		productprice = (TextView) fragView.findViewById(R.id.search_pro_price);
		tblRecommend = (TableLayout) fragView
				.findViewById(R.id.tbl_recommend);

		// 语音和扫码按钮只在本版本显示
		voiceButton.setVisibility(View.VISIBLE);
		barcode_view.setVisibility(View.VISIBLE);
		voiceButton.setOnClickListener(this);
		barcode_view.setOnClickListener(this);

		btn_addcart.setOnClickListener(this);
		btn_addfavorite.setOnClickListener(this);

	}

	/**
	 * Uses getActivity, so it must run while the fragment is attached; the services are looked up
	 * once per fragment instance.
	 */
	private void initSensorStuff() {
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) getActivity().getSystemService(
					Context.SENSOR_SERVICE);
			mVibrator = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
		}
		if (sensorEventListener == null) {
			sensorEventListener = new RecommendSensorListener();
			mSensorManager.registerListener(sensorEventListener, mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * The null check means the parameters and listener are set only once; onClick shows the dialog
	 * right after this returns.
	 */
	private void initIflytek() {

		// 初始化语音識別，参考语音
		if (isrDialog == null) {
			isrDialog = new RecognizerDialog(getActivity(), new InitListener() {

				@Override
				public void onInit(int code) {
				}
			});

			isrDialog.setParameter("domain", "iat");
			isrDialog.setParameter("language", "zh_cn");
			isrDialog.setParameter("accent", "mandarin");

			// 语音识别监听器
			isrDialog.setListener(new RecognizerDialogListener() {

				private String voiceText = "";

				// 语音识别回调，识别出文本后搜索这串文本
				@Override
				public void onResult(RecognizerResult results, boolean isLast) {

					// Each result chunk is parsed on its own and isLast is not read: the first
					// chunk with non-empty words closes the dialog and starts the search.
					LocalIflytekRecognizerResult resultJavaBean = JsonUtils
							.fromJson(results.getResultString(),
									LocalIflytekRecognizerResult.class);
					if (resultJavaBean != null) {
						voiceText = resultJavaBean.getRecognizedWords();
						if (!TextUtils.isEmpty(voiceText)) {
							// The cast requires the host activity to be NewSearch.
							isrDialog.dismiss();
							((NewSearch) getActivity()).submit(voiceText);
						}
					}
				}

				// 语音识别失败
				@Override
				public void onError(SpeechError error) {
					// Falls back to the generic error string when the speech error carries no
					// description.
					if (TextUtils.isEmpty(error.getErrorDescription())) {
						Toast.makeText(getActivity(), R.string.toast_error,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(),
								error.getErrorDescription(), Toast.LENGTH_LONG)
								.show();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.barcode_view: { // 启动扫描条码Activity

			BarCodeUtil.startScan(getActivity());

		}
			break;
		case R.id.add_carts: // 将商品加入购物车
			// The tag is null until a successful recommendation binds a product in
			// addProductDetail, so taps before that do nothing.
			if (v.getTag() != null) {
				ProductBriefInfoBean recommendBean = (ProductBriefInfoBean) v
						.getTag();
				addProductToCarts(recommendBean);
				MobclickAgent.onEvent(getActivity(), "addToCart",
						"shakeRecommendAddToCart");
			}
			break;

		case R.id.btn_voice: // 语音搜索
			initIflytek();
			isrDialog.show();
			break;

		case R.id.add_favorites:
			if (v.getTag() != null) {
				final ProductBriefInfoBean recommendBean = (ProductBriefInfoBean) v
						.getTag();

				// Users who are not logged in go to sign-in and the toggle is skipped; this break
				// leaves the switch.
				if (!ManagerCenter.getManagerCenter().getAccountManager()
						.isLogin()) {
					goToLogin();
					break;
				}
				// 取消收藏
				if (recommendBean.isLike()) {
					removeProductFromFavourite(recommendBean.getId());
				} else {
					// 添加到收藏
					addProductToFavourites(recommendBean);
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Also read by the shake listener; false while a recommendation request is in flight.
	 */
	boolean isAllowGetRecommend = true;

	void getAndShowRecommends(int number) {
		if (isAllowGetRecommend) {
			// Cleared before the request so a shake or a new view during the request starts no
			// second one.
			isAllowGetRecommend = false;
			ManagerCenter.getManagerCenter().getMarketManager()
					.getRecommend(number,
							new OnManagerFinishJobListener() {

								@Override
								public void onManagerFinishJob(
										boolean isSuccess, String errorMsg,
										Object userinfo) {
									// Restored before the result is handled, so another request is
									// accepted even if handling fails. A fragment detached meanwhile
									// has no screen to show the result on.
									isAllowGetRecommend = true;
									if (getActivity() != null) {
										handleGetRecommendResult(isSuccess,
												userinfo);
									}
								}
							});
		}
	}

	/**
	 * userinfo is cast unchecked to a list of ProductBriefInfoBean. On success the table is
	 * cleared and rebuilt; on failure the table and both buttons are hidden.
	 */
	void handleGetRecommendResult(boolean isSuccess, Object userinfo) {
		if (isSuccess) {
			tblRecommend.removeAllViews();
			tblRecommend.setVisibility(View.VISIBLE);
			btn_addcart.setVisibility(View.VISIBLE);
			btn_addfavorite.setVisibility(View.VISIBLE);

			hasLoad = true;
			recommendBeanList = (List<ProductBriefInfoBean>) userinfo;

			// A null or empty list returns here, before the re-registration at the end, so after
			// such a shake result the listener stays off until the next onResume.
			if (recommendBeanList == null || recommendBeanList.size() == 0) {
				return;
			}
			// Adding 0f forces float division before ceil: 5 products in 1 column give 5 rows, and
			// in 2 columns ceil(2.5) gives 3 rows.
			int rowCount = (int) (Math.ceil(recommendBeanList.size()/ (RECOMMEND_TABLE_COLUMN + 0f)));
			for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
				addTableRowToIndex(rowIndex);

				// Called once per row on the same single name, price and button views, so they end
				// up showing the product at the last row index.
				addProductDetail(rowIndex);
			}
		} else {
			tblRecommend.setVisibility(View.GONE);
			btn_addcart.setVisibility(View.GONE);
			btn_addfavorite.setVisibility(View.GONE);
		}
		// Re-registers the shake listener that the shake handler removed. This runs after both
		// success and failure, while the fragment is resumed; otherwise onResume registers it.
		if (isResumed()) {
			initSensorStuff();
		}
	}

	/**
	 * Show the name and price of the product at the given index and bind it
	 * to the cart and favourite buttons
	 * 
	 */
	protected void addProductDetail(int i) {
		// The index is a row index used as a list index, which points to the same product only
		// while each row holds one product.
		ProductBriefInfoBean bean = recommendBeanList.get(i);
		String name = bean.getName();
		// The price is shown after a yen sign, e.g. a price of 12.5 shows as ¥12.5.
		String price = "¥"+bean.getPrice();
		productname.setText(name);
		productprice.setText(price);
		if (bean.isLike()) {
			btn_addfavorite.setSelected(true);
		} else {
			btn_addfavorite.setSelected(false);
		}
		btn_addfavorite.setTag(bean);
		btn_addcart.setTag(bean);

	}

	/**
	 * Add a TableRow to the given index
	 * 
	 * @param index
	 */
	private void addTableRowToIndex(int index) {
		TableRow tr = new TableRow(getActivity());
		tblRecommend.addView(tr, index);
		for (int i = 0; i < RECOMMEND_TABLE_COLUMN; ++i) {
			// Stops filling the last row when products run out, e.g. 3 products in 2 columns: row
			// 1 takes index 2 and breaks at index 3.
			if (index * RECOMMEND_TABLE_COLUMN + i < recommendBeanList.size()) {
				ProductBriefInfoBean bean = recommendBeanList
						.get(index * RECOMMEND_TABLE_COLUMN + i);
				View aProductView = getProductView(bean);
				tr.setGravity(Gravity.CENTER_HORIZONTAL);
				tr.addView(aProductView, i);
			} else {
				break;
			}
		}
	}

	private View getProductView(ProductBriefInfoBean bean) {

		// Multiplying before dividing keeps integer precision: a 1080 px wide display gives 810,
		// divided by the column count; height equals width so each cell is square.
		int totalWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth()* 6 / 8;
		int width = totalWidth / RECOMMEND_TABLE_COLUMN;
		int height = width;
		View aProductView = getActivity().getLayoutInflater().inflate(
				R.layout.item_recommend_product, tblRecommend, false);
		aProductView.setLayoutParams(new TableRow.LayoutParams(width, height));

		aProductView.setClickable(true);
		// The bean is stored on the view so the click handler below reads it back to build the
		// detail intent.
		aProductView.setTag(bean);
		aProductView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "toRecommendProductView");
				ProductBriefInfoBean bean = (ProductBriefInfoBean) v.getTag();
				Intent intent = new Intent(getActivity(), ProductDetails.class);
				intent.putExtra("productId", bean.getId());
				getActivity().startActivity(intent);

			}
		});
		GJImageView imgv_recommond_product_image = (GJImageView) aProductView
				.findViewById(R.id.imgv_recommend_product_image);

		// The placeholder shows until loadImagePath supplies the first mid-size image.
		imgv_recommond_product_image.setImageResource(R.drawable.default_200_200);
		imgv_recommond_product_image.loadImagePath(bean
				.getMidImagePathAtIndex(0));

		return aProductView;

	}

	/**
	 * Add the product to shopping cart
	 * 
	 * @param recommendBean
	 */
	private void addProductToCarts(final ProductBriefInfoBean recommendBean) {
		// Stock is checked and lowered on the local bean, so with an inventory of 1 the first tap
		// adds the product and sets it to 0, and the second tap shows the out-of-stock toast.
		if (recommendBean.getInventorycount() <= 0) {
			Toast.makeText(getActivity(), R.string.out_of_product,
					Toast.LENGTH_SHORT).show();
		} else {
			MyApplication.buyCart.addToBuyCart(recommendBean, 1);
			recommendBean
					.setInventorycount(recommendBean.getInventorycount() - 1);
			Toast.makeText(getActivity(), R.string.add_cart_success,
					Toast.LENGTH_SHORT).show();
		}

	}


	private void goToLogin() {
		Intent initialIntent = new Intent(getActivity(), SignIn.class);
		startActivity(initialIntent);

	}

	/**
	 * Add product to favourites
	 */
	private void addProductToFavourites(
			final ProductBriefInfoBean recommendBean) {
		// Disabled while the request runs so it cannot be sent twice; the callback enables it
		// again on success and on failure.
		btn_addfavorite.setClickable(false);
		StoreDetailInfoBean aBean = new StoreDetailInfoBean(recommendBean);
		ManagerCenter
				.getManagerCenter()
				.getFavouriteManager()
				.addFavourite(aBean, new OnManagerFinishJobListener() {

					@Override
					public void onManagerFinishJob(boolean isSuccess,
							String errorMsg, Object userinfo) {

						if (isSuccess) {
							recommendBean.setIsLike(true);
							btn_addfavorite.setSelected(true);
							Toast.makeText(getActivity(), "收藏成功",
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(getActivity(), "收藏失败",
									Toast.LENGTH_SHORT).show();
						}
						btn_addfavorite.setClickable(true);
					}
				});

	}

	@Override
	public void onStop() {
		super.onStop();
		stopSensorListener();
	}

	void stopSensorListener() {
		// Resetting the field lets the next initSensorStuff register a new listener instance.
		mSensorManager.unregisterListener(sensorEventListener);
		sensorEventListener = null;
	}

	class RecommendSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		/**
		 * sensor 变化后，进行摇一摇刷新推荐商品
		 */
		@Override
		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();
			// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
			float[] values = event.values;
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// Accelerometer values are in m/s², and gravity alone is about 9.8, so only a hard
				// shake goes past 19 on any axis; the flag skips shakes while a request is
				// pending.
				if (((Math.abs(values[0]) > 19 || Math.abs(values[1]) > 19 || Math
						.abs(values[2]) > 19))
						&& isAllowGetRecommend) {
					// The listener is removed before the request so further events are ignored;
					// handleGetRecommendResult registers it again when the fragment is resumed.
					stopSensorListener();
					getAndShowRecommends(DEFAULT_RECOMMEND_NUM);
					// Vibrates for 500 ms to confirm the shake was detected.
					mVibrator.vibrate(500);
					MobclickAgent.onEvent(getActivity(),
							"shakeRecommend");
				}
			}
		}

	}

	/**
	 * Remove the item from favourite
	 * 
	 * @param itemID
	 */
	private void removeProductFromFavourite(int itemID) {
		ManagerCenter
				.getManagerCenter()
				.getFavouriteManager()
				.removeFavouriteByProductID(itemID,
						new OnManagerFinishJobListener() {

							@Override
							public void onManagerFinishJob(boolean isSuccess,
									String errorMsg, Object userinfo) {
								if (isSuccess) {
									// The bean is taken from the favourite button's tag when the
									// callback runs, so it is whichever product is bound at that
									// moment.
									ProductBriefInfoBean bean = (ProductBriefInfoBean) btn_addfavorite
											.getTag();
									// On success userinfo is cast to Boolean and tells whether a
									// favourite record was found and removed.
									boolean value = ((Boolean) userinfo)
											.booleanValue();
									if (value) {
										// 删除收藏成功
										Toast.makeText(getActivity(), "删除收藏成功",
												Toast.LENGTH_SHORT).show();
										btn_addfavorite.setSelected(false);
										bean.setIsLike(false);
									} else {
										// 没有收藏记录
										Toast.makeText(getActivity(),
												"取消收藏失败，没有找到这条收藏记录",
												Toast.LENGTH_SHORT).show();
									}

								} else {
									// 删除收藏失败
									showErrorMsg(errorMsg);
								}
							}
						});

	}

	private void showErrorMsg(String errorMsg) {
		// A null message falls back to the generic connection error string.
		if (errorMsg == null) {
			Toast.makeText(getActivity(),
					R.string.connect_error, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(getActivity(), errorMsg,
					Toast.LENGTH_SHORT).show();
		}
	}
}
