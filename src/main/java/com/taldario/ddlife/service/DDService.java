/*
 * Static helpers shared by several screens. They fill the shared title bar, show taxi and oil
 * price dialogs from the current city's bus line config, and build a collapsible fuel station
 * filter dialog. They also poll for a location fix and list, open and delete saved routes and
 * places through DBService. Many methods write global state in Preferences (MYCITYID, MYSEARCH) or
 * in the static fields here (ps, lablelist, isLocationfinish) just before starting another
 * activity. Three inner SimpleAdapter subclasses draw rows for saved places, the user's topics and
 * the user's replies. They are non-static inner classes, so each needs a DDService instance to be
 * created.
 */
package com.taldario.ddlife.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.BbsDetailActivity;
import com.taldario.ddlife.activity.DrawSaveActivity;
import com.taldario.ddlife.activity.PoiDetailActivity;
import com.taldario.ddlife.activity.UserLoginActivity;
import com.taldario.ddlife.activity.route.RouteSearchResultDetailAct2;
import com.taldario.ddlife.activity.route.TabRouteSearchActivity;
import com.taldario.ddlife.dateconfig.DateConfigure;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICallBack;
import com.taldario.ddlife.util.TimeAlgo;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.controls.MuliItemList;
import com.taldario.framework.controls.OnMuliItemClickListener;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.Tools;

import org.codehaus.jackson.type.TypeReference;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DDService {

	public static List adList;
	/**
	 * Set to null in showLifeHistory right before a place detail screen is started. Being public
	 * static, it is shared by every caller of this class.
	 */
	public static List lablelist;
	public static String elongtel;

	/**
	 * Option labels for the four filter groups built by showOilMenu. Element 0 of each group is
	 * the "all" choice, which is also what the confirm handler reports for a group with nothing
	 * picked.
	 */
	static String[] pc1 = new String[] { "全部", "中石油", "中石化", "其他" };
	static String[] pc2 = new String[] { "全部", "93#汽油", "97#汽油", "98#汽油", "0#汽油", "-10#汽油" };
	static String[] pc3 = new String[] { "全部", "洗车", "便利店", "餐饮", "汽车快修", "卫生设施", "其他" };
	static String[] pc4 = new String[] { "全部", "石油卡", "交通卡", "银联卡" };
	/**
	 * Shared by every task made by setLocalAddr. It is reset to false at the start of each call,
	 * read on the timer thread, and set to true on the UI thread once a real address is shown,
	 * hence volatile.
	 */
	static volatile boolean isLocationfinish = false;
 
	/**设置顶部title*/
	/**
	 * 
	 * @param mthis 对象
	 * @param title 顶部名称
	 * @param butStr 顶部右边按钮
	 * @param onClickListion 右边按钮点击事件
	 * 
	 */

	public static void setTitle(final Activity mthis, String title, String butStr,View.OnClickListener onClickListion) {
		// Both views are looked up in the activity's current layout, so the layout must contain
		// g_head_top_tv and g_head_top_but, or setText is called on null. With a null butStr the
		// button keeps the visibility, text and listener the layout gave it.
		TextView topTitle = (TextView)mthis.findViewById(R.id.g_head_top_tv);
		topTitle.setText(title);
		if(butStr != null){
			Button  titBut = (Button)mthis.findViewById(R.id.g_head_top_but);
			titBut.setVisibility(View.VISIBLE);
			titBut.setText(butStr);
			titBut.setOnClickListener(onClickListion);
		} 
	}
	
	/**
	 * Fills the route tab header and its three option rows for tabType 1 (bus), 2 (taxi) or 3
	 * (drive); any other value leaves the views untouched after the config lookup. The taxi text
	 * joins the "time" of the first two taxi_price entries with a full-width comma, so times A and
	 * B give "A，B". The oil text joins the trimmed price_info of the first three oil_price entries
	 * with no separator.
	 */
	public static void routeTabInfo(final Activity mthis,final int tabType){
		// The config map can be null for a city without config; both lists then stay null and both
		// texts stay empty.
		HashMap<String, Object> hashMap = DateConfigure.getBusLineCfg(mthis, DdUtil.getCurrentCityId(mthis));
		ArrayList<HashMap>  taxis = hashMap == null ? null : (ArrayList<HashMap>) hashMap.get("taxi_price");
		ArrayList<HashMap> oil = hashMap == null ? null : (ArrayList<HashMap>) hashMap.get("oil_price");
		String taxiTxt = "";
		String oilTxt = "";
		// Only entry 0 is null-checked, so a present taxi list must hold at least two entries and
		// an oil list at least three, or get throws IndexOutOfBoundsException.
		if(taxis != null && taxis.get(0) != null){
			if(taxis.get(0).get("time") != null){
				taxiTxt =taxis.get(0).get("time").toString() +"，";
			}
			if(taxis.get(1).get("time") != null){
				taxiTxt =taxiTxt + taxis.get(1).get("time").toString() ;
			}
		}
		if(oil != null && oil.get(0) != null){
			if(oil.get(0).get("price_info") != null){
				oilTxt =oil.get(0).get("price_info").toString().trim();
			}
			if(oil.get(1).get("price_info") != null){
				oilTxt =oilTxt + oil.get(1).get("price_info").toString().trim();
			}
			if(oil.get(2).get("price_info") != null){
				oilTxt =oilTxt + oil.get(2).get("price_info").toString().trim();
			}
		}
		// All three rows live inside the route_item view, so that view must be in the current
		// layout for every tab type.
		View item = mthis.findViewById(R.id.route_item);
		RelativeLayout rl1 = (RelativeLayout)item.findViewById(R.id.route_item_rl1);
		RelativeLayout rl2 = (RelativeLayout)item.findViewById(R.id.route_item_rl2);
		RelativeLayout rl3 = (RelativeLayout)item.findViewById(R.id.route_item_rl3);
		switch(tabType){
		case 1:
			setTitle(mthis, "公交地铁", "我的收藏", new View.OnClickListener() {
		 	        @Override
					public void onClick(View v) {
		 	        }
				}
				);
			// The bus tab shows none of the three rows.
			rl1.setVisibility(View.GONE);
			rl2.setVisibility(View.GONE);
			rl3.setVisibility(View.GONE);
			break;
		case 2:
			setTitle(mthis, "出租车", "我的收藏", new View.OnClickListener() {
		 	        @Override
					public void onClick(View v) {
		 	        }
				}
				);
			// In the taxi tab, row 1 shows the price line and opens dialogTaxi on tap, row 2 is
			// shown and row 3 hidden.
			TextView taxi = (TextView)item.findViewById(R.id.route_taxi_jg);
			taxi.setText("出租车价格："+taxiTxt);
			rl1.setVisibility(View.VISIBLE);
			rl1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				    dialogTaxi(mthis);
				}});
			rl2.setVisibility(View.VISIBLE);
			rl2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
				}});
			rl3.setVisibility(View.GONE);
			break;
		case 3:
			setTitle(mthis, "自驾车", "我的收藏", new View.OnClickListener() {
		 	        @Override
					public void onClick(View v) {
		 	        }
				}
				);
			// The drive tab shows only row 3, which carries the oil price line and opens dialogOil
			// on tap.
			TextView orl = (TextView)item.findViewById(R.id.route_txt_oil);
			orl.setText("最新油价："+oilTxt);
			rl3.setVisibility(View.VISIBLE);
			rl3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				    dialogOil(mthis);
				}});
			rl1.setVisibility(View.GONE);
			rl2.setVisibility(View.GONE);
			break;
		}
	}

	
	 
	
	/**弹出菜单*/
	public static ArrayList<String> ps;
	/**
	 * Builds the filter dialog as one flat LinearLayout, using view tags to encode the tree. Group
	 * headers carry Integer tags 1 to 4 (one character as a string), and their options carry the
	 * digit written twice, "11" to "44". Tapping a header opens its options and closes every other
	 * group. Tapping an option moves the check mark, copies its label into the header's txt_sel
	 * and closes all groups. On confirm, ps gets one entry per header in order and goes to the
	 * callback. A ps left over from an earlier confirm is used to restore the picks when the
	 * dialog opens again.
	 */
	public static void showOilMenu(Context mthis, final ICallBack icallBack) {
		View mainview = LayoutInflater.from(mthis).inflate( R.layout.oil_main, null);
		final LinearLayout main = (LinearLayout) mainview.findViewById(R.id.main);
		View.OnClickListener ol_p = 	new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Header tag 2 gives num "22", the tag shared by that header's options.
				int i = Integer.parseInt(v.getTag().toString());
				opChild(main, "" + i + i, v);
			}

			private void opChild(LinearLayout main, String num, View v) {
				// Every option row of the group is handled on its own. A hidden row is shown and
				// option rows of other groups (two-character tags) are hidden, while a shown row
				// is hidden, so a second tap on a header closes it again.
				for (int j = 0; j < main.getChildCount(); j++) { 
					View cv = main.getChildAt(j);
					if (cv.getTag().toString().equals(num)) {
						if (cv.getVisibility() == View.GONE) {
							cv.setVisibility(View.VISIBLE);
							for (int i = 0; i < main.getChildCount(); i++) {
								View view = main.getChildAt(i);
								if (view.getTag().toString().length() == 2) {
									if (!view.getTag().toString().equals(num)) {
										view.setVisibility(View.GONE);
									}
								}
							}
						} else {
							cv.setVisibility(View.GONE);
						}

					}
				}
			}
		};

		View.OnClickListener ol_c 	= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View pv = null;
				// Option tag "33" gives substring "3", which is 3, the tag of its header.
				int i = Integer.parseInt(v.getTag().toString().substring(1));
				for (int j = 0; j < main.getChildCount(); j++) {
					View cv = main.getChildAt(j);
					// Every child tag is parsed as a number: header "3" parses to 3 and matches,
					// while option "33" parses to 33 and does not.
					if (Integer.parseInt(cv.getTag().toString()) == i) {
						pv = cv;
					}
					// Clears the check mark on every option of the tapped option's group; the
					// tapped one is checked again just below, so at most one per group stays
					// checked.
					if (("" + i + i).equals(cv.getTag().toString())) {
						((ImageView) cv.findViewById(R.id.img_check))
								.setVisibility(View.GONE);
					}
				}
				((ImageView) v.findViewById(R.id.img_check))
						.setVisibility(View.VISIBLE);
				// Only when the header was found is its label set and every group closed.
				if (pv != null) {
					TextView txt_sel = (TextView) pv.findViewById(R.id.txt_sel);
					TextView txt_name = (TextView) v.findViewById(R.id.txt_name);
					txt_sel.setText(txt_name.getText());
					for (int j = 0; j < main.getChildCount(); j++) {
						View view = main.getChildAt(j);
						if (view.getTag().toString().length() == 2) {
							view.setVisibility(View.GONE);
						}

					}
				}

			}
		};
		// This call order fixes the order of ps: index 0 is brand, 1 fuel type, 2 facilities, 3
		// payment. The restore loops below rely on that same order.
		addtree(mthis, main, ol_p, ol_c, "品牌", pc1, 1);
		addtree(mthis, main, ol_p, ol_c, "油类品种", pc2, 2);
		addtree(mthis, main, ol_p, ol_c, "配套设施", pc3, 3);
		addtree(mthis, main, ol_p, ol_c, "支付方式", pc4, 4);

		// The dialog keeps mainview, so the restore code that runs after show still updates the
		// views it displays.
		new AlertDialog.Builder(mthis)
				.setView(mainview)
				.setTitle("筛选")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								if(icallBack != null)
								{
									// ps is replaced only on confirm and only when a callback was
									// given; cancel keeps the previous picks for the next opening.
									ps = new ArrayList<String>();
									for (int j = 0; j < main.getChildCount(); j++) {
										View cv = main.getChildAt(j);
										if (cv.getTag().toString().length() == 1) {
											TextView txt_sel = (TextView) cv.findViewById(R.id.txt_sel);
											// An empty header selection is reported as 全部, the
											// same label as each group's first option. Any "#" in
											// a label is sent as ",", so "93#汽油" arrives as
											// "93,汽油".
											if(txt_sel.getText()!=null && txt_sel.getText().length()!= 0)
												ps.add(txt_sel.getText().toString().replace("#", ","));
											else
												ps.add("全部");
												

										}
									}
									icallBack.OnCallBack(ps);
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).create().show();
		// Walks the headers in layout order, writing ps entries back with "," turned into "#". It
		// stops once every ps entry has been used.
		if (ps != null) {
			int i = 0;
			for (int j = 0; j < main.getChildCount(); j++) {
				View view = main.getChildAt(j);
				if (view.getTag().toString().length() == 1) {
					TextView txt_sel = (TextView) view.findViewById(R.id.txt_sel);
					txt_sel.setText(ps.get(i).replace(",", "#"));
					i++;
				}
				if(i==ps.size())
					break;
			}

			// For group j (1-based), ticks the option whose label equals ps[j-1]. A group saved as
			// 全部 therefore gets its first option ticked again.
			for (int j = 1; j <= ps.size(); j++) {
				for (int k = 0; k < main.getChildCount(); k++) {
					View view = main.getChildAt(k);
					if (("" + j + j).equals(view.getTag().toString())) {
						TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
						if (ps.get(j - 1).replace(",", "#").equals(txt_name.getText())) {
							((ImageView) view.findViewById(R.id.img_check)).setVisibility(View.VISIBLE);
						}
					}
				}
			}

		}
	}

	/**
	 * Appends one header followed by all of its options, so headers and options alternate group by
	 * group inside main. Options start hidden and share ol_c, and the header gets ol_p.
	 */
	private static void addtree(Context mthis, LinearLayout main,
			View.OnClickListener ol_p, View.OnClickListener ol_c, String pname,
			String[] pc, int tag) {
		LayoutInflater factory = LayoutInflater.from(mthis);;
		View p1 = factory.inflate( R.layout.oil_p, null);
		TextView txt_p = (TextView) p1.findViewById(R.id.txt_p);
		txt_p.setText(pname);
		// The header tag is an Integer and the option tags are Strings; every reader compares
		// through toString, so both forms work.
		p1.setTag(tag);
		main.addView(p1);
		p1.setOnClickListener(ol_p);
		ImageView view = (ImageView) p1.findViewById(R.id.arrowdown);
		// children are tagged with the parent tag written twice, e.g. "11"
		for (String child : pc) {
			View cview = factory.inflate( R.layout.oil_c, null);
			TextView txt_name = (TextView) cview.findViewById(R.id.txt_name);
			txt_name.setText(child);
			// Tag 3 gives "33", which the listeners in showOilMenu use to find the group.
			cview.setTag("" + tag + tag);
			cview.setOnClickListener(ol_c);
			cview.setVisibility(View.GONE);
			main.addView(cview);
		}

	}
	
	
	
	
	/**设置顶部title*/
	/**
	 * 
	 * @param mthis 对象
	 * @param title 顶部名称
	 * @param butStr 顶部右边按钮
	 * @param onClickListion 右边按钮点击事件
	 * 
	 */

	public static void setHead(final Activity mthis, String title, String butStr,View.OnClickListener onClickListion) {
		// Fills the same title views as setTitle, then makes usu_back act as the back key. Any
		// exception, such as a missing view, is printed and the remaining steps are skipped.
		try {
			TextView topTitle =(TextView)mthis.findViewById(R.id.g_head_top_tv);
			topTitle.setText(title);
			if(butStr != null){
				Button  titBut =(Button)mthis.findViewById(R.id.g_head_top_but);
				titBut.setVisibility(View.VISIBLE);
				titBut.setText(butStr);
				titBut.setOnClickListener(onClickListion);
			} 
			
			mthis.findViewById(R.id.usu_back).setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					boolean flag = true;

					// A touch down sends a BACK key down and a touch up sends a BACK key up, so
					// the activity handles the tap as a real back key press. Returning true for
					// the down event keeps the rest of the gesture coming to this listener.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mthis.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						mthis.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

					} else {
						// Other actions, such as move or cancel, send no key and report the event
						// as not handled.
						flag = false;
					}
					return flag;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void setHeadNew(final Activity mthis, String title, String butLeft,View.OnClickListener onClickListionLeft,String butRight,View.OnClickListener onClickListionRight) {
		
		// Uses the same title and right button ids as setTitle; the right button is revealed only
		// when butRight is non-null.
		TextView topTitle =(TextView)mthis.findViewById(R.id.g_head_top_tv);
		topTitle.setText(title);
		if(butRight != null){
			Button  titButRight =(Button)mthis.findViewById(R.id.g_head_top_but);
			titButRight.setVisibility(View.VISIBLE);
			titButRight.setText(butRight);
			titButRight.setOnClickListener(onClickListionRight);
		} 
		
	}
	/**设置顶部title*/
	/**
	 * @param mthis 对象
	 * @param title 顶部名称
	 */

	public static void setTitle(final Activity mthis, String title) {
		// Targets hand_title_tv rather than g_head_top_tv, so it fits layouts that use that
		// header.
		TextView topTitle =(TextView)mthis.findViewById(R.id.hand_title_tv);
		topTitle.setText(title);
	}

	

	
	
	public static void setHisWord(EditText es,EditText ed){
		
		// MYSEARCH holds "start;end", the form showRouteHistory writes before opening a route. The
		// text before the first ';' goes to es and the text after it to ed. A value with no ';'
		// fills es and then throws on index 1, which is caught and leaves ed unchanged. A null
		// MYSEARCH passes the check and is caught when split.
		if (!"".equals(Preferences.MYSEARCH)) {
			try {
				String search=Preferences.MYSEARCH;
				es.setText(search.split(";")[0]);
				ed.setText(search.split(";")[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks for confirmation, then deletes cached images off the UI thread while a progress dialog
	 * is shown.
	 */
	public static void ClearBuff(final Activity mthis) {

		final ProgressBar progressBarO = new ProgressBar(mthis);

		final ProgressDialog progressDialog = new ProgressDialog(mthis);

		AlertDialog.Builder b =new AlertDialog.Builder(mthis).setTitle("提示：").setMessage("删除本地丁丁图片会导致所有图片会重新下载消耗流量,是否确定要删除?");
		
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				progressDialog.setTitle("提示");
				progressDialog.setMessage("正在清除缓存,请稍候...");
				progressDialog.show();
				progressBarO.setVisibility(View.VISIBLE);
				// Deletion runs on its own thread so the UI stays responsive. The external cache
				// directory is deleted only when DdUtil.hasSdCard is true, and SIGNUPFILEPATH is
				// deleted in every case.
				new Thread() {
					public void run() {
						try {
							DdUtil.isdel = true;
							DdUtil.getcount(mthis, "/mnt/sdcard/taldario/cache/");
							if (DdUtil.hasSdCard())
								DdUtil.delAllFile(mthis,"/mnt/sdcard/taldario/cache/", progressBarO);

							DdUtil.delAllFile(mthis,DdUtil.SIGNUPFILEPATH,progressBarO);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs whether or not deletion threw, since the exception is caught above,
						// so the progress dialog is always dismissed. The step goes through
						// runOnUiThread because dialogs and views can be touched only on the main
						// thread.
						mthis.runOnUiThread(new Runnable() {
							public void run() {
								progressBarO.setProgress(100);
								progressBarO.setVisibility(View.GONE);
								progressDialog.dismiss();
								DdUtil.showTip(mthis, "已删除本地图片缓存");
							}
						});

					}
				}.start();
			}
		}).setNegativeButton("取消", null).create();
		b.show();

	}
	
	//按钮效果提取
	public static Animation butAnimation(Context mthis){
		// Each call loads a new Animation instance, so several views can run it independently.
		Animation butAnimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_but);
		return butAnimation;
	}
	//Text效果提取
	public static Animation txtAnimation(Context mthis){
		Animation txtAnimation = AnimationUtils.loadAnimation(mthis, R.anim.changealpha_txt);
		return txtAnimation;
	}
	
	/**
	 * 图片加载
	 * @param mthis  上下文
	 * @param url  图片Url
	 * @param img 显示ImageView
	 */
	public static void setImageDownload(final BaseActivity mthis, String url,
			ImageView img) {

		// Passes null as the third argument; image loading runs asynchronously inside the loader.
		DdUtil.getSimpleImageLoader(mthis).downloadAsync(url, img, null);
		
	}
	
	/**
	 * Polls once a second on a Timer thread, starting at once, until an address is shown. On each
	 * tick, if the shared flag says it is finished, the timer is stopped. Otherwise, when no
	 * update is pending, it reads coordinates and, if valid, posts a UI update. The caller gets
	 * the returned task and can cancel it to stop polling early.
	 */
	public static TimerTask setLocalAddr(final Activity mthis,final TextView txt_location,final addrinterface ig){
		isLocationfinish = false;
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			// true while an update posted by this task has not yet run
			volatile boolean posted = false;
			// true once the caller has been told of the first fix
			boolean called = false;

			@Override
			public boolean cancel() {
				// Cancelling the task also cancels its Timer, which ends the timer thread instead
				// of leaving it idle.
				timer.cancel();
				return super.cancel();
			}

			@Override
			public void run() {
				// the UI can only be touched from the main thread, so post through runOnUiThread
				if(isLocationfinish)
					timer.cancel();
				else if(!posted)
				{
					try {
						String[] xy = DdUtil.getXy(mthis);
						// Skips the fix when the first value is "0" or "-1", or when either value
						// is not above zero. {"116.3", "39.9"} passes, while {"-1", "0"} waits for
						// the next tick. Non-numeric text throws NumberFormatException, which is
						// caught, and the next tick tries again.
						if(!"0".equals(xy[0]) && !"-1".equals(xy[0]) && Double.parseDouble(xy[0])>0 && Double.parseDouble(xy[1])>0)
						{
							// Set before posting so later ticks post nothing while this update
							// still waits for the main thread.
							posted = true;
							mthis.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Only one update per task is pending at a time, and the
									// flag is set once a real address is shown.
									String addr = DdUtil.getLocaladdrname(mthis);
									// An address still containing 定位中 means it is not resolved
									// yet. A placeholder goes only into an empty text view, so an
									// address shown earlier is not overwritten.
									if(addr!=null && addr.indexOf("定位中")>=0 )
									{
										if(txt_location!= null)
											if(txt_location.getText()==null || txt_location.getText().toString().length()== 0)
											txt_location.setText("正在定位...");
										// Polling goes on until the address is resolved; the caller
										// hears of the fix at once.
										posted = false;
										if(ig!=null && !called)ig.OnCallback();
										called = true;
										return;
									}
									else
									{
										if(txt_location!= null){
											// The literal text "null" is shown as an empty string;
											// any other address, including a real null, is shown
											// through string concatenation.
											if(addr != null && "null".equals(addr))
												txt_location.setText("");
											else
												txt_location.setText(""+addr);
										}
									}
										// Reached only on the resolved-address branch, since the
										// unresolved branch returns early. The flag ends this task
										// and any other task still polling.
										isLocationfinish = true;
										timer.cancel();
										if(ig!=null && !called)ig.OnCallback();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		// schedule with a period uses fixed delay, so each tick starts about 1000 ms after the
		// previous one actually ran.
		timer.schedule(task, 0, 1000); // 延时0ms开始,每隔1000ms
		return task;
	}

 	/**
 	 * Called on the UI thread by setLocalAddr; the called flag in its task limits it to one call
 	 * per task.
 	 */
 	public interface addrinterface
	{
		public void OnCallback();
	}
	public interface gInterface
	{
		public void OnCallback();
	}	
	
	/**
	 * Receives the number of rows drawn by the MuliItemList form of showRouteHistory, from 0 to 5.
	 */
	public interface showRouteHistoryCallBack
	{
		public void showRouteHisCallBack(int counts);
	}	
	
	/**
	 * Maps a tab index to the history category key used with DBService. 0 gives the literal
	 * "search_line", 1 to 5 give Preferences keys, and any other value falls back to the bus key
	 * set in the initializer. getLineType(2) gives SEARCH_LINE_TAXI, and getLineType(9) gives
	 * SEARCH_LINE_BUS.
	 */
	public static String getLineType(int type){
		String typeStr = Preferences.SEARCH_LINE_BUS;
		switch (type) {
		case 0:
			typeStr = "search_line";
			break;
		case 1:
			typeStr = Preferences.SEARCH_LINE_BUS;
			break;
		case 2:
			typeStr = Preferences.SEARCH_LINE_TAXI;
			break;
		case 3:
			typeStr = Preferences.SEARCH_LINE_CAR;
			break;
		case 4:
			typeStr = Preferences.SEARCH_LINE_COLL;
			break;
		case 5:
			typeStr = Preferences.SEARCH_LINE_COLLBUS;
			break;
		default:
			break;

		}
		return typeStr;
	}
	
	/**存储我的收藏对象**/
	public static void lineSave(Activity mthis,int lineType,String startStr,String endStr,String pageCount,String json,String mapid){
		try {
			// The remark is "pageCount;lineType;coll_on;mapid", so pageCount "3", type 2 and mapid
			// "21" give "3;2;coll_on;21". showRouteHistory later reads field 0 as a count, field 1
			// as a type and field 3 as the city id.
			String note = pageCount+";"+lineType+";coll_on;"+mapid;
			// Nothing is stored when either endpoint is null, and any exception from the database
			// is printed and dropped.
			if(startStr != null && endStr != null){
				DBService.getInstance(mthis).setRouteHistory(getLineType(lineType), startStr, endStr, json, note);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * @param mthis 当前Activity对象
	 * @param lineType 收藏类型
	 * @param strStart 起点
	 * @param strEnd 目的地
	 */
	public static void lineCollect(Activity mthis,int lineType,String strStart,String strEnd){
		 
		// The note must hold at least three ";"-separated fields, or the index below throws. The
		// rewrite keeps fields 0 and 1, sets field 2 to coll_on, and carries over a fourth
		// field when present.
		String note = DBService.getInstance(mthis).getRouteNote(getLineType(lineType), strStart,strEnd);
		String[] str = note.split(";");
		if(str[2] != null){
			// "3;2;coll_off" becomes "3;2;coll_on", and "3;2;x;21" becomes "3;2;coll_on;21".
			// Fields after the fourth are dropped.
			String str1 = str[0]+";"+str[1]+";"+ "coll_on" + (str.length > 3 ? ";" + str[3] : "");
			DBService.getInstance(mthis).updateRouteHistory(getLineType(lineType),strStart, strEnd, str1);
		}

	}
	
	/**删除我的收藏*/
	public static void delRouteHistory(final Activity mthis,final String dbid,final ArrayList<Map<String, String>> mAddressList,final int position,final SimpleAdapter mAdapter){

		// Runs only when the dialog is confirmed. The database row is removed by dbid and the same
		// list the adapter is built on is shortened at position, so position must index
		// mAddressList (callers pass the list row minus one).
		Tools.dialogTip(mthis, "删除收藏", "确定要删除这条收藏吗？", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DBService.getInstance(mthis).delRouteHistory(dbid);
				mAddressList.remove(position);
				mAdapter.notifyDataSetChanged();
				
			}
		});
		
	}
	/**删除我的收藏*/
	public static void delPoiHistory(final Activity mthis,final String dbid,final ArrayList<Map<String, String>> mAddressList,final int position,final SimpleAdapter mAdapter){
		// Same steps as delRouteHistory, but the row is removed from the saved place table.
		Tools.dialogTip(mthis, "删除收藏", "确定要删除这条收藏吗？", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DBService.getInstance(mthis).delPoiHistory(dbid);
				mAddressList.remove(position);
				mAdapter.notifyDataSetChanged();				
			}
		});
		
	}
	/**
	 * 
	 * @param mthis
	 * @param listView
	 * @param mytype
	 */
	public static void showRouteHistory(final BaseActivity mthis, ListView listView, final int mytype){
		// Lists the saved routes of the chosen category, followed by every saved entry under the
		// SEARCH_BUS_CODE key. A tap reopens a saved route from its stored json and a long press
		// offers to delete it. Nothing at all is set up when the category query returns null.
		mthis.setClassNameReal(1);
		listView.setAdapter(null);
		listView.setDividerHeight(1);
		if(DBService.getInstance(mthis).getRouteHistory(getLineType(mytype), "coll_on")!= null )
		{
			final ArrayList<Map<String, String>> AddressList = DBService.getInstance(mthis).getRouteHistory("SEARCH_BUS_CODE", "coll_on");
			final ArrayList<Map<String, String>> mAddressList = DBService.getInstance(mthis).getRouteHistory(getLineType(mytype), "coll_on");

			final SimpleAdapter mAdapter = new SimpleAdapter(mthis, mAddressList, R.layout.g_search_item, new String[]{"address"},new int[]{R.id.search_item_tv1});
			// The second query is appended to mAddressList, the list the adapter reads, so the tap
			// and long press handlers index the combined list.
			for (Map<String, String> map : AddressList) {
				mAddressList.add(map);
			}
			listView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
					try {
						// Uses position - 1, so the list is expected to carry one header view
						// before its items: row 1 maps to entry 0.
						HashMap<String, String> map = (HashMap<String, String>)mAddressList.get(position - 1);
						// The remark is split on ';', for example "3;2;coll_on;21" gives four
						// fields. Field 0 picks the branch below and field 3 gives the city id.
						String[] type = map.get("remark").toString().split(";");
						String temp = type[0];
						int typecount = type.length;
						String[] address = map.get("address").toString().split("-");
						String json = map.get("json").toString();
						// With fewer than three fields, a type of "2" opens the tab search screen
						// with the city fixed to "21". Anything else parses the stored json and
						// opens the detail screen, with pageCount equal to the number of results.
						// A remark of "1;2" takes the first path.
						if (typecount < 3) {
							if(typecount > 1 && type[1].equals("2")){
									Intent intent = new Intent(mthis,
											TabRouteSearchActivity.class);
									intent.putExtra("json", json);
									Preferences.MYCITYID = "21";
									intent.putExtra("mytype", 2);
									intent.putExtra("pageCount", 1);
									intent.putExtra("type", type[1]);
									intent.putExtra("isFav", true);
									intent.putExtra("start", address[0].trim());
									intent.putExtra("stop", address[1].trim());
									intent.putExtra("isDB", true);
									mthis.startActivity(intent);
								}else{
									CommonBeanResult<HashMap> rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>(){});
									final List<HashMap> list = rs.getResultList();
									Intent intentold = new Intent(mthis,
											RouteSearchResultDetailAct2.class);
									intentold.putExtra("json", json);
									intentold.putExtra("pageCount", list.size());
									intentold.putExtra("line", 0);
									intentold.putExtra("isFav", true);
									intentold.putExtra("isDB", true);
									intentold.putExtra("start", address[0].trim());
									intentold.putExtra("stop", address[1].trim());
									mthis.startActivity(intentold);
								}
								
						} else {
							// With three or more fields, field 0 equal to "1" opens the detail
							// screen and any other value opens the tab search screen. Both read
							// type[3], so a three-field remark throws, the exception is caught
							// below and no screen opens.
							if ("1".equals(temp)) {
								CommonBeanResult<HashMap> rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>(){});
								final List<HashMap> list = rs.getResultList();
								Intent intent = new Intent(mthis,
										RouteSearchResultDetailAct2.class);
								intent.putExtra("json", json);
								if(type[3]!=null)
									Preferences.MYCITYID = type[3];
								else
									Preferences.MYCITYID = "21";
								intent.putExtra("pageCount", list.size());
								intent.putExtra("line", 0);
								intent.putExtra("isFav", true);
								intent.putExtra("isDB", true);
								intent.putExtra("start", address[0].trim());
								intent.putExtra("stop", address[1].trim());
								mthis.startActivity(intent);
							} else {
								Intent intent = new Intent(mthis,
										TabRouteSearchActivity.class);
								intent.putExtra("json", json);
								if(type[3]!=null)
									Preferences.MYCITYID = type[3];
								else
									Preferences.MYCITYID = "21";
								// The tab screen gets mytype 2 when field 0 is "2", and 3
								// otherwise.
								if ("2".equals(temp)) {
									intent.putExtra("mytype", 2);
								} else {
									intent.putExtra("mytype", 3);
								}
								// The collection tab (4) always opens page 1; other tabs use field
								// 0 as the page count, so a non-numeric field 0 is caught and no
								// screen opens.
								if(mytype==4){
									intent.putExtra("pageCount", 1);
								}else{
									intent.putExtra("pageCount", Integer.parseInt(type[0]));
								};
								intent.putExtra("type", type[1]);
								intent.putExtra("isFav", true);
								intent.putExtra("start",address[0].trim());
								intent.putExtra("stop",address[1].trim());
								intent.putExtra("isDB", true);
								mthis.startActivity(intent);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
			});

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) { 
					// Uses the same header offset as the tap handler. Returning true consumes the
					// long press so no tap fires after it.
					String dbid = mAddressList.get(position-1).get("id").toString().trim();
					delRouteHistory(mthis, dbid,mAddressList,position-1,mAdapter);
					return true;
				}
			});
			View listNull = mthis.findViewById(R.id.my_coll_rl2);
			// getCount includes header views; the my_coll_rl2 view is shown only when the list
			// view reports no rows at all.
			if(listView.getCount() < 1){
				listNull.setVisibility(View.VISIBLE);
			}else{
				listNull.setVisibility(View.GONE);
			}
			

		}
	}
	/**
	 * Draws at most five saved routes of the mytype category into muList and returns how many were
	 * drawn. cBack is always called with the same count, 0 when the query returns null, so it must
	 * not be null. The delete path calls this method again to rebuild the list.
	 */
	public static int showRouteHistory(final BaseActivity mthis, final MuliItemList muList, final int mytype, final showRouteHistoryCallBack cBack){
		mthis.setClassNameReal(1);
		int i = 0;
		if(DBService.getInstance(mthis).getRouteHistory(getLineType(mytype), "coll_on")!= null )
		{
            final ArrayList<Map<String, String>> list;
            list=DBService.getInstance(mthis).getRouteHistory(getLineType(mytype), "coll_on");
            final ArrayList<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
            muList.setOnMuliItemClick(new OnMuliItemClickListener(){
				@Override
				public void onMuliItemClick(RelativeLayout ll, int position){
					   
					
					try {
						// list is captured from the query above, and the row's tag is read as the
						// stored map with remark, address and json keys.
						if (list != null  ) {
							HashMap<String, String> rmap = new HashMap<String, String>();
							rmap = (HashMap<String, String>) ll.getTag();

							// Tab 1 opens the detail screen directly, and other tabs open the tab
							// search screen with mytype also passed as mapid. Both paths set the
							// city from remark field 3 and store "start;end" in MYSEARCH, which
							// setHisWord reads back later.
							if (mytype == 1) {
								Preferences.MYCITYID = rmap.get("remark").toString().split(";")[3];
								String[] address = rmap.get("address").toString().split("-");
								String json = rmap.get("json").toString();
								Intent detailIntent = new Intent(mthis,RouteSearchResultDetailAct2.class);
								detailIntent.putExtra("json", json);
								detailIntent.putExtra("line", 0);
								detailIntent.putExtra("isFav", true);
								detailIntent.putExtra("start", address[0].trim());
								detailIntent.putExtra("stop",address[1].trim());
								Preferences.MYSEARCH =address[0].trim() + ";"+ address[1].trim();
								mthis.startActivity(detailIntent);
							} else {
								String[] type = rmap.get("remark").toString().split(";");
								Preferences.MYCITYID = type[3];
								String[] address = rmap.get("address").toString().split("-");
								String json = rmap.get("json").toString();
								Intent intent = new Intent(mthis,
										TabRouteSearchActivity.class);
								intent.putExtra("json", json);
								intent.putExtra("mytype", mytype);
								intent.putExtra("mapid", mytype);
								intent.putExtra("isFav", true);
								intent.putExtra("pageCount", Integer.parseInt(type[0]));
								intent.putExtra("type", type[1]);
								intent.putExtra("start", address[0].trim());
								intent.putExtra("stop", address[1].trim());
								intent.putExtra("isDB", true);
								Preferences.MYSEARCH =address[0].trim() + ";"+ address[1].trim();
								mthis.startActivity(intent);
							}
							mthis.readHistWord = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
 
			});
			muList.setOnMuliItemLongClickListener(new MuliItemList.OnMuliItemLongClickListener() {

				@Override
				public void onMuliItemLongClick(final RelativeLayout ll) {
					// After confirmation, the row is deleted by its id (an empty id when none was
					// stored), then muList is emptied and this method runs again. The rebuild
					// calls cBack with the new count.
					Tools.dialogTip(mthis, "删除搜索记录", "确定要删除这条记录吗？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> rmap = (Map<String, String>)ll.getTag();
							String s = rmap.get("id")==null?"":rmap.get("id").toString();
							DBService.getInstance(mthis).delRouteHistory(s);
							muList.clear(); 
							muList.removeAllViews();
							showRouteHistory(mthis,muList,mytype,cBack);
						}

					});
				}
			});

			mylist.clear();
			muList.clear();
            String text;
          // Each address must contain '-', since index 1 of the split is read with no guard. A
          // null address becomes "", whose split has one element, so it throws too. "A-B" gives
          // text1 "A" and text2 "B".
          for (Map<String, String> rmap : list) {
            	if(rmap.get("address")==null){
            		text="";
            	}else{
            		text = rmap.get("address").toString();
            	}
            	String s = rmap.get("id")==null?"":rmap.get("id").toString();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("text1", text.split("-")[0]);
                map.put("text2", text.split("-")[1]);
                map.put("id", s);
    			map.put("rmap", rmap);
                mylist.add(map);
                i++;
                // i counts the rows added, and the loop stops at five rows.
                if(i ==5){
                	break;
                }
            }
            muList.addItem(mylist);

            View listNull = mthis.findViewById(R.id.my_coll_rl2); 
		}
		cBack.showRouteHisCallBack(i);
		return i;
	} 
	
	/**
	 * 我的收藏Poi历史记录
	 * @param mthis
	 * @param listView
	 */
	public static void showLifeHistory(final BaseActivity mthis, ListView listView){
		// Lists saved places with HistoryAdapter. A tap opens the place detail screen and a long
		// press offers deletion. Any exception during setup is printed and the list stays without
		// an adapter.
		try {
			listView.setAdapter(null);
			listView.setDividerHeight(0);
			if(DBService.getInstance(mthis).getPoiHistory()!= null )
			{
				final ArrayList<Map<String, String>>  mAddressList = DBService.getInstance(mthis).getPoiHistory();
				ArrayList<Map<String, String>>  AddressList = DBService.getInstance(mthis).getPoiHistory();
				System.out.println(mAddressList.size());
				// HistoryAdapter is a non-static inner class, so a throwaway DDService instance is
				// needed to create it.
				final HistoryAdapter mAdapter  = new DDService().new HistoryAdapter(mthis, 
						mAddressList, 
						R.layout.mycollection_poi_item, 
						new String[]{"poiname"},
						new int[]{R.id.itempoiname});
				
				listView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		            @Override
		            public void onItemClick(AdapterView<?> parent, View view,
		                    int position, long id) { 
						
						// Uses position - 1, expecting one header view before the items, as in
						// showRouteHistory.
						HashMap map = (HashMap)mAddressList.get(position - 1);
						String poiid=mAddressList.get(position - 1).get("poiid").toString().trim();
						String poicity=mAddressList.get(position - 1).get("poicity").toString().trim(); 
						String pname=mAddressList.get(position - 1).get("poiname").toString().trim();
						
						Intent intent = new Intent(mthis, PoiDetailActivity.class);
				        intent.putExtra("mapid", poicity);  
				        intent.putExtra("pname", pname); 	
						intent.putExtra("isFromFav", true);
						intent.putExtra("near", false);	
        		        intent.putExtra("docID", poiid);
        		        lablelist = null;
			        	// Request code 100 sends the detail screen's result back to
			        	// mthis.onActivityResult.
			        	mthis.startActivityForResult(intent, 100);
		            }
				});
				
				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Place rows are deleted by their poiid value, not by an id field.
						String dbid = mAddressList.get(position-1).get("poiid").toString().trim();
						delPoiHistory(mthis, dbid,mAddressList,position-1,mAdapter);
						return true;
					}
				});
				View listNull = mthis.findViewById(R.id.my_coll_rl2);
				if(listView.getCount() < 1){
					listNull.setVisibility(View.VISIBLE);
				}else{
					listNull.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws one saved place row with its name, address, 0 to 5 score stars and picture. Every call
	 * inflates a fresh row and ignores convertView, so no stars or images carry over from a
	 * recycled row, at the cost of one inflate per row.
	 */
	public class HistoryAdapter extends SimpleAdapter {

		Context context;
		List<? extends Map<String, ?>> data;
		private LayoutInflater mInflater;
		private ImageDownloader  mImageSDownloader;
		public HistoryAdapter(BaseActivity context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.data = data;
			mInflater = LayoutInflater.from(context);
			mImageSDownloader = DdUtil.getImageDownloader(context,"/taldario/cache/ddsignupnearsignuplist/images/");
			mImageSDownloader.readBitMapFromLocal(true);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Maps star number 1 to 5 to its ImageView, so a score can light stars 1..score by
			// index.
			SparseArray<ImageView> poiStar = new SparseArray<ImageView>();			
			
			convertView = mInflater.inflate(R.layout.mycollection_poi_item, null);

			HistoryAdapter.ViewHolder holder = new HistoryAdapter.ViewHolder();

			holder.text1 = (TextView) convertView
					.findViewById(R.id.itempoiname);

			holder.text2 = (TextView) convertView
					.findViewById(R.id.itemaddress);

			holder.img = (ImageView) convertView.findViewById(R.id.image1);
			
			holder.star1 = (ImageView)convertView.findViewById(R.id.star1);
			holder.star2 = (ImageView)convertView.findViewById(R.id.star2);
			holder.star3 = (ImageView)convertView.findViewById(R.id.star3);
			holder.star4 = (ImageView)convertView.findViewById(R.id.star4);
			holder.star5 = (ImageView)convertView.findViewById(R.id.star5);
			
			poiStar.put(1, holder.star1); 
			poiStar.put(2, holder.star2); 
			poiStar.put(3, holder.star3); 
			poiStar.put(4, holder.star4); 
			poiStar.put(5, holder.star5); 			
			
			// Odd positions get beiji and even positions get white, so row 3 is beiji and row 4 is
			// white.
			convertView.setBackgroundResource((position & 0x1) == 1 ? R.color.beiji
					: R.color.white);
			// The nopic background stays as the placeholder when no picture URL is usable or until
			// the download finishes.
			holder.img.setBackgroundResource(R.drawable.nopic);

			Map itemData = (Map) data.get(position);
			if (itemData.get("poiname")!=null)
				holder.text1.setText(itemData.get("poiname").toString());

			// poiaddr is split by ":"; index 1 is the score, index 2 the address
			if (itemData.get("poiaddr")!=null){
				String score;
				try {
					// "x:4:Main Rd" gives score 4, which lights stars 1 to 4, and the address
					// "Main Rd". A score of 0 lights none. A score above 5 lights all five, then
					// gets a null at index 6 and throws, and the exception is caught, so the row
					// still shows.
					String[] str = itemData.get("poiaddr").toString().split(":");
					score = str[1];
					holder.text2.setText(str[2]);
					int myscore = Integer.valueOf(score);
					for(int i = 1 ; i <= myscore ; i++){
						poiStar.get(i).setImageResource(R.drawable.start_1);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	
			String imgUrl = "";
				if (itemData.get("picture") != null && !"".equals(itemData.get("picture")))
					imgUrl = itemData.get("picture").toString();
				
				
				// Only picture strings longer than four characters are downloaded; shorter ones
				// keep the placeholder.
				if (imgUrl != null && !"".equals(imgUrl) && imgUrl.length() > 4) {
					mImageSDownloader.downloadAsync(imgUrl, holder.img);
				}
				
				convertView.setTag(holder);

			return convertView;
		}
		
		 private class ViewHolder {
			TextView text1, text2;
			ImageView img;
			ImageView star1,star2,star3,star4,star5;
		}
	}

	/**
	 * 将结果列表逐项添加进list中
	 * @param rs 结果对象
	 * @param list 目标列表
	 */
	public static void setRsToList(CommonBeanResult rs,List list){
		// Appends every map of the result list in order; a null rs adds nothing, and list must
		// accept add.
		if(rs != null){
			List<HashMap> rList = rs.getResultList();
			for(HashMap hashMap:rList){
				list.add(hashMap);
			}
		}
	}
	
	public static boolean userLogin(final Activity mthis) {
		boolean b = true;
		// A user id of "-1" means nobody is logged in. The prompt is shown and false is returned
		// at once, without waiting for the user's choice.
		if (("-1").equals(DdUtil.getUserId(mthis))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mthis)
					.setTitle("提示").setMessage("您还未登录，是否登录？");
			builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Request code 100 sends the login screen's result back to
					// mthis.onActivityResult.
					Intent intent = new Intent(mthis, UserLoginActivity.class);
					mthis.startActivityForResult(intent, 100);
				}
			}).create();
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});

			builder.show();
			b = false;
		}
		return b;
	} 	

	/**
	 * Draws one of the user's own posts with its kind, relative time, text and up to three
	 * thumbnails. It reuses convertView together with the ViewHolder kept in its tag.
	 */
	public class TopicAdapter extends SimpleAdapter{
		
	    Context context;  
	    List<? extends Map<String, ?>> data;  
	    private LayoutInflater mInflater;  
		private ImageDownloader  mImageSDownloader;
	    
		public TopicAdapter(BaseActivity context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
	        this.context = context;  
	        this.data = data;  
	        mInflater = LayoutInflater.from(context);
			mImageSDownloader = DdUtil.getImageDownloader(context,"/taldario/cache/ddsignupnearsignuplist/images/");
		}

		@Override  
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	        // A new row builds its holder here. A recycled row takes the holder stored by the
	        // setTag call at the end of an earlier getView.
	        if (convertView == null) {  
	        	convertView = mInflater.inflate(R.layout.mytopic_item, null);  
	        	holder = new ViewHolder();
	        	holder.text1  = (TextView)convertView.findViewById(R.id.mytopic_tv1);
	        	holder.text2  = (TextView)convertView.findViewById(R.id.mytopic_tv2);
	        	holder.text3  = (TextView)convertView.findViewById(R.id.mytopic_tv3);
	        	holder.img1 = (ImageView)convertView.findViewById(R.id.mytopic_img1);
	        	holder.img2 = (ImageView)convertView.findViewById(R.id.mytopic_img2);
	        	holder.img3 = (ImageView)convertView.findViewById(R.id.mytopic_img3);
	        }else {  
	            holder = (ViewHolder)convertView.getTag();  
	        }
	        // All three images are hidden first, so a recycled row shows only the images set for
	        // this item.
	        holder.img1.setVisibility(View.GONE);
	        holder.img2.setVisibility(View.GONE);
	        holder.img3.setVisibility(View.GONE);
	        
	        convertView.setBackgroundResource((position & 0x1) == 1 ? R.color.beiji : R.color.white);  
	        final Map itemData = data.get(position);
	        int flag = 0;
	        if(itemData.get("flag")!= null){
	        	// flag must be stored as an Integer, or the cast throws ClassCastException. A flag
	        	// of 0 marks a street-photo post and any other value marks a topic.
	        	flag = (Integer) itemData.get("flag");
	        	if(flag == 0){
	        		holder.text1.setText("发布街拍");
	        	}else{
	        		holder.text1.setText("发布话题");
	        	}
	        	
	        	
	        }
	        if(itemData.get("cdate")!=null){
		        // cdate holds epoch milliseconds, as a string or a number, because it is read
		        // through toString.
		        Date cdate = new Date(Long.parseLong(itemData.get("cdate").toString()));
				String newDate = TimeAlgo.getCompareTime(new Date(), cdate);
		        holder.text2.setText(newDate);
	        }
	        if(itemData.get("mobileCont") != null){
		        ArrayList mobileCont = (ArrayList<HashMap<String, Object>>) itemData.get("mobileCont");
		        String content = itemData.get("mTitle")==null?"":itemData.get("mTitle").toString();
		        // Street-photo rows show no text, and topic rows show mTitle (empty when missing).
		        if(flag == 0){
			        holder.text3.setText("");
		        }else{
		        	holder.text3.setText(content);
		        }
		        // Street-photo rows put entries 0, 1 and 2 into img1 to img3. Topic rows put
		        // entries 1, 2 and 3 into img1 to img3, and only entries whose type is "img" are
		        // shown.
		        for (int i = 0; i < mobileCont.size(); i++) {
		        	HashMap<String, Object> hashMap = (HashMap<String, Object>) mobileCont.get(i);
		        	if(flag == 0){//flag[0:发布的活动街拍--as];[1:发布的话题--bs]
		        		if(i == 0 ){
				        	if( hashMap.get("thumbnail") != null){
					        	final String img1 = hashMap.get("thumbnail").toString();
					        	// For street-photo rows, normal is read whenever thumbnail is
					        	// present, so both keys must be there together. A tap opens the
					        	// normal image in DrawSaveActivity.
					        	final String img2 = hashMap.get("normal").toString();
								mImageSDownloader.downloadAsync(img1,holder.img1);
								holder.img1.setVisibility(View.VISIBLE);
					        	final String s = content;
								holder.img1.setOnClickListener(new View.OnClickListener() {
						        	      @Override
						        	      public void onClick(View v) {
				                   			Intent intent = new Intent(context, DrawSaveActivity.class);
				                   			intent.putExtra("signupimag", img2);
			                				// The caption "userName说:content" is sent only when
			                				// the content is non-empty, so userName must be
			                				// present in that case.
			                				if(!"".equals(DdUtil.getNoNullString(s))){
		                						intent.putExtra("cont", itemData.get("userName").toString()+"说:"+s);
			                				}
			                				context.startActivity(intent);
						        	      }
						        	});
				        	}else{
				        		holder.img1.setVisibility(View.GONE);
				        	}
		        		}
			        	if(i==1){
				        	if( hashMap.get("thumbnail") != null){
					        	final String img1 = hashMap.get("thumbnail").toString();
					        	final String img2 = hashMap.get("normal").toString();
								mImageSDownloader.downloadAsync(img1,holder.img2);
								holder.img2.setVisibility(View.VISIBLE);
					        	final String s = content;
								holder.img2.setOnClickListener(new View.OnClickListener() {
						        	      @Override
						        	      public void onClick(View v) {
				                   			Intent intent = new Intent(context, DrawSaveActivity.class);
				                   			intent.putExtra("signupimag", img2);
			                				if(!"".equals(DdUtil.getNoNullString(s))){
		                						intent.putExtra("cont", itemData.get("userName").toString()+"说:"+s);
			                				}
			                				context.startActivity(intent);
						        	      }
						        	});
				        	}else{
				        		holder.img2.setVisibility(View.GONE);
				        	}
			        	}
			        	if(i==2){
				        	if( hashMap.get("thumbnail") != null){
					        	final String img1 = hashMap.get("thumbnail").toString();
					        	final String img2 = hashMap.get("normal").toString();
								mImageSDownloader.downloadAsync(img1,holder.img3);
								holder.img3.setVisibility(View.VISIBLE);
					        	final String s = content;
								holder.img3.setOnClickListener(new View.OnClickListener() {
						        	      @Override
						        	      public void onClick(View v) {
				                   			Intent intent = new Intent(context, DrawSaveActivity.class);
				                   			intent.putExtra("signupimag", img2);
			                				if(!"".equals(DdUtil.getNoNullString(s))){
		                						intent.putExtra("cont", itemData.get("userName").toString()+"说:"+s);
			                				}
			                				context.startActivity(intent);
						        	      }
						        	});
				        	}else{
				        		holder.img3.setVisibility(View.GONE);
				        	}
			        	}		        		
		        	}else{
		        		if( i == 1 ){
		        			if("img".equals(hashMap.get("type").toString())){
			        			// A topic image reads content.thumbnail. A tap opens
			        			// BbsDetailActivity for the item's mgmId, so mgmId must be
			        			// present.
			        			String img1 = ((HashMap)hashMap.get("content")).get("thumbnail").toString();
								mImageSDownloader.downloadAsync(img1,holder.img1);
								holder.img1.setVisibility(View.VISIBLE);
					        	holder.img1.setOnClickListener(new View.OnClickListener() {
					        	      @Override
					        	      public void onClick(View v) {
					        				Intent it = new Intent(context,BbsDetailActivity.class);
					        				it.putExtra("mgmId", itemData.get("mgmId").toString());
					        				context.startActivity(it);
					        	      }
					        	});		                			
		        			}else{
		        				holder.img1.setVisibility(View.GONE);
		        			}
		        		}
		        		if( i == 2 ){
		        			if("img".equals(hashMap.get("type").toString())){
			        			String img1 = ((HashMap)hashMap.get("content")).get("thumbnail").toString();
								mImageSDownloader.downloadAsync(img1,holder.img2);
								holder.img2.setVisibility(View.VISIBLE);
					        	holder.img2.setOnClickListener(new View.OnClickListener() {
					        	      @Override
					        	      public void onClick(View v) {
					        				Intent it = new Intent(context,BbsDetailActivity.class);
					        				it.putExtra("mgmId", itemData.get("mgmId").toString());
					        				context.startActivity(it);
					        	      }
					        	});		                			
		        			}else{
		        				holder.img2.setVisibility(View.GONE);
		        			}
		        		}	        		
		        		if( i == 3 ){
		        			if("img".equals(hashMap.get("type").toString())){
			        			String img1 = ((HashMap)hashMap.get("content")).get("thumbnail").toString();
								mImageSDownloader.downloadAsync(img1,holder.img3);
								holder.img3.setVisibility(View.VISIBLE);
					        	holder.img3.setOnClickListener(new View.OnClickListener() {
					        	      @Override
					        	      public void onClick(View v) {
					        				Intent it = new Intent(context,BbsDetailActivity.class);
					        				it.putExtra("mgmId", itemData.get("mgmId").toString());
					        				context.startActivity(it);
					        	      }
					        	});		                			
		        			}else{
		        				holder.img3.setVisibility(View.GONE);
		        			}
		        		}		     
		        	}
		        }        	
	        }
	        
	        convertView.setTag(holder);
	        return convertView;
	    } 	
		
		private class ViewHolder {
			TextView text1, text2, text3;
			ImageView img1, img2, img3;
		}	
		
	}
	/**
	 * Draws one of the user's replies: an action word, the other user's name, a closing word, the
	 * relative time and the reply text, in text1 to text5.
	 */
	public class ReplyAdapter extends SimpleAdapter{
		
	    Context context;  
	    List<? extends Map<String, ?>> data;  
	    private LayoutInflater mInflater;  
	    
		public ReplyAdapter(Activity context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
	        this.context = context;  
	        this.data = data;  
	        mInflater = LayoutInflater.from(context);
		}

		@Override  
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	        if (convertView == null) {  
	        	convertView = mInflater.inflate(R.layout.myreply_item, null);  
	        	holder = new ViewHolder();
	        	holder.text1  = (TextView)convertView.findViewById(R.id.myreply_tv1);
	        	holder.text2  = (TextView)convertView.findViewById(R.id.myreply_tv2);
	        	holder.text3  = (TextView)convertView.findViewById(R.id.myreply_tv3);
	        	holder.text4  = (TextView)convertView.findViewById(R.id.myreply_tv4);
	        	holder.text5  = (TextView)convertView.findViewById(R.id.myreply_tv5);
	        }else {  
	            holder = (ViewHolder)convertView.getTag();  
	        } 
	        
	        convertView.setBackgroundResource((position & 0x1) == 1 ? R.color.beiji : R.color.white);  
	        Map itemData = data.get(position);
	        // The defaults read "replied to ... 's comment". A flag of 0 switches them to
	        // "commented on ... 's topic", with the other user's name in text2 between them.
	        holder.text1.setText("回复了");
	        holder.text3.setText("的评论");
	        if(itemData.get("flag")!= null && ((Integer)itemData.get("flag")) == 0){
	        	holder.text1.setText("评论了");
	        	holder.text3.setText("的话题");
	        }
	        
	        if(itemData.get("refusername")!=null)holder.text2.setText(itemData.get("refusername").toString());
	        
	        if(itemData.get("cdate")!=null){
		        // cdate is epoch milliseconds, shown relative to the current time as in
		        // TopicAdapter.
		        Date cdate = new Date(Long.parseLong(itemData.get("cdate").toString()));
				String newDate = TimeAlgo.getCompareTime(new Date(), cdate);
		        holder.text4.setText(newDate);
	        }
            if(itemData.get("mobilecont")!=null)holder.text5.setText(itemData.get("mobilecont").toString());
	        convertView.setTag(holder);  
	        return convertView;
	    } 	
		
		private class ViewHolder {
			TextView text1, text2, text3,text4,text5;
		}	
		
	}	
	
	/**
     * 租车.出租车价格
     */
	public static void dialogMore(final Activity mthis) { 
		// Opens the taxi dialog layout with only the city heading filled; the price fields keep
		// whatever the layout defines.
		View dialogView = LayoutInflater.from(mthis).inflate( R.layout.route_dialog_taxi, null);
		TextView tvcity = (TextView)dialogView.findViewById(R.id.tvcity);
		tvcity.setText(DdUtil.getCurrentCityName(mthis)+"出租车价格");
		final Dialog dialog = new Dialog(mthis,  R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.show();
	} 
	
    /**
     * 租车.出租车价格
     */
	public static void dialogTaxi(final Activity mthis) { 
		// Shows the first two taxi_price entries as title and info pairs in txt1 to txt4. A
		// missing config shows a tip instead. Any exception, such as a missing list or fewer than
		// two entries, is caught and shows the same tip.
		try {
			HashMap<String, Object> hashMap = DateConfigure.getBusLineCfg(mthis, DdUtil.getCurrentCityId(mthis));
			String taxiTxt1 = "";
			String taxiTxt2 = "";
			String taxiTxt3 = "";
			String taxiTxt4 = "";
			if(hashMap != null ){
				ArrayList<HashMap> taxis = (ArrayList<HashMap>) hashMap.get("taxi_price");
				if(taxis.get(0) != null){
					if(taxis.get(0).get("title") != null){
						taxiTxt1 =taxis.get(0).get("title").toString().trim();
					}
					if(taxis.get(0).get("info") != null){
						taxiTxt2 =taxis.get(0).get("info").toString().trim();
					}
				}
				if(taxis.get(1) != null){
					if(taxis.get(1).get("title") != null){
						taxiTxt3 =taxis.get(1).get("title").toString().trim();
					}
					if(taxis.get(1).get("info") != null){
						taxiTxt4 =taxis.get(1).get("info").toString().trim();
					}
				}
		 
			View dialogView = LayoutInflater.from(mthis).inflate( R.layout.route_dialog_taxi, null);
			TextView tvcity = (TextView)dialogView.findViewById(R.id.tvcity);
			tvcity.setText(DdUtil.getCurrentCityName(mthis)+"出租车价格");
			final Dialog dialog = new Dialog(mthis,  R.style.dialog);
			dialog.setContentView(dialogView);
			// The dialog is shown before its texts are set; since dialogView is kept, the later
			// setText calls still update what is on screen.
			dialog.show();
		
			TextView txt1 = (TextView)dialogView.findViewById(R.id.txt1); 
			txt1.setText(taxiTxt1);
			TextView txt2 = (TextView)dialogView.findViewById(R.id.txt2); 
			txt2.setText(taxiTxt2);
			TextView txt3 = (TextView)dialogView.findViewById(R.id.txt3); 
			txt3.setText(taxiTxt3);
			TextView txt4 = (TextView)dialogView.findViewById(R.id.txt4); 
			txt4.setText(taxiTxt4);
			ImageView close = (ImageView) dialogView.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close image is the only control this method wires to end the dialog.
					dialog.cancel();
				}
			});
			}else{
				DdUtil.showTip(mthis, "暂无出租车价格信息!");
			}
		} catch (Exception e) {
			DdUtil.showTip(mthis, "暂无出租车价格信息!"); 
			e.printStackTrace();
		}
	}	
	
    /**
     * 今日油价
     */
	public static void dialogOil(final Activity mthis) { 
		// Shows the first three oil_price entries' price_info in txt1 to txt3. A missing config
		// shows a tip instead. Any exception, such as a missing list or fewer than three entries,
		// is caught and shows the same tip.
		try {
			HashMap<String, Object> hashMap = DateConfigure.getBusLineCfg(mthis, DdUtil.getCurrentCityId(mthis));
			String oilTxt1 = "";
			String oilTxt2 = "";
			String oilTxt3 = "";
			if(hashMap != null ){
				ArrayList<HashMap> oil = (ArrayList<HashMap>) hashMap.get("oil_price");
				if(oil.get(0) != null){
					if(oil.get(0).get("price_info") != null){
						oilTxt1 =oil.get(0).get("price_info").toString().trim();
					}
					// Only entry 0 is null-checked; entries 1 and 2 must be non-null maps, or the
					// exception path shows the tip.
					if(oil.get(1).get("price_info") != null){
						oilTxt2 =oil.get(1).get("price_info").toString().trim();
					}
					if(oil.get(2).get("price_info") != null){
						oilTxt3 =oil.get(2).get("price_info").toString().trim();
					}
				} 
		 
			View dialogView = LayoutInflater.from(mthis).inflate( R.layout.route_dialog_oil, null);
			TextView tv = (TextView)dialogView.findViewById(R.id.tvcity);
			tv.setText(DdUtil.getCurrentCityName(mthis)+"今日油价");
			final Dialog dialog = new Dialog(mthis,  R.style.dialog);
			dialog.setContentView(dialogView);
			dialog.show();
		
			TextView txt1 = (TextView)dialogView.findViewById(R.id.txt1); 
			txt1.setText(oilTxt1);
			TextView txt2 = (TextView)dialogView.findViewById(R.id.txt2); 
			txt2.setText(oilTxt2);
			TextView txt3 = (TextView)dialogView.findViewById(R.id.txt3); 
			txt3.setText(oilTxt3);
			ImageView close = (ImageView) dialogView.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			}else{
				DdUtil.showTip(mthis, "暂无当地油价信息!");
			}
		} catch (Exception e) {
			DdUtil.showTip(mthis, "暂无当地油价信息!"); 
			e.printStackTrace();
		}
	}
}
