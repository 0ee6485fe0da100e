package com.evralin.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A kind of promotion. Its promotions are fetched separately and added to promotionList by
 * MarketManager.
 */
public class PromotionType {
	private int id;
	private List<Promotion> promotionList = new ArrayList<Promotion>();

	public int getId() {
		return id;
	}

	public List<Promotion> getPromotionList() {
		return promotionList;
	}
}
