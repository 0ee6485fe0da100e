/*
 * Plain holder for one other store's name and price for a product, with getters and setters and no
 * logic.
 */
package com.evralin.bean;

/**
 * 产品的其它商店的价格信息
 * 
 * 
 */
public class OtherStorePrice {

	private Integer id;
	private Integer productinfoid;

	private String storename;
	private Float price;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getProductinfoid() {
		return productinfoid;
	}

	public void setProductinfoid(Integer productinfoid) {
		this.productinfoid = productinfoid;
	}

	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}
}
