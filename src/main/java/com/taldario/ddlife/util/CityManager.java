/*
 * Keeps the current city selection and builds city lists from configuration or from saved
 * preferences. setCity caches a bean and saves comma-joined numbers and names. getCity returns the
 * cached bean, or a default from getDefalutCity. That method prefers the configured city_list and
 * reads the saved strings only when configuration is empty. Configuration is read through the
 * inherited mthis, and preferences through the constructor's context.
 */
package com.taldario.ddlife.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldario.android.locationa.LocationHandler;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CityData;
import com.taldario.ddlife.entity.CityDataBean;
import com.taldario.framework.activity.TaldarioActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityManager extends TaldarioActivity{
private static CityManager instance;
private CityDataBean cityDataBean;
private Context context;


LocationHandler handler=null;

public CityManager(Context context)
{
	this.context=context;
}


	public void setCity(CityDataBean acityDataBean)
	{
		cityDataBean=acityDataBean;
		
	StringBuffer sb=new StringBuffer();	
	StringBuffer cityname=new StringBuffer();
		for(CityData cd:cityDataBean.getCd())
		{
			sb.append(cd.getCityno()).append(",");
			cityname.append(cd.getCityname()).append(",");
		}
		// Each saved value ends with a trailing comma, e.g. "21,25,"; String.split drops the
		// trailing empty entry when it is read back.
		SharedPreferences preferences=context.getSharedPreferences("taldario_life", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString("cityno", sb.toString());
		editor.putString("cityname", cityname.toString());
		editor.commit();
	}
	
	
	public CityDataBean getCity()
	{
		if(cityDataBean!=null)
		{
			 return cityDataBean;
		}else{
			cityDataBean=getDefalutCity();
		  return cityDataBean;
		}
	}
	
	/**
	 * Each city_list entry becomes its own one-entry map of code to name text, in the map's
	 * iteration order. An empty or missing configuration yields an empty list.
	 */
	public ArrayList<LinkedHashMap<String, String>> getAllcity() {
		
		Map map=DateConfigure.getAllCity(this.mthis);
		ArrayList<LinkedHashMap<String, String>> allcity = new ArrayList<LinkedHashMap<String, String>>();
		if(map!=null&&map.size()>0){
			LinkedHashMap Cl=(LinkedHashMap)map.get("city_list");
			 for(Object key:Cl.keySet()){
				 LinkedHashMap test=new LinkedHashMap();
				 test.put(key.toString(),Cl.get(key).toString());
				 allcity.add(test);
				
		   }
			
			return	 allcity;
		}
		return allcity;
	}
	/**
	 * Names and numbers are paired by index. With configuration present, order follows
	 * getAllCityNo and each name is the cityname of the matching city_list entry. Otherwise the
	 * saved strings, or five defaults, are split. Every number must parse as an int.
	 */
	private CityDataBean getDefalutCity()
	{
		
		CityDataBean cityDataBean=new CityDataBean();
		SharedPreferences preferences=context.getSharedPreferences("taldario_life", Context.MODE_PRIVATE);
		
		Map map=DateConfigure.getAllCity(this.mthis);
		List<Integer> cityCode=DateConfigure.getAllCityNo(this.mthis);
		String[] cityNo ; 
		String[] cityName;
		if(map!=null&&map.size()>0){
			int num=0;
			 cityNo    =new String[( (HashMap)map.get("city_list")).size()];
			 cityName=new String[cityNo.length];
			 
			for(Integer cityCodeitem: cityCode ){
			
				HashMap Cl=(HashMap)map.get("city_list");
				
				cityName[num]=(String)((HashMap)Cl.get(cityCodeitem.toString())).get("cityname");
				
				cityNo[num]=cityCodeitem.toString();
				num++;
			}
			
		} else{
			
			cityNo=	preferences.getString("cityno", "21,25,571,27,20").split(",");
			cityName=preferences.getString("cityname", "上海,南京,杭州,武汉,广州").split(",");
					
		}
				
		List<CityData> cd = new ArrayList<CityData>();
		for(int i=0,n=cityNo.length;i<n;i++)
		{
			CityData cityData=new CityData();
			cityData.setCityname(cityName[i]);
			cityData.setCityno(Integer.parseInt(cityNo[i]));
			cd.add(cityData);
		}

		cityDataBean.setCd(cd);
		return cityDataBean;
	}
	
	/**
	 * Searches a freshly built default list, not the cached selection, and returns the placeholder
	 * text when nothing matches. no must be non-null.
	 */
	public String getCityNameByNO(Integer no)
	{
		String cityname="定位中";
		CityDataBean cityDataBean=getDefalutCity();
		List<CityData> cd = cityDataBean.getCd();
		for(int i=0,n=cd.size();i<n;i++)
		{
			if(cd.get(i).getCityno()==no.intValue())
			{
				cityname=cd.get(i).getCityname();
				break;
			}
		
		}
		return cityname;
	}
}
