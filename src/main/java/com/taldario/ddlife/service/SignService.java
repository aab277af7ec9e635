package com.taldario.ddlife.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.util.IAttion;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.net.NetUtil;
import com.taldario.framework.sys.ShowNotification;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class SignService {
	private static int result;
	IAttion iAttion;

	public  static void focusAdd(final BaseActivity mthis,final String fuid, final String fname,final IAttion iAttion) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mthis);
		builder.setIcon(null);
		builder.setTitle("添加关注");
		builder.setMessage("确定添加关注吗？");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					focusAddJson(mthis, DdUtil.getUserId(mthis), DdUtil.getUserName(mthis), fuid, fname, iAttion);
				}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});	
		builder.create().show();
	}
	private static void focusAddJson(final BaseActivity mthis, String muid,
			String mname, String fuid, String fname, final IAttion iAttion)  {
		StringBuffer url = new StringBuffer();
		url.append(UrlUtil.getServiceUrl(mthis, R.string.user_focus_add));
		url.append("?myuserid=");
		url.append(muid);
		url.append("&myusername=");
		url.append(mname);
		url.append("&hisuserid=");
		url.append(fuid);
		url.append("&hisusername=");
		url.append(fname);
		DdUtil.userCommonAsyncTask(url.toString(), true,
				new ICommonAsyCallBack() {
					@Override
					public void OnGetJson(String jsonbk, CommonBeanResult rs) {
						String reStr = rs.getInfoMap().get("result").toString();
						DdUtil.showTip(mthis, reStr);
						iAttion.afterAttion();
					}
				}, mthis);
	}
	public  static void focusDel(final BaseActivity mthis,final String fuid, final String fname,final IAttion iAttion) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mthis);
		builder.setIcon(null);
		builder.setTitle("取消关注");
		builder.setMessage("确定要取消关注吗？");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					focusDelJson(mthis, DdUtil.getUserId(mthis), DdUtil.getUserName(mthis), fuid, fname, iAttion);
				}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});	
		builder.create().show();
	}
	private static void focusDelJson(final BaseActivity mthis, String muid,
			String mname, String fuid, String fname, final IAttion iAttion) {
		StringBuffer url = new StringBuffer();
		url.append(UrlUtil.getServiceUrl(mthis, R.string.user_focus_del));
		url.append("?myuserid=");
		url.append(muid);
		url.append("&myusername=");
		url.append(mname);
		url.append("&hisuserid=");
		url.append(fuid);
		url.append("&hisusername=");
		url.append(fname);
		DdUtil.userCommonAsyncTask(url.toString(), true,
				new ICommonAsyCallBack() {
					@Override
					public void OnGetJson(String jsonbk, CommonBeanResult rs) {
						String reStr = rs.getInfoMap().get("result").toString();
						DdUtil.showTip(mthis, reStr);
						iAttion.afterAttion();
					}
				}, mthis);
	}
	public static void getNewMessage(final BaseActivity mthis) {
		DdUtil.log("开始读消息");
		new Thread(){
			public void run(){ 
				String url = UrlUtil.getServiceUrl(mthis, R.string.getusermessagecount)
				+ "?userid=" + DdUtil.getUserId(mthis);
				String json = NetUtil.getSourceByGET(mthis, url);
				CommonBeanResult rs = DdUtil.fromJson(json,new TypeReference<CommonBeanResult<Map>>() {
				});
				String messageStr = "";
				int msgCount = 0;
				int privateNbr =0;
				int commentNbr = 0;
				int messageNbr = 0;
				if(rs!=null){
					if (rs.getInfoMap().get("newPrivateMes") != null
							&& Integer.parseInt(rs.getInfoMap().get(
									"newPrivateMes").toString()) > 0) {
						 privateNbr = Integer
								.parseInt(rs.getInfoMap().get("newPrivateMes")
										.toString());
						messageStr += privateNbr + "条新私信";
						msgCount += privateNbr;
					}
					if (rs.getInfoMap().get("newComment") != null
							&& Integer.parseInt(rs.getInfoMap().get("newComment")
									.toString()) > 0) {
						 commentNbr = Integer
								.parseInt(rs.getInfoMap().get("newComment").toString());
						if (messageStr.length() > 0) {
							messageStr += ",";
						}
						messageStr += commentNbr + "条新评论";
						msgCount += commentNbr;
					}
					if (rs.getInfoMap().get("newMessage") != null
							&& Integer.parseInt(rs.getInfoMap().get("newMessage")
									.toString()) > 0) {
						 messageNbr = Integer
								.parseInt(rs.getInfoMap().get("newMessage")
										.toString());
						if (messageStr.length() > 0) {
							messageStr += ",";
						}
						messageStr += messageNbr + "条新消息";
						msgCount += messageNbr;
					}
					Preferences.MESSAGE_INFO =messageNbr+","+privateNbr+","+commentNbr;
				}
			}
		}.start();
	}

	public static void delNewMessage(Context mthis,int id) {
		ShowNotification message = new ShowNotification(mthis);
		message.deleteNotification(id);
	}
	public static void reflashMessage(BaseActivity mthis) {
		String url = UrlUtil.getServiceUrl(mthis, R.string.getusermessagecount)
				+ "?userid=" + DdUtil.getUserId(mthis);
		DdUtil.userCommonAsyncTask(url, false,
				new ICommonAsyCallBack() {
					@Override
					public void OnGetJson(String jsonbk, CommonBeanResult rs) {
						String messageStr = "";
						int msgCount = 0;
						if (rs != null&&rs.getInfoMap().get("newComment")!=null) {
							if (Integer
									.parseInt(rs
											.getInfoMap().get("newComment")
											.toString()) > 0) {
								int commentNbr = Integer
										.parseInt(rs
												.getInfoMap()
												.get("newComment")
												.toString());
								messageStr += commentNbr
										+ "条新评论";
								msgCount += commentNbr;
							}
							if (Integer
									.parseInt(rs
											.getInfoMap()
											.get("newMessage")
											.toString()) > 0) {
								int messageNbr = Integer
										.parseInt(rs
												.getInfoMap()
												.get("newMessage")
												.toString());
								if (messageStr
										.length() > 0) {
									messageStr += ",";
								}
								messageStr += messageNbr
										+ "条新消息";
								msgCount += messageNbr;
							}
							if (Integer
									.parseInt(rs.getInfoMap()
											.get("newPrivateMes")
											.toString()) > 0) {
								int privateNbr = Integer
										.parseInt(rs
												.getInfoMap()
												.get("newPrivateMes")
												.toString());
								if (messageStr
										.length() > 0) {
									messageStr += ",";
								}
								messageStr += privateNbr
										+ "条新私信";
								msgCount += privateNbr;
							}
						}
					}
				}, mthis);
	}

}
