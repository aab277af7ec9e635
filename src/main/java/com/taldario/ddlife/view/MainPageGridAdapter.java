/*
 * Feeds a six-cell GridView, giving each cell a fixed title and icon plus either a server tip or a
 * built-in subtitle. The constructor posts to handler, whose handleMessage calls requestTipsData.
 * The async task reports to OnGetJson, which fills tipsMap, redraws on the UI thread and queues
 * the next request a minute later. tipsMap, keyed by 1-based cell position, is the state that
 * OnGetJson writes and getView reads.
 */
package com.taldario.ddlife.view;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.util.DdUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @说明:首页功能入口网格，定时请求并显示各入口的提示文字
 */
public class MainPageGridAdapter extends BaseAdapter implements
		ICommonAsyCallBack, Runnable {
	int width = 0, height = 0;
	/**
	 * Subtitle tips keyed by 1-based cell position as a string, written in OnGetJson and read in
	 * getView.
	 */
	HashMap<String, String> tipsMap = new HashMap<String, String>();
	private LayoutInflater inflater;
	private Activity mthis;
	private String TAG = "MainPageGridAdapter";
	// 这里要显示的数量
	int count = 6;
	private GridView gridView;

	public MainPageGridAdapter(GridView gridView, Activity mthis, int height) {
		this.mthis = mthis;
		inflater = LayoutInflater.from(mthis);
		this.gridView = gridView;
		// Integer half of the display width after one separator pixel: a 1080 px display gives
		// (1080 - 1) / 2 = 539.
		this.width = (mthis.getWindowManager().getDefaultDisplay().getWidth() - 1) / 2; // （ 该参数指的是手机分辩宽度/2）-分隔符所占的空间
		// A quarter of the given height, used as the row height only while the GridView's own
		// height is under 3 px.
		this.height = height / 4;

		// Field initializers run before the constructor body, so handler already exists when this
		// queues the first request.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Bound to the looper of the thread that builds the adapter; any message, whatever its what,
	 * starts one request.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			requestTipsData();
		}
	};

	public void requestTipsData() {
		Log.w(TAG, "首页请求数据一次");
		String url = "http://mapi.citytips.example/rest/tipsconfig/getMainPageTips.do?x=31&y=31&g_mapid="
				+ DdUtil.getCurrentCityId(mthis);
		DdUtil.DdutilAsyncTask task = new DdUtil.DdutilAsyncTask(url, false,
				this, mthis);
		task.execute();

	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 显示的View
	public View getView(int pos, View v, final ViewGroup p) {
		// A new item view is inflated on each call, and the passed-in view v is not reused.
		View view = inflater.inflate(R.layout.maingrid_item, null);
		
		RelativeLayout rel = (RelativeLayout) view.findViewById(R.id.rel);
		
		if (width!=0 && height!=0) {
            // Three rows share the measured grid height minus two separator pixels, so 902 px
            // gives (902 - 2) / 3 = 300; an unmeasured grid of height 0 falls back to height.
            int itemheight=gridView.getHeight()/3==0?height:(gridView.getHeight()-2)/3;		
            ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(width,itemheight );
		    rel.setLayoutParams(layoutParams);
		}
		ImageView img = (ImageView) view.findViewById(R.id.mainfunx_img);
		TextView title_tx = (TextView) view.findViewById(R.id.title_tx);
		TextView content_tx = (TextView) view.findViewById(R.id.content_tx);
		// Position 0 reads key "1"; a null or empty tip leaves tipsnodata true, so the case below
		// writes the built-in subtitle.
		String tips = tipsMap.get(String.valueOf(pos + 1));
		boolean tipsnodata = true;
		if (tips != null && !tips.equals("")) {
			content_tx.setText(tips);
			tipsnodata = false;
		}
		switch (pos) {
		case 0:
			title_tx.setText("浏览周边");
			if (tipsnodata)
				content_tx.setText("快速查找我的附近");
			img.setImageResource(R.drawable.mainfun1);

			break;
		case 1:
			title_tx.setText("搜索全城");
			if (tipsnodata)
				content_tx.setText("美食娱乐生活信息");
			img.setImageResource(R.drawable.mainfun2);
			break;
		case 2:
			
			title_tx.setText("路线查询");
			if (tipsnodata)
				content_tx.setText("出行换乘查路不愁");
			img.setImageResource(R.drawable.mainfun3);
			break;
		case 3:
			title_tx.setText("线路大全");
			if (tipsnodata)
				content_tx.setText("地铁公交线路详情");
			img.setImageResource(R.drawable.mainfun4);
			break;
		case 4:
			title_tx.setText("附近车站");
			if (tipsnodata)
				content_tx.setText("离我最近公交地铁");
			img.setImageResource(R.drawable.mainfun5);

			break;
		case 5:
			title_tx.setText("折扣优惠");
			if (tipsnodata)
				content_tx.setText("购物打折餐饮优惠");
			img.setImageResource(R.drawable.mainfun6);

			break;

		}

		return view;
	}

	@Override
	public void OnGetJson(String jsonbk, CommonBeanResult rs) {
		if (rs != null) {
			try {
				List list = rs.getResultList();
				for (Object obj : list) {
					// An entry that is not a HashMap throws, and the empty catch drops the rest of
					// the list and the redraw while keeping tips already stored.
					HashMap fatherMap = (HashMap) obj;
					String pageIdx = getJsonData(fatherMap, "pageidx");
					String tips = getJsonData(fatherMap, "tips");
					String type = getJsonData(fatherMap, "type");
					// Coupon goes to "6", CategoryQuery to "2", PathQuery to "3" and Busline to
					// "4"; keys "1" and "5" are never set, so those cells always show their
					// defaults.
					if (type.equals("Coupon"))
						tipsMap.put("6", tips);
					if (type.equals("CategoryQuery"))
						tipsMap.put("2", tips);
					if (type.equals("PathQuery"))
						tipsMap.put("3", tips);
					if (type.equals("Busline"))
						tipsMap.put("4", tips);

				}

				// The redraw is posted to the UI thread and is skipped once the activity is
				// finishing.
				if (!mthis.isFinishing())
					mthis.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// 刷新
							notifyDataSetChanged();
						}
					});
			} catch (Exception e) {
			}

		}

		// The next request is scheduled even when rs is null or parsing failed. Only a finishing
		// or destroyed activity ends the 60 000 ms loop.
		if (!mthis.isFinishing()
				&& !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mthis.isDestroyed()))
			handler.sendEmptyMessageDelayed(0, 1 * 60 * 1000);
		else
			Log.w(TAG, "首页请求数据循环不再执行.");

	}

	/**
	 * Returns the trimmed string form of the value, or an empty string when the key is missing or
	 * maps to null, so callers can use equals without a null check.
	 */
	public String getJsonData(Map rowdata, String key) {
		return rowdata.get(key) != null ? rowdata.get(key).toString().trim()
				: "";
	}

	@Override
	public void run() {
		// Gives the running thread a looper before the request, then blocks in Looper.loop
		// dispatching that thread's messages until the looper quits.
		Looper.prepare();
		requestTipsData();
		Looper.loop();
	}

}
