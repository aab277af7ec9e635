/*
 * Shows a prompt asking whether to claim a map point's lucky card or treasure box; on confirmation
 * it checks stamina through the service interface, sends an async claim request and shows a reward
 * dialog built from the reply. showFukaPuTongDialog must run first, because it stores the point,
 * the progress dialog and the prompt dialog that requestFuka, checkAspirine and OnGetJson later
 * use. checkAspirine passes this object as the callback of a DdUtil.DdutilAsyncTask, so the reply
 * arrives in OnGetJson. OnGetJson fills fukaGetBean and, when result is "1", calls
 * showGetRewardDialog. Both dialogs get the dismiss listener passed to the constructor.
 */
package com.taldario.ddlife.activity.newedition.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.newedition.MyPackActivity;
import com.taldario.ddlife.activity.newedition.business.FukaObserver;
import com.taldario.ddlife.activity.newedition.service.AspirineSrvInvokeMgr;
import com.taldario.ddlife.activity.newedition.service.IAidlAspirineService;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.image.BitmapDecoder;
import com.taldario.framework.image.ImageDownloader;
import com.taldario.framework.util.DdUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class FukaDialog implements ICommonAsyCallBack{
	//Dialogs for claiming a lucky card or a treasure box
	private String TAG="FukaDialog";
	Object lock = new Object();
	/**
	 * Filled from the claim reply in OnGetJson; showGetRewardDialog reads it, so it must be set
	 * before that call.
	 */
	private FukaGetBean fukaGetBean;//record get json
	private Dialog dialog;//asks whether to claim
	private LayoutInflater inflater;
	private IAidlAspirineService iAidlAspirineService;//Stamina service interface
	private AspirineSrvInvokeMgr aspirineSrvInvokeMgr;
	Dialog rewarDialog;//Show the Reward Dialog
	Dialog mprogressDialog;
	private FukaObserver.FukaPoint fukaPoint;//Note the source point
	BaseActivity activity;
	//OnDismiss listener
	DialogInterface.OnDismissListener onDismissListener;
	ImageDownloader imageDownloader;
	/**
	 * Marker of the point being claimed; it is hidden when the reward dialog opens.
	 */
	Marker marker;
	public FukaDialog(BaseActivity activity,DialogInterface.OnDismissListener onDismissListener,
			IAidlAspirineService iAidlAspirineService,Marker marker){
		this.activity = activity;
		// Used only to load the card picture in the reward dialog.
		imageDownloader = DdUtil.getImageDownloader(activity, "/taldario/cache/ddsignupnearsignuplist/images/");
		inflater = LayoutInflater.from(activity);
		this.onDismissListener = onDismissListener;
		this.iAidlAspirineService = iAidlAspirineService;
		this.marker = marker;
	}
	//Show the ordinary card dialog
	public void showFukaPuTongDialog(FukaObserver.FukaPoint fukaPoint,Dialog mProgessDialog){
		// Without the service nothing is shown or stored, so the claim flow cannot start.
		if(iAidlAspirineService==null){
			return;
		}
		mprogressDialog = mProgessDialog;
		// Lets the user cancel the progress dialog while the claim request is pending.
		mProgessDialog.setCancelable(true);
		this.fukaPoint = fukaPoint;
		View view = inflater.inflate(R.layout.fuka_dialog, null);
		TextView title = (TextView)view.findViewById(R.id.title);
		
		ImageView card_img = (ImageView)view.findViewById(R.id.card_img);
		// An fk_type of "-1" marks a treasure box. It gets the box title and a question-mark image
		// here, and in checkAspirine it is requested by type rather than by id.
		if(fukaPoint.fk_type.equals("-1")){
			title.setText("您发现了一只宝箱，要领取吗？");
			DdUtil.fadeInDisplay(card_img, BitmapDecoder.decodeResource(activity, R.drawable.fuka_wenhao), 500);
		}else{
			title.setText("您发现了一张福卡，要领取吗？");
			DdUtil.fadeInDisplay(card_img, BitmapDecoder.decodeResource(activity, R.drawable.fuka_putong), 500);
		}
		
		//放弃按钮
		view.findViewById(R.id.abort_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//确定按钮
		view.findViewById(R.id.confirm_rela).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//检查体力值
				requestFuka();
			}
		});
		// The click listeners read the dialog field when clicked, and it is assigned here before
		// the dialog can receive any click.
		dialog = new Dialog(activity,R.style.dialogx);
		dialog.setContentView(view);
		dialog.setOnDismissListener(onDismissListener);
		dialog.show();
	}
	//请求领卡
	protected void requestFuka() {
		//显示进度条
		mprogressDialog.show();
		//执行体力值检查
		checkAspirine();
	}
	@Override
	public void OnGetJson(String jsonbk,CommonBeanResult rs) {
		try {
			Log.w(TAG, "领取福卡json:"+jsonbk);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			//获得领取结果
			// 请求成功
			if(rs != null){
				HashMap item = (HashMap) rs.getInfoMap();
				fukaGetBean = new FukaGetBean();
				// Copies map entries into the bean's fields with the same names. If result is left
				// null, the equals call below throws and the catch reports a network failure.
				DdUtil.autoFeedFieldsBySelfName(fukaGetBean, item);
				if(fukaGetBean.result.equals("1")){
					try {
						// Passes -1 to the stamina service after a successful claim; a failure
						// here is only logged and the reward dialog still opens.
						iAidlAspirineService.getAspirine(-1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mprogressDialog.dismiss();
					// The reward dialog opens before the prompt closes, and both carry
					// onDismissListener, so the listener fires once for the prompt now and again
					// when the reward closes.
					showGetRewardDialog();
					dialog.dismiss();
				}else{
					mprogressDialog.dismiss();
					dialog.dismiss();
					String tip = fukaGetBean.tips;
					// A non-empty server tip is shown; otherwise a generic failure message is
					// shown.
					if(tip!=null&&!tip.equals("")){
						DdUtil.showTip(activity, tip);
					}else{
						DdUtil.showTip(activity, "领取失败。");		
					}	
				}
			}else{
				mprogressDialog.dismiss();
				DdUtil.showTip(activity, "网络出错，领取失败。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			mprogressDialog.dismiss();
			DdUtil.showTip(activity, "网络出错，领取失败。");
		}
	}
	//显示卡领取成功的对话框
	public void showGetRewardDialog(){

		//隐藏marker
		try {
			// Any exception while hiding the marker is ignored, so the dialog still opens.
			this.marker.setVisible(false);
		} catch (Exception e) {

		}
		View view = inflater.inflate(R.layout.fuka_reward_dialog, null);
		ImageView else_img = (ImageView)view.findViewById(R.id.else_img);
		//关闭按钮
		view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rewarDialog.dismiss();
			}
		});
		//确定按钮
		view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rewarDialog.dismiss();
			}
		});
		//查看按钮
		view.findViewById(R.id.look_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,MyPackActivity.class);
				activity.startActivity(intent);
				rewarDialog.dismiss();
			}
		});
		// Points ("jifen") and stamina ("tili") rewards show one OK button and a plain image.
		// Every other type shows the card frame and the look button, which opens MyPackActivity.
		if(fukaGetBean.type.equals("jifen")||fukaGetBean.type.equals("tili")){
			view.findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
			view.findViewById(R.id.chakan_linear).setVisibility(View.GONE);
			view.findViewById(R.id.center_line).setVisibility(View.GONE);
			view.findViewById(R.id.fuka_rela).setVisibility(View.GONE);
			else_img.setVisibility(View.VISIBLE);
		}else{
			else_img.setVisibility(View.GONE);
			view.findViewById(R.id.fuka_rela).setVisibility(View.VISIBLE);
		}
		TextView desc_tx = (TextView)view.findViewById(R.id.desc_tx);
		String title="";
		if(fukaGetBean.type.equals("fuka")){
			String name;
			// An empty name from the server falls back to the map point's name.
			if(fukaGetBean.name.equals("")){
				name = fukaPoint.name;
			}else{
				name = fukaGetBean.name;
			}
			title = "福卡:"+name;
			TextView no_tx = (TextView)view.findViewById(R.id.no_tx);
			// Shows the point id or, when that is empty, the server's value; for example, an empty
			// id with value "12" shows "No.12".
			no_tx.setText("No."+(fukaPoint.id.equals("")?fukaGetBean.value:fukaPoint.id));
		}else if(fukaGetBean.type.equals("jifen")){
			title="积分:"+fukaGetBean.value+"分";
		}else if(fukaGetBean.type.equals("tili")){
			title="体力值:+"+fukaGetBean.value;
			try {
				//添加福卡中的体力卡数量
				int now_aspirine = iAidlAspirineService.getAspirine(Integer.parseInt(fukaGetBean.value));
				Log.w(TAG, "获得体力卡："+now_aspirine);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//显示福卡详情
		desc_tx.setText(title);
		if(fukaGetBean.type.equals("fuka")){
			ImageView card_img = (ImageView)view.findViewById(R.id.card_img);
			//将图片加至卡中
			if(!fukaGetBean.pic_url.equals("")){
				//下载回来的图片
				imageDownloader.downloadAsync(fukaGetBean.pic_url, card_img, new IdownloadAsyncCallBack(){
					@Override
					public void getCallBackImage(Bitmap bitmap, ImageView imageView) {
						if(bitmap != null)
							DdUtil.fadeInDisplay(imageView, bitmap, 500);
						else{
							DdUtil.fadeInDisplay(imageView, BitmapDecoder.decodeResource(activity, R.drawable.fuka_putong), 500);
						}
					}
				});
			}else if(!fukaPoint.pic_url.equals("")){
				//之前再地图中使用的图片
				imageDownloader.downloadAsync(fukaPoint.pic_url, card_img, new IdownloadAsyncCallBack(){
					@Override
					public void getCallBackImage(Bitmap bitmap, ImageView imageView) {
						if(bitmap != null)
							DdUtil.fadeInDisplay(imageView, bitmap, 500);
						else{
							DdUtil.fadeInDisplay(imageView, BitmapDecoder.decodeResource(activity, R.drawable.fuka_putong), 500);
						}
					}
				});
			}else{
				//没有图片
				DdUtil.fadeInDisplay(card_img, BitmapDecoder.decodeResource(activity, R.drawable.nopic), 500);
			}
			//记录当天及该标签当天的领取次数
			try {
				// Keeps per-day counters in preferences under the date key and under
				// date+">"+tag_code. Each is read with a default of 0 and incremented, so a stored
				// 2 becomes 3. This runs only for card rewards.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String fDate = df.format(new Date(System.currentTimeMillis()));
				int num = DdUtil.readPreferencesInt(activity, fDate, 0);
				num++;
				DdUtil.writePreferencesInt(activity, fDate, num);
				int num_tagcode = DdUtil.readPreferencesInt(activity, fDate+">"+fukaPoint.tag_code,0);
				num_tagcode++;
				DdUtil.writePreferencesInt(activity, fDate+">"+fukaPoint.tag_code, num_tagcode);
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}else if(fukaGetBean.type.equals("tili")){
			DdUtil.fadeInDisplay(else_img, BitmapDecoder.decodeResource(activity, R.drawable.tili_reward), 500);
		}else if(fukaGetBean.type.equals("jifen")){
			DdUtil.fadeInDisplay(else_img, BitmapDecoder.decodeResource(activity, R.drawable.jifen_reward), 500);
		}
		// The button listeners read rewarDialog at click time, so they act on the dialog created
		// here.
		rewarDialog = new Dialog(activity,R.style.dialogx);
		rewarDialog.setContentView(view);
		rewarDialog.setOnDismissListener(onDismissListener);
		rewarDialog.show();
	}
	//福卡的数据类
	public class FukaGetBean{
		public String result;//字符串1表示成功
		public String tips;//提示语
		public String type;//fuka = 福卡，jifen = 积分，tili = 体力
		public String value;//fuka = 福卡id，jifen = 积分值，tili = 体力值
		public String pic_url;//图片地址
		public String name;//福卡名称
	}
	//检查体力值，有体力则请求领取
	public void checkAspirine(){
		try {
			// Passing 0 reads the current stamina. Only a result of exactly 0 blocks the claim.
			int now_aspirine = iAidlAspirineService.getAspirine(0);
			//开始执行领取;
			if(now_aspirine==0){
				//如果体力不足
				mprogressDialog.dismiss();
				dialog.dismiss();
				DdUtil.showTip(activity, "歇会儿吧，您没有体力了，请等10分钟后再试。");
				
				return;
			}else{
				//获得参数
				String fukaId = fukaPoint.id;
				String url = "http://mapi.cardapp.example/v4/fubao/addUserFuka.do"
						+"?userId="+DdUtil.getUserId(activity)+"&fukaId="+fukaId;
				// A box is requested by fukaType instead of fukaId.
				if(fukaPoint.fk_type.equals("-1")){
					url = "http://mapi.cardapp.example/v4/fubao/addUserFuka.do"
							+"?userId="+DdUtil.getUserId(activity)+"&fukaType="+fukaPoint.fk_type;
				}
				Log.w(TAG, "领取福卡或宝箱url:"+url);
				DdUtil.DdutilAsyncTask ddutilAsyncTask = new DdUtil.DdutilAsyncTask(url,false,this,activity);
				// Runs asynchronously; the reply comes back through OnGetJson.
				ddutilAsyncTask.execute(new String[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the progress dialog closes but the prompt stays open.
			mprogressDialog.dismiss();
			DdUtil.showTip(activity, "领取失败。");
		}
	}
}
