/*
 * Lists products from one pluggable SearchEngine, chosen by SearchEngineFactory for this activity,
 * in a pull-to-refresh list and a grid that share one backing list. onCreate finds the views, sets
 * up the bar, creates the engine and builds both views, then lets the engine configure the page
 * before the first searchByConditions. Engines read paging and sort state back through
 * getCurrentPage, getOrderByColumn and isOrderAsc, and report through onSearchFinish. A paged
 * ProductList accumulates in currentProductHolder; a plain list is appended once. Pulling from the
 * start restarts from page one, pulling from the end fetches the next page, and sort buttons
 * toggle direction and restart.
 */
package com.lanletia.activity.productlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.view.GridViewWithHeader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanletia.R;
import com.lanletia.activity.ProductDetails;
import com.lanletia.adapter.ProductsGridAdapter;
import com.lanletia.adapter.SearchResultProductsListAdapter;
import com.lanletia.listener.OnSearchFinishListener;
import com.lanletia.view.FloatCartView;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.bean.ProductList;
import com.evralin.view.NavigationBar;

import java.util.LinkedList;
import java.util.List;

/**
 * 商品列表
 */
public class ProductListActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_ID = "typeId";
    /**
     * Index of the first visible row at which the go-top button appears; with 5, it shows once the
     * sixth item reaches the top.
     */
    private static final int goTopThresholdValue = 5;
    public static final String EXTRA_TYPE_NAME = "typeName";
    public static final String COL_SELLCOUNT = "SELLCOUNT";
    private static final String COL_PRICE = "PRICE";
    private static final String COL_STORETIME = "STORETIME";

    NavigationBar navigationBar;
    private ProductsGridAdapter gridviewAdapter;
    private RadioButton btnSortByPrice;
    private RadioButton btnSortBySellCount;
    private RadioButton btnSortByFavorites;
    private RadioGroup sortGroups;
    private PullToRefreshListView mPullRefreshListView;
    private SearchResultProductsListAdapter listViewAdapter;
    private PullToRefreshGridView gridView;
    /**
     * Accumulates paged results; it is null before the first non-empty page and after each reset,
     * which makes getCurrentPage return 1 and canRefresh false.
     */
    private ProductList currentProductHolder;
    private ImageView lanletiaLogo;

    /**
     * Null until configSortBtns sets PRICE, so engines on pages with sorting disabled see no sort
     * column.
     */
    private String orderByColumn;
    private boolean isOrderAsc = false;
    /**
     * Page size sent with each engine request; getCurrentPage divides by it to find the next page.
     */
    public static final int PAGE_NUM = 12;
    public String umengPrefix;

    /**
     * Mode the next right-button click switches to; it starts true because the list is shown first
     * (initGridView hides the grid), and it flips after every click.
     */
    boolean wantGridMode = true;
    /**
     * Set once the first non-paged result has switched the page to the grid, so that reloads keep
     * the mode as it is.
     */
    private boolean isModeChosen = false;
    public static final String ENGINE_TYPE_KEY = "engineType";
    /**
     * One list backs both adapters, so adding or clearing here and notifying both keeps list and
     * grid in step.
     */
    private List<ProductBriefInfoBean> productsList = new LinkedList<ProductBriefInfoBean>();

    private SearchEngine mEngine;

    @Override
    public void onResume() {
        super.onResume();
        // The floating cart view is a shared instance; its go-top button is set again to scroll
        // this activity's lists.
        FloatCartView.getView().setViewVisibility(View.VISIBLE);
        listViewGoTop();
        MobclickAgent.onPageStart("商品列表");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        FloatCartView.getView().setViewVisibility(View.GONE);
        MobclickAgent.onPageEnd("商品列表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_classify);
        getViewReference();
        initNavigationBar();
        initSearchEngine();
        initAbsViews();
        // Without an engine the page stays empty, since searchByConditions also skips its request.
        if (mEngine != null) {
            mEngine.configActivity();
        }
        searchByConditions();
    }

    private void initSearchEngine() {
        mEngine = SearchEngineFactory.createEngine(this);
    }

    private void initNavigationBar() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setOnRightButtonClickListener(new NavigationBar.OnBarButtonClickListener() {

            @Override
            public void onClick(View v) {
                if (wantGridMode) {
                    switchToGridMode(v);
                } else {
                    switchToListMode(v);
                }
                // Example: first click with true shows the grid and sets false, so the next click
                // returns to the list.
                wantGridMode = !wantGridMode;
            }
        });
    }

    private void switchToListMode(View v) {
        mPullRefreshListView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        lanletiaLogo.setVisibility(View.VISIBLE);
        navigationBar.setRightButtonBackground(R.drawable.columngraphutton);
    }

    void switchToGridMode(View v) {
        mPullRefreshListView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        lanletiaLogo.setVisibility(View.GONE);
        navigationBar.setRightButtonBackground(R.drawable.listbutton);
    }

    private void setHintText() {
        // For title "Shoes" and a total of 37, the hint reads "Shoes:共搜索到37件".
        String hintFormat = "%s:共搜索到%d件";
        TextView searchResultTextView = (TextView) findViewById(R.id.tv_spec_type_search_result_hint);
        searchResultTextView.setTextColor(getResources().getColor(R.color.grey));
        searchResultTextView.setVisibility(View.VISIBLE);
        if (navigationBar != null) {
            navigationBar.setTitle(mEngine.getPageTitle());
        }
        // enableSort can run before any page has loaded, so a missing holder shows a count of 0.
        if (currentProductHolder == null) {
            searchResultTextView.setText(String.format(hintFormat, mEngine.getPageTitle(), 0));
        } else {
            searchResultTextView.setText(String.format(hintFormat, mEngine.getPageTitle(), currentProductHolder.getTotal()));
        }
    }

    private void initAbsViews() {
        initListView();
        initGridView();
        listViewGoTop();
    }

    private void listViewGoTop() {
        // Both views are reset to their first item, whichever is visible.
        FloatCartView.getView().addOnGoToTopListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(0);
               ((GridViewWithHeader) gridView.getRefreshableView()).setSelection(0);
           }
        });
    }

    private void configSortBtns() {
        // Default sort is price with isOrderAsc false; the price button's selected state mirrors
        // the direction.
        orderByColumn = COL_PRICE;
        btnSortByPrice.setChecked(true);
        btnSortByPrice.setSelected(isOrderAsc);
        btnSortBySellCount.setOnClickListener(this);
        btnSortByPrice.setOnClickListener(this);
        btnSortByFavorites.setOnClickListener(this);
    }

    private void initGridView() {
        gridviewAdapter = new ProductsGridAdapter(this, productsList);
        gridView.getRefreshableView().setAdapter(gridviewAdapter);
        gridView.getRefreshableView().setOnItemClickListener(new InnerOnItemClickListener());
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeader>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridViewWithHeader> refreshView) {
                handleListPullEvent(refreshView);
            }
        });
        gridView.setVisibility(View.GONE);
        gridView.setOnScrollListener(new OnListScrollListener());
    }

    private void initListView() {
        listViewAdapter = new SearchResultProductsListAdapter(this, productsList);
        mPullRefreshListView.getRefreshableView().setAdapter(listViewAdapter);
        mPullRefreshListView.getRefreshableView().setOnItemClickListener(new InnerOnItemClickListener());
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                handleListPullEvent(refreshView);
            }
        });
        mPullRefreshListView.setOnScrollListener(new OnListScrollListener());
    }

    /**
     * A positive scroll offset loads the next page on top of what is shown; otherwise everything
     * is cleared and searched again from page one, matching the pull-up-to-page and
     * pull-down-to-refresh setup in getViewReference.
     */
    private void handleListPullEvent(PullToRefreshBase<?> refreshView) {
        if (refreshView.getScrollY() > 0) {
            searchByConditions();
        } else {
            restartSearch();
        }
    }

    private void getViewReference() {
        btnSortBySellCount = (RadioButton) findViewById(R.id.btn_by_sellcount);
        btnSortByPrice = (RadioButton) findViewById(R.id.btn_by_price);
        btnSortByFavorites = (RadioButton) findViewById(R.id.btn_by_favorites);
        sortGroups = (RadioGroup) findViewById(R.id.sort_group);
        gridView = (PullToRefreshGridView) findViewById(R.id.goods_classify_gridview);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // 上拉翻页、下拉刷新
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        lanletiaLogo = (ImageView) findViewById(R.id.lanletia_logo);
        // 布局里叠放的另一版本的标志不显示
        findViewById(R.id.feangkuangling_logo).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_by_price:
            changeSortType(COL_PRICE, v);
            break;
        case R.id.btn_by_sellcount:
            changeSortType(COL_SELLCOUNT, v);
            break;
        case R.id.btn_by_favorites:
            changeSortType(COL_STORETIME, v);
            break;
        default:
            break;
        }
    }

    /**
     * Changing sort always clears the results and restarts from page one, since earlier pages were
     * fetched in the old order.
     */
    private void changeSortType(String value, View viewClicked) {
        setCurrentSortType(value);
        viewClicked.setSelected(isOrderAsc);
        restartSearch();
    }

    private void setCurrentSortType(String value) {
        // Clicking the current column flips direction; a new column starts descending. Example:
        // price (false) clicked again becomes ascending, then sell count gives SELLCOUNT
        // descending.
        if (value.equals(orderByColumn)) {
            isOrderAsc = !isOrderAsc;
        } else {
            isOrderAsc = false;
        }
        orderByColumn = value;
    }

    private void restartSearch() {
        // Both pull directions are restored because disableRefresh may have left only
        // pull-from-start; with the holder cleared, the search asks for page 1.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        resetSearchConditionsAndProductsList();
        searchByConditions();
    }

    private void resetSearchConditionsAndProductsList() {
        currentProductHolder = null;
        productsList.clear();
        reloadAbsListViews();
    }

    private void searchByConditions() {
        if (mEngine != null) {
            // The spinner stays on until the engine's callback, which turns it off on every path.
            navigationBar.setLoading(true);
            mEngine.getProducts(new OnSearchFinishListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSearchFinish(Object result, boolean hasLoadMoreButton) {
                    // Pull animations stop first, whatever the result.
                    refreshComplete();
                    if (result != null) {
                        // True means a paged ProductList: it is appended, and pull-up is removed
                        // once everything up to the total has loaded.
                        if (hasLoadMoreButton) {
                            showJustDownLoadedProducts((ProductList)result);
                            if (!canRefresh()) {
                                disableRefresh();
                            }
                        } else {
                            // False means a whole List in one response: it is appended, not
                            // swapped in. The first time, a right-button click (wantGridMode still
                            // true unless the user toggled) switches to grid, and only
                            // pull-from-start, which restarts, remains.
                            productsList.addAll((List<ProductBriefInfoBean>) result);
                            navigationBar.setTitle(mEngine.getPageTitle());
                            reloadAbsListViews();
                            if (!isModeChosen) {
                                navigationBar.performRightButtonClick(); // switch to grid mode.
                                isModeChosen = true;
                            }
                            disableRefresh();
                        }
                    } else {
                        // A null result keeps whatever is already shown and only reports the
                        // connection error.
                        Toast.makeText(ProductListActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                    }
                    navigationBar.setLoading(false);
                }
            });
            // Analytics and the adapter's prefix are set when the request is issued, not when it
            // answers; the item click listener also reads umengPrefix.
            umengPrefix = mEngine.getUmengPrefix();
            MobclickAgent.onEvent(this, "browse", mEngine.getSource());
            if (listViewAdapter != null) {
                listViewAdapter.setUmentPrefix(umengPrefix);
            }
        }
    }

    private void refreshComplete() {
        mPullRefreshListView.onRefreshComplete();
        gridView.onRefreshComplete();
    }

    private boolean canRefresh() {
        // Example: 24 loaded of a total of 30 gives true; 30 of 30 gives false, and the caller
        // then disables pulling for more.
        return currentProductHolder != null && currentProductHolder.getList().size() < currentProductHolder.getTotal();
    }

    /*
     * 编辑查询到的商品信息.
     */
    private void showJustDownLoadedProducts(ProductList justDownLoadedProducts) {
        // A null or empty page appends nothing; the "no product" title appears only when nothing
        // at all is shown.
        if (justDownLoadedProducts != null && justDownLoadedProducts.getList() != null
                && !justDownLoadedProducts.getList().isEmpty()) {
            // The first page becomes the holder and later pages join its list, so its size is the
            // number of items loaded so far; productsList grows alongside it.
            if (currentProductHolder == null) {
                currentProductHolder = justDownLoadedProducts;
            } else {
                currentProductHolder.getList().addAll(justDownLoadedProducts.getList());
            }
            if (justDownLoadedProducts.isHasMore()) {

            }
            setHintText();
            productsList.addAll(justDownLoadedProducts.getList());
            reloadAbsListViews();
        } else { // 本次下载的数据为空，说明没有更多数据，此时就算翻页了，也不用显示翻到的页.
            if (productsList == null || productsList.size() == 0) {
                navigationBar.setTitle(getString(R.string.txt_no_product));
            }
        }
    }

    private void reloadAbsListViews() {
        listViewAdapter.notifyDataSetChanged();
        gridviewAdapter.notifyDataSetChanged();
    }

    public int getCurrentPage() {
        if (currentProductHolder != null) {
            // Integer division truncates before Math.ceil; 12 loaded items give page 2 and 24 give
            // page 3.
            return ((int) Math.ceil(currentProductHolder.getList().size() / PAGE_NUM)) + 1;
        } else {
            return 1;
        }
    }

    public String getOrderByColumn() {
        return orderByColumn;
    }

    public boolean isOrderAsc() {
        return this.isOrderAsc;
    }

    /**
     * Called by engines from configActivity: true shows the hint and wires the sort buttons; false
     * hides the whole sort group.
     */
    public void enableSort(boolean enabled) {
        if (enabled) {
            setHintText();
            configSortBtns();
        } else {
            sortGroups.setVisibility(View.GONE);
        }
    }

    /**
     * Only pull-from-start remains, which triggers restartSearch; restartSearch sets both modes
     * back to BOTH.
     */
    public void disableRefresh() {
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * A view has one parent, so the list and the grid each take their own header view.
     */
    public void setListHeaderView(View listHeaderView, View gridHeaderView) {
        // Header rows shift item positions, which is why the click listener looks items up through
        // the parent's adapter.
        mPullRefreshListView.getRefreshableView().addHeaderView(listHeaderView);
        gridView.getRefreshableView().addHeaderView(gridHeaderView);
    }

    class InnerOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows with a negative id, as ListView header rows report, open nothing.
            if (id >= 0) {
                Intent itn = new Intent(ProductListActivity.this, ProductDetails.class);
                ProductBriefInfoBean clickedProduct = (ProductBriefInfoBean) parent.getAdapter().getItem(position);
                // Browse history items are passed by id only; other engines pass the whole brief
                // bean.
                if (mEngine instanceof SearchByBrowseHistory) {
                    itn.putExtra("productId", clickedProduct.getId());
                } else {
                    itn.putExtra("brief", clickedProduct);
                }
                itn.putExtra("umengPrefix", umengPrefix);
                startActivity(itn);
            }
        }

    }

    class OnListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The shared go-top button follows the scroll of whichever list or grid fired last.
            if (firstVisibleItem >= goTopThresholdValue) {
                FloatCartView.getView().setGoToTopButtonVisibility(View.VISIBLE);
            } else {
                FloatCartView.getView().setGoToTopButtonVisibility(View.GONE);
            }
        }

    }
}
