// Replacement of the com.tools MathUtils helper, written from its callers: dip2px(Context,float).
package com.tools;

import android.content.Context;

/**
 * Unit conversions for layout sizes.
 */
public class MathUtils {

	/** Density-independent pixels to pixels, rounded. */
	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
