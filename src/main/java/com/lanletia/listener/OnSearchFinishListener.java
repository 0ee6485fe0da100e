/*
 * Callback that returns a search result of any type and whether the search succeeded.
 */
package com.lanletia.listener;

public interface OnSearchFinishListener {
    void onSearchFinish(Object result, boolean isSuccess);
}
