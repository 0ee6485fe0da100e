/*
 * One search history entry, made of the query text and the time it was last searched, stored
 * inside the serialized list that SearchHistory saves.
 */
package com.evralin.bean;

import java.io.Serializable;
import java.util.Date;

public class SearchHistoryItemBean implements Serializable {

	/**
	 * Kept fixed so that lists written to the cache file earlier can still be deserialized after
	 * the class changes.
	 */
	private static final long serialVersionUID = -2591364636231281856L;
	private String queryString;
	private Date searchDateTime;

	public SearchHistoryItemBean(String queryString, Date searchDateTime) {
		super();
		this.queryString = queryString;
		this.searchDateTime = searchDateTime;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public Date getSearchDateTime() {
		return searchDateTime;
	}

	public void setSearchDateTime(Date searchDateTime) {
		this.searchDateTime = searchDateTime;
	}

}
