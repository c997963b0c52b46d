/*
 * Multiplies dp by the display density, so 10 dp on a density of 2.0 gives 20 pixels.
 */
package miletix.realcarauction.commons;

import android.content.Context;

public class Utilities {
	/**
	 * Converts a size in dp to pixels by the display density.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
