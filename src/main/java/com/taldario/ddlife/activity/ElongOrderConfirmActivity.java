/*
 * Shows a hotel booking either as a form to confirm before submitting or as the details of an
 * existing order. onCreate picks the mode by whether an "orderno" extra is present. In confirm
 * mode the fields come from intent extras and setValues writes them into the views. In detail mode
 * the order is requested by number, and OnGetJson parses the reply into the same fields before
 * calling setValues. The submit button builds a query URL from those fields and the room map
 * `item`, then handles the server flag in a callback. On success it either closes or reopens this
 * activity in detail mode with the new order number.
 */
package com.taldario.ddlife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.entity.CommonBeanResult;
import com.taldario.ddlife.service.DDService;
import com.taldario.ddlife.util.ICommonAsyCallBack;
import com.taldario.framework.activity.TaldarioActivity;
import com.taldario.framework.analytics.ClassIndex;
import com.taldario.framework.util.TaldaRio;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.UrlUtil;

import java.util.HashMap;

public class ElongOrderConfirmActivity extends TaldarioActivity implements View.OnClickListener {

	String name, addr, reach, leave, time, type,person,phone,paymode;
	double price;
	LinearLayout ll_rzr, detail_3;
	TextView txtprice, txt_reachtime;
	EditText et_phone;
	ImageView img_gettime, img_addroom;
	TextView btn_next;
	HashMap item;
	int roomnum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.elongorderconfirm);
		super.onCreate(savedInstanceState);
		this.setNeedcache(true);
		btn_next = (TextView) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);

		Intent it = getIntent();
		// Falls back to 0 when the caller passes no room count; the value is sent unchanged as
		// roomCount on submit.
		roomnum = it.getIntExtra("roomnum", 0);
		detail_3 = (LinearLayout) findViewById(R.id.detail_3);
		detail_3.setOnClickListener(this);
		txtprice = (TextView) findViewById(R.id.price);
		// No order number means confirm mode: detail sections are hidden and the submit button is
		// shown; otherwise the reverse.
		if (it.getStringExtra("orderno") == null) {
			if (it.getSerializableExtra("item") == null) {
				it.putExtras(TaldaRio.getBundle("item", item));
			} else {
				item = (HashMap) it.getSerializableExtra("item");
			}
			DdUtil.setTitle(mthis, "确认订单", null);
			findViewById(R.id.detail_1).setVisibility(View.GONE);
			findViewById(R.id.detail_2).setVisibility(View.GONE);
			findViewById(R.id.detail_3).setVisibility(View.GONE);
			findViewById(R.id.confirm_1).setVisibility(View.VISIBLE);
			btn_next.setVisibility(View.VISIBLE);
			name = it.getStringExtra("name");
			addr = it.getStringExtra("addr");
			// The previous screen passes these extras with their display label still attached, so
			// the label is stripped to leave the bare date for the request; setValues adds it
			// back. Both extras must be present, because replaceAll is called on them directly.
			reach = it.getStringExtra("reach").replaceAll("入住日期:  ", "");
			leave = it.getStringExtra("leave").replaceAll("离店日期:  ", "");
			time = it.getStringExtra("time");
			price = it.getDoubleExtra("price", 0);
			type = it.getStringExtra("type");
			person=it.getStringExtra("person");
			phone=it.getStringExtra("phone");
			setValues();
		} else {
			DdUtil.setTitle(mthis, "订单详情", null);
			findViewById(R.id.detail_1).setVisibility(View.VISIBLE);
			findViewById(R.id.detail_2).setVisibility(View.VISIBLE);
			findViewById(R.id.detail_3).setVisibility(View.VISIBLE);
			findViewById(R.id.confirm_1).setVisibility(View.GONE);
			btn_next.setVisibility(View.GONE);
			String ordersnumber = it.getStringExtra("orderno");
			((TextView) findViewById(R.id.orderno)).setText(ordersnumber);
			// The detail reply is delivered to OnGetJson below, which fills the fields and
			// redraws.
			getJson(UrlUtil.getServiceUrl(mthis, R.string.get_ordersdetail_info) + "?ordersnumber=" + ordersnumber, 1);
		}
	}

	/**
	 * Writes every field into its view with a Chinese label; the price double is shown as is, e.g.
	 * 320 becomes "¥ 320.0". paymode is only set by OnGetJson, so the payment line is filled in
	 * detail mode only.
	 */
	private void setValues() {
		((TextView) findViewById(R.id.name)).setText("酒店名称:  " + name);
		((TextView) findViewById(R.id.addr)).setText(addr);
		((TextView) findViewById(R.id.reach)).setText("入住日期:  " + reach);
		((TextView) findViewById(R.id.leave)).setText("离店日期:  " + leave);
		((TextView) findViewById(R.id.time)).setText("到店时间:  " + time);
		txtprice.setText("¥ " + price);
		((TextView) findViewById(R.id.type)).setText("入住房型:  " + type);
		((TextView) findViewById(R.id.person)).setText(person);
		((TextView) findViewById(R.id.phone)).setText("手机号码:  " + phone);
		if(paymode!=null){
			((TextView) findViewById(R.id.paymode)).setText("付款方式:  " + paymode);
		}
		

	}

	public void onClick(View v) {
		if (v == btn_next) {
			// arrival time comes as "early~late"
			String[] times = { "", "" };
			// Splits only when "~" is past the first character, e.g. "18:00~20:00" gives early
			// "18:00" and late "20:00"; with no "~", both times are sent as empty strings.
			if (time.indexOf("~") > 0)
				times = time.split("~");
			
			// the first of the comma-separated guests is the contact person
			String connectorName=person;
			// For "Li,Wang" the contact becomes "Li"; a comma at index 0 leaves the whole string
			// unchanged.
			if(connectorName.indexOf(",")>0){
				String[] connectorNames=connectorName.split(",");
				if(connectorNames.length>0){
					connectorName=connectorNames[0];
				}
			}
			
			// The hotel id is read from a static field of PoiDetailActivity and falls back to an
			// empty string when it is null.
			String hotelid = "";
			if (PoiDetailActivity.hotelid != null)
				hotelid = PoiDetailActivity.hotelid;

			// Only the guest names, contact name, hotel name and room type go through Uri.encode;
			// dates, times, price, phone and user values are appended as they are.
			String url = UrlUtil.getServiceUrl(mthis, R.string.submitorders) + "?" + "hotelId=" + hotelid + "&roomTypeId=" + item.get("RoomTypeId") + "&ratePlanID=" + item.get("RatePlanId")
					+ "&userid=" + DdUtil.getUserId(mthis) + "&username=" + DdUtil.getUserName(mthis) + "&arrivedate=" + reach + "&leavndate=" + leave + "&arriveTimeEarly=" + times[0] + "&arriveTimeLate="
					+ times[1] + "&totalPrice=" + price + "&roomCount=" + roomnum + "&guestNames=" + Uri.encode(person) + "&guestType=guestType" + "&connectorMobile=" + phone + "&connectorName=" + Uri.encode(connectorName)
					+ "&hotelName=" + Uri.encode(name) + "&roomtype=" + Uri.encode(type);

			DdUtil.getjson(url, mthis, 2, true, new ICommonAsyCallBack() {
				public void OnGetJson(String jsonbk, CommonBeanResult rs) {
					if (rs != null) {
						HashMap infomap = (HashMap) rs.getInfoMap();
						// The flag is compared as a string, so a numeric 1 or the string "1" both
						// count as success, and the reply must then contain "ordernumber".
						if (infomap.get("flag") != null && "1".equals(infomap.get("flag").toString())) {
							final String ordernumber = infomap.get("ordernumber").toString();
							new AlertDialog.Builder(mthis).setMessage("此订单已经提交到酒店,当您收到确认短信后即可前往酒店入住.您可以在“订单管理”中查看订单详情,或拨打热线电话修改订单").setTitle("预订成功!!")
									.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											dofinish();
											arg0.dismiss();
										}
									}).setNegativeButton("查看订单", new DialogInterface.OnClickListener() {
										// Finishes this screen and opens a new instance with the
										// order number, which runs in detail mode.
										public void onClick(DialogInterface arg0, int arg1) {
											dofinish();
											Intent it = new Intent(mthis, ElongOrderConfirmActivity.class);
											it.putExtra("orderno", ordernumber);
											startActivity(it);
										}
									}).create().show();

						} else if (infomap.get("flag") != null && "-1".equals(infomap.get("flag").toString())) {
							// A "-1" flag without a "result" message shows nothing to the user.
							if (infomap.get("result") != null) {
								DdUtil.systemDialog(mthis, "提交失败", infomap.get("result").toString());
							}
						} else {
							DdUtil.showTip(mthis, "提交失败");
						}

					} else {
						DdUtil.showTip(mthis, "提交失败");
					}
				}
			});
		} else if (v == detail_3) {
			// The detail_3 section dials the hotline number held in DDService.
			DdUtil.call(mthis, DDService.elongtel);
		}
	}

	@Override
	public void OnGetJson() {
		// rs is the parsed detail reply set by the base class; a missing key makes toString throw,
		// which is caught and closes the activity.
		if (rs != null) {
			try {
				HashMap ordersinfo = (HashMap) rs.getInfoMap().get("ordersinfo");
				name = ordersinfo.get("hotelname").toString();
				addr = ordersinfo.get("address").toString();
				reach = ordersinfo.get("arrivedate").toString();
				leave = ordersinfo.get("leavndate").toString();
				// Rebuilds time in the same "early~late" form that confirm mode receives.
				time = ordersinfo.get("arriveTimeEarly").toString() + "~" + ordersinfo.get("arriveTimeLate").toString();
				price = Double.parseDouble(ordersinfo.get("totalPrice").toString());
				type = ordersinfo.get("roomtype").toString();
				person=ordersinfo.get("guestName").toString();
				phone=ordersinfo.get("connectorMobile").toString();
				paymode=ordersinfo.get("paymode").toString();
				setValues();
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
		super.OnGetJson();
	}

	private void dofinish() {
		Intent it = new Intent();
		it.putExtra("action", "finish");
		// Returns result code 55 with action "finish" to whichever activity started this one.
		setResult(55, it);
		ClassIndex.getIndex(DdUtil.getClassName(mthis));
		finish();
	}
}
