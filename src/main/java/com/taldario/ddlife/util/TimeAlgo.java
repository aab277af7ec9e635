/*
 * Computes whole-day differences between dates and formats an earlier date as a relative Chinese
 * label. Both helpers have a one-argument form that uses the current time. The label formatting
 * shares static DateFormat instances.
 */
package com.taldario.ddlife.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeAlgo {
	private static Calendar cdar ;
	 static DateFormat day=SimpleDateFormat.getDateInstance();
	 static DateFormat hour=new SimpleDateFormat("HH");
	 static DateFormat minute=new SimpleDateFormat("mm");
	 static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static int getSurplusDay(Date d2){
		Date d1 = new Date() ;
		return getSurplusDay(d1, d2);
	}
	
	/**
	 * The result truncates toward zero: d2 36 hours after d1 gives 1, and 36 hours before gives
	 * -1. A null date yields 0.
	 */
	public static int getSurplusDay(Date d1,Date d2){
		int day = 0;
		try{
			long diff =  d2.getTime() - d1.getTime();//这样得到的差值是毫秒级别
			Long days = diff / (1000 * 60 * 60 * 24);
			day = days.intValue();
		}catch(Exception e){
			e.printStackTrace();
		}
		return day; 
	}
	
	public static String getTime(Date d2){
		Date d1 = new Date();
		return getCompareTime(d1, d2);
	}

	public static String getCompareTime(Date d1,Date d2){
		String retStr = "";
		try {
			int h1 = Integer.parseInt(hour.format(d1));
			int	m1 = Integer.parseInt(minute.format(d1));
			int	h2 = Integer.parseInt(hour.format(d2));
			int m2 = Integer.parseInt(minute.format(d2));
			
			// Under one day the label uses seconds, minutes or whole hours. 90 seconds gives "1
			// 分钟前", 239 minutes gives "3 小时前", and a zero gap still shows "1 秒前".
			Long days = (d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24);
			if(days<1){
				Long min = Math.abs((d1.getTime() - d2.getTime()) / (1000* 60));
				if(min<=0)
				{
					long seconds = Math.abs((d1.getTime() - d2.getTime())/1000);
					if(seconds<=0)
					{
						retStr = "1 秒前";
					}else{
						retStr = seconds+" 秒前";
					}
				}
				if(min>0&&min<60){
					retStr = min+" 分钟前";
					
				}
				if(min>=60){
					retStr =  (min/60)+" 小时前";
				}
				
			}else{
				// Months count as 30 days, so 45 days gives "1月前" and 365 gives "12月前". Beyond a
				// year the full timestamp is shown.
				if(days<30){
					retStr = days+"天前";
				}else if(days<=365){
					retStr = (days/30)+"月前";
				}else if(days>365){
					retStr = formatter.format(d2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}
	
	
	/**
	 * Prints the whole-day count from now to a fixed parsed time.
	 */
	public static void main(String[] args) throws ParseException {  
		  SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  Date d1 = new Date() ;
		  Date d2 = sdf.parse("2011-6-15 10:20:00");
		  System.out.println(getSurplusDay(d2));
	}  
}
