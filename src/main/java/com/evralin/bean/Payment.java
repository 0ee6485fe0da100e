/*
 * Serializable description of one payment method, read by OrderInfoBean and listed by Payments.
 */
package com.evralin.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Payment implements Serializable, Cloneable {

	private static final long serialVersionUID = -4925859497648082194L;
	private int id;
	private String name;
	private boolean isOnline;
	private String logo;
	/**
	 * OrderFactory appends this to a class name to choose the order subclass.
	 */
	private String gateway;
	private String state;

	public Payment(int id, String name, boolean isOnline, String logo, String gateway, String state) {
		super();
		this.id = id;
		this.name = name;
		this.isOnline = isOnline;
		this.logo = logo;
		this.gateway = gateway;
		this.state = state;
	}

	public Payment() {
		super();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public String getLogo() {
		return logo;
	}

	public String getGateway() {
		return gateway;
	}

	@Override
	public String toString() {
		return "Payway [id=" + id + ", name=" + name + ",isOnline=" + isOnline + ",logo=" + logo + ", gateway="
				+ gateway + "]";
	}

	public String getState() {
		return state;
	}

}
