/*
 * Pairs one product with its list of price comparison entries; both are plain fields set and read
 * through accessors, with no checks or copying.
 */
package com.evralin.bean;

import java.util.List;

public class ProductPrices  {
	private ProductBriefInfoBean productBriefInfoBean;
	private List<PriceCompareBean> prices;

	public ProductBriefInfoBean getProductBriefInfoBean() {
		return productBriefInfoBean;
	}

	public void setProductBriefInfoBean(
			ProductBriefInfoBean productBriefInfoBean) {
		this.productBriefInfoBean = productBriefInfoBean;
	}

	public List<PriceCompareBean> getPrices() {
		return prices;
	}

	public void setPrices(List<PriceCompareBean> prices) {
		this.prices = prices;
	}

}
