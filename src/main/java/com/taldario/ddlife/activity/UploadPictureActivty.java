/*
 * Lets a user browse the photos of one place and add a new one. With no "from" extra, onCreate
 * shows a loading screen and requests the place's photo list. OnGetJson then parses the shared
 * json field into imageList, and picListView swaps in a grid whose title button offers album or
 * camera after a login check. With "from" set, onCreate goes straight to the camera or the album.
 * When a picture is ready, CameraCallback stores its result in imgurll and picUploadView shows a
 * form; its submit button runs UploadPicAsyncTask, which sends poiid, user, description and
 * imgurll to the server.
 */
package com.taldario.ddlife.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ILoginCallBack;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.image.CameraPoiActivity;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 上传照片的 activity
 */
public class UploadPictureActivty extends CameraPoiActivity{
	/**
	 * userid and username stay null when no user id is stored, and encodeParam then sends each as
	 * the text "null".
	 */
	String userid;
	String username;
	String imgpath;
	String poiid;
	/**
	 * Result of the camera or album step, set in CameraCallback and sent later as the imgpath
	 * query parameter.
	 */
	String imgurll;
	String poiname = "";
	String from;
	/**
	 * Upload task that can run once; picUploadView runs it only while it is PENDING, and
	 * onPostExecute swaps in a new one after a failure.
	 */
	UploadPicAsyncTask task;
	/**
	 * Grid rows, one string map per photo with keys maFilename, username and maFiledesc; the
	 * adapter reads this field directly rather than its own copy.
	 */
	List<Map<String,String>> imageList;
	LayoutInflater inflater;
	ImageButton button;
	EditText edit;
	ImageView image;
	Button picup;
	Button carmeraup;
	TextView txtTitle;
	BaseActivity mActivity;
	View mview;
	Dialog dialog;
	View submitView;
	TextView loadingTitle;
	TextView textname;
	TextView loadingbt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		array = new ArrayList();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setUploadUrl("http://api.photoshare.example/rest/v1/image/uploadpoi");
		// Defaulting to "" lets the equals checks below run without a null test: "" shows the
		// list, "camera" opens the camera, and any other value opens the album.
		from = getIntent().getStringExtra("from") == null ? "" :getIntent().getStringExtra("from");
		task = new UploadPicAsyncTask();
		poiid = getIntent().getStringExtra("docID");
		near = getIntent().getBooleanExtra("near",false);
		isFav = getIntent().getBooleanExtra("isFav",false);
		array = getIntent().getStringArrayListExtra("detail");
		imgpath = DdUtil.SIGNUPFILEPATH_CAMERA+"upload.jpg";
		if(DdUtil.getUserId(mActivity) != null){
			userid = DdUtil.getUserId(mActivity);
			username = DdUtil.getUserName(mActivity);
		}
		// Only the list path uses the loading layout and imageList; the camera and album paths
		// skip straight to picture capture.
		if(from.equals("")){
			setContentView(R.layout.loading_gray);
			DdUtil.initUsuBackBtn(this);
			loadingTitle = (TextView) findViewById(R.id.loadingtv);
			loadingbt = (Button) findViewById(R.id.loadingbt);
			loadingbt.setVisibility(View.GONE);
			imageList = new ArrayList();
			poiname = getIntent().getStringExtra("poiname");
			loadingTitle.setText(poiname);
			// The place id is URL-encoded before it is appended, so ids with spaces or '&' cannot
			// break the query string.
			getJson(UrlUtil.getServiceUrl(mActivity, R.string.getpicurl)+"?poiid="+encodeParam(poiid),false);
		}else if(from.equals("camera"))
			cameraCustom();
		else
			albumCustom();
	}
	
	/**
	 * Turns any value into a UTF-8 URL-encoded query value; for example "a b&c" becomes "a+b%26c".
	 * A null value becomes the text "null" through String.valueOf, and if the encoding were
	 * refused the raw text is returned.
	 */
	private static String encodeParam(Object value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
	@Override
	public void OnGetJson() {
		// If parsing yields null, imageList keeps its earlier value and the grid is still built
		// from it.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>() {});
		if(rs != null){
			rs.getResultMap();
			imageList = rs.getResultList();
		}
		picListView();
	}
	

	/**
	 * Replaces the current screen with the photo grid; it runs after the list reply arrives and
	 * again after a successful upload from the list path.
	 */
	public void picListView(){
		LayoutInflater linfater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mview = linfater.inflate(R.layout.photoupload, null);
		mActivity.setContentView(mview);
		DdUtil.initUsuBackBtn(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		DdUtil.setTitle(mActivity, "上传照片", "上传照片",new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				View submit = inflater.inflate(R.layout.upload_pic_choose, null);
				
				picup = (Button) submit.findViewById(R.id.up_load_pic_id);
				picup.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// When userLogin returns false the chooser is closed here; the album opens
						// only from OnLogin, which also closes the chooser first.
						if(!DdUtil.userLogin(mthis, new ILoginCallBack(){
							@Override
							public void OnLogin() {
								dialog.cancel();
								albumCustom();
							}
						})){
							dialog.cancel();
						}
					}
				});
				//相机按钮
				carmeraup = (Button) submit.findViewById(R.id.carmeraup);
				carmeraup.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!DdUtil.userLogin(mthis, new ILoginCallBack(){
							@Override
							public void OnLogin() {
								dialog.cancel();
								cameraCustom();
							}

						})){
							dialog.cancel();
						}
					}
				});
				
				// Kept in the dialog field so the login callbacks above can cancel it; it is
				// assigned before show, so no button can be tapped while it is unset.
				dialog = new AlertDialog.Builder(mthis).setTitle("图片上传").setView(submit).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.cancel();
					}
				}).create();
				dialog.show();
			}
		});
		// The title listener above reads this inflater only when clicked, so setting it after
		// registering the listener still works.
		inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		GridView gridview = (GridView) findViewById(R.id.gridpic);
		ImageAdpater simperAdapter = new ImageAdpater(this, imageList , R.layout.upload_picture_item, new String[]{"username","maFiledesc"},  new int[]{R.id.text1,R.id.text2});
		gridview.setAdapter(simperAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                // The tapped position is not passed; the gallery receives the whole json reply and
                // the poiid.
                Intent  intent  = new Intent(mthis, ImageGllayActivity.class);
                intent.putExtra("json", json);
                intent.putExtra("poiid", poiid);
                startActivity(intent);
            }
        });
		txtTitle = (TextView) findViewById(R.id.uploadpic);
		txtTitle.setText(poiname);
	}
	
	/**
	 * Fills each grid cell from imageList. SimpleAdapter binds username and maFiledesc to text1
	 * and text2, then getView overwrites both texts and starts an asynchronous thumbnail load.
	 */
	class ImageAdpater extends SimpleAdapter{
		private LayoutInflater mInflater;
		private boolean isEnd = false;
		String  url;
		private View noMoreResult;
		private Activity mActivity;
		private View loading;
		ImageDownloader imageDownloader = DdUtil.getImageDownloader(mthis, "/taldario/cache/ddsignupnearsignuplist/images/");
		public ImageAdpater(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			imageDownloader.readBitMapFromLocal(true);
		}
		@Override
		public int getCount() {
			// Counts the activity's imageList, which is the same list the adapter was built with
			// in picListView.
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			ImageView img = (ImageView) view.findViewById(R.id.imgid);
			// Rows without maFilename start no download, so the cell keeps whatever its ImageView
			// already shows.
			if(imageList.get(position).get("maFilename")!= null){
				String temp = imageList.get(position).get("maFilename");
				// Filenames that contain "http:" or "https:" are used as they are. Any other name is relative
				// and is prefixed with the POI image base URL.
				if(temp.indexOf("http:")!=-1 || temp.indexOf("https:")!=-1){
					imageDownloader.downloadAsync(temp, img, new IdownloadAsyncCallBack() {
						
						@Override
						public void getCallBackImage(Bitmap b, ImageView img) {
							// Each loaded bitmap is stretched to fill the cell with a minimum
							// height of 140 pixels and then faded in.
							img.setMinimumHeight(140);
							img.setScaleType(ImageView.ScaleType.FIT_XY);
							imageDownloader.fadeInDisplay(img, b);
						}
					});
				}else{
					// A relative name such as "a.jpg" is fetched from the poi folder of the image
					// host.
					imageDownloader.downloadAsync("http://img.photoshare.example/poi/"+temp, img, new IdownloadAsyncCallBack() {
						
						@Override
						public void getCallBackImage(Bitmap b, ImageView img) {
							img.setMinimumHeight(140);
							img.setScaleType(ImageView.ScaleType.FIT_XY);
							imageDownloader.fadeInDisplay(img, b);
						}
					});
				}
			}
			// A missing uploader name becomes the default user label.
			String uname = imageList.get(position).get("username")==null?"丁丁网友":imageList.get(position).get("username").toString();
			TextView flname = (TextView) view.findViewById(R.id.text1);
			flname.setText(imageList.get(position).get("maFiledesc")==null?poiname:imageList.get(position).get("maFiledesc").toString());
			TextView usname = (TextView) view.findViewById(R.id.text2);
			// The strings "-1" and "null" also count as missing, so a username of "-1" is shown as
			// 丁丁网友.
			usname.setText("上传者："+(uname==null||"-1".equals(uname)||"null".equals(uname)?"丁丁网友":uname));
			ViewOptimizeUtil.optimizeView(view);
			return view;
		}
	}
	/**
	 * Sends the upload details in the background and yields 1 for success or 2 for failure;
	 * onPostExecute shows the matching dialog.
	 */
	class UploadPicAsyncTask extends AsyncTask<Void, Void, Integer>{
		private boolean isfail;

		@Override
		protected void onPostExecute(Integer result) {
			// progressDialog was created by the submit click that started this task.
			progressDialog.dismiss();
	    	if(result == 1){
		    	Dialog dialog = null;
		    	dialog = new AlertDialog.Builder(mthis)
		    	.setTitle("图片上传")
		    	.setMessage("上传成功,请等待审核")
		    	.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog,int which) {
		    			// An empty from means the screen came from the photo list, so the grid is
		    			// rebuilt before the activity finishes.
		    			if(from.equals(""))
		    				picListView();
		    			if(task != null)
				    		task.cancel(true);
		    			finish();
		    		}
		    		
		    	})
		    	.create();
		    	dialog.show();
		    	
	    	}else {
	    		// An AsyncTask runs only once, so a fresh task lets the user submit again.
	    		task = new UploadPicAsyncTask();
	    		Dialog dialog = null;
		    	dialog = new AlertDialog.Builder(mthis)
		    	.setTitle("图片上传")
		    	.setMessage("上传失败")
		    	.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog,int which) {
		    			if(task != null)
				    		UploadPicAsyncTask.this.cancel(true);
		    			dialog.cancel();
		    		}
		    		
		    	})
		    	.create();
		    	dialog.show();
			} 
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			Integer result = null;
			try {
				String path = mthis.getResources().getString(R.string.defaulturl)+"setpoiimageinfo.do?";
				String postid=  "poiid="+encodeParam(poiid);
				String puesrId = "&userid="+encodeParam(userid);
				String username1 = "&username="+encodeParam(username);
				// edit is the description box created by picUploadView, which is the only place
				// the task is started.
				String imgdesc = "&desc="+encodeParam(edit.getText());
				String imgname = "&imgpath="+encodeParam(imgurll);
				json = NetUtil.getSourceByGET(mthis, path+postid+puesrId+username1+imgdesc+imgname);
				CommonBeanResult beanResult = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<Map>>() {});
				List<Map> list = beanResult.getResultMap();
				// A reply whose first result map has an errorcode key counts as a failure; an
				// empty result list counts as success.
				if(list.size()>0&&list.get(0).get("errorcode")!=null)
					isfail = true;
				result = isfail ? 2 : 1;
			} catch (Exception e) {
				// Any exception, including a network error or a null parse result, is reported as
				// failure code 2.
				result = 2;
			}
			return result;
		}

		private String getJson() throws ConnectException {
			String path = mthis.getResources().getString(R.string.defaulturl)+"setpoiimageinfo.do?";
			String postid=  "poiid="+encodeParam(poiid);
			String puesrId = "&userid="+encodeParam(userid);
			String username1 = "&username="+encodeParam(username);
			String imgdesc = "&desc="+encodeParam(edit.getText());
			String imgname = "&imgpath="+encodeParam(imgurll);
			String json = NetUtil.getSourceByGET(mthis, path+postid+puesrId+username1+imgdesc+imgname);
			return json;
		}
	};
	

	/**
	 * Swaps in the preview-and-describe form on the UI thread and wires its submit button to the
	 * upload task.
	 */
	public void picUploadView(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				submitView = inflater.inflate(R.layout.upload_pic_submit, null);
				setContentView(submitView);
				DdUtil.initUsuBackBtn(UploadPictureActivty.this);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				DdUtil.setTitle(mActivity, "上传照片",null);
				
				image = (ImageView) submitView.findViewById(R.id.image);
				image.setImageBitmap(getB());
				edit = (EditText) submitView.findViewById(R.id.imageedit);
				button = (ImageButton) submitView.findViewById(R.id.submitpic);
				button.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						progressDialog = new ProgressDialog(mthis);
				    	progressDialog.setProgress(0);
				    	progressDialog.setMessage("上传中，请稍候...");
				    	progressDialog.show();
				    	// A task that is RUNNING or FINISHED cannot be executed again, so a second
				    	// tap after a success only shows the "already uploaded" tip.
				    	if(task.getStatus() == AsyncTask.Status.PENDING)
				    		task.execute();
				    	else{
				    		progressDialog.cancel();
				    		DdUtil.showTip(mthis, "已经上传过了");
				    	}
					}
				});
			}
		});
	}
	
	@Override
	public void CameraCallback(int requestCode) {
		// imgurll must be set before the form appears, because the upload task reads it as the
		// imgpath parameter.
		imgurll = getResult();
		picUploadView();
	}

}
