/*
 * Holds one product set entry: its position, id, name, description and image, whether it is a
 * leaf, whether it is a link, and its HTML link, all read through getters.
 */
package com.zennomex.web;

import java.io.Serializable;

public class ProductSetBean implements Serializable {
	private static final long serialVersionUID = 4573951494360876630L;

	private int position;
	private int id;
	private String description;
	private String name;
	private boolean is_leaf;
	private boolean is_link;
	private String html_link;
	private String image;

	public int getPosition() {
		return position;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public boolean isleaf() {
		return is_leaf;
	}

	public boolean islink() {
		return is_link;
	}

	public String getHtmlLink() {
		return html_link;
	}

}
