package com.evralin.bean;

import java.util.List;

/**
 * The favourites page from getShoucangs.
 */
public class StoreProductList {
	private List<StoreDetailInfoBean> list;

	public List<StoreDetailInfoBean> getList() {
		return list;
	}
}
