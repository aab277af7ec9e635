/*
 * Declares one callback that receives a list of string values.
 */
package com.taldario.ddlife.util;

import java.util.ArrayList;

public interface ICallBack {

	/**
	 * 回调方法
	 * @param values
	 */
	public void OnCallBack(ArrayList<String> values);
}
