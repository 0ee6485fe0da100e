/*
 * Loads the products of a home-page slider promotion. getProducts reads the slider id from the
 * intent (-1 if it is absent), asks the market manager for that slider's products, and reports
 * them to the listener, or null on failure. The page title is a fixed string resource, and
 * configActivity turns off both sorting and refresh.
 */
package com.zennomex.activity.productlist;

import com.zennomex.R;
import com.zennomex.listener.OnSearchFinishListener;
import com.evralin.beanManger.ManagerCenter;

public class SearchBySlideEngine extends SearchEngine {

    public SearchBySlideEngine(ProductListActivity activity) {
        super(activity);
    }

    @Override
    public void getProducts(final OnSearchFinishListener listener) {
        final Integer sliderPromotionId = mActivity.getIntent().getIntExtra("slider", -1);
        manager.getSliderProducts(sliderPromotionId, new ManagerCenter.OnManagerFinishJobListener() {

            @Override
            public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                if (success)
                    listener.onSearchFinish(userinfo, false);
                else
                    listener.onSearchFinish(null, false);
            }
        });
        // source is set once the request call has returned, whether or not the callback has run
        // yet.
        source = "browseFromSlidePromotion";
    }

    @Override
    public String getUmengPrefix() {
        return "slidePromotion";
    }

    @Override
    public String getPageTitle() {
        return mActivity.getString(R.string.page_title_hot_sales);
    }

    @Override
    public void configActivity() {
        mActivity.enableSort(false);
        mActivity.disableRefresh();
    }

}
