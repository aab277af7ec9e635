/*
 * Serves as the base activity for the line-search screens. initTabBar wires four tabs, each of
 * which starts its own search activity and finishes the current one. The static selectTab keeps
 * the current tab across instances. For city id "21", onResume loads a notice page on a background
 * thread, shows it as a tappable banner and extracts its first link for a web view. Both the back
 * key and a tap on the back view call onKeyBack, which subclasses override.
 */
package com.taldario.ddlife.activity.line;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.util.DdUtil;

public class BusLineSearchBaseActivity extends TaldarioActivity {
	// 选中的tab
	static int selectTab = 1;
	/**
	 * Notice text cached for the whole process; it is fetched again only while empty.
	 */
	private static String msg = "";
	private View mssage_ll;
	private TextView msg_tx;
	private String urlmsg;
	private String conn_url="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * A tab whose number already equals selectTab does nothing, so tapping the current tab never
	 * restarts it. Any failure while wiring the tabs is printed and leaves the remaining tabs
	 * unwired.
	 */
	public void initTabBar() {
		try {
			this.findViewById(R.id.tab1).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (selectTab != 1) {
								selectTab = 1;
								Intent intent = new Intent(v.getContext(),NewBusLineSearchActivityOne.class);
								startActivity(intent);
								finish();
							}
						}
					});
			findViewById(R.id.tab2).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (selectTab != 2) {
								selectTab = 2;
								Intent intent = new Intent(v.getContext(),NewBusLineSearchActivityTwo.class);
								startActivity(intent);
								finish();
							}
						}
					});
			findViewById(R.id.tab3).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (selectTab != 3) {
								selectTab = 3;
								Intent intent = new Intent(v.getContext(),NewBusLineSearchActivityThree.class);
								startActivity(intent);
								finish();
							}
						}
					});
			findViewById(R.id.tab4).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (selectTab != 4) {
								selectTab = 4;
								Intent intent = new Intent(v.getContext(),NewBusLineSearchActivityFour.class);
								startActivity(intent);
								finish();
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {

			mssage_ll = findViewById(R.id.message_ll);
			msg_tx = (TextView) this.findViewById(R.id.msg_tx);
			// Cities other than "21" get no banner. The thrown exception only jumps past the else
			// branch and is caught below.
			if (!DdUtil.getCurrentCityId(mthis).equals("21")) {
				mssage_ll.setVisibility(View.GONE);
				throw new IllegalArgumentException();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {

						getMessage();
					}
				}).start();
			}

		} catch (Exception ex) {
		}
		//返回按钮：点击时回退，拖动时忽略
				findViewById(R.id.usu_back).setOnTouchListener(new View.OnTouchListener(){
					// Counts the move events of the current gesture; it is reset on each lift so
					// the next touch starts from zero.
					private int hasMoved=0;
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_MOVE){
							hasMoved++;	
						}else if(event.getAction() == MotionEvent.ACTION_UP){
							// More than 3 move events before lifting count as a drag and are
							// ignored; otherwise the lift counts as a tap and triggers onKeyBack.
							if(hasMoved>3){//移动
								hasMoved=0;	
							}else{//点击操作
								onKeyBack();
								hasMoved=0;	
							}	
						}
						// Returning false lets the view's other touch handling continue.
						return false;
					}	
					
				});
	}

	public void getMessage() {
		try {
			// The network fetch runs only when the cached text is null or empty, so after one
			// successful load, later resumes reuse it.
			if (msg == null) {
				urlmsg = "http://www.citymap.example/mstmap50007/inc/21/wap_linemap_sel.htm";
				msg = NetUtil.getSourceByGET(this, urlmsg);
			} else if (msg.equals("")) {
				urlmsg = "http://www.citymap.example/mstmap50007/inc/21/wap_linemap_sel.htm";
				msg = NetUtil.getSourceByGET(this, urlmsg);
			}
			Log.w("消息窗", msg);
			// View changes are posted to the UI thread because this method runs on the background
			// thread started in onResume.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Empty or null text hides the banner; any other text shows it with its HTML
					// tags stripped.
					if (msg != null && !msg.equals("")) {
						mssage_ll.setVisibility(View.VISIBLE);
					} else {
						mssage_ll.setVisibility(View.GONE);
					}
					if (msg != null) {
						try {
							Spanned spannedString = Html.fromHtml(msg);
							msg_tx.setText(spannedString.toString());
							
							// Finds the first href value. For <a href="x">, start points just past
							// href=" and end at the next quote, giving "x". With no href, end
							// stays -1 and conn_url keeps its previous value.
							int start=msg.indexOf("href=\"");
							int end=start<0?-1:msg.indexOf("\"", start+6);
							start=start+6;
							Log.w("查找","开始:"+start+"，结束:"+end);
							if(end>=0){
								conn_url=msg.substring(start, end);
							}
							Log.w("查找",conn_url);
							
							mssage_ll.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent intent=new Intent(BusLineSearchBaseActivity.this,WebViewActivty.class);
									intent.putExtra("url", conn_url);
									startActivity(intent);
								}
							});
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				}
			});

		} catch (Exception ex) {
			// On any failure during the fetch, the banner is hidden on the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mssage_ll.setVisibility(View.GONE);
				}
			});
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press calls onKeyBack; repeated back events from a held key are consumed
		// without action.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onKeyBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing here; subclasses override it to define what back does.
	 */
	public void onKeyBack() {
		
	}
}
