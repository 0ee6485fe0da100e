/*
 * Holds one product's listing data, implements the cart item contract, and can be serialized or
 * cloned. Price reads go through the special flag: getSpecialprice and getPrice both pick
 * specialprice only when special is true, and getPrice also turns a missing result into 0. Image
 * fields hold several paths joined by ';', and the path getters split them on each call. The
 * mid-size getters fall back to the first image field when the second is null, and getDescription
 * turns its ';' list into starred lines.
 */
package com.evralin.bean;

import android.text.TextUtils;

import com.evralin.global.Constant;

import java.io.Serializable;

public class ProductBriefInfoBean implements ICartItem, Serializable,
		Cloneable {

	/**
	 * Compared with type in isSingleStyleProduct.
	 */
	public final static String TYPE_SINGLE_PRE = "STANDARD";
	public final static String TYPE_MUTIPLE_PRE = "PRODUCT_WITH_VARIANTS";

	private static final long serialVersionUID = 7553601134693134775L;
	private Integer id;
	private Float price;
	private Boolean special;
	private Float specialprice;
	private String name;
	private Integer sellcount;
	private int inventorycount;
	private Integer storetime;
	private String imagepath;
	private String imagepath2;
	private String description;
	private Integer jifen;
	private Integer typeid;
	private boolean isLike;
	private boolean show_detail;
	/**
	 * The full constructor replaces this '#' default with its link argument, even when that
	 * argument is null.
	 */
	private String detail_link = "#";// 详情链接
	private String type;
	private float weight = 0;

	public ProductBriefInfoBean() {
		super();
	}

	public ProductBriefInfoBean(Integer id, Float price, Boolean special,
			Float specialprice, String name, Integer sellcount,
			Integer inventorycount, Integer storetime, String imagepath,
			String imagepath2, String description, Integer jifen,
			Integer typeid, boolean isLike, boolean showDetails, String link, float weight) {
		super();
		this.id = id;
		this.price = price;
		this.special = special;
		this.specialprice = specialprice;
		this.name = name;
		this.sellcount = sellcount;
		this.inventorycount = inventorycount;
		this.storetime = storetime;
		this.imagepath = imagepath;
		this.imagepath2 = imagepath2;
		this.description = description;
		this.jifen = jifen;
		this.typeid = typeid;
		this.isLike = isLike;
		this.show_detail = showDetails;
		this.detail_link = link;
		this.weight = weight;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Float getOriginalPrice() {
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
		// The Boolean check guards against a null flag. With special null or false the regular
		// price comes back, and that price can itself be null, unlike in getPrice.
		return special != null && special ? specialprice : price;
	}
	
	@Override
	public float getWeight() {
		return weight;
	}

	public void setSpecialprice(Float specialprice) {
		this.specialprice = specialprice;
	}

	@Override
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

	public int getInventorycount() {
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

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	/**
	 * Throws if index goes past the number of ';'-separated paths, e.g. index 2 on "a.jpg;b.jpg".
	 */
	public String getSmallImagePathAtIndex(int index) {
		return getSmallImagePaths()[index];
	}

	public String[] getSmallImagePaths() {
		// imagepath must be non-null, and the array is rebuilt on every call.
		return getImagepath().split(";");
	}

	public String getMidImagePathAtIndex(int index) {
		return getMidImagePaths()[index];
	}

	public String[] getMidImagePaths() {
		// The second image field wins when it is present, so callers get mid-size paths if they
		// are set and the small ones otherwise.
		return getImagepath2() != null ? getImagepath2().split(";")
				: getImagepath().split(";");
	}

	public String getImagepath2() {
		return imagepath2;
	}

	public String getDescription() {
		// Null is stored back as empty, so a null description yields "*\n", because splitting ""
		// gives one empty element.
		if (description == null) {
			description = "";
		}
		StringBuffer temp = new StringBuffer();
		String[] infomation = description.split(";");
		for (String e : infomation) {
			// Drops any segment that contains the text null, e.g. "red;null;big" becomes
			// "*red\n*big\n".
			if (!e.contains("null")) {
				temp.append("*" + e + "\n");
			}
		}
		return temp.toString();
	}

	public Integer getJifen() {
		return jifen;
	}

	public Integer getTypeid() {
		return typeid;
	}

	@Override
	public String toString() {
		return "ProductBriefInfoBean [id=" + id + ", price=" + price
				+ ", special=" + special + ", specialprice=" + specialprice
				+ ", name=" + name + ", sellcount=" + sellcount
				+ ", inventorycount=" + inventorycount + ", storetime="
				+ storetime + ", imagepath=" + imagepath + "]";
	}

	@Override
	public Integer getType() {
		// The cart type is fixed to the supermarket constant, whatever the type field holds.
		return Constant.PRODUCTTYPE_SUPERMARKET;
	}

	@Override
	public String getComment() {
		return "";
	}

	@Override
	public Float getPrice() {
		// Example: special=true with specialprice=null gives null here and then 0 below, while
		// special=null falls back to price.
		Float result = special == null ? price : (special ? specialprice : price);
		if (result == null) {
			result = 0f;
		}
		return result;
	}

	@Override
	public String getImagePath() {
		return imagepath;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setIsLike(boolean isLike) {
		this.isLike = isLike;
	}

	public boolean isShow_detail() {
		return show_detail;
	}

	public String getDetail_link() {
		return detail_link;
	}
	

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Makes a shallow field copy. Every reference field is an immutable Integer, Float,
		// Boolean or String, so the clone shares no mutable state.
		return super.clone();
	}

	public boolean isSingleStyleProduct() {
		// TextUtils.equals handles null, so an unset type gives false.
		return TextUtils.equals(TYPE_SINGLE_PRE, type);
	}
	
}
