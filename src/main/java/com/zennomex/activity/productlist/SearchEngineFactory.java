/*
 * Chooses the search engine for a product list screen from the intent's "engineType" integer,
 * which callers set to one of the SEARCH_BY_* constants; the search screens pass SEARCH_BY_NAME.
 */
package com.zennomex.activity.productlist;

public class SearchEngineFactory {
    public static final int SEARCH_BY_NAME = 1;
    public static final int SEARCH_BY_TYPE = 2;
    public static final int SEARCH_BY_PROMOTION = 3;
    public static final int SEARCH_BY_SLIDE = 4;
    public static final int SEARCH_BY_BROWSE_HISTORY = 5;
    public static final int SEARCH_BY_ACTIVITY = 6;

    public static SearchEngine createEngine(ProductListActivity activity) {
        int type = activity.getIntent().getIntExtra("engineType", -1);
        SearchEngine engine = null;
        switch (type) {
        case SEARCH_BY_NAME:
            engine = new SearchByNameEngine(activity);
            break;
        case SEARCH_BY_TYPE:
            engine = new SearchByTypeEngine(activity);
            break;
        case SEARCH_BY_PROMOTION:
            engine = new SearchByPromotionEngine(activity);
            break;
        case SEARCH_BY_SLIDE:
            engine = new SearchBySlideEngine(activity);
            break;
        case SEARCH_BY_BROWSE_HISTORY:
            engine = new SearchByBrowseHistory(activity);
            break;  
        case SEARCH_BY_ACTIVITY:
        	engine = new SearchByActivityEngine(activity);
        	break;
        // A missing extra reads as -1, and any value outside 1 to 6 reaches this branch, so the
        // method returns null and callers must handle that case.
        default:
            break;
        }
        return engine;
    }

}
