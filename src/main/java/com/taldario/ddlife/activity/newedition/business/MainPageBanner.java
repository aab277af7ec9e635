/*
 * Loads banner ads for the current city and shows them in a looping, auto-advancing ViewPager with
 * dot indicators. init finds the views, sizes the banner and calls requestData. OnGetJson parses
 * each ad into advDataList and calls fillUiData, which builds the dots, the single-image case and
 * the pages before setting the adapter. For N ads there are N+2 pages: page 0 copies the last ad
 * and page N+1 copies the first. When scrolling stops on one of these copies, the listener jumps
 * without animation to the matching real page, which gives endless wrap-around. A Handler moves
 * one page every 3 seconds; the cycle restarts 5 seconds after a touch or onResume and stops in
 * onPause.
 */
package com.taldario.ddlife.activity.newedition.business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPageBanner implements ICommonAsyCallBack {
	BaseActivity activity;
	public static final String TAG = "MainPageBanner";
	private ViewPager adv_viewpager;
	private LinearLayout adv_dot_group;
	private RelativeLayout adv_banner_rela;
	private ImageView home_recommend_banner_single_image;
	ArrayList<ImageView> dotViewList = new ArrayList<ImageView>();
	ArrayList<AdvDataItem> advDataList = new ArrayList<AdvDataItem>();
	LayoutInflater inflater;
	ImageDownloader imageDownloader;
	int selectIndex = 0;
	/**
	 * Page views in pager order, N+2 entries for N ads; the adapter hands out these same views and
	 * never creates new ones.
	 */
	ArrayList<View> viewCache = new ArrayList<View>();
	private boolean NotTest = false;

	public MainPageBanner(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	public void init() {
		adv_viewpager = (ViewPager) activity
				.findViewById(R.id.adv_viewpager);
		adv_dot_group = (LinearLayout) activity
				.findViewById(R.id.adv_dot_group);
		adv_banner_rela = (RelativeLayout) activity
				.findViewById(R.id.adv_banner_rela);
		home_recommend_banner_single_image = (ImageView) activity
				.findViewById(R.id.home_recommend_banner_single_image);
		// Banner height is 17.5% of screen width, so a 1080 px wide screen gives 189 px. The cast
		// requires the banner's parent to be a LinearLayout.
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screen_width = metric.widthPixels;
		int recommndBannerHeight = (int) (screen_width * 0.175);
		LinearLayout.LayoutParams lparams2 = (LinearLayout.LayoutParams) adv_banner_rela
				.getLayoutParams();
		lparams2.height = recommndBannerHeight;
		adv_banner_rela.setLayoutParams(lparams2);

		imageDownloader = DdUtil.getImageDownloader(activity,
				"/taldario/cache/ddsignupnearsignuplist/images/");
		inflater = LayoutInflater.from(activity);
		requestData();
	}

	/**
	 * Gives each ad its own dot view. This must run before any setDotFocus call, because
	 * AdvDataItem.setDotFocus uses dot_image.
	 */
	private void initDots() {
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER;
		lparams.setMargins(8, 8, 8, 8);

		for (AdvDataItem dataItem : advDataList) {
			ImageView imageView = new ImageView(activity);
			dataItem.dot_image = imageView;
			adv_dot_group.addView(imageView, lparams);
			dataItem.setDotFocus(false);
		}
	}

	public void fillUiData() {
		if (NotTest) {
			this.adv_banner_rela.setVisibility(View.VISIBLE);
		}

		// Each touch restarts the 5-second delay so auto-scrolling does not fight a swipe.
		// Returning false lets the pager still handle the gesture.
		adv_viewpager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				recommendHandler.removeCallbacks(recommendRunable);
				recommendHandler.postDelayed(recommendRunable, 5000);
				return false;
			}
		});

		initDots();
		initIfSingleData();
		initViews();
		adv_viewpager.setAdapter(new AdvPagerAdapter());
		adv_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			boolean needSet = false;
			int setIndex = 0;
			boolean first = true;
			
			@Override
			public void onPageSelected(int position) {
				// Page 1 is loaded only the first time it is selected; afterwards its view keeps
				// the bitmap. Every other page reloads its image on each selection.
				if(position == 1 && first){
					ImageView imageView = (ImageView) viewCache
							.get(position);
					imageDownloader.downloadAsync(advDataList
							.get(getCorrectPos(position)).getPic(), imageView,
							idownloadAsyncCallBack);
					first = false;
				}
				
				
				if (position != 1) {
					ImageView imageView = (ImageView) viewCache
							.get(position);
					imageDownloader.downloadAsync(advDataList
							.get(getCorrectPos(position)).getPic(), imageView,
							idownloadAsyncCallBack);
				}
				// Example with N=3: page 0 maps to real page 3 with dot 2, and page 4 maps to page
				// 1 with dot 0. Pages 1 to 3 just light dot position-1.
				int newPos = position;
				if (position == 0) {
					newPos = getAdvSize();
					setDotFocus(newPos - 1);
				} else if (position == getAdvSize() + 1) {
					newPos = 1;
					setDotFocus(0);
				}
				// The jump is deferred to scroll idle so the slide animation onto the copy page
				// finishes first.
				if (position != newPos) {
					needSet = true;
					setIndex = newPos;
				} else {
					needSet = false;
					setDotFocus(position - 1);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (needSet) {
						adv_viewpager.setCurrentItem(setIndex, false);
						needSet = false;
					}
				}
			}
		});
		// Starts on the first real page, so page 0 is available as the left-hand wrap copy.
		adv_viewpager.setCurrentItem(1);
	}

	private void initIfSingleData() {
		// With a single ad the pager and dots are hidden and the image is loaded straight into the
		// fixed view. The pager pages are still built afterwards.
		if (getAdvSize() == 1) {
			adv_viewpager.setVisibility(View.GONE);
			home_recommend_banner_single_image.setVisibility(View.VISIBLE);
			adv_dot_group.setVisibility(View.GONE);
			imageDownloader.downloadAsync(advDataList.get(getCorrectPos(0))
					.getPic(), home_recommend_banner_single_image,
					idownloadAsyncCallBack);
		} else {
			adv_viewpager.setVisibility(View.VISIBLE);
			home_recommend_banner_single_image.setVisibility(View.GONE);
			adv_dot_group.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps a page to an ad index. With N=3, viewCache holds 5 pages: page 0 gives ad 2, pages 1 to
	 * 3 give ads 0 to 2, and page 4 gives ad 0.
	 */
	private int getCorrectPos(int pos) {
		if (pos == 0) {
			return advDataList.size() - 1;
		} else {
			if (pos == viewCache.size() - 1) {
				return 0;
			} else {
				return pos - 1;
			}
		}
	}

	private void setDotFocus(int pos) {
		// Out-of-range positions are ignored and leave the dots unchanged.
		if (pos >= 0 && pos < getAdvSize()) {
			for (int i = 0; i < getAdvSize(); i++) {
				if (i == pos) {
					advDataList.get(i).setDotFocus(true);
				} else {
					advDataList.get(i).setDotFocus(false);
				}
			}
		}
	}

	IdownloadAsyncCallBack idownloadAsyncCallBack = new IdownloadAsyncCallBack() {

		@Override
		public void getCallBackImage(Bitmap bitmap, ImageView imageView) {
			// A failed download shows the default banner drawable.
			if (bitmap == null) {
				imageView.setImageResource(R.drawable.guanggao_default);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	private void initViews() {
		// Builds N+2 views so the two wrap copies exist next to the real pages.
		for (int i = 0; i < getAdvSize() + 2; i++) {
			// Copied into a final local so each click listener remembers its own page.
			final int curIndex = i;
			ImageView adv_img = new ImageView(activity);
			ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			adv_img.setLayoutParams(viewPagerImageViewParams);
			adv_img.setScaleType(ImageView.ScaleType.FIT_XY);
			adv_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AdvDataItem advDataItem = advDataList
							.get(getCorrectPos(curIndex));
					// "url" opens the link as given. "bd" builds a detail page address from the
					// city id and the link used as m_id. Any other type does nothing on click.
					if (advDataItem.getType().equals("url")) {
						String targetUrl = advDataItem.getLink();
						Intent intent = new Intent(activity, WebViewActivty.class);
						intent.putExtra("url", targetUrl);
						intent.putExtra("title", "活动");
						activity.startActivity(intent);
					} else if (advDataItem.getType().equals("bd")) {
						String targetUrl = "http://m.citylife.example"
								+ "/mstmap50007/wap/wap_j_detail.jsp?g_mapid="
								+ DdUtil.getCurrentCityId(activity)
								+ "&m_id="
								+ advDataItem.getLink()
								+ "&source=aapp";
						Intent intent = new Intent(activity, WebViewActivty.class);
						intent.putExtra("url", targetUrl);
						intent.putExtra("title", "活动");
						activity.startActivity(intent);
					}
				}
			});
			ViewOptimizeUtil.optimizeView(adv_img);
			viewCache.add(adv_img);
		}

	}

	public class AdvPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewCache.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View advImageView = viewCache.get(position);
			if (advImageView != null) {
				((ViewPager) container).removeView(advImageView);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check works because each page's key object is its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View advImageView = viewCache.get(position);
			((ViewPager) container).addView(advImageView);
			return advImageView;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {

		}

	}

	public void requestData() {
		String signupmapurl = "http://mapi.citylife.example/v4/index/getIndexImage.do";
		// The current city id is sent as mapNo, so the ads match the selected city.
		signupmapurl += "?mapNo=" + DdUtil.getCurrentCityId(activity);
		DdUtil.DdutilAsyncTask asyTask = new DdUtil.DdutilAsyncTask(
				signupmapurl, false, this, activity);
		asyTask.execute();
	}

	private int getAdvSize() {
		return advDataList.size();

	}

	@SuppressWarnings("rawtypes")
	public String getJsonData(Map map, String param) {
		String result = "";
		if (map.get(param) != null) {
			result = map.get(param).toString().trim();
		}
		return result;
	}

	public class AdvDataItem {
		String type;
		String link;
		String pic;
		public ImageView dot_image;

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setDotFocus(boolean bFocus) {
			if (bFocus == false) {
				dot_image.setBackgroundResource(R.drawable.dot_off);
			} else {
				dot_image.setBackgroundResource(R.drawable.dot_on);
			}
		}

	}

	@SuppressWarnings("rawtypes")
	@Override
	public void OnGetJson(String jsonbk, CommonBeanResult rs) {

		// A null result leaves the banner unchanged, and an empty list skips fillUiData.
		if (rs != null) {
			try {
				Log.w(TAG, "广告位json:" + jsonbk);
			} catch (Exception e) {
			}
			List<HashMap<String, Object>> hauls = rs.getResultList();
			advDataList.clear();
			for (Object haul : hauls) {
				HashMap map = (HashMap) haul;
				AdvDataItem advDataItem = new AdvDataItem();
				// getJsonData never returns null, so the later getType().equals calls are safe
				// against missing keys.
				advDataItem.setLink(getJsonData(map, "link"));
				advDataItem.setPic(getJsonData(map, "pic"));
				advDataItem.setType(getJsonData(map, "type"));
				advDataList.add(advDataItem);
			}
			if (advDataList.size() == 0) {
				return;
			}
			fillUiData();
		}
	}

	private Handler recommendHandler = new Handler();
	private Runnable recommendRunable = new Runnable() {

		@Override
		public void run() {
			int curItem = adv_viewpager.getCurrentItem();
			// Stops rescheduling once the current item is N+1 or beyond. Otherwise it advances one
			// page; moving onto N+1 triggers the jump back to page 1.
			if (curItem < advDataList.size() + 1) {
				curItem++;
				adv_viewpager.setCurrentItem(curItem, true);
				recommendHandler.postDelayed(recommendRunable, 3000);
			}

		}

	};

	public void onResume() {
		// Removing first ensures only one chain of the runnable is ever pending.
		recommendHandler.removeCallbacks(recommendRunable);
		recommendHandler.postDelayed(recommendRunable, 5000);
	}

	public void onPause() {
		recommendHandler.removeCallbacks(recommendRunable);
	}
}
