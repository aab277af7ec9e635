/*
 * Offers a static view-optimization hook whose body is empty, so calls do nothing.
 */
package com.taldario.ddlife.util;

import android.view.View;

public class ViewOptimizeUtil {
	public static void optimizeView(View v) {
	}
}
