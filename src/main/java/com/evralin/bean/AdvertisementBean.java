/*
 * Read-only advertisement record: the constructor sets every value once, and getters expose them
 * with no setters.
 */
package com.evralin.bean;

import java.io.Serializable;

public class AdvertisementBean implements Serializable {
	private static final long serialVersionUID = -1943945366618628798L;
	private Integer id;
	private String title;
	private String imagepath;
	/**
	 * The only constructor always overwrites the false and "#" initializers, so a caller that
	 * passes null for html_link gets null back from getContentLink.
	 */
	private boolean is_link = false;
	private String html_link = "#";

	public AdvertisementBean(Integer id, String title, String imagepath, boolean is_link, String html_link) {
		this.id = id;
		this.title = title;
		this.imagepath = imagepath;
		this.is_link = is_link;
		this.html_link = html_link;
	}

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImagePath() {
		return imagepath;
	}

	public boolean isLink() {
		return is_link;
	}

	public String getContentLink() {
		return html_link;
	}

	@Override
	public String toString() {
		return "newAdvertisementBean [id=" + id + ", title=" + title + ", imagepath=" + imagepath + ", is_link=" + is_link + ", html_link=" + html_link
				+ "]";
	}
}
