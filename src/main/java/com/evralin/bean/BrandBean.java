/*
 * Read-only brand record set once in the constructor: an id, a display name and a logo string,
 * with getters and a debug toString.
 */
package com.evralin.bean;

import java.io.Serializable;

public class BrandBean implements Serializable {
	private static final long serialVersionUID = -7584124061586298577L;
	private int id;
	private String brand_name;
	private String logo;

	public BrandBean(int id, String brand_name, String logo) {
		super();
		this.id = id;
		this.brand_name = brand_name;
		this.logo = logo;
	}

	public int getId() {
		return id;
	}

	public String getBrandName() {
		return brand_name;
	}

	public String getLogo() {
		return logo;
	}

	@Override
	public String toString() {
		return "BrandBean [id=" + id + ", brand_name=" + brand_name + ", logo=" + logo + "]";
	}
}
