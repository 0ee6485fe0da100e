/*
 * Builds a bottom popup where the user picks a product variant, sets a quantity and adds the
 * chosen variant to the cart. The constructor inflates the layout, fills the header from the brief
 * product bean and asks PythonService for the variants. Only when that reply succeeds are the
 * properties stored and the list adapter and PopupWindow created, so showWindow, isShowing and the
 * quantity checks first look for that state. The inner adapter shows one row per property, each
 * with its own grid adapter, and refreshes the rows and the header whenever a local broadcast with
 * its action arrives.
 */
package com.zennomex.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.web.ProductProperties;
import com.zennomex.web.PythonService;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

public class ChoosePropertyWindow {

    private ListView                        propertyListView;
    /**
     * Created in initProperty, so it stays null until the variant reply arrives.
     */
    private PopupWindow                     window;
    private View                            anchorView;
    private TextView                        totalPrice;
    private Activity                        context;
    private ListViewAdapter                 adapter;
    /**
     * Null until the variant request succeeds, and used throughout as the sign that data has
     * arrived.
     */
    private ProductProperties               properties;
    private ProductBriefInfoBean            infoBean;
    private View                            windowView;
    private PopupWindow.OnDismissListener   mListener;
    private com.evralin.view.GJImageView     imageView;
    private TextView                        productName;
    private TextView                        productNum;

    /**
     * The order matters: init must look up the views before fillItems writes to them, and
     * getProductPrefs runs last because its reply calls initProperty, which uses those views.
     * getProductPrefs reads infoBean's id for the request.
     */
    public ChoosePropertyWindow(Activity context, View anchorView, ProductBriefInfoBean infoBean, PopupWindow.OnDismissListener mListener) {
        this.anchorView = anchorView;
        this.windowView = ((LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.choose_product_property_window, null);
        this.infoBean = infoBean;
        this.context = context;
        this.mListener = mListener;

        init();
        fillItems();
        getProductPrefs();
    }

    private void init() {
        propertyListView = (ListView) windowView.findViewById(R.id.listview);
        totalPrice       = (TextView) windowView.findViewById(R.id.price);
        imageView        = (com.evralin.view.GJImageView) windowView.findViewById(R.id.productImg);
        productName      = (TextView) windowView.findViewById(R.id.productName);
        productNum       = (TextView) windowView.findViewById(R.id.tvProductNumber);
    }

    private void initProperty() {
        // Called from the variant reply, after properties is set; the adapter registers its
        // broadcast receiver as it is built.
        adapter = new ListViewAdapter(context, properties);
        propertyListView.setAdapter(adapter);
        // The screen's window goes at its destroy, and the adapter's receiver with it.
        anchorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                adapter.removeReveiver();
            }
        });

        // The popup is two thirds of the display height, multiplied first so the integer division
        // truncates once: a 1920-pixel display gives 1280, a 1000-pixel one gives 666.
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        window  = new PopupWindow(windowView, ViewGroup.LayoutParams.FILL_PARENT,  height * 2/ 3, true);
        // Setting a background drawable, even a transparent one, lets the focusable popup close on
        // outside touches and the back key; any dismissal then runs mListener.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOnDismissListener(mListener);
        window.setAnimationStyle(R.style.propertyWindowShowStyle);
    }

    /**
     * Shows the brief bean's first small image, name and price until a variant is picked; nothing
     * is filled when infoBean is null.
     */
    private void fillItems() {
        if (infoBean != null) {
            imageView.loadImagePath(infoBean.getSmallImagePathAtIndex(0));
            imageView.setStubImage(R.drawable.default_60_60);
            productName.setText(infoBean.getName());
            totalPrice.setText("¥" + infoBean.getPrice());
        }
    }

    /**
     * Before the variant reply, properties is null and window has not been created, so a toast
     * asks the user to wait instead of showing anything.
     */
    public void showWindow() {
        if (properties == null) {
            Toast.makeText(context, "正在获取数据，请稍候！", Toast.LENGTH_SHORT).show();
        } else {
            window.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The result is handled in the listener; a failed reply leaves properties null, so the window
     * is never built and setWindowProductNum keeps asking for a choice.
     */
    private void getProductPrefs() {
            new PythonService().getProductVariants(infoBean.getId(), new BaseWebservice.OnReceiveWebserviceDataListener() {
            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                if (wsResult.isSuccess()) {
                    properties = (ProductProperties)wsResult.getResult();
                    initProperty();
                }
            }
        });
    }

    public boolean isShowing() {
        // False before the window exists, that is, before the variants arrive.
        return (window == null  ?  false : window.isShowing());
    }

    /**
     * Accepts a new quantity only when variants are loaded, a full choice is made and the checked
     * variant's stock covers it, and returns whether the label changed. Example: with 5 in stock,
     * 5 is shown and true is returned; 6 shows the low-stock toast and returns false.
     */
    public boolean setWindowProductNum(int num) {
        boolean flagChange = false;
        if (properties == null) {
            showCenterToast("请选择商品属性");
        } else if (!properties.isProductChoosenProperly()) {
            showCenterToast("请先选择商品属性");
        } else {
            ProductProperties.VariantValues values = properties.getVariantByCheckedItems();
            if (values != null && values.getInventorycount() >= num) {
                productNum.setText(num+"");
                // The header also switches to the checked variant's name and image.
                changeShowingInfoWithChecked();
                flagChange = true;
            } else {
                showCenterToast("库存不足了");
            }
        }

        return flagChange;
    }

    private void showCenterToast(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Only the name and image follow the checked variant here; the price label keeps its value.
     */
    private void changeShowingInfoWithChecked() {
        ProductProperties.VariantValues values = properties.getVariantByCheckedItems();
        if (values != null) {
            productName.setText(values.getProduct_name());
            imageView.loadImagePath(values.getImagePath());
        }

    }

    /**
     * Builds a bean for the current choice, or returns null when the checked items match no
     * variant.
     */
    public ProductBriefInfoBean getCheckedInfoBean() {
        ProductProperties.VariantValues values = properties.getVariantByCheckedItems();
        return (values == null  ?  null  : createProduct(values));
    }

    /**
     * Clones infoBean and overwrites price, id, stock, name and image from the variant on the
     * copy. Returns null if cloning throws CloneNotSupportedException.
     */
    private ProductBriefInfoBean createProduct(ProductProperties.VariantValues values) {
        ProductBriefInfoBean bean = null;
        try {
            bean = (ProductBriefInfoBean) infoBean.clone();

            bean.setPrice(values.getPrice());
            bean.setId(values.getProduct_id());
            bean.setInventorycount(values.getInventorycount());
            bean.setName(values.getProduct_name());
            bean.setImagepath(values.getImagePath());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * Adds the shown quantity of the checked variant to the application cart and resets the
     * quantity label to 1; returns true only on that path.
     */
    public boolean addToCart() {
        boolean flag = false;
        ProductProperties.VariantValues values = properties.getVariantByCheckedItems();
        if (values == null) {
            showCenterToast("请先选择好商品属性");
        } else if (values.getInventorycount() <= 0) {
            showCenterToast("没有库存了");
        } else {
            // The quantity is parsed from the label text, which setWindowProductNum sets after its
            // stock check and the line below resets.
            int temp = Integer.parseInt(productNum.getText().toString());
            MyApplication.buyCart.addToBuyCart(createProduct(values), temp);
            productNum.setText("1");
            Toast.makeText(context, "成功加入"+temp+"件到购物车", Toast.LENGTH_SHORT).show();
            flag = true;
        }

        return flag;
    }

    /**
     * One list row per property of the product; each row holds a ProductPropertyGridView with its
     * own PropertyAdapter for that property index.
     */
    public class ListViewAdapter extends BaseAdapter {
        /**
         * Action of the local broadcast that makes the adapter rebind its rows and update the
         * window header.
         */
        public static final String ACTION_NOTIFI_VIEW = "notifyDataSets";
        public static final String RECEIVER_NAME      = "propertyName";
        public static final String RECEIVER_VALUE     = "propertyValue";
        private LayoutInflater                   mInflater;
        private Context                          mContext;
        private ProductProperties                productProperties;
        /**
         * One slot per property index, filled as rows are bound; null when the adapter was built
         * with null properties.
         */
        private ProductPropertyGridView.PropertyAdapter[] gridviewAdapters;
        private BroadcastReceiver                myReceiver;

        public ListViewAdapter(Context context, ProductProperties properties) {
            mInflater                  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            productProperties          = properties;
            mContext                   = context;
            if (properties != null) {
                gridviewAdapters = new ProductPropertyGridView.PropertyAdapter[properties.getPropertyCount()];
            }
            registerRevicever();
        }
        @Override
        public int getCount() {
            // Zero rows while properties is null.
            return (productProperties == null  ?  0  : productProperties.getPropertyCount());
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView reuses rows; a new one is inflated only when none is offered, and buildView
            // stores its holder as the tag.
            if (convertView == null) {
                convertView = buildView();
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            fillItems(position, holder);

            return convertView;
        }

        private View buildView() {
            View convertView = mInflater.inflate(R.layout.list_item_choose_property, null);
            ViewHolder holder = new ViewHolder();
            holder.gridView = (ProductPropertyGridView) convertView.findViewById(R.id.propertyGridView);
            holder.propertyName = (TextView) convertView.findViewById(R.id.propertyName);
            convertView.setTag(holder);

            return convertView;
        }

        private void fillItems(int position, ViewHolder holder) {
            // A new grid adapter is made on every bind, so a redrawn row replaces the one stored
            // for its position.
            ProductPropertyGridView.PropertyAdapter adapter = new ProductPropertyGridView.PropertyAdapter(mContext, position, productProperties);
            gridviewAdapters[position] = adapter;
            holder.gridView.setAdapter(adapter);
            ProductProperties.PropertyInfo info = productProperties.getPropertyInfoAtIndex(position);
            if (info != null) {
                // property_name is a format string that takes the property's name.
                String format = mContext.getResources().getString(R.string.property_name);
                holder.propertyName.setText(String.format(format, info.getPropertyName()));
            }
        }

        class ViewHolder {
            ProductPropertyGridView gridView;
            TextView propertyName;
        }

        /**
         * 注册刷新广播，收到后刷新列表和当前显示的商品信息
         */
        private void registerRevicever() {
            // Registered in the constructor. It stays registered with LocalBroadcastManager,
            // holding this adapter, until removeReveiver is called when the screen's window goes.
            myReceiver = new RefreshReceiver();
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
            lbm.registerReceiver(myReceiver, new IntentFilter(ACTION_NOTIFI_VIEW));
        }

        /**
         * Unregisters the receiver made in the constructor, so the broadcasts stop reaching this
         * adapter.
         */
        public void removeReveiver() {
            if (myReceiver != null) {
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
                lbm.unregisterReceiver(myReceiver);
            }
        }

        class RefreshReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Rebinding the rows rebuilds each grid adapter; the header is then matched to the
                // newly checked variant.
                ListViewAdapter.this.notifyDataSetChanged();
                changeShowingInfoWithChecked();
            }
        }

    }

}
