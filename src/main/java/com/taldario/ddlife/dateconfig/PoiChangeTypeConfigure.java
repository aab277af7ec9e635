/*
 * Builds two-level pick lists for the filter menus from data that DateConfigure returns for the
 * located or current city id given by DdUtil. Each builder returns a SparseArray in which key 0
 * holds the top-level names and key 1 holds a jagged array of second-level display names, one row
 * per top-level entry. Where it is present, key 2 holds the matching keywords at the same indexes.
 * An exception is printed and gives a null result. A null or empty top-level list gives null from
 * getNearType and an empty SparseArray from the other builders.
 */
package com.taldario.ddlife.dateconfig;

import android.app.Activity;
import android.util.SparseArray;

import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PoiChangeTypeConfigure {
	
	/*
	 * 获取定位城市的周边分类及其二级分类
	 */
	public static SparseArray<Object> getNearType(Activity mthis) {
		
		try {
			SparseArray<Object> array = new SparseArray<Object>();
			String id=DdUtil.getLocationCityId(mthis)+"";
					ArrayList<String> temp = DateConfigure.getNearPoiTypeName(id,mthis);
					if (temp != null && temp.size() > 0) {
						
						for (int i = 0; i < temp.size(); i++) {
							// Drops one fixed category by its exact name before the arrays are
							// sized, so channel has one slot per remaining entry.
							if (temp.get(i).toString().equals("折扣特卖")) {
								temp.remove(i);
							}
						}
						
						String channel[] = new String[temp.size()];
						for (int i = 0; i < temp.size(); i++) {
							// Commas are stripped from the top-level names, and the stripped name
							// is then used as the key for the second-level lookup.
							channel[i] = temp.get(i).toString().replace(",", "");
						}
						array.put(0, channel);
						String channelDetail[][] = new String[channel.length][];
						String channelName[][] = new String[channel.length][];
						
						// Row i of channelDetail and of channelName both belong to channel[i], so
						// the three arrays must stay aligned by index for the menu to pair names
						// with keywords.
						for (int i = 0; i < channel.length; i++) {
							
							ArrayList<String> tempTwo = DateConfigure.getNearPoiTypeNameForTwo(DdUtil.getLocationCityId(mthis)+"",channel[i].replace(",",""),mthis);
							if (tempTwo != null) {
								String ww[] = new String[tempTwo.size()];
								String tt[] = new String[tempTwo.size()];
								for(int j=0;j<tempTwo.size();j++){
									// 每项为 "显示名,关键字"
									String[] qq=tempTwo.get(j).toString().split(",");
									// An entry without a comma gets an empty keyword. For example,
									// "A,b" gives name A and keyword b, "A," also gives only ["A"]
									// after split and so keyword "", and any part after a second
									// comma is ignored.
									if(qq.length>1){
										tt[j]=qq[1];
										ww[j]=qq[0];
									}else{
										tt[j]="";
										ww[j]=qq[0];
									}
								}
								channelName[i]=tt;
								channelDetail[i] = ww;
							} else {
								// With no second-level list, the row holds just the top-level name
								// with an empty keyword, so the menu still offers one choice under
								// that entry.
								channelDetail[i] = new String[]{channel[i].replace(",", "")};
								channelName[i]=new String[]{""};
							}

						}
						
						array.put(1,channelDetail);
						array.put(2,channelName);
						return array;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			return null;
		}
	
	
	    /*
	     * 获取定位城市的区县及商圈
	     */
		public static SparseArray<Object> getCouDisShangType(Activity mthis){
			try {
				SparseArray<Object> array = new SparseArray<Object>();
					// Uses the located city id, while getLifeShangType uses the current city id;
					// apart from that, the two methods build the same structure.
					ArrayList<String> tempDis = DateConfigure.getAllDistrict(DdUtil.getLocationCityId(mthis)+"", mthis);
						if (tempDis != null && tempDis.size() > 0) {
							
							String area[] = new String[tempDis.size()];
							for (int i = 0; i < tempDis.size(); i++) {
								area[i] = tempDis.get(i).toString();
							}
							array.put(0, area);
							String areaDetail[][] = new String[area.length][];
							String keyName[][] = new String[area.length][];
						
						for (int i = 0; i < area.length; i++) {
							ArrayList<HashMap> tempTwo = DateConfigure.getArea(DdUtil.getLocationCityId(mthis)+"", area[i].replace(",", ""), mthis);
							// Unlike the category builders, an empty second-level list here also
							// falls back to the single district-name row.
							if (tempTwo != null&&tempTwo.size()!=0){
								String ww[] = new String[tempTwo.size()];
								String tt[] = new String[tempTwo.size()];
								for(int j=0;j<tempTwo.size();j++){
									// A missing keyName becomes an empty keyword. showName is
									// required: if it is missing, the toString call throws and the
									// catch turns the whole result into null. Only the text before
									// the first comma is shown, so "X,Y" shows X.
									String te=tempTwo.get(j).get("keyName")==null?"":tempTwo.get(j).get("keyName").toString();
									tt[j]=te;
									String s=tempTwo.get(j).get("showName").toString();
									ww[j] = s.split(",")[0];
								}
								keyName[i] = tt;
								areaDetail[i] = ww;
							}else{
								areaDetail[i] = new String[]{area[i].replace(",", "")};
								keyName[i] =new String[]{""};
							}

						   }
						
						array.put(1,areaDetail);
						array.put(2,keyName);
						return array;
				}

				return array;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		
	/*
	 * 获取当前城市的区县及商圈
	 */
	public static SparseArray<Object> getLifeShangType(Activity mthis){
		try {
			SparseArray<Object> array = new SparseArray<Object>();
				// Keyed by DdUtil.getCurrentCityId instead of the located city; the rest mirrors
				// getCouDisShangType.
				ArrayList<String> tempDis = DateConfigure.getAllDistrict(DdUtil.getCurrentCityId(mthis)+"", mthis);
					if (tempDis != null && tempDis.size() > 0) {
						
						String area[] = new String[tempDis.size()];
						for (int i = 0; i < tempDis.size(); i++) {
							area[i] = tempDis.get(i).toString();
						}
						array.put(0, area);
						String areaDetail[][] = new String[area.length][];
						String keyName[][] = new String[area.length][];
					
					for (int i = 0; i < area.length; i++) {
						ArrayList<HashMap> tempTwo = DateConfigure.getArea(DdUtil.getCurrentCityId(mthis)+"", area[i].replace(",", ""), mthis);
						if(tempTwo != null&&tempTwo.size()!=0){
							String ww[] = new String[tempTwo.size()];
							String tt[] = new String[tempTwo.size()];
							for(int j=0;j<tempTwo.size();j++){
								String te=tempTwo.get(j).get("keyName")==null?"":tempTwo.get(j).get("keyName").toString();
								tt[j]=te;
								String s=tempTwo.get(j).get("showName").toString();
								ww[j] = s.split(",")[0];
							}
							keyName[i] = tt;
							areaDetail[i] = ww;
						}else{
							areaDetail[i] = new String[]{area[i].replace(",", "")};
							keyName[i] =new String[]{""};
						}

					   }
					
					array.put(1,areaDetail);
					array.put(2,keyName);
					return array;
			}

			return array;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/*
	 * 获取当前城市的生活分类及其二级分类
	 */
	public static SparseArray<Object> getLifeType(Activity mthis) {
		try {
			SparseArray<Object> arrayLife = new SparseArray<Object>();
			// The same value is passed to both the first-level and the second-level lookup, so the
			// sub-lists match the channels they belong to.
			String keyCourt="5";
					ArrayList<String> tempChannel = DateConfigure.getPoiTypeName(DdUtil.getCurrentCityId(mthis)+"",keyCourt,mthis);
					if (tempChannel != null && tempChannel.size() > 0) {
						
						for (int i = 0; i < tempChannel.size(); i++) {
							if (tempChannel.get(i).toString().equals("折扣特卖")) {
								tempChannel.remove(i);
							}
						}
						
						String channel[] = new String[tempChannel.size()];
						for (int i = 0; i < tempChannel.size(); i++) {
							// Unlike getNearType, commas are kept in the top-level names here.
							// They are stripped only for the second-level lookup and for the
							// fallback row.
							channel[i] = tempChannel.get(i).toString();
						}
						arrayLife.put(0, channel);
						String channelDetail[][] = new String[channel.length][];
						String channelName[][] = new String[channel.length][];
						
						for (int i = 0; i < channel.length; i++) {
							
							ArrayList<String> tempTwo = DateConfigure.getPoiTypeNameForTwo(DdUtil.getCurrentCityId(mthis)+"",channel[i].replace(",",""),keyCourt,mthis);
							if (tempTwo != null) {
								String ww[] = new String[tempTwo.size()];
								String tt[] = new String[tempTwo.size()];
								for(int j=0;j<tempTwo.size();j++){
									// 每项为 "显示名,关键字"
									String[] qq=tempTwo.get(j).toString().split(",");
									if(qq.length>1){
										tt[j]=qq[1];
										ww[j]=qq[0];
									}else{
										tt[j]="";
										ww[j]=qq[0];
									}
								}
								channelName[i]=tt;
								channelDetail[i] = ww;
							} else {
								channelDetail[i] = new String[]{channel[i].replace(",", "")};
								channelName[i]=new String[]{""};
							}

						}
						
						arrayLife.put(1,channelDetail);
						arrayLife.put(2,channelName);
						return arrayLife;
					}
					return arrayLife;
				} catch (Exception e) {
					e.printStackTrace();
				}
			return null;
		}
	
	public static Map getCity(Activity mthis){
		return null;
	}
	
	/*
	 * 获取代金券二级数据
	 */
	public static SparseArray<Object> getCouponType(Activity mthis,String mapid) {
		
		try {
			SparseArray<Object> arrayCoupon = new SparseArray<Object>();
					// The title of entry 0 is never read: slot 0 always gets a fixed label, and
					// every other slot uses its own map's title.
					ArrayList<HashMap> tempChannel = DateConfigure.getCouponDate(mthis,mapid);
					if (tempChannel != null && tempChannel.size() > 0) {
						String channel[] = new String[tempChannel.size()];
						for (int i = 0; i < tempChannel.size(); i++) {
							if(i==0){
								channel[i] ="全部";
							}else{
								channel[i] = tempChannel.get(i).get("title").toString();
							}
						}
						arrayCoupon.put(0, channel);
						String channelDetail[][] = new String[channel.length][];
						
						for (int i = 0; i < channel.length; i++) {
							
							// The lookup uses the displayed label, so slot 0 queries with the
							// fixed label and not with entry 0's title.
							ArrayList<String> tempTwo = DateConfigure.getCouponDateFowType(mthis,mapid,channel[i]);
							if (tempTwo.size()!=0) {
								String ww[] = new String[tempTwo.size()];
								for(int j=0;j<tempTwo.size();j++){
									String[] qq=tempTwo.get(j).toString().split(",");
									// Both branches keep only the text before the first comma;
									// this method builds no keyword row.
									if(qq.length>1){
										ww[j]=qq[0];
									}else{
										ww[j]=qq[0];
									}
								}
								channelDetail[i] = ww;
							} else {
								// An empty row 0 gets no sub-choices, while any other empty row
								// gets the single fixed label as its only choice.
								if(i==0){
									channelDetail[i] = new String[]{};
								}else{
									channelDetail[i] = new String[]{"全部"};
								}
								
							}
							
						}
						arrayCoupon.put(1,channelDetail);
						return arrayCoupon;
					}
					return arrayCoupon;
				} catch (Exception e) {
					e.printStackTrace();
				}
			return null;
		}
	
}
