/*
 * Shifts a longitude/latitude pair by offsets read from per-longitude CSV files, located through a
 * serialized index. The constructor loads the index once per process. cal asks findAndOffsetData
 * for the offsets of the point's two-decimal grid cell, adds them, and returns the input unchanged
 * when none are found. On a miss, findAndOffsetData reads the index-described line range and
 * caches every row, so later points in that longitude column come from memory.
 */
package com.taldario.android.locationa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class OffsetCalServiceCachedImpl {

	/**
	 * Maps a two-decimal longitude to "column.start", "column.end" and "lat.min"; shared by all
	 * instances and null until a load succeeds.
	 */
	private static Map<String,Map<String,String>> offsetIndexMap;

	private String indexFilePath;
	
	private String dataFilePathName;
	
	
	/**
	 * Maps grid key "lon,lat" to {longitude offset, latitude offset}, shared across instances.
	 */
	private static Map<String, double[]> cacheMap = new ConcurrentHashMap<String, double[]>();
	
	Logger log = Logger.getLogger("OFFSET");
	
	public final String FILE_PREFIX="offset_";
	
	public final String FILE_SUFFIX=".csv";
	
	/**
	 * 第一个参数是 索引文件的路径（最后需要包含路径名分隔符） 第二个参数是  离线文件所在的路径（最后需要包含路径名分隔符）
	 * @param indexFilePath
	 * @param dataFilePathName
	 */
	public OffsetCalServiceCachedImpl(String indexFilePath,String dataFilePathName) {
		this.indexFilePath=indexFilePath;
		this.dataFilePathName=dataFilePathName;
		
		// After a failed load the map stays null, and the next construction tries again.
		if(offsetIndexMap==null){
			ObjectInputStream objIn=null;
			try {
				objIn = new ObjectInputStream(new FileInputStream(indexFilePath));
				offsetIndexMap=(Map<String, Map<String, String>>) objIn.readObject();
				log.info("\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\u0279\ufffd!");
			} catch (IOException e) {
				e.printStackTrace();
				log.info("\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\u02bc\ufffd\ufffd\u02a7\ufffd\ufffd!");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				log.info("\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\u02bc\ufffd\ufffd\u02a7\ufffd\ufffd!");
			} finally {
				try {
					if(objIn!=null)
						objIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 

	}

	/**
	 * 返回 经度  和  维度在偏移后的值，如果没有则返回原始值
	 * 
	 * @param longitude
	 * @param latitude
	 * @return
	 */

	double[] cal(double longitude,double latitude){
		
		double[] offsetData=findAndOffsetData(String.valueOf(longitude),String.valueOf(latitude));
		if(offsetData!=null){	
			// BigDecimal built from Double.toString keeps the decimal sum exact, so 0.1 plus 0.2
			// gives 0.3 rather than 0.30000000000000004.
			BigDecimal b1=new BigDecimal(Double.toString(longitude));
			BigDecimal b2=new BigDecimal(Double.toString(latitude));
			BigDecimal b3=new BigDecimal(Double.toString(offsetData[0]));
			BigDecimal b4=new BigDecimal(Double.toString(offsetData[1]));
			double lon=b1.add(b3).doubleValue();
			double lat=b2.add(b4).doubleValue();
			return new double[]{lon,lat};
		}
		return new double[]{longitude,latitude};
	}
		/**
		 * 检索离线文件
		 * @param longitude
		 * @param latitude
		 * @return 返回一个double类型数组 第一个元素为longitude偏移量 第二个元素为latitude偏移量
		 */
		double[] findAndOffsetData(String longitude,String latitude)
		{
			// Truncates to two decimals without rounding: "121.4737" becomes "121.47". The string
			// needs a '.'; missing decimal digits are padded with zeros, so "121.5" becomes "121.50".
			String lon=(longitude+"00").substring(0, longitude.indexOf(".")+3);
			String lat=(latitude+"00").substring(0, latitude.indexOf(".")+3);
			String key=lon+","+lat;
			double[] result=null;
			
			FileReader fileIn=null;
			LineNumberReader lineReader=null;
			try {				
				if(cacheMap.containsKey(key)){
					log.info("find cached key!");
					result=cacheMap.get(key);
					return result;
				}
				// A longitude with no index entry yields null, so cal falls back to the raw
				// values.
				if(!offsetIndexMap.containsKey(lon)){
					log.info("can not find index");
					return null;
				}
				
				Integer start=Integer.valueOf(offsetIndexMap.get(lon).get("column.start"));
				Integer end=Integer.valueOf(offsetIndexMap.get(lon).get("column.end"));
				
				String latMin=offsetIndexMap.get(lon).get("lat.min");
				String keyMin=lon+","+latMin;
				
				// A cached first row of the column is taken to mean the column is already loaded,
				// so the file is not reread and the cached value for key, possibly null, is
				// returned.
				if(cacheMap.containsKey(keyMin)){
					result=cacheMap.get(key);
					return result;
				}
				
				log.info("begin at: "+start);
				log.info("total is: "+(end-start+1));
				
				File dataFile=new File(getDataFilePath(longitude));
				fileIn=new FileReader(dataFile);
				lineReader=new LineNumberReader(fileIn);
				String str=null;
				int k=0;
				while((str=lineReader.readLine())!=null){
					if(k>end-start)
						break;
						
						// LineNumberReader reports lines read so far, so the first line is 1 and
						// only lines start through end are parsed.
						if(start<=lineReader.getLineNumber()&&end>=lineReader.getLineNumber()){
							String[] data=str.split(",");
							// Fields are quoted; stripping the first and last character of fields
							// 0, 1, 4 and 5 yields longitude, latitude and the two offsets.
							String lonData=data[0].substring(1, data[0].length()-1);
							String latData=data[1].substring(1, data[1].length()-1);
							
							double[] offsets=new double[2];
							offsets[0]=Double.valueOf(data[4].substring(1, data[4].length()-1));
							offsets[1]=Double.valueOf(data[5].substring(1, data[5].length()-1));
							String cacheKey=lonData+","+latData;
							
							// k counts newly cached rows and ends the loop after end - start + 1
							// of them. Only a row matching key becomes the result, so null comes
							// back when the column lacks it.
							if(cacheMap.get(cacheKey)==null){
								cacheMap.put(cacheKey, offsets);
								if(key.equals(lonData+","+latData)){
									result=offsets;
								}
								k++;
							}
						}
					}
			} catch (IOException e) {
				log.info(e.getMessage());
				throw new RuntimeException("IOException");
			} finally {
				try {
					if(fileIn!=null)
						fileIn.close();
					if(lineReader!=null)
						lineReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	
	private String getDataFilePath(String longitude)
	{
		if(longitude == null || longitude.equals("")){
			log.info("\ufffd\u013c\ufffd\ufffd\ufffd\u03aa\ufffd\u0563\ufffd\ufffd\u07b7\ufffd\ufffd\ufffd\ufffd!");
			throw new RuntimeException("error longitude");
		}
		// Uses the integer part of the untruncated longitude, which needs a '.' and must lie in
		// 73..134; "121.4737" selects offset_121.csv.
		String lon=longitude.substring(0, longitude.indexOf("."));
		if(Integer.valueOf(lon)<73 ||Integer.valueOf(lon)>134){
			log.info("\ufffd\ufffd\uacbb\ufffd\ufffd\u01ab\ufffd\ufffd\ufffd\ufffd\u0777\ufffd\u03a7\ufffd\ufffd!");
			throw new RuntimeException("error longitude");
		}
		return dataFilePathName+FILE_PREFIX+lon+FILE_SUFFIX;
	}
	
}
