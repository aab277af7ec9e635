/*
 * Holds static table-name strings for system version, version-update records and city data.
 */
package com.taldario.framework.sql;

public class TableName {

	
	/**最后版本更新时间**/
	public static String SYS_VERSION = "sys_version";
	
	/**版本更新记录**/
	public static String VERSION_UPDATE = "version_update";
	
	
	/**城市部署表**/
	public static String CITY_DATA = "city_data";
}
