package com.taldario.android.locationa;

/**
 * Single-method callback that passes a text message for display.
 */
public interface Monitor {
	/**
	 * 显示信息
	 * 
	 * @param msg
	 */
	void showMessage(String msg);

}
