/*
 * An order built as paid offline: waiting for confirmation and not paid online.
 */
package com.evralin.bean;

public class OffLinePayOrdersInfoBean extends OrderInfoBean
{
	private static final long serialVersionUID = -8798618292119455843L;

	public OffLinePayOrdersInfoBean()
	{
		super();
		this.state = STATE_WAITCONFIRM;
		this.payOnline = false;

	}

}
