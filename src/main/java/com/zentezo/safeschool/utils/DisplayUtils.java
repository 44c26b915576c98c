/*
 * Converts density-independent pixels to screen pixels using the display density of the
 * application context held in a static field.
 */
package com.zentezo.safeschool.utils;

import com.zentezo.safeschool.GlobalContext;

public class DisplayUtils {

	public static GlobalContext context = GlobalContext.getInstance();

	public static int dpToPx(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.5 gives 15.
		return (int) (scale * dpValue + 0.5f);
	}

	private static Point2 cachedPoint = null;
	private static int counter = 0;

	public static class Point2 {
		public int x;
		public int y;

		@Override
		public String toString() {
			return "(" + x + "," + y + ")";
		}
	}

}
