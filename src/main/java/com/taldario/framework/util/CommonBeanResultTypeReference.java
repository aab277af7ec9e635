/*
 * A Jackson TypeReference that keeps the generic type CommonBeanResult<Map> at runtime for JSON
 * mapping; owner links it to its DdutilAsyncTask.
 */
package com.taldario.framework.util;

import com.taldario.ddlife.entity.CommonBeanResult;

import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

class CommonBeanResultTypeReference extends TypeReference<CommonBeanResult<Map>>{
	final DdUtil.DdutilAsyncTask owner;

	CommonBeanResultTypeReference(DdUtil.DdutilAsyncTask ddutilAsyncTask) {
		this.owner = ddutilAsyncTask;
	}
}
