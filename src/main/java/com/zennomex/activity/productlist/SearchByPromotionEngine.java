/*
 * Fetches the products of one home-page promotion for the product list screen. getProducts reads
 * the promotion id and title from the launching intent, asks the market manager for that
 * promotion's products, and hands the result to the listener, or null on failure. The title is
 * stored there, so getPageTitle returns null until getProducts has run, and configActivity turns
 * sorting off.
 */
package com.zennomex.activity.productlist;

import com.zennomex.listener.OnSearchFinishListener;
import com.evralin.beanManger.ManagerCenter;

/**
 * 首页活动搜索引擎
 */
@Deprecated
public class SearchByPromotionEngine extends SearchEngine{

    public SearchByPromotionEngine(ProductListActivity activity) {
        super(activity);
    }

    @Override
    public void getProducts(final OnSearchFinishListener listener) {
        // The id is -1 when the intent carries no "home" extra, and it is passed on unchanged.
        final Integer promotionId = mActivity.getIntent().getIntExtra("home", -1);
        displayString = mActivity.getIntent().getStringExtra("promotionTitle");
        manager.getHomePromotionProducts(promotionId, new ManagerCenter.OnManagerFinishJobListener() {

            @Override
            public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                if (success)
                    listener.onSearchFinish(userinfo, false);
                else
                    listener.onSearchFinish(null, false);
            }
        });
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
