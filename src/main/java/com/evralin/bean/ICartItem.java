package com.evralin.bean;

import java.io.Serializable;

/**
 * What a cart line needs from an item. BuyItemBean reads weight, price, id, type and image path
 * through it.
 */
public interface ICartItem extends Serializable
{

	String getImagePath();

	Integer getId();

	Integer getType();

	float getWeight();

	Float getPrice();

	int getInventorycount();

	String getName();

	String getComment();

}
