/*
 * Keeps recent search queries, newest first, persisted through SerializeUtil under one cache file
 * name. The constructor loads the stored list, and every later change rewrites the whole list
 * through save. Adding a new query caps the list at ten entries.
 */
package com.evralin.bean;

import android.content.Context;

import com.evralin.global.Constant;
import com.evralin.util.SerializeUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/** 
 *
 * 功能描述：搜索历史
 */
public class SearchHistory implements Serializable{

	private static final long serialVersionUID = 548855373812613598L;
	
	public List<SearchHistoryItemBean> searchHistoryList = null;
	private  Context mContext; 

	@SuppressWarnings("unchecked")
	public SearchHistory(Context context) {
		mContext = context;
		List<SearchHistoryItemBean> temp = (List<SearchHistoryItemBean>) SerializeUtil.read(Constant.file.FILENAME_CACHE_SEARCHHISTORY,mContext);
		Object tempObejct = null;
		if (temp != null && temp.size() > 0) {
			tempObejct = temp.get(0);
		}
		// A stored list whose first element is a String does not hold SearchHistoryItemBean
		// values, so it is replaced by an empty list instead of being used.
		if (tempObejct != null && tempObejct instanceof String) {
			searchHistoryList = new LinkedList<SearchHistoryItemBean>();
		} else {
			searchHistoryList = temp;
		}
		if (searchHistoryList == null) {
			searchHistoryList = new LinkedList<SearchHistoryItemBean>();
		}

		// Writes the possibly reset list back, so the file matches memory from the start.
		save();
	}

	public void add(String queryString) {
		boolean isExistRecord = false;
		for (int i = 0; i < searchHistoryList.size(); i++) {
			SearchHistoryItemBean tempItem = searchHistoryList.get(i);
			// A repeated query is moved to the front with a fresh date instead of being
			// duplicated, so the list size does not change.
			if (tempItem.getQueryString().equals(queryString)) {
				isExistRecord = true;
				searchHistoryList.remove(i);
				tempItem.setSearchDateTime(new Date());
				searchHistoryList.add(0, tempItem);
				save();
				break;
			} 
		}
		if (!isExistRecord){
			SearchHistoryItemBean item = new SearchHistoryItemBean(queryString,
					new Date());
			searchHistoryList.add(0, item);
			// Example: with ten entries, the new one makes eleven, and index 10, the oldest, is
			// removed.
			if (searchHistoryList.size() > 10) {
				searchHistoryList.remove(10);
			}
			save();
		}
	}

	public void clear() {
		// Removing every element of the list from itself empties it, and the save then persists
		// the empty list.
		searchHistoryList.removeAll(searchHistoryList);
		save();
	}

	public void save() {
		SerializeUtil.write(Constant.file.FILENAME_CACHE_SEARCHHISTORY, searchHistoryList, mContext);
	}
}
