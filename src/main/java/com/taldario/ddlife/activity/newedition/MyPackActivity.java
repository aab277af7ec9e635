/*
 * Shows a grid of cards, either the current user's or those of a label passed in the intent.
 * onCreate reads the label, binds the views and calls requestData, which shows the loading views
 * and calls the inherited getJson. The response is delivered to OnGetJson, which reads the
 * inherited json field into UserFuka objects. An empty list shows "无记录", a failed parse falls to
 * OnGetJsonError, and otherwise fillUiData attaches GridAdapter. Tapping a cell opens
 * CardDetailActivity with that card.
 */
package com.taldario.ddlife.activity.newedition;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.newedition.bean.UserFuka;
import com.taldario.ddlife.activity.newedition.view.RoundCornerImageView;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.ddlife.util.ViewOptimizeUtil;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.image.BitmapDecoder;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class MyPackActivity extends TaldarioActivity implements AdapterView.OnItemClickListener {
	private String TAG = "MyPackActivity";
	private ImageDownloader imageDownloader;
	private TextView title_tx;
	GridView card_grid;
	View loadingBar;
	View loadtext;
	private TextView tvloaderror;
	ArrayList<UserFuka> userFukaList = new ArrayList<UserFuka>();
	/**
	 * Empty means the user's own cards; a non-empty label changes both the title and the query.
	 */
	String label="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypack_page);
		getIntentExtra();
		imageDownloader = DdUtil.getImageDownloader(this,"/taldario/cache/ddsignupnearsignuplist/images/");
        DdUtil.initUsuBackBtn(this);
		initCommonCtrlers();
		 requestData();
	}
	
	private void getIntentExtra(){
		// A missing extra is stored as "", so later label.equals checks never see null.
		label = getIntent().getStringExtra("label");
		if(label == null){
			label = "";
		}
	}
	private void initCommonCtrlers() {
		loadingBar = findViewById(R.id.loadingBar);
		loadtext = findViewById(R.id.loadtext);
		card_grid = (GridView) findViewById(R.id.card_grid);
		title_tx = (TextView) findViewById(R.id.title_tx);
		if(!label.equals("")){
			// With label "A" the title reads "A类卡片".
			title_tx.setText(label+"类卡片");
		}
		tvloaderror = (TextView) findViewById(R.id.tvloaderror);
		tvloaderror.setVisibility(View.GONE);
	}

	private void requestData() {
		loadingBar.setVisibility(View.VISIBLE);
		loadtext.setVisibility(View.VISIBLE);
		card_grid.setVisibility(View.GONE);
		String url = "http://api.fubao.example/v4/fubao/getFukaList.do?userId="+DdUtil.getUserId(this);
		if(!label.equals("")){
			// The label query replaces the userId query entirely, so the request carries no user
			// id.
			url = "http://api.fubao.example/v4/fubao/getFukaList.do?label="+Uri.encode(label);
		}
		Log.w(TAG, "请求用户福卡url:"+url);
		getJson(url, false);
	}

	@Override
	public void OnGetJson() {
		try{
			Log.w(TAG, "请求用户福卡json:"+json);
			// Clearing first keeps a repeated response from duplicating cards.
			userFukaList.clear();
		}catch(Exception e){
		}
		rs = (CommonBeanResult<HashMap>) DdUtil.fromJson(json,
			new TypeReference<CommonBeanResult<HashMap>>() {
			});
		if (rs != null) {
			List<HashMap> list = (List<HashMap>) rs.getResultList();
			for (HashMap ht : list) {
				UserFuka uf = new UserFuka();
				// Copies the values of the map into uf's fields.
				DdUtil.autoFeedFieldsBySelfName(uf, ht);
				userFukaList.add(uf);
			}
			// An empty result shows a message instead of the grid, which stays hidden.
			if(userFukaList.size() == 0){
				loadingBar.setVisibility(View.GONE);
				loadtext.setVisibility(View.GONE);
				tvloaderror.setText("无记录");
				tvloaderror.setVisibility(View.VISIBLE);
				return;
			}
			fillUiData();
		} else {
			// A response that can't be parsed is handled like a failed request.
			OnGetJsonError();
		}
	}
	@Override
	public void OnGetJsonError() {
		loadingBar.setVisibility(View.GONE);
		loadtext.setVisibility(View.GONE);
		tvloaderror.setText("加载失败");
		tvloaderror.setVisibility(View.VISIBLE);
		super.OnGetJsonError();
	}
	private void fillUiData(){
		loadingBar.setVisibility(View.GONE);
		loadtext.setVisibility(View.GONE);
		card_grid.setVisibility(View.VISIBLE);
		GridAdapter adapter = new GridAdapter();
		card_grid.setAdapter(adapter);
		card_grid.setOnItemClickListener(this);
	}
	@Override
	public String getJsonData(Map item, String str) {
		// A missing key gives "", and any other value is converted to a trimmed string.
		return item.get(str) != null ? item.get(str).toString().trim() : "";
	}

	public class GridAdapter extends BaseAdapter implements
			IdownloadAsyncCallBack {

		/**
		 * Maps each position to its built view; getView returns the cached view and ignores
		 * convertView, so each cell is inflated and its image downloaded only once.
		 */
		HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
		LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			return userFukaList.size();
		}

		@Override
		public Object getItem(int position) {
			return userFukaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String fk_type_str ="";
			View v = viewCache.get(position);
			if (v != null) {
				return v;
			} else {
				UserFuka uf = userFukaList.get(position);
				v = inflater.inflate(R.layout.cardlist_item, null);
				ImageView card_img = (ImageView) v.findViewById(R.id.card_img);
				// The result comes back through getCallBackImage with the same ImageView.
				imageDownloader.downloadAsync(uf.pic_url, card_img, this);
				RelativeLayout fuka_rela = (RelativeLayout)v.findViewById(R.id.fuka_rela);
				TextView fuka_tx = (TextView) v.findViewById(R.id.fuka_tx);
				 // Type "1" gets the regular background and "2" the limited one; other types keep
				 // the layout's background. fk_type_str stays empty, so the text is the name
				 // followed by a space.
				 if(uf.fk_type.equals("1")){
					 fk_type_str ="";
					 fuka_rela.setBackgroundResource(R.drawable.fuka_putong_bg);
				 }else if(uf.fk_type.equals("2")){
					 fk_type_str ="";
					 fuka_rela.setBackgroundResource(R.drawable.fuka_lim_bg);
				 }
				fuka_tx.setText(uf.name+" "+fk_type_str);
				TextView no_tx = (TextView)v.findViewById(R.id.no_tx);
				no_tx.setText("No."+uf.id);
				// The tag holds the card so onItemClick can read it from the tapped view.
				v.setTag(uf);
				ViewOptimizeUtil.optimizeView(v);
				viewCache.put(position, v);
			}
			return v;
		}

		@Override
		public void getCallBackImage(Bitmap b, ImageView target) {
			try {
				// The cast failing, like any other error here, is caught and leaves the image
				// empty.
				RoundCornerImageView draw = (RoundCornerImageView) target;
				if (b != null) {
					draw.setBitmapParam(1f);
					DdUtil.fadeInDisplay(draw, b,300);
					Log.w(TAG,"图片宽："+b.getWidth()+"图片高："+b.getHeight());
				} else {
					// 下载失败时显示默认图片
					Bitmap img = BitmapDecoder.decodeResource(mthis,
							R.drawable.new_nopic);
					// The placeholder's height/width ratio is passed, so a 200×100 image gives
					// 0.5.
					draw.setBitmapParam((float) img.getHeight()/(float)img.getWidth());
					DdUtil.fadeInDisplay(draw, img,300);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The card comes from the view's tag, set in getView.
			UserFuka uf = (UserFuka) view.getTag();
			Intent intent = new Intent(this,CardDetailActivity.class);
			intent.putExtra("UserFuka",uf);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
