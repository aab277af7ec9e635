/*
 * Keeps a record of the pages a user visits, as a comma-separated trail of numeric page IDs plus a
 * matching trail of class names. A static table maps each page class name to its ID string.
 * getIndex appends to both trails, and addIndex feeds it an activity's class name; both return the
 * ID trail. The trails are shared static state for the whole process, and no method here clears
 * them.
 */
package com.taldario.framework.analytics;

import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.util.DdUtil;

import java.util.HashMap;

/**
 * 用户浏览的页面(Activity)ID类
 * 页面(Activity)加入或更改时，注意更改此处
 *
 */
public class ClassIndex {
	/**
	 * Comma-separated ID trail; it grows by one entry per recognised visit, in visit order.
	 */
	public static StringBuffer current_last_index = new StringBuffer("");;// 保存已浏览页面的ID
	/**
	 * Holds the class names for the same visits, entry for entry with current_last_index.
	 */
	public static StringBuffer current_last_index_name = new StringBuffer("");// 保存已浏览页面的名字
	//保存统计的Activity ID
	public static HashMap<String, String> ActIndexMap = new HashMap<String, String>();
	static {
		// Keys must match the class name exactly as passed to getIndex; a name not in this table
		// is never recorded.
		ActIndexMap.put("MainActivity", "0");
		ActIndexMap.put("NearPoiActivity", "1");
		ActIndexMap.put("ResultPoiActivity", "2");
		ActIndexMap.put("PoiSearchActivity", "3");
		ActIndexMap.put("LifePoiActivity", "4");
		ActIndexMap.put("MoreArea", "5");
		ActIndexMap.put("DiscntListActivity", "6");
		ActIndexMap.put("CouponAndOffActivity", "7");
		ActIndexMap.put("CouponResultActivity", "8");
		ActIndexMap.put("PoiDetailActivity", "9");
		ActIndexMap.put("DisntDetailActivity", "10");
		ActIndexMap.put("CouponDetailActivity", "11");
		ActIndexMap.put("LoadMapAsyncTask", "12");
		ActIndexMap.put("DianPingListActivity", "13");
		ActIndexMap.put("PoiCommentActivity", "14");
		ActIndexMap.put("UploadPictureActivty", "15");
		ActIndexMap.put("PoiIntroActivity", "16");
		ActIndexMap.put("CheckErrorActivity", "17");
		ActIndexMap.put("RouteSearchActivity", "18");
		ActIndexMap.put("RouteSearchListActivity", "19");
		ActIndexMap.put("TabRouteSearchActivity", "20");
		ActIndexMap.put("NearStationActivity", "21");
		ActIndexMap.put("BusLineSearchActivity", "22");
		ActIndexMap.put("BusLineDetailActivity", "23");
		ActIndexMap.put("BusLineSearchActivity1", "24");
		ActIndexMap.put("CheckInListActivity", "25");
		ActIndexMap.put("CheckInListActivity1", "26");
		ActIndexMap.put("TAInfoActivity", "27");
		ActIndexMap.put("MyAreaListActivity", "28");
		ActIndexMap.put("BadgeListItemActivity", "29");
		ActIndexMap.put("BadgeListItemActivity1", "30");
		ActIndexMap.put("FunsActivity", "31");
		ActIndexMap.put("CheckInListActivity2", "32");
		ActIndexMap.put("SignDetailActivity", "33");
		ActIndexMap.put("SignUpActivity", "34");
		ActIndexMap.put("CheckInPoiListActivity", "35");
		ActIndexMap.put("MainCommunityActivity", "36");
		ActIndexMap.put("BbsActActivity", "37");
		ActIndexMap.put("PublishWordActivity", "38");
		ActIndexMap.put("BbsStreetActivity", "39");
		ActIndexMap.put("MainCommunityActivity1", "40");
		ActIndexMap.put("BbsDetailActivity", "41");
		ActIndexMap.put("CommunityCommentActivity", "42");
		ActIndexMap.put("PublishCommentActivity", "43");
		ActIndexMap.put("DrawSaveActivity", "44");
		ActIndexMap.put("MyInfoActivity", "45");
		ActIndexMap.put("MessageListActivity", "46");
		ActIndexMap.put("MyCollectionActivity", "47");
		ActIndexMap.put("MyCollectionActivity1", "48");
		ActIndexMap.put("MyTopicActivity", "49");
		ActIndexMap.put("FunsActivity1", "50");
		ActIndexMap.put("MyInfoModifiedActivity", "52");
		ActIndexMap.put("MoreActivity", "53");
		ActIndexMap.put("FirstChangeCityActivty", "54");
		ActIndexMap.put("LoginWeiboActivity", "55");
		ActIndexMap.put("NearFirstActivity", "56");
		ActIndexMap.put("SignInfoActivity", "57");
	}

	/**
	 * 返回页面INDEX ID
	 * @param clsname 页面名字（className）
	 * @return
	 */
	public static String getIndex(String clsname) {
		// Unknown names skip both appends, so the trail is returned unchanged. Repeat visits are
		// appended again, so "MainActivity, PoiDetailActivity, MainActivity" gives "0,9,0".
		if (ActIndexMap.containsKey(clsname)) {
			// The first entry has no leading comma; every later one is prefixed with ",", so the
			// trail never starts or ends with a separator.
			if (current_last_index.length() == 0) {
				current_last_index.append(ActIndexMap.get(clsname));
				current_last_index_name.append(clsname);
			} else {
				current_last_index.append(","
						+ ActIndexMap.get(clsname));
				current_last_index_name.append("," + clsname);
			}
		}
		return getCurrent_last_index().toString();
	}

	/**
	 * 返回页面INDEX ID
	 * @param activity 页面(Activity)对象
	 * @return
	 */
	public static String addIndex(BaseActivity activity) {
		// The trail returned by getIndex is discarded here and read again below; the value is the
		// same.
		getIndex(DdUtil.getClassName(activity));
		return getCurrent_last_index().toString();
	}

	/**
	 * Despite the name, returns the whole accumulated ID trail, not only the last ID.
	 */
	public static String getCurrent_last_index() {
		return current_last_index.toString();
	}

}
