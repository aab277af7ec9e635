/*
 * Callback given raw JSON, its parsed CommonBeanResult and one untyped extra object.
 */
package com.taldario.ddlife.util;

import com.taldario.ddlife.entity.CommonBeanResult;

public interface ICustomerAsyCB {
	
	public void OnGetJson(String json,CommonBeanResult result,Object objext1);
}
