/*
 * Common base for product-list data sources. Each engine holds its ProductListActivity, reads its
 * parameters from that activity's intent, fetches in getProducts and reports to an
 * OnSearchFinishListener. It also supplies the page title and the getUmengPrefix value.
 */
package com.lanletia.activity.productlist;

import com.lanletia.listener.OnSearchFinishListener;
import com.evralin.bean.ProductList;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.beanManger.MarketManager;

public abstract class SearchEngine {

	/**
	 * Taken from the ManagerCenter singleton when each engine is constructed.
	 */
	protected MarketManager manager = ManagerCenter.getManagerCenter()
			.getMarketManager();
	protected ProductListActivity mActivity;

	protected ProductList currentProductHolder;

	/**
	 * Null until a subclass's getProducts assigns it.
	 */
	protected String source;

	protected String UmengPrefix;

	protected String searchStr = null;

	protected String displayString;

	public SearchEngine(ProductListActivity activity) {
		this.mActivity = activity;

	}

	public String getSearchStr() {
		return searchStr;
	}

	/**
	 * The default enables sorting; the promotion and slide engines override this to disable it.
	 */
	public void configActivity() {
		mActivity.enableSort(true);
	}

	public String getSource() {
		return source;
	}

	abstract public void getProducts(final OnSearchFinishListener listener);

	abstract public String getUmengPrefix();

	abstract public String getPageTitle();
}
