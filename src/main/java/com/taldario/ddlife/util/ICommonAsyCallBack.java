/*
 * Callback handed both the raw JSON text and its parsed CommonBeanResult.
 */
package com.taldario.ddlife.util;

import com.taldario.ddlife.entity.CommonBeanResult;

public interface ICommonAsyCallBack {
	
	public void OnGetJson(String json,CommonBeanResult result);
}
