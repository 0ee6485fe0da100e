/*
 * Base for the product-list search strategies: each subclass supplies getProducts, a
 * getUmengPrefix value and a page title. This class holds the state they fill in, such as source,
 * searchStr and displayString, and takes the market manager from ManagerCenter when an engine is
 * built. configActivity enables sorting unless a subclass overrides it.
 */
package com.zennomex.activity.productlist;

import com.zennomex.listener.OnSearchFinishListener;
import com.evralin.bean.ProductList;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.beanManger.MarketManager;

public abstract class SearchEngine {

    protected MarketManager manager = ManagerCenter.getManagerCenter().getMarketManager();
    protected ProductList currentProductHolder;
    protected String UmengPrefix;
    protected ProductListActivity mActivity;
    protected String source;
    protected String searchStr = null;
    protected String displayString;

    public SearchEngine(ProductListActivity activity) {
        mActivity = activity;
    }

    public String getSearchStr() {
        return searchStr;
    }

    public abstract void getProducts(OnSearchFinishListener listener);

    public void configActivity() {
        mActivity.enableSort(true);
    }

    public String getSource() {
        return source;
    }

    public abstract String getUmengPrefix();

    public abstract String getPageTitle();

}
