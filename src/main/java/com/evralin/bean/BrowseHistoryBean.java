/*
 * Singleton list of browsed products, read from the ".cf2" file through SerializeUtil when first
 * created and rewritten after each add. A product seen again moves to the end, so the list runs
 * from oldest to most recent visit with no repeated id and type pair.
 */
package com.evralin.bean;

import android.content.Context;

import com.evralin.util.SerializeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrowseHistoryBean implements Serializable {
	private static final long serialVersionUID = 2088999036980358430L;

	private List<ProductBriefInfoBean> browsedItemList = null;

	private static BrowseHistoryBean historyBean;

	/**
	 * Only the first shareBrowseHistory Context reaches here; if it was null, the history starts
	 * empty and the file is never read later.
	 */
	private BrowseHistoryBean(Context paramContext) {
		if (null != paramContext) {
			browsedItemList = (List<ProductBriefInfoBean>) SerializeUtil.read(".cf2", paramContext);
		}
		if (null == browsedItemList) {
			browsedItemList = new ArrayList<ProductBriefInfoBean>();
		}
	}

	private void commitChange(Context paramContext) {
		if (null != paramContext) {
			SerializeUtil.write(".cf2", browsedItemList, paramContext);
		}
	}

	public static BrowseHistoryBean shareBrowseHistory(Context paramContext) {
		if (null == historyBean) {
			historyBean = new BrowseHistoryBean(paramContext);
		}
		return historyBean;
	}

	public void addToBrowseHistory(ProductBriefInfoBean productBriefInfoBean, Context context) {
		if (null != productBriefInfoBean) {
			int i = isExist(productBriefInfoBean);
			if (i >= 0) {
				browsedItemList.remove(i);
			}
			browsedItemList.add(productBriefInfoBean);
			commitChange(context);
		}
	}

	public List<ProductBriefInfoBean> getItems() {
		return browsedItemList;
	}

	public int isExist(ProductBriefInfoBean productBriefInfoBean) {
		int size = browsedItemList.size();
		for (int i = 0; i < size; i++) {
			ProductBriefInfoBean bean = browsedItemList.get(i);
			// Both id and type must match; the argument's getId must be non-null because equals is
			// called on it.
			if (productBriefInfoBean.getId().equals(bean.getId()) && productBriefInfoBean.getType().equals(bean.getType())) {
				return i;
			}
		}
		return -1;
	}
}
