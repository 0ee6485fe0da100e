package com.evralin.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalog entry with its sub-entries. parentid is 0 for a top-level entry. children starts empty
 * when the server leaves it out, since MarketManager walks it without a null check.
 */
public class ProductTypeBean {
	private int typeid;
	private Integer parentid = 0;
	private String name;
	private String note;
	private String imagepath;
	private List<ProductTypeBean> children = new ArrayList<ProductTypeBean>();

	public int getTypeid() {
		return typeid;
	}

	public Integer getParentid() {
		return parentid;
	}

	public String getName() {
		return name;
	}

	public String getNote() {
		return note;
	}

	public String getImagepath() {
		return imagepath;
	}

	public List<ProductTypeBean> getChildren() {
		return children;
	}
}
