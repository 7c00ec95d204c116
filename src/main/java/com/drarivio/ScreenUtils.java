/*
 * Keeps two static screen flags that start true and are reset from the configuration and display
 * metrics on each dpToPx call, so they describe the most recent call's context.
 */
package com.drarivio;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

final class ScreenUtils
{
	static boolean largeScreen = true;
	static boolean highDensity = true;

	// converts dp to pixels, noting the screen's size and density for CellsView.updateSizes
	static int dpToPx(Context context, int dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		largeScreen = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		highDensity = metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH;
		// Adding 0.5 before truncating rounds to the nearest pixel, so 3 dp at density 1.5 gives
		// 4.5, which becomes 5.
		return (int) (dp * metrics.density + 0.5f);
	}
}
