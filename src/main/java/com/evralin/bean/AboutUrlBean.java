/*
 * Mutable holder for five link strings; each starts as the empty string, so a fresh instance
 * returns "" rather than null from every getter unless a setter stores null.
 */
package com.evralin.bean;

public class AboutUrlBean {
	// 链接
	private String about = "";
	private String guide = "";
	private String alipayWap = "";
	private String delivery = "";
	private String wxAppPay = "";

	public String getAlipayWap() {
		return alipayWap;
	}

	public void setAlipayWap(String alipayWap) {
		this.alipayWap = alipayWap;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getGuide() {
		return guide;
	}

	public void setGuide(String guide) {
		this.guide = guide;
	}

	public String getDelivery() {
		return delivery;
	}

	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	public String getWxAppPay() {
		return wxAppPay;
	}

	@Override
	public String toString() {
		// Prints four of the fields; wxAppPay is left out of the text.
		return "AboutUrlBean [about=" + about + ", guide=" + guide + ", alipayWap=" + alipayWap + ", delivery=" + delivery + "]";
	}
}
