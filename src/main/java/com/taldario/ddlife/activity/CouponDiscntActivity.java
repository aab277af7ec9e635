/*
 * Shows a paged, pull-to-refresh list of coupon or discount entries and lets the user narrow it
 * with three pickers. onCreate reads the "from" extra: "coupon" loads the category tables from
 * PoiChangeTypeConfigure and keeps the filter bar, and any other value hides the bar. Both modes
 * then fetch the "url" extra through getJson. OnGetJson turns each result into a map in the shared
 * list, which ListAdapter draws by position. The distance, category and sort dialogs store their
 * choice in fields and labels, build a new firstcoupon URL from those labels, clear the list and
 * fetch again.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.dateconfig.PoiChangeTypeConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class CouponDiscntActivity extends PageingListViewActivity implements
		View.OnClickListener {
	ImageDownloader imageSDownloader;
	/**
	 * Filled only in coupon mode: index 0 holds the top-level category names, copied to
	 * searchType, and index 1 holds one subcategory array per name, copied to TypeDetail.
	 */
	SparseArray<Object> dataArray = null;
	TextView tvSpinnerSort, tvSpinnerBusiness, tvSpinnerType;
	ImageView ivSpinnerSort, ivSpinnerBusiness, ivSpinnerType;
	String[] searchType = null;
	/**
	 * TypeDetail[i] lists the subcategories of searchType[i]. getDialog opens the second picker
	 * only when that array has more than one entry.
	 */
	String[][] TypeDetail = null;
	/**
	 * Coordinates from DdUtil.getXy; each query sends xy[0] as x and xy[1] as y.
	 */
	String[] xy;
	int saveDistance = 1;// 保存选择的距离,默认选中第二项(2000m)
	int saveType = 0;// 保存选择的优惠价type
	int saveSort = 0;// 保存选择的排序

	LinearLayout newtitlebar;
	/**
	 * The keyname value in every rebuilt query. It is empty when no category filter applies and is
	 * set by both category dialogs.
	 */
	String strShaixuan ="";
	/**
	 * Compared with equals() without a null check, so every launching intent must carry a "from"
	 * extra.
	 */
	String from;


	SharedPreferences preferences;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLoadingType(2);
		setNeedshowno(false);
		setContentView(R.layout.coupon_discnt_list);
		// Need-url stays off while super.onCreate runs and is switched on only after this.url has
		// been read from the intent, just before the first fetch.
		setNeedurl(false);
		initAllControls();
		xy = DdUtil.getXy(mthis);
		preferences=getSharedPreferences("taldario_life",0);
		from = this.getIntent().getStringExtra("from");
		if (from.equals("coupon")) {
			// On a fresh create these fields are always null, so the category tables are loaded
			// every time coupon mode starts.
			if (dataArray == null || searchType == null || TypeDetail == null) {
				dataArray = PoiChangeTypeConfigure.getNearType(mthis);
				searchType = (String[]) dataArray.get(0);
				TypeDetail = (String[][]) dataArray.get(1);
			}
			DdUtil.setTitle(mthis, "优惠券", null);
		}else{
			newtitlebar.setVisibility(View.GONE);
			DdUtil.setTitle(mthis, "折扣特卖", null);
		}


		this.listView = (PullToRefreshListView) findViewById(R.id.clv);
		listView.setDivider(null);

		imageSDownloader = DdUtil.getImageDownloader(mthis,
				"/taldario/cache/ddsignuppoi/images/");
		imageSDownloader.readBitMapFromLocal(true);
		// The parent's onCreate runs after the list view and image downloader exist and before the
		// adapter is built over the inherited list.
		super.onCreate(savedInstanceState);
		// The from/to arrays satisfy SimpleAdapter, but ListAdapter.getView binds every row field
		// itself.
		adapter = new ListAdapter(this, list, R.layout.coupon_list_item,
				new String[] { "pname", "address", "distance", "callword" },
				new int[] { R.id.itempoiname, R.id.itemaddress, R.id.distance,
						R.id.itemcallword });

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is skipped and the data index is position - 1, so tapping row 1 opens
				// list.get(0).
				if (position >= 1) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) list
							.get(position - 1);
					 String tempurl;
					 Intent it = null;
                    // Discount mode always opens the discount detail, passing the id with type=1
                    // and the current city id.
                    if(from.equals("discnt")){
                    	tempurl = UrlUtil.getServiceUrl(mthis, R.string.discnt_detail);
                    	tempurl += "?dis_id=" + map.get("id") + "&type=" + 1
                    			+ "&g_mapid=" + DdUtil.getLocationCityId(mthis);
                    	Intent it1 = new Intent(CouponDiscntActivity.this, DisntDetailActivity.class);

                    	it1.putExtra("url", tempurl);
                    	it1.putExtra("id", map.get("id"));
                    	startActivity(it1);
                    }else{
                    
    					// In coupon mode, sortType "1" opens the coupon detail and "-1" opens the
    					// brand's coupon list. Any other value leaves it null, so the tap does
    					// nothing.
    					if (map.get("sortType") != null
    							&& map.get("sortType").toString().equals("1")) {
    						it = new Intent(mthis, NewCouponDetailActvity.class);
    						it.putExtra("needBuy", false);
    						it.putExtra("id", map.get("id"));
    						it.putExtra("cityno", DdUtil.getLocationCityId(mthis));
    					} else if (map.get("sortType") != null
    							&& map.get("sortType").toString().equals("-1")) {
    						String poiname = map.get("pname");
    						String brand = map.get("brand");
    						it = new Intent(mthis, CouponPoiListActivity.class);
    						it.putExtra("tit", poiname);
    						 it.putExtra("isbrand", true);
    						it.putExtra("url",
    								UrlUtil.getServiceUrl(mthis, R.string.search_coupon_by_brand)+ "?g_mapid=" + DdUtil.getLocationCityId(mthis) + "&brand=" + brand);
    					}
                        if(it!=null)
        					startActivity(it);						
						
                    } 
				}

			}
		});
		this.url = getIntent().getStringExtra("url");
		setNeedurl(true);
		// The first fetch uses the caller's URL unchanged; only the picker dialogs build URLs from
		// the filters.
		getJson(url, true);

	}

	private void initAllControls() {
		tvSpinnerBusiness = (TextView) findViewById(R.id.newspinnertext1);
		tvSpinnerType = (TextView) findViewById(R.id.newspinnertext2);
		tvSpinnerSort = (TextView) findViewById(R.id.newspinnertext3);
		ivSpinnerBusiness = (ImageView) findViewById(R.id.newspinner1);
		ivSpinnerType = (ImageView) findViewById(R.id.newspinner2);
		ivSpinnerSort = (ImageView) findViewById(R.id.newspinner3);
		newtitlebar = (LinearLayout) findViewById(R.id.newtitlebar);
		tvSpinnerBusiness.setOnClickListener(this);
		tvSpinnerType.setOnClickListener(this);
		tvSpinnerSort.setOnClickListener(this);
		ivSpinnerBusiness.setOnClickListener(this);
		ivSpinnerType.setOnClickListener(this);
		ivSpinnerSort.setOnClickListener(this);
		
	}

	@Override
	public void OnGetJson() {

		// The no-data tip is hidden before parsing and shown again only if the list is still empty
		// afterwards.
		findViewById(R.id.tip_nodata_coupon_discnt_list).setVisibility(View.GONE);

		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
		});
		if (rs != null) {

			Map<String, Object> map;
			// Results are appended, not replacing earlier pages; the filter dialogs empty the list
			// through reload() before fetching again.
			for (Object obj : rs.getResultList()) {
				HashMap item = (HashMap) obj;
				String title = item.get("title").toString(); 
				map = new HashMap<String, Object>();
				// Example: title "[Shop]Half price" gives pname "Shop" (from index 1 up to the
				// last "]") and callword "Half price". A title without "]" gives lastIndexOf -1,
				// so both pname and callword are the whole title.
				if (title.contains("]"))
					map.put("pname", title.substring(1, title.lastIndexOf("]")));
				else
					map.put("pname", title);
				map.put("address", item.get("address"));
				map.put("sortType", item.get("sortType"));
				map.put("brand",item.get("brand"));
				map.put("id", item.get("id"));
				map.put("distance", item.get("distance"));
				map.put("callword",
						title.substring(title.lastIndexOf("]") + 1));

				map.put("img", item.get("image_small"));
				list.add(map);
			}
			if (list == null || list.size() == 0) {
					findViewById(R.id.tip_nodata_coupon_discnt_list).setVisibility(View.VISIBLE);
			}
		} else {
			// A null parse result shows a tip instead of the empty-list marker and leaves the list
			// untouched.
			DdUtil.showTip(mthis,"对不起，暂无数据");
		}

		// The parent is called only after the new rows are in the list.
		super.OnGetJson();

	}

	// 获取排序的字符串
	private String getSort() {
		// Maps the current sort label to the order parameter. Any label other than the three
		// ranking texts yields an empty order.
		String sort = tvSpinnerSort.getText().toString();
		String temp = "";
		if (sort.equals("按人气排行"))
			temp = "distance_hot";
		if (sort.equals("按时间排行"))
			temp = "distance_new";
		if (sort.equals("按距离排行"))
			temp = "distance";
		return temp;
	}

	// 距离格式化
	private String getDistance(int distances) {
		String s;
		// Example: 1000 gives "1000m". 1449 becomes BigDecimal 1.449, rounded half-up to one place
		// as 1.4, so "1.4km"; 1450 gives 1.5, so "1.5km".
		if (distances <= 1000) {
			s = distances + "m";
		} else {
			// 保留一位小数,四舍五入
			double f1 = BigDecimal.valueOf(distances, 3).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			s = f1 + "km";
		}
		return s;

	}

	private void initData(int flag) {
		final String[] distance = { "附近1000m", "附近2000m", "附近3000m", "附近5000m" };

		final String[] hotsort = { "按距离排行", "按时间排行", "按人气排行" };
		// Flag 1 picks distance, 2 picks category and 3 picks sort, each preselecting the saved
		// index. Any other flag does nothing.
		switch (flag) {
		case 1:
			getDialog(distance, saveDistance, flag);
			break;
		case 2:
			getDialog(searchType, saveType, flag);
			break;
		case 3:
			getDialog(hotsort, saveSort, flag);
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		// The icon and the text of each spinner share one case. The category picker opens only
		// when searchType was loaded, which happens only in coupon mode.
		switch (arg0.getId()) {
		case R.id.newspinner1:
		case R.id.newspinnertext1:
			// 选择距离
			initData(1);
			break;
		case R.id.newspinner3:
		case R.id.newspinnertext3:
			// 选择排序
			initData(3);
			break;
		case R.id.newspinner2:
		case R.id.newspinnertext2:
			// 选择优惠券
			if (searchType != null){
				initData(2);}
			break;

		}

	}

	/**
	 * 
	 * @param array
	 *            dialog显示的标题数组
	 * @param selected
	 *            dialog默认选择项
	 * @param type
	 *            dialog类型（1表示选择距离，2表示选择优惠券 ，3表示选择排序）
	 */
	private void getDialog(final String[] array, int selected, final int type) {
		// A single-choice list fires on every tap, so each selection applies at once and triggers
		// a new fetch. The one exception is a category that has subcategories.
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(
						array,
						selected,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								DdUtil.getLocationCityId(mthis);
								// Options 0–2 drop the two-character prefix from the label, e.g.
								// "附近2000m" becomes "2000m". Option 3 sets "5000m" explicitly.
								// Later URL code reads the distance back from this label.
								if (type == 1) {
									// 选择距离
									switch (which) {
									case 0:
									case 1:
									case 2:
										tvSpinnerBusiness
												.setText(array[which]
														.substring(2));
										saveDistance = which;
										break;
									case 3:
										tvSpinnerBusiness.setText("5000m");
										saveDistance = which;
										break;
									}

								} else if (type == 2) {
									// 选择优惠券
									dialog.dismiss();
									saveType = which;// 保存当前选中的大分类
									// A category with zero or one subcategory filters on its own
									// name. The "附近优惠券" entry clears the filter instead. The label
									// shows at most 5 characters.
									if (TypeDetail[which].length == 1
											|| TypeDetail[which].length == 0) {
										// 没有子分类直接将大类做为筛选条件
										strShaixuan = array[which];
										if (strShaixuan.equals("附近优惠券")) {
											strShaixuan = "";
											tvSpinnerType
													.setText(array[which]
															.length() > 5 ? (array[which])
															.subSequence(0, 5)
															: array[which]);
										} else {
											tvSpinnerType
													.setText(array[which]
															.length() > 5 ? (array[which])
															.subSequence(0, 5)
															: array[which]);
										}
									} else {
										// Returns before the refetch below, because the
										// subcategory dialog does its own fetch.
										getTypeDialog(which);
										return;
									}
								} else {
									// 选择排序
									saveSort = which;
									tvSpinnerSort.setText(array[which]);
								}

								// 筛选内容变化,重新调用数据
								dialog.dismiss();

								// The scope value is the distance label cut before its last "m",
								// e.g. "2000m" becomes "2000". This relies on the label keeping
								// the form the distance picker gives it.
								String realDistance = tvSpinnerBusiness
										.getText().toString();
								if (realDistance.equals("5000m"))
									realDistance = "5000";
								else {
									realDistance = realDistance.substring(0,
											realDistance.lastIndexOf("m"));
								}

								// 拼串
								url = UrlUtil.getServiceUrl(mthis,
										R.string.firstcoupon)
										+ "?g_mapid="
										+ DdUtil.getLocationCityId(mthis)
										+ "&searchtype=coupon" + "&keyname="
										+ strShaixuan + "&y=" + xy[1] + "&x="
										+ xy[0] + "&scope=" + realDistance
										+ "&order=" + getSort();

								// The list is cleared only when it has rows, and this fetch passes
								// false where the first fetch in onCreate passed true.
								setNeedurl(true);
								// 削除已有数据
								if (list.size() > 0)
									reload();
								getJson(url, false);
							}
						}).show();
	}

	/**
	 * e is the chosen top-level index. The picker starts on entry 0, and choosing entry 0 filters
	 * on the whole top-level category.
	 */
	protected void getTypeDialog(final int e) {
		final String[] array = TypeDetail[e];
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(array, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// This local shadows the field; each branch copies its value into
								// the field so later sort or distance changes keep the category
								// filter.
								String strShaixuan = "";
								if (array.length == 1
										&& array[0].equals("附近优惠券")) {
								} else {
									if (which == 0) {
										strShaixuan = searchType[e];
										CouponDiscntActivity.this.strShaixuan = strShaixuan;
										// Labels here are cut to 4 characters, while getDialog
										// cuts to 5.
										tvSpinnerType.setText(searchType[e]
												.length() > 4 ? (CharSequence) searchType[e]
												.subSequence(0, 4)
												: searchType[e]);
									} else {
										strShaixuan = array[which];
										CouponDiscntActivity.this.strShaixuan = strShaixuan;
										tvSpinnerType
												.setText(array[which].length() > 4 ? (array[which])
														.subSequence(0, 4)
														: array[which]);
									}
									// 优惠券选择完后
									DdUtil.getLocationCityId(mthis);
									// Same label-to-scope parsing and URL assembly as in
									// getDialog, using the subcategory as keyname.
									String realDistance = tvSpinnerBusiness
											.getText().toString();
									if (realDistance.equals("5000m"))
										realDistance = "5000";
									else {
										realDistance = realDistance.substring(
												0,
												realDistance.lastIndexOf("m"));
									}

									// 拼串
									url = UrlUtil.getServiceUrl(mthis,
											R.string.firstcoupon)
											+ "?g_mapid="
											+ DdUtil.getLocationCityId(mthis)
											+ "&searchtype=coupon"
											+ "&keyname=" + strShaixuan + "&y="
											+ xy[1] + "&x=" + xy[0] + "&scope="
											+ realDistance + "&order="
											+ getSort();
									setNeedurl(true);
									// 削除已有数据
									if (list.size() > 0)
										reload();
									getJson(url, false);
								}
							}
						}).show();
	}

	// 以下是显示图片和数据的ADAPTER
	public class ListAdapter extends SimpleAdapter {

		Context context;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {

			super(context, data, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mthis).inflate(
						R.layout.coupon_list_item, null);
				holder.imageViewLeft = (ImageView) convertView
						.findViewById(R.id.image1);
				holder.imageViewRight = (ImageView) convertView
						.findViewById(R.id.image2);
				holder.imageViewLeft2 = (ImageView) convertView
						.findViewById(R.id.image3);
				holder.poiname = (TextView) convertView
						.findViewById(R.id.itempoiname);
				holder.address = (TextView) convertView
						.findViewById(R.id.itemaddress);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.callword = (TextView) convertView
						.findViewById(R.id.itemcallword);
				holder.adverage = (TextView) convertView
						.findViewById(R.id.itemadverage);
				holder.adverageTag = (TextView) convertView
						.findViewById(R.id.adverage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Odd positions get the beiji colour and even ones white, giving alternating rows.
			convertView
					.setBackgroundResource((position & 1) == 1 ? R.color.beiji
							: R.color.white);

			// Reads the activity's list directly, since adapter positions have no header offset.
			HashMap<String, Object> listmap = (HashMap<String, Object>) list
					.get(position);

			Object imgpath = listmap.get("img");
			String imgpathStr = (String) imgpath;


			// A missing "isshowadpic" counts as "1" here and in the address check below. With the
			// key unset, the picture shows and the address uses the 12-character cut.
			if(preferences.getString("isshowadpic", "1").equals("1")){
			holder.imageViewLeft.setVisibility(View.VISIBLE);
			holder.imageViewLeft2.setVisibility(View.GONE);
			if (imgpathStr != null) {


				// The picture is loaded only while the image view has no background drawable. It
				// is first set to nopic so the old picture doesn't linger during the download.
				if (null == holder.imageViewLeft.getBackground()) {
					holder.imageViewLeft.setImageResource(R.drawable.nopic);
						// A path ending in "/" names no file, so the placeholder is kept.
						if (imgpathStr.lastIndexOf("/") == imgpathStr.length() - 1) {
						holder.imageViewLeft.setImageResource(R.drawable.nopic);
					} else {

						// Paths starting with "http:" or "https:" are fetched as given, with a callback that
						// shows nopic on a null bitmap. Other values are appended to the
						// small-image base path.
						if (imgpathStr.indexOf("http:") == 0 || imgpathStr.indexOf("https:") == 0) {
							String imgUrl = imgpath.toString();
							imageSDownloader
									.downloadAsync(
											imgUrl,
											holder.imageViewLeft,
											new IdownloadAsyncCallBack() {
												@Override
												public void getCallBackImage(
														Bitmap bitmap,
														ImageView imageView) {
													if (bitmap == null)
														imageView
																.setImageResource(R.drawable.nopic);
													else
														imageView
																.setImageBitmap(bitmap);
												}
											});
						} else {
							imageSDownloader.downloadAsync(
									"http://img1.images.example/poi/small/" + imgpathStr,
									holder.imageViewLeft);
						}

					}
				}
			} else {
				// No image path shows the placeholder.
				holder.imageViewLeft.setImageResource(R.drawable.nopic);
			}
			}else{
				holder.imageViewLeft.setVisibility(View.GONE);
	
			}

			holder.poiname.setText(listmap.get("pname").toString());
			String addressStr = listmap.get("address").toString();
			// With pictures on, addresses longer than 13 characters show their first 12 plus
			// "..."; with pictures off, the limits are 23 and 22. A 13-character address therefore
			// shows in full, and a 14-character one is cut.
			if(preferences.getString("isshowadpic", "1").equals("1")){
				if (addressStr.length() > 13) {
					holder.address.setText(addressStr.substring(0, 12) + "...");
				} else {
					holder.address.setText(addressStr);
				}				
			}else{
				if (addressStr.length() > 23) {
					holder.address.setText(addressStr.substring(0, 22) + "...");
				} else {
					holder.address.setText(addressStr);
				}		
			}
	

			// A value such as "850米" has "米" stripped, is parsed to 850 and shows "850m". A
			// missing value or exactly "0米" hides the distance.
			if(listmap.get("distance")!=null&&!listmap.get("distance").equals("0米")){
				holder.distance.setVisibility(View.VISIBLE);
				int distances = Integer.valueOf(listmap.get("distance")
						.toString().replace("米", ""));
				String realdistance = getDistance(distances);
				holder.distance.setText(realdistance);
				}else{
				holder.distance.setVisibility(View.GONE);	
				}
			holder.callword.setText(listmap.get("callword").toString());
			// The average fields in the row layout are always hidden in this list.
			holder.adverage.setVisibility(View.GONE);
			holder.adverageTag.setVisibility(View.GONE);
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView imageViewLeft, imageViewRight, imageViewLeft2;
		TextView poiname, address, distance, callword, adverage, adverageTag;
	}

}
