/*
 * Shows the detail page of one card that is passed in as a UserFuka parcel. onCreate reads the
 * parcel, finishing if it is absent, then shows a progress panel and requests the card detail JSON
 * asynchronously. OnGetJson copies the info map into fukaDetailBean, and fillUiData then swaps the
 * panels, fills the views, starts the image download and builds the tag views. All click handlers
 * read the shared bean: the bottom bar opens an exchange web page, the image opens a merchant or
 * brand page, and each tag opens MyPackActivity filtered by that label. getCallBackImage receives
 * the downloaded bitmap and displays it.
 */
package com.taldario.ddlife.activity.newedition;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.PoiDetailActivity;
import com.taldario.ddlife.activity.PrivilegeDesc;
import com.taldario.ddlife.activity.newedition.bean.UserFuka;
import com.taldario.ddlife.activity.newedition.view.RoundCornerImageView;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.BitmapDecoder;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/***
 * 目前是福卡详情
 * 
 */
public class CardDetailActivity extends TaldarioActivity implements ICommonAsyCallBack, View.OnClickListener, IdownloadAsyncCallBack {
	private String TAG = "CardDetailActivity";
	
	UserFuka fuka;
	ImageDownloader imageDownloader;
	/**
	 * Filled by OnGetJson; all of its fields are null until a response has been copied in.
	 */
	private FukaDetailBean fukaDetailBean = new FukaDetailBean();
	RelativeLayout detail_rela, progress_rela;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentExtras();
		// getIntentExtras has already called finish(). Returning here skips the layout and the
		// request, since there is no card id to ask for.
		if (fuka == null) {
			return;
		}
		imageDownloader = DdUtil.getSimpleImageLoader(this);
		setContentView(R.layout.card_detail_page);
		initCommonCtrlers();
		requestData();
	}

	private void initCommonCtrlers() {
		detail_rela = (RelativeLayout) findViewById(R.id.detail_rela);
		progress_rela = (RelativeLayout) findViewById(R.id.progress_rela);
		// The details stay hidden and the progress panel stays visible until fillUiData swaps
		// them.
		detail_rela.setVisibility(View.GONE);
		progress_rela.setVisibility(View.VISIBLE);

		// 兑换
		findViewById(R.id.bottombar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exchange page opens only when userLogin returns true; otherwise the click
				// does nothing here.
				if (DdUtil.userLogin(mthis, null)) {
					try {
						// The URL carries the user id, a key made with MD5Util from the user id,
						// the card id and the tag encoded as UTF-8. The encoding call is why
						// UnsupportedEncodingException is caught.
						Intent intent = new Intent(v.getContext(), RewardGetActivity.class);
						// 跳转携带参数
						String url = "http://m.citymap.example/mstmap50007/wap/fudai/m_fd_list.jsp?userId=" + DdUtil.getUserId(mthis) + "&key="
								+ MD5Util.getMD5(DdUtil.getUserId(mthis) + "KEY_SALT_PLACEHOLDER") + "&fkid=" + fukaDetailBean.id + "&fktag="
								+ URLEncoder.encode(fukaDetailBean.tag, "utf-8");
						intent.putExtra("url", url);
						intent.putExtra("title", "兑换");
						startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void requestData() {
		// The detail is requested by the id of the card from the intent parcel.
		String url = "http://mapi.citymap.example/v4/fubao/getFukaDetail.do?id=" + fuka.id;
		Log.w(TAG, "查询福卡详情url:" + url);
		DdUtil.DdutilAsyncTask asyncTask = new DdUtil.DdutilAsyncTask(url, false, this, this);
		asyncTask.execute();
	}

	private void getIntentExtras() {
		fuka = (UserFuka) getIntent().getParcelableExtra("UserFuka");
		if (fuka == null) {
			finish();
		}
	}

	@Override
	public void OnGetJson(String jsonbk, CommonBeanResult rs) {
		if (rs != null) {
			try {
				// The bean is filled from the info map. If this or fillUiData throws, the
				// exception is only printed; if it throws before fillUiData runs, the progress
				// panel stays visible. A null result likewise leaves the progress panel showing.
				HashMap item = (HashMap) rs.getInfoMap();
				DdUtil.autoFeedFieldsBySelfName(fukaDetailBean, item);
				fillUiData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void fillUiData() {
		detail_rela.setVisibility(View.VISIBLE);
		progress_rela.setVisibility(View.GONE);

		// 卡名
		TextView card_title = (TextView) findViewById(R.id.card_title);
		card_title.setText(fukaDetailBean.name);

		// 卡图
		ImageView card_img = (ImageView) findViewById(R.id.card_img);
		// This activity is passed as the download callback, so the bitmap arrives in
		// getCallBackImage.
		imageDownloader.downloadAsync(fukaDetailBean.pic_url, card_img, this);

		// 商户跳转
		card_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String docID = fukaDetailBean.poi_id;
					// A non-empty poi_id opens PoiDetailActivity for the current city. Otherwise a
					// non-empty brand_id opens PrivilegeDesc, and when both are empty nothing
					// happens.
					if (docID != null && !docID.equals("")) {
						String mapid = DdUtil.getCurrentCityId(mthis);
						Intent intent = new Intent(mthis, PoiDetailActivity.class);
						intent.putExtra("docID", docID);
						intent.putExtra("near", true);
						intent.putExtra("pname", "");
						intent.putExtra("cpID", "");
						intent.putExtra("imgurl", "");
						intent.putExtra("mapid", mapid);// 当前所处的城市id
						intent.putExtra("isGasStation", "");
						intent.putExtra("score", "");
						intent.putExtra("price", "");
						startActivity(intent);
						Log.w(TAG, "查询商户：docID:" + docID + ",mapid:" + mapid);
					} else {
						if (!fukaDetailBean.brand_id.equals("")) {
							Intent allnet = new Intent(mthis, PrivilegeDesc.class);
							allnet.putExtra("cityno", DdUtil.getCurrentCityId(mthis));
							allnet.putExtra("id", fukaDetailBean.brand_id);
							allnet.putExtra("from", "");
							startActivity(allnet);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 卡描述
		TextView card_descrip = (TextView) findViewById(R.id.card_descrip);
		card_descrip.setText(fukaDetailBean.remark);

		// 福卡面值
		TextView fvalue_tx = (TextView) findViewById(R.id.fvalue_tx);
		fvalue_tx.setText(fukaDetailBean.fvalue);

		// 福卡ID
		TextView fuka_id_tx = (TextView) findViewById(R.id.fuka_id_tx);
		// The id is shown with a "No." prefix; for example, id 123 is shown as "No.123".
		fuka_id_tx.setText("No." + fukaDetailBean.id);

		// 标签列表
		fillCardTagList();
	}

	private void fillCardTagList() {
		LinearLayout relativelist_linear = (LinearLayout) findViewById(R.id.relativelist_linear);
		LayoutInflater inflater = getLayoutInflater();
		// Tags are split on commas; for example, "food,drink" gives two tag views. The loop stops
		// at the first empty piece, so "a,,b" shows only "a", and an empty tag string shows none.
		String[] tagArray = fukaDetailBean.tag.split(",");
		for (String tag : tagArray) {
			try {
				if (tag.equals("")) {
					break;
				}
				View view = inflater.inflate(R.layout.card_taglist_item, null);
				TextView card_tag_tx = (TextView) view.findViewById(R.id.card_tag_tx);
				card_tag_tx.setText(tag);
				// The tag text is stored on the view so that onClick can read it back as the
				// label.
				view.setTag(tag);
				view.setOnClickListener(this);
				relativelist_linear.addView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*** 点击福卡标签 */
	@Override
	public void onClick(View v) {
		String card_tag = (String) v.getTag();
		Intent intent = new Intent(this, MyPackActivity.class);
		intent.putExtra("label", card_tag);
		startActivity(intent);
	}

	public class FukaDetailBean {
		public String id;
		public String brand_id;
		public String name;
		public String tag;
		public String pic_url;
		public String default_url;
		public String remark;
		public String per_dayNum;
		public String offline_time;
		public String per_dayLeaveNum;
		public String fvalue;
		public String dsc;
		public String city_num;
		public String channel;
		public String online_time;
		public String cr_date;
		public String max_num;
		public String fk_type;
		public String get_num;
		public String poi_x;
		public String poi_y;
		public String poi_id;
		public String poi_url;
		public String status;
	}

	/*** 图片异步加载回掉 */
	@Override
	public void getCallBackImage(Bitmap bitmap, ImageView imageView) {
		try {
			RoundCornerImageView cornerImageView = (RoundCornerImageView) imageView;
			if (bitmap != null) {
				// The height/width ratio is set before the bitmap is shown; for example, a
				// 600-wide, 300-high bitmap gives 0.5.
				cornerImageView.setBitmapParam(bitmap.getHeight() / (float) bitmap.getWidth());
				DdUtil.fadeInDisplay(cornerImageView, bitmap, 300);
				Log.w(TAG, "图片宽：" + bitmap.getWidth() + "图片高：" + bitmap.getHeight());
			} else {
				// When the download yields no bitmap, the bundled no-picture drawable is shown
				// with the same ratio handling.
				Bitmap nopic = BitmapDecoder.decodeResource(mthis, R.drawable.new_nopic);
				cornerImageView.setBitmapParam(nopic.getHeight() / (float) nopic.getWidth());
				DdUtil.fadeInDisplay(cornerImageView, nopic, 300);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
