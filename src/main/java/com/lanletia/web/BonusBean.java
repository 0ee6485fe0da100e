/*
 * Serializable read-only pair of a point count and a total, exposed through getters.
 */
package com.lanletia.web;

import java.io.Serializable;

public class BonusBean implements Serializable {
	private int point;
	private int total;

	public int getTotal() {
		return total;
	}

	public int getPoint() {
		return point;
	}
}
