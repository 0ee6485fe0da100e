/*
 * Lists products for several kinds of searches, delegating how to fetch them, the title and the
 * analytics tags to a SearchEngine chosen by SearchEngineFactory. onCreate wires up a
 * pull-to-refresh list and grid that are both given productsList, lets the engine configure
 * sorting and refresh modes, then calls searchByConditions. The engine reports paged web results
 * as a ProductList (isContinued true), which are appended and counted against the server total. It
 * reports whole lists (isContinued false), which are shown at once with load-more disabled.
 * Pulling from the bottom fetches the next page, while pulling from the top or changing the sort
 * clears everything and starts again at page 1.
 */
package com.zennomex.activity.productlist;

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

import com.custom.view.GridViewWithHeader;
import com.zennomex.R;
import com.zennomex.activity.ProductDetails;
import com.zennomex.adapter.ProductsGridAdapter;
import com.zennomex.adapter.SearchResultProductsListAdapter;
import com.zennomex.listener.OnSearchFinishListener;
import com.zennomex.util.ToastUtils;
import com.zennomex.view.FloatCartView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.bean.ProductList;
import com.evralin.view.NavigationBar;

import java.util.LinkedList;
import java.util.List;

/*
 * 搜索结果展示,以及从个人中心 浏览历史的 跳转 也使用此activity
 */
public class ProductListActivity extends Activity implements View.OnClickListener {

	public static final String ENGINE_TYPE_KEY = "engineType";
	/**
	 * Page size passed to every paged request, and the divisor getCurrentPage uses to turn the
	 * loaded count into a page number.
	 */
	public static final int PAGE_NUM = 12;
	private static final String COL_PRICE = "PRICE";//销售价   
	public static final String COL_SELLCOUNT = "SELLCOUNT";//销量  
	private static final String COL_STORETIME = "STORETIME";// 收藏时间
	/**
	 * Once the first visible row index reaches 5, the floating go-to-top button is shown.
	 */
	private static final int goTopThresholdValue = 5;
	// configuration items for intent
	public static final String EXTRA_ID = "typeId";
	public static final String EXTRA_TYPE_NAME = "typeName";

	private SearchResultProductsListAdapter listViewAdapter;
	private ProductsGridAdapter gridviewAdapter;
	
	// 销量---- 价格----- 收藏 ------的View
	private RadioButton btnSortByPrice, btnSortBySellCount, btnSortByFavorites;
	private RadioGroup sortGroups;
	/**
	 * False means descending. Each new sort column starts descending; clicking the same column
	 * again flips the direction.
	 */
	private boolean isOrderAsc = false;
	private String orderByColumn;

	private PullToRefreshGridView gridView;
	private PullToRefreshListView mPullRefreshListView;

	NavigationBar navigationBar;
	private ImageView feangkuanglingLogo;

	// 记录当前页面用于跳转时友盟统计展示类型
	public String umengPrefix;

	/**
	 * 用以记录最后一次服务返回的产品列表，主要用以保存其中的total字段，用以决定是否有下一页
	 * 以及记录当前最大加载页面，下一次直接在最大加载页面上，加载下一页
	 */
	private ProductList currentProductHolder;

	private SearchEngine mEngine;
	
	/**
	 * Both adapters are built with this list; every add and clear here is followed by
	 * reloadAbsListViews so both views redraw.
	 */
	private List<ProductBriefInfoBean> productsList = new LinkedList<ProductBriefInfoBean>();

	/**
	 * True means the next right-button click switches to the grid. The value flips after each
	 * click, so the button alternates between the two modes.
	 */
	boolean wantGridMode = true;

	/**
	 * Set once the first non-paged result has switched the page to the grid, so that reloads keep
	 * the mode as it is.
	 */
	private boolean isModeChosen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_classify);
		
		getViewReference();
		initNavigationBar();
		initSearchEngine();
		
		// Views and adapters must exist before configActivity and the first search, since both of
		// them touch the list, grid and sort buttons.
		initAbsViews();
		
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
			public void onClick(View button) {
				if (wantGridMode) {
					switchToGridMode(button);
				} else {
					switchToListMode(button);
				}
				wantGridMode = !wantGridMode;
			}
		});
	}

	private void switchToListMode(View button) {
		mPullRefreshListView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		feangkuanglingLogo.setVisibility(View.VISIBLE);
		navigationBar.setRightButtonBackground(R.drawable.columngraphutton);
	}

	void switchToGridMode(View button) {
		mPullRefreshListView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		feangkuanglingLogo.setVisibility(View.GONE);
		navigationBar.setRightButtonBackground(R.drawable.listbutton);
	}

	private void setHintText() {
		String hintFormat = "%s:共搜索到%d件";
		TextView searchResultTextView = (TextView) findViewById(R.id.tv_spec_type_search_result_hint);
		searchResultTextView.setTextColor(getResources().getColor(R.color.grey));
		searchResultTextView.setVisibility(View.VISIBLE);
		if (navigationBar != null) {
			navigationBar.setTitle(mEngine.getPageTitle());
		}
		// Before any paged result arrives, the hint reads a count of 0; afterwards it shows the
		// server-reported total, not the number loaded so far.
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
		FloatCartView.getView().addOnGoToTopListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ListView) mPullRefreshListView.getRefreshableView()).setSelection(0);
				((GridViewWithHeader) gridView.getRefreshableView()).setSelection(0);
			}
		});
	}

	private void configSortBtns() {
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
		// The grid starts hidden and the list visible, until a right-button click switches modes.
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

	private void handleListPullEvent(PullToRefreshBase<?> refreshView) {
		// A positive scroll offset is taken as a pull from the bottom and loads the next page onto
		// the current results; any other pull discards them and restarts at page 1.
		if (refreshView.getScrollY() > 0) {
			searchByConditions();
		} else {
			restartSearch();
		}
	}

	class OnListScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem >= goTopThresholdValue) {
				FloatCartView.getView().setGoToTopButtonVisibility(View.VISIBLE);
			} else {
				FloatCartView.getView().setGoToTopButtonVisibility(View.GONE);
			}
		}
		
	} 
	
	
	class InnerOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows with a negative id, such as the header rows a ListView wraps around its
			// adapter, are ignored.
			if (id >= 0) {
				Intent intent = new Intent(ProductListActivity.this,ProductDetails.class);
				ProductBriefInfoBean item = (ProductBriefInfoBean) parent.getAdapter().getItem(position);
				
				// Browse-history items are passed to the details screen by id only; all other
				// searches pass the whole brief bean.
				if (mEngine instanceof SearchByBrowseHistory) {
					intent.putExtra("productId", item.getId());
				} else {
					intent.putExtra("brief", item);
				}
				
				intent.putExtra("umengPrefix",umengPrefix);
				startActivity(intent);
			}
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
		feangkuanglingLogo = (ImageView) findViewById(R.id.feangkuangling_logo);
		// 布局里叠放的另一版本的标志不显示
		findViewById(R.id.lanletia_logo).setVisibility(View.GONE);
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

	private void changeSortType(String sortType, View v) {
		setCurrentSortType(sortType);
		v.setSelected(isOrderAsc);
		restartSearch();
	}

	private void setCurrentSortType(String sortType) {
		// For example, with PRICE already current, tapping price sets ascending, and tapping it
		// again sets descending. Tapping sell count then starts at descending whatever the price
		// direction was.
		if (sortType.equals(orderByColumn)) {
			isOrderAsc = isOrderAsc ? false : true;
		} else {
			isOrderAsc = false;
		}
		orderByColumn = sortType;
	}

	private void restartSearch() {
		// Load-more may have been turned off by disableRefresh, so both pull modes are restored
		// before the new search.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		resetSearchConditionsAndProductsList();
		searchByConditions();
	}

	private void resetSearchConditionsAndProductsList() {
		// Clearing the holder makes getCurrentPage return 1 and canRefresh false until the first
		// new page arrives.
		currentProductHolder = null;
		productsList.clear();
		reloadAbsListViews();
	}

	private void searchByConditions() {
		if (mEngine != null) {
			navigationBar.setLoading(true);
			mEngine.getProducts(new OnSearchFinishListener() {
				
				@Override
				public void onSearchFinish(Object result, boolean isContinued) {
					refreshComplete();
					if (result != null) {
						// A paged result is appended, and load-more is turned off once the loaded
						// count reaches the server total.
						if (isContinued) {
							showJustDownLoadedProducts((ProductList) result);
							if (!canRefresh()) {
								disableRefresh();
							}
						} else {
							// A whole-list result is appended in one go. The first one switches
							// the view mode once, and further paging is disabled because nothing
							// more will come.
							productsList.addAll((List<ProductBriefInfoBean>) result);
							navigationBar.setTitle(mEngine.getPageTitle());
							
							reloadAbsListViews();
							if (!isModeChosen) {
								navigationBar.performRightButtonClick();
								isModeChosen = true;
							}
							disableRefresh();
						}
					} else {
						// A null result covers any failed request, and the rows already shown stay
						// in place.
						ToastUtils.toastShow("网络连接失败", false);
					}
					navigationBar.setLoading(false);
				}
			});
			
			// These lines run after getProducts has been called, not after its result arrives, so
			// an engine that sets its source inside getProducts has that value reported.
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
		// For example, with 24 products loaded and a total of 30, more pages remain; at 30 of 30,
		// none do.
		return currentProductHolder != null && currentProductHolder.getList().size() < currentProductHolder.getTotal();
	}

	private void showJustDownLoadedProducts(ProductList justDownLoadedProducts) {
		// An empty page only changes the title when nothing at all is shown, so running past the
		// last page keeps the existing rows.
		if (justDownLoadedProducts == null || justDownLoadedProducts.getList() == null || justDownLoadedProducts.getList().isEmpty()) {
			if (productsList == null || productsList.size() == 0) {
				navigationBar.setTitle(getString(R.string.txt_no_product));
			}
			
		} else {
			// The first page becomes the holder; later pages are added to its list, so its size
			// counts everything loaded, which getCurrentPage and canRefresh depend on.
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
		}
	}

	private void reloadAbsListViews() {
		listViewAdapter.notifyDataSetChanged();
		gridviewAdapter.notifyDataSetChanged();
	}
	
	public int getCurrentPage() {
		// Integer division runs before Math.ceil. With 24 loaded this gives 24/12 + 1 = 3; with 13
		// loaded it gives 13/12 = 1, plus 1 = 2; with no holder it gives page 1.
		return (currentProductHolder != null) ? ((int) Math.ceil(currentProductHolder.getList().size() / ProductListActivity.PAGE_NUM) + 1) : 1;
	}

	public String getOrderByColumn() {
		return orderByColumn;
	}

	public boolean isOrderAsc() {
		return isOrderAsc;
	}
	
	public void enableSort(boolean isSortable) {
		// Sortable engines also get the result hint and the default sort of PRICE, descending.
		if (isSortable) {
			this.setHintText();
			configSortBtns();
		} else {
			sortGroups.setVisibility(View.GONE);
		}
	}
	
	public void disableRefresh() {
		// Pull from the top (restart) stays available, but pulling from the bottom for more pages
		// is turned off.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	
	/**
	 * A view can have one parent only, so the list and the grid each take their own header view.
	 */
	public void setListHeaderView(View header, View gridHeader) {
		mPullRefreshListView.getRefreshableView().addHeaderView(header);
		gridView.getRefreshableView().addHeaderView(gridHeader);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The floating cart view is a shared instance, shown only while this activity is in front;
		// its go-top button is set again to scroll this activity's lists.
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
}
