/*
 * Shake-to-recommend screen. It asks the market manager for recommended products and lays them out
 * as image tiles in a table. It also shows the name, price and favourite state of one product
 * beside cart and favourite buttons that act on that product. An accelerometer listener registered
 * in onResume starts a new fetch on a strong shake: it unregisters itself first and is registered
 * again once the result is handled. isAllowGetRecommend keeps a second request from starting
 * before the first returns, and the listener is removed in onStop and when NewSearch pauses.
 */
package com.zennomex.activity.search;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.activity.ProductDetails;
import com.zennomex.activity.SignIn;
import com.zennomex.util.ToastUtils;
import com.zennomex.view.GJImageView;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.bean.StoreDetailInfoBean;
import com.evralin.beanManger.ManagerCenter;

import java.util.List;

public class RecommendFragment extends Fragment implements View.OnClickListener {
    private Button btn_addfavorite, btn_addcart;
    private TableLayout tblRecommend;
    private List<ProductBriefInfoBean> recommendBeanList;
    private Vibrator mVibrator;
    private SensorManager mSensorManager;
    private SensorEventListener sensorEventListener;
    /**
     * Number of products asked for per fetch, both on creation and on each shake.
     */
    static final int DEFAULT_RECOMMEND_NUM = 1;
    /**
     * Tiles per table row; it turns the product count into a row count and divides the screen
     * width when each tile is sized.
     */
    static final int RECOMMEND_TABLE_COLUMN = 1;
    private boolean hasLoad;
    private TextView productname;
    private TextView productprice;
    /**
     * False while a recommendation request is outstanding; both the fetch and the shake handler
     * check it.
     */
    boolean isAllowGetRecommend = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_fragment, container, false);
        initComponents(view);
        getAndShowRecommends(DEFAULT_RECOMMEND_NUM);
        return view;
    }
    
    /**
     * Registration here pairs with the removal in onStop.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	initSensorStuff();
    }

    private void initComponents(View view) {
        btn_addcart = (Button) view.findViewById(R.id.add_carts);
        btn_addfavorite = (Button) view.findViewById(R.id.add_favorites);
        productname = (TextView) view.findViewById(R.id.search_pro_txt);
        productprice = (TextView) view.findViewById(R.id.search_pro_price);
        tblRecommend = (TableLayout) view.findViewById(R.id.tbl_recommend);

        btn_addcart.setOnClickListener(this);
        btn_addfavorite.setOnClickListener(this);
    }
    
    /**
     * Both steps are guarded, so repeated calls neither look up the services again nor register a
     * second listener. A listener counts as registered while sensorEventListener is non-null, and
     * stopSensorListener resets it to null.
     */
    private void initSensorStuff() {
    	if (mSensorManager == null) {
            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (sensorEventListener == null) {
            sensorEventListener = new RecommendSensorListener();
            mSensorManager.registerListener(sensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.add_favorites: {
            // The tag is the product last shown by addProductDetail; before any result has been
            // shown it is null and the click does nothing. Logged-out users are sent to sign in;
            // otherwise the current like state decides between removing and adding.
            if (view.getTag() != null) {
                final ProductBriefInfoBean recommendBean = (ProductBriefInfoBean) view.getTag();
                if (!ManagerCenter.getManagerCenter().getAccountManager().isLogin()) {
                    goToLogin();
                } else {
                    if (recommendBean.isLike())
                        removeProductFromFavourite(recommendBean.getId());
                    else
                        addProductToFavourites(recommendBean);
                }
            }
        }
            break;
        case R.id.add_carts:
            if (view.getTag() != null) {
                addProductToCarts((ProductBriefInfoBean) view.getTag());
                // The event is logged even when addProductToCarts only shows the sold-out toast.
                MobclickAgent.onEvent(getActivity(), "addToCart", "shakeRecommendAddToCart");
            }
            break;
        }
    }

    /**
     * Does nothing while a request is outstanding. The callback restores the flag before checking
     * for an activity, so fetching can start again even if the screen closed in the meantime.
     */
    void getAndShowRecommends(int amount) {
        if (isAllowGetRecommend) {
            isAllowGetRecommend = false;
            ManagerCenter.getManagerCenter().getMarketManager().getRecommend(amount, new ManagerCenter.OnManagerFinishJobListener() {

                @Override
                public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                    isAllowGetRecommend = true;
                    // A fragment whose screen has closed meanwhile has nothing to show it in.
                    if (getActivity() != null) {
                        handleGetRecommendResult(success, userinfo);
                    }
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    void handleGetRecommendResult(boolean succeed, Object userinfo) {

        if (succeed) {
        	// Old rows are dropped before the new result is drawn, so each fetch replaces the
        	// table rather than appending to it.
        	tblRecommend.removeAllViews();
            tblRecommend.setVisibility(View.VISIBLE);
            btn_addcart.setVisibility(View.VISIBLE);
            btn_addfavorite.setVisibility(View.VISIBLE);
            hasLoad = true;
            recommendBeanList = (List<ProductBriefInfoBean>) userinfo;
            // An empty or null list leaves the table visible but empty, and the early return also
            // skips the listener re-registration below, so only the next onResume registers it
            // again.
            if (recommendBeanList == null || recommendBeanList.size() == 0)
                return;
            // Rows equal ceil(size / columns), with the float division keeping the remainder: 5
            // products at 2 columns give ceil(2.5) = 3 rows, and with the current single column
            // there is one row per product.
            int rowCount = (int) Math.ceil(recommendBeanList.size() / (RECOMMEND_TABLE_COLUMN * 1.0f));
            for (int i = 0; i < rowCount; ++i) {
                addTableRowToIndex(i);
                // addProductDetail takes i as an index into the product list, not as a row, and
                // each call overwrites the text and the button tags, so the last call wins; with
                // one column that is the last product.
                addProductDetail(i);
            }
        } else {
            // On failure the table and both buttons are hidden, so neither button can be tapped
            // while they still hold a product from an earlier result.
            tblRecommend.setVisibility(View.GONE);
            btn_addcart.setVisibility(View.GONE);
            btn_addfavorite.setVisibility(View.GONE);
        }
        // This re-registers the shake listener after every result while the fragment is resumed,
        // because the shake handler unregisters it before fetching; onResume does it otherwise.
        if (isResumed()) {
            initSensorStuff();
        }
    }

    protected void addProductDetail(int i) {
        ProductBriefInfoBean info = recommendBeanList.get(i);
        String proname = info.getName();
        String proprice = "¥" + info.getPrice();
        productname.setText(proname);
        productprice.setText(proprice);
        if (info.isLike()) {
            btn_addfavorite.setSelected(true);
        } else {
            btn_addfavorite.setSelected(false);
        }
        // Both buttons carry the shown product; onClick and removeProductFromFavourite read it
        // back from these tags.
        btn_addfavorite.setTag(info);
        btn_addcart.setTag(info);

    }

    private void addTableRowToIndex(int index) {
        TableRow tr = new TableRow(getActivity());
        tblRecommend.addView(tr, index);
        // Fills the row with up to RECOMMEND_TABLE_COLUMN tiles and stops at the end of the list:
        // with 2 columns, row index takes items 2*index and 2*index+1, so the last row of a 5-item
        // list gets a single tile.
        for (int j = 0; j < RECOMMEND_TABLE_COLUMN && index * RECOMMEND_TABLE_COLUMN + j < recommendBeanList.size(); ++j) {
            ProductBriefInfoBean bean = recommendBeanList.get(index * RECOMMEND_TABLE_COLUMN + j);
            View view = getProductView(bean);
            tr.setGravity(Gravity.CENTER_HORIZONTAL);
            tr.addView(view, j);
        }

    }

    private View getProductView(ProductBriefInfoBean bean) {
        // Tiles are square, three quarters of the screen width split across the columns: on a
        // 1080-pixel-wide screen with one column, 1080 * 6 / 8 = 810 pixels a side. The integer
        // divisions truncate in left-to-right order.
        int height = getActivity().getWindowManager().getDefaultDisplay().getWidth() * 6 / 8 /RECOMMEND_TABLE_COLUMN;
        int width = height;
        
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_recommend_product, tblRecommend, false);
        view.setLayoutParams(new TableRow.LayoutParams(width, height));
        view.setClickable(true);
        // Each tile keeps its own product in its tag, so the click handler knows which details
        // page to open.
        view.setTag(bean);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "toRecommendProductView");
                ProductBriefInfoBean bean = (ProductBriefInfoBean) v.getTag();
                Intent intent = new Intent(getActivity(), ProductDetails.class);
                intent.putExtra("productId", bean.getId());
                getActivity().startActivity(intent);
            }
        });
        /**
         * 商品图片
         */
        GJImageView imgView = (GJImageView) view.findViewById(R.id.imgv_recommend_product_image);
        // The default drawable shows until loadImagePath supplies the image at index 0 from
        // getMidImagePathAtIndex.
        imgView.setImageResource(R.drawable.default_200_200);
        imgView.loadImagePath(bean.getMidImagePathAtIndex(0));

        return view;
    }

    private void addProductToCarts(ProductBriefInfoBean recommendBean) {
        // A count of zero or less only shows a toast. Otherwise one unit goes into the shared buy
        // cart and this bean's count drops by one, so repeated taps are refused once it reaches
        // zero.
        if (recommendBean.getInventorycount() <= 0) {
            ToastUtils.toastShow("抱歉，这个商品已经卖完了", false);
        } else {
            MyApplication.buyCart.addToBuyCart(recommendBean, 1);
            recommendBean.setInventorycount(recommendBean.getInventorycount() - 1);
            ToastUtils.toastShow("成功将商品加入到购物车", false);
        }
    }

    private void goToLogin() {
        Intent intent2 = new Intent(getActivity(), SignIn.class);
        startActivity(intent2);
    }

    private void addProductToFavourites(final ProductBriefInfoBean recommendBean) {
        // The button stays disabled until the callback runs, so taps during the request cannot
        // send a second add; it is enabled again after both success and failure.
        btn_addfavorite.setClickable(false);
        StoreDetailInfoBean aBean = new StoreDetailInfoBean(recommendBean);
        ManagerCenter.getManagerCenter().getFavouriteManager().addFavourite(aBean, new ManagerCenter.OnManagerFinishJobListener() {

            @Override
            public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                if (success) {
                    // The bean is updated as well, so the next tap on the button goes to removal.
                    recommendBean.setIsLike(true);
                    btn_addfavorite.setSelected(true);
                    ToastUtils.toastShow("收藏成功", false);
                } else {
                    ToastUtils.toastShow("收藏失败", false);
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
    
    /**
     * Also called by NewSearch.onPause and by the shake handler. mSensorManager is used without a
     * null check, so initSensorStuff must have run first; resetting the listener to null is what
     * lets initSensorStuff register a fresh one.
     */
    void stopSensorListener() {
    	mSensorManager.unregisterListener(sensorEventListener);
        sensorEventListener = null;
    }

    private void removeProductFromFavourite(int id) {
        ManagerCenter.getManagerCenter().getFavouriteManager().removeFavouriteByProductID(id, new ManagerCenter.OnManagerFinishJobListener() {

            @Override
            public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                if (success) {
                    // The product is read from the button's tag when the callback runs. userinfo
                    // tells whether a favourite record was actually removed, and false means none
                    // was found for this product.
                    ProductBriefInfoBean bean = (ProductBriefInfoBean) btn_addfavorite.getTag();
                    boolean resultBoolean = (Boolean) userinfo;
                    if (resultBoolean) {
                        ToastUtils.toastShow("删除收藏成功", false);
                        btn_addfavorite.setSelected(false);
                        bean.setIsLike(false);
                    } else {
                        ToastUtils.toastShow("取消收藏失败，没有找到这条收藏记录", false);

                    }
                } else
                    showErrorMsg(message);
            }

        });
    }

    private void showErrorMsg(String msg) {
        // A null message gets the generic network-failure text.
        if (msg == null)
            ToastUtils.toastShow("网络连接失败", false);
        else
            ToastUtils.toastShow(msg, false);
    }

    class RecommendSensorListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            float[] values = event.values;
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                // A shake is any axis reading above 19 m/s², about twice gravity, and it counts
                // only while no fetch is running. The listener is stopped before the fetch, so one
                // shake starts only one request.
                if ((Math.abs(values[0]) > 19 || Math.abs(values[1]) > 19 || Math.abs(values[2]) > 19) && isAllowGetRecommend) {
                	stopSensorListener();
                    getAndShowRecommends(DEFAULT_RECOMMEND_NUM);
                    // Vibrates for 500 ms to confirm that the shake was taken.
                    mVibrator.vibrate(500);
                    MobclickAgent.onEvent(getActivity(), "shakeRecommend");
                }
            }
        }

    }
}
