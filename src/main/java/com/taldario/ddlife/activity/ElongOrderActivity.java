/*
 * Collects a hotel booking's details and passes them to ElongOrderConfirmActivity. onCreate reads
 * the hotel, room item and dates from the intent and prefills the phone number. It then calls
 * addroom once, so the form starts with one room and one guest row. The add and minus buttons grow
 * or shrink the guest rows in step with roomnum. The next button checks every guest name and the
 * phone number before sending the totals and the comma-joined guest names on. The form finishes
 * itself when the confirmation screen returns result code 55.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.DdUtil;

import java.util.Date;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class ElongOrderActivity extends TaldarioActivity  implements View.OnClickListener {
	TextView txt_reachtime, txt_reach, txt_leave, roomtype;

	ImageView img_addroom, img_minusroom, img_gettime;
	LinearLayout ll_rzr;

	EditText et_phone, et_roomnum;

	String tvintime, tvouttime;

	TextView btn_next;
	
	String hotelName;
	String RoomTypeName;
	String HotelAddress;
	
	/**
	 * The item comes from the intent's serializable extra, or is an empty map when that extra is
	 * absent, and is forwarded unchanged to the confirmation screen.
	 */
	HashMap item ;
	private HashMap vouch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and title are set before super.onCreate runs.
		setContentView(R.layout.elongorder);
		DdUtil.setTitle(mthis, "填写订单", null);
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		hotelName = it.getStringExtra("hotelName");
		HotelAddress = it.getStringExtra("HotelAddress");
		if(it.getSerializableExtra("item")==null){
			item = new HashMap();
		}else{
			item = (HashMap) it.getSerializableExtra("item");
			if(item.get("vouch")!=null){
			vouch = (HashMap) item.get("vouch");
			}
		}
		RoomTypeName = item.get("RoomTypeName")==null?"":item.get("RoomTypeName").toString();
		// A missing "price" becomes 0, so the field's initial 500 is always replaced here.
		price = item.get("price")==null?0d:Double.parseDouble(item.get("price").toString());
		tvintime = it.getStringExtra("tvintime");
		tvouttime = it.getStringExtra("tvouttime");
		img_addroom = (ImageView) findViewById(R.id.img_addroom);
		img_minusroom = (ImageView) findViewById(R.id.img_minusroom);
		img_gettime = (ImageView) findViewById(R.id.img_gettime);
		ll_rzr = (LinearLayout) findViewById(R.id.ll_rzr);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_roomnum = (EditText) findViewById(R.id.et_roomnum);
		btn_next = (TextView) findViewById(R.id.btn_next);
		txt_reachtime = (TextView) findViewById(R.id.txt_reachtime);
		txt_reach = (TextView) findViewById(R.id.txt_reach);
		txt_leave = (TextView) findViewById(R.id.txt_leave);
		roomtype = (TextView) findViewById(R.id.roomtype);
		img_addroom.setOnClickListener(this);
		img_minusroom.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		img_gettime.setOnClickListener(this);
		if (tvintime != null) {
			txt_reach.setText("入住日期:  "+tvintime);
		} else {
			txt_reach.setText("入住日期:  "+DdUtil.getDateFormat(new Date()));
		}

		if (tvouttime != null) {
			txt_leave.setText("离店日期:  "+tvouttime);
		} else {
			// Without a "tvouttime" extra, checkout defaults to one day after now: 24 * 60 * 60 *
			// 1000 = 86,400,000 ms.
			txt_leave.setText("离店日期:  "
					+ DdUtil.getDateFormat((new Date()).getTime() + 24 * 60
							* 60 * 1000));
			
		}
		roomtype.setText("房间类型:  "+RoomTypeName);
		et_phone.setText(DdUtil.getPhoneNum(mthis));
		// roomnum starts at 0, so this first call makes it 1 and adds the row for room 1.
		addroom();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏输入法
	}

	@Override
	public void onClick(View v) {
		if (v == img_gettime) {
			final String times[] = { "12:00~15:00", "13:00~16:00",
					"14:00~17:00", "15:00~18:00", "16:00~19:00", "17:00~20:00",
					"18:00~21:00", "19:00~22:00", "20:00~23:00", "21:00~23:59",
					"22:00~次日1:00", "23:00~次日2:00", "23:59~次日3:00",
					"次日1:00~4:00", "次日2:00~5:00", "次日3:00~6:00" };
			new AlertDialog.Builder(mthis).setTitle("请选择到店时间")
					.setItems(times, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen slot is stored with two leading spaces; those are trimmed
							// when it is sent as "time".
							txt_reachtime.setText("  " + times[which]);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}).create().show();
		} else if (v == img_addroom) {
			addroom();
		} else if (v == img_minusroom) {
			minusroom();
		} else if (v == btn_next) {
			boolean isblank = false;
			boolean isillegal = false;
			// Each room row must hold a non-empty guest name, and the loop stops at the first
			// failure.
			for (int i = 0; i < ll_rzr.getChildCount(); i++) {
				EditText et_pname = (EditText) ll_rzr.getChildAt(i).findViewById(
						R.id.et_pname);
				if (et_pname.getText() == null
						|| et_pname.getText().length() == 0) {
					isblank = true;
					break;
				}
				// Commas are rejected because getPersonName joins all guests with commas, so one
				// name containing a comma would read as two names.
				if (et_pname.getText().toString().indexOf(",") >= 0) {
					isillegal = true;
					break;
				}
			}
			if (isblank) {
				DdUtil.systemDialog(mthis, "每个房间至少要填写一个入住人");
				return;
			} else if (isillegal) {
				DdUtil.systemDialog(mthis, "入住人名称请不要包含逗号");
				return;
			}
		
			
			// A phone number made only of spaces is treated as empty before the format check runs.
			if (et_phone.getText() == null
					|| et_phone.getText().toString().trim().length() == 0) {
				DdUtil.systemDialog(mthis, "手机号不能为空");
				return;
			}
			if (!DdUtil.checkPhoneNum(et_phone.getText().toString())) {
				DdUtil.systemDialog(mthis, "手机号格式不正确");
				return;
			}
			if(checkVouch()){
				Intent it = new Intent(mthis, ElongOrderConfirmActivity.class);
				it.putExtra("name", hotelName);
				it.putExtra("addr", HotelAddress);
				it.putExtra("reach", txt_reach.getText().toString());
				it.putExtra("leave", txt_leave.getText().toString());
				it.putExtra("time", txt_reachtime.getText().toString().trim());
				// The total sent is roomnum times the item's price; for example 3 rooms at 280.0
				// give 840.0.
				it.putExtra("price", roomnum*price);
				it.putExtra("type", RoomTypeName);
				it.putExtra("person", getPersonName());
				it.putExtra("phone", et_phone.getText().toString());
				it.putExtra("roomnum", this.roomnum);
				it.putExtras(TaldaRio.getBundle("item", item));

				// Request code 55 matches the result code that onActivityResult checks before
				// closing this form.
				startActivityForResult(it, 55);	
			}
			
		}

	}

	
	private boolean checkVouch() {
		return true;
	}

	/**
	 * Builds ",A,B" for rows "A" and "B", then drops the leading comma to return "A,B"; with no
	 * rows it returns "".
	 */
	private String getPersonName() {
		StringBuffer personname = new StringBuffer();
		for(int i=0;i<ll_rzr.getChildCount();i++){
			EditText et_pname = (EditText) ll_rzr.getChildAt(i).findViewById(
					R.id.et_pname);
			personname.append(","+et_pname.getText().toString());
		}
		return personname.length()>0?personname.substring(1):"";
	}

	/**
	 * roomnum always equals the number of guest rows in ll_rzr, because addroom and minusroom
	 * change both together.
	 */
	int roomnum = 0;
	double price = 500;
	/** 加入一个房间 */
	private void addroom() {
		// The minus icon switches to its active image as soon as a second room exists.
		roomnum++;
		if (roomnum > 1) {
			img_minusroom.setImageResource(R.drawable.minus);
		}
		et_roomnum.setText(String.valueOf(roomnum));
		final View view = LayoutInflater.from(mthis).inflate(
				R.layout.elongorderperson, null);
		TextView txt_pname = (TextView) view.findViewById(R.id.txt_pname);
		EditText et_pname = (EditText) view.findViewById(R.id.et_pname);
		txt_pname.setText("入住人(" + roomnum + "):  ");
		if(Preferences.DEBUG){
			et_pname.setText("测试取消");
			et_phone.setText("15800000000");
		}
		// Each row is tagged with its room number, which is also shown in its label.
		view.setTag(roomnum);
		ll_rzr.addView(view);
	}
	
	/** 减少一个房间 */
	private void minusroom() {
		// At least one room always remains; at roomnum 1 this does nothing, and the icon turns
		// grey when the count drops back to 1.
		if (roomnum >= 2) {
			roomnum--;
			if (roomnum == 1) {
				img_minusroom.setImageResource(R.drawable.minus_gray);
			} else {
				img_minusroom.setImageResource(R.drawable.minus);
			}
			et_roomnum.setText(String.valueOf(roomnum));
			// The last row is removed, so the guest names typed for the lower-numbered rooms are
			// kept.
			ll_rzr.removeViewAt(ll_rzr.getChildCount()-1);
		}
	}
	
	@Override
	public void OnGetJson() {
		// The response is parsed as a CommonBeanResult, and the base method runs only when parsing
		// produced a result.
		rs = DdUtil.fromJson(json, new TypeReference<CommonBeanResult<HashMap>>(){});
		if(rs!=null){
			super.OnGetJson();
			
		}
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This checks the result code, not the request code, so any screen that returns 55 closes
		// this form.
		if(resultCode == 55){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
