/*
 * Runs the "nearby" tab. It first shows a loading view and asks for the current address, and that
 * callback starts a background poll for coordinates and a city id. Once both are valid, it reveals
 * the hidden bars and fills a category list for the city. If the poll gives up while the user is
 * still on the screen, a dialog offers location settings or exit, and both choices close the
 * screen. A search result arriving with result code 99 becomes a nearby-search URL built from the
 * query and the current coordinates, which opens ResultPoiActivity. The inner adapter draws each
 * row from mData, either as a blank bar or as a title with an image downloaded asynchronously.
 */
package com.taldario.ddlife.activity.newedition;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.DiscntAndCouponMain;
import com.taldario.ddlife.activity.NearPoiActivity;
import com.taldario.ddlife.activity.ResultPoiActivity;
import com.taldario.ddlife.activity.near.NearStationActivity;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.map.LocatableMapActivity;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewNearActivity extends NewTabPageBaseActivity {
	PoiSearchAdpaterHot adapter;
	ListView listNearFirst;
	/**
	 * initData replaces this list; the click listener and the adapter's getView both read this
	 * field rather than a copy.
	 */
	ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> mDataHot = new ArrayList<HashMap<String, Object>>();
	RelativeLayout rl3,newtoprelative;
	ImageView line, btn_reloadaddress;
	LinearLayout.LayoutParams tvP, p, imgP, arrowP;
	String getMainCon;
	ImageDownloader imageSDDownloader;
	String[] xy;
	/**
	 * Shared counter of one-second waits in getData's thread.
	 */
	int flag = 0;
	/**
	 * Cleared on the first Back press so that a poll timing out later does not raise the dialog.
	 */
	boolean stillHere = true;
	boolean isLocationfinish = false;
	Timer timer;
    TimerTask task;
    LinearLayout dd;
    private View mid_bar;
    boolean hasCou = true;
    EditText newserch_near_but_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNeedsearch("SEARCH_POI_CODE");
		setContentView(R.layout.new_near_list);
		initTabBar(2);
		initTopTitle();
		DdUtil.initUsuTitleBar(this, "附近");
		
		needLoactioninit();
		getMainCon = getIntent().getStringExtra("getMainCon");
		hasCou = getIntent().getBooleanExtra("hasCou", true);
		// Stays visible until getData finds a usable fix.
		findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
		imageSDDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/ddsignupnearsignuplist/images/");
		imageSDDownloader.readBitMapFromLocal(true);
		
		newtoprelative = (RelativeLayout)findViewById(R.id.newtoprelative);
		mid_bar = findViewById(R.id.mid_bar);
		txt_location = (TextView) findViewById(R.id.footerbartxt1);
		needShowLocalAddr(mthis);
		btn_reloadaddress = (ImageView) findViewById(R.id.btn_reloadaddress);
			btn_reloadaddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A reload refreshes the location through handler, shows placeholder text and
					// asks for the address again.
					isLocationfinish = false;
					handler.refreshLocation(false);
					txt_location.setText("定位中...");
					needShowLocalAddr(mthis);
				}
			});
			newserch_near_but_id = (EditText)findViewById(R.id.newserch_near_but_id);
		
			// Both bars stay hidden until getData's UI runnable shows them once a fix exists.
			newtoprelative.setVisibility(View.GONE);
			mid_bar.setVisibility(View.GONE);
			newserch_near_but_id.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					toSearch();
					
				}
			});
		listNearFirst = (ListView) findViewById(R.id.listNearFirst);
		// Polling starts only from this callback, so no category data loads before the address
		// lookup calls back.
		DDService.setLocalAddr(mthis, txt_location, new DDService.addrinterface() {
			
			@Override
			public void OnCallback() {
				getData();
				
			}
		});
}	
	// Polls once a second for a location fix; gives up after 20 tries
	private void getData(){
		// The loop sleeps, so it runs off the main thread; every view change is posted with
		// runOnUiThread, because Android views may only be touched on the main thread.
		new Thread() {
			@Override
			public void run() {
				while (true) {
					xy = DdUtil.getXy(mthis);
					// A fix counts only when x is neither "0" nor "-1" and the city id is not
					// "-1"; for example, x = "0" keeps the loop going.
					if (!"0".equals(xy[0]) && !"-1".equals(xy[0])
							&& !"-1".equals(DdUtil.getLocationCityId(mthis))) {						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {	
							
									findViewById(R.id.loading_net).setVisibility(View.GONE);
									newtoprelative.setVisibility(View.VISIBLE);
									mid_bar.setVisibility(View.VISIBLE);
									initData();									    							
							}});
						break;
					}
					try {
						// flag rises before the sleep and is checked after it, so the timeout
						// fires after the twentieth one-second sleep.
						flag++;
						Thread.sleep(1000);
						if (flag == 20) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (stillHere) {
										showNotAddress();
									}
								}
							});
							break;
						}
						// If the sleep is interrupted, the trace is printed and the loop carries
						// on polling.
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	
	}
	
	/**
	 * Both buttons dismiss the dialog and finish the activity; the positive one first opens the
	 * system location settings. An exception while building or showing the dialog is printed and
	 * swallowed.
	 */
	public void showNotAddress() {
		AlertDialog dialog;
		try {
			dialog = new AlertDialog.Builder(this)
					.setMessage(
							"无法获得您的位置信息，请打开设置中的位置选项进行设置。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent i = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(i);
								dialog.dismiss();
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("退出", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							finish();
						}

					}).create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
		
	/**
	 * Runs on the main thread after a fix and loads the categories for the current city id.
	 */
	private void initData() {	
		
		mData = DateConfigure.getNearFirstPoiType(
				DdUtil.getLocationCityId(mthis) + "", mthis);
		//前两个分类不在列表中显示
		try{
		// With fewer than two entries, remove throws; the exception is printed, and the adapter is
		// still built from whatever remains.
		mData.remove(0);
		mData.remove(0);
		}catch(Exception e){
		e.printStackTrace();
		}
		adapter = new PoiSearchAdpaterHot(this, mData,
				R.layout.near_first_list_item, new String[] { "title" },
				new int[] { R.id.txtTitle });
		listNearFirst.setAdapter(adapter);
		// The coupon entry passes isNearCoupon and the hasCou value read from the launching
		// Intent, which defaults to true.
		findViewById(R.id.near_coupon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mthis, DiscntAndCouponMain.class);
				intent.putExtra("isNearCoupon", true);
				intent.putExtra("hasCou", hasCou);
				startActivity(intent);
			}
		});
		findViewById(R.id.near_station).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewNearActivity.this, NearStationActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.near_map).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewNearActivity.this, LocatableMapActivity.class);
				startActivity(intent);
			}
		});

		// No item listener is set when the list is empty.
		if (mData != null && mData.size() > 0) {
			AdapterView.OnItemClickListener otcl = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clicks on listNearFirst subtract 1 from the position and any other list
					// subtracts 2; the result indexes mData directly.
					int currentPosition = position - 2;
					if (parent.getId() == listNearFirst.getId()) {
						currentPosition = position - 1;
					}
				
					String value = mData.get(currentPosition).get("type").toString();
					String keyword = (String) mData.get(currentPosition).get("title");
					// Only entries of type "poi" open a screen; the title becomes the search
					// keyword.
					if(value.equals("poi")){		//poi功能，实现本地数据跳转
						Intent intent = new Intent(NewNearActivity.this,  NearPoiActivity.class);
						intent.putExtra("keyword", keyword);
						intent.putExtra("poitype", "poitype");
						startActivity(intent);
					}
				}
			};
			listNearFirst.setOnItemClickListener(otcl);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// This switches on resultCode, not requestCode. Code 99 is handled in full and returns
		// without calling super; every other code falls through to super.
		switch (resultCode) {
		case 99:
			String query = data.getExtras().getString("stext");
			if (query != null && !"".equals(query)) {
				// The query is URI-encoded, y comes from xy[1] and x from xy[0], and scope and
				// order are fixed. For example, the query "tea" gives keyname=tea.
				String url = UrlUtil.getServiceUrl(mthis, R.string.searchnear)
						+ "?keyname=" + Uri.encode(query) + "&g_mapid="
						+ DdUtil.getLocationCityId(mthis) + "&y="
						+ DdUtil.getXy(mthis)[1] + "&x="
						+ DdUtil.getXy(mthis)[0] + "&scope=2000&order=99";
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event (repeat count 0) clears stillHere; the event still goes to
		// super, so normal Back handling proceeds.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			stillHere = false;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Holds a row's views and is attached as the row's tag.
	 */
	class ViewHolder {
		private ImageView imageView, imgArrow;
		private TextView tvTitle;
	}

	/**
	 * Overrides getView completely, so SimpleAdapter's from/to binding is not used for display;
	 * each row is built from the outer mData.
	 */
	public class PoiSearchAdpaterHot extends SimpleAdapter {

		Context context;
		private LayoutInflater factory;
		
		public PoiSearchAdpaterHot(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			factory = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View view = factory.inflate(R.layout.near_first_list_item, null);
			holder.imageView = (ImageView) view.findViewById(R.id.imgLeft);
			holder.tvTitle = (TextView) view.findViewById(R.id.txtTitle);
			holder.imgArrow = (ImageView) view.findViewById(R.id.rightImg);
			view.setTag(holder);
			HashMap<String, Object> listmap = mData.get(position);
			Object imgpath = listmap.get("img");
			// Rows of type "9" become a bar with no icon, arrow or text, and the text size is set
			// to 1 to keep the row short.
			if (listmap.get("type").toString().equals("9")) {
				holder.imgArrow.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.GONE);
				view.setBackgroundResource(R.drawable.poibar2);
				holder.tvTitle.setTextSize(1);
				holder.tvTitle.setText("");
			} else {
				view.setBackgroundResource(R.color.white);
				// Only the part before the first comma is shown, so a title "A,B" displays "A".
				holder.tvTitle.setText(listmap.get("title").toString().split(",")[0]);
				// An image is fetched only when the path is non-empty and not the literal text
				// "null".
				if (imgpath != null && ((String) imgpath).length() > 0 && !"null".equals(((String)imgpath)) && holder.imageView != null) {
					imageSDDownloader.downloadAsync(imgpath.toString(), holder.imageView);
				}
			}
			 ViewOptimizeUtil.optimizeView(view);
			return view;
		}

	}

}
