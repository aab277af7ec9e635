/*
 * Loads the current city's activity list from the server and shows each entry as a card in the
 * page's active_linear container. init must run first: it finds and empties the container, then
 * requestData starts an async request whose result arrives in OnGetJson. OnGetJson turns each
 * result map into an ActiveBean, and fillUiData inflates one item view per bean, fills its text,
 * starts an image download that reports back through getCallBackImage, and sets a click that opens
 * the entry in WebViewActivty. activeBeanList is the state passed from the parse step to the
 * render step.
 */
package com.taldario.ddlife.activity.newedition.business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.newedition.view.RoundCornerImageView;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.image.BitmapDecoder;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageOneActive implements ICommonAsyCallBack,IdownloadAsyncCallBack
{	
	private String TAG="PageOneActive";
	BaseActivity activity;
	private LinearLayout active_linear;	
	private ImageDownloader imageDownloader;
	LayoutInflater inflater;
	
	ArrayList<ActiveBean> activeBeanList = new ArrayList<ActiveBean>();//活动信息集合
	
	public PageOneActive(BaseActivity activity)
	{
		this.activity=activity;
		inflater   =   LayoutInflater.from(activity);
		// The downloader is created once per page with this cache path and reused for every item
		// image.
		imageDownloader=DdUtil.getImageDownloader(activity, "/taldario/cache/ddsignupnearsignuplist/images/");
	}
	public void init()
	{
		// The container is looked up by id, so the activity's layout must already be set; views
		// are appended only in fillUiData and removed only here.
		active_linear=(LinearLayout)activity.findViewById(R.id.active_linear);
		ViewOptimizeUtil.optimizeView(active_linear);
		active_linear.removeAllViews();
		requestData();
	}
	public void requestData()
	{
		// The current city id is the only query parameter, so the list returned is per city.
		String url = "http://mapi.citymap.example/v4/index/getHuodongList.do?mapNo="+DdUtil.getCurrentCityId(activity);
		// Passing this as the callback delivers the response to OnGetJson.
		DdUtil.DdutilAsyncTask asyncTask = new DdUtil.DdutilAsyncTask(url,false,this,activity);
		asyncTask.execute();	
	}
	public View getItemViewModel()
	{
		// Inflated without a parent; fillUiData fills it and then adds it to active_linear.
		View view=inflater.inflate(R.layout.pageone_active_item, null);
		ViewOptimizeUtil.optimizeView(view);
		return view;
	}
	
	@Override
	public void OnGetJson(String jsonbk, CommonBeanResult rs) {
		// A null result returns early and leaves the existing views as they are.
		if(rs!=null)
		{
			try{
				Log.w(TAG, "首页活动json:"+jsonbk);
			}catch(Exception e1){}
			
			
			
			// Cleared before parsing so the list holds only this response's entries.
			activeBeanList.clear();
			for (Object obj : rs.getResultList()) 
			{
				// Each element is cast to a HashMap of the entry's fields; getJsonData turns
				// missing keys into empty strings, so no ActiveBean field is left null.
				HashMap jsonMap = (HashMap) obj;
				ActiveBean activeBean = new ActiveBean();
				activeBean.description = getJsonData(jsonMap,"description");
				activeBean.end_time = getJsonData(jsonMap,"end_time");
				activeBean.link = getJsonData(jsonMap,"link");
				activeBean.pic= getJsonData(jsonMap,"pic");
				activeBean.reward = getJsonData(jsonMap,"reward");
				activeBean.start_time = getJsonData(jsonMap,"start_time");
				activeBean.title = getJsonData(jsonMap,"title");
				activeBean.type = getJsonData(jsonMap,"type");
				activeBean.type_name = getJsonData(jsonMap,"type_name");
				activeBean.views = getJsonData(jsonMap,"views");
				activeBeanList.add(activeBean);
			}
			
			// An empty list returns here and skips rendering.
			if(activeBeanList.size()==0)
			{
				return ;
			}
		}
		else
		{
			return ;
		}
		
		fillUiData();
	}
	
	private void fillUiData()
	{
		
		for (ActiveBean activeBean : activeBeanList) 
		{
			View view=getItemViewModel();
			TextView type_tx=(TextView)view.findViewById(R.id.type_tx);
			type_tx.setText(activeBean.type_name);
			
			TextView reward_tx=(TextView)view.findViewById(R.id.reward_tx);
			reward_tx.setText(activeBean.reward);
			
			TextView title_tx=(TextView)view.findViewById(R.id.title_tx);
			title_tx.setText(activeBean.title);
			
			TextView views_tx=(TextView)view.findViewById(R.id.views_tx);
			views_tx.setText(activeBean.views+"浏览");
			TextView description_tx=(TextView)view.findViewById(R.id.description_tx);
			description_tx.setText(activeBean.description);
			ImageView pic_img=(ImageView)view.findViewById(R.id.pic_img);
			// Passing this routes the finished bitmap, or null, to getCallBackImage together with
			// this ImageView.
			imageDownloader.downloadAsync(activeBean.pic, pic_img, this);
			
			
			ViewOptimizeUtil.optimizeView(view);
			
			// Entries with an empty link get no click handler; link cannot be null because
			// getJsonData returns an empty string for missing keys.
			if(!activeBean.link.equals(""))
			{
				// The bean is stored as the view's tag so the listener reads the entry from the
				// clicked view.
				view.setTag(activeBean);
				view.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						ActiveBean activeBean = (ActiveBean)v.getTag();
						if(activeBean!=null)
						{
							String url = "";
							// A type of url opens link as it is; bd and every other type build a
							// detail-page address from the current city id, with link as the item
							// id.
							if(activeBean.type.equals("bd"))
							{
								url = "http://m.citymap.example/mstmap50007/wap/wap_j_detail.jsp?g_mapid="+DdUtil.getCurrentCityId(activity)+"&m_id="+activeBean.link+"&source=aapp";
							}
							else if(activeBean.type.equals("url"))
							{
								url = activeBean.link;
							}
							else
							{
								url = "http://m.citymap.example/mstmap50007/wap/wap_j_detail.jsp?g_mapid="+DdUtil.getCurrentCityId(activity)+"&m_id="+activeBean.link+"&source=aapp";
							}
							
							Intent intent = new Intent(activity,WebViewActivty.class);
							intent.putExtra("url", url);
							intent.putExtra("title","活动");
							activity.startActivity(intent);
						}
					}
				});
			}
			
			active_linear.addView(view);
			
		}
	}
	
	public String getJsonData(Map jsonMap,String key)
	{
		// Returns the trimmed string form of the value, or an empty string when the key is absent
		// or maps to null; a value of " 12 " gives "12".
		return (jsonMap.get(key)!=null?jsonMap.get(key).toString().trim():"");
	}
	
	public class ActiveBean
	{
		String description;
		String end_time;
		String link;//主要是取这个值
		String pic;
		String reward;
		String start_time;
		String title;
		String type;//主要是取这个值
		String type_name;
		String views;
	}
	@Override
	public void getCallBackImage(Bitmap bitmap, ImageView imageView)
	{
		if(bitmap!=null)
		{
			// Height-to-width ratio handed to the image view; a bitmap 400 wide and 200 high gives
			// 0.5. The cast requires pic_img in the item layout to be a RoundCornerImageView.
			float i=(float)bitmap.getHeight()/(float)bitmap.getWidth();
			((RoundCornerImageView)imageView).setNeedResize(false);
			((RoundCornerImageView)imageView).setBitmapParam(i);
			DdUtil.fadeInDisplay(imageView, bitmap, 300);
		}
		else
		{
			// A null bitmap is handled as a failed download, and the bundled placeholder is sized
			// and faded in the same way.
			Bitmap nopic=BitmapDecoder.decodeResource(activity, R.drawable.new_nopic);
			float i=(float)nopic.getHeight()/(float)nopic.getWidth();
			((RoundCornerImageView)imageView).setNeedResize(false);
			((RoundCornerImageView)imageView).setBitmapParam(i);
			DdUtil.fadeInDisplay(imageView, nopic, 300);
		}
	}

}
