package com.evralin.bean;

import java.util.List;

/**
 * One page of a product search: the products of this page, the number of matches in all pages,
 * and whether more pages follow.
 */
public class ProductList {
	private List<ProductBriefInfoBean> list;
	private int total;
	private boolean hasMore;

	public List<ProductBriefInfoBean> getList() {
		return list;
	}

	public int getTotal() {
		return total;
	}

	public boolean isHasMore() {
		return hasMore;
	}
}
