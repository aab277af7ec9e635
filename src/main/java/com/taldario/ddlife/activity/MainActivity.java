/*
 * Drives the app's home screen: a city button in the title, a nine-slot function grid built from a
 * per-city comma-separated config string, and a flipping banner of announcements for the current
 * city. Setup runs as a chain: onCreate wires the buttons and calls intiView, which requests the
 * announcements, and that callback ends in reedMessage. reedMessage checks for an app update,
 * refreshes the unread-message bubble, starts a nearby-coupon query on a thread, and runs
 * SynDataTask, which uploads locally saved URL records in batches and deletes them once the server
 * accepts them. When the located city differs from the chosen one, checkCity offers to switch;
 * flags and a resume counter decide when that check runs. onActivityResult rebuilds the screen
 * when a child screen returns code 1 or the city has changed.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.taldario.android.compatible.LogoActivity;
import com.taldario.android.compatible.R;
import com.taldario.android.locationa.OnGetCityNoListener;
import com.taldario.ddlife.activity.line.NewBusLineSearchActivityOne;
import com.taldario.ddlife.activity.near.NearStationActivity;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.dateconfig.ShaixuanData;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.user.UserManager;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.ddlife.view.GridFun;
import com.taldario.ddlife.view.MainPageGridAdapter;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.SelButton;
import com.taldario.framework.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.type.TypeReference;

public class MainActivity extends TaldarioActivity implements GridFun {

	/**
	 * Set to true by onActivityResult so that the onResume that follows does not run checkCity;
	 * onResume then clears it.
	 */
	private boolean isShowChangeCity;
	/**
	 * Counts onResume calls. The first one comes right after onCreate, where the location callback
	 * handles the city check, so it is skipped.
	 */
	private int        resumecount;
	/**
	 * Makes sure the location callback triggers checkCity only once for this activity instance.
	 */
	private boolean isShowChangeCityByLocation;
	/**
	 * Holds one inflated banner view per announcement; it flips automatically only when there are
	 * at least two.
	 */
	private ViewFlipper mFlipper;
	int current;
	Button mButton;
	GridView gridview;
	TextView logoTxt;
	/**
	 * Always nine maps, each keyed "ItemText": either a function number taken from the config, or
	 * the Integer -1 for an empty slot.
	 */
	ArrayList<HashMap<String, Object>> meumList;
	/**
	 * The config string split on commas; its length marks how many grid slots hold a real
	 * function.
	 */
	String[] mainS;
	SharedPreferences preferences;
	/**
	 * Assigned in reedMessage just before SynDataTask runs, because the task's background work
	 * reads it.
	 */
	DBService db;

	Timer timer;
	TimerTask timerTask;

	boolean isReadIndex = false;
	/**
	 * The raw per-city config string, kept so the nearby screen receives the same list.
	 */
	String getMainCon;
	
	/**
	 * True whenever the config string contains the character 3 anywhere.
	 */
	boolean hasCoupon = false;// 判断是否有优惠券
	/**
	 * Once the switch-city dialog has been shown, this stays true, so the dialog appears at most
	 * once per activity instance.
	 */
	boolean checkCity = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		needLoactioninit();
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// Three drawables passed to SelButton to build the title button's background.
		Integer[] mButtonState = { R.drawable.main_arrow_down,
				R.drawable.main_arrow_down1, R.drawable.main_arrow_down1 };
		mButton = (Button) findViewById(R.id.txt_title);

		SelButton myButton = new SelButton(this);
		mButton.setBackgroundDrawable(myButton.setbg(mButtonState));

		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(mthis, FirstChangeCityActivty.class);
				it.putExtra("frommain", "true");
				// Request code 100. When this returns, onActivityResult compares the stored city
				// name with the button text and rebuilds the screen if they differ.
				startActivityForResult(it, 100);
			}
		});

		Integer[] mButtonSt = { R.color.transparent, R.drawable.bg_y,
				R.drawable.bg_y };

		SelButton mySButton = new SelButton(this);
		mySButton.setbg(mButtonSt);
		

		findViewById(R.id.title_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		findViewById(R.id.active_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {

						// The activity screen opens only when DdUtil.CheckNetwork passes;
						// otherwise a network-check dialog is shown.
						if (DdUtil.CheckNetwork(mthis)) {
							Intent it = new Intent(mthis, ActiveActivityMain.class);
							 startActivity(it);
						} else {
							DdUtil.showDialog(mthis, "请检查您的网络状态!", null);
						}
					}

				});
		
		findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it=null;
				
				//如果未登录
				if("-1".equals(DdUtil.getUserId(mthis))){
					 it = new Intent(mthis, MoreActivity.class);
					it.putExtra("frommain", "true");
					 startActivityForResult(it,9);
				}else{
					 it = new Intent(mthis, MyInfoActivity.class);
					 startActivity(it);
				}
			}
		});

		// Must run before the selector is set on gridview below, because intiView is where
		// gridview is first looked up.
		intiView();

		// 判断是否第一次运行,第一次创建桌面快捷方式
		if (DdUtil.isFirstRun(mthis)) {
			Parcelable icon = Intent.ShortcutIconResource.fromContext(mthis,R.drawable.icon);
			// On first run only, this broadcasts the launcher's install-shortcut action so a
			// home-screen icon starts LogoActivity. The "duplicate" extra set to false asks the
			// launcher not to add a second icon.
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "丁丁生活");
			shortcutIntent.putExtra("duplicate", false);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			Intent noteIntent = new Intent(Intent.ACTION_MAIN);
			noteIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			noteIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			noteIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			noteIntent.setClass(this, LogoActivity.class);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, noteIntent);
			sendBroadcast(shortcutIntent);
		}
		
		// The listener fires when location resolves a city number. It runs checkCity only the
		// first time.
		handler.setOnGetCityNoListener(new OnGetCityNoListener() {
		public void onGetCityNo(int mapid)
		{
			 if (!isShowChangeCityByLocation){
				 isShowChangeCityByLocation = true;

				 checkCity();
			 }
		}	
			
		});
		
		gridview.setSelector(new ColorDrawable(0));
		// In airplane mode, setnetwork offers to open the system setting; the result comes back
		// with request code 899.
		if (DdUtil.isAirplaneModeOn(mthis)) {
			setnetwork(mthis);
		}

	}

	@Override
	protected void onResume() {
		// Trace: resume 1 follows onCreate and is skipped. Returning from a child screen first
		// runs onActivityResult, which sets isShowChangeCity, so that resume is skipped and the
		// flag is reset. Coming back from the background with no result runs checkCity.
		resumecount ++;
		if (resumecount > 1){
		 if (!isShowChangeCity){
		 checkCity();
		 }
		isShowChangeCity = false;
		}
		super.onResume();
	}

	private void checkCity(){
		 // City ids are compared as strings. The dialog needs both a mismatch and the one-time
		 // checkCity flag still false.
		 if (!DdUtil.getCurrentCityId(mthis).equals(DdUtil.getLocationCityId(mthis)) && !checkCity){
		 checkCity = true;
		 new AlertDialog.Builder(mthis)
		 .setMessage("定位到您当前在"+DdUtil.getLocationCityName(mthis)+"需要切换吗？")
		 .setTitle("友情提示")
		 .setPositiveButton("切换", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
				 // Stores the located city as the current one, which requires the id text to be
				 // numeric, then rebuilds the whole screen for the new city.
				 DdUtil.setCurrentCityId(mthis, Integer.parseInt(DdUtil.getLocationCityId(mthis)));
				 intiView();
		 }
		 })
		 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
		 dialog.dismiss();
		 }
		 })
		
		 .create().show();
		 }
	}
	
	private void intiView() {
		// Strips CR and LF and trims the city name before showing it on the button.
		mButton.setText(DdUtil.getCurrentCityName(mthis).replace("\n", "").replace("\r", "").trim());
		
		Integer[] mButtonState = { R.drawable.main_arrow_down,
				R.drawable.main_arrow_down1, R.drawable.main_arrow_down1 };
		mButton = (Button) findViewById(R.id.txt_title);

		SelButton myButton = new SelButton(this);
		mButton.setBackgroundDrawable(myButton.setbg(mButtonState));

		// Starts the asynchronous chain (announcements, then reedMessage) every time the screen is
		// rebuilt.
		getActivityMessage();
		try {
			gridview = (GridView) findViewById(R.id.GridView);
			meumList = new ArrayList<HashMap<String, Object>>();
			getMainCon = DateConfigure
					.getMainCon(DdUtil.getCurrentCityId(mthis), mthis);
			// Example: config "1,2,4" gives entries "1", "2" and "4", then six entries of -1.
			// hasCoupon is false here because "3" does not appear.
			mainS = getMainCon.split(",");
			if (getMainCon.contains("3")) {
				hasCoupon = true;
			} else {
				hasCoupon = false;
			}
			for (int i = 0; i < 9; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (mainS.length > i) {
					map.put("ItemText", mainS[i]);
				} else {
					map.put("ItemText", -1);
				}
				meumList.add(map);
			}

			ListAdapter simperadapter = new ListAdapter(this, meumList,
					R.layout.menuitem, new String[] { "ItemText" },
					new int[] { R.id.ItemText });

			// The grid adapter gets this activity as its GridFun and the screen height from
			// DdUtil.getHeight.
			MainPageGridAdapter adapter = new MainPageGridAdapter(gridview, this, DdUtil.getHeight(this));

			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				
					// Grid positions start at 0 and function numbers start at 1, so tapping
					// position 0 opens function 1.
					gotoFun(position+1);

				}
			});

		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Maps function numbers 1 to 6 to screens, using the number itself as the request code. Any
	 * other number, such as 7 to 9, leaves the intent null, so nothing starts. Functions 1 and 5
	 * are refused in airplane mode before the network is checked.
	 */
	public void gotoFun(int num){
			Intent it = null;
			switch (num) {

			case 1:// 周边

				if (DdUtil.isAirplaneModeOn(mthis)) {
					DdUtil.showDialog(mthis, "关闭飞行模式或使用无线局域网来访问数据!", null);
				} else {
					if (DdUtil.CheckNetwork(mthis)) {
						it = new Intent(mthis, NearFirstActivity.class);
						// The nearby screen receives the raw config and the coupon flag, so it can
						// follow the same city setup.
						it.putExtra("getMainCon", getMainCon);
						it.putExtra("hasCou", hasCoupon);
					} else {
						DdUtil.showDialog(mthis, "请检查您的网络状态!", null);
					}
				}
				break;
			case 2:// 地图

				if (DdUtil.CheckNetwork(mthis)) {
					it = new Intent(mthis, PoiSearchActivity.class);
				} else {
					DdUtil.showDialog(mthis, "请检查您的网络状态!", null);
				}
				break;
			case 3:// 路线

				if (DdUtil.CheckNetwork(mthis)) {
					it = new Intent(mthis, RouteSearchAct.class);
				} else {
					DdUtil.showDialog(mthis, "请检查您的网络状态!", null);
				}

				break;
			case 4:// 公交
				if (DdUtil.CheckNetwork(mthis)) {

					it = new Intent(this, NewBusLineSearchActivityOne.class);
					// If a bus-line screen instance already exists, it is brought to the front
					// instead of a new task being started.
					if(NewBusLineSearchActivityOne.getInstance()!=null){
						it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
					}else{
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					}
					
				} else {
					DdUtil.showDialog(mthis, "请检查您的网络状态!", null);
				}
				break;
			case 5:// 周边站

				if (DdUtil.isAirplaneModeOn(mthis)) {
					DdUtil.showDialog(mthis, "关闭飞行模式或使用无线局域网来访问数据!", null);
				} else {
					if (DdUtil.CheckNetwork(mthis)) {
						it = new Intent(mthis, NearStationActivity.class);
					} else {
						DdUtil.showDialog(mthis, "请检查您的网络状态!", null);
					}
				}

				break;

			case 6:// 优惠
				if (DdUtil.CheckNetwork(mthis)) {
					it = new Intent(mthis, DiscntAndCouponMain.class);
				} else {
					DdUtil.showDialog(mthis, "请检查您的网络状态!", null);
				}
				break;
		
			}
			if (it != null) {
				
				startActivityForResult(it, num);
			}
			
	}
	
	
	/**
	 * 有返回参数时回调的方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		// Suppresses checkCity in the onResume that Android calls right after this method.
		isShowChangeCity = true;

		super.onActivityResult(requestCode, responseCode, data);

		// Restarts the banner, which a touch on an announcement stops.
		mFlipper.startFlipping();

		
		for (int i = 0; i < gridview.getChildCount(); i++) {

			View view = gridview.getChildAt(i);
		}


		// Response code 1 rebuilds everything, and that rebuild refreshes the badge through the
		// announcement chain. Any other code only refreshes the unread count and rebuilds if the
		// city changed.
		if (responseCode == 1) {

			// 加载首页控件
			intiView();

		} else {

			if (UserManager.getInstance(mthis).getCurrentUser() != null) {

				DdUtil.userCommonAsyncTask( // 首页消息数量统计

						UrlUtil.getServiceUrl(mthis, R.string.get_user_mes_num)
								+ "?userid=" + DdUtil.getUserId(mthis), false,
						new ICommonAsyCallBack() {
							@Override
							public void OnGetJson(String json,
									CommonBeanResult rsBean) {
								setMsgNum(rsBean);
							}
						}, mthis);
			}

			// 当前城市名与按钮上显示的不一致时重新加载
			if (!DdUtil.getCurrentCityName(mthis).equals(mButton.getText().toString())) {
				// 加载首页控件
				intiView();

			}

		}
		// 从飞行模式设置界面返回
		if (requestCode == 899) {

			// Request 899 comes back from the airplane-mode settings opened by setnetwork; a tip
			// reports whether the network is now usable.
			if (DdUtil.checkNetworkState(mthis)) {
				DdUtil.showTip(mthis, "设置成功");
			} else {
				DdUtil.showTip(mthis, "设置失败，请重新设置");
			}
		}

	}

	/**
	 * Binds "ItemText" into R.id.ItemText like a SimpleAdapter, then adds a column separator, the
	 * function icon and a touch handler for each cell.
	 */
	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;

		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			final View view = super.getView(position, convertView, parent);

			try {
				changeBitMapStyle(position,
						(ImageView) view.findViewById(R.id.liney));

				final ImageView img = (ImageView) view
						.findViewById(R.id.ItemImage);
				// Only slots backed by a config entry get an icon and touch handling. Padded slots
				// hide the image and drop any recycled listener.
				if (position < mainS.length) {

					final int iconnum = Integer.parseInt(meumList
							.get(position).get("ItemText").toString());
					
					//为气泡定位
					if (iconnum == 9) {
						// The cell for function 9 holds the message bubble, so setMsgNum needs
						// this reference to show the count.
						rl_paopao = (RelativeLayout) view
								.findViewById(R.id.paopao_r_l);
					}
					
					img.setImageResource(getIcon(iconnum));
					view.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {

							// ACTION_DOWN shows the pressed icon and ACTION_UP restores it and
							// opens the function. ACTION_CANCEL only restores it, so dragging off
							// a cell opens nothing.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								img.setImageResource(getIconSel(iconnum));
							}
							if (event.getAction() == MotionEvent.ACTION_UP) {
								img.setImageResource(getIcon(iconnum));
								gotoFun(Integer.parseInt(meumList
										.get(position).get("ItemText").toString()));
							}
							if (event.getAction() == MotionEvent.ACTION_CANCEL) {
								img.setImageResource(getIcon(iconnum));
								view.setBackgroundDrawable(null);
							}

							// Returning true consumes every touch event, so this handler alone
							// decides what a tap does.
							return true;
						}
					});
				
				}else{
					img.setVisibility(View.GONE);
					view.setOnTouchListener(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Chooses a separator drawable by column in a three-wide grid: positions 0, 3 and 6 get
	 * line_01, 1, 4 and 7 get line_02, 2, 5 and 8 get line_03. Any other position keeps its
	 * current background.
	 */
	public void changeBitMapStyle(int position, ImageView imview) {

		if (position == 0 || position == 3 || position == 6) {

			imview.setBackgroundResource(R.drawable.line_01);

		} else if (position == 1 || position == 4 || position == 7) {

			imview.setBackgroundResource(R.drawable.line_02);

		} else if (position == 2 || position == 5 || position == 8) {

			imview.setBackgroundResource(R.drawable.line_03);

		}
	}

	/**
	 * Function numbers 1 to 9 map to function_1 through function_9; any other number falls back to
	 * function_1.
	 */
	private int getIcon(int num) {
		int icon = (R.drawable.function_1);
		switch (num) {
			case 1://周边
				icon = (R.drawable.function_1);
				break;
			case 2:
				icon = (R.drawable.function_2);
				break;
			case 3://路线
				icon = (R.drawable.function_3);
				break;
			case 4:
				icon = (R.drawable.function_4);
				break;
			case 5:
				icon = (R.drawable.function_5);
				break;
			case 6://优惠
				icon = (R.drawable.function_6);
				break;
			case 7:
				icon = (R.drawable.function_7);
				break;
			case 8:
				icon = (R.drawable.function_8);
				break;
			case 9://消息
				icon = (R.drawable.function_9);
				break;
		}
		return icon;
	}

	/**
	 * Runs on a plain thread, so it must not touch views. It uses the static DdUtil.currentCityId,
	 * the coordinates from DdUtil.getXy and a fixed order=hot.
	 */
	protected void getCityCoupon() {
		 
		// 请求接口判断当前位置附近是否有优惠
		
		new Thread() {
			public void run() {
				try {
					String xy[] = DdUtil.getXy(mthis);
					
					 String disctype="";
				 	 disctype="order=hot";
					 
					
					String url = UrlUtil.getServiceUrl(mthis, R.string.firstcoupon)
							+"?g_mapid="
							+ DdUtil.currentCityId
							+ "&x="
							+ xy[0]
							+ "&y="
							+ xy[1] 
							+ "&"
							+ disctype;

					String json = NetUtil
							.getSourceByGET(mthis, url);
					
					CommonBeanResult myrs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
					
					
					// When result_type is missing, equals is called on null and the exception is
					// only printed, so ShaixuanData.isHere keeps its previous value. This method
					// never sets isHere to anything other than 0.
					HashMap map = (HashMap) myrs.getInfoMap();
					// 返回的结果类型不是 discount 时
					if(!map.get("result_type").equals("discount")){
						
						ShaixuanData.isHere = 0;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		 
	}

	
	
	/**
	 * The pressed-state variant of getIcon. Unknown numbers fall back to the normal function_1
	 * icon, not a pressed one.
	 */
	private int getIconSel(int num) {
		int icon = 0;
		switch (num) {
			case 1:
				icon = (R.drawable.function_1_r);
				break;
			case 2:
				icon = (R.drawable.function_2_r);
				break;
			case 3:
				icon = (R.drawable.function_3_r);
				break;
			case 4:
				icon = (R.drawable.function_4_r);
				break;
			case 5:
				icon = (R.drawable.function_5_r);
				break;
			case 6:
				icon = (R.drawable.function_6_r);
				break;
			case 7:
				icon = (R.drawable.function_7_r);
				break;
			case 8:
				icon = (R.drawable.function_8_r);
				break;
			case 9:
				icon = (R.drawable.function_9_r);
				break;
			default:
				icon=R.drawable.function_1;
				break;
		
		}
		return icon;
	}
	
	/**
	 * Time of the last back press that showed the exit tip; 0 means the first press always shows
	 * the tip.
	 */
	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The app exits only when the second back press comes within 2000 ms: presses at 0 and
		// 1500 ms exit, presses at 0 and 2500 ms show the tip again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (System.currentTimeMillis() - exitTime > 2000L)// 如果两次按键时间间隔大于2秒，则不退出
			{
				DdUtil.showTip(mthis, "再按一次退出程序");
				exitTime = System.currentTimeMillis();// 更新exitTime
				flag = true;
			} else {
				DdUtil.exit(mthis);
				flag = false;
			}
		} else {
			// Keys other than a back ACTION_DOWN go to the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	/**
	 * Called only when two or more announcements exist, so a single announcement stays still.
	 */
	public void anmiText() {
		mFlipper.startFlipping();
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
	}

	public void getActivityMessage() {
		// Clears the banner straight away; the callback clears it again before filling it.
		mFlipper.removeAllViews();
		// 公告文字和圆点
		final ArrayList<TextView> listText = new ArrayList<TextView>();
		// Shared by every item's touch handler, so a touch on any one item recolours all the texts
		// and dots.
		final ArrayList<ImageView> listImg = new ArrayList<ImageView>();
		DdUtil.userCommonAsyncTask(UrlUtil.getServiceUrl(mthis,
				R.string.getddmapbroadcasts)
				+ "?mapid=" + DdUtil.getCurrentCityId(mthis), false,
				new ICommonAsyCallBack() {
					@Override
					public void OnGetJson(String jsonbk, CommonBeanResult rs) {
						// A null result ends the chain here, so no update check, badge refresh,
						// coupon query or record upload runs.
						if (rs != null) {
							HashMap life = (HashMap) rs.getInfoMap().get(
									"life");
							if (life != null) {
								// The "messagecontent" text from the optional "life" map is stored
								// in DdUtil.sinaloginContent.
								if (life.get("messagecontent") != null)
									DdUtil.sinaloginContent = (String) life
											.get("messagecontent");
							}
							List db = rs.getResultList();

							mFlipper.removeAllViews();
							LayoutInflater li = getLayoutInflater();
							RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.rl3);
							if (db.size() > 0) {
								// The announcement list is shared through DDService.adList; it
								// becomes null when the list is empty.
								DDService.adList = db;
								rl3.setVisibility(View.VISIBLE);
								for (int i = 0; i < db.size(); i++) {
									current = i;
									HashMap dbs = (HashMap) db.get(i);

									View vie = li.inflate(R.layout.flipper,
											null);

									final TextView tv = (TextView) vie
											.findViewById(R.id.runtext);
									ImageView iv = (ImageView) vie
											.findViewById(R.id.point);

									RelativeLayout rlflipper = (RelativeLayout) vie
											.findViewById(R.id.rlflipper);
									tv.setTextColor(getResources().getColor(R.color.mainpage_c));
									tv.setTextSize(15);
									tv.setPadding(20, 0, 0, 0);

									if (db.size() >= 2) {
										tv.setText(dbs.get("bdtitle") + "");
									} else if (db.size() == 1) {
										tv.setText(dbs.get("bdtitle") + "");
									}
									// current equals i at this point, so each item keeps its own
									// "bdlink" in temp and in the text's tag.
									final String temp = ((HashMap) db
											.get(current)).get("bdlink")
											.toString();
									tv.setTag(((HashMap) db.get(current))
											.get("bdlink").toString());

									rlflipper
											.setOnTouchListener(new View.OnTouchListener() {
												public boolean onTouch(
														View v, MotionEvent event) {
													// ACTION_DOWN stops flipping and darkens all items,
													// and ACTION_UP opens the link in WebViewActivty
													// with request code 20. When that screen returns,
													// onActivityResult restarts the flipping.
													if (event.getAction() == MotionEvent.ACTION_DOWN) {
														mFlipper.stopFlipping();
														for (int i = 0; i < listText
																.size(); i++) {
															listText.get(i)
																	.setTextColor(
																			Color.BLACK);
															listImg.get(i)
																	.setBackgroundResource(
																			R.drawable.dot_w);
														}
													}

													if (event.getAction() == MotionEvent.ACTION_UP) {
														Intent intent = new Intent(
																MainActivity.this,
																WebViewActivty.class);
														intent.putExtra("url",
																temp);
														mthis.startActivityForResult(
																intent, 20);

														for (int i = 0; i < listText
																.size(); i++) {
															listText
																	.get(i)
																	.setTextColor(
																			getResources()
																					.getColor(
																							R.color.mainpage_c));
															listImg.get(i)
																	.setBackgroundResource(
																			R.drawable.dot);
														}
													}

													if (event.getAction() == MotionEvent.ACTION_CANCEL) {
														for (int i = 0; i < listText
																.size(); i++) {
															listText.get(i)
																	.setTextColor(
																			Color.BLACK);
															listImg.get(i)
																	.setBackgroundResource(
																			R.drawable.dot);
														}

														try {
															// On cancel, the UI thread sleeps one second before
															// the banner restarts.
															Thread.sleep(1000);
															mFlipper.startFlipping();
														} catch (InterruptedException e) {
															e.printStackTrace();
														}
													}
													return true;
												}
											});
									listText.add(tv);
									listImg.add(iv);
									mFlipper.addView(vie);
								}

								if (db.size() >= 2) {
									anmiText();

								}

							} else {

								DDService.adList = null;

								rl3.setVisibility(View.GONE);

							}

							reedMessage();

						}
					}
				}, mthis);

	}

	/**
	 * Both branches end the same way: update check, then DBService lookup, then coupon query, then
	 * upload task. Logged-in users first fetch the unread count so the bubble can be refreshed.
	 */
	public void reedMessage() {
		if (UserManager.getInstance(mthis).getCurrentUser() != null) {

			DdUtil.userCommonAsyncTask(UrlUtil.getServiceUrl(mthis,
					R.string.get_user_mes_num)
					+ "?userid=" + DdUtil.getUserId(mthis), false,
					new ICommonAsyCallBack() {
						@Override
						public void OnGetJson(String json, CommonBeanResult rsBean) {

							DdUtil.checkAppUpdate(
									mthis,
									false,
									UrlUtil.getServiceUrl(mthis,
											R.string.app_version)
											+ "?clienttype=android&appversion="
											+ DdUtil
													.getLocalVerName(mthis));

							setMsgNum(rsBean);
							// db has to be assigned before SynDataTask starts, because the task
							// reads it on its background thread.
							db = DBService.getInstance(mthis);

							getCityCoupon();
							SynDataTask sdt = new SynDataTask();
							sdt.execute();

						}
					}, mthis);

		} else {

			DdUtil.checkAppUpdate(mthis, false,
					UrlUtil.getServiceUrl(mthis, R.string.app_version)
							+ "?clienttype=android&appversion="
							+ DdUtil.getLocalVerName(mthis));

			db = DBService.getInstance(mthis);

			getCityCoupon();

			SynDataTask sdt = new SynDataTask();
			sdt.execute();

		}

	}
	
	int size=0;
	RelativeLayout rl_paopao;
	
	/**
	 * Shows the bubble with the count when size is positive and hides it otherwise.
	 */
	private void setMsgNum(CommonBeanResult rs) {
		
		// new_mes_num wins over newMessage. If neither is present, or the request failed (rs
		// null), size keeps its last value.
		if (rs != null && rs.getInfoMap().get("new_mes_num") != null) {
			size = Integer.parseInt(rs.getInfoMap().get("new_mes_num").toString());
			
		}else{
			if(rs != null && rs.getInfoMap().get("newMessage")!=null){
				size = Integer.parseInt(rs.getInfoMap().get("newMessage").toString());
			}
			
		}
		
			if (size > 0) {

			if (rl_paopao != null)
				rl_paopao.setVisibility(View.VISIBLE);

			try {
				// The bubble's first child is the number text. If rl_paopao is still null, the
				// exception is caught and only the visibility change is skipped.
				TextView tv = (TextView) rl_paopao.getChildAt(0);// 获取气泡和里面的数字控件

				tv.setText(size + "");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			if (rl_paopao != null)
				rl_paopao.setVisibility(View.GONE);

		}
	}

	/**
	 * Uploads rows of the local "url_save" table and deletes each batch only after the server
	 * reports flag "1"; on any other reply, the rows stay for a later run.
	 */
	class SynDataTask extends AsyncTask<Object, Object, Object> {
		protected void onPostExecute(Object result) {
		}

		@Override
		protected String doInBackground(Object... param) {

			try {
				StringBuilder sb = new StringBuilder();

				int dataCount = db.getCount("url_save");

				ArrayList<Map<String, String>> tempDate = new ArrayList<Map<String, String>>();
				List<String> jilu = new ArrayList<String>();
				
				// Example with 250 rows: getSearchInfo is called with ("0", 150, 100), then ("0",
				// 50, 100), then ("0", 0, 50), and the loop ends when k drops to -50. An empty
				// page stops the loop early.
				for (int k = dataCount; k > 0;) {
					if (k > 100) {
						tempDate = db.getSearchInfo("0", k - 100, 100);
					} else {
						tempDate = db.getSearchInfo("0", 0, k);
					}
					k = k - 100;

					if (tempDate.size() == 0)
						break;

					// flag counts records in the current batch and restarts at 0 on each page.
					int flag = 0;
					int count = tempDate.size();
					if (tempDate != null && count > 0) {
						for (int i = 0; i < count; i++) {
							try {
								String _id = tempDate.get(i).get("_id");

								jilu.add(_id);

								String s = tempDate.get(i).get("type");
								String tempUrl = tempDate.get(i).get("url");

								sb.append(tempUrl);
								sb.append("##");

								// A batch is sent at the 20th record or the page's last one.
								// Because flag is reset to 0 and then incremented, later batches
								// on a page send at 19 records, for example i 20 to 38.
								if (flag == 19 || (i == (count - 1))) {

									flag = 0;
									String newdata = sb.toString();

									// Drops the trailing "##" separator so the content holds
									// exactly the joined URLs.
									newdata = newdata.substring(0,
											newdata.length() - 2);
									StringBuffer url = new StringBuffer(UrlUtil
											.getServiceUrl(mthis, R.string.upcache));

									Map<String, String> params = new HashMap<String, String>();
									params.put("content", newdata);

									String jsondataState = NetUtil
											.postMultiParams(mthis,
													url.toString(), params, null,
													"");
									url.toString();
									sb.delete(0, sb.length());

									CommonBeanResult dd = DdUtil
											.parseToCommonBean(jsondataState);
									if (dd == null) {

										// If the reply cannot be parsed, the collected ids are
										// dropped and their rows stay in the table.
										jilu.clear();

									} else {

										String synch;

										if (dd.getInfoMap().get("flag") == null) {
											synch = "";
										} else {
											synch = dd.getInfoMap().get("flag")
													.toString().trim();
										}

										// Only a "flag" value of "1" (trimmed) counts as success.
										// The ids collected for this batch are then deleted one by
										// one.
										if (synch.equals("1")) {

											// 同步成功,删除已上传的本地记录
											for (int j = 0; j < jilu.size(); j++) {

												String myid = jilu.get(j)
														.toString();

												db.delKey("url_save", "_id", myid);

											}
											jilu.clear();

										} else {

											jilu.clear();// 同步失败,保留本地记录等待再次同步

										}

									}
								}
							} catch (Exception e) {
								// An error on one record is only printed, and the loop continues
								// with the next.
								e.printStackTrace();
							}

							flag++;

						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	/**
	 * Offers to open the system airplane-mode settings with request code 899, which
	 * onActivityResult checks. Cancelling only shows a tip.
	 */
	public void setnetwork(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("关闭飞行模式或使用无线局域网来访问数据");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 跳转到系统飞行模式设置界面

				Intent intent = new Intent(
						android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				startActivityForResult(intent, 899);

				dialog.dismiss();
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DdUtil.showTip(mthis, "取消设置");
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();

	}
}
