/*
 * Wraps a raw Map so string lookups return an empty string instead of null; non-string values fail
 * the cast.
 */
package com.taldario.ddlife.util;

import java.util.Map;

public class MapProxy {
	
	public Map mapObj = null;
	
	public MapProxy(Map map) {
		this.mapObj = map;
	}

	/**
	 * 取字符串值，map为空或无此键时返回空串
	 */
	public String get(String key){
		if(mapObj==null){
			return "";
		}
		String obj = (String) mapObj.get(key);
		if(obj==null){
			return "";			
		}
		return obj;
	}
}
