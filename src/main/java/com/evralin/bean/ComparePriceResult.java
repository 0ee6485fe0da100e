/*
 * Pairs one product's brief information with a list of prices from other stores; both are plain
 * settable fields with no checks, so either may be null.
 */
package com.evralin.bean;

import java.util.List;

public class ComparePriceResult
{
	private List<OtherStorePrice> prices;

	private ProductBriefInfoBean productBriefInfoBean;

	public ProductBriefInfoBean getProductBriefInfoBean()
	{
		return productBriefInfoBean;
	}

	public void setProductBriefInfoBean(ProductBriefInfoBean productBriefInfoBean)
	{
		this.productBriefInfoBean = productBriefInfoBean;
	}

	public List<OtherStorePrice> getPrices()
	{
		return prices;
	}

	public void setPrices(List<OtherStorePrice> prices)
	{
		this.prices = prices;
	}
	
}
