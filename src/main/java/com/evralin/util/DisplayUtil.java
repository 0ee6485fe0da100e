package com.evralin.util;

import android.content.Context;

public class DisplayUtil {
	/**
	 * dp to pixels on this screen, rounded: 10dp at density 3 gives 30.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
