/*
 * Maps the "engineType" intent extra of a ProductListActivity to a new SearchEngine instance, one
 * engine class for each code from 1 to 6.
 */
package com.lanletia.activity.productlist;

public class SearchEngineFactory {

	public static final int SEARCH_BY_NAME = 1;

	public static final int SEARCH_BY_TYPE = 2;

	public static final int SEARCH_BY_PROMOTION = 3;

	public static final int SEARCH_BY_SLIDE = 4;

	public static final int SEARCH_BY_BROWSE_HISTORY = 5;
	
	public static final int SEARCH_BY_ACTIVITY = 6;

	public static SearchEngine createEngine(ProductListActivity activity) {
		// A missing extra reads as -1 and falls through to default.
		int searchType = activity.getIntent().getIntExtra("engineType", -1);
		switch (searchType) {
		case SEARCH_BY_NAME:
			return new SearchByNameEngine(activity);
		case SEARCH_BY_TYPE:
			return new SearchByTypeEngine(activity);
		case SEARCH_BY_PROMOTION:
			return new SearchByPromotionEngine(activity);
		case SEARCH_BY_SLIDE:
			return new SearchBySlideEngine(activity);
		case SEARCH_BY_BROWSE_HISTORY:
			return new SearchByBrowseHistory(activity);
		case SEARCH_BY_ACTIVITY:
			return new SearchByActivityEngine(activity);
		// Any unknown code, including -1, yields null, so callers must check the result before
		// using it.
		default:
			return null;
		}
	}

}
