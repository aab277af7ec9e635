/*
 * Shared base for the bottom-tab pages. It wires the five tab buttons, the city title button and
 * the search button, and it handles exiting on the back key. selectTab is static, so it holds the
 * last chosen tab across all pages, while ownTab holds this instance's own tab. Subclasses call
 * initTabBar and initTopTitle after setting their layout, because both look views up by id.
 * onResume then sets selectTab back to ownTab and refreshes the city name on the title.
 */
package com.taldario.ddlife.activity.newedition;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.FirstChangeCityActivty;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.DdUtil;

public class NewTabPageBaseActivity extends com.taldario.framework.activity.TaldarioActivity {

	/**
	 * Every tab listener compares against this shared value, so taps on the tab already marked
	 * active are ignored.
	 */
	static int selectTab = 1;
	private int ownTab = 0;
	private Button mButton;
	private TextView msg_tx;
	private View mssage_ll;
	private String urlmsg;
	private static String msg = "";
	private String conn_url = "";
	private String TAG = "NewTabPageBaseActivity";
    /**
     * Time of the last back press that showed the exit tip; 0 means there has been none yet.
     */
    private long exitTime=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	public void initTabBar(int selectTabNow) {
		selectTab = selectTabNow;
		ownTab = selectTabNow;
		// A missing tab view throws at its lookup, and the catch then skips every listener after
		// it.
		try {
			findViewById(R.id.tab1).setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							if (selectTab != 1) {
								selectTab = 1;
								Intent intent = new Intent(v.getContext(),
										NewMainActivity.class);
								startActivity(intent);
								// Finishing this page means the new tab page replaces it rather
								// than stacking on top of it.
								finish();

							}
						}
					});
			findViewById(R.id.tab2).setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							if (selectTab != 2) {
								selectTab = 2;
								Intent intent = new Intent(v.getContext(),
										NewNearActivity.class);
								startActivity(intent);
								finish();
							}
						}
					});
			findViewById(R.id.tab3).setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							if (selectTab != 3) {
								selectTab = 3;
								Intent intent = new Intent(v.getContext(),
										NewPoiSearchActivity.class);
								startActivity(intent);
								finish();
							}
						}
					});

			findViewById(R.id.tab4).setOnClickListener(new View.OnClickListener() {

						@SuppressWarnings("deprecation")
						public void onClick(View v) {
							try {
								String cityId = DdUtil.getCurrentCityId(mthis);
								// The fourth tab opens only when the current city id is "21". Any
								// other id, or a failure reading it, shows a tip and leaves
								// selectTab unchanged.
								if (!cityId.equals("21")) {
									DdUtil.showTip(mthis, "本城市未开通！");
									return;
								}
							} catch (Exception e) {
								DdUtil.showTip(mthis, "本城市未开通！");
								return;
							}
							if (selectTab != 4) {
								selectTab = 4;
								Intent intent = new Intent(v.getContext(),
										com.taldario.ddlife.activity.newedition.FubaoActivity.class);
								startActivity(intent);
								finish();
							}
						}
					});

			findViewById(R.id.tab5).setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// The web tab does not finish this page. onResume sets selectTab back
							// to this page's tab when the user returns here.
							if (selectTab != 5) {
								selectTab = 5;
								Intent intent = new Intent(v.getContext(), NewWebViewActivity.class);
								String url = "http://m.citymap.example/mstmap50007/wap/fudai/m_fd_huodong.jsp";
								intent.putExtra("url", url);
								intent.putExtra("title", "活动");
								startActivity(intent);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initTopTitle() {

		try {
			mButton = ((Button) this.findViewById(R.id.txt_title));
			mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(mthis,
							FirstChangeCityActivty.class);
					it.putExtra("frommain", "true");
					// Started with request code 100; NewPoiSearchActivity passes any result code
					// other than 99 on to the base handler.
					startActivityForResult(it, 100);

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			findViewById(R.id.newserch_near_but_id).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {

							toSearch();

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 @Override  
	    protected void onResume() {
		super.onResume();
		// Pages that never called initTabBar keep ownTab at 0 and leave selectTab as it is.
		if (ownTab != 0) {
			selectTab = ownTab;
		}
	try{
	    // The title is rewritten only when it differs, with line breaks stripped from the name. If
	    // initTopTitle was never called, mButton is null and the catch skips this step.
	    if(!DdUtil.getCurrentCityName(mthis).equals(mButton.getText().toString())){
	    	Log.w(TAG, "重新初始化视图");
	    	mButton.setText(DdUtil.getCurrentCityName(mthis).replace("\n", "").replace("\r", "").trim());
	    	
	    }
	}catch(Exception e){
		e.printStackTrace();
	}
	}
	 
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean returnv = true;
			// back pressed twice within two seconds exits the app
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			    // The first back press shows the tip and is consumed; a second press within 2000
			    // ms exits the app. Because exitTime starts at 0, the very first press always
			    // takes the tip branch.
			    if((System.currentTimeMillis()-exitTime) > 2000){  
		            DdUtil.showTip(mthis, "再按一次退出程序");                                
		            exitTime = System.currentTimeMillis();   
		        } else {
		        	returnv = false;
		            DdUtil.exit(mthis);
		        }
			} else {
				// Every key other than a back press keeps the base class behaviour.
				returnv = super.onKeyDown(keyCode, event);
			}

			return returnv;
		}
		@Override
		protected void onDestroy() {

			super.onDestroy();
			
		}
}
