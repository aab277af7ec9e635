/*
 * Shows a swipeable gallery of full-size images taken from a JSON string passed in the "json"
 * extra, along with an "n/total" position counter. onCreate wires the gallery listeners, then
 * calls OnGetJson, which parses the JSON into imageList and attaches ImageAdapter. Each adapter
 * view starts an async download. A shared counter and one loading dialog track the downloads in
 * progress, and onDestroy dismisses the dialog.
 */
package com.taldario.ddlife.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class ImageGllayActivity extends TaldarioActivity {
	Gallery g;
	String poiid;
	TextView num_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.image_gllay);
		g=(Gallery)findViewById(R.id.gllayer);
		g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// num_text is looked up in OnGetJson, so this listener relies on OnGetJson having
				// run.
				num_text.setText(String.valueOf(position+1) + "/" + imageList.size());
			}
			
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			                          
        });
		g.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
			}
        });
		poiid=getIntent().getStringExtra("poiid");
		json=getIntent().getStringExtra("json");
		
		OnGetJson();
	}
	
	
	List<Map<String,String>> imageList;
	Dialog mloadingDialog;
	int loadingCount;

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the shared loading dialog from outliving the activity's window if
		// downloads are still pending.
		if(mloadingDialog != null)
			mloadingDialog.dismiss();
		super.onDestroy();
	}

	public void OnGetJson(){
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
		if(rs != null){
			rs.getResultMap();
			imageList = rs.getResultList();
		}
		// A parse failure or a missing list falls back to an empty list, so getCount returns 0 and
		// the counter reads "1/0".
		if(imageList == null)
			imageList = new ArrayList<Map<String,String>>();
		super.OnGetJson();
		g.setAdapter(new ImageAdapter(this));
		
		num_text=(TextView)findViewById(R.id.num_text);
		num_text.setText("1/"+imageList.size());

	}
	
	/**
	 * Each list entry is a map whose "maFilename" value is the image path. getItem and getItemId
	 * both return the position itself.
	 */
	public class ImageAdapter extends BaseAdapter {
		ImageDownloader imageDownloader = DdUtil.getImageDownloader(mthis, "DD");
		public ImageAdapter(Context c) {
			
		}

		public int getCount() {
			return imageList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Every call builds a fresh ImageView and ignores convertView, so each call for an
			// item with a path starts a new download.
			ImageView i = new ImageView(mthis);
			
			// The inflated loading view is used only when the dialog is first created; later
			// inflations are discarded.
			View vLoading = LayoutInflater.from(mthis).inflate(R.layout.g_loading_text, null);
	    	// All cells share one loading dialog. It is shown while any image downloads and
	    	// dismissed when the last download callback returns.
	    	if(mloadingDialog == null){
	    		mloadingDialog = new Dialog(mthis, R.style.dialog4);
	    		mloadingDialog.setContentView(vLoading);
	    	}
	    	
			// Entries without "maFilename" get a blank padded ImageView, with no download and no
			// change to loadingCount.
			if(imageList.get(position).get("maFilename") != null){
		        
			      String path = imageList.get(position).get("maFilename").toString();
		    	  // A path without "http:" or "https:" is treated as relative and put after the base image
		    	  // URL. Then "small/" is removed, so ".../small/a.jpg" becomes ".../a.jpg".
		    	  if(path.indexOf("http:") < 0 && path.indexOf("https:") < 0)
		    		  path = "http://img3.photos.example/poi/"+path;
		    	  
		    	  // load the full-size image instead of the thumbnail
		    	  if(path.indexOf("/small/") > 0)
		    		  path =	path.replaceAll("small/", "");
			      
		    	  // The count goes up before each download, and the callback lowers it. With three
		    	  // pending downloads the dialog closes on the third callback, and the count is
		    	  // clamped at 0.
		    	  loadingCount++;
		    	  mloadingDialog.show();
			      imageDownloader.downloadAsync(path, i, new IdownloadAsyncCallBack(){
	
					public void getCallBackImage(Bitmap bitmap,
							ImageView imageView) {
						if(--loadingCount <= 0){
							loadingCount = 0;
							mloadingDialog.dismiss();
						}
					}
			    	
				});
		    }
		    // Each image fills the gallery cell and is scaled to fit inside it with 5 pixels of
		    // padding, keeping its aspect ratio.
		    i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		    i.setPadding(5, 5, 5, 5);
		    i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			return i;
		}
	}
}
