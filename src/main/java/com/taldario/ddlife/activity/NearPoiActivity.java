/*
 * Shows a paged list of places around either the device's position or, when started with
 * "isFinal", destination coordinates passed in the intent. Three header controls (radius,
 * category, sort) open single-choice dialogs. Their handlers rebuild a request URL for the
 * nearby-search, coupon-search or gas-station endpoint, then start a fetch through the inherited
 * paging calls (reload/reloadandInti and getJson). OnGetJson turns each JSON item into a row map
 * appended to the shared list, and ListAdapter draws those maps. The flags isCoupon, isGasStation
 * and isHotel, together with the header labels that are read back as radius and sort, decide both
 * the next URL and how rows look. onCreate binds the controls before init runs, and the first
 * query waits for the address callback registered in init.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.dateconfig.PoiChangeTypeConfigure;
import com.taldario.ddlife.dateconfig.ShaixuanData;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.ICallBack;
import com.taldario.ddlife.util.Tip;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class NearPoiActivity extends PageingListViewActivity implements View.OnClickListener{

	/**
	 * Page title; set to the destination-area text or the "nearby" text depending on isFinal.
	 */
	TextView tvztitle;

	/**
	 * Radius header. Its text, such as "1000m", is parsed back into the scope parameter by the
	 * dialogs, so every label set here keeps the form digits followed by "m".
	 */
	TextView tvSpinnerBusiness;
	TextView tvSpinnerType;
	/**
	 * Sort header; getSort maps its current text to the order parameter, so its wording must match
	 * the hotsort entries.
	 */
	TextView tvSpinnerSort;
	ImageView ivSpinnerBusiness, ivSpinnerType, ivSpinnerSort;
	ImageView ivNearRightImg;
	
	/**
	 * Destination coordinates from the intent, "0" when the extra is absent. They replace the
	 * device position only when isFinal is true.
	 */
	String gpx;
	String gpy;

	int mCurrentCityID;
	ProgressDialog mProgressDialog;
	ImageDownloader imageSDownloader;
	public SharedPreferences preferences;
	public String isShowPic;
	ImageView ib;
	/**
	 * Gas-station filters by index: 0 brand, 1 oil type, 2 matFac, 3 payMode. Every gas URL reads
	 * indexes 0 to 3.
	 */
	ArrayList<String> gasList;
	boolean isGasStation = false, isHotel = false;
	/**
	 * Position used by the gas URLs and the first query, x at index 0 and y at index 1. It is
	 * replaced in onCreate and again in the address callback.
	 */
	String[] xy = { "0", "0" };

	/**
	 * Selected indexes into distance, searchType and hotsort/hotCouponsort, passed back as the
	 * preselected item when a dialog reopens. saveDistance 1 matches the initial "1000m" label.
	 */
	int saveDistance = 1, saveType = 1, saveSort = 0;
	
	/**
	 * Category data from init: key 0 holds the category names (searchType), key 1 the sub-items of
	 * each category (TypeDetail), key 2 keyName.
	 */
	SparseArray<Object> dataArray = null;
	String[] searchType = null;
	String[][] TypeDetail = null, keyName = null;
	Bundle savedInstanceState;

	/**
	 * Keyword sent as keyname to the nearby search; replaced by whichever category or sub-item was
	 * last chosen.
	 */
	String strShaixuan = "美食";
	boolean isCoupon = false;
	/**
	 * Coupon order value, one of "distance", "distance_new" or "distance_hot", chosen by the sort
	 * dialog while isCoupon is set.
	 */
	String orderDistance = "distance";
	boolean isLocationfinish = false;
	
	/*
	 *  附近商户终点周边标志，默认为 false；
	 *  true：终点周边
	 *  false：附近
	 */
	boolean isFinal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DDService.ps = null;
		this.savedInstanceState = savedInstanceState;

		setNeedsearch("SEARCH_POI_CODE");// 搜索POI；
		setContentView(R.layout.near_poi_list);
		DdUtil.initUsuBackBtn(this);
		DdUtil.enableRightSearchBtn(this);

		needLoactioninit();
		needRe = true;
		needShowLocalAddr(mthis);
		// Destination mode is fixed for the life of the activity; later branches check this flag
		// to pick gpx/gpy and Preferences.MYCITYID over the device position and located city.
		isFinal = getIntent().getBooleanExtra("isFinal", false);
		String rawgpx = getIntent().getStringExtra("gpx");
		String rawgpy = getIntent().getStringExtra("gpy");
		gpx = rawgpx == null ? "0" : rawgpx;
		gpy = rawgpy == null ? "0" : rawgpy;

		// Four empty placeholders so gasList.get(0..3) works before the oil menu has returned any
		// filters.
		gasList = new ArrayList<String>();
		gasList.add("");
		gasList.add("");
		gasList.add("");
		gasList.add("");
		setNeedurl(false);
		preferences = getSharedPreferences("taldario_life", android.content.Context.MODE_PRIVATE);
		mCurrentCityID = preferences.getInt("currentcityid", 21);
		isShowPic = preferences.getString("isshowadpic", "");
		// The header TextViews must exist before init or any dialog reads their labels, and
		// listView must be assigned before init attaches the item click listener.
		initControls();
		listView = (PullToRefreshListView) findViewById(R.id.nearListView);
		listView.setDivider(null);
		imageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/ddsignupnearsignuplist/images/");
		imageSDownloader.readBitMapFromLocal(false);
		
		DdUtil.hideInput(mthis);
		// The base onCreate runs only after the layout, controls, listView and image downloader
		// are set up.
		super.onCreate(savedInstanceState);
		// Destination mode hides the search icon and footer, and starts on distance index 0 so the
		// dialog preselects the 500 m entry that doGetJson shows in this mode.
		if(isFinal) {
			tvztitle.setText("终点周边商户");
			ivNearRightImg.setVisibility(View.GONE);
			if(findViewById(R.id.footerbar1) != null) {
				findViewById(R.id.footerbar1).setVisibility(View.GONE);
			}
			
			saveDistance = 0;
			init();
			
		} else {
			tvztitle.setText("附近");
			/*
			 * 不请求定位服务，直接获取xy
			 */
			xy = DdUtil.getXy(mthis);
			init();
			// Same view as ivNearRightImg; this listener replaces the one initControls registered,
			// so taps go to toSearch.
			ib = (ImageView) mthis.findViewById(R.id.usu_search);
			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					toSearch();
				}
			});
		}
		
	}

	/**
	 * Radius choices. The dialog drops the first two characters to form the header label, e.g.
	 * "附近1000m" becomes "1000m". Index i is stored in saveDistance.
	 */
	String[] distance = { "附近500m", "附近1000m", "附近2000m", "附近3000m", "附近5000m" };
	/**
	 * Sort choices for place results. getSort recognizes these texts; hotCouponsort shares
	 * saveSort indexes with them in coupon mode.
	 */
	String[] hotsort = { "按距离排行", "按优惠排行", "按人气排行" };
	String[] hotCouponsort = { "按距离排行", "按时间排行", "按人气排行" };

	/**
	 * Opens the dialog for header 1 (radius), 2 (category) or 3 (sort), preselecting the saved
	 * index. It first hides the tip_nodata1 empty-result hint.
	 */
	private void initData(int flag) {
		switch (flag) {
		case 1: // 商圈
			findViewById(R.id.tip_nodata1).setVisibility(View.GONE);
			getDialog(distance, saveDistance, flag);
			break;
		case 2: // 分类
			findViewById(R.id.tip_nodata1).setVisibility(View.GONE);
			getDialog(searchType, saveType, flag);
			break;
		case 3: // 排序
			findViewById(R.id.tip_nodata1).setVisibility(View.GONE);
			if (isCoupon) {
				getDialog(hotCouponsort, saveSort, flag);
			} else {
				try {
					// In gas mode for located city "21", the sort header opens the oil filter menu
					// instead of a sort list.
					if (isGasStation
							&& "21".equals(DdUtil.getLocationCityId(mthis))) {
						DDService.showOilMenu(mthis, new ICallBack() {
							@Override
							public void OnCallBack(ArrayList<String> ps) {
								// The menu callback stores the four chosen filters, then reruns
								// the gas query at the current radius, e.g. header "2000m" gives
								// scope=2000.
								gasList = ps;
								reload();
								String distance = tvSpinnerBusiness.getText()
										.toString().replace("m", "");
								url = UrlUtil.getServiceUrl(mthis,
										R.string.gasurl)
										+ "?scope="
										+ distance
										+ "&brandName="
										+ gasList.get(0)
										+ "&oilType="
										+ gasList.get(1)
										+ "&y="
										+ xy[1]
										+ "&x="
										+ xy[0]
										+ "&matFac="
										+ gasList.get(2)
										+ "&payMode="
										+ gasList.get(3)
										+ "&order=99"; // 默认使用距离排行
								if (findViewById(R.id.tip_nodata) != null) {
									findViewById(R.id.tip_nodata)
											.setVisibility(View.GONE);
								}
								getJson(url, true);
							}
						});
					} else {
						getDialog(hotsort, saveSort, flag);
					}
				} catch (Exception e) {
				}
			}
			break;
		}
	}

	/**
	 * Result code 99 carries the search text in "stext". Other codes, and a 99 with an empty
	 * query, fall through to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 99:
			String query = data.getExtras().getString("stext");
			if (query != null && !"".equals(query)) {
				// The query is URL-encoded and searched around the device position and located
				// city at a fixed scope of 2000, ordered by the current sort. ResultPoiActivity
				// shows the results, and this method returns without calling super.
				String url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
						+ "?keyname=" + Uri.encode(query) + "&g_mapid="
						+ DdUtil.getLocationCityId(mthis) + "&y="
						+ DdUtil.getXy(mthis)[1] + "&x="
						+ DdUtil.getXy(mthis)[0] + "&scope=2000"
						+ "&order=" + getSort();
		            	Intent it = new Intent(mthis, ResultPoiActivity.class);
		            	it.putExtra("url", url);
		            	it.putExtra("near", true);
		            	it.putExtra("keyname", query);
						startActivity(it);
			}
			return;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * One handler serves all three header dialogs, with type choosing the branch. Gas, coupon,
	 * sub-category and coupon-screen choices build or open their own target and return early.
	 * Everything else falls through to the shared nearby-search URL at the end, which is built
	 * from strShaixuan, the radius and getSort.
	 */
	private void getDialog(final String[] array, final int selected, final int type) {
		new AlertDialog.Builder(this).setSingleChoiceItems(array, selected,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String localCity = DdUtil
								.getLocationCityId(mthis);

						// Only type 1 replaces this with a number of its own. For types 2 and 3 it
						// is the spinner label without its unit, e.g. "1000m" -> "1000".
						String realDistance = tvSpinnerBusiness.getText()
								.toString().replace("m", "");

						// Radius dialog: the label and saveDistance follow the chosen index, and
						// realDistance gets the matching number, e.g. index 2 gives label "2000m"
						// and scope "2000".
						if (type == 1) {
							switch (which) {
							case 0:
								tvSpinnerBusiness.setText(array[which]
										.substring(2));
								saveDistance = which;
								realDistance = "500";
								break;
							case 1:
								tvSpinnerBusiness.setText(array[which]
										.substring(2));
								saveDistance = which;
								realDistance = "1000";
								break;
							case 2:
								tvSpinnerBusiness.setText(array[which]
										.substring(2));
								saveDistance = which;
								realDistance = "2000";
								break;
							case 3:
								tvSpinnerBusiness.setText(array[which]
										.substring(2));
								saveDistance = which;
								realDistance = "3000";
								break;
							case 4:
								tvSpinnerBusiness
										.setText("5000m");
								saveDistance = which;
								realDistance = "5000";
								break;
							}

							// In gas mode a new radius reruns the gas query around xy and returns
							// before the shared nearby-search build.
							if (isGasStation
									&& "21".equals(DdUtil.getLocationCityId(mthis))) {
								dialog.dismiss();
								url = UrlUtil.getServiceUrl(mthis,
										R.string.gasurl)
										+ "?scope="
										+ realDistance
										+ "&y="
										+ xy[1]
										+ "&x="
										+ xy[0]
										+ "&matFac="
										+ gasList.get(2)
										+ "&payMode="
										+ gasList.get(3)
										+ "&order=99"; // 默认使用距离排行
								reload();
								if (findViewById(R.id.tip_nodata) != null) {
									findViewById(R.id.tip_nodata)
											.setVisibility(View.GONE);
								}
								getJson(url, true);
								return;
							}
							// In coupon mode a new radius rebuilds the coupon URL, keeping the
							// current orderDistance. The local xy shadows the field and holds the
							// device position; destination mode uses gpx/gpy instead.
							if (isCoupon) {
								dialog.dismiss();
								StringBuffer myUrl = new StringBuffer();
								String[] xy = DdUtil.getXy(mthis);
								String tempurl = UrlUtil.getServiceUrl(mthis,
										R.string.firstcoupon);
								myUrl.append("?searchtype=coupon");
								myUrl.append("&scope=").append(realDistance);
								if(isFinal) {
									myUrl.append("&x=").append(gpx);
									myUrl.append("&y=").append(gpy);
									myUrl.append("&g_mapid=").append(Preferences.MYCITYID);
								} else {
									myUrl.append("&x=").append(xy[0]);
									myUrl.append("&y=").append(xy[1]);
									myUrl.append("&g_mapid=")
											.append(DdUtil.getLocationCityId(
													mthis));
								}
								
								myUrl.append("&keyname=").append("");
								myUrl.append("&order=").append(orderDistance);
								tempurl = tempurl + myUrl.toString();
								url = tempurl;
								setNeedurl(true);
								// reload runs before getJson here, the same order doGetJson uses
								// when the list already holds rows.
								reload();
								isCoupon = true;
								// 设置无记录提示不可见
								if (findViewById(R.id.tip_nodata) != null) {
									findViewById(R.id.tip_nodata)
											.setVisibility(View.GONE);
								}

								getJson(url, false);
								return;
							}
						} else if (type == 2) { // 分类
							isHotel = false;
							dialog.dismiss();
							int temp = saveType;
							saveType = which;
							// 判定是否为加油站
							if (TypeDetail[which][0].equals("加油站")
									&& "21".equals(DdUtil
											.getLocationCityId(mthis))) {
								// Scope is cut to at most four characters; the labels set in this
								// class give at most four digits, e.g. "5000".
								String s = realDistance;
								if (s.length() > 4) {
									s = s.subSequence(0, 4).toString();
								}
								isGasStation = true;
								tvSpinnerType.setText("加油站");
								tvSpinnerSort.setText("筛选");
								url = UrlUtil
										.getServiceUrl(mthis,
												R.string.gasurl)
										+ "?scope="
										+ s
										+ "&y="
										+ xy[1]
										+ "&x="
										+ xy[0]
										+ "&brandName="
										+ gasList.get(0)
										+ "&oilType="
										+ gasList.get(1)
										+ "&matFac="
										+ gasList.get(2)
										+ "&payMode="
										+ gasList.get(3)
										+ "&order=99"; // 默认使用距离排行
								reload();
								if (findViewById(R.id.tip_nodata) != null) {
									findViewById(R.id.tip_nodata)
											.setVisibility(View.GONE);
								}
								getJson(url, true);
								return;
							}
							// Any other category leaves gas mode and sets every filter to "全部", so
							// a later return to gas mode starts unfiltered.
							isGasStation = false;
							gasList.set(0, "全部");
							gasList.set(1, "全部");
							gasList.set(2, "全部");
							gasList.set(3, "全部");

							// A category with at most one sub-item is applied directly. A category
							// with more opens getTypeDialog and returns, leaving the fetch to that
							// dialog.
							if (TypeDetail[which].length == 1
									|| TypeDetail[which].length == 0) {
								// The single item "附近优惠券" opens the coupon screen instead.
								// saveType is restored, so this dialog keeps the previous
								// preselection next time.
								if (TypeDetail[which][0].equals("附近优惠券")) {
									saveType = temp;
									Intent intent = new Intent(mthis, DiscntAndCouponMain.class);
									intent.putExtra("isNearCoupon", true);
									startActivity(intent);
									return;
								}
								
								isCoupon = false;
								
								if (isCoupon) {
									tvSpinnerSort
											.setText(hotCouponsort[saveSort]);
								} else {
									tvSpinnerSort.setText(hotsort[saveSort]);
								}
								// The category name becomes the search keyword. The header shows
								// at most its first four characters, e.g. a six-character name
								// shows only four.
								strShaixuan = array[which];

								tvSpinnerType
										.setText(array[which].length() > 4 ? array[which]
												.subSequence(0, 4) : array[which]);
							} else {
								getTypeDialog(which);
								return;
							}
						} else { // 排序
							tvSpinnerSort.setText(array[which]);
							saveSort = which;

							if (isCoupon) {
								// Coupon sort index maps to orderDistance: 0 "distance", 1
								// "distance_new", 2 "distance_hot". The coupon URL is then rebuilt
								// with the current radius.
								switch (which) {
								case 0:
									orderDistance = "distance";
									break;
								case 1:
									orderDistance = "distance_new";
									break;
								case 2:
									orderDistance = "distance_hot";
									break;
								}
								dialog.dismiss();
								StringBuffer myUrl = new StringBuffer();
								String[] xy = DdUtil.getXy(mthis);
								String tempurl = UrlUtil.getServiceUrl(mthis,
										R.string.firstcoupon);
								myUrl.append("?searchtype=coupon");
								myUrl.append("&scope=").append(realDistance);
								if(isFinal) {
									myUrl.append("&x=").append(gpx);
									myUrl.append("&y=").append(gpy);
									myUrl.append("&g_mapid=").append(Preferences.MYCITYID);
								} else {
									myUrl.append("&x=").append(xy[0]);
									myUrl.append("&y=").append(xy[1]);
									myUrl.append("&g_mapid=")
											.append(DdUtil.getLocationCityId(
													mthis));
								}
								myUrl.append("&keyname=").append("");
								myUrl.append("&order=").append(orderDistance);
								tempurl = tempurl + myUrl.toString();
								url = tempurl;
								setNeedurl(true);
								// This branch uses reloadandInti rather than reload before its own
								// getJson.
								reloadandInti();

								isCoupon = true;
								// 设置无记录提示不可见
								if (findViewById(R.id.tip_nodata) != null) {
									findViewById(R.id.tip_nodata)
											.setVisibility(View.GONE);
								}

								getJson(url, false);
								return;
							}
						}
						
						// Shared tail. It is reached from a radius change outside gas and coupon
						// mode, a single-item category, and a non-coupon sort change. Hotel
						// searches add searchHotel=yes, and destination mode swaps in gpx/gpy and
						// Preferences.MYCITYID.
						dialog.dismiss();
						
						// 根据选择的酒店分类进行检索
						if (isHotel) {
							if (isFinal) {
								url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
										+ "?keyname=" + strShaixuan + "&g_mapid="
										+ Preferences.MYCITYID + "&y=" + gpy + "&x=" + gpx
										+ "&scope=" + realDistance + "&order=" + getSort() 
										+ "&searchHotel=yes";
							} else {
								url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
										+ "?keyname=" + strShaixuan + "&g_mapid="
										+ localCity + "&y="
										+ DdUtil.getXy(mthis)[1] + "&x="
										+ DdUtil.getXy(mthis)[0] + "&scope="
										+ realDistance + "&order=" + getSort() 
										+ "&searchHotel=yes";
							}
						} else {
							if (isFinal) {
								url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
										+ "?keyname=" + strShaixuan + "&g_mapid="
										+ Preferences.MYCITYID + "&y=" + gpy + "&x=" + gpx
										+ "&scope=" + realDistance + "&order=" + getSort(); 
							} else {
								// Only this branch, nearby and not hotel, cuts the scope to four
								// characters.
								String s1 = realDistance;
								if (realDistance.length() > 4) {
									s1 = realDistance.substring(0, 4);
								}
								url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
										+ "?keyname=" + strShaixuan + "&g_mapid="
										+ localCity + "&y="
										+ DdUtil.getXy(mthis)[1] + "&x="
										+ DdUtil.getXy(mthis)[0] + "&scope=" + s1
										+ "&order=" + getSort();
							}
						}
						
						// This tail marks the URL as needed and calls reloadandInti, with no
						// getJson call of its own.
						setNeedurl(true);
						// 设置无记录提示不可见
						if (findViewById(R.id.tip_nodata) != null) {
							findViewById(R.id.tip_nodata).setVisibility(
									View.GONE);
						}
						reloadandInti();
					}
				}).show();

	}

	/**
	 * Second-level dialog listing TypeDetail[e], with the first item preselected; e is the index
	 * of the parent category in searchType.
	 */
	protected void getTypeDialog(int e) {
		final String[] array = TypeDetail[e];
		final int distancePosition = e;
		new AlertDialog.Builder(this).setSingleChoiceItems(array, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// A list made only of "附近优惠券" opens CouponDiscntActivity with a coupon URL
						// at scope 2000, ordered by distance. It then finishes this activity.
						if (array.length == 1 && array[0].equals("附近优惠券")) {
							StringBuffer myUrl = new StringBuffer();
							String[] xy = DdUtil.getXy(mthis);
							String tempurl = UrlUtil.getServiceUrl(mthis,
									R.string.firstcoupon);
							myUrl.append("?searchtype=coupon");
							myUrl.append("&scope=").append("2000");
							if(isFinal) {
								myUrl.append("&x=").append(gpx);
								myUrl.append("&y=").append(gpy);
								myUrl.append("&g_mapid=").append(Preferences.MYCITYID);
							} else {
								myUrl.append("&x=").append(xy[0]);
								myUrl.append("&y=").append(xy[1]);
								myUrl.append("&g_mapid=")
										.append(DdUtil.getLocationCityId(
												mthis));
							}
							myUrl.append("&keyname=").append("");
							myUrl.append("&order=").append("distance");
							tempurl = tempurl + myUrl.toString();
							Intent i = new Intent(mthis, CouponDiscntActivity.class);
							i.putExtra("url", tempurl);
							i.putExtra("from", "coupon");
							startActivity(i);
							finish();
							return;
						}
						isCoupon = false;
						
						if (isCoupon) {
							tvSpinnerSort.setText(hotCouponsort[saveSort]);
						} else {
							tvSpinnerSort.setText(hotsort[saveSort]);
						}
						
						// Item 0 searches by the parent category name; other items search by their
						// own text. The header shows at most four characters either way.
						if (which == 0) {
							strShaixuan = searchType[distancePosition];
							tvSpinnerType
									.setText(searchType[distancePosition]
											.length() > 4 ? searchType[distancePosition]
											.subSequence(0, 4)
											: searchType[distancePosition]);
						} else {
							strShaixuan = array[which];
							tvSpinnerType
									.setText(array[which].length() > 4 ? array[which]
											.subSequence(0, 4) : array[which]);
						}
						
						// Hotel mode follows the parent category, so every sub-item of "酒店" adds
						// searchHotel=yes.
						if (searchType[distancePosition].equals("酒店")) {
							isHotel = true;
						} else {
							isHotel = false;
						}
						
						String localCity = DdUtil
								.getLocationCityId(mthis);
						String realDistance = tvSpinnerBusiness.getText()
								.toString();
						

						// The radius comes from the header label: "5000m" gives "5000", and any
						// other label gives the text before its last "m", e.g. "500m" gives "500".
						// Every label this class sets ends in "m".
						if (realDistance.equals("5000m")) {
							realDistance = "5000";
						} else {
							realDistance = realDistance.substring(0, realDistance.lastIndexOf("m"));
						}
						
						if (isHotel) {
							if (isFinal) {
								url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
										+ "?keyname=" + strShaixuan + "&g_mapid="
										+ Preferences.MYCITYID + "&y=" + gpy + "&x=" + gpx
										+ "&scope=" + realDistance + "&order=" + getSort() 
										+ "&searchHotel=yes";
							} else {
								url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
										+ "?keyname=" + strShaixuan + "&g_mapid="
										+ localCity + "&y="
										+ DdUtil.getXy(mthis)[1] + "&x="
										+ DdUtil.getXy(mthis)[0] + "&scope="
										+ realDistance + "&order=" + getSort() 
										+ "&searchHotel=yes";
							}
						} else {
							if (isFinal) {
								url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
										+ "?keyname=" + strShaixuan + "&g_mapid="
										+ Preferences.MYCITYID + "&y=" + gpy + "&x=" + gpx
										+ "&scope=" + realDistance + "&order=" + getSort(); 
							} else {
								url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
										+ "?keyname=" + strShaixuan + "&g_mapid="
										+ localCity + "&y="
										+ DdUtil.getXy(mthis)[1] + "&x="
										+ DdUtil.getXy(mthis)[0] + "&scope="
										+ realDistance + "&order=" + getSort();

							}
						}
						// The list is reloaded and the empty-result hint hidden before the fetch;
						// OnGetJson shows the hint again if the result is empty.
						setNeedurl(true);
						reload();
						findViewById(R.id.tip_nodata1).setVisibility(View.GONE);
						getJson(url, false);
					}
				}).show();

	}

	@Override
	public void onClick(View arg0) {
		// The arrow image and the label of each header share one case. The category dialog opens
		// only once searchType is loaded. The search icon, also registered here, matches no case.
		switch (arg0.getId()) {
		case R.id.newspinner1:
		case R.id.newspinnertext1:
			initData(1);
			break;
		case R.id.newspinner3:
		case R.id.newspinnertext3:
			initData(3);
			break;
		case R.id.newspinner2:
		case R.id.newspinnertext2:
			if (searchType != null) {
				initData(2);
			}
			break;
		}
	}

	private void initControls() {
		tvztitle = (TextView) findViewById(R.id.usu_titletx);
		ivNearRightImg = (ImageView) findViewById(R.id.usu_search);
		
		tvSpinnerBusiness = (TextView) findViewById(R.id.newspinnertext1);
		tvSpinnerType = (TextView) findViewById(R.id.newspinnertext2);
		tvSpinnerSort = (TextView) findViewById(R.id.newspinnertext3);

		// txt_location is filled in by DDService.setLocalAddr in init and showPic2.
		txt_location = (TextView) findViewById(R.id.footerbartxt1);

		ivSpinnerBusiness = (ImageView) findViewById(R.id.newspinner1);
		ivSpinnerType = (ImageView) findViewById(R.id.newspinner2);
		ivSpinnerSort = (ImageView) findViewById(R.id.newspinner3);
		
		ivNearRightImg.setOnClickListener(this);
		tvSpinnerBusiness.setOnClickListener(this);
		tvSpinnerType.setOnClickListener(this);
		tvSpinnerSort.setOnClickListener(this);
		ivSpinnerBusiness.setOnClickListener(this);
		ivSpinnerType.setOnClickListener(this);
		ivSpinnerSort.setOnClickListener(this);

		// Initial labels match the field defaults: "1000m" with saveDistance 1, "美食" with
		// strShaixuan, and hotsort[0] with saveSort 0.
		tvSpinnerBusiness.setText("1000m");
		tvSpinnerType.setText("美食");
		tvSpinnerSort.setText(hotsort[0]);
	}
	
	/**
	 * Loads category data once per activity. The result is cached in the static
	 * ShaixuanData.neardataLifeArray, so later instances reuse it rather than calling
	 * PoiChangeTypeConfigure again.
	 */
	public void init() {
		if(dataArray == null || searchType == null || TypeDetail == null || keyName == null) {
			if(ShaixuanData.neardataLifeArray != null) {
				dataArray = ShaixuanData.neardataLifeArray;
				searchType = (String[]) dataArray.get(0);
				TypeDetail = (String[][]) dataArray.get(1);
				keyName = (String[][]) dataArray.get(2);
			} else {
				// getNearType From Configure
				dataArray = PoiChangeTypeConfigure.getNearType(mthis);
				searchType = (String[]) dataArray.get(0);
				TypeDetail = (String[][]) dataArray.get(1);
				keyName = (String[][]) dataArray.get(2);
				ShaixuanData.neardataLifeArray = dataArray;
			}
			
		}

		// A launch keyword presets modes: gas mode only for located city "21", and hotel mode for
		// "酒店".
		String tempKey = getIntent().getStringExtra("keyword");
		if(tempKey != null) {
			if(tempKey.equals("加油站")) {
				if("21".equals(DdUtil.getLocationCityId(mthis))) {
					isGasStation = true;
					tvSpinnerSort.setText("筛选");
				}
			}
			if(tempKey.equals("酒店")) {
				isHotel = true;
			}
		}
		
		// The adapter wraps the shared list; getView builds every row itself from the same maps.
		adapter = new ListAdapter(this, list, R.layout.poilist_item,
				new String[] { "poiname", "address", "distance", "callword",
						"price" }, new int[] { R.id.itempoiname,
						R.id.itemaddress, R.id.distance, R.id.itemcallword,
						R.id.itemadverage });
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				try {
					if(isCoupon) {
						try {
							// Click positions are one ahead of list indexes, e.g. position 1 opens
							// list entry 0.
							if(position >= 1) {
								HashMap<String, String> map = (HashMap) list.get(position-1);
								Intent it = null;
								// Coupon rows: sortType "1" opens the coupon detail with its id
								// and the located city. "-1" opens the coupon list for its brand.
								// Any other sortType opens nothing.
								if(map.get("sortType") != null && map.get("sortType").toString().equals("1")) {
									it = new Intent(mthis,
											NewCouponDetailActvity.class);
									it.putExtra("needBuy", false);
									it.putExtra("id", map.get("id"));
									it.putExtra("cityno", DdUtil
											.getLocationCityId(mthis));
								} else if(map.get("sortType") != null && map.get("sortType").toString().equals("-1")) {
									String poiname = map.get("poiname");
									String brand = map.get("brand");
									it = new Intent(mthis, CouponPoiListActivity.class);
									it.putExtra("tit", poiname);
									it.putExtra("isbrand", true);
									it.putExtra("url",  UrlUtil.getServiceUrl(
											mthis, R.string.search_coupon_by_brand) + "?g_mapid=" + DdUtil.getLocationCityId(mthis)
											+ "&brand=" + brand);
								}
								if(it != null) {
									startActivity(it);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
					
					try {

						List<Map<String, Object>> data = list;

						Map<String, Object> map = data.get(position - 1);

						Intent intent = new Intent(mthis,
								PoiDetailActivity.class);

						// Missing fields are passed as "" (ids, name, image) or "0" (score,
						// price), so the detail screen always receives a string.
						String id = map.get("docID") == null ? "" : map.get(
								"docID").toString();

						String cpId = map.get("cpId") == null ? "" : map.get(
								"cpId").toString();

						String imgurl = map.get("imgurl") == null ? ""
								: map.get("imgurl").toString();

						intent.putExtra("docID", id);
						intent.putExtra("near", true);
						intent.putExtra("pname", map.get("poiname") == null ? ""
								: map.get("poiname").toString());
						intent.putExtra("cpID", cpId);
						intent.putExtra("imgurl", imgurl);
						intent.putExtra("mapid", DdUtil.getLocationCityId(mthis));
						intent.putExtra("isGasStation", isGasStation);
						intent.putExtra("score", map.get("score") == null ? "0"
								: map.get("score").toString());
						intent.putExtra("price", map.get("price") == null ? "0"
								: map.get("price").toString());
						// The label list reaches the detail screen through the static
						// DDService.lablelist rather than the intent.
						DDService.lablelist = map.get("lablelist") == null ? null
								: (ArrayList) map.get("lablelist");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The first query waits for this callback, so xy holds the refreshed position before any
		// URL is built from it. In destination mode xy holds the destination, which the gas URLs
		// search around.
		DDService.setLocalAddr(mthis, txt_location, new DDService.addrinterface() {
			@Override
			public void OnCallback() {
				xy = isFinal ? new String[] { gpx, gpy } : DdUtil.getXy(mthis);
				doGetJson();
			}
		});
	}
	
	/**
	 * Maps the sort header text to the order parameter: "按人气排行" gives "1", "按优惠排行" gives "2",
	 * "按距离排行" gives "99". Any other text, such as a coupon sort label or "筛选", gives "", e.g.
	 * "&order=".
	 */
	private String getSort() {
		String sort = tvSpinnerSort.getText().toString();
		String temp = "";
		if (sort.equals("按人气排行")) {
			temp = "1";
		}
		if (sort.equals("按优惠排行")) {
			temp = "2";
		}
		if (sort.equals("按距离排行")) {
			temp = "99";
		}

		return temp;
	}

	/**
	 * Builds the first query from the intent and current state. It runs from the address callback
	 * and again after showPic2.
	 */
	public void doGetJson() {
		setNeedurl(true);
		String strCityID = DdUtil.getLocationCityId(mthis);
		// Coupon mode is re-read from the intent on each call, so a rerun returns to the mode the
		// activity was launched with.
		isCoupon = getIntent().getBooleanExtra("coupon", false);
		
		if (isCoupon) {
			// 初始数据为附近优惠券
			StringBuffer myUrl = new StringBuffer();
			String tempurl = UrlUtil.getServiceUrl(mthis,
					R.string.firstcoupon);

			// Coupon start: scope 500 in destination mode, with the header changed to match,
			// otherwise 1000. The category header shows "附近优惠券" with saveType 0.
			if(isFinal) {
				myUrl.append("?x=").append(gpx);
				myUrl.append("&y=").append(gpy);
				myUrl.append("&g_mapid=").append(Preferences.MYCITYID);
				myUrl.append("&scope=").append("500");
				tvSpinnerBusiness.setText("500m");
			} else {
				myUrl.append("?x=").append(xy[0]);
				myUrl.append("&y=").append(xy[1]);
				myUrl.append("&g_mapid=").append(DdUtil.getLocationCityId(mthis));
				myUrl.append("&scope=").append("1000");
			}
			
			myUrl.append("&searchtype=coupon");
			myUrl.append("&keyname=").append("");
			myUrl.append("&order=").append("distance");
			tempurl = tempurl + myUrl.toString();
			tvSpinnerType.setText("附近优惠券");
			saveType = 0;
			isCoupon = true;
			url = tempurl;
		} else {
			String keyword;
			
			// Without a keyword extra the search starts on "美食". saveType takes the index of the
			// matching category name; without a match it keeps its previous value.
			if (getIntent().getStringExtra("keyword") == null) {
				keyword = "美食";
			} else {
				keyword = getIntent().getStringExtra("keyword");
			}
			
			// Unlike init, this check sets gas mode for any city.
			if (keyword.equals("加油站")){
				isGasStation = true;
			}
			
			if (searchType != null) {
				for (int i = 0; i < searchType.length; i++) {
					if (searchType[i].equals(keyword)) {
						saveType = i;
						break;
					}
				}
			}
			
			tvSpinnerType.setText(keyword);
			strShaixuan = keyword;
			
			if (isHotel) {
				if(isFinal) {
					tvSpinnerBusiness.setText("500m");
					url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
							+ "?keyname=" + keyword + "&g_mapid="
							+ Preferences.MYCITYID + "&x=" + gpx + "&y=" + gpy + "&scope=500"
							+ "&order=" + getSort() + "&searchHotel=yes";
				} else {
					url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
							+ "?keyname=" + keyword + "&g_mapid="
							+ strCityID + "&x=" + xy[0] + "&y="
							+ xy[1] + "&scope=1000" + "&order="
							+ getSort() + "&searchHotel=yes";
				}
			} else if(isGasStation){
				tvSpinnerSort.setText("筛选");
				
				url = UrlUtil.getServiceUrl(mthis, R.string.gasurl) + "?scope=1000"
						+ "&y=" + xy[1] + "&x=" + xy[0] + "&brandName="
						+ "&oilType=" + "&matFac=" + "&payMode="
						+ "&order=99"; // 默认使用距离排行
			} else {
				// Destination-mode searches start at scope 500 and relabel the radius header;
				// nearby searches start at 1000, matching the initial label.
				if(isFinal) {
					tvSpinnerBusiness.setText("500m");
					
					url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
							+ "?keyname=" + keyword + "&g_mapid="
							+ Preferences.MYCITYID + "&x=" + gpx + "&y=" + gpy + "&scope=500"
							+ "&order=" + getSort();
				} else {
					url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
							+ "?keyname=" + keyword + "&g_mapid="
							+ strCityID + "&x=" + xy[0] + "&y="
							+ xy[1] + "&scope=1000" + "&order="
							+ getSort();
				}
				
			}
		}
		// A rerun clears existing rows through reload first; the first run has nothing to clear.
		if (list.size() > 0) {
			reload();
		}
		
		getJson(url, false);

	}
	
	@Override
	public void OnGetJson() {
		try {
			
			// Parses the page into rs. An empty result list shows the tip_nodata1 hint.
			rs = DdUtil.fromJson(json,
					new TypeReference<CommonBeanResult<HashMap>>() {
					});

			if (rs != null) {
				if (rs.getResultList() != null
						&& rs.getResultList().size() == 0
						&& findViewById(R.id.tip_nodata1) != null) {
					findViewById(R.id.tip_nodata1)
							.setVisibility(View.VISIBLE);
				}

				if (isCoupon) {
					for (Object obj : rs.getResultList()) {
						String poiname;
						HashMap item = (HashMap) obj;
						String title = item.get("title") == null ? ""
								: item.get("title").toString();
						// Coupon titles are split at the last "]": "[Shop]Half price" gives
						// callword "Half price" and title "Shop". Without "]" both keep the whole
						// title.
						String callword = title
								.substring(title.lastIndexOf("]") + 1);
						Map<String, Object> map = new HashMap<String, Object>();
						if (title.contains("]")) {
							title = title.substring(1,
									title.lastIndexOf("]"));
						}
						String couponAddress = item.get("address") == null ? ""
								: item.get("address").toString();
						// A missing preference counts as pictures on. With pictures, addresses
						// over 13 characters keep 11 plus "...". Without pictures, addresses over
						// 21 keep 20 plus "...".
						if (preferences.getString("isshowadpic", "1").equals(
								"1")) {
							poiname = DdUtil.getPoiText(mthis, title, 1,
									true, 0);
							
							if (couponAddress.length() > 13) {
								couponAddress = couponAddress.substring(0,
										11) + "...";
							}
						} else {
							poiname = DdUtil.getPoiText(mthis, title, 1,
									false, 0);
							if (couponAddress.length() > 21) {
								couponAddress = couponAddress.substring(0,
										20) + "...";
							}
						}
						
						map.put("poiname", poiname);
						map.put("address", couponAddress);
						map.put("sortType", item.get("sortType"));
						map.put("brand", item.get("brand"));
						map.put("id", item.get("id"));
						map.put("distance", item.get("distance"));
						map.put("callword", callword);
						map.put("imgsrc", item.get("image_small"));
						// add to list
						list.add(map);
					}
				} else {
					for (Object obj : rs.getResultList()) {
						HashMap item = (HashMap) obj;
						int numTip = 0;
						Map<String, Object> map = new HashMap<String, Object>();
						// numTip is the label count capped at 4, the most icons a row can show,
						// and is passed to getPoiText with the name.
						String poiname = item.get("pname").toString();
						List labellist = new ArrayList();
						if (item.get("lablelist") != null) {
							labellist = (ArrayList) item.get("lablelist");
							numTip = labellist.size();
							labellist.toString();
							map.put("lablelist", labellist);
							if (numTip > 4) {
								numTip = 4;
							}
						}
						map.put("address",
								item.get("circle") == null ? "" : item
										.get("circle"));
						// Distance gets the unit suffix, e.g. 350 becomes "350米". getView strips
						// it again before formatting.
						if (item.get("distance") != null) {
							map.put("distance",
									item.get("distance").toString() + "米");
						}
						map.put("score", item.get("score") == null ? "0"
								: item.get("score"));
						map.put("docID", item.get("pid") == null ? ""
								: item.get("pid"));
						map.put("cpId", item.get("cpId") == null ? ""
								: item.get("cpId"));
						// A missing or "0" price shows as "-".
						map.put("price", item.get("price") == null
								|| "0".equals(item.get("price")) ? "-" : item
								.get("price"));
						map.put("callword", item.get("lables") == null ? ""
								: item.get("lables"));
						// imgsrc is used when pictures are on; imgsrcno, from poimg, when they are
						// off.
						map.put("imgsrc", item.get("poiRealImg"));
						map.put("imgsrcno", item.get("poimg"));
						map.put("imgurl", item.get("poiRealImg"));

						map.put("coupAdd", item.get("diAddr") == null ? ""
								: item.get("diAddr"));
						map.put("coupname", item.get("diPlace") == null ? ""
								: item.get("diPlace"));
						map.put("couptitle", item.get("diTitle") == null ? ""
								: item.get("diTitle"));
						map.put("coupimg", item.get("diShowpic") == null ? ""
								: item.get("diShowpic"));
						map.put("activity_id",
								item.get("activity_id") == null ? "" : item
										.get("activity_id"));
						map.put("hotid", item.get("hotid") == null ? ""
								: item.get("hotid"));
						map.put("sale", item.get("sale") == null ? "" : item
								.get("sale"));
						map.put("discount", item.get("discount") == null ? ""
								: item.get("discount"));

						if (preferences.getString("isshowadpic", "1").equals(
								"1")) {
							poiname = DdUtil.getPoiText(mthis, poiname,
									1, true, numTip);
						} else {
							poiname = DdUtil.getPoiText(mthis, poiname,
									1, false, numTip);
						}
						map.put("poiname", poiname);

						// add to list
						list.add(map);
					}
				}
				// The tip is shown only when the "isshowad" preference is 0 and the list has rows.
				if(DdUtil.readPreferencesInt(mthis, "isshowad", 0) == 0){
					newShowPic();
				}
			}
			// The base class is notified only if parsing and row building finish without an
			// exception.
			super.OnGetJson();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnGetJsonError() {
		super.OnGetJsonError();
	}

	/**
	 * Distances over 1000 m become kilometres rounded half up to one decimal: 1250 is read as
	 * 1.250 and becomes "1.3km". Smaller values, and 1000 itself, stay in metres, e.g. "1000m".
	 */
	private String getDistance(int distances) {

		String s;
		if (distances > 1000) {
			double f1 = BigDecimal.valueOf(distances, 3).setScale(1,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			s = f1 + "km";
		} else {
			s = distances + "m";
		}
		return s;

	}

	public void newShowPic() { 
		
		if(list.size()!=0){
			new Tip(this).show();
		}
	}
	
	/**
	 * Stores the picture choice in "isshowadpic". showPic2 then re-queries so rows are rebuilt with
	 * the new choice.
	 */
	public void showPic() {
		AlertDialog dialog = new AlertDialog.Builder(mthis).setMessage("隐藏商户图片，更省流量!\n\n首页 \"更多\" 里可以修改")
				.setPositiveButton("显示", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("isshowadpic", "1");
							isShowPic = "1";
							editor.commit();

							// 此处写回调
							showPic2(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("隐藏",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("isshowadpic", "0");
								editor.commit();
								isShowPic = "0";
								dialog.dismiss();
								showPic2(false);
							}
						}).create();
		dialog.show();

	}

	/**
	 * Confirms the new picture choice. Its button reruns the address lookup and then doGetJson, so
	 * rows are rebuilt with the new preference.
	 */
	public void showPic2(Boolean isShow) {

		String tit;
		String s;
		if (isShow) {
			tit = "图片显示啦!";

		} else {
			tit = "图片隐藏啦!";

		}
		if (isShow) {
			s = "想要隐藏图片可以去首页";
		} else {
			s = "想要显示图片可以去首页";
		}

		AlertDialog dialog2 = new AlertDialog.Builder(mthis).setTitle(tit)
				.setIcon(R.drawable.pstorting).setMessage(s + " \"更多\" 修改哦").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							DDService.setLocalAddr(mthis, txt_location, new DDService.addrinterface() {
								@Override
								public void OnCallback() {
									doGetJson();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}).create();

		dialog2.show();

	}

	public class ListAdapter extends SimpleAdapter  {

		Context context;

		public ListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;

		}

		/**
		 * Each call inflates a fresh row view, so no visibility or image state carries over from
		 * another row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SparseArray<ImageView> poiStar = new SparseArray<ImageView>();

			ViewHolder holder = new ViewHolder();

			LayoutInflater factory = LayoutInflater.from(mthis);

			View view = factory.inflate(R.layout.poilist_item, null);
			holder.imageViewLeft = (ImageView) view.findViewById(R.id.image1);
			holder.imageViewRight = (ImageView) view.findViewById(R.id.image2);
			holder.imageViewLeft2 = (ImageView) view.findViewById(R.id.image3);
			holder.poiname = (TextView) view.findViewById(R.id.itempoiname);
			holder.address = (TextView) view.findViewById(R.id.itemaddress);
			holder.distance = (TextView) view.findViewById(R.id.distance);
			holder.callword = (TextView) view.findViewById(R.id.itemcallword);
			holder.adverage = (TextView) view.findViewById(R.id.itemadverage);
			holder.fixadverage = (TextView) view.findViewById(R.id.adverage);
			holder.star1 = (ImageView) view.findViewById(R.id.star1);
			holder.star2 = (ImageView) view.findViewById(R.id.star2);
			holder.star3 = (ImageView) view.findViewById(R.id.star3);
			holder.star4 = (ImageView) view.findViewById(R.id.star4);
			holder.star5 = (ImageView) view.findViewById(R.id.star5);

			holder.imgQian = (ImageView) view.findViewById(R.id.imageqian);
			holder.imgTe = (ImageView) view.findViewById(R.id.imagete);
			holder.imgRe = (ImageView) view.findViewById(R.id.imagere);
			holder.imgZhe = (ImageView) view.findViewById(R.id.imagezhe);
			holder.rl = (RelativeLayout) view.findViewById(R.id.ratingBar);

			view.setTag(holder);

			poiStar.put(1, holder.star1);
			poiStar.put(2, holder.star2);
			poiStar.put(3, holder.star3);
			poiStar.put(4, holder.star4);
			poiStar.put(5, holder.star5);

			// Odd positions get the beiji background and even ones white, giving alternating
			// stripes.
			if ((position & 1) == 1) {
				view.setBackgroundResource(R.color.beiji);
			} else {
				view.setBackgroundResource(R.color.white);
			}

			// Adapter positions index list directly, without the one-step shift used by the click
			// handler.
			HashMap<String, Object> listmap = (HashMap<String, Object>) list
					.get(position);
			Object imgpath = listmap.get("imgsrc") == null ? ""
					: listmap.get("imgsrc");
			Object imgpath2 = listmap.get("imgsrcno");

			if (isCoupon) {
				holder.rl.setVisibility(View.GONE);
				holder.callword.setVisibility(View.VISIBLE);
				
				holder.fixadverage.setText(" ");
			} else {
				try {

					// Fills stars 1 through the score, capped at 5, e.g. "3" fills star1 to star3.
					// A non-numeric score is caught and leaves every star unchanged.
					int score = Integer.valueOf(listmap.get("score").toString() == "" ? "0"
							: listmap.get("score").toString());
					if (score > 5) {
						score = 5;
					}
					for (int i = 1; i <= score; i++) {
						poiStar.get(i).setImageResource(R.drawable.start_1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (listmap.get("lablelist") != null) {
				List labletip = (ArrayList) listmap.get("lablelist");
				int tipSize = labletip.size();
				// Up to four label icons; the label's index picks the slot: 0 imgTe, 1
				// imageViewRight, 2 imgZhe, 3 imgQian.
				for (int i = 0; i < tipSize; i++) {
					if (i == 4) {
						break;
					}
					Map temp = (HashMap) labletip.get(i);
					String imgtip = temp.get("image") == null ? "" : temp.get(
							"image").toString();

					String type = temp.get("type") == null ? "" : temp.get(
							"type").toString();
					
					// Type "1" labels with an empty sale under "data" are skipped and leave their
					// slot hidden.
					if("1".equals(type)) {
						HashMap hotelMap = (HashMap)temp.get("data");
						String sale = hotelMap.get("sale") == null ? "" : hotelMap.get("sale").toString();
						if("".equals(sale)) {
							continue;
						}
					}
					
					switch (i) {
					case 0:
						holder.imgTe.setVisibility(View.VISIBLE);
						imageSDownloader.downloadAsync(imgtip, holder.imgTe,
								null);
						break;
					case 1:
						holder.imageViewRight.setVisibility(View.VISIBLE);
						imageSDownloader.downloadAsync(imgtip,
								holder.imageViewRight, null);
						break;
					case 2:
						holder.imgZhe.setVisibility(View.VISIBLE);
						imageSDownloader.downloadAsync(imgtip, holder.imgZhe,
								null);
						break;
					case 3:
						holder.imgQian.setVisibility(View.VISIBLE);
						imageSDownloader.downloadAsync(imgtip, holder.imgQian,
								null);
						break;
					}

				}
			} else {
				holder.imgTe.setVisibility(View.GONE);
				holder.imageViewRight.setVisibility(View.GONE);
				holder.imgZhe.setVisibility(View.GONE);
				holder.imgQian.setVisibility(View.GONE);
			}

			// With pictures on, the real image is loaded into imageViewLeft. Paths that start with
			// "http:" or "https:" are used as they are, and others are joined to the small-image
			// base.
			String imgpathStr = (String) imgpath;
			if (preferences.getString("isshowadpic", "1").equals("1")) {
				holder.imageViewLeft.setVisibility(View.VISIBLE);
				holder.imageViewLeft2.setVisibility(View.GONE);
				// A path ending in "/" names no file, so no download is started. Paths not
				// starting with "http:" or "https:" get the fixed small-image base prepended.
				if (holder.imageViewLeft.getBackground() == null
						&& imgpathStr != null
						&& imgpathStr.lastIndexOf("/") != imgpathStr.length() - 1) {
					if (imgpathStr.indexOf("http:") == 0 || imgpathStr.indexOf("https:") == 0) {
						imageSDownloader.downloadAsync(imgpathStr,
								holder.imageViewLeft, null);
					} else {
						imageSDownloader.downloadAsync(
								"http://img1.ddmapimg.com/poi/small/"
										+ imgpathStr, holder.imageViewLeft,
								null);
					}
				}
			} else {
				holder.imageViewLeft.setVisibility(View.GONE);
				holder.imageViewLeft2.setVisibility(View.VISIBLE);

				// With pictures off, the poimg image goes into imageViewLeft2, with the text
				// "null" treated as missing. Missing images hide the view for coupon rows and show
				// the nopic drawable for others.
				if (imgpath2 != null && ((String) imgpath2).length() > 0
						&& !"null".equals((String) imgpath2)) {
					String imgUrl = ((String) imgpath2).toString();
					String temp = (String) imgpath2;
					if (temp.indexOf("http:") == 0 || temp.indexOf("https:") == 0) {
						imageSDownloader.downloadAsync(imgUrl,
								holder.imageViewLeft2, null);
					} else {
						imageSDownloader.downloadAsync(
								"http://img1.ddmapimg.com/poi/small/"
										+ imgUrl, holder.imageViewLeft2,
								null);
					}
				} else {
					if (isCoupon) {
						holder.imageViewLeft2.setVisibility(View.GONE);

					} else {
						holder.imageViewLeft2.setImageResource(R.drawable.nopic);
					}
				}
			}

			// 优惠券
			String coupid = listmap.get("cpId") == null ? "" : listmap.get(
					"cpId").toString();
			// A coupon id decides imageViewRight's visibility, overriding the label icon placed in
			// slot 1.
			if (!coupid.equals("")) {
				holder.imageViewRight.setVisibility(View.VISIBLE);
			} else {
				holder.imageViewRight.setVisibility(View.GONE);
			}
			String poiname = listmap.get("poiname").toString();
			holder.poiname.setText(poiname);

			String addressStr = listmap.get("address") == null ? ""
					: listmap.get("address").toString();
			String callword = listmap.get("callword") == null ? ""
					: listmap.get("callword").toString();
			// Address length limits: pictures on, over 15 keeps 14 plus "...". Pictures off,
			// coupon rows over 25 keep 24, and other rows over 16 keep 15.
			if (preferences.getString("isshowadpic", "1").equals("1")) {
				if (addressStr.length() > 15) {
					addressStr = addressStr.substring(0, 14) + "...";
				}
			} else {
				
				if (isCoupon) {
					if (addressStr.length() > 25) {
						addressStr = addressStr.substring(0, 24) + "...";
					}
				} else {
					if (addressStr.length() > 16) {
						addressStr = addressStr.substring(0, 15) + "...";
					}
				}
			}
			// Only coupon rows show the address; place rows show the callword, taken from
			// "lables", in the address view.
			if (isCoupon) {

				holder.address.setText(addressStr);
			} else {
				holder.address.setText(callword);
			}
			
			// "350.7米" becomes 350 and shows "350m"; "1500米" shows "1.5km". A "0米" or missing
			// distance hides the view, and destination mode always hides it.
			if(listmap.get("distance") != null && !listmap.get("distance").equals("0米")) {
				try {
					holder.distance.setVisibility(View.VISIBLE);
					String dis = listmap.get("distance").toString().replace("米", "");
					if (dis.contains(".")) {
						dis = dis.substring(0, dis.indexOf("."));
					}
					int distances = Integer.valueOf(dis);
					String realdistance = getDistance(distances);
					holder.distance.setText(realdistance);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				holder.distance.setVisibility(View.GONE);
			}
			
			if(isFinal) {
				holder.distance.setVisibility(View.GONE);
			}

			if (listmap.get("callword") != null) {
				String callwordStr = listmap.get("callword").toString();
				holder.callword.setText(callwordStr);
			} else {
				holder.callword.setVisibility(View.GONE);
			}

			// Coupon rows blank the price; place rows show it, "-" when OnGetJson found none.
			if (isCoupon) {
				holder.adverage.setText(" ");
			} else {
				holder.adverage
						.setText(listmap.get("price") == null ? "" : listmap
								.get("price").toString());
			}

			ViewOptimizeUtil.optimizeView(view);

			return view;
		}
 
	}

	/**
	 * Views looked up once for a row in getView and attached to it as its tag.
	 */
	private class ViewHolder {
		TextView poiname, address, distance, callword, adverage, fixadverage;
		ImageView imageViewLeft, imageViewRight, imageViewLeft2, star1, star2,
				star3, star4, star5;
		ImageView imgQian, imgTe, imgRe, imgZhe;
		RelativeLayout rl;
	}

}
