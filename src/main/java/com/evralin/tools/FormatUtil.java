/*
 * Formats numbers with at most three decimals and no trailing zeros; weights of 1000 grams or more
 * switch to kilograms, so 1500 gives 1.5kg and 999.5 gives 999.5g.
 */
package com.evralin.tools;

import java.text.DecimalFormat;

public class FormatUtil {
	
	static DecimalFormat format = new DecimalFormat("####0.###");
	
	public static String getFormatWeight(float weight) {
		String w;
		if (weight >= 1000) {
			w = format.format(weight / 1000) + "kg";
		} else {
			w = format.format(weight) + "g";
		}
		return w;
	}
	
	public static String getFormatNum(float num) {
		return format.format(num);
	}
}
