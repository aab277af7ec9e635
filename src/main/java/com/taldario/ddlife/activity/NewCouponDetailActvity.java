/*
 * Shows the details of one coupon fetched by id. onCreate reads the id and cityno extras, builds
 * the detail URL and calls getJson. OnGetJson parses the reply into rs and fills either a text
 * layout or a picture layout, chosen by displayType. It shows the buy bar when coupon_flag is "1"
 * or "2". baseListener serves both bottom buttons: one opens PrivilegeDesc, and the other opens a
 * custom-scheme coupon URI if any installed activity handles it, or else a web page.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class NewCouponDetailActvity extends TaldarioActivity {

	TextView coupon_type, coupon_detail_text, end_time_text;

	TextView topText;

	ImageView pic_view;

	TextView title_text;

	/**
	 * ll_txt and ill_img take turns: OnGetJson shows ll_txt in text mode and ill_img in picture
	 * mode.
	 */
	View ll_txt, other_point, buy_coupon, bottom_layout, ill_img;
    
	String id, cityno, url;
	
	/**
	 * Set from coupon_flag in OnGetJson; it controls the bottom buy bar and the hint in topText.
	 */
	boolean needBuy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNeedErrorReload(true);
		setNeedcache(true);
		setContentView(R.layout.newcoupondetail);
		initViews();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		cityno = intent.getStringExtra("cityno");
		// The coupon id is appended to the request URL as disid without encoding.
		url = UrlUtil.getServiceUrl(this, R.string.detail_2_4_6) + "?disid=" + id + "&j";
		// json is cleared on this line, so the fetch branch below is the one taken here.
		json = null;
		if (json == null) {
			getJson(url, true);
		} else {
			OnGetJson();
		}

	}

	private void initViews() {
		pic_view = (ImageView) findViewById(R.id.pic_view);
		ll_txt = findViewById(R.id.ll_txt);
		ill_img = findViewById(R.id.ill_img);
		((TextView) findViewById(R.id.top_title)).setText("优惠券");
		topText = (TextView) findViewById(R.id.topText);
		bottom_layout = findViewById(R.id.bottom_layout);
		other_point = findViewById(R.id.other_point);
		// Both buttons share baseListener, which switches on the clicked view's id.
		other_point.setOnClickListener(baseListener);
		buy_coupon = findViewById(R.id.buy_coupon);
		buy_coupon.setOnClickListener(baseListener);
		title_text = (TextView) findViewById(R.id.title_text);
		coupon_type = (TextView) findViewById(R.id.coupon_type);
		coupon_detail_text = (TextView) findViewById(R.id.coupon_detail_text);
		end_time_text = (TextView) findViewById(R.id.end_time_text);
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public void OnGetJson() {
		try {
			// A parse failure or a missing field throws into the catch below, and super.OnGetJson
			// still runs afterwards.
			rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {
			});
			if (rs != null) {
				//是否展示图形
				boolean isshowpic = false;
				Map obj = rs.getInfoMap();
				final HashMap item = (HashMap) obj;
				// Only a displayType of "2" selects picture mode; a missing or any other value
				// selects text mode.
				isshowpic = item.get("displayType") != null && "2".equals(item.get("displayType"))? true:false;
				if(item.get("coupon_flag") != null){
					String coupon_flag = item.get("coupon_flag").toString();
					// Values "1" and "2" need purchase; when coupon_flag is absent, needBuy keeps
					// its earlier value, which starts as false.
					needBuy = "1".equals(coupon_flag) || "2".equals(coupon_flag)? true:false;
				}
				if(!isshowpic){
					ill_img.setVisibility(View.GONE);
					ll_txt.setVisibility(View.VISIBLE);
					// Concatenating with "" turns a missing field into the text "null" instead of
					// throwing.
					title_text.setText(item.get("diPlace") + "");
					coupon_type.setText(item.get("diTitle") + "");
					coupon_detail_text.setText(item.get("diDesc") + "");
					end_time_text.setText("有效期：" + item.get("diStartdate") + "至" + item.get("diExpdate"));
					// When diSm is "1", the title bar gets an SMS-download action that opens
					// CouponDownloadActivity; otherwise the plain title is set and topText shows
					// the purchase hint.
					if("1".equals(item.get("diSm"))){
						DdUtil.setTitle(mthis, "优惠券", "短信下载", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mthis, CouponDownloadActivity.class);
								intent.putExtra("couponName", item.get("diTitle") + "");
								intent.putExtra("diId", id);
								startActivity(intent);
							}
						});
					}else{
						DdUtil.setTitle(mthis, "优惠券", null);
						if(needBuy){
							topText.setText("此优惠需购买后使用");
						}else{
							topText.setText("此页直接展示即可使用");
						}
					}
				}else{
					ill_img.setVisibility(View.VISIBLE);
					ll_txt.setVisibility(View.GONE);
					ImageDownloader imageSDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/ddsignupnearsignuplist/images/");
					String imgpath = null;
					// A diShowpic value starting with "http:" is used as is; any other value, such
					// as "a.jpg", is appended to a fixed image base path.
					if (item.get("diShowpic").toString().indexOf(
							"http:") == 0) {
						imgpath = item.get("diShowpic").toString();
					} else {
						imgpath = "http://img.example/city/images/"
								+ item.get("diShowpic");
					}
					imageSDownloader.downloadAsync(imgpath, pic_view, new IdownloadAsyncCallBack() {
						
						@Override
						public void getCallBackImage(Bitmap bitmap, ImageView imageView) {
							// A failed download leaves the nopic placeholder in the view.
							if(bitmap == null)
								imageView.setImageResource(R.drawable.nopic);
							else
								imageView.setImageBitmap(bitmap);
						}
					});
				}
				// The buy bar follows needBuy in both display modes.
				if(needBuy){
					bottom_layout.setVisibility(View.VISIBLE);
				}else{
					bottom_layout.setVisibility(View.GONE);
				}
			}else{
				// With no result, only the loading view is hidden.
				findViewById(R.id.loading_net).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Called after the page is filled, and also after a caught exception.
		super.OnGetJson();
	}
	
	View.OnClickListener baseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 底层视图，要做店内通优惠，查看更多
			case R.id.other_point: {
				Intent allnet = new Intent(mthis, PrivilegeDesc.class);
				allnet.putExtra("cityno", cityno);
				allnet.putExtra("id", id);
				allnet.putExtra("from", "coupon");
				startActivity(allnet);
				break;
			}
			// 购物车按钮，点击购买触发两种不同的情形
			case R.id.buy_coupon: {
				// Builds a custom-scheme URI with the coupon id, cityno and a fixed poiname, then
				// asks the package manager whether any default activity can open it.
				Uri uri = Uri.parse("ddmapddcoupon://coupondetail?id=" + id + "&cityno=" + cityno + "&poiname="+"示例商户");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
				// If a handler exists, confirming opens the coupon URI; otherwise confirming opens
				// a web page in the browser.
				if (list.size() > 0) {
					new AlertDialog.Builder(NewCouponDetailActvity.this)
							.setTitle("提示：")
							.setMessage("将前往丁丁优惠完成该优惠券购买！")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The URI is rebuilt inside the dialog from the same id and
									// cityno fields.
									Uri uri = Uri.parse("ddmapddcoupon://coupondetail?id=" + id + "&cityno=" + cityno + "&poiname="+"示例商户");
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							}).show();

				} else {
					new AlertDialog.Builder(NewCouponDetailActvity.this)
							.setTitle("提示：")
							.setMessage("将前往丁丁优惠官网安装丁丁优惠，完成该优惠券的购买！")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Uri uri = Uri.parse("http://coupon-site.example/coupon.jsp");
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							}).show();
				}
				break;
			}
			default: {
				break;
			}
			}

		}
	};

}
