/*
 * Callback through which a caller receives an integer progress value.
 */
package com.taldario.ddlife.util;

public interface downCallBack {
	public void getProgress(int pos);
}
