/*
 * Supplies the locally stored browse history as one unpaged list, loading the shared
 * MyApplication.browseHistory on first use. Because onSearchFinish receives false, the activity
 * appends the items, switches to grid once and keeps only pull-from-start. configActivity also
 * hides sorting.
 */
package com.lanletia.activity.productlist;

import android.view.View;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.lanletia.listener.OnSearchFinishListener;
import com.evralin.bean.BrowseHistoryBean;

/**
 * 浏览历史
 */
public class SearchByBrowseHistory extends SearchEngine {

    public SearchByBrowseHistory(ProductListActivity activity) {
        super(activity);
    }

    @Override
    public void getProducts(OnSearchFinishListener listener) {
        if (MyApplication.browseHistory == null) {
            MyApplication.browseHistory = BrowseHistoryBean.shareBrowseHistory(mActivity);
        }
        // The callback runs synchronously, so the activity has already switched to grid when the
        // next line hides the mode button.
        listener.onSearchFinish(MyApplication.browseHistory.getItems(), false);
        // Hiding the right button leaves the page fixed in grid mode.
        mActivity.navigationBar.setRightButtonVisibility(View.GONE);
    }

    @Override
    public void configActivity() {
        mActivity.enableSort(false);
        // Only pull-from-start remains, and it restarts the search, clearing the list before the
        // history is appended again.
        mActivity.disableRefresh();
    }

    @Override
    public String getUmengPrefix() {
        return mActivity.getString(R.string.page_title_browse_history);
    }

    @Override
    public String getPageTitle() {
        return mActivity.getString(R.string.page_title_browse_history);
    }
}
