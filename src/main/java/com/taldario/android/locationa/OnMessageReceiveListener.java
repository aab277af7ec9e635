/*
 * Callback that receives one message as a plain string.
 */
package com.taldario.android.locationa;

public interface OnMessageReceiveListener {
	/**
	 * 接受一条消息
	 * 
	 * @param msg
	 */
	public void onMessageReceive(String msg);
}
