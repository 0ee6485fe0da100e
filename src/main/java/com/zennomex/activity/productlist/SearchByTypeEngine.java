/*
 * Searches products by category for the product list screen. getProducts sends the web service the
 * category id from the intent, an empty keyword, the activity's current page, sort column and
 * direction, the page size and an empty id list. It passes the raw result to the listener with the
 * second argument true. The category name from the intent is the page title, and the category id,
 * as text, is the search string.
 */
package com.zennomex.activity.productlist;

import com.zennomex.listener.OnSearchFinishListener;
import com.zennomex.web.PythonService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.ArrayList;

public class SearchByTypeEngine extends SearchEngine {

    public SearchByTypeEngine(ProductListActivity activity) {
        super(activity);
    }

    @Override
    public void getProducts(final OnSearchFinishListener listener) {
        Integer typeId = mActivity.getIntent().getIntExtra("typeId", -1);
        new PythonService().searchProducts(typeId,
                "",
                mActivity.getCurrentPage(),
                mActivity.getOrderByColumn(),
                mActivity.isOrderAsc(),
                ProductListActivity.PAGE_NUM,
                new ArrayList<Integer>(),
                new BaseWebservice.OnReceiveWebserviceDataListener() {

                    @Override
                    public void onReceiveFromWebservice(WsResult<?> wsResult) {
                        listener.onSearchFinish(wsResult.getResult(), true);
                    }
                });
        source = "browseFromMarket";
    }

    @Override
    public String getUmengPrefix() {
        return "market";
    }

    @Override
    public String getPageTitle() {
        return mActivity == null ? null : mActivity.getIntent().getStringExtra("typeName");
    }

    @Override
    public String getSearchStr() {
        // A missing typeId extra yields the string "-1", not null.
        return mActivity == null ? null : String.valueOf(mActivity.getIntent().getIntExtra("typeId", -1));
    }

}
