/*
 * Runs a keyword search for the "queryString" intent extra and reports the results as paged. Each
 * request carries the activity's current page and its sort column and direction. The same extra
 * serves as both page title and search string.
 */
package com.lanletia.activity.productlist;

import com.lanletia.listener.OnSearchFinishListener;
import com.lanletia.web.PythonService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.ArrayList;

/**
 * 使用名字搜索商品
 */
public class SearchByNameEngine extends SearchEngine {
    public SearchByNameEngine(ProductListActivity activity) {
        super(activity);
    }

    @Override
    public void getProducts(final OnSearchFinishListener listener) {
        String itname = mActivity.getIntent().getStringExtra("queryString");
        PythonService ws = new PythonService();
        // Page and sort are read at request time, so after changeSortType clears the holder the
        // new order is sent with page 1.
        ws.searchProducts(-1, itname, mActivity.getCurrentPage(), mActivity.getOrderByColumn(),
                mActivity.isOrderAsc(), ProductListActivity.PAGE_NUM, new ArrayList<>(),
                new BaseWebservice.OnReceiveWebserviceDataListener() {

            @Override
            public void onReceiveFromWebservice(WsResult<?> wsResult) {
                listener.onSearchFinish(wsResult.getResult(), true);
            }
        });
        // Set after the request is issued but before searchByConditions reads getSource for its
        // analytics event.
        source = "browseFromSearching";
    }

    @Override
    public String getUmengPrefix() {
        return "Searching";
    }

    @Override
    public String getPageTitle() {
        return mActivity == null ? null : mActivity.getIntent().getStringExtra("queryString");
    }

    @Override
    public String getSearchStr() {
        return mActivity == null ? null : mActivity.getIntent().getStringExtra("queryString");
    }
}
