/*
 * Loads products for a slider promotion whose id comes from the "slider" intent extra, and reports
 * to the listener with null data on failure. The list uses a fixed hot-sales title and has both
 * sorting and refresh disabled.
 */
package com.lanletia.activity.productlist;

import com.lanletia.R;
import com.lanletia.listener.OnSearchFinishListener;
import com.evralin.beanManger.ManagerCenter;

public class SearchBySlideEngine extends SearchEngine {

	public SearchBySlideEngine(ProductListActivity activity) {
		super(activity);
	}

	@Override
	public void getProducts(final OnSearchFinishListener listener) {
		// A missing extra gives -1, which is passed through as is.
		Integer promotionId = mActivity.getIntent().getIntExtra("slider", -1);
		manager.getSliderProducts(promotionId,
				new ManagerCenter.OnManagerFinishJobListener() {

					@Override
					public void onManagerFinishJob(boolean success,
                                                   String errorMsg, Object userinfo) {
						// errorMsg is ignored; failure is signalled only by the null payload.
						if (success)
							listener.onSearchFinish(userinfo, false);
						else
							listener.onSearchFinish(null, false);
					}
				});
		source = "browseFromSlidePromotion";
	}

	@Override
	public String getUmengPrefix() {
		return "slidePromotion";
	}

	@Override
	public String getPageTitle() {

		// A fixed string resource, the same for every promotion id.
		return mActivity.getString(R.string.page_title_hot_sales);
	}

	@Override
	public void configActivity() {
		mActivity.enableSort(false);
		// Unlike the base configActivity, this also turns off refresh.
		mActivity.disableRefresh();
	}
}
