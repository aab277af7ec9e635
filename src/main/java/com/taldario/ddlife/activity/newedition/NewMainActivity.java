/*
 * Runs the home tab screen: it wires a grid of feature entries, a settings button and several
 * category shortcuts to other screens, then sets up the banner and the activity widget. onCreate
 * builds the controls before initViewData creates the banner. onResume and onPause forward to that
 * banner, so they rely on onCreate having set it. A grid click becomes a 1-based number for
 * gotoFun, which checks connectivity and starts the chosen screen for a result, using that number
 * as the request code. Only one request code is acted on when a result returns.
 */
package com.taldario.ddlife.activity.newedition;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.DiscntAndCouponMain;
import com.taldario.ddlife.activity.MoreActivity;
import com.taldario.ddlife.activity.MyInfoActivity;
import com.taldario.ddlife.activity.NearPoiActivity;
import com.taldario.ddlife.activity.line.NewBusLineSearchActivityOne;
import com.taldario.ddlife.activity.near.NearStationActivity;
import com.taldario.ddlife.activity.newedition.business.MainPageBanner;
import com.taldario.ddlife.activity.newedition.business.PageOneActive;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.ddlife.view.NewMainPageGridAdapter;
import com.taldario.framework.util.DdUtil;

public class NewMainActivity  extends NewTabPageBaseActivity{

    private String TAG = "NewMainActivity";
	GridView gridview;
	/**
	 * Created in initViewData and used by onResume and onPause; it stays null until onCreate has
	 * run.
	 */
	private MainPageBanner mainPageBanner;
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_main_page);
		initCommonCtrlers();
		initViewData();
		setNeedsearch("SEARCH_POI_CODE");
	}

    private void initCommonCtrlers() {
		initTabBar(1);
		initTopTitle();
		gridview = (GridView) findViewById(R.id.GridView);
		ViewOptimizeUtil.optimizeView(gridview);
		// The adapter gets the screen height from DdUtil.getHeight as well as the grid itself.
		NewMainPageGridAdapter adapter =new NewMainPageGridAdapter(gridview,this, DdUtil.getHeight(this));
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Grid positions start at 0 while the cases in gotoFun start at 1, so position 0
				// leads to case 1 (RouteSearchAct).
				gotoFun(position + 1);
			}
		});
	
		findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the stored user id is "-1", MoreActivity opens for result with request code
				// 9 and a "frommain" extra; any other id opens MyInfoActivity without waiting for
				// a result.
				if("-1".equals(DdUtil.getUserId(mthis))){
					Intent it = new Intent(mthis, MoreActivity.class);
					it.putExtra("frommain", "true");
					startActivityForResult(it, 9);
				}else{
					Intent it = new Intent(mthis,MyInfoActivity.class);
					startActivity(it);
				}
			}
		});
		// This shortcut and the next two share one pattern: NearPoiActivity opens with a fixed
		// keyword and the "poitype" extra, and only the keyword differs.
		findViewById(R.id.yinshi_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(NewMainActivity.this,NearPoiActivity.class);
				intent.putExtra("keyword", "美食");
				intent.putExtra("poitype", "poitype");
				startActivity(intent);
			}
		});
		findViewById(R.id.yule_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(NewMainActivity.this,NearPoiActivity.class);
				intent.putExtra("keyword", "休闲娱乐");
				intent.putExtra("poitype", "poitype");
				startActivity(intent);
			}
		});
		findViewById(R.id.zhusu_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent=new Intent(NewMainActivity.this,NearPoiActivity.class);
				intent.putExtra("keyword", "酒店");
				intent.putExtra("poitype", "poitype");
				startActivity(intent);
			}
		});	
		findViewById(R.id.more_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), NewNearActivity.class);
				NewMainActivity.this.startActivity(intent);
                // Finishing after the start takes this screen off the back stack, so Back from the
                // nearby screen does not return here.
                NewMainActivity.this.finish();
			}
		});
	}
	private void initViewData(){
        mainPageBanner = new MainPageBanner(this);
        mainPageBanner.init();
        PageOneActive pageOneActive = new PageOneActive(this);
        pageOneActive.init();
	}

	/**
	 * Only num values 1 to 4 build an Intent; any other value, or a failed check, leaves it null,
	 * so nothing starts. When a screen does start, num is also its request code.
	 */
	public void gotoFun(int num) {
		Intent it = null;
		switch (num) {
		case 1:
			if (DdUtil.CheckNetwork(mthis)) {
				it = new Intent(mthis, RouteSearchAct.class);
			} else {
				DdUtil.showDialog(mthis, "请检查您的网络状态!", null);
			}
			break;
		case 2:
			// Airplane mode is checked before the network, so that message takes precedence for
			// entry 2.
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
		case 3:
			if (DdUtil.CheckNetwork(mthis)) {
				it = new Intent(this, NewBusLineSearchActivityOne.class);
				// If an instance of the bus line screen is already running, REORDER_TO_FRONT
				// brings it forward; otherwise NEW_TASK is added.
				if (NewBusLineSearchActivityOne.getInstance() != null) {
					it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				} else {
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			} else {
				DdUtil.showDialog(mthis, "请检查您的网络状态!", null);
			}
			break;
		case 4:
			if (DdUtil.CheckNetwork(mthis)) {
				it = new Intent(mthis, DiscntAndCouponMain.class);
			} else {
				DdUtil.showDialog(mthis, "请检查您的网络状态!", null);
			}
			break;
		default:
			break;
		}
		if (it != null) {
			startActivityForResult(it, num);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// Only request code 899 is handled; the tip depends on the current network state, and
		// responseCode is not read.
		if(requestCode == 899){
			if(DdUtil.checkNetworkState(mthis))
				DdUtil.showTip(mthis, "设置成功");
			else
				DdUtil.showTip(mthis, "设置失败，请重新设置");
		}
	}

    @Override
    protected void onResume() {
        // The banner is notified before super in both onResume and onPause.
        mainPageBanner.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mainPageBanner.onPause();
        super.onPause();
    }

}
