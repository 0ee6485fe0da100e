/*
 * Fetches one page of an activity's products for ProductListActivity, using the activity id and
 * the title from the launching intent and the page number from the activity. Results are always
 * reported as paged. configActivity hides sorting and clicks the right button before the first
 * search, so this page opens in grid mode.
 */
package com.lanletia.activity.productlist;

import com.lanletia.listener.OnSearchFinishListener;
import com.lanletia.web.PythonService;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

/**
 * 根据活动搜索商品
 */
public class SearchByActivityEngine extends SearchEngine {
    public SearchByActivityEngine(ProductListActivity activity) {
        super(activity);
    }

    @Override
    public void getProducts(final OnSearchFinishListener listener) {
        // A missing id falls back to 0 and is still sent.
        int activityId = mActivity.getIntent().getIntExtra(ProductListActivity.EXTRA_ID, 0);
        PythonService service = new PythonService();
        service.getActivityProducts(activityId, "", "", mActivity.getCurrentPage(), ProductListActivity.PAGE_NUM,
                new BaseWebservice.OnReceiveWebserviceDataListener() {
                    @Override
                    public void onReceiveFromWebservice(WsResult<?> result) {
                        // The raw result is passed on; a null reaches the activity's
                        // connection-error toast.
                        listener.onSearchFinish(result.getResult(), true);
                    }
                });
    }

    @Override
    public String getUmengPrefix() {
        return "homtButton";
    }

    @Override
    public String getPageTitle() {
        return mActivity == null ? null : mActivity.getIntent().getStringExtra(ProductListActivity.EXTRA_TYPE_NAME);
    }

    @Override
    public void configActivity() {
        mActivity.enableSort(false);
        // wantGridMode is still true here, so this click switches to the grid and sets the next
        // click to return to the list.
        mActivity.navigationBar.performRightButtonClick();
    }

}
