/*
 * Extends the store summary with one product's stock and price fields. They are filled from a cart
 * item, from a ProductBriefInfoBean, or field by field. Identity is the store id alone, since
 * equals and hashCode ignore every product field.
 */
package com.evralin.bean;

/**
 * 
 * 功能描述：商户信息，包含进货信息
 */

public class StoreDetailInfoBean extends StoreBriefInfoBean {
	
	private static final long serialVersionUID = 1934255984369948275L;
	private Integer productid;
	private Float price;
	private Boolean special;
	private Float specialprice;
	private String name;
	private Integer sellcount;
	private Integer inventorycount;
	private Integer storetime;
	private Integer typeid;
	private String imagepath;
	/**
	 * This is a primitive int, so the constructor taking an Integer storeid unboxes it and throws
	 * on null. The two copying constructors leave it at 0.
	 */
	private int storeid;
	private Integer producttype;

	public StoreDetailInfoBean() {
		super();
	}
	public StoreDetailInfoBean(ICartItem iCartItem) {
		super();
		this.productid = iCartItem.getId();
		// Only id, price, image path, name and inventory are taken, so special, sell count, store
		// time and type stay null.
		this.price = iCartItem.getPrice();
		this.imagepath = iCartItem.getImagePath();
		this.name = iCartItem.getName();
		this.inventorycount = iCartItem.getInventorycount();
	}
	public StoreDetailInfoBean(ProductBriefInfoBean productBean) {
		super();
		this.productid = productBean.getId();
		// getPrice yields the effective price with null turned into 0, so the price stored here
		// may already be the special price.
		this.price = productBean.getPrice();
		this.special = productBean.getSpecial();
		// getSpecialprice returns the regular price when the product is not on special, so
		// specialprice then equals price; e.g. special=false and price=9.5 give 9.5 for both.
		this.specialprice = productBean.getSpecialprice();
		this.name = productBean.getName();
		this.sellcount = productBean.getSellcount();
		// The product getter returns int, boxed here, so inventorycount is never null through this
		// path.
		this.inventorycount = productBean.getInventorycount();
		this.storetime = productBean.getStoretime();
		this.typeid = productBean.getTypeid();
		this.imagepath = productBean.getImagePath();
	}
	public StoreDetailInfoBean(Integer storeid, Integer producttype,
			Integer productid, Float price, Boolean special, Float specialprice,
			String name, Integer sellcount, Integer inventorycount,
			Integer storetime, Integer typeid, String imagepath) {
		super();
		this.storeid = storeid;
		this.producttype = producttype;
		this.productid = productid;
		this.price = price;
		this.special = special;
		this.specialprice = specialprice;
		this.name = name;
		this.sellcount = sellcount;
		this.inventorycount = inventorycount;
		this.storetime = storetime;
		this.typeid = typeid;
		this.imagepath = imagepath;
	}

	public Integer getStoreid() {
		return storeid;
	}
	public void setStoreid(Integer storeid) {
		this.storeid = storeid;
	}
	public Integer getProducttype() {
		return producttype;
	}
	public void setProducttype(Integer producttype) {
		this.producttype = producttype;
	}
	public Integer getProductid() {
		return productid;
	}
	public void setProductid(Integer productid) {
		this.productid = productid;
	}
	public Float getPrice() {
		return price;
	}
	public void setPrice(Float price) {
		this.price = price;
	}
	public Boolean getSpecial() {
		return special;
	}
	public void setSpecial(Boolean special) {
		this.special = special;
	}
	public Float getSpecialprice() {
		return specialprice;
	}
	public void setSpecialprice(Float specialprice) {
		this.specialprice = specialprice;
	}
	
	public String[] getImagePathList() {
		// imagepath must be non-null, and each ';'-separated segment becomes one entry.
		return getImagepath().split(";");
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getSellcount() {
		return sellcount;
	}
	public void setSellcount(Integer sellcount) {
		this.sellcount = sellcount;
	}
	public Integer getInventorycount() {
		return inventorycount;
	}
	public void setInventorycount(Integer inventorycount) {
		this.inventorycount = inventorycount;
	}
	public Integer getStoretime() {
		return storetime;
	}
	public void setStoretime(Integer storetime) {
		this.storetime = storetime;
	}
	public Integer getTypeid() {
		return typeid;
	}
	public void setTypeid(Integer typeid) {
		this.typeid = typeid;
	}
	public String getImagepath() {
		return imagepath;
	}
	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	@Override
	public String toString() {
		return "StoreDetailInfoBean [storeid=" + storeid + ", producttype="
				+ producttype + ", productid=" + productid + ", price=" + price
				+ ", special=" + special + ", specialprice=" + specialprice
				+ ", name=" + name + ", sellcount=" + sellcount
				+ ", inventorycount=" + inventorycount + ", storetime="
				+ storetime + ", typeid=" + typeid + ", imagepath=" + imagepath
				+ "]";
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The result is 31 + storeid, e.g. storeid 5 gives 36, which matches equals comparing
		// storeid only.
		result = prime * result + storeid;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class comparison means a subclass instance with the same storeid is not equal.
		if (getClass() != obj.getClass())
			return false;
		StoreDetailInfoBean other = (StoreDetailInfoBean) obj;
		// Two beans for different products in the same store are equal, so a HashSet keeps only
		// one of them.
		if (storeid != other.storeid)
			return false;
		return true;
	}

	
	
}
