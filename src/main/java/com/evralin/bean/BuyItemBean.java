/*
 * Wraps one cart item as a purchase line with a quantity, a selection flag and a weight snapshot.
 * Changing the quantity keeps the total weight in step, and the item is turned into order or
 * inventory beans for later steps.
 */
package com.evralin.bean;

import com.evralin.tools.FormatUtil;

import java.io.Serializable;

public class BuyItemBean implements Serializable
{
	
	
	private static final long serialVersionUID = 264789565571525690L;
	
	private ICartItem cartItem;
	
	private Integer number;

	/**
	 * Unit weight is copied from the cart item once, in the constructor; totalWeight is recomputed
	 * only in setNumber, so replacing the cart item changes neither.
	 */
	private float weight = 0;
	private float totalWeight = 0;
	
	private boolean isChoosen = true;
	
	public BuyItemBean(ICartItem cartItem)
	{
		this.cartItem = cartItem;
		this.number = 1;
		this.weight = cartItem.getWeight();
		this.totalWeight = this.weight;
		this.isChoosen = true;
	}

	public OrderItemInfoBean toOrderItemInfoBean()
	{
		OrderItemInfoBean orderItem = new OrderItemInfoBean( this.number , cartItem.getName() , cartItem.getPrice() , cartItem.getId(), cartItem.getType(), cartItem.getImagePath() );

		return orderItem;
	}
	
	public InventoryBean getInventoryBean()
	{
		return new InventoryBean( cartItem.getId(), cartItem.getType() );
	}
	
	public ICartItem getCartItem()
	{
		return cartItem;
	}

	public void setCartItem(ICartItem cartItem)
	{
		this.cartItem = cartItem;
	}

	public Integer getNumber()
	{
		return number;
	}
	
	/**
	 * Image paths are stored as one string joined by semicolons; "a.jpg;b.jpg" gives two entries.
	 */
	public String[] getImagePathList()
	{
		return getCartItem().getImagePath().split(";");
	}

	public void setNumber(Integer number)
	{
		this.number = number;
		// The quantity is unboxed here, so null throws; with weight 0.5 and number 3, totalWeight
		// becomes 1.5.
		this.totalWeight = number * this.weight;
	}
	
	public float getWeight()
	{
		return weight;
	}

	public float getTotalWeight()
	{
		return totalWeight;
	}
	
	public String getFormatWeight()
	{
		return FormatUtil.getFormatWeight(weight);
	}

	public String getFormatTotalWeight()
	{
		return FormatUtil.getFormatWeight(totalWeight);
	}
	
	public String getFormatTotalPrice()
	{
		// Quantity and price are both unboxed before multiplying; 2 items at 9.9 give 19.8 before
		// formatting.
		return FormatUtil.getFormatNum( getNumber() * cartItem.getPrice() );
	}

	public boolean isChoosen()
	{
		return isChoosen;
	}

	public void setChoosen(boolean isChoosen)
	{
		this.isChoosen = isChoosen;
	}

}
