/*
 * Serializable line item of an order: product id, type, name, unit price, amount and image path.
 * OrderInfoBean multiplies price by amount to get the product sum and counts amounts for the item
 * number.
 */
package com.evralin.bean;

import java.io.Serializable;

public class OrderItemInfoBean implements Serializable {
	private static final long serialVersionUID = -6940143019176751119L;
	private Integer amount;
	private String productName;
	private Float productPrice;
	private Integer productid;
	private Integer producttype;
	private String imagepath;

	// not remote attribute
	public boolean validate() {
		// True only when every field but the image path is set and the name is non-empty.
		return !(amount == null || productid == null || producttype == null || productPrice == null
				|| productName == null || "".equals(productName));
	}

	public OrderItemInfoBean() {
		super();
	}

	public OrderItemInfoBean(Integer amount, String productName, Float productPrice, Integer productid,
			Integer producttype, String imagePath) {
		super();
		this.amount = amount;
		this.productName = productName;
		this.productPrice = productPrice;
		this.productid = productid;
		this.producttype = producttype;
		this.imagepath = imagePath;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public Float getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(Float productPrice) {
		this.productPrice = productPrice;
	}

	public Integer getProductid() {
		return productid;
	}

	public void setProductid(Integer productid) {
		this.productid = productid;
	}

	public Integer getProducttype() {
		return producttype;
	}

	public void setProducttype(Integer producttype) {
		this.producttype = producttype;
	}

	public String getImagePath() {
		return imagepath;
	}

	public void setImagePath(String imagePath) {
		this.imagepath = imagePath;
	}

	@Override
	public String toString() {
		return "OrderItemInfoBean [amount=" + amount + ", productName=" + productName + ", productPrice="
				+ productPrice + ", productid=" + productid + ", producttype=" + producttype + ", imagePath="
				+ imagepath + "]";
	}

}
