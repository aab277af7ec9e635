/*
 * Books hotel rooms end to end from a hotel's detail screen. detail() writes a login JSON into
 * shared preferences and builds the Intent a place list would send. The first test then goes from
 * the room list to the booking form and its guest check, through confirm and the success dialog to
 * the order's detail, and on to my orders. The second test keeps the first hotel's screen in an
 * ActivityController so it can be stopped while another hotel's detail is shown, then restarted.
 * Its room list and order must still belong to the first hotel.
 */
package com.taldario.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.ElongOrderActivity;
import com.taldario.ddlife.activity.ElongOrderConfirmActivity;
import com.taldario.ddlife.activity.ElongOrderManageActivity;
import com.taldario.ddlife.activity.HotelListActivity;
import com.taldario.ddlife.activity.PoiDetailActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A hotel's detail with its special room, its rooms (from the detail's hotel row), the booking form with its checks, confirming and
 * submitting, and the order in my orders with its detail; a hotel's rooms and order after another hotel's detail opened from its
 * 周边商户.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelOrderTest {

	@Test
	public void aBookedRoomShowsInMyOrdersWithItsDetail() {
		Activity home = Coupons.home();
		// the hotel's detail: its cheapest room is the special room
		Activity hotel = Screens.open(PoiDetailActivity.class, detail(home, "u801", "p1008", "东单快捷酒店", "3", "260"));
		List<String> texts = Coupons.shows(hotel, "特价房: 经济大床房");
		// ¥228 is the special room's price. The room list below shows the same price.
		assertTrue(texts.toString(), texts.contains("¥228"));

		// its room list
		Screens.click(hotel, R.id.poihotel2);
		Activity rooms = Screens.follow(hotel);
		assertEquals(HotelListActivity.class, rooms.getClass());
		texts = Coupons.shows(rooms, "经济大床房");
		// Rooms are listed cheapest first, so the special room leads.
		assertTrue(texts.toString(), texts.indexOf("经济大床房") < texts.indexOf("标准双床房"));
		assertTrue(texts.toString(), texts.contains("¥228"));

		ListView list = (ListView) rooms.findViewById(R.id.list);
		// Position 0 is the cheapest room from the order checked above. Its row is built from the
		// adapter and its booking button is clicked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnok).performClick();
		Activity form = Screens.follow(rooms);
		assertEquals(ElongOrderActivity.class, form.getClass());
		assertTrue(Screens.text(form), Screens.texts(form).contains("房间类型:  经济大床房"));

		// no guest yet
		Screens.click(form, R.id.btn_next);
		// With no guest name, the form stops at this alert instead of starting the confirm screen.
		// The dialog is dismissed before the form is filled in.
		assertEquals("每个房间至少要填写一个入住人", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		((EditText) form.findViewById(R.id.ll_rzr).findViewById(R.id.et_pname)).setText("王小丁");
		Screens.type(form, R.id.et_phone, "13800138000");
		Screens.click(form, R.id.btn_next);
		Activity confirm = Screens.follow(form);
		assertEquals(ElongOrderConfirmActivity.class, confirm.getClass());
		texts = Screens.texts(confirm);
		assertTrue(texts.toString(), texts.contains("酒店名称:  东单快捷酒店"));
		assertTrue(texts.toString(), texts.contains("王小丁"));
		// The confirm screen shows the room's 228 as a decimal amount.
		assertTrue(texts.toString(), texts.contains("¥ 228.0"));

		Screens.click(confirm, R.id.btn_next);
		Screens.settle();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("预订成功!!", shadowOf(done).getTitle());
		// The success dialog's negative button leads on to the order's detail, which follow opens
		// below.
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.settle();
		Activity detail = Screens.follow(confirm);
		texts = Coupons.shows(detail, "付款方式:  前台现付");
		assertTrue(texts.toString(), texts.contains("酒店名称:  东单快捷酒店"));
		// The order number is the text right after the "订单号:" label. My orders is then awaited by
		// that number.
		String number = texts.get(texts.indexOf("订单号:") + 1);

		// my orders (from my page)
		Activity orders = Screens.open(ElongOrderManageActivity.class, new Intent(home, ElongOrderManageActivity.class));
		texts = Coupons.shows(orders, number);
		assertTrue(texts.toString(), texts.contains("东单快捷酒店"));
		assertTrue(texts.toString(), texts.contains("经济大床房"));
		Screens.clickItem((ListView) orders.findViewById(R.id.list1), 1);
		assertTrue(Coupons.shows(Screens.follow(orders), "王小丁").contains("入住房型:  经济大床房"));
	}

	@Test
	public void aHotelBooksItsOwnRoomsAfterAnotherHotelsDetail() {
		Intent intent = detail(Coupons.home(), "u802", "p1007", "长安大饭店", "5", "900");
		// setup() creates, starts and resumes the screen. Keeping the controller lets the test
		// pause, stop and restart it below, as happens to a screen left behind another.
		ActivityController<PoiDetailActivity> shown = Robolectric.buildActivity(PoiDetailActivity.class, intent).setup();
		Activity hotel = shown.get();
		Coupons.shows(hotel, "特价房: 豪华大床房");

		// 周边商户 within 1000 m (东单快捷酒店 is about 890 m away) → 东单快捷酒店's detail → back
		Screens.click(hotel, R.id.poifujin);
		Activity around = Screens.follow(hotel);
		// The hotel screen is paused and stopped, as starting 周边商户 on a device would.
		shown.pause().stop();
		Screens.click(around, R.id.newleftspinner);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Coupons.shows(around, "东单快捷酒店");
		ListView near = (ListView) around.findViewById(R.id.lifeListView);
		int row = 1;
		// Nearby rows are ordered by distance, so the row is found by its "poiname". The scan
		// starts at 1 and relies on the shows call above having loaded that row.
		while (!"东单快捷酒店".equals(((Map) near.getAdapter().getItem(row)).get("poiname"))) {
			row++;
		}
		Screens.clickItem(near, row);
		Activity other = Screens.follow(around);
		Coupons.shows(other, "特价房: 经济大床房");
		other.finish();
		around.finish();
		// With both later screens finished, restarting the controller returns to 长安大饭店 as Back
		// would. The rooms below must then be its own, not those of the hotel seen last.
		shown.restart().start().resume();
		Screens.settle();

		Screens.click(hotel, R.id.poihotel2);
		Activity rooms = Screens.follow(hotel);
		List<String> texts = Coupons.shows(rooms, "豪华大床房");
		assertTrue(texts.toString(), texts.contains("长安大饭店") && !texts.contains("经济大床房"));
		ListView list = (ListView) rooms.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnok).performClick();
		Activity form = Screens.follow(rooms);
		((EditText) form.findViewById(R.id.ll_rzr).findViewById(R.id.et_pname)).setText("王小丁");
		Screens.type(form, R.id.et_phone, "13800138000");
		Screens.click(form, R.id.btn_next);
		Activity confirm = Screens.follow(form);
		Screens.click(confirm, R.id.btn_next);
		Screens.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.settle();
		// The confirm screen's follow opens the new order's detail, which must name 长安大饭店 and its
		// room.
		texts = Coupons.shows(Screens.follow(confirm), "入住房型:  豪华大床房");
		assertTrue(texts.toString(), texts.contains("酒店名称:  长安大饭店"));
	}

	/** Logged in as the user, as UserManager keeps the login: the hotel's detail, as a place list opens it. */
	private static Intent detail(Activity home, String user, String id, String name, String score, String price) {
		// commit writes the login before the detail screen is opened, so that screen reads the
		// user as logged in.
		home.getSharedPreferences("DDLIFE_USER_LOGIN_JSON", 0).edit().putString("LOGIN_JSON",
				"{\"infoMap\":{\"userinfo\":{\"userid\":\"" + user + "\",\"username\":\"小丁\"}},\"resultList\":[],\"resultMap\":[]}").commit();
		// mapid "10" matches the city id the home was set to. cpID and imgurl are left empty.
		return new Intent(home, PoiDetailActivity.class).putExtra("docID", id).putExtra("cpID", "").putExtra("pname", name)
				.putExtra("near", false).putExtra("imgurl", "").putExtra("mapid", "10").putExtra("isGasStation", false)
				.putExtra("score", score).putExtra("price", price);
	}
}
