/*
 * A LinkedHashMap that can be put into a Bundle as a Parcelable under a caller-chosen key. Both
 * getBundle variants return null for a null map. The HashMap variant first copies the entries into
 * a new TaldaRio.
 */
package com.taldario.framework.util;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class TaldaRio  extends LinkedHashMap implements Parcelable {
	public static String key = "com.taldario.framework.util.TaldaRio";
	
	/**
	 * ddmap的拷贝对象
	 * @param dk 键值
	 * @param taldaRio ddMap对象
	 * @return 返回该键值对应的拷贝对象
	 */
	public static Bundle getBundle(String dk,TaldaRio taldaRio) {
		Bundle bundle = null;
		if (taldaRio!=null) {
			bundle = new Bundle();
			bundle.putParcelable(dk, (Parcelable)taldaRio);
		}
		return bundle;
	}
	
	/**
	 * HashMap转ddMap的拷贝对象
	 * @param dk 键值
	 * @param pMap to taldaRio
	 * @return 返回该键值对应的拷贝对象
	 */
	public static Bundle getBundle(String dk,HashMap pMap) {
		Bundle bundle = null;
		if (pMap!=null) {
			// The copy is shallow: keys and values are the same objects as in pMap.
			TaldaRio hMap = new TaldaRio();
			// Entries are added in the HashMap's iteration order, which the LinkedHashMap then
			// keeps.
			for (Object item  : pMap.keySet()) {
				hMap.put(item, pMap.get(item));
			}
			bundle = new Bundle();
			bundle.putParcelable(dk, (Parcelable)hMap);
		}
		return bundle;
	}
	
	 @Override
	 public int describeContents() {
	  // 0 means the parcel holds no file descriptors.
	  return 0;
	 }
	 @Override
	 public void writeToParcel(Parcel parcel, int flags) {
	 }
}
