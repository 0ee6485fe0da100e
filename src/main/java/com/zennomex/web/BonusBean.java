/*
 * Holds two integer values, total and point, readable only through getters.
 */
package com.zennomex.web;

import java.io.Serializable;

public class BonusBean implements Serializable {
	private int total;
	private int point;

	public int getTotal() {
		return total;
	}

	public int getPoint() {
		return point;
	}
}
