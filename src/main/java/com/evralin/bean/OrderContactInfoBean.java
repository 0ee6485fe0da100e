/*
 * A serializable bean for one delivery contact: its ids, buyer and receiver, two phone numbers,
 * the address as parts or as one line, the delivery way and a default flag. isExpressType is the
 * only reader of deliverType, and getReadableAddress uses it to pick which address fields make up
 * the display line.
 */
package com.evralin.bean;

import java.io.Serializable;

/**
 * A delivery contact. deliverType is "EXPRESS" (province, city, county and street are used) or
 * "PICKUP" (only address is used, e.g. "place,detail").
 */
public class OrderContactInfoBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized copies readable after compatible changes
	 * to the class; changing it makes them fail to load.
	 */
	private static final long serialVersionUID = -2375047452985563118L;
	private Integer contactid;
	private String buyerName;
	private String recevier;
	private String mobile;
	private String tel;
	private String address;
	private String province;
	private String city;
	private String county;
	private String street;
	/**
	 * There is no getter. isExpressType is the only reader, so any value other than exactly
	 * "EXPRESS", null included, counts as pickup.
	 */
	private String deliverType;
	/**
	 * A primitive, so it reads false until it is set.
	 */
	private boolean isdefault;

	public Integer getContactid() {
		return contactid;
	}

	public void setContactid(Integer contactid) {
		this.contactid = contactid;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getRecevier() {
		return recevier;
	}

	public void setRecevier(String recevier) {
		this.recevier = recevier;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setDeliverType(String deliverType) {
		this.deliverType = deliverType;
	}

	public boolean isExpressType() {
		// The comparison is case-sensitive and null-safe: "express" or null gives false.
		return "EXPRESS".equals(deliverType);
	}

	public boolean getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}

	/**
	 * One line for display: province, city, county and street run together for express, the
	 * address for pickup. Missing parts are left out.
	 */
	public String getReadableAddress() {
		// A pickup contact returns address as it is, with null turned into "", so this method
		// never returns null.
		if (!isExpressType()) {
			return address == null ? "" : address;
		}
		StringBuilder sb = new StringBuilder();
		// No separator is added between parts. For example, province "P", city "C", county null
		// and street "S" give "PCS", and four nulls give "".
		for (String part : new String[] { province, city, county, street }) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
