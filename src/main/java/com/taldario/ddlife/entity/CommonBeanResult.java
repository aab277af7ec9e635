/*
 * Generic bean that Jackson fills from a reply; T is the element type of resultList.
 */
package com.taldario.ddlife.entity;

import java.util.List;
import java.util.Map;

/**
 * The server's reply envelope: {"infoMap":{…},"resultList":[…],"resultMap":[…]}.
 */
public class CommonBeanResult<T> {
	/**
	 * Kept as a raw map, so callers look up keys such as city_list and check their types
	 * themselves.
	 */
	private Map infoMap;
	private List<T> resultList;
	private List<Map> resultMap;

	/**
	 * The no-argument constructor lets Jackson create the object before it sets the fields.
	 */
	public CommonBeanResult() {
	}

	public Map getInfoMap() {
		return infoMap;
	}

	public void setInfoMap(Map infoMap) {
		this.infoMap = infoMap;
	}

	public List<T> getResultList() {
		return resultList;
	}

	public void setResultList(List<T> resultList) {
		this.resultList = resultList;
	}

	public List<Map> getResultMap() {
		return resultMap;
	}

	public void setResultMap(List<Map> resultMap) {
		this.resultMap = resultMap;
	}
}
