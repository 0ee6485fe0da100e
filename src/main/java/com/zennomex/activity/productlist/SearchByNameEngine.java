/*
 * Searches products by the "queryString" intent extra, one page at a time. Each request uses the
 * activity's current page and its selected sort column and direction. The query string also serves
 * as the page title and the search string.
 */
package com.zennomex.activity.productlist;

import com.zennomex.listener.OnSearchFinishListener;
import com.zennomex.web.PythonService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.ArrayList;

public class SearchByNameEngine extends SearchEngine {
	public SearchByNameEngine(ProductListActivity activity) {
		super(activity);
	}

	@Override
	public void getProducts(final OnSearchFinishListener listener) {
		String name = mActivity.getIntent().getStringExtra("queryString");
		// The page number comes from how many products the activity has loaded so far, so a
		// restarted search asks for page 1 again.
		new PythonService().searchProducts(-1, name, mActivity.getCurrentPage(), mActivity.getOrderByColumn(), mActivity.isOrderAsc(), ProductListActivity.PAGE_NUM, new ArrayList<>(), new BaseWebservice.OnReceiveWebserviceDataListener() {
			public void onReceiveFromWebservice(WsResult<?> webservice) {
				listener.onSearchFinish(webservice.getResult(), true);
			}
		});
		
		// Assigned after the request is issued but before getProducts returns, which is when the
		// activity reads the source for its analytics event.
		source = "browseFromSearching";
	}
	
	@Override
	public String getPageTitle() {
		return (mActivity == null) ? null : mActivity.getIntent().getStringExtra("queryString");
	}
	
	@Override
	public String getUmengPrefix() {
		return "Searching";
	}
	
	@Override
	public String getSearchStr() {
		return (mActivity == null) ? null : mActivity.getIntent().getStringExtra("queryString");
	}
}
