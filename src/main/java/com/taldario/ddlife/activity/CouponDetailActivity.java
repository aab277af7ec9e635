/*
 * Shows the details of one coupon. onCreate takes the coupon id from an intent extra or from the
 * intent's data, builds the detail url and then either uses JSON cached in the database or fetches
 * it. OnGetJson saves freshly fetched JSON, reads the discntInfo object and either loads the
 * coupon picture (displayType "2") or fills in the text fields through showWord, which is also the
 * fallback when a relative picture fails to load. OnGetJsonError swaps the loading view for an
 * error view whose tap retries the request.
 */
package com.taldario.ddlife.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.service.DBService;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class CouponDetailActivity extends TaldarioActivity {
	

	String id;
	ProgressBar loadingBar;
	TextView tvloaderror,topText;
	Button btnNet,btnRef;
	TextView poititle,poicontent,poicontent1,poicontent2,poicontent3,poitime,poifix,poiname;
	ScrollView sv;
	ImageView showpic;
	ImageDownloader imageSDownloader;
	String cityNo,url;
	String user_id="0";
	String p_limit;
	String devicedid;
	String title;
	TelephonyManager tm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupondetail);
		initAllControlls();
		DdUtil.setTitle(mthis, "优惠券", null);
		findViewById(R.id.loading_net).setVisibility(View.VISIBLE);
		imageSDownloader = DdUtil.getImageDownloader(mthis,"/taldario/cache/ddsignupnearsignuplist/images/");
		Intent it = getIntent();
		id = it.getStringExtra("id");
		// When no id extra is given, the id is taken from the text between "[PID:" (or "[pid:")
		// and the next "]". For example "x[PID:abc]" gives "abc", which is then passed through
		// analyzeCode. Without such a tag, the "id" query parameter is used.
		if(id==null && it.getData()!=null){
			String txt = it.getDataString();
			
			if (txt.indexOf("[PID:")>=0&&txt.indexOf("]", txt.indexOf("[PID:")+5)>0){
				id = txt.substring(txt.indexOf("[PID:")+5, txt.indexOf("]", txt.indexOf("[PID:")+5));
				id=DdUtil.analyzeCode(id);
			}else if (txt.indexOf("[pid:")>=0&&txt.indexOf("]", txt.indexOf("[pid:")+5)>0){
				id = txt.substring(txt.indexOf("[pid:")+5, txt.indexOf("]", txt.indexOf("[pid:")+5));
				id=DdUtil.analyzeCode(id);
			}else{
				id = it.getData().getQueryParameter("id");
			}
		}
		cityNo = it.getStringExtra("cityno");
		// Without a cityno extra the city defaults to "21".
		if (cityNo == null)
			cityNo = "21";
		user_id=DdUtil.getUserId(mthis);
		
		p_limit="1000";
		tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		devicedid = tm.getDeviceId();
		// The url must be complete before the cache lookup below, since it is part of the cache
		// key.
		url = UrlUtil.getServiceUrl(mthis, R.string.coupon_detail)+"?dis_id="+id+"&g_mapid="+cityNo+"&p_limit="+p_limit+"&deviceid="+devicedid+"&userid="+user_id+"&type=1";
		super.onCreate(savedInstanceState);
		
		
		if (db == null) {
			db = DBService.getInstance(mthis);
		}
		if (cacheKey == null) {
			cacheKey = DdUtil.getClassName(mthis);
		}
		// A cache hit goes straight to OnGetJson with needSave left false, so cached JSON is not
		// written back; only a miss fetches and marks the result for saving.
		json = db.getJsonCache(mthis, cacheKey, url);
		DdUtil.log(cacheKey);
		if (json == null) {
			needSave = true;
			getJson(url, true);
		} else {
			OnGetJson();
		}
	}
	/**
	 * Set only on a cache miss; tells OnGetJson to store the JSON it receives.
	 */
	private boolean needSave;
	private void initAllControlls() {
		poiname = (TextView)findViewById(R.id.poiname);
		poititle = (TextView)findViewById(R.id.poititle);
		poifix = (TextView)findViewById(R.id.poifix);
		poicontent = (TextView)findViewById(R.id.poicontent);
		poicontent1 = (TextView)findViewById(R.id.poicontent1);
		poicontent2 = (TextView)findViewById(R.id.poicontent2);
		poicontent3 = (TextView)findViewById(R.id.poicontent3);
		poitime = (TextView)findViewById(R.id.poitime);
		sv = (ScrollView)findViewById(R.id.sv);
		showpic = (ImageView)findViewById(R.id.showpic);
		topText = (TextView)findViewById(R.id.topText);
		
		
		btnNet = (Button) findViewById(R.id.btnNet);
		// Opens PrivilegeDesc for the same coupon and city, marked as coming from a coupon.
		btnNet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent allnet = new Intent(mthis,PrivilegeDesc.class);
				allnet.putExtra("cityno", cityNo);
				allnet.putExtra("id", id);
				allnet.putExtra("from", "coupon");
				startActivity(allnet);
			}
		});

	}

	@Override
	public void OnGetJson() {
		
		try {
			if (needSave && json!=null){
				db.saveJsonCache(cacheKey, url, json, cache_period);
			}
			TypeReference<HashMap> type = new TypeReference<HashMap>() {
			};

			HashMap rs = DdUtil.fromJson(json, type);
			if (rs != null) {
				Object discntInfo = rs.get("discntInfo");
				final HashMap item = (HashMap)discntInfo;
				// displayType "2" means the coupon is shown as a picture; any other value shows
				// the text fields.
				if(item.get("displayType").toString().equals("2")){
					DdUtil.setTitle(mthis, "优惠券",null);
					topText.setText("此页直接展示即可使用");
					String picrul;
					// A missing diShowpic becomes an empty string, which takes the relative branch
					// and requests only the host prefix.
					if(item.get("diShowpic")==null){
						picrul = "";
					}else{
						picrul = item.get("diShowpic").toString();
					}
					// Absolute picture urls are fetched as they are, and the picture is shown even
					// if the download returned no image.
					if (picrul.indexOf("http:")==0 || picrul.indexOf("https:")==0) {
						imageSDownloader.downloadAsync(picrul, showpic, new IdownloadAsyncCallBack(){

							@Override
							public void getCallBackImage(Bitmap icon,
									ImageView p) {
								findViewById(R.id.loading_net).setVisibility(View.GONE); 
								showpic.setVisibility(View.VISIBLE);
							}});
					}else{
						// relative picture names are served from the image host
						imageSDownloader.downloadAsync("http://images.example/city/images/"+picrul, showpic, new IdownloadAsyncCallBack(){

							@Override
							public void getCallBackImage(Bitmap icon,
									ImageView p) {
								// Only in the relative branch does a failed download fall back to
								// the text view.
								if(icon == null){
									 showWord(item);
								}else{
									showpic.setVisibility(View.VISIBLE);
								}
								findViewById(R.id.loading_net).setVisibility(View.GONE); 
							}});
					}
				}else{
					findViewById(R.id.loading_net).setVisibility(View.GONE); 
					showWord(item);
				}
			}else{
				// With no parsed result only the loading view is hidden; nothing else is shown.
				findViewById(R.id.loading_net).setVisibility(View.GONE); 
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while parsing or filling the views switches to the error view;
			// super.OnGetJson still runs afterwards.
			OnGetJsonError();
		}
		super.OnGetJson();

	}

	@Override
	public void OnGetJsonError() {
		try {
			findViewById(R.id.loading_net).setVisibility(View.GONE); 
			findViewById(R.id.error_net).setVisibility(View.VISIBLE);
			TextView tv = (TextView)findViewById(R.id.net_error);
			tv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Retrying restores the loading view and refetches the same url.
					findViewById(R.id.loading_net).setVisibility(View.VISIBLE); 
					findViewById(R.id.error_net).setVisibility(View.GONE);
					getJson(url, false);
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showWord(HashMap item) {
		sv.setVisibility(View.VISIBLE);
		poiname.setText(item.get("diPlace")==null?"":item.get("diPlace").toString());
		title = (item.get("diTitle")==null?"":item.get("diTitle").toString());
		// Keeps only the text after the last "]": "[tag]Coffee" gives "Coffee", and a title
		// without "]" is kept whole because lastIndexOf returns -1.
		title = title.substring(title.lastIndexOf("]")+1);
		poititle.setText(title);
		poicontent.setText(item.get("diDesc")==null?"":item.get("diDesc").toString());
		StringBuilder sb = new StringBuilder();
		// Validity line built as the start date, a separator, then the end date, each empty when
		// missing.
		sb.append("有效期 : ");
		sb.append(item.get("diStartdate")==null?"":item.get("diStartdate").toString());
		sb.append("至");
		sb.append(item.get("diExpdate")==null?"":item.get("diExpdate").toString());
		poitime.setText(sb.toString());
		String diSm;
		// A missing diSm counts as "0".
		if(item.get("diSm")==null){
			diSm = "0";
		}else{
			diSm = item.get("diSm").toString();
		}
		// diSm "1" adds a title-bar button that opens CouponDownloadActivity with the trimmed
		// title and coupon id; other values show the on-screen usage hint instead.
		if(diSm.equals("1")){
			DdUtil.setTitle(mthis, "优惠券","短信下载",new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mthis, CouponDownloadActivity.class);
					intent.putExtra("couponName", title);
					intent.putExtra("diId", id);
					startActivity(intent);

				}
			});
		}else{
			topText.setText("此页直接展示即可使用");
			DdUtil.setTitle(mthis, "优惠券",null);
			
		}
	}
	
}
