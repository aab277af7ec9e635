/*
 * Loads a paged JSON list from url into a pull-to-refresh list and serves as a base screen for
 * such lists. onCreate builds the footer spinner, attaches it and starts the first getJson. Each
 * getJson starts a DdAsyncTask_PageingListViewActivity, which reads cached or network JSON in the
 * background and on success calls OnGetJson; that method reads nextPage, totalRecords and pageSize
 * from rs, advances topage and binds or refreshes the adapter. onScroll asks for the next page
 * when the last row shows. refresh, reloadandInti and reload reset the paging state, and
 * onPause/onResume cancel and restart an interrupted task.
 */
package com.taldario.framework.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.ILoginCallBack;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.net.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageingListViewActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Lets anonymous listeners and the inner task reach the activity, where a plain this would
	 * name the inner object.
	 */
	public final PageingListViewActivity mthis = this;
	protected PullToRefreshListView listView;
	protected LinearLayout loadingLayout;
	protected ProgressBar progressBar;
	protected int lastItem = 0;
	/**
	 * Page number sent as &topage=. It starts at 1 and is raised in OnGetJson only when another
	 * page exists, so after a page loads it already names the next page to request.
	 */
	protected int topage = 1;
	/**
	 * -1 means no further page. Any other value is the server's next page, read in OnGetJson.
	 */
	protected int nextPage = -1;
	/**
	 * Once true, onScroll stops requesting pages until refresh, reload or reloadandInti clears it.
	 */
	protected boolean isEnd = false;
	/**
	 * Makes setAdapter run once per load cycle; later pages only call notifyDataSetChanged.
	 */
	protected boolean isSetAdapter = false;
	public BaseAdapter adapter;
	public List list;
	protected CommonBeanResult rs;
	protected String url;
	protected String type;
	private boolean needshowbuttom = false;
	/**
	 * When false, onCreate adds no footer and starts no fetch, and onScroll never pages.
	 */
	private boolean needurl = true;
	public int totalRecords;
	public int pageSize;
	public DdAsyncTask_PageingListViewActivity dtAsyncTask;
	/**
	 * Set by the background task when the JSON came from the network while caching was on;
	 * OnGetJson then stores it in the cache.
	 */
	boolean needupdate = false;
	boolean isReload = false;
	ProgressDialog mProgressDialog;
	boolean showLoading = true;
	ImageView btn_reloadaddress;
	/**
	 * Runs just before OnGetJson on success. Only the four-argument getJson sets it; the other
	 * overloads clear it, so a refresh's callback is not reused by later page loads.
	 */
	ILoginCallBack callback;
	/**
	 * Controls whether an empty result shows the tip_nodata view.
	 */
	public boolean needshowno = true;
	
	public boolean isNeedshowno() {
		return needshowno;
	}

	public void setNeedshowno(boolean needshowno) {
		this.needshowno = needshowno;
	}

	public String noDatMsg = "对不起,暂无数据";
	public String getNoDatMsg() {
		return noDatMsg;
	}

	public void setNoDatMsg(String noDatMsg) {
		this.noDatMsg = noDatMsg;
	}

	/**
	 * 1 shows the in-layout loading_net view; any other value makes each task use a ProgressDialog
	 * instead.
	 */
	public int loadingType = 1;
	
	public int getLoadingType() {
		return loadingType;
	}

	public void setLoadingType(int loadingType) {
		this.loadingType = loadingType;
	}

	@Override
	protected void onDestroy() {
		// Dismisses a visible dialog so it is not left attached to the window of a destroyed
		// activity.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// listView must already be set when super.onCreate returns, because it is used below
		// without a check. Any exception is caught and printed.
		try {
			super.onCreate(savedInstanceState);
		if(loadingType == 1){
			if (findViewById(R.id.loading_net)!=null) {
				findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
			}	
		}
			list = new ArrayList();
			// The footer has to exist before addFooterView below.
			buildLoading();
			if (needurl) {
				if (listView != null) {
					listView.addFooterView(loadingLayout);
				}
			}
			listView.setOnScrollListener(this);
			if (needurl) {
				// First load. doInBackground appends &topage=1 because url has no page yet.
				getJson(url, true);
			}
			// Pull-to-refresh fetches again without the cache. With no url it only closes the
			// refresh header.
			listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (url != null && url.length() > 0) {
						refresh(false);
					} else {
						listView.onRefreshComplete();
					}
				}
			});

			// 服务器连接失败从新定位
			if (needLoactioninit && needRe && findViewById(R.id.btn_reloadaddress) != null) {

				// A click hides the error and no-data views, marks a location refresh, asks
				// handler to relocate, spins the button and shows placeholder text.
				btn_reloadaddress = (ImageView) findViewById(R.id.btn_reloadaddress);

				btn_reloadaddress.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (findViewById(R.id.error_net) != null) {
							findViewById(R.id.error_net).setVisibility(View.GONE);
						}

						if (findViewById(R.id.tip_nodata) != null) {
							findViewById(R.id.tip_nodata).setVisibility(View.GONE);
						}
						isLocationRefresh = true;
						handler.refreshLocation(false);
						v.startAnimation(DDService.butAnimation(mthis));
						txt_location.setText("定位中...");
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isNeedurl() {
		return needurl;
	}

	public void setNeedurl(boolean needurl) {
		// Turning paging on attaches the footer hidden; onScroll shows it when a next page is due.
		if (needurl) {
			if(loadingType == 1){
				if (findViewById(R.id.loading_net)!=null) {
					findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
				}	
			}
			listView.addFooterView(loadingLayout);
			loadingLayout.setVisibility(View.GONE);
		} else {
			if(loadingType == 1){
				if (findViewById(R.id.loading_net)!=null) {
					findViewById(R.id.loading_net).setVisibility(View.GONE);
				}	
			}
		}
		this.needurl = needurl;
	}

	/**
	 * Each call creates a new footer and replaces loadingLayout. Callers remove the old footer
	 * first, because removeFooterView matches the exact view instance.
	 */
	protected void buildLoading() {
		if (needurl) {
			if(loadingType == 1){
				if (findViewById(R.id.loading_net) != null) {
					findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
				}
			}
		}
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		linearLayout.addView(progressBar, DdUtil.mLayoutParams);

		TextView loadingText = new TextView(this);
		loadingText.setText("加载中...");
		loadingText.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.addView(loadingText, DdUtil.FFlayoutParams);
		linearLayout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(linearLayout, DdUtil.mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

	}

	/**
	 * Resets paging and the footer without fetching; the caller must start getJson afterwards.
	 */
	protected void reload() {
		isReload = true;
		isEnd = false;
		topage = 1;
		nextPage = -1;
		if (list != null) {
			list.clear();
		}
		rs = null;
		// Drops row views at once, so stale rows are not drawn before the adapter refreshes.
		listView.removeAllViewsInLayout();
		try {
			listView.removeFooterView(loadingLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		buildLoading();
		listView.addFooterView(loadingLayout);
		loadingLayout.setVisibility(View.GONE);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (isEnd) {
		} else {
			if (needurl) {
				// Example: firstVisibleItem 8 and visibleItemCount 5 give lastItem 12. With
				// totalItemCount 13, the difference is 1, so the bottom row is on screen.
				lastItem = firstVisibleItem + visibleItemCount - 1;
				// totalItemCount > 2 keeps a list that holds only header and footer from
				// triggering a load.
				if (totalItemCount > 2 && (totalItemCount - lastItem == 1)) {
					if (nextPage != -1) {
						// The footer's visibility stops duplicate requests. It becomes visible
						// right before getJson and is hidden again by OnGetJson, OnGetJsonError or
						// onCancelled.
						if (loadingLayout.getVisibility() != View.VISIBLE) {
							loadingLayout.setVisibility(View.VISIBLE);
							// Because the url already carries &topage=, doInBackground does not
							// append it again.
							getJson(url + "&topage=" + topage, true);
						}
					} else {
						// No more pages: remove the footer once and set isEnd so this branch is
						// not run again.
						if (listView.getFooterViewsCount() > 0) {
							loadingLayout.setVisibility(View.GONE);
							try {
								listView.removeFooterView(loadingLayout);
							} catch (Exception e) {
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						isEnd = true;
					}
				}
			}
		}
		// Forwarded so the pull-to-refresh view can track the scroll position.
		listView.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}
	
	@Override
	public void reloadandInti() {
		reloadandInti(false);
	}
	
	/**
	 * Unlike reloadandInti, this keeps the current rows on screen until data arrives. The callback
	 * clears the list and rebinds the adapter just before OnGetJson reads the new page, so the old
	 * rows disappear only on success.
	 */
	public void refresh(boolean needCache) {
		if (findViewById(R.id.tip_nodata1) != null) {
			findViewById(R.id.tip_nodata1).setVisibility(View.GONE);
		}
		if (findViewById(R.id.tip_nodata) != null) {
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		}
		isReload = true;
		isEnd = false;
		topage = 1;
		nextPage = -1;
		getJson(url, true, needCache, new ILoginCallBack(){

			@Override
			public void OnLogin() {
				listView.onRefreshComplete();
				list.clear();
				rs = null;
				listView.removeAllViewsInLayout();
				isSetAdapter = false;
				if (!isSetAdapter) {
					listView.setAdapter(adapter);
					isSetAdapter = true;
				} else {
					adapter.notifyDataSetChanged();
				}
				try {
					listView.removeFooterView(loadingLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				buildLoading();
				listView.addFooterView(loadingLayout);
				loadingLayout.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (findViewById(R.id.loading_net) != null && loadingType == 1) {
					findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
				}

				if (findViewById(R.id.loading_net1) != null) {
					findViewById(R.id.loading_net1)
							.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Clears rows and shows the loading view at once, then fetches page 1. The no-argument form
	 * skips the cache.
	 */
	public void reloadandInti(boolean needCache) {
		isReload = true;
		isEnd = false;
		topage = 1;
		nextPage = -1;
		list.clear();
		rs = null;
		listView.removeAllViewsInLayout();
		isSetAdapter = false;
		if (!isSetAdapter) {
			listView.setAdapter(adapter);
			isSetAdapter = true;
		} else {
			adapter.notifyDataSetChanged();
		}
		try {
			listView.removeFooterView(loadingLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		buildLoading();
		listView.addFooterView(loadingLayout);
		loadingLayout.setVisibility(View.GONE);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (findViewById(R.id.loading_net) != null && loadingType == 1) {
			findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
		}

		if (findViewById(R.id.loading_net1) != null) {
			findViewById(R.id.loading_net1).setVisibility(View.VISIBLE);
		}
		if (findViewById(R.id.tip_nodata1) != null) {
			findViewById(R.id.tip_nodata1).setVisibility(View.GONE);
		}
		getJson(url, true,needCache);
	}

	@Override
	public void onScrollStateChanged(AbsListView paramAbsListView,
			int paramInt) {
	}
	
	public void OnGetJsonError(){
		try {
			// The full-screen error appears only for the first page. Example: after page 1 loads
			// with more pages, topage is 2, so a failed page 2 only hides the footer and keeps the
			// loaded rows.
			if (findViewById(R.id.error_net) != null && topage == 1 && needurl) {
				listView.setVisibility(View.GONE);
				findViewById(R.id.error_net).setVisibility(View.VISIBLE);
				findViewById(R.id.error_net).setFocusable(true);
				// Retry hides the error and calls reloadandInti, which fetches page 1 again
				// without the cache.
				findViewById(R.id.net_error)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View paramView) {
								findViewById(R.id.error_net).setVisibility(
										View.GONE);
								listView.setVisibility(View.VISIBLE);
								reloadandInti();
							}
						});
			}
			if (findViewById(R.id.loading_net) != null) {
				findViewById(R.id.loading_net).setVisibility(View.GONE);
			}
			loadingLayout.setVisibility(View.GONE);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void OnGetJson() {
		DdUtil.log("needupdate:" + needupdate);
		// Caching needs a network result (needupdate) and a positive cache_period. topage has not
		// been advanced yet here, so url plus &topage= topage matches the key doInBackground read;
		// for page 2 both keys end in &topage=2.
		if (needupdate && cache_period > 0) {
			if (this.url.indexOf("&topage=") == -1) {
				DBService.getInstance(mthis).saveJsonCache("poil",this.url + "&topage="+ this.topage, json,cache_period);
			} else {
				DBService.getInstance(mthis).saveJsonCache("poil", this.url,json, cache_period);
			}
		}
		if (findViewById(R.id.loading_net) != null) {
			findViewById(R.id.loading_net).setVisibility(View.GONE);
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (rs != null) {
			if (rs.getInfoMap() != null) {
				Map rstemp = rs.getInfoMap();
				// This local rs shadows the field. It uses the pageinfo sub-map when present and
				// otherwise the whole info map.
				Map rs = (HashMap) rstemp.get("pageinfo");
				if (rs == null) {
					rs = rstemp;
				}
				try{
					if (rs.get("nextPage") != null) {
						// Values go through a string, so numbers and numeric strings both parse. A
						// parse failure ends paging.
						nextPage = Integer.parseInt("" + rs.get("nextPage"));
					}
					if (rs.get("totalRecords") != null) {
						totalRecords = Integer.parseInt("" + rs.get("totalRecords"));
					}
					if (rs.get("pageSize") != null) {
						pageSize = Integer.parseInt("" + rs.get("pageSize"));
					}
				
				}catch(Exception e){
					e.printStackTrace();
					nextPage = -1;
				}

				if(nextPage > totalRecords){
					nextPage = -1;
				}
				// Example: totalRecords 8 and pageSize 10 mean one short page, so nextPage becomes
				// -1. A nextPage above totalRecords also ends paging.
				if(totalRecords < pageSize){
					nextPage = -1;
				}
				if (nextPage != -1) {
					this.topage += 1;
				}
				if (!isSetAdapter) {
					listView.setAdapter(adapter);
					isSetAdapter = true;
				} else {
					adapter.notifyDataSetChanged();
				}

				// topage is still 1 here only when no further page exists, so this is a
				// single-page result: drop the footer and mark the end.
				if (this.topage == 1 && nextPage == -1) {
					loadingLayout.setVisibility(View.GONE);
					try {
						listView.removeFooterView(loadingLayout);
					} catch (Exception e) {
					}
					adapter.notifyDataSetChanged();
					isEnd = true;
				}
				// After this, totalRecords holds the adapter's row count rather than the server
				// total, whenever the adapter has rows.
				if(adapter.getCount() > 0){
					totalRecords = adapter.getCount();
				}
				if (adapter.getCount() <= 0) {					
					if(needshowno){
						if (findViewById(R.id.tip_nodata) != null) {
							findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);
						}
					}	
				} else {
					if (findViewById(R.id.tip_nodata) != null) {
						findViewById(R.id.tip_nodata).setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	@Override
	public void getJson(final String url, final boolean showLoading) {
		// The task created by this overload reads the cache, because the two-argument constructor
		// passes true.
		callback = null;
		this.showLoading = showLoading;
		dtAsyncTask = new DdAsyncTask_PageingListViewActivity(url,
				showLoading);
		dtAsyncTask.execute();
	}

	public void getJson(final String url, final boolean showLoading,boolean needcache) {
		if (findViewById(R.id.tip_nodata) != null) {
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		}
		if (findViewById(R.id.tip_nodata1) != null) {
			findViewById(R.id.tip_nodata1).setVisibility(View.GONE);
		}
		callback = null;
		dtAsyncTask = new DdAsyncTask_PageingListViewActivity(url,
				showLoading, needcache);
		dtAsyncTask.execute();
	}

	public void getJson(final String url, final boolean showLoading,boolean needcache,ILoginCallBack callback) {
		if (findViewById(R.id.tip_nodata) != null) {
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		}
		if (findViewById(R.id.tip_nodata1) != null) {
			findViewById(R.id.tip_nodata1).setVisibility(View.GONE);
		}
		// Kept on the activity so onResume can pass it to a restarted task.
		this.callback = callback;
		dtAsyncTask = new DdAsyncTask_PageingListViewActivity(url,showLoading, needcache);
		dtAsyncTask.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts a task that onPause cut off, with the same url, which may already carry
		// &topage=, plus the same flags and callback.
		if (dtAsyncTask != null && dtAsyncTask.stopped) {
			getJson(dtAsyncTask.url, dtAsyncTask.showLoading, dtAsyncTask.needcache, callback);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (dtAsyncTask != null) {
			// Records whether the task was still pending or running. cancel then routes it to
			// onCancelled instead of onPostExecute.
			dtAsyncTask.stopped = dtAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
			dtAsyncTask.cancel(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}
	
	public class DdAsyncTask_PageingListViewActivity extends
			AsyncTask<String, Void, Integer> {
		String url;
		AlertDialog.Builder mBuilder;
		boolean showLoading;
		boolean needcache;
		String json;
		/**
		 * Set by onPause; onResume reads it to decide whether to restart.
		 */
		boolean stopped;

		public DdAsyncTask_PageingListViewActivity(String url,
				boolean showLoading) {
			this(url, showLoading, true);
		}

		public DdAsyncTask_PageingListViewActivity(String url,
				boolean showLoading, boolean isneedcache) {
			this.showLoading = showLoading;
			this.needcache = isneedcache;
			this.url = url;
			// Clears the old dialog's dismiss listener before dismissing it, so discarding that
			// dialog does not cancel the task that owned it.
			if (loadingType != 1) {
				if (mProgressDialog != null) {
					mProgressDialog.setOnDismissListener(null);
					mProgressDialog.dismiss();
				}
				mProgressDialog = new ProgressDialog(mthis);
				mProgressDialog.setMessage("载入中....");
			}
		}

		@Override
		protected void onPreExecute() {
			if (showLoading) {
				if (loadingType != 1) {
					if (mProgressDialog != null) {
						try {
							mProgressDialog.show();
							// Dismissing the dialog, for example with the back key, cancels this
							// task.
							mProgressDialog
									.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											DdAsyncTask_PageingListViewActivity.this
													.cancel(true);
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Only urls without a page get &topage= topage, so page urls built by onScroll are
				// sent as they are.
				if (this.url.indexOf("&topage=") == -1) {
					this.url = this.url + "&topage=" + topage;
				}
				needupdate = false;
				if (needcache) {
					json = DBService.getInstance(mthis).getJsonCache(mthis, "poil", this.url);
					if (json != null) {
						CommonBeanResult commonBeanResult = DdUtil.parseToCommonBean(json);
						// A cached entry is used only when its parsed result has an info map, a
						// result map and a non-empty result list. Otherwise the JSON is fetched
						// from the network and marked for saving.
						if (commonBeanResult.getInfoMap() == null
								|| commonBeanResult.getResultList() == null
								|| commonBeanResult.getResultMap() == null
								|| commonBeanResult.getResultList().size() == 0) {
							json = NetUtil
									.getSourceByGET(mthis,this.url);
							needupdate = true;
						}
					} else {
						json = NetUtil.getSourceByGET(mthis,this.url);
						needupdate = true;
					}
				} else {
					// With caching off, needupdate stays false, so OnGetJson does not store this
					// result.
					json = NetUtil.getSourceByGET(mthis,this.url);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 4;
			}
			// A null body counts as a failure, the same as an exception (result 4).
			if (json == null) {
				return 4;
			}
			return 1;
		}

		@Override
		protected void onCancelled() {
			// A stale task that dtAsyncTask no longer points to returns here, so it cannot hide
			// the indicators of a newer load.
			if (dtAsyncTask != this) {
				return;
			}
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.GONE);
			}
			if (findViewById(R.id.loading_net) != null) {
				findViewById(R.id.loading_net).setVisibility(View.GONE);
			}
			listView.onRefreshComplete();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (showLoading) {
				if (loadingType != 1) {
					if (mProgressDialog != null) {
						if (mthis != null) {
							// onPostExecute already runs on the UI thread, so runOnUiThread runs
							// this action immediately.
							mthis.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.hide();
								}
							});
						}
					}
				}
			}
			switch (result) {
			case 1:
				if(json != null){
					mthis.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// OnGetJson caches the activity's json field, so the field is set
								// first. The callback runs before OnGetJson so a refresh clears
								// old rows before the new page is bound.
								mthis.json = json;
								if(callback != null){
									callback.OnLogin();
								}
								OnGetJson();
								OnGetJsonMessage();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				break;
			case 2:
				mBuilder.setMessage("网络连接失败").create().show();
				OnGetJsonError();
				break;
			case 3:
				mBuilder.setMessage("参数不正确").create().show();
				OnGetJsonError();
				break;
			case 4:
				// Failure path for an exception or an empty body: show the error handling without
				// any dialog.
				OnGetJsonError();
				break;
			default:
				DdUtil.showTip(mthis, "没有信息");
				OnGetJson();
				break;
			}
		}
	};
}
