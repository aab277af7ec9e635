/*
 * Declares one no-argument callback, OnLogin, with no return value.
 */
package com.taldario.ddlife.util;

public interface ILoginCallBack {
	
	public void OnLogin();
	
}
