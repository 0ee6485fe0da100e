package com.evralin.bean;

/**
 * One entry of ProductPrices' price comparison. Nothing reads its fields, so it has none.
 */
public class PriceCompareBean {
}
