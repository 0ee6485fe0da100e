package com.evralin.bean;

import java.io.Serializable;

/**
 * What addShoucang sends to favourite a product: the product, its type and the user. The field
 * names differ from StoreDetailInfoBean's productid and producttype because Gson refuses a
 * subclass that repeats a field name of its superclass.
 */
public class StoreBriefInfoBean implements Serializable {
	private static final long serialVersionUID = -1562399151430817024L;
	private Integer productId;
	private Integer productType;
	private String username;

	public StoreBriefInfoBean() {
		super();
	}

	public StoreBriefInfoBean(Integer productId, Integer productType, String username) {
		super();
		this.productId = productId;
		this.productType = productType;
		this.username = username;
	}
}
