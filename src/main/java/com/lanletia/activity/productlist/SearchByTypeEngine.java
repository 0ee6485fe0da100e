/*
 * Loads one page of products for a product type through a direct PythonService call, using the
 * activity's current page, sort column, sort direction and the PAGE_NUM page size. The type id and
 * title come from the intent extras "typeId" and "typeName".
 */
package com.lanletia.activity.productlist;

import com.lanletia.listener.OnSearchFinishListener;
import com.lanletia.web.PythonService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

import java.util.ArrayList;

public class SearchByTypeEngine extends SearchEngine {

	public SearchByTypeEngine(ProductListActivity activity) {
		super(activity);
	}

	@Override
	public void getProducts(final OnSearchFinishListener listener) {
		Integer typeid = mActivity.getIntent().getIntExtra("typeId", -1);

		// A new service instance is made for each request; nothing is kept between pages.
		PythonService ps = new PythonService();
		// The keyword is an empty string and the list a new empty list. Page and ordering are read
		// from the activity on every call, so calling getProducts again after a sort or page
		// change fetches the new slice.
		ps.searchProducts(typeid, "", mActivity.getCurrentPage(), mActivity.getOrderByColumn(),
                mActivity.isOrderAsc(), ProductListActivity.PAGE_NUM, new ArrayList<>(), new BaseWebservice.OnReceiveWebserviceDataListener() {
			@Override
			public void onReceiveFromWebservice(WsResult<?> result) {
				// Unlike the manager-based engines, the result is forwarded without a success
				// check and with true as the second argument.
				listener.onSearchFinish(result.getResult(), true);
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

		// Returns the type id as text, e.g. "-1" when the extra is absent.
		return mActivity == null ? null : Integer.valueOf(mActivity.getIntent().getIntExtra("typeId", -1))
				.toString();
	}
}
