/*
 * Serializable promotion record holding a title, a text, an image path and the products it covers.
 * Every field starts non-null, so readers need no null checks until a setter stores null.
 */
package com.evralin.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Promotion implements Serializable {
	private static final long serialVersionUID = -909238214683016030L;
	private Integer id = 0;
	private String promotiontitle = "";
	private String promotioncontent = "";
	private String imagepath = "";
	/**
	 * There is no setter, so callers fill this list through the reference that getProductList
	 * returns, and their changes land directly in the promotion.
	 */
	private List<ProductBriefInfoBean> productList = new ArrayList<ProductBriefInfoBean>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPromotionTitle() {
		return promotiontitle;
	}

	public void setPromotionTitle(String promotionTitle) {
		this.promotiontitle = promotionTitle;
	}

	public String getPromotionContent() {
		return promotioncontent;
	}

	public void setPromotionContent(String promotionContent) {
		this.promotioncontent = promotionContent;
	}

	public String getImagePath() {
		return imagepath;
	}

	public void setImagePath(String imagePath) {
		this.imagepath = imagePath;
	}

	public List<ProductBriefInfoBean> getProductList() {
		return productList;
	}

}
