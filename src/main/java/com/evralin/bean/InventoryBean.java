package com.evralin.bean;

/**
 * Which product a cart line holds (id and type), for asking about stock.
 */
public class InventoryBean {
	private Integer id;
	private Integer type;

	public InventoryBean(Integer id, Integer type) {
		super();
		this.id = id;
		this.type = type;
	}
}
