package com.dorbero.chargemastewifi;

import android.content.Context;

public class AppUtil {
	/**
	 * Converts density-independent pixels to pixels for the screen of the given context.
	 */
	public static int dip2Px(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
