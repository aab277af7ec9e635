/*
 * Shows today's reward tasks for the current city and lets the user claim each one. Startup builds
 * the views and requests the task list; the JSON reply is parsed into fukaTaskList, which then
 * backs a ListAdapter. Each row's progress is read from preferences keyed by today's date. The
 * row's claim button sends a claim request, and the reply updates that button and saves a "claimed
 * today" flag that the adapter reads the next time rows are built.
 */
package com.taldario.ddlife.activity.newedition;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICustomerAsyCB;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class RewardListActivity extends TaldarioActivity implements AdapterView.OnItemClickListener, ICustomerAsyCB {
	private String TAG = "RewardListActivity";
	private ImageDownloader imageDownloader;
	View loadingBar;
	View loadtext;
	ListView card_grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rewardlist_page);
		// Task pictures are loaded through this downloader, which the adapter calls with itself as
		// the image callback.
		imageDownloader = DdUtil.getImageDownloader(this, "/taldario/cache/ddsignupnearsignuplist/images/");
		DdUtil.initUsuBackBtn(this);
		initCommonCtrlers();
		requestData();
	}

	private void initCommonCtrlers() {
		loadingBar = findViewById(R.id.loadingBar);
		loadtext = findViewById(R.id.loadtext);
		card_grid = (ListView) findViewById(R.id.card_grid);
	}

	private void requestData() {
		loadingBar.setVisibility(View.VISIBLE);
		loadtext.setVisibility(View.VISIBLE);
		card_grid.setVisibility(View.GONE);// 暂时先隐藏掉,等加载完成就显示出来

		String url = "http://mapi.taldario.com/v4/fubao/getFubaoTask.do?mapNo=" + DdUtil.getCurrentCityId(mthis);
		Log.w(TAG, "请求任务url:" + url);
		// The reply is handled by the no-argument OnGetJson, which reads it from this.json.
		getJson(url, false);
	}

	ArrayList<FukaTaskBean> fukaTaskList = new ArrayList<FukaTaskBean>();

	public void OnGetJson() {
		try {
			Log.w(TAG, "请求任务json:" + this.json);
			// Clearing first means a repeated fetch replaces the list instead of appending
			// duplicates.
			fukaTaskList.clear();
		} catch (Exception e) {
		}
		this.rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
		});
		// On a failed parse the list stays hidden, as it also does for an empty list below.
		if (rs == null) {
			loadingBar.setVisibility(View.GONE);
			loadtext.setVisibility(View.GONE);
			DdUtil.showTip(this, "暂无任务");
			return;
		}
		List list = rs.getResultList();
		for (Object obj : list) {
			HashMap item = (HashMap) obj;
			FukaTaskBean fuka = new FukaTaskBean();
			// Fills the bean's fields from the map entries with the same names.
			DdUtil.autoFeedFieldsBySelfName(fuka, item);
			fukaTaskList.add(fuka);
		}
		if (fukaTaskList.size() == 0) {
			loadingBar.setVisibility(View.GONE);
			loadtext.setVisibility(View.GONE);
			DdUtil.showTip(this, "暂无任务");
			return;
		}
		fillUiData();
	}

	/**
	 * 填充页面
	 */
	private void fillUiData() {
		loadingBar.setVisibility(View.GONE);
		loadtext.setVisibility(View.GONE);
		card_grid.setVisibility(View.VISIBLE);// 让其显示出来
		ListAdapter adapter = new ListAdapter();
		card_grid.setAdapter(adapter);
		card_grid.setOnItemClickListener(this);
	}

	/**
	 * Returns the trimmed string form of the value, or "" when the key is absent or maps to null,
	 * so callers never get null.
	 */
	public String getJsonData(Map item, String str) {
		return item.get(str) != null ? item.get(str).toString().trim() : "";
	}

	public class ListAdapter extends BaseAdapter implements IdownloadAsyncCallBack {
		/**
		 * Each row is built once per position and kept, so the progress counters below are updated
		 * only once per row.
		 */
		HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
		int lastNum = 0;// 已经分给前面普通任务的福卡累计数
		int lastNum_code = 0;
		String lastTaskId = "";// 上一个处理过的非登录任务id
		LayoutInflater inflater;

		public ListAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return fukaTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return fukaTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Because rows are cached, lastNum grows in the order positions are first requested,
			// which is normally top to bottom.
			View view = viewCache.get(position);
			if (view == null) {
				FukaTaskBean fukaTaskBean = fukaTaskList.get(position);
				view = inflater.inflate(R.layout.fuka_tasklist_item, null);
				
				// The bean is read from the button's tag at click time, which is set near the end
				// of this method.
				view.findViewById(R.id.status_imgbtn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						FukaTaskBean fukaTaskBean = (FukaTaskBean) v.getTag();
						fukaTaskBean.view = v;
						getTastReward(fukaTaskBean);
						// A login reward is disabled as soon as it is tapped; other tasks are
						// disabled only when the claim reply reports success.
						if (fukaTaskBean.code.equals("login")) {
							v.setClickable(false);
							v.setSelected(true);// 意思就是领取以后按钮就变灰色
						}
					}
				});

				ImageView pic_img = (ImageView) view.findViewById(R.id.pic_img);
				imageDownloader.downloadAsync(fukaTaskBean.pic, pic_img, this);

				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(fukaTaskBean.title);

				TextView content_tx = (TextView) view.findViewById(R.id.content_tx);
				content_tx.setText(fukaTaskBean.award);

				TextView status_tx = (TextView) view.findViewById(R.id.status_tx);
				try {
					// If a row has the same id as the row handled just before it, it is skipped
					// and keeps the layout's default state.
					if (!lastTaskId.equals(fukaTaskBean.id) && !fukaTaskBean.code.equals("login")) {// code和普通的情形,每个任务只要判断一次就可以了
						// 今天是否已经领取过这个任务的奖励
						String key = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())) + "-" + fukaTaskBean.id;
						// A value of 1 under "<today>-<id>" means this task's reward was already
						// claimed today, as written by the claim callback.
						int pInt = DdUtil.readPreferencesInt(mthis, key, 0);
						// Tagged tasks count progress under their own key, "<today>><tag_code>".
						// If tag_code is empty, nothing is shown.
						if (fukaTaskBean.tag != null && !fukaTaskBean.tag.equals("")) {// android_code_1383697365192_14
							if (fukaTaskBean.tag_code != null && !fukaTaskBean.tag_code.equals("")) {//android_code_1392888800000_15这种形式的
								DateFormat dF = new SimpleDateFormat("yyyy-MM-dd");
								String fd = dF.format(new Date(System.currentTimeMillis())) + ">" + fukaTaskBean.tag_code;
								int num_code = DdUtil.readPreferencesInt(RewardListActivity.this, fd, 0);
								Log.w(TAG, "总共获得code福卡数"+num_code);
								// A non-numeric amount throws here. The catch below then leaves
								// the row with its default text and button state.
								if (num_code >= Integer.parseInt(fukaTaskBean.amount)) {// 获得的code福卡数达到任务要求
									status_tx.setText("已完成");
									//已完成就是可以领取的状态
									if(pInt==1){
										((ImageButton) view.findViewById(R.id.status_imgbtn)).setImageResource(R.drawable.linqu_over);
										view.findViewById(R.id.status_imgbtn).setClickable(false);
									}else{
										view.findViewById(R.id.status_imgbtn).setSelected(false);
										view.findViewById(R.id.status_imgbtn).setClickable(true);
									}
								} else {
									status_tx.setText(num_code + "/" + fukaTaskBean.amount);
									//未完成时不能领取
									view.findViewById(R.id.status_imgbtn).setSelected(true);
									view.findViewById(R.id.status_imgbtn).setClickable(false);
								}
							}
						}else{
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							String fDate = dateFormat.format(new Date(System.currentTimeMillis()));
							// Untagged tasks share one daily total, stored under today's date
							// alone.
							int num = DdUtil.readPreferencesInt(RewardListActivity.this, fDate, 0);
							Log.w(TAG, "总共获得福卡数"+num);
							// Each earlier untagged task uses up part of the shared total. For
							// example, with num=5, task A needing 3 is complete and lastNum
							// becomes 3; task B needing 4 then sees 2 and shows "2/4".
							int nowTotal = num - lastNum;
							if (nowTotal >= Integer.parseInt(fukaTaskBean.amount)) {
								lastNum += Integer.parseInt(fukaTaskBean.amount);
								status_tx.setText("已完成");
								if(pInt==1){
									((ImageButton) view.findViewById(R.id.status_imgbtn)).setImageResource(R.drawable.linqu_over);
									view.findViewById(R.id.status_imgbtn).setClickable(false);
								}else{
									view.findViewById(R.id.status_imgbtn).setSelected(false);
									view.findViewById(R.id.status_imgbtn).setClickable(true);
								}
							} else if (nowTotal >= 0) {
								// A negative remainder falls through both branches and leaves the
								// status text unset.
								status_tx.setText(nowTotal + "/" + fukaTaskBean.amount);
								lastNum += nowTotal;
								//未完成时不能领取
								view.findViewById(R.id.status_imgbtn).setSelected(true);
								view.findViewById(R.id.status_imgbtn).setClickable(false);
							}
						}
						// Remembers this id so that an immediately following row with the same id
						// is not counted again.
						lastTaskId = fukaTaskBean.id;
					} else if (fukaTaskBean.code.equals("login")) {// 登录
						String key = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())) + "-" + fukaTaskBean.id;
						int pInt = DdUtil.readPreferencesInt(mthis, key, 0);
						// A login task is always shown as complete; only the claimed-today flag
						// decides whether the button can still be used.
						status_tx.setText("已完成");
						if (pInt == 0) {
							view.findViewById(R.id.status_imgbtn).setSelected(false);
							view.findViewById(R.id.status_imgbtn).setClickable(true);
						} else if (pInt == 1) {
							view.findViewById(R.id.status_imgbtn).setSelected(true);
							view.findViewById(R.id.status_imgbtn).setClickable(false);
							((ImageButton) view.findViewById(R.id.status_imgbtn)).setImageResource(R.drawable.linqu_over);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The click listener depends on this tag to know which task a button belongs to.
				view.findViewById(R.id.status_imgbtn).setTag(fukaTaskBean);
				ViewOptimizeUtil.optimizeView(view);
				this.viewCache.put(position, view);
			}
			return view;
		}

		@Override
		public void getCallBackImage(Bitmap bitmap, ImageView imageView) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.fuka_wenhao);
			}
		}
	}

	public class FukaTaskBean {
		// 任务id
		public String id;
		// 主题
		public String title;
		// 图片地址
		public String pic;
		// 标识
		public String code;
		// 完成任务所需的数量
		public String amount;
		// 奖励
		public String award;
		public String tag;// "tag": "android_code_1383697365192_14",
		public String tag_code;	// code类任务的计数标识
		/**
		 * Set on each click so the claim reply can update the same button.
		 */
		public View view;// 点击的领取按钮
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			View btn = view.findViewById(R.id.status_imgbtn);
			if (btn.isClickable()) {
				btn.performClick();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getTastReward(FukaTaskBean fukaTaskBean) {
		String url = "http://mapi.taldario.com/v4/fubao/getTaskAwards.do?userId=" + DdUtil.getUserId(mthis) + "&taskId=" + fukaTaskBean.id;
		try {
			Log.w(TAG, "领取任务url:" + url);
		} catch (Exception e) {
		}
		// The bean is passed into the task and comes back as objbk in the three-argument
		// OnGetJson.
		DdUtil.DdutilAsyncTask asyncTask = new DdUtil.DdutilAsyncTask(url, false, this, this, fukaTaskBean);
		asyncTask.execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnGetJson(String jsonbk, CommonBeanResult rs, Object objbk) {
		try {
			Log.w(TAG, "领取任务json:" + jsonbk);
		} catch (Exception e1) {
		}
		try {
			if (rs != null) {
				HashMap item = (HashMap) rs.getInfoMap();
				String result = getJsonData(item, "result");// "0"表示领取失败
				String tips = getJsonData(item, "tips");
				FukaTaskBean fukaTaskBean = (FukaTaskBean) objbk;
				View view = fukaTaskBean.view;
				// Only the exact value "0" counts as failure. A missing result key gives "", which
				// is treated as success.
				if (!result.equals("0")) {// 领取成功
					((ImageButton) view).setImageResource(R.drawable.linqu_over);
					view.setClickable(false);
					if(tips!=null){
						if(tips.equals("")){
							tips = "领取成功！";
						}
					}else{
						tips = "领取成功！";
					}
					DdUtil.showTip(this, tips);
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					// Uses the same "<today>-<id>" key the adapter reads, so a rebuilt row shows
					// the task as claimed.
					String fDate = dateFormat.format(new Date(System.currentTimeMillis())) + "-" + fukaTaskBean.id;
					//记录这个任务今天已经领取过
					DdUtil.writePreferencesInt(mthis, fDate, 1);// 保存这个任务完成了并领取完成
				} else {// result==0
					if(tips!=null){
						if(tips.equals("")){
							tips = "领取失败！";
						}
					}else{
						tips = "领取失败！";
					}
					DdUtil.showTip(this, tips);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
