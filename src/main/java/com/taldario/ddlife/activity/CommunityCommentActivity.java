/*
 * Shows the paged list of replies for one community post and lets the user add a reply or share an
 * entry. onCreate reads the post ids from the intent, builds the list request url and wires the
 * list, while OnGetJson turns each fetched JSON entry into a row map that ListAdapter binds to the
 * item layout. Tapping a row opens a menu whose entries depend on the row's "flag" value. Both
 * reply paths go through DdUtil.userLogin and open PublishCommentActivity with request code 100; a
 * result code of 100 bumps the stored comment count and reloads the list.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ILoginCallBack;
import com.taldario.ddlife.util.TimeAlgo;
import com.taldario.framework.activity.PullToRefreshListView;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.PageingListViewActivity;
import com.taldario.framework.util.UrlUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class CommunityCommentActivity extends PageingListViewActivity implements View.OnClickListener{

	Button btnSumbit;
	String groupid;
	String tid;
	ProgressDialog progressDialog;
	String mgmId;
	ImageDownloader imageSDDownloader;
	String url_weibo;
	String weibo_cont;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			setCache_period(0);
			setContentView(R.layout.community_comment_list);
			Intent it=getIntent();
			mgmId=it.getStringExtra("mgmid");
			groupid=it.getStringExtra("groupid");
			tid=it.getStringExtra("tid");
			btnSumbit=(Button) findViewById(R.id.btnDianPing);
			btnSumbit.setOnClickListener(this);
			DdUtil.setTitle(mthis, "评论("+DdUtil.getNoNullString(Preferences.pinlunsum)+")", null);
			listView = (PullToRefreshListView) findViewById(R.id.pinglunListView);
			// Share link built from the current city id, group id and post id; it is appended to
			// every shared text.
			url_weibo="http://share.example/gf_"+DdUtil.getCurrentCityId(mthis)+"_"+groupid+"_"+tid;
			// The request url and list view are assigned before super.onCreate, so both are in
			// place when the inherited setup runs.
			url = UrlUtil.getServiceUrl(mthis, R.string.get_Replies_Post_List)+"?mgmid="+mgmId+"&g_mapid="+DdUtil.getCurrentCityId(mthis);
			super.onCreate(savedInstanceState);
			adapter = new ListAdapter(mthis,list, R.layout.pinglun_list_item,
					new String[] { "Hisname","tvPingLunTime","tvPingLunDetail","tvPingLunContent"},
					new int[] { R.id.Hisname,R.id.tvPingLunTime,R.id.tvPingLunDetail,R.id.tvPingLunContent });
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					// the pull-to-refresh header takes the first row
					final HashMap map = (HashMap) list.get(index-1);
					// When flag is "1" the menu has two entries, reply then share; any other flag
					// gives a single share entry.
					String[] menu;
					if("1".equals(map.get("flag").toString())){
						menu=new String[] { "回复", "分享" };
					}else{
						menu=new String[] { "分享" };
					}
					// Share text is the reply's own text, prefixed with the quoted reply line and
					// "-" when that line is non-empty.
					if(map.get("tvPingLunContent")==null||map.get("tvPingLunContent").toString().length()==0){
						weibo_cont=map.get("tvPingLunDetail").toString();
					}else{
						weibo_cont=map.get("tvPingLunContent").toString()+"-"+map.get("tvPingLunDetail").toString();
					}
					// Long texts are cut to 100 characters: a 150-character text becomes its first
					// 100 characters, then "... " and the share link.
					if(weibo_cont!=null&&weibo_cont.length()>100){
						weibo_cont=weibo_cont.substring(0,100)+"... "+url_weibo;
					}else{
						weibo_cont=weibo_cont.toString()+" "+url_weibo;
					}
					new AlertDialog.Builder(mthis)
					.setTitle("请选择")
					.setItems(menu,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// The same flag test as the menu decides what "which" means:
									// with two entries 0 is reply and 1 is share, otherwise the
									// only entry shares.
									if("1".equals(map.get("flag").toString())){
									switch (which) {
									case 0:
										DdUtil.userLogin(mthis, new ILoginCallBack() {

											@Override
											public void OnLogin() {
												// Replying to a row passes that row's author id,
												// name and text, plus isreply=true, to the
												// publishing screen.
												Intent it=new Intent(mthis,PublishCommentActivity.class);
												it.putExtra("mgmId", mgmId);
												it.putExtra("refuserid",map.get("fkuser").toString());
												it.putExtra("refusername",map.get("username").toString());
												it.putExtra("mobilecont",map.get("mobilecont").toString());
												it.putExtra("groupid", groupid);
												it.putExtra("tid", tid);
												it.putExtra("isreply", true);
												startActivityForResult(it, 100);
											}
										});
										break;
									case 1:
										DdUtil.share(mthis,weibo_cont);
										break;
									}
									}else{
										DdUtil.share(mthis,weibo_cont);
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
				
				}
			});
			listView.setDivider(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDianPing:
			// The button posts a new top-level comment, so only the post ids are passed, with no
			// reply target.
			DdUtil.userLogin(mthis, new ILoginCallBack() {
				
				@Override
				public void OnLogin() {
					Intent it=new Intent(mthis,PublishCommentActivity.class);
					it.putExtra("groupid", groupid);
					it.putExtra("tid", tid);
					it.putExtra("mgmId", mgmId);
					startActivityForResult(it, 100);
				}
			});
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void OnGetJson() 
	{
		TypeReference<CommonBeanResult<HashMap>> type = new TypeReference<CommonBeanResult<HashMap>>() {};
		rs = DdUtil.fromJson(json, type);
		if (rs != null) {
			// Each entry's keys are copied as strings into a fresh map, then the four display keys
			// the adapter binds are added.
			for (Object obj_tmp : rs.getResultList()) {
				HashMap obj = (HashMap)obj_tmp;
				Map<String, Object> res = new HashMap<String, Object>();
				for (Object key : obj.keySet()) {
					res.put(key.toString(), obj.get(key));
				}
				res.put("Hisname", obj.get("username"));
				// The time column is only set when the entry has an fdate and TimeAlgo returns a
				// value, so rows without it show no time.
				if(obj.get("fdate")!=null){
				String timer=TimeAlgo.getCompareTime(new Date(), new Date((Long) obj.get("fdate")));
				if(timer!=null){
					res.put("tvPingLunTime",timer);
				}
				}
				res.put("tvPingLunDetail",DdUtil.getNoNullString(obj.get("mobilecont")));
				// A flag of "0" marks a reply to another comment and gets a line quoting that
				// comment's author and text; other rows get an empty string.
				if("0".equals(res.get("flag").toString())){
					res.put("tvPingLunContent", "回复了 "+obj.get("refusername")+" \""+obj.get("refcont")+"\"");
				}else{
					res.put("tvPingLunContent", "");
				}
				list.add(res);
			}
		}
		// Rows are added to the shared list before the base class handles the rest of the load.
		super.OnGetJson();
	}
	
	public class ListAdapter extends SimpleAdapter {
		Context context;

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);
			// Rows alternate background, even positions gray and odd positions white.
			if (position % 2 == 0) {
				view.setBackgroundResource(R.color.gray_back);
			} else {
				view.setBackgroundResource(R.color.white);
			}
			HashMap map=(HashMap) list.get(position);
			// The quoted-reply view is made visible only for rows whose reply line is non-empty;
			// no other visibility is set here.
			if(map.get("tvPingLunContent")!=null&&!"".equals(map.get("tvPingLunContent").toString())){
				view.findViewById(R.id.tvPingLunContent).setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The test is on the result code, not the request code, so any returning screen that sets
		// result 100 triggers the count update and reload.
		if(resultCode==100){
			try {
				// If the stored count is not a number, parseInt throws and the count is left as it
				// is. The title update and the reload still run.
				try {
					Preferences.pinlunsum=String.valueOf(Integer.parseInt(Preferences.pinlunsum)+1);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				DdUtil.setTitle(mthis, "评论("+DdUtil.getNoNullString(Preferences.pinlunsum)+")", null);
				reloadandInti();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
