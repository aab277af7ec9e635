/*
 * Declares one callback, geturl, that is handed a URL string.
 */
package com.taldario.ddlife.util;

public interface MyUrlCallBack {

	public void geturl(String url );
	
}
