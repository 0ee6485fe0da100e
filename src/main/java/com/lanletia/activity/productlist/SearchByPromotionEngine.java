/*
 * Deprecated engine that loads products for one home promotion. getProducts reads the promotion id
 * and title from the launch intent, asks the market manager for that promotion's products and
 * forwards the outcome to the listener. Sorting is turned off for this list.
 */
package com.lanletia.activity.productlist;

import com.lanletia.listener.OnSearchFinishListener;
import com.evralin.beanManger.ManagerCenter;

/**
 * Search product list by home promotion id.
 * Have been deprecated.
 */
@Deprecated
public class SearchByPromotionEngine extends SearchEngine {

	public SearchByPromotionEngine(ProductListActivity activity) {
		super(activity);
	}

	
	@Override
	public void getProducts(final OnSearchFinishListener listener) {

		// A missing "home" extra yields -1, which is passed to the manager unchanged.
		Integer promotionid = mActivity.getIntent().getIntExtra("home", -1);
		// Stored before the request so getPageTitle can return it; until getProducts runs, the
		// title is null.
		displayString = mActivity.getIntent().getStringExtra("promotionTitle");

		manager.getHomePromotionProducts(promotionid,
				new ManagerCenter.OnManagerFinishJobListener() {

					@Override
					public void onManagerFinishJob(boolean success,
                                                   String errorMsg, Object userinfo) {
						// On failure errorMsg is dropped and the listener receives null data.
						if (success)
							listener.onSearchFinish(userinfo, false);
						else
							listener.onSearchFinish(null, false);
					}
				});
		// Set right after starting the request rather than in the callback, so getSource already
		// returns it while the load is pending.
		source = "browseFromHomePromotion";
	}

	@Override
	public String getUmengPrefix() {
		return "homePromotion";
	}

	@Override
	public String getPageTitle() {
		return displayString;
	}

	@Override
	public void configActivity() {
		mActivity.enableSort(false);
	}
}
